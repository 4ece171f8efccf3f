// Host stand-in: horizontal alignment of report text at the text position.
package ch.schiller.reporting.helper;

public enum EReportAlign {
    LEFT
}
