// Host stand-in: the display filters (baseline / muscle) that can be applied to an ECG.
package ch.schiller.ecg.pdms.model.filter;

public enum EApplicableFilter {
    OFF
}
