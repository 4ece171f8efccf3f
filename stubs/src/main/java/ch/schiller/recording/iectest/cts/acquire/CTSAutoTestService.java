// Host stand-in: the CTS auto test over the CTS norm data (see AbstractNormAutoTestService).
package ch.schiller.recording.iectest.cts.acquire;

import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.recording.iectest.common.AbstractNormAutoTestService;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

public final class CTSAutoTestService extends AbstractNormAutoTestService<ECTSNormData> {

    private final ObjectProperty<EAmplifierType> amplifierType = new SimpleObjectProperty<>(this, "amplifierType");

    public ObservableList<ECTSNormData> getCTSNormData() {
        return normData;
    }

    public ObjectProperty<EAmplifierType> amplyfierTypeProperty() {
        return amplifierType;
    }
}
