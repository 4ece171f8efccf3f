// Host stand-in: the one-page rhythm report, 10 s of every lead at 25 mm/s, laid out for the
// printer's 104 mm paper.
package ch.schiller.recording.recg.report;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.reporting.IGraphicsContext;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;

import java.io.IOException;

public final class Report_RHYTHMS_10S_25MMS_1PAGE implements IReportFormat {

    private static final float POINTS_PER_MM = 72.0f / 25.4f;
    private static final float CURVE_START_MM = 20.0f;
    private static final float TOP_BASELINE_MM = 88.0f;
    private static final float LEAD_SPACING_MM = 7.5f;

    @Override
    public int getPageCount(IReportDataModel model) {
        return 1;
    }

    @Override
    public void drawPage(int pageIndex, IGraphicsContext content, IReportDataModel model, ReportConfig config)
            throws IOException {
        IImmutableSampleList2D rhythm = ((RestingEcgReportModel) model).getRhythmData();
        content.beginText();
        content.setFont(IGraphicsContext.EFontType.BOLD, 9);
        content.setTextMatrix(10 * POINTS_PER_MM, 97 * POINTS_PER_MM);
        content.showText(String.format("Rhythm 10 s, 25 mm/s, %.0f mm/mV", config.getMmPerMillivolt()));
        content.setFont(IGraphicsContext.EFontType.NORMAL, 7);
        for (int channel = 0; channel < rhythm.getChannelCount(); channel++) {
            content.setTextMatrix(3 * POINTS_PER_MM, baseline(channel));
            content.showText(rhythm.getMetaData().getSignals().get(channel).getDisplayName());
        }
        content.endText();

        double hz = rhythm.getMetaData().getSamplingFrequency().getHz();
        int samples = Math.min(rhythm.getSampleCount(), (int) (10 * hz));
        // sample values in the metadata's resolution; 1 mV = mmPerMillivolt
        double pointsPerUnit = rhythm.getMetaData().getResolution().getValue() * 1000.0 * config.getMmPerMillivolt() * POINTS_PER_MM;
        content.setLineWidth(0.5f);
        for (int channel = 0; channel < rhythm.getChannelCount(); channel++) {
            for (int i = 0; i < samples; i++) {
                float x = (float) ((CURVE_START_MM + i / hz * 25.0) * POINTS_PER_MM);
                float y = (float) (baseline(channel) + rhythm.get(channel, i) * pointsPerUnit);
                if (i == 0) {
                    content.moveTo(x, y);
                } else {
                    content.lineTo(x, y);
                }
            }
            content.stroke();
        }
    }

    private static float baseline(int channel) {
        return (TOP_BASELINE_MM - channel * LEAD_SPACING_MM) * POINTS_PER_MM;
    }
}
