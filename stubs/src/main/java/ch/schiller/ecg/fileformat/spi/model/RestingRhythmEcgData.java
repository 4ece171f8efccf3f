// Host stand-in: a stored resting rhythm recording (rhythm samples only).
package ch.schiller.ecg.fileformat.spi.model;

public class RestingRhythmEcgData extends RecordingData {
}
