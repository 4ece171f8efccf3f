/*
 * Settings page that lists the printer log read from the spooler by PrintLogReaderService. Every
 * time the page is displayed the service restarts. While it runs, a progress indicator replaces
 * the list. On success the list shows the entries, or a translated placeholder when there are
 * none. On failure it shows one error line and an error dialog with the exception message.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.services.datamanager.PrinterDevice;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.thermalprinter.services.PrintLogReaderService;
import ch.schiller.ui.Dialogs;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

public final class PrinterLogPage extends AbstractSettingsPage {
	/**
	 * Created in createLogList; onDisplay dereferences it, so the page node must be built before
	 * the page is displayed.
	 */
	private PrintLogReaderService logReaderService;
	private ListView<String> errorLogView;

	public PrinterLogPage() {
		super(I18N.translate(PrinterLogPage.class, "maintenance.printer.log.title"), null);
	}

	@Override
	public int getPosition() {
		return 300;
	}

	@Override
	protected Node createSettingsPageNode() {
		GridPane page = new GridPane();
		page.setVgap(5);
		page.setHgap(5);

		final Node logList = createLogList();
		GridPane.setVgrow(logList, Priority.ALWAYS);
		GridPane.setHgrow(logList, Priority.ALWAYS);
		page.add(logList, 0, 0);
		return page;
	}

	private Node createLogList() {
		this.logReaderService = new PrintLogReaderService(PrinterDevice.getSpooler());
		logReaderService.setOnSucceeded(e -> logReaderSucceeded());
		logReaderService.setOnFailed(e -> logReaderFailed());

		this.errorLogView = new ListView<>();
		errorLogView.setMaxWidth(Integer.MAX_VALUE);
		// The list and the indicator have opposite visibility bound to the running flag, so
		// exactly one of them shows.
		errorLogView.visibleProperty().bind(logReaderService.runningProperty().not());

		ProgressIndicator indicator = new ProgressIndicator();
		indicator.visibleProperty().bind(logReaderService.runningProperty());
		indicator.setMaxWidth(100);

		// The StackPane overlays the indicator on the list so both share the same space.
		return new StackPane(indicator, errorLogView);
	}

	private void logReaderSucceeded() {
		errorLogView.getItems().setAll(logReaderService.getPrintLogEntries());
		// A single translated placeholder line replaces an empty result so the list never looks
		// blank.
		if(errorLogView.getItems().isEmpty()) {
			errorLogView.getItems().add(I18N.translate(PrinterLogPage.class, "maintenance.printer.log.emptylog.text"));
		}
	}

	private void logReaderFailed() {
		// setAll replaces any earlier entries with a single error line.
		errorLogView.getItems().setAll(I18N.translate(PrinterLogPage.class, "maintenance.printer.log.errorEntry.text"));

		Dialogs.showError(
				I18N.translate(PrinterLogPage.class, "maintenance.printer.log.errorWhileReadingLog.title"),
				I18N.translate(PrinterLogPage.class, "maintenance.printer.log.errorWhileReadingLog.text",
						logReaderService.getException().getMessage()),
				"ReadLogErrorDialog"
		);
	}

	@Override
	public void onDisplay() {
		super.onDisplay();

		// Service.restart cancels a read still in progress, resets the service and starts a new
		// read, so each display reloads the log.
		logReaderService.restart();
	}
}
