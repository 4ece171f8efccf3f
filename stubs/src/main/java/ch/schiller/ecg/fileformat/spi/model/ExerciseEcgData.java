// Host stand-in: a stored exercise recording (rhythm, trends, steps, references, events).
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class ExerciseEcgData extends RecordingData {

    private List<IImmutableSampleList2D> trendSampleLists;
    private SortedMap<Integer, ExerciseStep> stepMap;
    private Map<EExerciseReferenceType, ExerciseReference> referenceMap;

    public List<IImmutableSampleList2D> getTrendSampleLists() {
        return trendSampleLists;
    }

    public void setTrendSampleLists(List<IImmutableSampleList2D> trendSampleLists) {
        this.trendSampleLists = trendSampleLists;
    }

    /** The steps by their start time (ms). */
    public SortedMap<Integer, ExerciseStep> getStepMap() {
        return stepMap;
    }

    public void setStepMap(SortedMap<Integer, ExerciseStep> stepMap) {
        this.stepMap = stepMap;
    }

    public Map<EExerciseReferenceType, ExerciseReference> getReferenceMap() {
        return referenceMap;
    }

    public void setReferenceMap(Map<EExerciseReferenceType, ExerciseReference> referenceMap) {
        this.referenceMap = referenceMap;
    }
}
