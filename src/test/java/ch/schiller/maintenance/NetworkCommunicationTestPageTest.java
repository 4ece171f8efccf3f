/*
 * Runs the network communication page's sending, receiving and package I/O against a local
 * NetworkTestServer and waits for status labels that report real traffic. All three are stopped in
 * a finally block, so a failed wait does not leave them running.
 */
package ch.schiller.maintenance;

import ch.schiller.host.NetworkTestServer;

import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

/** Uses the fixed ports 7070..7072 of the send, receive and package services. */
class NetworkCommunicationTestPageTest {

    private final NetworkCommunicationTestPage page = new NetworkCommunicationTestPage(null, null);

    private void fire(String... actions) throws Exception {
        // The page node is built before the actions are looked up and fired, all in one FX task.
        Fx.run(() -> {
            page.getPage();
            for (String action : actions) {
                PageTestSupport.action(page, action).fire();
            }
        });
    }

    private void awaitLabel(String regex) throws Exception {
        Fx.await(() -> page.getPage().lookupAll(".label").stream()
                .anyMatch(n -> ((Label) n).getText() != null && ((Label) n).getText().matches(regex)), 15_000);
    }

    @Test
    void sendsReceivesAndExchangesPackages() throws Exception {
        try (NetworkTestServer server = NetworkTestServer.start()) {
            fire("Start sending", "Start receiving", "Start package I/O");
            try {
                // [1-9]\d* rules out 0 kBytes, so each wait passes only once data has moved;
                // package I/O must also show zero errors of every kind.
                awaitLabel("[1-9]\\d* kBytes sent \\(\\d+ kBytes/second\\)");
                awaitLabel("[1-9]\\d* kBytes read \\(\\d+ kBytes/second\\)");
                awaitLabel("Running: \\d+ packages sent, [1-9]\\d* received, 0 send errors, 0 receive errors, 0 content errors");
            } finally {
                fire("Stop sending", "Stop receiving", "Stop package I/O");
            }
        }
    }
}
