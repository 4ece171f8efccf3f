// Host stand-in: the order in which the leads of a configuration are listed.
package ch.schiller.ecg;

public enum ELeadOrder {
    STANDARD
}
