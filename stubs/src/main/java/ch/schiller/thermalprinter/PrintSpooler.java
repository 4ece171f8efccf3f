// Host stand-in: the print spooler. One thread runs the queued jobs in order against the printer
// and appends one line per job to its log (spooler.log in the printer output folder).
package ch.schiller.thermalprinter;

import ch.schiller.host.HostSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PrintSpooler {

    private static final Logger LOG = LoggerFactory.getLogger(PrintSpooler.class);

    private static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ThermalPrinterAPI printer;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "print-spooler");
        t.setDaemon(true);
        return t;
    });

    public PrintSpooler(ThermalPrinterAPI printer) {
        this.printer = printer;
    }

    public Path getLogFile() {
        return HostSettings.printerOutput().resolve("spooler.log");
    }

    public void queuePrintJob(PrintJob job) {
        thread.execute(() -> {
            job.setPrinter(printer);
            job.run();
            // a job cancelled while running has interrupted this thread
            Thread.interrupted();
            String outcome;
            try {
                job.get();
                outcome = "printed";
            } catch (CancellationException e) {
                outcome = "cancelled";
            } catch (ExecutionException e) {
                outcome = "failed: " + e.getCause().getMessage();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                outcome = "interrupted";
            }
            log(job.getClass().getSimpleName() + " " + outcome);
        });
    }

    private void log(String line) {
        Path file = getLogFile();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, LocalDateTime.now().format(LOG_TIME) + " " + line + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            LOG.warn("Cannot write the spooler log {}: {}", file, e.toString());
        }
    }
}
