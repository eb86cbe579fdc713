/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The team job
 * area: a team is formed or grows when a team invitation (kind 24, InviteService) is accepted, and
 * every member then gets the roster 0x1800; leaving (0x1801) and being kicked by the leader (0x1805,
 * i32 member id) send 0x1802 (i32 member id) to every member, the one who goes included. A team of
 * fewer than two ends; a leader who goes hands the lead to the first member left (0x1804, i32
 * leader id). Role.teamId is the team's id (team chat hears it).
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TeamService implements Service {
    /** The most members a team holds (InviteService answers 4, "your team is full", past it). */
    static final int MAX_MEMBERS = 5;
    /** world.ext key: the teams by id. */
    private static final String TEAMS = "team.teams";

    static final class Team {
        final int id;
        Role leader;
        final List<Role> members = new ArrayList<Role>();

        Team(int id, Role leader) {
            this.id = id;
            this.leader = leader;
        }
    }

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x1801 && r.slot != 0x1805) {
            return false;
        }
        Role role = s.role;
        Team team = role == null ? null : team(s.world, role);
        if (team == null) {
            return true;
        }
        if (r.slot == 0x1801) {
            leave(s, out, team, role);
        } else {
            Role member = s.world.role(r.i32());
            if (team.leader == role && member != role && team.members.contains(member)) {
                leave(s, out, team, member);
            }
        }
        return true;
    }

    /** The role's team, or null. */
    static Team team(World world, Role role) {
        return role.teamId == 0 ? null : teams(world).get(role.teamId);
    }

    /** The invitee joins the inviter's team, or the two form one led by the inviter. */
    static void join(Session s, Replies out, Role inviter, Role invitee) {
        Team team = team(s.world, inviter);
        if (team == null) {
            Map<Integer, Team> teams = teams(s.world);
            int id = 1;
            while (teams.containsKey(id)) {
                id++;
            }
            team = new Team(id, inviter);
            teams.put(id, team);
            team.members.add(inviter);
            inviter.teamId = id;
        }
        team.members.add(invitee);
        invitee.teamId = team.id;
        // 0x1800: u8 n, per member i32 id, txt name, u8 gender, u8 race, u8 level; then i32 leader id
        Packet roster = new Packet(0x1800).u8(team.members.size());
        for (Role m : team.members) {
            roster.i32(m.id).txt(m.name).u8(m.gender).u8(m.race).u8(m.level);
        }
        roster.i32(team.leader.id);
        for (Role m : team.members) {
            InviteService.send(s, out, m, roster);
        }
    }

    private static void leave(Session s, Replies out, Team team, Role member) {
        for (Role m : team.members) {
            InviteService.send(s, out, m, new Packet(0x1802).i32(member.id));
        }
        team.members.remove(member);
        member.teamId = 0;
        if (team.members.size() < 2) {
            for (Role m : team.members) {
                m.teamId = 0;
            }
            teams(s.world).remove(team.id);
        } else if (team.leader == member) {
            team.leader = team.members.get(0);
            for (Role m : team.members) {
                InviteService.send(s, out, m, new Packet(0x1804).i32(team.leader.id));
            }
        }
    }

    private static Map<Integer, Team> teams(World world) {
        return world.ext(TEAMS, HashMap::new);
    }
}
