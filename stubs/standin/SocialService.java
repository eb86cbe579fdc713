/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The friends and
 * player-view job areas. Friends: the list (0x2000 -> 0x2001: u8 n, per friend i32 id, txt name, u8
 * online, and i16 map id when online); adding by name (0x2002, txt name -> 0x2006: 0 added, 1 no
 * such player, 2 a friend already, 3 the list is full), which the other side accepts at once: both
 * become friends of each other and the other side hears of it (0x2012, 0: i32 id, txt name);
 * removing (0x2003, i32 id -> 0x2005), which ends it on both sides (0x2012, 1). Viewing a player
 * (0x1504, i32 role id -> 0x1505: 0 with the role's current record, its eleven equipment items,
 * txt spouse name, u8 marriage, i32 spouse id, txt guild name, u8 has-mount [and the mount]; 1 the
 * player has left); the viewed player is told (0x1523: i32 id, txt name of the viewer).
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class SocialService implements Service {
    /** role.ext key: the role's friends in the order they were added. */
    private static final String FRIENDS = "social.friends";
    /** The most friends a role keeps. */
    static final int MAX_FRIENDS = 20;

    /** The world's own players wear the starting weapon and armour, for a view to show. */
    public void start(World world) {
        for (Role r : world.roles.values()) {
            if (r.bot) {
                r.equipment[0] = world.item(1, 1);
                r.equipment[2] = world.item(2, 1);
            }
        }
    }

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x2000 && r.slot != 0x2002 && r.slot != 0x2003 && r.slot != 0x1504) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        if (r.slot == 0x2000) {
            List<Role> friends = friends(role);
            Packet p = out.add(0x2001).u8(friends.size());
            for (Role f : friends) {
                p.i32(f.id).txt(f.name).u8(f.online ? 1 : 0);
                if (f.online) {
                    p.i16(f.mapId);
                }
            }
        } else if (r.slot == 0x2002) {
            Role other = s.world.roleNamed(r.txt());
            int result = other == null || other == role ? 1
                    : friends(role).contains(other) ? 2
                    : friends(role).size() >= MAX_FRIENDS || friends(other).size() >= MAX_FRIENDS ? 3 : 0;
            if (result == 0) {
                friends(role).add(other);
                friends(other).add(role);
                s.server.push(other, new Packet(0x2012, 0).i32(role.id).txt(role.name));
            }
            out.add(0x2006, result);
        } else if (r.slot == 0x2003) {
            Role other = s.world.role(r.i32());
            if (other != null && friends(role).remove(other)) {
                friends(other).remove(role);
                s.server.push(other, new Packet(0x2012, 1).i32(role.id).txt(role.name));
            }
            out.add(0x2005);
        } else {
            view(s, s.world.role(r.i32()), out);
        }
        return true;
    }

    private static void view(Session s, Role seen, Replies out) {
        if (seen == null || !seen.online) {
            out.add(0x1505, 1);
            return;
        }
        Packet p = out.add(0x1505).stats(seen.stats(true));
        for (Item it : seen.equipment) {
            p.item(it);
        }
        p.txt(seen.spouseName).u8(seen.marriage).i32(seen.spouseId).txt(seen.guildName);
        if (seen.mount == null) {
            p.u8(0);
        } else {
            p.u8(1);
            seen.mount.accept(p);
        }
        s.server.push(seen, new Packet(0x1523).i32(s.role.id).txt(s.role.name));
    }

    static List<Role> friends(Role role) {
        return role.ext(FRIENDS, ArrayList::new);
    }
}
