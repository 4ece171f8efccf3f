// Host stand-in: the ECG library's signal identifier (a lead, a calculated or a numeric signal).
package ch.schiller.ecg.data;

public interface ISignal {

    String name();

    String getDisplayName();
}
