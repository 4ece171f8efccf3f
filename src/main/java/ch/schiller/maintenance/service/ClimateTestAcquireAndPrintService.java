/*
 * Acquires a ten-second resting ECG from a shared acquisition buffer and hands it to the printer
 * device as a combined report of repeated one-page rhythm layouts. Each new task receives a copy
 * of the current page count. The task records into a fresh model and rebuilds the patient, visit
 * and recording from it. It then wraps them in a report model and builds the print job with
 * settings from the supplied function. Failures are logged rather than rethrown.
 */
package ch.schiller.maintenance.service;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.recg.RecgRecordingTask;
import ch.schiller.recording.recg.acquire.RecgAcquiringBuffer;
import ch.schiller.recording.recg.report.Report_RHYTHMS_10S_25MMS_1PAGE;
import ch.schiller.recording.recg.report.RestingEcgReportModel;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.recording.recg.ui.RestingEcgModel;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.reporting.combined.CombinedReport;
import ch.schiller.services.datamanager.PrinterDevice;
import ch.schiller.thermalprinter.PrintJob;
import ch.schiller.thermalprinter.jobs.ReportPrintJob;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClimateTestAcquireAndPrintService extends Service<Void> {

    private static final Logger LOG = LoggerFactory.getLogger(ClimateTestAcquireAndPrintService.class);

    private final RecgAcquiringBuffer acquireBuffer;
    /**
     * Number of identical rhythm pages per printout, default 1, read once whenever a task is
     * created.
     */
    private final IntegerProperty pageCountProperty = new SimpleIntegerProperty(1);
    /**
     * Maps the finished report model to its print settings and is applied once per print job.
     */
    private final Function<IReportDataModel, ReportConfig> reportConfigSupplier;

    public ClimateTestAcquireAndPrintService(final RecgAcquiringBuffer acquireBuffer,
                                             final Function<IReportDataModel, ReportConfig> reportConfigSupplier) {
        this.acquireBuffer = acquireBuffer;
        this.reportConfigSupplier = reportConfigSupplier;
    }

    public IntegerProperty pageCountProperty() {
        return pageCountProperty;
    }

    @Override
    protected Task<Void> createTask() {
        return new LongTermAcquireAndPrintTask(pageCountProperty.get());
    }

    private final class LongTermAcquireAndPrintTask extends Task<Void> {

        private final int pageCnt;

        public LongTermAcquireAndPrintTask(final int pageCnt) {
            this.pageCnt = pageCnt;
        }

        @Override
        protected Void call() throws Exception {
            // Any exception from acquiring or building the print job is logged and swallowed, so
            // the task ends as succeeded and listeners of the service never see a failure.
            try {
                LOG.info("LongTermTest: Acquire recording");
                IRestingEcgModel model = new RestingEcgModel();
                ZonedDateTime startTime = ZonedDateTime.now();
                model.recordingStartTimeProperty().set(startTime);
                // Sets a recording window of ten seconds after the current time.
                model.recordingEndTimeProperty().set(startTime.plusSeconds(10));

                RecgRecordingTask recordingTask = new RecgRecordingTask(model, acquireBuffer);
                recordingTask.setIgnoreInvalidSamples(true);
                // run is called directly, so acquisition happens on this worker thread and the
                // print job is built only after it returns.
                recordingTask.run();

                LOG.info("LongTermTest: Print recording recording");
                // Reached only when acquisition returned without an exception.
                PrinterDevice.addPrintJob(createPrintJob(model));
            } catch (Exception ex) {
                LOG.error("LongTermTest: Error while acquiring/printing", ex);
            }
            return null;
        }

        private PrintJob createPrintJob(final IRestingEcgModel recgModel) {
            // Each entity is filled from the model and then linked, visit under patient and
            // recording under visit, before the report model is built from the recording.
            Recording recording = recgModel.fillRecordingDataWithModel(new Recording());
            Visit visit = recgModel.fillVisitDataWithModel(new Visit());
            Patient patient = recgModel.fillPatientDataWithModel(new Patient());
            patient.addVisit(visit);
            visit.addRecording(recording);

            RestingEcgReportModel printableModel = new RestingEcgReportModel(recording,
                    recgModel.leadconfigProperty().get(),
                    recgModel.filteredRhythmSampleDataProperty().get(),
                    recgModel.averageSampleDataProperty().get(),
                    recgModel.measurementsProperty().get());

            // One identical page format is added per requested page, e.g. pageCnt 3 gives three
            // rhythm pages in one combined report, while zero or a negative count gives an empty
            // list.
            List<IReportFormat> reportFormats = new ArrayList<>(pageCnt);
            for (int pageIdx = 0; pageIdx < pageCnt; pageIdx++) {
                reportFormats.add(new Report_RHYTHMS_10S_25MMS_1PAGE());
            }

            // The config function receives the same report model that is printed.
            return new ReportPrintJob(
                    new CombinedReport("RHYTHMS_10S_25MMS_1PAGE", reportFormats),
                    printableModel,
                    reportConfigSupplier.apply(printableModel));
        }
    }
}
