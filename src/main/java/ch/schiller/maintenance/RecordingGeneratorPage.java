/*
 * Settings page where the user picks a recording type and a count, then starts a background
 * generator service that produces that many recordings. createSettingsPageNode builds both inputs
 * and binds their values into the service's properties, so the service always holds the current
 * selection. It also registers a start action that stays disabled while the service runs. Starting
 * restarts the service and shows a progress dialog; a failure is logged and reported in an error
 * dialog.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.maintenance.service.RecordingGeneratorService;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;

import org.controlsfx.validation.ValidationSupport;
import org.slf4j.LoggerFactory;

/**
 * This page is used to generate recordings of a selected type.
 * <p>
 * The generator process itself is done in a background process.
 */
public final class RecordingGeneratorPage extends AbstractSettingsPage {

    /**
     * Takes its inputs only through the bindings made in createSettingsPageNode; the page reads
     * back only its running state and failure.
     */
    private final RecordingGeneratorService recordingGeneratorService;
    /**
     * Observable copy of the constructor list that backs the choice box items, so later changes to
     * the caller's list do not reach the selector.
     */
    private final ObservableList<ERecordingType> recordingTypes;

    public RecordingGeneratorPage(RecordingGeneratorService recordingGeneratorService) {
        // By default only the two resting recording types are offered.
        this(recordingGeneratorService, Arrays.asList(ERecordingType.RestingECG, ERecordingType.RestingRhythm));
    }

    public RecordingGeneratorPage(RecordingGeneratorService recordingGeneratorService, List<ERecordingType> recordingTypes) {
        super(I18N.translate(RecordingGeneratorPage.class, "maintenance.recordinggenerator.title"), null);
        this.recordingGeneratorService = recordingGeneratorService;
        this.recordingTypes = FXCollections.observableArrayList(recordingTypes);
    }

    @Override
    public int getPosition() {
        return 850;
    }

    @Override
    public boolean isNeedsKeyboard() {
        // The count field needs text entry, so the page asks for a keyboard.
        return true;
    }

    @Override
    protected Node createSettingsPageNode() {

        SettingPaneBuilder builder = new SettingPaneBuilder(lockedProperty());

        ChoiceBox<ERecordingType> recordingTypeSelector = new ChoiceBox<>(recordingTypes);
        recordingTypeSelector.setConverter(new EnumStringConverter<>(ERecordingType.class));
        recordingTypeSelector.getSelectionModel().select(ERecordingType.RestingECG);
        recordingTypeSelector.setMaxWidth(Integer.MAX_VALUE);

        NumberTextField recordingCount = new NumberTextField(new ValidationSupport(), true);
        // Starts at 50 and is limited to the range 1 to 999999.
        recordingCount.setText(String.valueOf(50));
        recordingCount.setUpperLimit(BigDecimal.valueOf(999999));
        recordingCount.setLowerLimit(BigDecimal.ONE);
        recordingCount.setMaxWidth(Integer.MAX_VALUE);
        // Same "Numeric" marker that SerialNumberPage puts on its serial number field.
        recordingCount.getProperties().put("Numeric", Boolean.TRUE);



        builder.addLabeledRow(I18N.translate(RecordingGeneratorPage.class, "maintenance.recordinggenerator.recordingtype"), recordingTypeSelector);
        builder.addLabeledRow(I18N.translate(RecordingGeneratorPage.class, "maintenance.recordinggenerator.numberofrecordings"), recordingCount);

        // The service's recording type follows the selection live; RestingECG was preselected
        // above.
        recordingGeneratorService.recordingTypeProperty().bind(recordingTypeSelector.getSelectionModel().selectedItemProperty());
        // Recomputed on every change of the validated text, e.g. "50" gives 50; Integer.parseInt
        // throws NumberFormatException on text that is not a plain integer, such as empty text or
        // "5.0".
        recordingGeneratorService.recordingCountProperty().bind(Bindings.createIntegerBinding(() -> Integer.parseInt(recordingCount.validatedTextProperty().get()), recordingCount.validatedTextProperty()));

        // setOnFailed replaces any handler set earlier on the same service.
        recordingGeneratorService.setOnFailed(event -> onCreateFailed(event));

        ActivityAction startGeneratorAction = new ActivityAction("StartGenerator",
                I18N.translate(RecordingGeneratorPage.class, "maintenance.recordinggenerator.start"), null, e -> startGenerator());
        // Being disabled while the service runs prevents a second start from cancelling a
        // generation in progress.
        startGeneratorAction.disabledProperty().bind(recordingGeneratorService.runningProperty());
        startGeneratorAction.setPosition(5);
        startGeneratorAction.setDefaultAction(true);
        getSettingsActions().add(startGeneratorAction);


        return builder.build();
    }


    private void startGenerator() {
        // restart resets a finished service (succeeded or failed) and runs it again; a plain start
        // would throw on a service that is not in the ready state.
        recordingGeneratorService.restart();
        Dialogs.showProgress(recordingGeneratorService, "GenerateRecordingsProgress");

    }

    private void onCreateFailed(WorkerStateEvent event) {
        // The exception of the failed worker is kept so it goes into the log before the user sees
        // a translated message.
        Throwable exception = event.getSource().getException();
        LoggerFactory.getLogger(RecordingGeneratorPage.class).error("Recording generator failed", exception);
        Dialogs.showError(I18N.translate(RecordingGeneratorPage.class, "maintenance.recordinggenerator.generatorfaileddialog.title"), I18N.translate(RecordingGeneratorPage.class, "maintenance.recordinggenerator.generatorfaileddialog.message"), "GenerateRecordingErrorDialog");
    }

}
