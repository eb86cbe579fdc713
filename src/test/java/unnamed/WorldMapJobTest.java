package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The world-map viewer, from the field map's '*' key (scene 8): the cursor starts on the region of
 * the map the player is on (the village, then the wilds), whose name shows while the cursor rests
 * on it; a held direction moves the cursor off it and the name goes, moving back shows it again;
 * the right soft key goes back to the field map. No request goes to the server.
 */
public class WorldMapJobTest {
    @Test
    public void showsTheRegionOfTheMapAndMovesTheCursor() {
        Client.village();
        Dialog2 view = open("新手村");

        final int x = view.cursorX;
        Client.hold(Client.RIGHT, "the cursor off the region", () -> view.cursorX > x + 5);
        // Lets a few frames pass after the hold ends, so the checks below see the view once it has
        // settled rather than mid-move.
        Client.frames(3);
        assertFalse("the name still shows", view.hovered);
        assertEquals("the cursor goes on after the key is up", -1, view.cursorMode);
        Client.hold(Client.LEFT, "the cursor back on the region", () -> view.hovered);
        assertEquals("新手村", view.labels[view.regionIndex]);

        Client.press(Client.RIGHT_SOFT);
        Client.waitUntil("the field map", Client::onFieldMap);
        // Walking to (6, 1) and stepping on takes the player into the wilds, so the second opening
        // expects 野外.
        Client.walkTo(6, 1);
        Client.step(3);
        open("野外");
        Client.press(Client.RIGHT_SOFT);
        Client.waitUntil("the field map", Client::onFieldMap);
    }

    /** Opens the world map and checks that the cursor rests on the region of the map, with its name. */
    private static Dialog2 open(String name) {
        Dialog2 view = ((GameController) Client.get(GameLoop.getInstance(), "gameController")).mapView;
        Client.pressUntil(Client.STAR, "the world map", () -> GameController.sceneId == 8);
        int region = -1;
        for (int i = 0; i < view.regions.length; i++) {
            for (short map : view.regions[i]) {
                // There is no break, so if several regions list the current map, the last of them
                // is the one expected.
                region = map == GameState2.getInstance().currentMapId ? i : region;
            }
        }
        // Checked first because a region of -1 would make the regionX lookup below throw instead
        // of failing with this message.
        assertTrue("no region holds the map", region >= 0);
        assertEquals(view.regionX[region], view.cursorX);
        assertEquals(view.regionY[region], view.cursorY);
        Client.waitUntil("the region's name", () -> view.hovered);
        assertEquals(name, view.labels[view.regionIndex]);
        return view;
    }
}
