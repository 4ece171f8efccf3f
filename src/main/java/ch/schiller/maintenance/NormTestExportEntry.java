/*
 * Pairs a display name with an export action and a JavaFX Service that callers can fetch; export()
 * runs the action on the calling thread.
 */
package ch.schiller.maintenance;

import javafx.concurrent.Service;

public final class NormTestExportEntry {
    private final String name;
    private final Runnable executor;
    private final Service<?> service;

    public NormTestExportEntry(final String name, final Runnable executor, final Service<?> service) {
        this.name = name;
        this.executor = executor;
        this.service = service;
    }

    String getName() {
        return name;
    }

    public void export() {
        executor.run();
    }

    public Service<?> getService() {
        return service;
    }

    /**
     * Returns the name, so list controls that show entries display it.
     */
    @Override
    public String toString() {
        return getName();
    }
}
