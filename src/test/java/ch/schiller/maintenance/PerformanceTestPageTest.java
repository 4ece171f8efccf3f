package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.host.EcgSimulator;
import ch.schiller.host.SimulatorEcgDeviceFactory;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;
import ch.schiller.recording.iectest.cts.ECTSMeasurement;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class PerformanceTestPageTest {

    @Test
    void verdictFollowsTheSimulatorsGain() throws Exception {
        assertTrue(record(1.0).isResultValid());
        final CTSRecordingResult tooHigh = record(1.3);
        assertFalse(tooHigh.isResultValid());
        assertFalse(tooHigh.getNormLeadMeasurementMap(ECTSMeasurement.R_AMPLITUDE).isResultValid());
        // the gain changes amplitudes only
        assertTrue(tooHigh.getNormGlobalMeasurementSet().isResultValid());
    }

    private static CTSRecordingResult record(final double gain) throws Exception {
        final EcgSimulator simulator = startSimulator("CAL20160", gain);
        ServiceLookup.add(new SimulatorEcgDeviceFactory());
        final PerformanceTestPage page = Fx.call(PerformanceTestPage::new);
        try {
            Fx.run(() -> {
                page.getPage();
                page.onDisplay();
                page.startPerformanceTest();
            });
            Fx.await(() -> page.performanceTestResultProperty().get() != null, 30_000);
            return page.performanceTestResultProperty().get();
        } finally {
            Fx.run(page::onHide);
            simulator.close();
        }
    }

    /** Starts the simulator on a free control port (and the next one) and points the settings at it. */
    static EcgSimulator startSimulator(final String dataset, final double gain) throws IOException {
        for (int attempt = 0;; attempt++) {
            final int port;
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
            try {
                final EcgSimulator simulator = EcgSimulator.start(port, dataset, 0, gain);
                System.setProperty("maintenance.simulator.host", "localhost");
                System.setProperty("maintenance.simulator.port", String.valueOf(port));
                return simulator;
            } catch (IOException ex) {
                if (attempt == 5) {
                    throw ex;
                }
            }
        }
    }
}
