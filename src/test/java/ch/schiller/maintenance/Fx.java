/*
 * Runs test code on the JavaFX application thread and hands its result back: start boots the
 * toolkit once, call queues work with Platform.runLater and blocks on a future, and run and await
 * are built on call. Never call these from the FX thread itself, where the queued task could not
 * run before the 60-second wait timed out.
 */
package ch.schiller.maintenance;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/** Starts the headless JavaFX toolkit once and runs code on its thread. */
public final class Fx {

    private static boolean started;

    private Fx() {
    }

    public static synchronized void start() {
        if (!started) {
            Platform.setImplicitExit(false);
            // Platform.startup may be called only once per process, hence the started flag.
            Platform.startup(() -> { });
            started = true;
        }
    }

    public static <T> T call(Callable<T> callable) throws Exception {
        start();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable e) {
                // Catching Throwable lets assertion failures inside the task reach the caller,
                // wrapped in an ExecutionException by get.
                result.completeExceptionally(e);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    public static void run(Runnable runnable) throws Exception {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /** Waits until the condition holds on the FX thread, failing after the timeout. */
    public static void await(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            Thread.sleep(50);
        }
    }
}
