/*
 * Builds the CTS norm-test maintenance page around one auto-test service and four export services
 * (CSV, MECG, SEMA3 and PDF report). The auto-test service is loaded with the CTS norm data and
 * shares its host and powerline filter with the page. Each export service follows the page's
 * export path. An export action copies the auto-test's current value into its export service and
 * restarts it. Every service reports failure or success in a dialog, using the exception message
 * or the result value as the text argument.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.recording.iectest.cts.acquire.CTSAutoTestService;
import ch.schiller.recording.iectest.cts.export.CTSTestCSVExportService;
import ch.schiller.recording.iectest.cts.export.CTSTestMECGExportService;
import ch.schiller.recording.iectest.cts.export.CTSTestReportService;
import ch.schiller.recording.iectest.cts.export.CTSTestSEMA3ExportService;
import ch.schiller.ui.Dialogs;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javafx.concurrent.Service;

public final class CTSTestPage extends AbstractNormTestPage {
    
    /**
     * The export services live as long as the page and are reused through restart(), so their
     * bindings and handlers are set up only once.
     */
    private final CTSTestMECGExportService mecgExportService;
    
    private final CTSTestCSVExportService csvExportService;
    
    private final CTSTestSEMA3ExportService sema3ExportService;
    
    private final CTSTestReportService pdfExportService;
    
    /**
     * This is initialized in the declaration rather than in the constructor body. Java runs it
     * after super(...) returns and before the constructor's own statements, so the superclass
     * properties bound in initAutoTestService already exist and this field is set before any
     * export service.
     */
    private final CTSAutoTestService autoTestService = initAutoTestService();
    
    public CTSTestPage(Path usbMountBase) {
        // The title is translated before super runs, so only static context is usable in this
        // argument.
        super(I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.title"), usbMountBase);
        // Each init method binds its new service's export path to the page's export path, so all
        // four services follow the same location.
        mecgExportService = initMecgExportService();
        csvExportService = initCsvExportService();
        sema3ExportService = initSema3ExportService();
        pdfExportService = initPdfExportService();
    }
    
    @Override
    Service<?> autoTestService() {
        // Hands the superclass the single auto-test service, whose value later feeds every export
        // action.
        return autoTestService;
    }
    
    @Override
    void setAmplifierType(EAmplifierType amplifierType) {
        // Stores the chosen amplifier type on the auto-test service; unlike host and powerline
        // filter, it is not bound to a page property here.
        autoTestService.amplyfierTypeProperty().set(amplifierType);
    }
    
    @Override
    public int getPosition() {
        // Fixed ordering value; the other maintenance pages in this package return 200 and 300.
        return 400;
    }
    
    private CTSAutoTestService initAutoTestService() {
        CTSAutoTestService service = new CTSAutoTestService();
        
        // The service is loaded with every ECTSNormData constant in declaration order, so a newly
        // added constant is picked up without a change here.
        service.getCTSNormData().addAll(ECTSNormData.values());
        
        // The failure dialog formats the exception's message into its text; the lambda reads the
        // service through the captured local, which is the same object later stored in the field.
        service.setOnFailed(e -> Dialogs.showError(
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.autoTestFailed.title"),
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.autoTestFailed.text", service.getException().getMessage()),
                "AutoTestErrorDialog"));
        
        // On success the service's result value itself is passed as the format argument of the
        // info text.
        service.setOnSucceeded(e -> Dialogs.showInfo(I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.autoTestSucceeded.title"),
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.autoTestSucceeded.text", service.getValue()),
                "AutoTestSuccessDialog"));
        
        // Bidirectional bindings keep host and powerline filter equal on page and service,
        // whichever side changes; bindBidirectional first copies the page's current values into
        // the service.
        service.hostProperty().bindBidirectional(mecgHostProperty());
        service.powerlineFilterProperty().bindBidirectional(powerlineFilterProperty());
        
        return service;
    }
    
    private CTSTestMECGExportService initMecgExportService() {
        CTSTestMECGExportService service = new CTSTestMECGExportService();
        
        // This is a one-way bind, so the export path follows the page, and setting it directly on
        // the service while bound would throw.
        service.exportPathProperty().bind(exportPathProperty());
        
        service.setOnFailed(e -> Dialogs.showError(
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.mecgExportFailed.title"),
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.mecgExportFailed.text", service.getException().getMessage()),
                "MecgExportErrorDialog"));
        
        service.setOnSucceeded(e -> Dialogs.showInfo(I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.mecgExportSucceeded.title"),
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.mecgExportSucceeded.text", service.getValue()),
                "MecgExportSuccessDialog"));
        
        return service;
    }
    
    private CTSTestCSVExportService initCsvExportService() {
        CTSTestCSVExportService service = new CTSTestCSVExportService();
        
        service.exportPathProperty().bind(exportPathProperty());
        
        service.setOnFailed(e -> Dialogs.showError(I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.csvExportFailed.title"),
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.csvExportFailed.text", service.getException().getMessage()),
                "CsvExportErrorDialog"));
        
        service.setOnSucceeded(e -> Dialogs.showInfo(
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.csvExportSucceeded.title"),
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.csvExportSucceeded.text", service.getValue()),
                "CsvExportSuccessDialog"));
        
        return service;
    }
    
    private CTSTestSEMA3ExportService initSema3ExportService() {
        CTSTestSEMA3ExportService service = new CTSTestSEMA3ExportService();
        
        service.exportPathProperty().bind(exportPathProperty());
        
        service.setOnFailed(e -> Dialogs.showError(
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.sema3ExportFailed.title"),
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.sema3ExportFailed.text", service.getException().getMessage()),
                "Sema3ExportErrorDialog"));
        
        service.setOnSucceeded(e -> Dialogs.showInfo(
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.sema3ExportSucceeded.title"),
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.sema3ExportSucceeded.text", service.getValue()),
                "Sema3ExportSuccessDialog"));
        
        return service;
    }
    
    private CTSTestReportService initPdfExportService() {
        CTSTestReportService service = new CTSTestReportService();
        
        service.exportPathProperty().bind(exportPathProperty());
        
        service.setOnFailed(e -> Dialogs.showError(
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.pdfExportFailed.title"),
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.pdfExportFailed.text", service.getException().getMessage()),
                "PdfExportErrorDialog"));
        
        service.setOnSucceeded(e -> Dialogs.showInfo(I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.pdfExportSucceeded.title"),
                I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.pdfExportSucceeded.text", service.getValue()),
                "PdfExportSuccessDialog"));
        
        return service;
    }
    
    @Override
    List<NormTestExportEntry> getExportTypes() {
        // A new fixed-size list is returned in CSV, MECG, SEMA3, PDF order; each entry pairs a
        // translated label with the method that starts that export and the service that runs it.
        return Arrays.asList(
                new NormTestExportEntry(I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.exportTypeCSV.text"), this::exportCSV,
                        csvExportService),
                new NormTestExportEntry(I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.exportTypeMECG.text"), this::exportMECG,
                        mecgExportService),
                new NormTestExportEntry(I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.exportTypeSEMA3.text"),
                        this::exportSEMA3, sema3ExportService),
                new NormTestExportEntry(I18N.translate(CTSTestPage.class, "maintenance.ecg.ctstest.exportTypePDF.text"),
                        this::exportPDF, pdfExportService));
    }
    
    private void exportCSV() {
        // Copies the auto-test's latest result; Service.getValue() is null until a run succeeds
        // and is reset to null when the service restarts.
        csvExportService.setResults(autoTestService.getValue());
        // restart() cancels an export still running, resets the service and starts it again, so
        // each trigger exports the result current at that moment.
        csvExportService.restart();
    }
    
    private void exportMECG() {
        // The MECG service takes its results as a list rather than through a setter, so setAll
        // replaces the list's contents.
        mecgExportService.getResults().setAll(autoTestService.getValue());
        mecgExportService.restart();
    }
    
    private void exportSEMA3() {
        sema3ExportService.setResults(autoTestService.getValue());
        sema3ExportService.restart();
    }
    
    private void exportPDF() {
        pdfExportService.setResults(autoTestService.getValue());
        pdfExportService.restart();
    }
}
