/*
 * Builds a complete synthetic exercise ECG data set covering ten minutes, for simulating an
 * exercise recording. createRecording sets the recording's type, end time and leads.
 * createRecordingData then fills one ExerciseEcgData with a rhythm signal, trend signals, exercise
 * steps, global measurements, references and a shared MutableEventList. That event list is created
 * first and then extended in place by the step and reference helpers. The call order matters:
 * addStepAndConfigEvents returns the pre-stress timestamp that addReferenceEvents needs, and the
 * reference map must exist before its size sets the number of reference events.
 */
package ch.schiller.maintenance.service;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleDataGenerator;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.EExerciseStepType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EExternalDeviceType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.event.AbortCriteriaEvent;
import ch.schiller.ecg.pdms.model.event.ArrhythmiaEvent;
import ch.schiller.ecg.pdms.model.event.BorgEvent;
import ch.schiller.ecg.pdms.model.event.EAlarmEventPriority;
import ch.schiller.ecg.pdms.model.event.ESymptomType;
import ch.schiller.ecg.pdms.model.event.EndRecordEvent;
import ch.schiller.ecg.pdms.model.event.EndSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.ExternalDeviceTypeEvent;
import ch.schiller.ecg.pdms.model.event.LactateEvent;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;
import ch.schiller.ecg.pdms.model.event.SymptomEvent;
import ch.schiller.ecg.pdms.model.event.VitalAlarmEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseReferenceEvent;
import ch.schiller.ecg.pdms.model.event.exercise.StartExerciseSubrecordEvent;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Generates a basic artificial stress data object for simulating
 * an ELAN recording.
 */
final class ExerciseRecordingDataGenerator extends AbstractRecordingDataGenerator<ExerciseEcgData> {
    /**
     * Lead configuration used for the recording, the data object and the StartRecordEvent. The ST
     * channel lists are always built from Standard12 directly, so changing this constant does not
     * change them.
     */
    private static final ELeadConfiguration LEAD_CONFIG = ELeadConfiguration.Standard12;

    /**
     * Takes the base recording and derives its end time from the start time the base class set.
     * With the fixed length, the end time is start plus 600000 ms.
     */
    @Override
    Recording createRecording(ZonedDateTime startTime) {
        Recording recording = super.createRecording(startTime);
        recording.setRecordingType(ERecordingType.ExerciseECG);
        recording.setEndTime(recording.getStartTime().plus(Duration.ofMillis(getRecordingLengthInMilliSeconds())));
        recording.setLeadConfiguration(LEAD_CONFIG);
        return recording;
    }

    /**
     * Assembles the data object in a fixed order. The event list must exist before steps and
     * references append to it, and the step pass must run before the reference pass, because it
     * returns the pre-stress reference timestamp.
     */
    @Override
    ExerciseEcgData createRecordingData(Recording recording) {
        // data object to be returned (skeleton)
        ExerciseEcgData data = new ExerciseEcgData();
        data.setRecording(recording);

        // 1. resolved leads
        data.setLeadConfig(LEAD_CONFIG);

        // 2. rhythm signal
        data.setRhythmSampleList(createExerciseRhythmData());

        // 3. optional trend signal
        data.setTrendSampleLists(createExerciseTrendData());

        // 4. event list with all available event types, evenly spaced in time
        MutableEventList eventList = createEvenlySpacedEventList(recording.getStartTime());

        // 5. main data object (list of stress steps) and associated events
        int referenceTimeStamp = addStepAndConfigEvents(eventList, data);

        // 6. global measurements
        data.setMeasurementMap(createGlobalMeasurements());

        // 7. reference data
        Map<EExerciseReferenceType, ExerciseReference> referenceMap = createReferenceMap();
        // The map holds one entry per EExerciseReferenceType other than InvalidReferenceType. Its
        // size is passed on below as the number of reference events to create.
        data.setReferenceMap(referenceMap);
        // 8. reference events
        addReferenceEvents(referenceTimeStamp, eventList, referenceMap.size());

        // 9. transfer event list to data object
        data.setEventList(eventList);

        // The returned object holds the event list and every map built above. Nothing else keeps a
        // reference to them.
        return data;
    }

    /**
     * Single source of every timing in this class: 60 * 1000 * 10f = 600000.0f, rounded to 600000
     * ms. Step lengths, event spacing and sample counts all divide this value, so changing it
     * shifts them all.
     */
    private int getRecordingLengthInMilliSeconds() {
        float recordingLengthInMinutes = 10f;
        return Math.round(60 * 1000 * recordingLengthInMinutes);
    }

    /*
     * Resolved rhythm signal (here a repeated CTS norm ECG)
     */
    private IImmutableSampleList2D createExerciseRhythmData() {
        // Loads the ANE20000 norm ECG at 1 kHz with the 25 uV peak 50 Hz noise variant as the base
        // beat sequence.
        ISampleList2D loadData1000Hz = ECTSNormData.ANE20000.loadData1kHz(ECTSNoise._25uV_peak_50Hz);
        // The short norm sequence is repeated until it covers the full 600000 ms. It is then
        // returned as a read-only copy.
        return SampleListUtils.repeatForMillis(loadData1000Hz, getRecordingLengthInMilliSeconds()).cloneReadOnly();
    }

    /*
     * Optional trend signals (here two simple sinusoidal trend data sets)
     */
    private List<IImmutableSampleList2D> createExerciseTrendData() {
        // Holds two sample lists with different sampling rates: a combined HR/load/METs list and
        // an ST list.
        List<IImmutableSampleList2D> trendData = new ArrayList<>();
        // HR and Ergo workload are sampled every two seconds, i.e. sampling frequency is 0.5 Hz
        SamplingFrequency trendSamplingFrequency = SamplingFrequency._0_5HZ;
        // All three numeric signals share one metadata object and one sample list, so each becomes
        // a channel of the same 2D list.
        List<ENumericSignal> trendSignalList = Arrays.asList(ENumericSignal.HR, ENumericSignal.ERGO_LOAD, ENumericSignal.ERGO_METS);
        // Trend data have a resolution of 1, i.e. a value of 32700 corresponds to a trend value of 32700
        SignalMetaData2D trendMetaData2D = new SignalMetaData2D(SignalBandwidthFactory.UNDEFINED, getPowerlineSetting(), Resolution.ONE, trendSamplingFrequency, trendSignalList);
        // At 0.5 Hz over 600000 ms this is 300 samples. The cast to int drops any fraction if the
        // length changes to a value that does not divide evenly.
        int numberOfTrendSamplesInRecording = (int) trendSamplingFrequency.getSamplesForMilliseconds(getRecordingLengthInMilliSeconds());
        SampleDataGenerator dataGenerator = new SampleDataGenerator();
        // The same generator instance is reused below for the ST trend. These arguments produce
        // the sinus shape of the HR, load and METs channels.
        IMutableSampleList2D trendSampleList = dataGenerator.createSinusSignal(trendMetaData2D, numberOfTrendSamplesInRecording, 20, 80, 5);
        trendData.add(trendSampleList.cloneReadOnly());

        // This second trend signal resembles ST deviation values sampled every ten seconds, i.e. sampling frequency is 0.1 Hz
        SamplingFrequency stSamplingFrequency = SamplingFrequency._0_1HZ;
        // ST data have a resolution of 1 microvolt.
        SignalMetaData2D stMetaData2D = new SignalMetaData2D(SignalBandwidthFactory.UNDEFINED, getPowerlineSetting(), Resolution.ONE_MICRO, stSamplingFrequency, getSTSignalList());
        // At 0.1 Hz over 600000 ms this is 60 samples.
        int numberOfStSamplesInRecording = (int) stSamplingFrequency.getSamplesForMilliseconds(getRecordingLengthInMilliSeconds());
        // The channel list comes from getSTSignalList, so it has one channel per lead measurement
        // and Standard12 lead pair. This is the same order used for the per-step ST measurements.
        IMutableSampleList2D stSampleList = dataGenerator.createSinusSignal(stMetaData2D, numberOfStSamplesInRecording, 500, 0, 5);
        trendData.add(stSampleList.cloneReadOnly());
        // The first element is the HR/load/METs list and the second is the ST list.
        return trendData;
    }

    /*
     * Event list (evenly spaced in time, i.e. events of one ELAN file are equally distributed across the entire recording)
     */
    public final MutableEventList createEvenlySpacedEventList(ZonedDateTime startTime) {
        // Start and end events are placed at exactly 0 and 600000 ms. The other events fall
        // strictly between them.
        MutableEventList eventList = new MutableEventList();
        eventList.add(new StartRecordEvent(0, startTime, ERecordingType.ExerciseECG, LEAD_CONFIG, getPowerlineSetting()));
        // event occurring at end of recording
        eventList.add(new EndRecordEvent(getRecordingLengthInMilliSeconds()));

        // now add different "typical" recording events (created at time 0, then shifted to be spaced equally across the entire recording)
        List<Event> eventsToAdd = createAllRecordingEvents();
        // There are 14 events, so the spacing is 600000 / 15 = 40000 ms. Integer division drops
        // any remainder, which only shortens the gap before the end event.
        int eventSpacingMs = getRecordingLengthInMilliSeconds() / (eventsToAdd.size() + 1);
        for (int eventIndex = 0; eventIndex < eventsToAdd.size(); eventIndex++) {
            // Index 0 lands at 40000 ms and index 13 at 560000 ms, so no event coincides with the
            // start or end event.
            int timestampOffsetMs = (eventIndex + 1) * eventSpacingMs;
            // Each event is built at timestamp 0, so the offset becomes its final timestamp. The
            // event returned by shiftBy is what gets stored.
            eventList.add(eventsToAdd.get(eventIndex).shiftBy(timestampOffsetMs));
        }
        return eventList;
    }

    /**
     * Builds one event of each kind, all at timestamp 0. The caller relies on that zero so the
     * shift offset alone sets the time. Adding or removing entries changes the spacing computed by
     * the caller.
     */
    private List<Event> createAllRecordingEvents() {
        List<Event> events = new ArrayList<>();
        events.add(new StringEvent(EEventType.MANUAL, 0, "Text for a manual event."));
        events.add(new NIBPEvent(EEventType.MANUAL_NIBP, 0, 120, 100, 80, 90, "120/80 mmHg"));
        events.add(new VitalAlarmEvent(EEventType.VITAL_ALARM_LOW_TRIP_ON, 0, ENumericSignal.HR, 30, (short) 0, EAlarmEventPriority.Medium, "Alarm for low hr signal"));
        events.add(new VitalAlarmEvent(EEventType.VITAL_ALARM_HIGH_TRIP_ON, 0, ENumericSignal.HR, 240, (short) 0, EAlarmEventPriority.High, "Alarm for high hr signal"));
        events.add(new StringEvent(EEventType.TECHNICAL_ALARM, 0, "Hr signal weak"));
        events.add(new NIBPEvent(EEventType.DEVICE_NIBP, 0, 134, 100, 83, 105, "134/83 mmHg"));
        events.add(new ArrhythmiaEvent(0, (short) 14, "Arrhythmia event"));
        events.add(new SymptomEvent(0, ESymptomType.Pain, (short) 60, "It's pretty uncomfortable"));
        events.add(new SymptomEvent(0, ESymptomType.Dizziness, (short) 65, "Very Dizzi"));
        events.add(new SymptomEvent(0, ESymptomType.Dyspnea, (short) 70, "Super fine"));
        events.add(new SymptomEvent(0, ESymptomType.Respiration, (short) 20, "Yeah, respiration"));
        events.add(new BorgEvent(0, (short) 14, "Somewhat hard"));
        // The abort event gets an empty criteria array. The count passed alongside it is taken
        // from the array length, which is 0 here.
        short[] criteriaIds = new short[0];
        events.add(new AbortCriteriaEvent(0, (short) criteriaIds.length, criteriaIds, "The patient was in pain."));
        events.add(new LactateEvent(0, (short) 20, "Lactate: 0.02 mmol/L"));
        return events;
    }

    /**
     * Fixed summary values. Scaled values store the value multiplied by the resolution's factor:
     * 80.0 W/m2 at DECI is 800, and 158 at CENTI reads as 1.58 W/kg.
     */
    private IImmutableMeasurementSet createGlobalMeasurements() {
        MutableMeasurementSet measurements = new MutableMeasurementSet();
        measurements.put(new Measurement(ENumericSignal.ERGO_LOAD_MAX, EResolution.NONE, 200)); // Pmax [W]
        measurements.put(new Measurement(ENumericSignal.ERGO_LOAD_MAX_REL, EResolution.DECI, (int) Math.round(80.0 * 10)));  // Pmax/BSA [W/m2]
        measurements.put(new Measurement(ENumericSignal.ERGO_LOAD_MAX_PRESET, EResolution.NONE, 250));
        measurements.put(new Measurement(ENumericSignal.ERGO_METS_MAX_INT, EResolution.DECI, 82));   // VO2max [ml/min/kg]
        measurements.put(new Measurement(ENumericSignal.ERGO_PWC130, EResolution.NONE, 126)); // PWC130 [W]
        measurements.put(new Measurement(ENumericSignal.ERGO_PWCREL130, EResolution.CENTI, 158)); // PWC130rel [W/kg]
        measurements.put(new Measurement(ENumericSignal.ERGO_PWC150, EResolution.NONE, 140)); // PWC150 [W]
        measurements.put(new Measurement(ENumericSignal.ERGO_PWCREL150, EResolution.CENTI, 175)); // PWC150rel [W/kg]
        measurements.put(new Measurement(ENumericSignal.ERGO_PWC170, EResolution.NONE, 153)); // PWC170 [W]
        measurements.put(new Measurement(ENumericSignal.ERGO_PWCREL170, EResolution.CENTI, 191)); // PWC170rel [W/kg]
        measurements.put(new Measurement(ENumericSignal.EXER_HR_MAX, EResolution.NONE, 182));
        measurements.put(new Measurement(ENumericSignal.EXER_HR_REST, EResolution.NONE, 95));
        measurements.put(new Measurement(ENumericSignal.EXER_HR_PRESET, EResolution.NONE, 170));
        // 91/85 equals 182/170, which is EXER_HR_MAX over EXER_HR_PRESET. The stored value is
        // round(1070.588...) = 1071 at DECI resolution.
        measurements.put(new Measurement(ENumericSignal.EXER_HR_REL, EResolution.DECI, (int) Math.round(91.0 / 85.0 * 1000))); // HRrel [%]  (HRmax / HRpreset * 1000)
        measurements.put(new Measurement(ENumericSignal.EXER_BPSYS_REST, EResolution.NONE, 120));
        measurements.put(new Measurement(ENumericSignal.EXER_BPDIA_REST, EResolution.NONE, 80));
        measurements.put(new Measurement(ENumericSignal.EXER_BPSYS_MAX, EResolution.NONE, 140));
        measurements.put(new Measurement(ENumericSignal.EXER_BPDIA_MAX, EResolution.NONE, 85));
        measurements.put(new Measurement(ENumericSignal.EXER_HRXBP_REST, EResolution.NONE, 11400));
        measurements.put(new Measurement(ENumericSignal.EXER_HRXBP_MAX, EResolution.NONE, 22680));
        measurements.put(new Measurement(ENumericSignal.EXER_DOUBLE_PROD_RATIO, EResolution.CENTI, 194)); // DPPR
        measurements.put(new Measurement(ENumericSignal.ERGO_DURATION_RECOVER, EResolution.NONE, 56));
        measurements.put(new Measurement(ENumericSignal.ERGO_DURATION_EXER, EResolution.NONE, 1200));    // 20 minutes exercise
        measurements.put(new Measurement(ENumericSignal.ERGO_DURATION_RECORDING, EResolution.NONE, 1496)); // 20 minutes exercise + post-exercise
        return measurements.cloneReadOnly();
    }

    /**
     * Appends the device and configuration events, then one start/end event pair per exercise
     * step, and stores step data keyed by start time. Returns the midpoint of the warm-up step for
     * the pre-stress reference.
     */
    private int addStepAndConfigEvents(MutableEventList eventList, ExerciseEcgData recordingData) {
        // ergometer configuration event
        eventList.add(new ExternalDeviceTypeEvent(0, EExternalDeviceType.Ergometer, (short) 7, "Coscom"));
        // exercise recording configuration event
        eventList.add(new ExerciseRecordConfigEvent(getRecordingLengthInMilliSeconds() - 1, (short) 10, EExerciseType.Bicycle, "Bruce"));
        // stress step event pair (with the actual step data)
        List<EExerciseStepType> exerciseStepList = new ArrayList<>();
        exerciseStepList.add(EExerciseStepType.Sitting);
        exerciseStepList.add(EExerciseStepType.WarmUp);
        exerciseStepList.add(EExerciseStepType.Work);
        exerciseStepList.add(EExerciseStepType.Work);
        exerciseStepList.add(EExerciseStepType.Recover);
        SortedMap<Integer, ExerciseStep> stepMap = new TreeMap<>();
        // Five steps give 600000 / 5 = 120000 ms per step.
        int stepLengthMilliseconds = getRecordingLengthInMilliSeconds() / exerciseStepList.size();
        // Stays 0 if the step list has no WarmUp entry. If there were several, the last one would
        // win.
        int preStressReferenceTimeStamp = 0;
        for (int stepIndex = 0; stepIndex < exerciseStepList.size(); stepIndex++) {
            // event pair: start and end of one exercise recording step
            int startStepTimestampMs = stepIndex * stepLengthMilliseconds;
            // File numbers are 1-based and match the step position. They pair each start event
            // with its end event.
            short fileNumber = (short) (stepIndex + 1);
            eventList.add(new StartExerciseSubrecordEvent(startStepTimestampMs, fileNumber, exerciseStepList.get(stepIndex)));
            // Each step ends 1 ms before the next one starts. For example, file 1 covers 0 to
            // 119999 ms and file 5 covers 480000 to 599999 ms.
            int endStepTimestampMs = fileNumber * stepLengthMilliseconds - 1;
            eventList.add(new EndSubrecordEvent(endStepTimestampMs, fileNumber));
            // actual step data
            stepMap.put(startStepTimestampMs, createStepData());
            // reference (in the middle of the warm-up step)
            if (exerciseStepList.get(stepIndex) == EExerciseStepType.WarmUp) {
                // WarmUp is at index 1, so the result is 120000 + 60000 = 180000 ms.
                preStressReferenceTimeStamp = startStepTimestampMs + stepLengthMilliseconds / 2;
            }
        }
        recordingData.setStepMap(stepMap);
        return preStressReferenceTimeStamp;
    }

    /**
     * Every step gets the same ANE20002 morphology without noise. Only its random measurements
     * differ between steps.
     */
    private ExerciseStep createStepData() {
        // individual exercise step with 10 seconds of ECG data
        ISampleList2D rhythmData = SampleListUtils.repeatForMillis(ECTSNormData.ANE20002.loadData500Hz(ECTSNoise.NoNoise), 10000);
        // 1200 ms of average-beat data from the same source.
        ISampleList2D averageData = SampleListUtils.repeatForMillis(ECTSNormData.ANE20002.loadData500Hz(ECTSNoise.NoNoise), 1200);
        ExerciseStep stepData = new ExerciseStep(rhythmData.cloneReadOnly(), averageData.cloneReadOnly());
        stepData.setMeasurementMap(createRandomMeasurementMap());
        return stepData;
    }

    /**
     * Builds a new unseeded Random on each call, so every step and reference gets different
     * values. Each nextInt(n) yields 0 to n-1.
     */
    private IImmutableMeasurementSet createRandomMeasurementMap() {
        IMutableMeasurementSet measurements = new MutableMeasurementSet();
        // various random numeric measurements (most of them physiologically irrelevant re value)
        Random random = new Random();
        // heart rate
        measurements.put(new Measurement(ENumericSignal.HR, EResolution.NONE, random.nextInt(200)));
        // measurements
        measurements.put(new Measurement(ECalculatedSignal.PQ, EResolution.NONE, random.nextInt(500)));
        measurements.put(new Measurement(ECalculatedSignal.QT, EResolution.NONE, random.nextInt(200)));
        measurements.put(new Measurement(ECalculatedSignal.QTC, EResolution.NONE, random.nextInt(300)));
        measurements.put(new Measurement(ENumericSignal.ERGO_SPEED, EResolution.NONE, random.nextInt(20)));
        measurements.put(new Measurement(ENumericSignal.ERGO_LOAD, EResolution.NONE, random.nextInt(50)));
        // At DECI resolution, 0 to 499 reads as 0.0 to 49.9.
        measurements.put(new Measurement(ENumericSignal.ERGO_METS, EResolution.DECI, random.nextInt(500)));
        measurements.put(new Measurement(ENumericSignal.SPO2_1, EResolution.NONE, random.nextInt(100)));
        // st-deviation measurements on all leads
        for (ISignal stSignalId : getSTSignalList()) {
            // The magnitude is 0 to 499 and the sign is (-1)^0 or (-1)^1, picked at random, so
            // values range from -499 to 499 uV.
            int value = (int) (random.nextInt(500) * Math.pow(-1.0, random.nextInt(2)));
            // The lead is recovered from the signal id, so each measurement is tied to the lead it
            // came from.
            measurements.put(new Measurement(stSignalId, ELeadMeasurement.getLead(stSignalId), EResolution.MICRO, value));
        }
        return measurements.cloneReadOnly();
    }

    /**
     * The outer loop runs over the 20 lead measurements and the inner loop over the Standard12
     * leads. This order fixes the ST trend channel order, so both ST users see the same sequence.
     */
    private List<ISignal> getSTSignalList() {
        List<ISignal> stSignals = new ArrayList<>();
        for (ELeadMeasurement leadMeasurement : getLeadMeasurements()) {
            stSignals.addAll(getSTSignalsForStandard12Leads(leadMeasurement));
        }
        return stSignals;
    }

    /**
     * Uses Standard12 directly rather than LEAD_CONFIG.
     */
    private List<ISignal> getSTSignalsForStandard12Leads(ELeadMeasurement leadMeasurement) {
        List<ISignal> stSignals = new ArrayList<>();
        List<ISignal> standard12LeadSignals = ELeadConfiguration.Standard12.getSignals();
        for (ISignal signalId : standard12LeadSignals) {
            // Maps the lead and measurement pair to the signal id that carries that measurement
            // for that lead.
            stSignals.add(leadMeasurement.getSignalForLead(signalId));
        }
        return stSignals;
    }

    /**
     * The ten J-point amplitude offsets come first, then the ten matching slope offsets.
     */
    private List<ELeadMeasurement> getLeadMeasurements() {
        List<ELeadMeasurement> leadMeasurements = new ArrayList<>();
        leadMeasurements.add(ELeadMeasurement.J10_AMPL);
        leadMeasurements.add(ELeadMeasurement.J20_AMPL);
        leadMeasurements.add(ELeadMeasurement.J30_AMPL);
        leadMeasurements.add(ELeadMeasurement.J40_AMPL);
        leadMeasurements.add(ELeadMeasurement.J50_AMPL);
        leadMeasurements.add(ELeadMeasurement.J60_AMPL);
        leadMeasurements.add(ELeadMeasurement.J70_AMPL);
        leadMeasurements.add(ELeadMeasurement.J80_AMPL);
        leadMeasurements.add(ELeadMeasurement.J90_AMPL);
        leadMeasurements.add(ELeadMeasurement.J100_AMPL);
        leadMeasurements.add(ELeadMeasurement.J10_SLP);
        leadMeasurements.add(ELeadMeasurement.J20_SLP);
        leadMeasurements.add(ELeadMeasurement.J30_SLP);
        leadMeasurements.add(ELeadMeasurement.J40_SLP);
        leadMeasurements.add(ELeadMeasurement.J50_SLP);
        leadMeasurements.add(ELeadMeasurement.J60_SLP);
        leadMeasurements.add(ELeadMeasurement.J70_SLP);
        leadMeasurements.add(ELeadMeasurement.J80_SLP);
        leadMeasurements.add(ELeadMeasurement.J90_SLP);
        leadMeasurements.add(ELeadMeasurement.J100_SLP);
        return leadMeasurements;
    }

    /**
     * Each valid reference type gets its own randomly chosen norm data set, and different types
     * may end up with the same one. Rhythm and average lengths match those of the steps.
     */
    private Map<EExerciseReferenceType, ExerciseReference> createReferenceMap() {
        Map<EExerciseReferenceType, ExerciseReference> referenceMap = new HashMap<>();
        // Time-seeded, so the chosen norm data sets vary from run to run.
        Random random = new Random(System.currentTimeMillis());
        ECTSNormData[] dataSets = ECTSNormData.values();
        for (EExerciseReferenceType referenceType : EExerciseReferenceType.values()) {
            // skip the invalid reference type
            if (referenceType != EExerciseReferenceType.InvalidReferenceType) {
                // Picks any of the ECTSNormData values with equal likelihood.
                ECTSNormData dataToUseAsReference = dataSets[random.nextInt(dataSets.length)];
                ISampleList2D rhythmData = SampleListUtils.repeatForMillis(dataToUseAsReference.loadData500Hz(ECTSNoise.NoNoise), 10000);
                ISampleList2D averageData = SampleListUtils.repeatForMillis(dataToUseAsReference.loadData500Hz(ECTSNoise.NoNoise), 1200);
                ExerciseReference referenceData = new ExerciseReference(rhythmData.cloneReadOnly(), averageData.cloneReadOnly());
                // Uses the unseeded random measurements, so only the choice of data set depends on
                // the time seed.
                referenceData.setMeasurementMap(createRandomMeasurementMap());
                referenceMap.put(referenceType, referenceData);
            }
        }
        return referenceMap;
    }

    /**
     * File number 1 is given to the pre-stress reference at the warm-up midpoint. The remaining
     * references take file numbers from 2 upward and are spread over the recording. At least two
     * references are required, because one would make the spacing division throw an
     * ArithmeticException.
     */
    private void addReferenceEvents(int preStressReferenceTimeStamp, MutableEventList events, int numberOfReferences) {
        // Same numbering scheme as the steps, with a separate counter used only for reference
        // events.
        short fileNumber = 1;
        // pre stress reference in the middle of the warm-up step
        events.add(new ExerciseReferenceEvent(preStressReferenceTimeStamp, fileNumber, EExerciseReferenceType.PreStressReference, "Pre-stress reference"));
        // rest of the references evenly spaced
        int numberOfJPointReferences = numberOfReferences - 1;
        // Excludes the pre-stress reference from the even spacing. For 4 remaining references the
        // spacing is 150000 ms.
        int referenceSpacingMs = getRecordingLengthInMilliSeconds() / numberOfJPointReferences;
        for (int referenceIndex = 0; referenceIndex < numberOfJPointReferences; referenceIndex++) {
            // Places each reference in the middle of its slot. With a spacing of 150000 ms this
            // gives 75000, 225000, 375000 and 525000 ms.
            int referenceTimeStamp = (int) Math.round(referenceSpacingMs * (referenceIndex + 0.5));
            fileNumber++;
            // Reference types are taken by id, starting at 1. The event description is the enum
            // constant's name.
            EExerciseReferenceType referenceType = EExerciseReferenceType.fromId((short) (referenceIndex + 1));
            events.add(new ExerciseReferenceEvent(referenceTimeStamp, fileNumber, referenceType, referenceType.name()));
        }
    }

    /**
     * The powerline filter stays off for the StartRecordEvent and for both trend metadata objects.
     */
    private EPowerlineFilter getPowerlineSetting() {
        return EPowerlineFilter.OFF;
    }
}
