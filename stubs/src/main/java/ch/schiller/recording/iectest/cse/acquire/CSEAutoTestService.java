// Host stand-in: the CSE auto test over the CSE datasets (see AbstractNormAutoTestService).
package ch.schiller.recording.iectest.cse.acquire;

import ch.schiller.recording.iectest.common.AbstractNormAutoTestService;
import ch.schiller.recording.iectest.cse.ECSEDataset;

import javafx.collections.ObservableList;

public final class CSEAutoTestService extends AbstractNormAutoTestService<ECSEDataset> {

    public ObservableList<ECSEDataset> getCSENormData() {
        return normData;
    }
}
