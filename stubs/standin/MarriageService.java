/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The marriage job
 * area (the marriage NPC, type 8: MarriagePanel, WeddingMenu, DivorceController). A proposal is the
 * invitation 0x1200 level 21 (u8 1, txt the bride's name), answered by 0x1203 (0 sent, 2 no such
 * player, 3 one of the two can't marry now); the bride answers 0x1202 (one of the world's own
 * players accepts at once), the groom gets 0x1206 and, on yes, both get the engagement 0x8F02, the
 * groom giving up a 姻缘红线 and, to marry into the other race, a 通婚令牌 (0x1502 level 1). The groom
 * asks for the wedding sites (0x8F03 -> 0x8F04) and holds the wedding at one (0x8F05 -> 0x8F06) for
 * the site's 时空灵石: the couple goes to the site's map (0x1608, 0x1700), the ceremony starts
 * (0x8F0B) and ends with the next poll (0x8F0C), and they are married. Divorce (0x8F0D -> 0x8F0E)
 * takes a 休书. Marriage states as the client keeps them: 0 single, 1 engaged, 2 married, 3 divorced.
 */
package standin;

public final class MarriageService implements Service {
    /** role.ext key: the proposal waiting for the role's answer, {groom}. */
    static final String PROPOSAL = "marriage.proposal";
    static final int RED_THREAD = 5386;
    static final int TOKEN = 4634;
    static final int STONE = 4624;
    static final int DIVORCE_LETTER = 4625;
    /** The wedding sites: {site id, map id, 时空灵石 needed}. */
    static final int[][] SITES = {{1, 2, 1}};

    public boolean handle(Session s, Request r, Replies out) {
        int slot = r.slot;
        boolean proposal = slot == 0x1200 && r.level == 21;
        boolean answer = slot == 0x1202 && s.role != null && proposal(s.role)[0] != null;
        if (!proposal && !answer && slot != 0x8F03 && slot != 0x8F05 && slot != 0x8F0D) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        if (proposal) {
            r.u8();
            propose(s, role, s.world.roleNamed(r.txt()), out);
        } else if (answer) {
            Role groom = (Role) proposal(role)[0];
            proposal(role)[0] = null;
            out.add(0x1203);
            s.server.push(groom, new Packet(0x1206, r.level == 0 ? 0 : 1));
            if (r.level == 0) {
                engage(s.server, groom, role, null);
            }
        } else if (slot == 0x8F03) {
            sites(s.world, role, out);
        } else if (slot == 0x8F05) {
            wed(s, role, r.u8(), out);
        } else {
            divorce(s, role, out);
        }
        return true;
    }

    private static Object[] proposal(Role role) {
        return role.ext(PROPOSAL, () -> new Object[1]);
    }

    private static boolean free(Role role) {
        return role.marriage == 0 || role.marriage == 3;
    }

    /**
     * The bride must be in the world, of the other sex, and both single; she gets 0x1201 (level 21:
     * i32 id, txt name, u8 race, u8 gender, u8 level), or answers at once when she is one of the
     * world's own players.
     */
    private static void propose(Session s, Role groom, Role bride, Replies out) {
        if (bride == null || !bride.online) {
            out.add(0x1203, 2);
            return;
        }
        if (bride.gender == groom.gender || !free(groom) || !free(bride) || proposal(bride)[0] != null) {
            out.add(0x1203, 3);
            return;
        }
        out.add(0x1203);
        if (bride.bot) {
            out.add(0x1206);
            engage(s.server, groom, bride, out);
            return;
        }
        proposal(bride)[0] = groom;
        s.server.push(bride, new Packet(0x1201, 21).i32(groom.id).txt(groom.name).u8(groom.race).u8(groom.gender)
                .u8(groom.level));
    }

    /**
     * The engagement: the groom gives up a 姻缘红线, and a 通婚令牌 when the bride is of the other race;
     * both get 0x8F02 (0: u8 1 engaged, i32 the spouse's id, txt the spouse's name; 1 no 姻缘红线, 4 no
     * 通婚令牌). What goes to the groom is added to out when he asked in this request, else pushed.
     */
    private static void engage(GameServer server, Role groom, Role bride, Replies out) {
        int result = CityService.count(groom, RED_THREAD) < 1 ? 1
                : bride.race != groom.race && CityService.count(groom, TOKEN) < 1 ? 4 : 0;
        Replies toGroom = out != null ? out : new Replies();
        if (result != 0) {
            toGroom.add(0x8F02, result);
            server.push(bride, new Packet(0x8F02, result));
        } else {
            Packet used = toGroom.add(0x1502, 1);
            CityService.remove(groom, RED_THREAD, 1);
            if (bride.race != groom.race) {
                CityService.remove(groom, TOKEN, 1);
                used.u8(2).item(item(server, RED_THREAD)).item(item(server, TOKEN));
            } else {
                used.u8(1).item(item(server, RED_THREAD));
            }
            groom.marriage = 1;
            bride.marriage = 1;
            groom.spouseId = bride.id;
            groom.spouseName = bride.name;
            bride.spouseId = groom.id;
            bride.spouseName = groom.name;
            toGroom.add(0x8F02).u8(1).i32(bride.id).txt(bride.name);
            server.push(bride, new Packet(0x8F02).u8(1).i32(groom.id).txt(groom.name));
        }
        if (out == null) {
            for (Packet p : toGroom.packets) {
                server.push(groom, p);
            }
        }
    }

    private static Item item(GameServer server, int id) {
        return server.world().item(id, 1);
    }

    /** The spouse is in the world to hold the wedding with: online, or one of the world's own players. */
    private static Role spouse(World world, Role role) {
        Role spouse = world.role(role.spouseId);
        return spouse != null && spouse.online ? spouse : null;
    }

    /**
     * 0x8F03 -> 0x8F04: 0 with u8 n and per site u8 id, i16 map, txt name, u8 lowest and highest
     * level, u8 时空灵石 needed; 1 the spouse is not in the world (or there is no engagement).
     */
    private static void sites(World world, Role role, Replies out) {
        if (role.marriage != 1 || spouse(world, role) == null) {
            out.add(0x8F04, 1);
            return;
        }
        Packet p = out.add(0x8F04).u8(SITES.length);
        for (int[] site : SITES) {
            p.u8(site[0]).i16(site[1]).txt(world.map(site[1]).name).u8(1).u8(255).u8(site[2]);
        }
    }

    /**
     * 0x8F05 (u8 site) -> 0x8F06 (result, u8 the site): 0 the wedding: the 时空灵石 leave the bag
     * (0x1502 level 1), the groom goes to the site's map (0x1608, 0x1700), the ceremony starts
     * (0x8F0B) and ends on the next poll (0x8F0C); 1 not engaged, 2 no such site, 3 already on the
     * site's map, 4 too few 时空灵石, 5 the spouse is not in the world, 7 the spouse is not engaged.
     */
    private static void wed(Session s, Role role, int siteId, Replies out) {
        int[] site = null;
        for (int[] each : SITES) {
            site = each[0] == siteId ? each : site;
        }
        Role spouse = spouse(s.world, role);
        int result = role.marriage != 1 ? 1
                : site == null || s.world.map(site[1]) == null ? 2
                : role.mapId == site[1] ? 3
                : CityService.count(role, STONE) < site[2] ? 4
                : spouse == null ? 5
                : spouse.marriage != 1 || spouse.spouseId != role.id ? 7 : 0;
        out.add(0x8F06, result).u8(siteId);
        if (result != 0) {
            return;
        }
        CityService.remove(role, STONE, site[2]);
        out.add(0x1502, 1).u8(1).item(s.world.item(STONE, site[2]));
        role.marriage = 2;
        spouse.marriage = 2;
        GameMap map = s.world.map(site[1]);
        FieldService.changeMap(s, out, map.id, map.spawnX, map.spawnY, map.spawnFacing);
        out.add(0x8F0B);
        s.push(new Packet(0x8F0C));
        s.server.push(spouse, new Packet(0x8F0B));
        s.server.push(spouse, new Packet(0x8F0C));
    }

    /**
     * 0x8F0D -> 0x8F0E: 0 divorced, the 休书 leaving the bag (0x1502 level 1); 1 neither engaged nor
     * married, 2 no 休书. Both are single again (state 3).
     */
    private static void divorce(Session s, Role role, Replies out) {
        if (role.marriage != 1 && role.marriage != 2) {
            out.add(0x8F0E, 1);
            return;
        }
        if (CityService.count(role, DIVORCE_LETTER) < 1) {
            out.add(0x8F0E, 2);
            return;
        }
        CityService.remove(role, DIVORCE_LETTER, 1);
        out.add(0x1502, 1).u8(1).item(s.world.item(DIVORCE_LETTER, 1));
        Role spouse = s.world.role(role.spouseId);
        for (Role r : new Role[] {role, spouse}) {
            if (r != null) {
                r.marriage = 3;
                r.spouseId = 0;
                r.spouseName = "";
            }
        }
        out.add(0x8F0E);
    }
}
