/*
 * Contract for a provider of a named, ordered category of maintenance settings pages.
 */
package ch.schiller.maintenance;

import ch.schiller.settings.ISettingsPage;

import java.util.Collection;

public interface IMaintenancePageProvider {
    
    int getPosition();
    
    String getCategoryName();
    
    Collection<ISettingsPage> getMaintenancePages();
}
