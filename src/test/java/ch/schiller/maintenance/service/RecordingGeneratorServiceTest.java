/*
 * Tests the recording generator service, which stores generated recordings as files in the folder
 * named by maintenance.recordings. Each file starts with a text header that ends at the first
 * blank line. generate runs the service with a type and a count, waits up to a minute for success
 * and returns the stored file names. header reads the header of one file. Setting
 * maintenance.recordings.minFree makes the service store nothing once too little space remains.
 */
package ch.schiller.maintenance.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.host.HostStorageCapacityService;
import ch.schiller.maintenance.Fx;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.stream.Stream;

import javafx.concurrent.Worker;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordingGeneratorServiceTest {

    @TempDir
    Path store;

    @BeforeEach
    void setUp() {
        System.setProperty("maintenance.recordings", store.toString());
        // Registered before each test so the service can look up a storage capacity service while
        // it runs.
        ServiceLookup.add(new HostStorageCapacityService());
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("maintenance.recordings");
        // Cleared as well because only one test sets it, and it would otherwise starve the later
        // tests of space.
        System.clearProperty("maintenance.recordings.minFree");
    }

    private List<String> generate(ERecordingType type, int count) throws Exception {
        RecordingGeneratorService service = Fx.call(RecordingGeneratorService::new);
        Fx.run(() -> {
            service.recordingTypeProperty().set(type);
            service.recordingCountProperty().set(count);
            // restart starts a new run of the service with the type and count set just before.
            service.restart();
        });
        Fx.await(() -> service.getState() == Worker.State.SUCCEEDED, 60_000);
        try (Stream<Path> files = Files.list(store)) {
            // The names are sorted so the returned list has a fixed order; the hour-apart test
            // takes the first and third names as the first and third recordings.
            return files.map(f -> f.getFileName().toString()).sorted().toList();
        }
    }

    private String header(String file) throws Exception {
        // Splits the file's text at the first empty line. The bytes are decoded with the default
        // charset.
        return new String(Files.readAllBytes(store.resolve(file))).split("\n\n")[0];
    }

    @Test
    void storesOneFilePerRecordingAnHourApart() throws Exception {
        List<String> files = generate(ERecordingType.RestingRhythm, 3);
        assertEquals(3, files.size());
        // The (?s) flag lets the dot match newlines, so the pattern captures the non-space value
        // after start= anywhere in the header.
        String start = header(files.get(0)).replaceAll("(?s).*start=(\\S+).*", "$1");
        // Recordings are an hour apart, so the third one starts two hours after the first. The
        // expected text uses ZonedDateTime's own string form.
        assertTrue(header(files.get(2)).contains("start=" + ZonedDateTime.parse(start).plusHours(2) + "\n"));
        assertTrue(header(files.get(0)).contains("type=RestingRhythm\n"));
        assertTrue(header(files.get(0)).contains("samples=120000\n"));
    }

    @Test
    void storesTenMinutesOfExerciseWithItsEvents() throws Exception {
        String header = header(generate(ERecordingType.ExerciseECG, 1).get(0));
        String start = header.replaceAll("(?s).*start=(\\S+).*", "$1");
        assertTrue(header.contains("end=" + ZonedDateTime.parse(start).plusMinutes(10) + "\n"), header);
        // Ten minutes with 600000 samples gives 600000 / 600 seconds = 1000 samples per second.
        assertTrue(header.contains("samples=600000\n"), header);
        // start and end, 14 typical events, device and configuration, 5 steps begun and ended,
        // 5 references
        assertTrue(header.contains("events=33\n"), header);
    }

    @Test
    void stopsWhenStorageIsFull() throws Exception {
        // No amount of free space can reach Long.MAX_VALUE bytes, so not even the first of the two
        // recordings is stored.
        System.setProperty("maintenance.recordings.minFree", String.valueOf(Long.MAX_VALUE));
        assertEquals(List.of(), generate(ERecordingType.RestingECG, 2));
    }
}
