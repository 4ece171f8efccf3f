package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.settings.ISettingsPage;

import java.util.Collection;
import java.util.List;

/**
 * One category of maintenance pages; the host creates one per category.
 */
public class MaintenancePageProvider implements IMaintenancePageProvider {
    private final int position;
    private final String categoryKey;
    private final List<ISettingsPage> pages;

    /**
     * @param categoryKey key of the category name in the module's texts
     */
    public MaintenancePageProvider(int position, String categoryKey, ISettingsPage... pages) {
        this.position = position;
        this.categoryKey = categoryKey;
        // The pages are copied into an immutable list, so callers cannot change the category, and
        // a null page throws here.
        this.pages = List.of(pages);
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public String getCategoryName() {
        // Translated on every call, not once in the constructor.
        return I18N.translate(MaintenancePageProvider.class, categoryKey);
    }

    @Override
    public Collection<ISettingsPage> getMaintenancePages() {
        return pages;
    }
}
