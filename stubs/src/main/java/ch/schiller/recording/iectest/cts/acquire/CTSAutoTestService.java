// Host stand-in: the CTS auto test over the CTS norm data (see AbstractNormAutoTestService).
package ch.schiller.recording.iectest.cts.acquire;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.cts.NormBeat;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.recording.iectest.common.AbstractNormAutoTestService;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class CTSAutoTestService extends AbstractNormAutoTestService<ECTSNormData> {

    private final ObservableList<ECTSNormData> normData = FXCollections.observableArrayList();
    private final ObjectProperty<EAmplifierType> amplifierType = new SimpleObjectProperty<>(this, "amplifierType");

    public ObservableList<ECTSNormData> getCTSNormData() {
        return normData;
    }

    public ObjectProperty<EAmplifierType> amplyfierTypeProperty() {
        return amplifierType;
    }

    @Override
    protected List<ECTSNormData> datasets() {
        return normData;
    }

    @Override
    protected NormBeat getBeat(final ECTSNormData dataset) {
        return dataset.getBeat();
    }

    @Override
    protected IImmutableSampleList2D loadData1kHz(final ECTSNormData dataset) {
        return dataset.loadData1kHz(ECTSNoise.NoNoise);
    }
}
