/*
 * Shows a CTS recording result as a two-tab pane. One tab has two fixed-height tables of norm
 * measurements: global calculated intervals, and lead-specific measurement types against the
 * standard 12 leads. The other tab has an offline ECG view of the filtered raw wave data. The
 * constructor builds both panes and registers the listener on the result property, so both tables
 * and ecgView exist before any result can arrive. Each change to the result schedules populateData
 * on the FX thread, which refills the tables and the wave view, or clears all three when the
 * result is null.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.recording.iectest.common.NormTestMeasurement;
import ch.schiller.recording.iectest.common.NormTestMeasurementSet;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;
import ch.schiller.recording.iectest.cts.ECTSMeasurement;
import ch.schiller.recording.ui.EViewLayout;
import ch.schiller.recording.ui.OfflineEcgView;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import javax.annotation.Nullable;

public final class PerformanceTestResultView extends TabPane {
	/**
	 * Fixed pixel width of the row header column; the signal columns share whatever table width is
	 * left.
	 */
	private static final int HEADER_WIDTH = 100;

	/**
	 * Result on display; changing it re-runs populateData through the listener registered in
	 * createMeasurementPane.
	 */
	private final ObjectProperty<CTSRecordingResult> ctsWaveFormTestProperty = new SimpleObjectProperty<>();
	private TableView<NormTestMeasurementSet> leadTable;
	private TableView<NormTestMeasurementSet> globalsTable;

	private OfflineEcgView ecgView;


	public PerformanceTestResultView() {
		final Tab measurementTab = new Tab("Measurements", createMeasurementPane());
		final Tab waveTab = new Tab("Ecg data", createWavePane());

		this.setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);
		this.getTabs().addAll(measurementTab, waveTab);
	}

	private VBox createMeasurementPane() {
		// Columns are the four global intervals; the rows come from the result's global
		// measurement set.
		this.globalsTable = createMeasurementTable(Arrays.<ISignal>asList(ECalculatedSignal.QT,
				ECalculatedSignal.P_DUR,
				ECalculatedSignal.PQ,
				ECalculatedSignal.QRS));

		this.leadTable = createMeasurementTable(ELeadConfiguration.Standard12.getSignals(ELeadOrder.STANDARD));

		// A one-argument lambda here is an invalidation listener. It fires again only after
		// populateData's get() revalidates the property, so several sets before runLater runs
		// cause one refresh showing the latest value.
		this.ctsWaveFormTestProperty.addListener(o -> Platform.runLater(this::populateData));

		return new VBox(10, globalsTable, leadTable);
	}

	private Node createWavePane() {
		ObservableValue<EViewLayout> layout9lead = new SimpleObjectProperty<>(EViewLayout._3x3);
		ObservableValue<EViewLayout> layout12lead = new SimpleObjectProperty<>(EViewLayout._2x6);
		ObservableValue<EWaveWidgetSpeed> speed = new SimpleObjectProperty<>(EWaveWidgetSpeed._12_5_mm_per_s);
		ObservableValue<EWaveWidgetAmplitude> amplitude = new SimpleObjectProperty<>(EWaveWidgetAmplitude._10_mm_per_mV);

		// The layout, speed and amplitude values are constants, so the view keeps a 3x3/2x6 layout
		// at 12.5 mm/s and 10 mm/mV.
		this.ecgView = OfflineEcgView.createOfflineView(layout9lead, layout12lead, speed, amplitude);
		this.ecgView.setLeadConfiguration(ELeadConfiguration.Standard12);
		this.ecgView.setLeadOrder(ELeadOrder.STANDARD);

		// Maximum sizes let the view grow to fill the whole tab.
		this.ecgView.setMaxWidth(Integer.MAX_VALUE);
		this.ecgView.setMaxHeight(Integer.MAX_VALUE);

		return ecgView;
	}

	private TableView<NormTestMeasurementSet> createMeasurementTable(final List<ISignal> signals) {
		final TableView<NormTestMeasurementSet> table = new TableView<>();
		table.getStyleClass().add("cts-result-table");
		// A null selection model means rows cannot be selected.
		table.setSelectionModel(null);

		table.setFixedCellSize(35);
		// Height is cell size × (rows + 1.1), e.g. 4 rows gives 35 × 5.1 = 178.5 px; the extra 1.1
		// rows leave room for the column header. Pinning min and max to this makes the table
		// exactly fit its rows and resize when items change.
		table.prefHeightProperty().bind(table.fixedCellSizeProperty().multiply(Bindings.size(table.getItems()).add(1.1)));
		table.minHeightProperty().bind(table.prefHeightProperty());
		table.maxHeightProperty().bind(table.prefHeightProperty());

		createLeadTableColumns(table, signals);
		return table;
	}

	private void createLeadTableColumns(final TableView<NormTestMeasurementSet> table, List<ISignal> signals) {
		final List<TableColumn<NormTestMeasurementSet, ?>> newColumns = new ArrayList<>();

		// An empty signal list yields no columns at all, not even the row header.
		if(!signals.isEmpty()) {
			newColumns.add(createRowHeader());
			for (final ISignal signal : signals) {
				final TableColumn<NormTestMeasurementSet, NormTestMeasurement> column = createColumn(signal);
				// Each column gets (table width − 100) / n − 1; e.g. 1300 px and 12 leads gives
				// 1200 / 12 − 1 = 99 px, so the columns always total slightly less than the space
				// available.
				column.prefWidthProperty().bind(table.widthProperty().subtract(HEADER_WIDTH).divide(signals.size()).subtract(1));

				newColumns.add(column);
			}
		}

		// clear the focused cell before the columns are replaced
		table.getFocusModel().focus(-1);
		table.getColumns().setAll(newColumns);
	}

	private TableColumn<NormTestMeasurementSet, ECTSMeasurement> createRowHeader() {
		final TableColumn<NormTestMeasurementSet, ECTSMeasurement> rh = new TableColumn<>("");
		// The row header shows the measurement type that this row's set belongs to.
		rh.setCellValueFactory(o -> new ReadOnlyObjectWrapper<>(o.getValue().getMeasurementType()));
		rh.setCellFactory(p -> new MeasurementHeaderCell());
		rh.setSortable(false);
		rh.setResizable(false);
		rh.getStyleClass().add("rowheader");
		rh.setMinWidth(HEADER_WIDTH);
		rh.setMaxWidth(HEADER_WIDTH);

		return rh;
	}

	private TableColumn<NormTestMeasurementSet, NormTestMeasurement> createColumn(ISignal signal) {
		final TableColumn<NormTestMeasurementSet, NormTestMeasurement> column = new TableColumn<>(signal.getDisplayName());
		// The cell value is this row's measurement for the column's signal; a null value is
		// rendered as "--" by MeasurementCell.
		column.setCellValueFactory(o -> new ReadOnlyObjectWrapper<>(o.getValue().getNormMeasurement(signal)));
		column.setCellFactory(p -> new MeasurementCell());

		column.setSortable(false);
		column.setResizable(false);
		column.getStyleClass().add("cell");

		return column;
	}

	public void setCTSWaveFormTest(final CTSRecordingResult result) {
		this.ctsWaveFormTestProperty.set(result);
	}

	public ObjectProperty<CTSRecordingResult> ctsWaveFormTestProperty() {
		return this.ctsWaveFormTestProperty;
	}

	public CTSRecordingResult getCTSWaveFormTest() {
		return this.ctsWaveFormTestProperty.get();
	}

	private void populateData() {
		// Focus is cleared before the items are replaced, as is done before replacing columns.
		leadTable.getFocusModel().focus(-1);
		globalsTable.getFocusModel().focus(-1);

		final CTSRecordingResult result = this.ctsWaveFormTestProperty.get();
		if(result != null) {
			final List<NormTestMeasurementSet> rows = new ArrayList<>();
			// Rows follow the order of leadSpecificTypes; types for which the result has no set
			// are skipped rather than shown empty.
			for (ECTSMeasurement type : ECTSMeasurement.leadSpecificTypes()) {
				NormTestMeasurementSet leadMeasurements = result.getNormLeadMeasurementMap(type);
				if(leadMeasurements != null) {
					rows.add(leadMeasurements);
				}
			}
			this.leadTable.getItems().setAll(rows);
			this.globalsTable.getItems().setAll(result.getNormGlobalMeasurementSet());

			// Raw wave data goes through the combined filter with powerline and applicable filters
			// off, using the recording from createCTSRecording as context.
			ecgView.sampleDataProperty().set(
					new CombinedApplicationFilter().process(
							result.getRawWaveData(),
							createCTSRecording(),
							EPowerlineFilter.OFF,
							EApplicableFilter.OFF));
		} else {
			leadTable.getItems().clear();
			globalsTable.getItems().clear();
			ecgView.sampleDataProperty().set(null);
		}
	}

	/**
	 * Builds a resting-ECG Recording whose device model comes from the IDeviceInfo service found
	 * through ServiceLookup.
	 */
	private Recording createCTSRecording() {
		Recording fake = new Recording();
		fake.setRecordingType(ERecordingType.RestingECG);
		fake.setDeviceModel(ServiceLookup.lookup(IDeviceInfo.class).getDeviceModel());

		return fake;
	}

	/**
	 * Shows a measurement's ETM value and marks the cell with a success or error style class
	 * depending on isResultValid.
	 */
	private final class MeasurementCell extends TableCell<NormTestMeasurementSet, NormTestMeasurement> {
		private static final String CLASS_ERROR = "error";
		private static final String CLASS_SUCCESS = "success";

		@Override
		protected void updateItem(NormTestMeasurement item, boolean empty) {
			super.updateItem(item, empty);

			if(empty) {
				setText(null);
				setGraphic(null);
				updateStyle(null);
			} else if(item == null) {
				setText("--");
				setGraphic(null);
				updateStyle(null);
			} else {
				final double measValue = item.getEtmValue();
				// The int cast truncates toward zero: 401.8 shows "401" and −3.7 shows "-3".
				setText(String.valueOf((int)measValue));
				updateStyle(item.isResultValid() ? CLASS_SUCCESS : CLASS_ERROR);
			}
		}

		private void updateStyle(@Nullable String style) {
			// Cells are reused across rows, so both classes are removed first and at most one is
			// set.
			getStyleClass().removeAll(CLASS_ERROR, CLASS_SUCCESS);
			if(style != null) {
				getStyleClass().add(style);
			}
		}
	}

	/**
	 * Row header cell with the translated measurement name on the left and a unit label on the
	 * right, both in one BorderPane graphic built once per cell.
	 */
	private static final class MeasurementHeaderCell extends TableCell<NormTestMeasurementSet, ECTSMeasurement> {
		private final Label signalName;
		private final Label signalUnit;

		private MeasurementHeaderCell() {
			this.signalName = new Label();
			signalName.setTextAlignment(TextAlignment.LEFT);

			this.signalUnit = new Label();
			signalUnit.setTextAlignment(TextAlignment.RIGHT);
			signalUnit.getStyleClass().add("unit");

			// BorderPane arguments are center, top, right, bottom, left, so the unit sits right
			// and the name left.
			BorderPane bp = new BorderPane(null, null, signalUnit, null, signalName);
			setGraphic(bp);
		}

		@Override
		protected void updateItem(ECTSMeasurement measurement, boolean empty) {
			super.updateItem(measurement, empty);

			if(empty || measurement == null) {
				signalName.setText(null);
				signalUnit.setText(null);
			} else {
				signalName.setText(EnumTranslator.translate(measurement));
			}
		}
	}
}
