/*
 * Runs a radio transmit test by invoking the calibrator program with the wl18xx_plt commands for
 * interface wlan0, and reports its progress as a growing text log. Callers set the bindable
 * properties and start the service; each start copies the current values into a new task, so later
 * changes don't affect a running test. The task enters test mode, tunes the channel, sets TX power
 * and starts sending, then waits until the service is cancelled before stopping TX and leaving
 * test mode. Every step's command line and calibrator output are appended to the log, which is
 * published as the service value.
 */
package ch.schiller.maintenance.service;

import ch.schiller.commons.Strings;
import ch.schiller.commons.platform.ProcessUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class WifiTXTestService extends Service<String> {

    /**
     * Read when a task is created; when true, the task only reports that WLAN must be disabled and
     * runs no calibrator commands.
     */
    private final BooleanProperty wlanEnabled = new SimpleBooleanProperty();
    private final ObjectProperty<EWifiChannel> channel = new SimpleObjectProperty<>();
    private final ObjectProperty<EAntenna> antenna = new SimpleObjectProperty<>();
    private final ObjectProperty<EBandwidth> bandwidth = new SimpleObjectProperty<>();
    private final ObjectProperty<ETransmissionRate> transmissionRate = new SimpleObjectProperty<>();
    /**
     * The three Integer properties are unboxed into int task fields, so each must hold a value
     * before the service starts, or createTask throws NullPointerException.
     */
    private final ObjectProperty<Integer> outputPower = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> packetDelay = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> mpduSize = new SimpleObjectProperty<>();

    public BooleanProperty wlanEnabledProperty() {
        return wlanEnabled;
    }

    public ObjectProperty<EWifiChannel> channelProperty() {
        return channel;
    }

    public ObjectProperty<EAntenna> antennaProperty() {
        return antenna;
    }

    public ObjectProperty<EBandwidth> bandwidthProperty() {
        return bandwidth;
    }

    public ObjectProperty<ETransmissionRate> transmissionRateProperty() {
        return transmissionRate;
    }

    public ObjectProperty<Integer> outputPowerProperty() {
        return outputPower;
    }

    public ObjectProperty<Integer> packetDelayProperty() {
        return packetDelay;
    }

    public ObjectProperty<Integer> mpduSizeProperty() {
        return mpduSize;
    }

    @Override
    protected Task<String> createTask() {
        // Snapshots every property at task creation, so one run always uses one consistent set of
        // parameters even if the UI changes them meanwhile.
        return new WifiTXTestTask(
                channel.get()
                , antenna.get()
                , bandwidth.get()
                , transmissionRate.get()
                , outputPower.get()
                , packetDelay.get()
                , mpduSize.get()
                , wlanEnabled.get()
        );
    }

    private static final class WifiTXTestTask extends Task<String> {

        /**
         * Absolute path of the external tool; every test step is a forkAndWait call to it, and
         * only its file name is echoed in the log.
         */
        private static final Path CALIBRATOR_PATH = Paths.get("/usr/bin/calibrator");

        /**
         * Holds the whole log of this run; each append republishes the full text, so the service
         * value always carries every line so far.
         */
        private final StringBuilder progressOutput = new StringBuilder();
        private final EWifiChannel channel;
        private final EAntenna antenna;
        private final EBandwidth bandwidth;
        private final ETransmissionRate transmissionRate;
        private final int outputPower;
        private final int packetDelay;
        private final int mpduSize;
        private final boolean wlanEnabled;

        public WifiTXTestTask(EWifiChannel channel, EAntenna antenna, EBandwidth bandwidth, ETransmissionRate transmissionRate, int outputPower, int packetDelay, int mpduSize, boolean wlanEnabled) {
            this.channel = channel;
            this.antenna = antenna;
            this.bandwidth = bandwidth;
            this.transmissionRate = transmissionRate;
            this.outputPower = outputPower;
            this.packetDelay = packetDelay;
            this.mpduSize = mpduSize;
            this.wlanEnabled = wlanEnabled;
        }

        @Override
        protected String call() throws Exception {
            // Guard checked once at the start: with WLAN enabled, the result is just the warning
            // text and the radio is never touched.
            if (wlanEnabled) {
                appendProgressText("WLAN is currently enabled in the settings!\nDisable it to run the TX tests.");
            } else {
                runTxTest();
            }
            return progressOutput.toString();
        }

        /**
         * Steps must run in this order: test mode on, tune, power, start TX. A failure in any of
         * them skips the rest and the wait loop, yet the finally block still stops TX and leaves
         * test mode.
         */
        private void runTxTest() throws IOException {
            appendProgressText("Starting...");

            // Tell calibrator to stop test mode in order to have a defined state
            try {
                // Leaving test mode first gives a known starting point even if it was not active;
                // a failure here is only logged, so the test still proceeds.
                switchToTestMode(false);
            } catch (IOException ex) {
                appendProgressText("Stop test mode failed (%s). Ignore...", ex.getMessage());
            }

            try {
                switchToTestMode(true);
                tuneChannel();
                setTxPower();
                startTxSending();

                // Cancelling the task interrupts this thread; sleep then throws
                // InterruptedException, which ends the loop and runs the finally block.
                while (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(100);
                }
            } catch (IOException ex) {
                appendProgressText("Error: %s", ex.getMessage());
            } catch (InterruptedException ex) {
                // Stopped by cancel: caught here, so the "Stopped" line is shown after a cancel too.
            } finally {
                // An IOException thrown here replaces any exception already in flight; test mode
                // is left even when stopping TX fails.
                try {
                    stopTxSending();
                } finally {
                    switchToTestMode(false);
                }
            }

            // Reached only when both cleanup commands succeed; if one throws, that exception ends
            // the task instead and this line is not logged.
            appendProgressText("Stopped");
        }

        /**
         * Formats with String.format before appending, so a literal percent sign in the text must
         * be written as %%.
         */
        private void appendProgressText(String text, Object... params) {
            appendProgressText(Collections.singletonList(String.format(text, params)));
        }

        private void appendProgressText(List<String> text) {
            text.forEach(s -> progressOutput.append(s).append('\n'));
            // Task.updateValue may be called from this worker thread; the value reaches the FX
            // thread later, and intermediate values can be coalesced.
            updateValue(progressOutput.toString());
        }

        private void switchToTestMode(boolean on) throws IOException {
            appendProgressText("Switching to test mode: %s...", on);
            // Sends "on" or "off" as the last argument to the power_mode command of the plt group
            // and appends whatever the calibrator printed.
            appendProgressText(ProcessUtils.forkAndWait(CALIBRATOR_PATH, "wlan0", "plt", "power_mode", on ? "on" : "off"));
        }

        private void stopTxSending() throws IOException {
            appendProgressText("Stopping TX Mode...");
            appendProgressText(ProcessUtils.forkAndWait(CALIBRATOR_PATH, "wlan0", "wl18xx_plt", "stop_tx"));
        }

        /**
         * Sends channel number, band id and bandwidth id; e.g. C6 with _20MHz gives "wlan0
         * wl18xx_plt tune_channel 6 0 0". The band id is needed because several channel numbers,
         * such as 8, exist in more than one band.
         */
        private void tuneChannel() throws IOException {
            appendProgressText("Tuning channel...");
            String channelParam = String.valueOf(channel.getChannel());
            String bandParam = String.valueOf(channel.getBand().getId());
            String bandwidthParam = String.valueOf(bandwidth.getId());
            String[] params = new String[]{"wlan0", "wl18xx_plt", "tune_channel", channelParam, bandParam, bandwidthParam};
            appendProgressText("%s %s", CALIBRATOR_PATH.getFileName(), Strings.join(Arrays.asList(params), " "));
            appendProgressText(ProcessUtils.forkAndWait(CALIBRATOR_PATH, params));
        }

        private void setTxPower() throws IOException {
            appendProgressText("Set TX power...");
            String powerParam = String.valueOf(outputPower);
            String levelParam = "0";
            String bandParam = String.valueOf(channel.getBand().getId());
            String channelParam = String.valueOf(channel.getChannel());
            // Maps the bandwidth to -1, 1 or 0: _40MHzLower gives -1, _40MHzUpper gives 1, and
            // both 20 MHz variants give 0.
            String primaryChannelLocation = String.valueOf(bandwidth == EBandwidth._40MHzLower ? -1 : bandwidth == EBandwidth._40MHzUpper ? 1 : 0);
            String antennaParam = String.valueOf(antenna.getId());
            String gainCalcModeParam = "1";
            // Positional argument list; e.g. power 10, C36, _40MHzUpper and TX1 give "wlan0
            // wl18xx_plt set_tx_power 10 0 1 36 1 1 0 0 0 1 0 0", so inserting or reordering
            // entries shifts every later value.
            String[] params = {"wlan0", "wl18xx_plt", "set_tx_power"
                    , powerParam
                    , levelParam
                    , bandParam
                    , channelParam
                    , primaryChannelLocation
                    , antennaParam
                    , "0", "0", "0"
                    , gainCalcModeParam
                    , "0", "0",};
            appendProgressText("%s %s", CALIBRATOR_PATH.getFileName(), Strings.join(Arrays.asList(params), " "));
            appendProgressText(ProcessUtils.forkAndWait(CALIBRATOR_PATH, params));
        }

        private void startTxSending() throws IOException {
            appendProgressText("Start TX sending...");
            // Either 40 MHz setting, upper or lower, yields 1 here; both 20 MHz settings yield 0,
            // so the primary-channel side is only conveyed by set_tx_power.
            String channelWidthParam = String.valueOf((bandwidth == EBandwidth._40MHzLower || bandwidth == EBandwidth._40MHzUpper) ? 1 : 0);
            // Packet delay, rate id and MPDU size come from the user settings; the remaining
            // values, including both MAC addresses, are sent unchanged on every run.
            String[] params = {"wlan0", "wl18xx_plt", "start_tx"
                    , String.valueOf(packetDelay)
                    , String.valueOf(transmissionRate.getId())
                    , String.valueOf(mpduSize)
                    , "0", "0", "1", "0", "0"
                    , "00:11:22:33:44:55"
                    , "01:02:03:04:05:06"
                    , channelWidthParam };
            appendProgressText("%s %s", CALIBRATOR_PATH.getFileName(), Strings.join(Arrays.asList(params), " "));
            appendProgressText(ProcessUtils.forkAndWait(CALIBRATOR_PATH, params));
        }
    }

    /**
     * Each constant pairs a channel number with its band; numbers repeat across bands, as with C8,
     * C8_J8 and C8_J3, so the pair rather than the number identifies the channel.
     */
    public enum EWifiChannel {
        C1(1, EBand._2_4Ghz),
        C2(2, EBand._2_4Ghz),
        C3(3, EBand._2_4Ghz),
        C4(4, EBand._2_4Ghz),
        C5(5, EBand._2_4Ghz),
        C6(6, EBand._2_4Ghz),
        C7(7, EBand._2_4Ghz),
        C8(8, EBand._2_4Ghz),
        C9(9, EBand._2_4Ghz),
        C10(10, EBand._2_4Ghz),
        C11(11, EBand._2_4Ghz),
        C12(12, EBand._2_4Ghz),
        C13(13, EBand._2_4Ghz),
        C14(14, EBand._2_4Ghz),

        C8_J8(8, EBand._5Ghz),
        C12_J12(12, EBand._5Ghz),
        C16_J16(16, EBand._5Ghz),
        C36(36, EBand._5Ghz),
        C40(40, EBand._5Ghz),
        C44(44, EBand._5Ghz),
        C48(48, EBand._5Ghz),
        C34_J34(34, EBand._5Ghz),
        C38_J38(38, EBand._5Ghz),
        C42_J42(42, EBand._5Ghz),
        C46_J46(46, EBand._5Ghz),
        C52(52, EBand._5Ghz),
        C56(56, EBand._5Ghz),
        C60(60, EBand._5Ghz),
        C64(64, EBand._5Ghz),
        C100(100, EBand._5Ghz),
        C104(104, EBand._5Ghz),
        C108(108, EBand._5Ghz),
        C112(112, EBand._5Ghz),
        C116(116, EBand._5Ghz),
        C120(120, EBand._5Ghz),
        C124(124, EBand._5Ghz),
        C128(128, EBand._5Ghz),
        C132(132, EBand._5Ghz),
        C136(136, EBand._5Ghz),
        C140(140, EBand._5Ghz),
        C149(149, EBand._5Ghz),
        C153(153, EBand._5Ghz),
        C157(157, EBand._5Ghz),
        C161(161, EBand._5Ghz),
        C165(165, EBand._5Ghz),

        C16_J1(16, EBand._4_9GHz),
        C12_J2(12, EBand._4_9GHz),
        C8_J3(8, EBand._4_9GHz),
        C4_J4(4, EBand._4_9GHz);

        private final int channel;
        private final EBand band;

        EWifiChannel(int channel, EBand band) {
            this.channel = channel;
            this.band = band;
        }

        public int getChannel() {
            return channel;
        }

        public EBand getBand() {
            return band;
        }
    }

    /**
     * The ids here and in the enums below are the numeric values written to the calibrator command
     * line, so changing one changes what is sent.
     */
    public enum EBand {
        _2_4Ghz(0), _5Ghz(1), _4_9GHz(2);

        private final int id;

        EBand(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum EBandwidth {
        _20MHz(0), _20MHzHT(1), _40MHzUpper(2), _40MHzLower(3);

        private final int id;

        EBandwidth(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum EAntenna {
        AutoMode(0), TX1(1), TX2(2), TX1_TX2(3);

        private final int id;

        EAntenna(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Ids run from 0 to 27 in declaration order and are passed as the rate argument of start_tx.
     */
    public enum ETransmissionRate {
        TR_1_Mbps  (0),
        TR_2_Mbps  (1),
        TR_5_Mbps  (2),
        TR_11_Mbps (3),
        TR_6_Mpbs  (4),
        TR_9_Mpbs  (5),
        TR_12_Mpbs (6),
        TR_18_Mpbs (7),
        TR_24_Mpbs (8),
        TR_36_Mpbs (9),
        TR_48_Mpbs (10),
        TR_54_Mpbs (11),
        TR_6_5_Mpbs(12),
        TR_13_Mpbs (13),
        TR_19_5_Mpbs(14),
        TR_26_Mpbs (15),
        TR_39_Mpbs (16),
        TR_52_Mpbs (17),
        TR_58_5_Mpbs(18),
        TR_65_Mpbs (19),
        TR_MCS8_MCS4_at_40Mhz(20),
        TR_MCS9_MCS5_at_40Mhz(21),
        TR_MCS10_MCS6_at_40Mhz(22),
        TR_MCS11_MCS7_at_40Mhz(23),
        TR_MCS12_MCS7_at_40Mhz(24),
        TR_MCS13(25),
        TR_MCS14(26),
        TR_MCS15(27);

        private final int id;

        ETransmissionRate(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
