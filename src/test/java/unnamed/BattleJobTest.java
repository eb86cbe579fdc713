package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.BattleService;
import standin.Rewards;
import standin.Role;

/**
 * The battle job against monsters and NPCs (scene 5, BattleModel): a step onto the wolves' ground
 * of the wilds meets a wolf (0x2500 answered by 0x1000); two attacks (0x1001, each round 0x1004)
 * kill it, and the end (0x1007) brings its 狼皮, experience and gold before the map (0x1700)
 * closes the fight. The guard's confirm window starts a fight with it (0x8901 -> 0x8902, 0x1000);
 * a potion drunk in it heals, and beating the guard gives reputation. Fleeing from a wolf ends
 * the fight at once (0x1002 result 7) with nothing gained. A lost fight leaves the player knocked
 * out on the map; going back to town (0x1604) brings full hp and mp, on the client and the server
 * alike. Right after a login, a skill on the bar (重击) goes out at its learnt level and hits harder
 * than the attack. (In this order, which walks least.)
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobTest {
    /**
     * NAME_ASCENDING runs the tests in the order comes, drinks, hunts, runs, strikes; renaming a
     * test changes which ones walk where.
     */
    @Test
    public void huntsAWolfOfTheWildsForItsHide() {
        Client.fieldMap();
        GameState2 gs = GameState2.getInstance();
        Role role = Client.role();
        meetAWolf();
        BattleModel battle = BattleModel.getInstance();
        // The player and the wolf, the player in unit 0.
        assertEquals(2, battle.unitCount);
        assertEquals("the wolf", 0, battle.units[1].code);
        int money = gs.currentStats.money;
        int hides = gs.countItem((short) 10);

        // One attack leaves the wolf 10 hp; the second attack ends the fight.
        act(0);
        assertEquals("the wolf hit once", 10, EntityPool.getSlot(1).hp);
        act(0);
        Client.waitUntil("the field map", Client::onFieldMap);
        // The fight brings the role back to the same map, the wilds (map 2).
        assertEquals(2, gs.currentMapId);
        assertEquals("the wolf's hide", hides + 1, gs.countItem((short) 10));
        assertEquals(hides + 1, Client.onServer(w -> Rewards.count(role, 10)).intValue());
        // The wolf's 20 gold, counted on the client and on the server.
        assertEquals(money + 20, gs.currentStats.money);
        assertEquals(money + 20, Client.onServer(w -> role.money).intValue());
        assertEquals(Client.onServer(w -> role.exp).intValue(), gs.currentStats.experience);
        // The client's hp of the player (slot 0) must match the server's fighter after the wolf's
        // bite.
        assertEquals("the wolf bit once", Client.onServer(w -> BattleService.fighter(role).hp).intValue(),
                EntityPool.getSlot(0).hp);
        // Stepping off keeps the next test's walk from meeting a wolf on its way.
        leaveTheWolvesGround();
    }

    @Test
    public void drinksAPotionAndBeatsTheGuard() {
        Client.fieldMap();
        TaskJobTest.toVillage();
        GameState2 gs = GameState2.getInstance();
        Role role = Client.role();
        int potions = gs.countItem((short) 3);
        int reputation = gs.currentStats.reputation;
        Client.talkTo(4);
        // Mode 6 is the guard's confirm window; FIRE again leaves the NPC scene (4) for the fight.
        Client.pressUntil(Client.FIRE, "the guard's window", () -> TaskJobTest.canvas().mode == 6);
        Client.pressUntil(Client.FIRE, "the fight asked for", () -> GameController.sceneId != 4);
        waitForInput();
        assertEquals("the guard", 2, BattleModel.getInstance().units[1].kind);

        // Action 2 takes the first usable item, the potion; it spends one on both sides.
        act(2);
        assertEquals("a potion drunk", potions - 1, gs.countItem((short) 3));
        assertEquals(potions - 1, Client.onServer(w -> Rewards.count(role, 3)).intValue());
        act(0);
        Client.waitUntil("the field map", Client::onFieldMap);
        assertEquals(reputation + 10, gs.currentStats.reputation);
        assertEquals(reputation + 10, Client.onServer(w -> role.reputation).intValue());
        Client.backToFieldMap();
    }

    @Test
    public void runsFromAWolf() {
        Client.fieldMap();
        GameState2 gs = GameState2.getInstance();
        Role role = Client.role();
        meetAWolf();
        int hides = gs.countItem((short) 10);
        int exp = gs.currentStats.experience;
        // Index 4 (逃跑) lies past the four actions act chooses, so act is not used here.
        Client.pressUntil(Client.RIGHT, "逃跑", () -> gs.menuIndex == 4);
        // The phase leaves 0 once the fight is over, so fleeing ends it within this round.
        Client.pressUntil(Client.FIRE, "fled", () -> BattleModel.getInstance().phase != 0);
        Client.waitUntil("the field map", Client::onFieldMap);
        assertEquals(hides, gs.countItem((short) 10));
        assertEquals(exp, gs.currentStats.experience);
        // No battle left on the server's fighter: the fight ended there too.
        assertNull(Client.onServer(w -> BattleService.fighter(role).battle));
        leaveTheWolvesGround();
    }

    @Test
    public void strikesWithTheBarSkillAtItsLearntLevelRightAfterALogin() {
        // a role of its own, with 重击 (skill 5) learnt at level 1 and on its bar before it logs in
        Client.onServer(w -> {
            // Created only once per server world; a later run in the same JVM reuses the role with
            // its skill.
            if (w.roleNamed("阿力") == null) {
                Role r = w.createRole(w.register("13900000003", "123456"), "阿力", 1, 1);
                r.buffs.add(new int[] {5, 1});
                r.shortcuts[1] = 5;
            }
            return null;
        });
        // This logs in another role, so the next test's fieldMap goes back to the title and logs
        // in ROLE again.
        Client.login("13900000003", "123456", "阿力");
        meetAWolf();
        act(1);
        // At most 0, not exactly 0, because the strike may deal more than the wolf's remaining hp.
        assertTrue("one 重击 at level 1 (attack + 10) fells the wolf (20 hp)", EntityPool.getSlot(1).hp <= 0);
        Client.waitUntil("the field map", Client::onFieldMap);
        leaveTheWolvesGround();
    }

    @Test
    public void comesBackToTownWithFullHpAndMpOnBothSidesAfterALostFight() {
        Client.fieldMap();
        Role role = Client.role();
        // worn down by earlier fights on the server: one bite from losing, with mana spent
        Client.onServer(w -> {
            // At 1 hp the first bite knocks the role out; mp 20 is below the maximum, so the
            // refill is visible.
            BattleService.fighter(role).hp = 1;
            BattleService.fighter(role).mp = 20;
            return null;
        });
        meetAWolf();
        // Defending (3) keeps the role from felling the wolf before it bites.
        act(3);
        Client.waitUntil("the field map", Client::onFieldMap);
        assertTrue("knocked out", EntityPool.getSlot(0).hp <= 0);
        Client.pressUntil(Client.FIRE, "回城复活", () -> GameState2.getInstance().currentMapId == 1);
        Client.waitUntil("the village", Client::onFieldMap);
        PoolEntry own = EntityPool.getSlot(0);
        BattleService.Fighter f = Client.onServer(w -> BattleService.fighter(role));
        assertEquals(role.maxHp, own.hp);
        assertEquals(role.maxMp, own.mana);
        assertEquals("the server's hp", own.hp, f.hp);
        assertEquals("the server's mp", own.mana, f.mp);
    }

    /** From anywhere on the two maps: into the wilds and one step onto the wolves' ground, where a wolf waits. */
    private static void meetAWolf() {
        // From the village, walk to (6,1) and step up, which leads into the wilds.
        if (GameState2.getInstance().currentMapId == 1) {
            Client.walkTo(6, 1);
            Client.step(3);
        }
        int[] at = Client.at();
        int x = at[0];
        // The wolves' ground is the rows up to WOLF_ROWS. From below, walk to the row under it and
        // step up into it.
        if (at[1] > BattleService.WOLF_ROWS) {
            Client.walkTo(x, BattleService.WOLF_ROWS + 1);
            Client.hold(Client.UP, "a step", () -> Client.at()[1] == BattleService.WOLF_ROWS);
        } else {
            // Already on the wolves' ground: take one step sideways, left unless x is 1 or less.
            // For example, at x 1 the target is 2 and the key is RIGHT.
            int to = x > 1 ? x - 1 : x + 1;
            Client.hold(Client.key(to < x ? 0 : 2), "a step", () -> Client.at()[0] == to);
        }
        waitForInput();
    }

    /** A step down off the wolves' ground, so that no way the next test walks leads across it. */
    private static void leaveTheWolvesGround() {
        Client.backToFieldMap();
        // Direction 1 is down, off the wolves' ground.
        Client.step(1);
    }

    private static void waitForInput() {
        // Scene 5 alone is not enough: the switch must be done, the units loaded and the battle
        // asking for input (1).
        Client.waitUntil("the fight", () -> GameController.sceneId == 5 && !GameLoop.switchPending
                && BattleModel.getInstance().units != null && BattleModel.getInstance().inputState == 1);
    }

    /**
     * Chooses the action of the menu (0 攻击, 1 技能: the first on the bar, 2 物品: the first usable
     * item, 3 防御) on its first target, and waits for the round played.
     */
    private static void act(int action) {
        GameState2 gs = GameState2.getInstance();
        BattleModel battle = BattleModel.getInstance();
        waitForInput();
        Client.pressUntil(Client.RIGHT, "the action", () -> gs.menuIndex == action);
        // Some actions skip target choice (battleMode 3) and go out at once, so either outcome
        // ends this step.
        Client.pressUntil(Client.FIRE, "the target", () -> gs.battleMode == 3 || battle.inputState != 1);
        Client.pressUntil(Client.FIRE, "the action sent", () -> battle.inputState != 1);
        // The round is over when input is asked for again, or when the fight has ended (phase not
        // 0).
        Client.waitUntil("the round played", () -> battle.inputState == 1 || battle.phase != 0);
    }
}
