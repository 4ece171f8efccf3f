// Host stand-in: the data a report prints.
package ch.schiller.reporting;

public interface IReportDataModel {
}
