// Host stand-in: the live ECG view showing one lead only.
package ch.schiller.recording.ui.acquire;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.List;

public class OnlineSingleLeadEcgView extends OnlineEcgView {

    private final EECGSignal lead;

    public OnlineSingleLeadEcgView(final EECGSignal lead) {
        this.lead = lead;
    }

    @Override
    protected List<ISignal> getDisplayedSignals() {
        return List.of(lead);
    }
}
