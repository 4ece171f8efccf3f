package ch.schiller.maintenance.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.event.EndRecordEvent;
import ch.schiller.ecg.pdms.model.event.EndSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.ExternalDeviceTypeEvent;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseReferenceEvent;
import ch.schiller.ecg.pdms.model.event.exercise.StartExerciseSubrecordEvent;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExerciseRecordingDataGeneratorTest {

    private static final ZonedDateTime START = ZonedDateTime.parse("2024-03-01T10:00:00Z");
    private static ExerciseEcgData data;

    @BeforeAll
    static void generate() {
        data = new ExerciseRecordingDataGenerator().create(START);
    }

    private static List<Integer> timestamps(Class<? extends Event> type) {
        return data.getEventList().getEvents().stream().filter(type::isInstance).map(Event::getTimestamp).collect(Collectors.toList());
    }

    @Test
    void eventsStepsAndReferencesFollowTheTimeline() {
        assertEquals(START.plus(Duration.ofMillis(600_000)), data.getRecording().getEndTime());
        assertEquals(List.of(0), timestamps(StartRecordEvent.class));
        assertEquals(List.of(600_000), timestamps(EndRecordEvent.class));

        // the 14 typical events, one gap (600000 / 15) apart, none at 0 or at the end
        List<Integer> expected = new ArrayList<>();
        for (int i = 1; i <= 14; i++) {
            expected.add(i * 40_000);
        }
        List<Integer> typical = data.getEventList().getEvents().stream()
                .filter(e -> !(e instanceof StartRecordEvent || e instanceof EndRecordEvent || e instanceof ExternalDeviceTypeEvent
                        || e instanceof ExerciseRecordConfigEvent || e instanceof StartExerciseSubrecordEvent
                        || e instanceof EndSubrecordEvent || e instanceof ExerciseReferenceEvent))
                .map(Event::getTimestamp).collect(Collectors.toList());
        assertEquals(expected, typical);

        // five steps of 120000 ms, each ending 1 ms before the next starts
        assertEquals(List.of(0, 120_000, 240_000, 360_000, 480_000), timestamps(StartExerciseSubrecordEvent.class));
        assertEquals(List.of(119_999, 239_999, 359_999, 479_999, 599_999), timestamps(EndSubrecordEvent.class));
        assertEquals(List.of(0, 120_000, 240_000, 360_000, 480_000), new ArrayList<>(data.getStepMap().keySet()));
        List<Short> stepFiles = data.getEventList().getEvents().stream().filter(e -> e instanceof EndSubrecordEvent)
                .map(e -> ((EndSubrecordEvent) e).getFileNumber()).collect(Collectors.toList());
        assertEquals(List.of((short) 1, (short) 2, (short) 3, (short) 4, (short) 5), stepFiles);

        // pre-stress reference in the middle of the warm-up step, the others in the middle of
        // their slots (600000 / 4 = 150000 ms), file numbers counting up from 1
        List<ExerciseReferenceEvent> references = data.getEventList().getEvents().stream().filter(e -> e instanceof ExerciseReferenceEvent)
                .map(e -> (ExerciseReferenceEvent) e).collect(Collectors.toList());
        assertEquals(data.getReferenceMap().size(), references.size());
        assertEquals(List.of(180_000, 75_000, 225_000, 375_000, 525_000),
                references.stream().map(Event::getTimestamp).collect(Collectors.toList()));
        assertEquals(EExerciseReferenceType.PreStressReference, references.get(0).getReferenceType());
        for (int i = 0; i < references.size(); i++) {
            assertEquals(i + 1, references.get(i).getFileNumber());
            if (i > 0) {
                assertEquals(EExerciseReferenceType.fromId((short) i), references.get(i).getReferenceType());
            }
        }
    }

    @Test
    void signalsCoverTheRecording() {
        assertEquals(600_000, data.getRhythmSampleList().getSampleCount());
        assertEquals(12, data.getRhythmSampleList().getChannelCount());
        IImmutableSampleList2D hrTrend = data.getTrendSampleLists().get(0);
        IImmutableSampleList2D stTrend = data.getTrendSampleLists().get(1);
        assertEquals(300, hrTrend.getSampleCount());
        assertEquals(3, hrTrend.getChannelCount());
        assertEquals(60, stTrend.getSampleCount());
        // 20 J-point measurements for each of the 12 leads
        assertEquals(240, stTrend.getChannelCount());
        // steps: 10 s rhythm and 1.2 s average at 500 Hz
        data.getStepMap().values().forEach(step -> {
            assertEquals(5000, step.getRhythmSampleList().getSampleCount());
            assertEquals(600, step.getAverageSampleList().getSampleCount());
        });
    }
}
