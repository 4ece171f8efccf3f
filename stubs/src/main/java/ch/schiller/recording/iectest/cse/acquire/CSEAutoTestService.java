// Host stand-in: the CSE auto test over the CSE datasets (see AbstractNormAutoTestService).
package ch.schiller.recording.iectest.cse.acquire;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.NormBeat;
import ch.schiller.recording.iectest.common.AbstractNormAutoTestService;
import ch.schiller.recording.iectest.cse.ECSEDataset;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class CSEAutoTestService extends AbstractNormAutoTestService<ECSEDataset> {

    private final ObservableList<ECSEDataset> normData = FXCollections.observableArrayList();

    public ObservableList<ECSEDataset> getCSENormData() {
        return normData;
    }

    @Override
    protected List<ECSEDataset> datasets() {
        return normData;
    }

    @Override
    protected NormBeat getBeat(final ECSEDataset dataset) {
        return dataset.getBeat();
    }

    @Override
    protected IImmutableSampleList2D loadData1kHz(final ECSEDataset dataset) {
        return dataset.loadData1kHz(ECTSNoise.NoNoise);
    }
}
