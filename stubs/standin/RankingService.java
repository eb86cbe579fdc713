/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The rankings job
 * area (排行: the system menu's RankingPanel): 0x2900, level = the tab (0 money, 1 reputation, 2 level,
 * 3 guilds by popularity), answered by 0x2901 with the top ten of the world, read from the roles
 * (the world's own players too) and the guilds of GuildService, and the asking role's own value.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class RankingService implements Service {
    static final int TOP = 10;

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x2900) {
            return false;
        }
        if (s.role == null) {
            return true;
        }
        int tab = r.level;
        List<String> names = new ArrayList<String>();
        List<Integer> values = new ArrayList<Integer>();
        int own = 0;
        if (tab == 3) {
            for (GuildService.Guild g : GuildService.guilds(s.world).list) {
                if (g.founded) {
                    insert(names, values, g.name, g.popularity);
                    own = g.id == s.role.guildId ? g.popularity : own;
                }
            }
        } else {
            for (Role role : s.world.roles.values()) {
                insert(names, values, role.name, value(role, tab));
            }
            own = value(s.role, tab);
        }
        // 0x2901: ten times (txt name, i32 value), empty places last; then i32 the role's own value
        Packet p = out.add(0x2901, tab);
        for (int i = 0; i < TOP; i++) {
            p.txt(i < names.size() ? names.get(i) : "").i32(i < values.size() ? values.get(i) : 0);
        }
        p.i32(own);
        return true;
    }

    private static int value(Role role, int tab) {
        return tab == 0 ? role.money : tab == 1 ? role.reputation : role.level;
    }

    /** Inserts in falling order of value; of two equal values the one met first stays ahead. */
    private static void insert(List<String> names, List<Integer> values, String name, int value) {
        int at = 0;
        while (at < values.size() && values.get(at) >= value) {
            at++;
        }
        names.add(at, name);
        values.add(at, value);
    }
}
