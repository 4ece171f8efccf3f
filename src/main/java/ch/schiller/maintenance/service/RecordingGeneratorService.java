/*
 * Fills storage with synthetic recordings of one chosen type for testing. The service takes a
 * snapshot of the type and the count when it creates a task. The task then builds each recording
 * with the matching generator and stores it synchronously through StoreRecordingTask, one after
 * another, updating progress and message for each. It stops early when it is cancelled or when the
 * storage capacity service reports Full.
 */
package ch.schiller.maintenance.service;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.acquire.StoreRecordingTask;
import ch.schiller.services.storage.EStorageCapacityState;
import ch.schiller.services.storage.IStorageCapacityService;

import java.time.ZonedDateTime;
import java.util.Objects;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecordingGeneratorService extends Service<Void> {

    private static final Logger LOG = LoggerFactory.getLogger(RecordingGeneratorService.class);

    /**
     * Defaults to RestingECG. A null value makes the task constructor throw when the service
     * creates the task.
     */
    private final ObjectProperty<ERecordingType> recordingTypeProperty = new SimpleObjectProperty<>(ERecordingType.RestingECG);
    private final IntegerProperty recordingCountProperty = new SimpleIntegerProperty();

    public ObjectProperty<ERecordingType> recordingTypeProperty() {
        return recordingTypeProperty;
    }

    public IntegerProperty recordingCountProperty() {
        return recordingCountProperty;
    }

    @Override
    protected Task<Void> createTask() {
        return new RecordingGeneratorTask(recordingTypeProperty.get(), recordingCountProperty.get());
    }

    private final class RecordingGeneratorTask extends Task<Void> {

        private final ERecordingType recordingType;
        private final int recordingCount;

        public RecordingGeneratorTask(final ERecordingType recordingType, final int recordingCount) {
            this.recordingType = Objects.requireNonNull(recordingType);
            this.recordingCount = recordingCount;
            updateTitle(I18N.translate(RecordingGeneratorTask.class, "recordinggeneratortask.title.text"));
        }

        @Override
        protected Void call() throws Exception {
            LOG.info("RecordingGeneratorTask for {} recordings of type {}", recordingCount, recordingType);
            long start = System.currentTimeMillis();
            IStorageCapacityService storageCapacityService = ServiceLookup.lookup(IStorageCapacityService.class);
            // Start times are one hour apart and the last is one hour before now. With a count of
            // 3 they are now-3h, now-2h and now-1h. A count of zero or less creates nothing.
            ZonedDateTime startTime = ZonedDateTime.now().minusHours(recordingCount);
            for (int i = 0; i < recordingCount; i++) {
                // The check runs before each recording, so a recording already being stored is
                // finished before the loop stops.
                if (isCancelled() || storageCapacityService.capacityStateProperty().get() == EStorageCapacityState.Full) {
                    break;
                }
                // Progress is reported before the work is done, so "3 of 3" shows while the last
                // recording is still being stored.
                updateProgress(i + 1, recordingCount);
                updateMessage(I18N.translate(RecordingGeneratorTask.class, "recordinggeneratortask.runstate.text", i + 1, recordingCount));
                RecordingData recordingData = createRecordingData(startTime.plusHours(i));
                new StoreRecordingTask(recordingData).run();
            }
            LOG.info("RecordingGeneratorTask took {} ms", System.currentTimeMillis() - start);
            return null;
        }

        private RecordingData createRecordingData(final ZonedDateTime startTime) {
            switch (recordingType) {
                case RestingECG: return new RecgRecordingDataGenerator().create(startTime);
                case RestingRhythm: return new RestRhythmRecordingDataGenerator().create(startTime);
                case ExerciseECG: return new ExerciseRecordingDataGenerator().create(startTime);
                // Any other recording type fails the task on its first recording.
                default: throw new UnsupportedOperationException(String.format("Recording type %s not supported", recordingType));
            }
        }
    }
}
