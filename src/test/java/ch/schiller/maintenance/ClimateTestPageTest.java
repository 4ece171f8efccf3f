/*
 * Drives ClimateTestPage through its controls with fake battery state and charger services. The
 * interval is set to 1, the charge capacity to 70 and the charge start to 00:00, and then Start is
 * fired. With capacity 50 the charger must be switched off and then on, and at least one recording
 * counted; after capacity rises to 80 it must be switched off. After Stop, the last charger call
 * must be true.
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.recording.recg.acquire.RecgAcquiringBuffer;
import ch.schiller.services.spi.battery.IBatteryChargerService;
import ch.schiller.services.spi.battery.IBatteryStateService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class ClimateTestPageTest {

    /**
     * Fires the first action with the given id, e.g. StartClimateTest, and throws if no such
     * action is registered.
     */
    private static void fire(ClimateTestPage page, String id) {
        page.getSettingsActions().stream().filter(a -> id.equals(a.getId())).findFirst().orElseThrow().fire();
    }

    @Test
    void countsRecordingsAndSwitchesChargerByCapacity() throws Exception {
        // The capacity the fake battery state service returns; changing it later drives the
        // charger decision.
        SimpleIntegerProperty capacity = new SimpleIntegerProperty(50);
        List<Boolean> chargerCalls = new CopyOnWriteArrayList<>();
        IBatteryStateService batteryState = () -> capacity;
        // Each charger call is recorded in order, so the whole on/off sequence can be compared as
        // a list.
        IBatteryChargerService charger = chargerCalls::add;
        ServiceLookup.add(batteryState);
        ServiceLookup.add(charger);
        // Printing is not part of this test: the report configuration ends each print job early.
        ClimateTestPage page = new ClimateTestPage(new RecgAcquiringBuffer(), model -> {
            throw new IllegalStateException("no printout in the test");
        });
        Node node = Fx.call(page::getPage);
        try {
            Fx.run(() -> {
                ((TextField) node.lookup("#ClimateTest-interval")).setText("1");
                ((TextField) node.lookup("#ClimateTest-chargecapacity")).setText("70");
                TextField chargeStartTime = (TextField) node.lookup("#ClimateTest-chargestarttime");
                chargeStartTime.setText("00:00");
                // commitValue pushes the text through the formatter; without it the bound charge
                // start time would keep its old value.
                chargeStartTime.commitValue();
                fire(page, "StartClimateTest");
            });
            // Off at start, then on because the capacity is below the limit after the start time.
            Fx.await(() -> chargerCalls.equals(List.of(false, true)) && "On".equals(text(node, "charging")), 5_000);
            // With an interval of 1, the count must reach 1 within five seconds.
            Fx.await(() -> "1".equals(text(node, "count")), 5_000);

            // 80 is above the limit of 70, so the next expected charger call is false.
            Fx.run(() -> capacity.set(80));
            Fx.await(() -> chargerCalls.equals(List.of(false, true, false)) && "Off".equals(text(node, "charging")), 5_000);
        } finally {
            Fx.run(() -> fire(page, "StopClimateTest"));
            ServiceLookup.remove(batteryState);
            ServiceLookup.remove(charger);
        }
        // The last charger call must be true, since stopping switches the charger back on.
        assertEquals(true, chargerCalls.get(chargerCalls.size() - 1));
    }

    private static String text(Node node, String key) {
        return ((Label) node.lookup("#ClimateTest-" + key)).getText();
    }
}
