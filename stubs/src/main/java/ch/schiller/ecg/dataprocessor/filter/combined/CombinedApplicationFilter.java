// Host stand-in: the chain of powerline and application filters applied to recorded ECG data.
// The only call made switches both filters off, which leaves the data as it is.
package ch.schiller.ecg.dataprocessor.filter.combined;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;

public final class CombinedApplicationFilter {

    public <T extends ISampleList2D> T process(final T data, final Recording recording,
            final EPowerlineFilter powerlineFilter, final EApplicableFilter applicableFilter) {
        if (powerlineFilter != EPowerlineFilter.OFF || applicableFilter != EApplicableFilter.OFF) {
            throw new UnsupportedOperationException("The stand-in has no filters: " + powerlineFilter + ", " + applicableFilter);
        }
        return data;
    }
}
