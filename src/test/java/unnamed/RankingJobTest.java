/*
 * Sets the role's money and reputation on the server to the distinct values 987654 and 4321, opens
 * the rankings, and checks that the role heads the wealth tab and then the reputation tab with
 * exactly those values. The role's own values are captured before the change and written back in a
 * finally block, so later tests see the role as it was even when an assertion fails here.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rankings (排行), from the system menu: the first tab lists the ten richest roles of the world
 * (0x2900 level 0), the next one the most renowned (level 1); left and right change tabs, the right
 * soft key goes back.
 */
public class RankingJobTest {
    @Test
    public void listsTheRichestAndTheMostRenowned() {
        Client.fieldMap();
        String name = Client.role().name;
        // Read on the server before the change, so the finally block can put both numbers back.
        int[] before = Client.onServer(w -> new int[] {Client.role().money, Client.role().reputation});
        try {
            Client.onServer(w -> {
                Client.role().money = 987654;
                Client.role().reputation = 4321;
                return null;
            });
            SystemMenu.open(SystemMenu.RANKING);
            // The screen state, the ready flag and page 1 must all hold before the rank getters
            // are read.
            Client.waitUntil("the wealth list", () -> SystemMenu.state() == 6 && SessionData.isRankingReady() && page() == 1);
            assertEquals(name, SessionData.getRankName(0));
            assertEquals(987654, SessionData.getRankValue(0));
            assertEquals(10, SessionData.getRankValues().length);
            assertEquals("the role's own value", 987654, SessionData.getOwnValue());

            Client.pressUntil(Client.RIGHT, "the next tab", () -> (Byte) Client.get(panel(), "tab") == 1);
            Client.waitUntil("the reputation list", () -> SessionData.isRankingReady() && page() == 1);
            assertEquals(name, SessionData.getRankName(0));
            assertEquals(4321, SessionData.getRankValue(0));
            Client.pressUntil(Client.RIGHT_SOFT, "the menu list", () -> SystemMenu.state() == 0);
        } finally {
            Client.onServer(w -> {
                Client.role().money = before[0];
                Client.role().reputation = before[1];
                return null;
            });
        }
        Client.backToFieldMap();
    }

    /**
     * The ranking screen is a private field of MainMenu, reached by reflection.
     */
    private static RankingPanel panel() {
        return (RankingPanel) Client.get(MainMenu.getInstance(), "rankingScreen");
    }

    private static int page() {
        return (Integer) Client.get(panel(), "page");
    }
}
