/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The chat job
 * area: a message (0x1300, level = channel: 0 world, 1 race, 2 this map, 3 team, 4 guild, 5 one
 * player by name) goes to the clients that hear that channel as 0x1302 on their next poll, and the
 * sender gets 0x1301 (0 sent, else MessageHandler.showChatError's reasons); one of the world's own
 * players answers a private message at once with a greeting (0x1302 after the 0x1301); switching a
 * channel off or on (0x1303, level = channel, body 1 on / 0 off) is answered by 0x1304.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class ChatService implements Service {
    /** role.ext key: the channels the role switched off, indexed by channel. */
    static final String CLOSED = "chat.closed";

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x1300 && r.slot != 0x1303) {
            return false;
        }
        Role from = s.role;
        if (from == null) {
            return true;
        }
        int channel = r.level;
        if (channel < 0 || channel > 5) {
            out.add(0x1301, 7);
            return true;
        }
        if (r.slot == 0x1303) {
            closed(from)[channel] = r.u8() == 0;
            out.add(0x1304, channel);
            return true;
        }
        // 0x1300: u8 colour (the emote), txt text; on channel 5 then u8 mode and txt name (mode 1) or i32 role id (mode 0)
        int colour = r.u8();
        String text = r.txt();
        List<Role> to = new ArrayList<Role>();
        if (channel == 5) {
            Role target = r.u8() == 1 ? s.world.roleNamed(r.txt()) : s.world.role(r.i32());
            if (target == null || !target.online) {
                out.add(0x1301, 2);
                return true;
            }
            if (target.bot) {
                // one of the world's own players answers a private message at once
                out.add(0x1301, 0);
                if (!closed(from)[5]) {
                    out.add(new Packet(0x1302).u8(5).i32(target.id).txt(target.name).u8(0)
                            .txt("你好," + from.name + "!"));
                }
                return true;
            }
            if (closed(target)[5]) {
                out.add(0x1301, 1);
                return true;
            }
            to.add(target);
        } else if (channel == 3 && from.teamId == 0) {
            out.add(0x1301, 3);
            return true;
        } else if (channel == 4 && from.guildId == 0) {
            out.add(0x1301, 6);
            return true;
        } else {
            for (Role r2 : s.world.roles.values()) {
                boolean hears = channel == 0
                        || channel == 1 && r2.race == from.race
                        || channel == 2 && r2.mapId == from.mapId
                        || channel == 3 && r2.teamId == from.teamId
                        || channel == 4 && r2.guildId == from.guildId;
                if (r2 != from && r2.online && hears && !closed(r2)[channel]) {
                    to.add(r2);
                }
            }
        }
        for (Role r2 : to) {
            s.server.push(r2, new Packet(0x1302).u8(channel).i32(from.id).txt(from.name).u8(colour).txt(text));
        }
        out.add(0x1301, 0);
        return true;
    }

    private static boolean[] closed(Role role) {
        return role.ext(CLOSED, () -> new boolean[6]);
    }
}
