// Host stand-in: the device application's data manager. Holds the running ECG device and hands
// every chunk it delivers to the visualisation, print and storage listeners.
package ch.schiller.services.datamanager;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.device.IRhythmEcgDevice;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DataDevices {

    private static final Logger LOG = LoggerFactory.getLogger(DataDevices.class);
    private static final DataDevices INSTANCE = new DataDevices();

    private final ObjectProperty<EApplicableFilter> displayFilter = new SimpleObjectProperty<>(EApplicableFilter.OFF);
    private final List<ISampleListener> visualisationListeners = new CopyOnWriteArrayList<>();
    private final List<ISampleListener> printListeners = new CopyOnWriteArrayList<>();
    private final List<ISampleListener> storageListeners = new CopyOnWriteArrayList<>();
    private final ISampleListener dispatcher = this::dispatch;
    private volatile IRhythmEcgDevice ecgDevice;

    private DataDevices() {
    }

    public static DataDevices getInstance() {
        return INSTANCE;
    }

    /** The filter of the live display; the stand-in shows the signal unfiltered. */
    public ObjectProperty<EApplicableFilter> displayFilterProperty() {
        return displayFilter;
    }

    public void addVisualisationListener(final ISampleListener listener) {
        visualisationListeners.add(listener);
    }

    public void removeVisualisationListener(final ISampleListener listener) {
        visualisationListeners.remove(listener);
    }

    public void addPrintListener(final ISampleListener listener) {
        printListeners.add(listener);
    }

    public void removePrintListener(final ISampleListener listener) {
        printListeners.remove(listener);
    }

    public void addStorageListener(final ISampleListener listener) {
        storageListeners.add(listener);
    }

    public void removeStorageListener(final ISampleListener listener) {
        storageListeners.remove(listener);
    }

    /** The running ECG device, null when none runs. */
    public IRhythmEcgDevice getEcgDevice() {
        return ecgDevice;
    }

    private void dispatch(final IImmutableSampleList2D samples, final int pacemakerPulses) {
        for (List<ISampleListener> listeners : List.of(visualisationListeners, printListeners, storageListeners)) {
            for (ISampleListener listener : listeners) {
                try {
                    listener.onSamples(samples, pacemakerPulses);
                } catch (RuntimeException ex) {
                    LOG.error("Sample listener {} failed", listener, ex);
                }
            }
        }
    }

    private synchronized void stopDevice() {
        if (ecgDevice != null) {
            ecgDevice.stop();
            ecgDevice = null;
        }
    }

    /**
     * Starts the ECG device; fails when it cannot connect to its signal source.
     */
    public static final class StartDevicesTask extends Task<Void> {

        private final boolean stopRunning;
        private final IRhythmEcgDevice device;
        private final ELeadConfiguration leadConfiguration;

        /**
         * @param stopRunning
         *            Stops a device that is still running first; otherwise a running device is kept.
         */
        public StartDevicesTask(final boolean stopRunning, final IRhythmEcgDevice device, final ELeadConfiguration leadConfiguration) {
            this.stopRunning = stopRunning;
            this.device = device;
            this.leadConfiguration = leadConfiguration;
        }

        @Override
        protected Void call() throws Exception {
            final DataDevices devices = getInstance();
            synchronized (devices) {
                if (devices.ecgDevice != null) {
                    if (!stopRunning) {
                        return null;
                    }
                    devices.stopDevice();
                }
                try {
                    device.start(leadConfiguration, devices.dispatcher);
                } catch (Exception ex) {
                    LOG.warn("ECG device could not be started: {}", ex.toString());
                    throw ex;
                }
                devices.ecgDevice = device;
            }
            LOG.info("ECG device {} started", device.getAmplifierType());
            return null;
        }
    }

    /**
     * Stops the running ECG device, if any.
     */
    public static final class StopDevicesTask extends Task<Void> {

        @Override
        protected Void call() {
            getInstance().stopDevice();
            return null;
        }
    }
}
