package ch.schiller.maintenance.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;

import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

class RestingRecordingDataGeneratorTest {

    private static final ZonedDateTime START = ZonedDateTime.parse("2024-03-01T10:00:00Z");

    @Test
    void restingEcgHasTenSecondsPerLeadAndItsMeasurements() {
        RestingEcgData data = new RecgRecordingDataGenerator().create(START);
        assertEquals(10_000, data.getRhythmSampleList().getSampleCount());
        assertEquals(12, data.getRhythmSampleList().getChannelCount());
        assertEquals(START.plusSeconds(10), data.getRecording().getEndTime());
        assertNotNull(data.getAverageSampleList());
        assertNotNull(data.getMeasurementMap());
    }

    @Test
    void restingRhythmHasTwoMinutesPerLead() {
        RestingRhythmEcgData data = new RestRhythmRecordingDataGenerator().create(START);
        assertEquals(120_000, data.getRhythmSampleList().getSampleCount());
        assertEquals(12, data.getRhythmSampleList().getChannelCount());
        assertEquals(START.plusSeconds(120), data.getRecording().getEndTime());
    }
}
