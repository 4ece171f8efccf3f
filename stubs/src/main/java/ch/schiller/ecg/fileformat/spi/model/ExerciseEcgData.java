// Host stand-in: a stored exercise recording (rhythm, trends, steps, references, events). The
// recording store stand-in writes the rhythm and counts of the recording only, so trends, steps
// and references are not kept.
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class ExerciseEcgData extends RecordingData {

    public void setTrendSampleLists(List<IImmutableSampleList2D> trendSampleLists) {
    }

    public void setStepMap(SortedMap<Integer, ExerciseStep> stepMap) {
    }

    public void setReferenceMap(Map<EExerciseReferenceType, ExerciseReference> referenceMap) {
    }
}
