// Host stand-in: the PDF report of norm test results (PDFBox): per result its verdict, the
// measurements against their references, and a strip of the recorded lead II.
package ch.schiller.recording.iectest.common;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;
import ch.schiller.recording.iectest.cts.ECTSMeasurement;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public final class NormTestReport {

    private static final float MARGIN = 40;
    private static final float BLOCK_HEIGHT = 165;
    private static final float STRIP_SECONDS = 4;
    private static final float POINTS_PER_UV = 0.0283f; // 10 mm/mV

    private final PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private final PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
    private final PDDocument document = new PDDocument();
    private PDPageContentStream content;
    private float y;

    private NormTestReport() {
    }

    public static void write(final OutputStream out, final String title, final List<CTSRecordingResult> results) throws IOException {
        final NormTestReport report = new NormTestReport();
        try (PDDocument document = report.document) {
            report.newPage();
            report.text(report.bold, 14, MARGIN, title, Color.BLACK);
            report.y -= 24;
            for (CTSRecordingResult result : results) {
                report.addResult(result);
            }
            report.content.close();
            document.save(out);
        }
    }

    private void newPage() throws IOException {
        if (content != null) {
            content.close();
        }
        final PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);
        content = new PDPageContentStream(document, page);
        y = page.getMediaBox().getHeight() - MARGIN;
    }

    private void addResult(final CTSRecordingResult result) throws IOException {
        if (y - BLOCK_HEIGHT < MARGIN) {
            newPage();
        }
        final boolean valid = result.isResultValid();
        text(bold, 11, MARGIN, result.getName() + ": " + (valid ? "OK" : "FAILED"), valid ? Color.BLACK : Color.RED);
        y -= 14;
        float x = MARGIN;
        for (NormTestMeasurement m : result.getNormGlobalMeasurementSet().getMeasurements()) {
            text(font, 8, x, m.toString(), m.isResultValid() ? Color.BLACK : Color.RED);
            x += 250;
        }
        y -= 12;
        final List<ISignal> leads = ELeadConfiguration.Standard12.getSignals(ELeadOrder.STANDARD);
        final float column = (PDRectangle.A4.getWidth() - 2 * MARGIN - 75) / leads.size();
        for (int i = 0; i < leads.size(); i++) {
            text(bold, 7, MARGIN + 75 + i * column, leads.get(i).getDisplayName(), Color.BLACK);
        }
        for (ECTSMeasurement type : ECTSMeasurement.leadSpecificTypes()) {
            final NormTestMeasurementSet set = result.getNormLeadMeasurementMap(type);
            if (set == null) {
                continue;
            }
            y -= 10;
            text(bold, 7, MARGIN, type.name(), Color.BLACK);
            for (int i = 0; i < leads.size(); i++) {
                final NormTestMeasurement m = set.getNormMeasurement(leads.get(i));
                if (m != null) {
                    text(font, 7, MARGIN + 75 + i * column, String.format(Locale.ROOT, "%.0f/%.0f", m.getEtmValue(), m.getReferenceValue()),
                            m.isResultValid() ? Color.BLACK : Color.RED);
                }
            }
        }
        y -= 8;
        text(font, 7, MARGIN, "measured/reference (uV, ms, bpm); lead II, first " + (int) STRIP_SECONDS + " s, 10 mm/mV", Color.GRAY);
        y -= 62;
        strip(result.getRawWaveData(), leads.indexOf(EECGSignal.ECG_II));
        y -= 35;
    }

    private void strip(final ISampleList2D samples, final int channel) throws IOException {
        final double hz = samples.getMetaData().getSamplingFrequency().getHz();
        final int count = (int) Math.min(samples.getSampleCount(), STRIP_SECONDS * hz);
        final float pointsPerSample = (float) ((PDRectangle.A4.getWidth() - 2 * MARGIN) / (STRIP_SECONDS * hz));
        content.setStrokingColor(Color.BLACK);
        content.setLineWidth(0.5f);
        for (int i = 0; i < count; i++) {
            final float px = MARGIN + i * pointsPerSample;
            final float py = y + samples.get(channel, i) * POINTS_PER_UV;
            if (i == 0) {
                content.moveTo(px, py);
            } else {
                content.lineTo(px, py);
            }
        }
        content.stroke();
    }

    private void text(final PDType1Font textFont, final float size, final float x, final String text, final Color color) throws IOException {
        content.beginText();
        content.setNonStrokingColor(color);
        content.setFont(textFont, size);
        content.newLineAtOffset(x, y);
        content.showText(text);
        content.endText();
    }
}
