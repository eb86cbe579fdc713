/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The invitation
 * job area for a duel (kind 16), a trade (17) and a team (24); guild (20) and marriage (21)
 * invitations are left to their own areas. An invitation (0x1200, level = kind, body u8 0 and i32
 * role id) is answered by 0x1203 (0 sent, else ResultText's and the duel's reasons: 2 no such
 * player, 3 busy, 4 the team is full, 5 a team mate, 8 not on this map); the invited client gets
 * 0x1201 and answers with 0x1202 (level 0 accept, 1 decline), which gets 0x1203 (0; 1 when the
 * inviter has left, or the code above when the acceptance can't go ahead any more), and the inviter
 * then gets 0x1206 (0 accepted, 1 declined). An accepted team invitation forms the team
 * (TeamService), a trade opens the trade (TradeService), a duel starts a battle between the two
 * (0x1000; DuelService ends it). One of the world's own players accepts every invitation at once;
 * the world's own players invite with invite(...).
 */
package standin;

public final class InviteService implements Service {
    /** role.ext key: the invitation waiting for the role's answer, {inviter, kind}. */
    private static final String WAITING = "invite.waiting";
    /** The battle type of a duel in 0x1000 (0 is a battle against monsters). */
    static final int DUEL = 1;

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot == 0x1200) {
            if (r.level != 16 && r.level != 17 && r.level != 24) {
                return false;
            }
            if (s.role != null) {
                invite(s, r, out);
            }
            return true;
        }
        if (r.slot == 0x1202 && s.role != null) {
            Object[] waiting = waiting(s.role);
            if (waiting[0] == null) {
                return false;
            }
            Role inviter = (Role) waiting[0];
            int kind = (Integer) waiting[1];
            waiting[0] = null;
            int result = r.level == 0 ? refusal(s.world, inviter, s.role, kind) : 0;
            if (!inviter.online || result != 0) {
                out.add(0x1203, inviter.online ? result : 1);
                return true;
            }
            out.add(0x1203);
            s.server.push(inviter, new Packet(0x1206, r.level == 0 ? 0 : 1));
            if (r.level == 0) {
                accept(s, out, inviter, s.role, kind);
            }
            return true;
        }
        return false;
    }

    /** 0x1200 with an i32 role id (u8 0 first; u8 1 and a name is the guild's and marriage's). */
    private static void invite(Session s, Request r, Replies out) {
        Role from = s.role;
        int kind = r.level;
        Role to = r.u8() == 0 ? s.world.role(r.i32()) : s.world.roleNamed(r.txt());
        int result = refusal(s.world, from, to, kind);
        out.add(0x1203, result);
        if (result != 0) {
            return;
        }
        if (to.bot) {
            out.add(0x1206);
            accept(s, out, from, to, kind);
            return;
        }
        Object[] waiting = waiting(to);
        waiting[0] = from;
        waiting[1] = kind;
        s.server.push(to, request(from, kind));
    }

    /** Why the invitation can't go out (0x1203's code), or 0. */
    private static int refusal(World world, Role from, Role to, int kind) {
        if (to == null || to == from || !to.online) {
            return 2;
        }
        if (kind == 16 && to.mapId != from.mapId) {
            return 8;
        }
        if (kind == 16 && from.teamId != 0 && from.teamId == to.teamId) {
            return 5;
        }
        if (kind == 24) {
            TeamService.Team team = TeamService.team(world, from);
            if (team != null && team.members.size() >= TeamService.MAX_MEMBERS) {
                return 4;
            }
            if (to.teamId != 0) {
                return 3;
            }
        }
        if (kind == 17 && (TradeService.trading(world, from) || TradeService.trading(world, to))) {
            return 3;
        }
        if (!to.bot && waiting(to)[0] != null) {
            return 3;
        }
        return 0;
    }

    /**
     * One of the world's own players invites the role (a client's player): the role's client shows
     * the invitation (0x1201) and its answer (0x1202) is taken as above. Called with the world's
     * lock held.
     */
    public static void invite(GameServer server, Role from, Role to, int kind) {
        Object[] waiting = waiting(to);
        waiting[0] = from;
        waiting[1] = kind;
        server.push(to, request(from, kind));
    }

    /** 0x1201 (level = kind): i32 inviter id, txt name, u8 race, u8 gender, u8 level. */
    private static Packet request(Role from, int kind) {
        return new Packet(0x1201, kind).i32(from.id).txt(from.name).u8(from.race).u8(from.gender).u8(from.level);
    }

    private static void accept(Session s, Replies out, Role inviter, Role invitee, int kind) {
        if (kind == 24) {
            TeamService.join(s, out, inviter, invitee);
        } else if (kind == 17) {
            TradeService.open(s.world, inviter, invitee);
        } else if (kind == 16) {
            // 0x1000 (level = battle type): u8 n, per unit i16 unit id, i16 hp, u8 kind 0 (a
            // player), i32 role id, txt name, u8 race, u8 gender
            Packet battle = new Packet(0x1000, DUEL).u8(2);
            Role[] sides = {inviter, invitee};
            for (int i = 0; i < 2; i++) {
                battle.i16(i + 1).i16(sides[i].maxHp).u8(0).i32(sides[i].id).txt(sides[i].name)
                        .u8(sides[i].race).u8(sides[i].gender);
            }
            for (Role role : sides) {
                send(s, out, role, battle);
            }
            DuelService.start(s.world, inviter, invitee);
        }
    }

    /** Sends the packet to the role: in the replies when it is the session's own role, else pushed. */
    static void send(Session s, Replies out, Role to, Packet p) {
        if (to == s.role) {
            out.add(p);
        } else {
            s.server.push(to, p);
        }
    }

    private static Object[] waiting(Role role) {
        return role.ext(WAITING, () -> new Object[2]);
    }
}
