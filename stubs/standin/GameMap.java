/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. One map of the
 * in-memory world: its ground read from the client's own map file /map/NNNN.mdp (the format
 * Dialog2.loadMap reads), where each exit leads (the file only marks exit tiles: the server picks
 * the map behind them), the NPCs of its 0x1700 snapshot (NPC i stands at the file's NPC place i)
 * and where a role arrives.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

public final class GameMap {
    /** An NPC of the map snapshot (0x1700), in the order of the file's NPC places. */
    public static final class Npc {
        public int kind;
        public int id;
        /** Bit 5 set: a text (title) follows the NPC in the snapshot; type 5 NPCs need it. */
        public int attrs;
        /** GameCanvas2's table: 1 shop, 2 warehouse, 3 smith, 4 quiz, 5 fight confirm, 6 equipment, 7 guild, 8 marriage, 9 city, 10 pets. */
        public int type;
        public String name;
        public String title = "";
        /** The flag byte for a role: 0x80 has a task to accept, 0x40 one to submit. */
        public ToIntFunction<Role> flags = r -> 0;

        public Npc(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /** Where an exit tile leads. */
    public static final class Link {
        public final int mapId;
        public final int x;
        public final int y;
        public final int facing;

        public Link(int mapId, int x, int y, int facing) {
            this.mapId = mapId;
            this.x = x;
            this.y = y;
            this.facing = facing;
        }
    }

    public final int id;
    public String name;
    public int width;
    public int height;
    private byte[] tiles = new byte[0];
    /** The exit tiles of the file, as {x, y}. */
    public final List<int[]> exits = new ArrayList<int[]>();
    /** The NPC places of the file, as {x, y}. */
    public final List<int[]> npcPlaces = new ArrayList<int[]>();
    /** The snapshot's NPCs; at most one per NPC place. */
    public final List<Npc> npcs = new ArrayList<Npc>();
    private final List<Link> links = new ArrayList<Link>();
    /** Where a role new to the map, or going back to town, stands. */
    public int spawnX;
    public int spawnY;
    public int spawnFacing = 1;

    public GameMap(int id) {
        this.id = id;
        StringBuilder file = new StringBuilder(String.valueOf(id));
        while (file.length() < 4) {
            file.insert(0, '0');
        }
        InputStream in = GameMap.class.getResourceAsStream("/map/" + file + ".mdp");
        if (in == null) {
            throw new IllegalArgumentException("no map file for map " + id);
        }
        try (DataInputStream data = new DataInputStream(in)) {
            width = data.readUnsignedByte();
            height = data.readUnsignedByte();
            data.readUnsignedByte();
            name = data.readUTF();
            int colours = data.readUnsignedByte();
            data.skipBytes(4 * colours);
            tiles = new byte[width * height];
            data.readFully(tiles);
            int n = data.readUnsignedByte();
            for (int i = 0; i < n; i++) {
                exits.add(new int[] {data.readUnsignedByte(), data.readUnsignedByte()});
                links.add(null);
            }
            n = data.readUnsignedByte();
            for (int i = 0; i < n; i++) {
                npcPlaces.add(new int[] {data.readUnsignedByte(), data.readUnsignedByte()});
                data.readShort();
            }
        } catch (IOException e) {
            throw new IllegalStateException("map file of map " + id, e);
        }
        spawnX = width / 2;
        spawnY = height / 2;
    }

    /** Inside the map, not a wall and not an NPC place: where a role can stand. */
    public boolean walkable(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height || (tiles[y * width + x] & 0x80) != 0) {
            return false;
        }
        return npcAt(x, y) < 0;
    }

    /** The index of the NPC standing on the tile, or -1. */
    public int npcAt(int x, int y) {
        for (int i = 0; i < npcs.size() && i < npcPlaces.size(); i++) {
            if (npcPlaces.get(i)[0] == x && npcPlaces.get(i)[1] == y) {
                return i;
            }
        }
        return -1;
    }

    /** The exit index of the tile, or -1. */
    public int exitAt(int x, int y) {
        for (int i = 0; i < exits.size(); i++) {
            if (exits.get(i)[0] == x && exits.get(i)[1] == y) {
                return i;
            }
        }
        return -1;
    }

    /** Makes exit i lead to the map and tile given. */
    public void link(int exit, int mapId, int x, int y, int facing) {
        links.set(exit, new Link(mapId, x, y, facing));
    }

    /** Where the exit tile leads, or null when it is no exit or leads nowhere. */
    public Link linkAt(int x, int y) {
        int i = exitAt(x, y);
        return i < 0 ? null : links.get(i);
    }

    /** Adds an NPC at the next free NPC place and returns its index (the NPC key of its requests). */
    public int addNpc(Npc npc) {
        if (npcs.size() >= npcPlaces.size()) {
            throw new IllegalStateException("map " + id + " has no NPC place left in its map file");
        }
        npcs.add(npc);
        return npcs.size() - 1;
    }
}
