/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. A duel between
 * two players, started by an accepted duel invitation (InviteService sends 0x1000). The battle
 * area (BattleService) fights monsters and NPCs only and leaves a duel's actions to this one, which
 * does not fight it out: the first action either duelist sends (0x1001) is taken (0x1002, 0) and
 * ends the duel with no winner for both: 0x1007 (level 1, the battle over: the eleven equipment
 * durabilities) and the map snapshot 0x1700 that closes the battle.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public final class DuelService implements Service {
    /** world.ext key: each duelist's opponent, by role id. */
    private static final String DUELS = "duel.opponent";

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x1001 || s.role == null) {
            return false;
        }
        Role opponent = duels(s.world).remove(s.role.id);
        if (opponent == null) {
            return false;
        }
        duels(s.world).remove(opponent.id);
        out.add(0x1002);
        for (Role role : new Role[] {s.role, opponent}) {
            Packet end = new Packet(0x1007, 1);
            for (Item it : role.equipment) {
                end.i16(it == null ? 0 : it.durability);
            }
            InviteService.send(s, out, role, end);
            InviteService.send(s, out, role, FieldService.snapshot(s.world, role));
        }
        return true;
    }

    static void start(World world, Role a, Role b) {
        duels(world).put(a.id, b);
        duels(world).put(b.id, a);
    }

    private static Map<Integer, Role> duels(World world) {
        return world.ext(DUELS, HashMap::new);
    }
}
