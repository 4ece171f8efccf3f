/*
 * Provides the CSE version of the norm-test page: an auto-test service loaded with every
 * ECSEDataset value, and two exports (SEMA3 and a PDF report) of that service's result. Each of
 * the three services reports success with a dialog built from its value, and failure with one
 * built from its exception message. The auto-test service shares the host and powerline filter
 * with the base page in both directions. The export services follow the base page's export path.
 * An export copies the current auto-test result into the chosen export service and restarts it.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.recording.iectest.cse.ECSEDataset;
import ch.schiller.recording.iectest.cse.acquire.CSEAutoTestService;
import ch.schiller.recording.iectest.cse.export.CSETestReportService;
import ch.schiller.recording.iectest.cse.export.CSETestSEMA3ExportService;
import ch.schiller.ui.Dialogs;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javafx.concurrent.Service;

public class CSETestPage extends AbstractNormTestPage {

    private final CSETestSEMA3ExportService sema3ExportService;
    private final CSETestReportService pdfExportService;
    /**
     * Field initialisers run after super() returns and before the constructor body. So the
     * auto-test service exists, and the base properties it binds to are set up, before the export
     * services are created.
     */
    private final CSEAutoTestService autoTestService = initAutoTestService();


    public CSETestPage(final Path usbMountBase) {
        super(I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.title"), usbMountBase);

        sema3ExportService = initSema3ExportService();
        pdfExportService = initPdfExportService();
    }

    @Override
    Service<?> autoTestService() {
        return autoTestService;
    }


    @Override
    List<NormTestExportEntry> getExportTypes() {
        // SEMA3 comes first, so it is the preselected choice in the export box.
        return Arrays.asList(
                new NormTestExportEntry(I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.exportTypeSEMA3.text"), this::exportSEMA3, sema3ExportService),
                new NormTestExportEntry(I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.exportTypePDF.text"), this::exportPDF, pdfExportService)
        );
    }


    /**
     * The amplifier type reported after device start is not used by this page.
     */
    @Override
    void setAmplifierType(final EAmplifierType amplifierType) {
    }

    @Override
    public int getPosition() {
        return 410;
    }

    private CSEAutoTestService initAutoTestService() {
        final CSEAutoTestService service = new CSEAutoTestService();

        // Queues every ECSEDataset value for the auto test.
        service.getCSENormData().setAll(ECSEDataset.values());
        service.setOnFailed(e ->
                Dialogs.showError(I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.autoTestFailed.title"),
                        I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.autoTestFailed.text", service.getException().getMessage()),
                        "CSEAutoTestErrorDialog")
        );
        service.setOnSucceeded(e ->
                Dialogs.showInfo(I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.autoTestSucceeded.title"),
                        I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.autoTestSucceeded.text", service.getValue()),
                        "CSEAutoTestSuccessDialog")
        );
        // Two-way bindings keep the host text field and the filter setting in step with the
        // service in both directions.
        service.hostProperty().bindBidirectional(mecgHostProperty());
        service.powerlineFilterProperty().bindBidirectional(powerlineFilterProperty());

        return service;
    }

    private CSETestSEMA3ExportService initSema3ExportService() {
        final CSETestSEMA3ExportService service = new CSETestSEMA3ExportService();
        // Bound one-way, so the service always writes to the directory currently chosen in the
        // base page's selector.
        service.exportPathProperty().bind(exportPathProperty());

        service.setOnFailed(e ->
                Dialogs.showError(I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.sema3ExportFailed.title"),
                        I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.sema3ExportFailed.text", service.getException().getMessage()),
                        "CSESema3ExportErrorDialog")
        );
        service.setOnSucceeded(e ->
                Dialogs.showInfo(I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.sema3ExportSucceeded.title"),
                        I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.sema3ExportSucceeded.text", service.getValue()),
                        "CSESema3ExportSuccessDialog")
        );

        return service;
    }

    private CSETestReportService initPdfExportService() {
        final CSETestReportService service = new CSETestReportService();
        service.exportPathProperty().bind(exportPathProperty());

        service.setOnFailed(e ->
                Dialogs.showError(I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.pdfExportFailed.title"),
                        I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.pdfExportFailed.text", service.getException().getMessage()),
                        "CSEPdfExportErrorDialog")
        );
        service.setOnSucceeded(e ->
                Dialogs.showInfo(I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.pdfExportSucceeded.title"),
                        I18N.translate(CSETestPage.class, "maintenance.ecg.csetest.pdfExportSucceeded.text", service.getValue()),
                        "CSEPdfExportSuccessDialog")
        );

        return service;
    }

    private void exportSEMA3() {
        // Takes the auto test's current value; the base page only enables export while that value
        // is non-null and no test is running.
        sema3ExportService.setResults(autoTestService.getValue());
        // restart() rather than start(), so a repeated export after one has finished runs again.
        sema3ExportService.restart();
    }

    private void exportPDF() {
        pdfExportService.setResults(autoTestService.getValue());
        pdfExportService.restart();
    }

}
