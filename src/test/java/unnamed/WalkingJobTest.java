package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The walking job, on the field map: a held direction key walks the player a tile, and the server
 * has each step (0x2500); stepping onto a map's exit loads the map behind it (0x1606, answered by
 * 0x1608 and 0x1700), the village's exit leading to the wilds and the wilds' exit back.
 */
public class WalkingJobTest {
    @Test
    public void walksAndChangesMapsThroughTheExits() {
        Client.fieldMap();
        // A fight may have left the player in the wilds; 5,8 there with step 1 leads back to the
        // village.
        if (GameState2.getInstance().currentMapId == 2) {
            Client.walkTo(5, 8);
            Client.step(1);
        }
        assertEquals(1, GameState2.getInstance().currentMapId);
        Client.walkTo(6, 2);

        // Step 2 is right: 6,2 becomes 7,2 and the facing turns to 2 on the client and at the
        // server.
        Client.step(2);
        assertArrayEquals(new int[] {7, 2}, Client.at());
        assertEquals("facing right", 2, GameState2.getInstance().facing);
        assertEquals(2, Client.role().facing);
        // Step 0 goes left to 6,2 and step 3 up to 6,1.
        Client.step(0);
        Client.step(3);
        assertArrayEquals(new int[] {6, 1}, Client.at());

        // Up from 6,1 is the village's exit; the wilds load with the player at 5,8.
        Client.step(3);
        assertEquals("the wilds", 2, GameState2.getInstance().currentMapId);
        assertArrayEquals(new int[] {5, 8}, Client.at());
        // The wilds hold no players and no NPCs, while the village has 10 NPCs.
        assertEquals("nobody in the wilds", 0, CharacterList.getInstance().ids.length);
        assertEquals(0, EquipUpgradeData.getNpcTypes().length);

        Client.step(1);
        assertEquals("the village", 1, GameState2.getInstance().currentMapId);
        assertArrayEquals(new int[] {6, 1}, Client.at());
        assertEquals(10, EquipUpgradeData.getNpcTypes().length);
    }
}
