/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The field map
 * job area: walking (0x2500, each step's tile), stepping onto an exit (0x1606 -> 0x1608 and the new
 * map's snapshot 0x1700), going back to town (0x1604 -> 0x1605, 0x1608, 0x1700), and what the
 * other clients on a map see of it (0x1609). Other areas that move a role (a wedding, the city war,
 * a battle's end) use changeMap and snapshot.
 */
package standin;

public final class FieldService implements Service {
    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x2500 && r.slot != 0x1606 && r.slot != 0x1604) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            // no role chosen in this session: nothing to move
            return true;
        }
        if (r.slot == 0x2500) {
            step(s, r);
        } else if (r.slot == 0x1606) {
            exit(s, role, r.u8(), r.u8(), out);
        } else {
            int lost = role.exp / 10;
            role.exp -= lost;
            out.add(0x1605).i32(lost);
            BattleService.restore(role);
            GameMap town = s.world.map(World.TOWN);
            changeMap(s, out, town.id, town.spawnX, town.spawnY, town.spawnFacing);
        }
        return true;
    }

    /**
     * 0x2500: i16 (x << 8 | y), i16 the key's seed. A step to a neighbouring tile the role can stand
     * on moves it, and the map's other clients see it (0x1609); anything else is ignored. No reply
     * here: an area whose replies come on a step (a battle 0x1000, field rewards 0x2501) is listed
     * before this one in Services, calls step and adds its replies. True when the role moved.
     */
    public static boolean step(Session s, Request r) {
        Role role = s.role;
        int tile = r.u16();
        int x = tile >> 8;
        int y = tile & 0xFF;
        int seed = r.i16();
        int dx = x - role.x;
        int dy = y - role.y;
        if (seed != role.seed()) {
            System.err.println("standin: 0x2500 with a wrong key from " + role);
            return false;
        }
        if (Math.abs(dx) + Math.abs(dy) != 1 || !s.world.map(role.mapId).walkable(x, y)) {
            System.err.println("standin: no step from " + role + " to " + x + "," + y);
            return false;
        }
        role.x = x;
        role.y = y;
        role.facing = dx < 0 ? 0 : dy > 0 ? 1 : dx > 0 ? 2 : 3;
        s.server.broadcast(role.mapId, role, new Packet(0x1609, 0).player(role));
        return true;
    }

    /** 0x1606 (u8 x, u8 y): the exit the role stepped onto, next to the tile it stands on. */
    private static void exit(Session s, Role role, int x, int y, Replies out) {
        GameMap.Link link = s.world.map(role.mapId).linkAt(x, y);
        if (link == null || Math.abs(x - role.x) + Math.abs(y - role.y) > 1) {
            out.add(0x1608, 1);
            return;
        }
        changeMap(s, out, link.mapId, link.x, link.y, link.facing);
    }

    /**
     * Moves the session's role to the map and tile: the old map's clients see it go, the new map's
     * see it come, and out gets 0x1608 (i16 map id, u8 x, u8 y, u8 facing) and the new map's 0x1700.
     */
    public static void changeMap(Session s, Replies out, int mapId, int x, int y, int facing) {
        Role role = s.role;
        s.server.broadcast(role.mapId, role, new Packet(0x1609, 1).player(role));
        role.mapId = mapId;
        role.x = x;
        role.y = y;
        role.facing = facing;
        s.server.broadcast(role.mapId, role, new Packet(0x1609, 0).player(role));
        out.add(0x1608).i16(mapId).u8(x).u8(y).u8(facing);
        out.add(snapshot(s.world, role));
    }

    /**
     * 0x1700, the role's map as MessageHandler.applyMapData reads it: two unused bytes, i16 map id,
     * one unused byte, u8 x, u8 y, u8 facing; the other players there (Packet.player); the NPCs (u8
     * kind, i16 id, i16 attrs, u8 type, txt name, u8 flags, and txt title when attrs bit 5 is set).
     */
    public static Packet snapshot(World world, Role role) {
        GameMap map = world.map(role.mapId);
        Packet p = new Packet(0x1700).u8(0).u8(0).i16(map.id).u8(0).u8(role.x).u8(role.y).u8(role.facing);
        java.util.List<Role> others = world.rolesOn(map.id, role);
        int n = Math.min(others.size(), 127);
        p.u8(n);
        for (int i = 0; i < n; i++) {
            p.player(others.get(i));
        }
        p.u8(map.npcs.size());
        for (GameMap.Npc npc : map.npcs) {
            p.u8(npc.kind).i16(npc.id).i16(npc.attrs).u8(npc.type).txt(npc.name).u8(npc.flags.applyAsInt(role));
            if ((npc.attrs >> 5 & 1) == 1) {
                p.txt(npc.title);
            }
        }
        return p;
    }
}
