// Host stand-in: the file-format model of a stored recording (what the recording store writes).
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.pdms.model.Recording;

public abstract class RecordingData {

    private Recording recording;
    private ELeadConfiguration leadConfig;
    private IImmutableSampleList2D rhythmSampleList;
    private IImmutableMeasurementSet measurementMap;
    private MutableEventList eventList;

    public Recording getRecording() {
        return recording;
    }

    public void setRecording(Recording recording) {
        this.recording = recording;
    }

    public ELeadConfiguration getLeadConfig() {
        return leadConfig;
    }

    public void setLeadConfig(ELeadConfiguration leadConfig) {
        this.leadConfig = leadConfig;
    }

    public IImmutableSampleList2D getRhythmSampleList() {
        return rhythmSampleList;
    }

    public void setRhythmSampleList(IImmutableSampleList2D rhythmSampleList) {
        this.rhythmSampleList = rhythmSampleList;
    }

    /** The global measurements, or null. */
    public IImmutableMeasurementSet getMeasurementMap() {
        return measurementMap;
    }

    public void setMeasurementMap(IImmutableMeasurementSet measurementMap) {
        this.measurementMap = measurementMap;
    }

    /** The events, or null. */
    public MutableEventList getEventList() {
        return eventList;
    }

    public void setEventList(MutableEventList eventList) {
        this.eventList = eventList;
    }

    /** The powerline filter a viewer applies when showing the recording; no viewer here reads it. */
    public void setDisplayedPowerlineFilter(EPowerlineFilter displayedPowerlineFilter) {
    }
}
