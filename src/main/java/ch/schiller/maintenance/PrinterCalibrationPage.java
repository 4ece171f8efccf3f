/*
 * Settings page that runs a thermal printer calibration job and shows its progress and outcome.
 * calibratePrinter sets the state to CALIBRATING, clears the output and queues the job on the
 * printer device. The job's success, failure or cancel handler then sets the final state and a
 * translated message. The state label's text is bound to the translated state, and a listener
 * toggles its success/failed pseudo classes. The calibrate action is disabled while the state is
 * CALIBRATING.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.services.datamanager.PrinterDevice;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.thermalprinter.jobs.PrinterCalibrationJob;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public final class PrinterCalibrationPage extends AbstractSettingsPage {
	/**
	 * Lifecycle of a calibration run; UNKNOWN holds until the first run is started.
	 */
	public enum ECalibrationState {
		UNKNOWN,
		CANCELLED,
		CALIBRATING,
		SUCCESS,
		FAILED
	}


	/**
	 * Pseudo classes set on the state label so styles can colour the success and failure outcomes.
	 */
	private static final PseudoClass SUCCESS = PseudoClass.getPseudoClass("success");
	private static final PseudoClass FAILED = PseudoClass.getPseudoClass("failed");

	private final ObjectProperty<ECalibrationState> calibrationState = new SimpleObjectProperty<>(ECalibrationState.UNKNOWN);
	private final StringProperty calibrationOutputProperty = new SimpleStringProperty();

	public PrinterCalibrationPage() {
		super(I18N.translate(PrinterCalibrationPage.class, "maintenance.printer.calibration.title"), null);
	}

	@Override
	public int getPosition() {
		return 100;
	}

	public ReadOnlyObjectProperty<ECalibrationState> calibrationStateProperty() {
		return calibrationState;
	}

	@Override
	protected Node createSettingsPageNode() {
		final SettingPaneBuilder builder = new SettingPaneBuilder(lockedProperty());
		addCalibrationHelpText(builder);
		addCalibrationState(builder);
		addCalibrationOutputText(builder);

		addCalibrationAction();
		return builder.build();
	}

	private void addCalibrationHelpText(SettingPaneBuilder builder) {
		final Label label = new Label(I18N.translate(PrinterCalibrationPage.class, "maintenance.printer.calibration.help.text"));
		label.getStyleClass().add("calibration-description");
		builder.addNodes(label);
	}

	private void addCalibrationState(SettingPaneBuilder builder) {
		final StringBinding stateValue = Bindings.createStringBinding(() -> EnumTranslator.translate(calibrationState.get()), calibrationState);
		final Label stateLabel = new Label();
		stateLabel.getStyleClass().add("calibration-state");
		stateLabel.setMaxWidth(Integer.MAX_VALUE);
		stateLabel.textProperty().bind(stateValue);
		// The listener fires only on change; the initial UNKNOWN needs neither pseudo class, so
		// nothing is missed.
		calibrationState.addListener(e -> updateBackgroundForCurrentState(stateLabel, calibrationState.get()));

		builder.addLabeledRow(I18N.translate(PrinterCalibrationPage.class, "maintenance.printer.calibration.state.text"), stateLabel);
	}

	private void addCalibrationOutputText(SettingPaneBuilder builder) {
		final TextArea calibrationTextArea = new TextArea();
		calibrationTextArea.textProperty().bind(calibrationOutputProperty);
		calibrationTextArea.setEditable(false);
		calibrationTextArea.setPrefWidth(200);
		builder.addLabeledRow(I18N.translate(PrinterCalibrationPage.class, "maintenance.printer.calibration.output.text"), calibrationTextArea);
	}

	private void addCalibrationAction() {
		final ActivityAction calibrateAction = new ActivityAction(
				"CalibratePrinter",
				I18N.translate(PrinterCalibrationPage.class, "maintenance.printer.calibration.startcalibration"),
				null,
				e -> calibratePrinter()
		);
		calibrateAction.setPosition(5);
		calibrateAction.setDefaultAction(true);
		// While a job is running the action stays disabled, so a second calibration cannot be
		// queued until the first one succeeds, fails or is cancelled.
		calibrateAction.disabledProperty().bind(Bindings.equal(ECalibrationState.CALIBRATING, calibrationState));

		getSettingsActions().add(calibrateAction);
	}

	public void calibratePrinter() {
		PrinterCalibrationJob calibrationJob = new PrinterCalibrationJob();
		// All handlers are attached before the job is queued, so no outcome can arrive unhandled.
		calibrationJob.setOnSucceeded(e -> {
			calibrationState.set(ECalibrationState.SUCCESS);
			calibrationOutputProperty.set(I18N.translate(PrinterCalibrationPage.class, "PrinterCalibration.Success.text"));
		});

		calibrationJob.setOnFailed(e -> {
			calibrationState.set(ECalibrationState.FAILED);
			calibrationOutputProperty.set(
					I18N.translate(PrinterCalibrationPage.class, "PrinterCalibration.Failed.text",
							calibrationJob.getException().getMessage()));
		});

		calibrationJob.setOnCancelled(e -> {
			calibrationState.set(ECalibrationState.CANCELLED);
			calibrationOutputProperty.set(I18N.translate(PrinterCalibrationPage.class, "PrinterCalibration.Cancelled.text"));
		});

		calibrationState.set(ECalibrationState.CALIBRATING);
		// Clears the previous run's message so the text area stays empty until this job finishes.
		calibrationOutputProperty.set(null);
		PrinterDevice.addPrintJob(calibrationJob);
	}

	private void updateBackgroundForCurrentState(Label label, ECalibrationState state) {
		// Both pseudo classes are recomputed on every change, so at most one is on and every other
		// state clears both.
		label.pseudoClassStateChanged(SUCCESS, state == ECalibrationState.SUCCESS);
		label.pseudoClassStateChanged(FAILED, state == ECalibrationState.FAILED);
	}
}
