/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The login job
 * area: the area list (0x23), login (0x10), registration (0x12), the role list (0x14), role
 * creation (0x16), entering the world with a role (0x18: 0x19, the role snapshot 0x2100 and the
 * map snapshot 0x1700 in one batch) and leaving it (0x2600). Layouts as LoginScreen and
 * MessageHandler read them.
 */
package standin;

public final class LoginService implements Service {
    public boolean handle(Session s, Request r, Replies out) {
        switch (r.slot) {
        case 0x23:
            areas(s, out);
            return true;
        case 0x10:
            login(s, r, out);
            return true;
        case 0x12:
            register(s, r, out);
            return true;
        case 0x14:
            roles(s, r, out);
            return true;
        case 0x16:
            createRole(s, r, out);
            return true;
        case 0x18:
            enter(s, r, out);
            return true;
        case 0x2600:
            if (s.role != null) {
                s.server.close(s.role);
            }
            out.add(0x2601);
            return true;
        default:
            return false;
        }
    }

    /** 0x24: i16 n, then per area i16 id, i16 port, txt name, txt host. */
    private static void areas(Session s, Replies out) {
        out.add(0x24).i16(1).i16(1).i16(s.server.port()).txt("本地一区").txt(GameServer.HOST);
    }

    /**
     * 0x10 (txt phone, txt password) -> 0x11: 0 with i16 n, per server i16 id, u16 port, txt name,
     * txt host, then six texts (the login banners); 1 with an error text; 4 wrong password; 15 + n
     * the account must still be activated by n text messages.
     */
    private static void login(Session s, Request r, Replies out) {
        String phone = r.txt();
        String password = r.txt();
        World.Account a = s.world.account(phone);
        if (a == null) {
            out.add(0x11, 1).txt("帐号不存在,请先注册");
        } else if (!a.password.equals(password)) {
            out.add(0x11, 4);
        } else if (a.activationMessages > 0) {
            out.add(0x11, 15 + a.activationMessages);
        } else {
            out.add(0x11).i16(1).i16(1).i16(s.server.port()).txt("一号服务器").txt(GameServer.HOST)
                    .txt("欢迎来到游戏").txt("").txt("").txt("").txt("").txt("");
        }
    }

    /** 0x12 (txt phone, txt password, u8, u8 channel) -> 0x13: 0 registered, 5 the phone exists. */
    private static void register(Session s, Request r, Replies out) {
        String phone = r.txt();
        String password = r.txt();
        if (s.world.account(phone) != null) {
            out.add(0x13, 5);
        } else if (phone.length() != 11 || password.length() < 6) {
            out.add(0x13, 3);
        } else {
            s.world.register(phone, password);
            out.add(0x13);
        }
    }

    /** 0x14 (txt phone) -> 0x15: 0 with i16 n, per role i32 id, i16 race, i16 gender, i16 level, txt name. */
    private static void roles(Session s, Request r, Replies out) {
        World.Account a = s.world.account(r.txt());
        if (a == null) {
            out.add(0x15, 1);
            return;
        }
        Packet p = out.add(0x15).i16(a.roles.size());
        for (Role role : a.roles) {
            p.i32(role.id).i16(role.race).i16(role.gender).i16(role.level).txt(role.name);
        }
    }

    /**
     * 0x16 (txt phone, txt name, i16 race, i16 gender) -> 0x17: 0 created, 1 a bad name, 5 the name
     * is taken, 7 refused (no such account, four roles already, no such class).
     */
    private static void createRole(Session s, Request r, Replies out) {
        World.Account a = s.world.account(r.txt());
        String name = r.txt().trim();
        int race = r.i16();
        int gender = r.i16();
        if (a == null || a.roles.size() >= 4 || race < 1 || race > 2 || gender < 1 || gender > 2) {
            out.add(0x17, 7);
        } else if (name.isEmpty() || name.length() > 4) {
            out.add(0x17, 1);
        } else if (s.world.roleNamed(name) != null) {
            out.add(0x17, 5);
        } else {
            s.world.createRole(a, name, race, gender);
            out.add(0x17);
        }
    }

    /** 0x18 (amount = role id) -> 0x19, then 0x2100 and 0x1700, or 0x19 with 7 for no such role. */
    private static void enter(Session s, Request r, Replies out) {
        Role role = s.world.role(r.amount);
        if (role == null || role.bot) {
            out.add(0x19, 7);
            return;
        }
        role.key = 1 + s.world.random.nextInt(30000);
        s.server.open(role);
        BattleService.restore(role);
        out.add(0x19);
        out.add(snapshot(role));
        out.add(FieldService.snapshot(s.world, role));
    }

    /** 0x2100, the role as MessageHandler.applyPlayerData reads it. */
    public static Packet snapshot(Role r) {
        Packet p = new Packet(0x2100).stats(r.stats(false)).stats(r.stats(true));
        for (Item it : r.equipment) {
            p.item(it);
        }
        p.u8(r.bag.size());
        for (Item it : r.bag) {
            p.item(it);
        }
        p.u8(r.warehouse.size());
        for (Item it : r.warehouse) {
            p.item(it);
        }
        p.u8(r.buffs.size());
        for (int[] b : r.buffs) {
            p.i16(b[0]).u8(b[1]);
        }
        p.u8(r.x).u8(r.y).u8(r.facing).i16(r.mapId).u8(0);
        for (int id : r.shortcuts) {
            p.i16(id);
        }
        p.i16(r.location).txt(r.name);
        p.i16(r.guildId).txt(r.guildName).u8(r.guildRank);
        p.u8(r.marriage).i32(r.spouseId).txt(r.spouseName);
        if (r.mount == null) {
            p.u8(0);
        } else {
            p.u8(1);
            r.mount.accept(p);
        }
        return p.i16(r.key);
    }
}
