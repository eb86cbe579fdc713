package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.GuildService;

/**
 * Guild rewards and the reserve exchange (J12), as the leader of a level-2 guild: 帮派管理 ->
 * 帮派奖励 claims the reward (0x8122 -> 0x8123), two 资金储券 put into the bag; the guild NPC's
 * 兑换储备 trades one of them in (0x8128 -> 0x8129): the guild's fund reserve and popularity go up
 * and the coupon leaves the bag. The reward comes once: a second claim is refused.
 */
public class GuildRewardJobTest {
    /**
     * The item id of the 资金储券.
     */
    private static final int COUPON = 3188;

    @Test
    public void claimsTheRewardAndExchangesACoupon() {
        String own = GuildSteps.ownGuild();
        // The reward needs a level-2 guild.
        Client.onServer(w -> GuildService.guilds(w).byName(own).level = 2);
        // The counts are read before the claim; the claim adds 2 and the exchange takes 1.
        int coupons = NpcWindows.count(COUPON);
        int fund = GuildSteps.guild().fund;
        int popularity = GuildSteps.guild().popularity;

        GuildSteps.openMenu();
        GuildSteps.choose(GuildSteps.MANAGE);
        Client.waitUntil("the management menu", () -> NpcWindows.mode() == 21);
        // Row 5 of the management menu is 帮派奖励.
        GuildSteps.rowTo("guildManager", "cursor", 5);
        Client.press(Client.FIRE);
        GuildSteps.expectBox("rewardPage", "step", 1, "奖励领取成功！资金储券*2");
        assertEquals(coupons + 2, NpcWindows.count(COUPON));
        // The client and the server counts must agree.
        assertEquals(coupons + 2, NpcWindows.serverCount(COUPON));
        Client.pressUntil(Client.FIRE, "the management menu", () -> NpcWindows.mode() == 21);
        Client.pressUntil(Client.RIGHT_SOFT, "the guild menu", () -> NpcWindows.mode() == GuildSteps.MENU);

        GuildSteps.choose(GuildSteps.EXCHANGE);
        Client.waitUntil("the coupons", () -> GuildSteps.state("itemExchange", "state") == 0);
        Client.press(Client.FIRE);
        GuildSteps.fireAt("itemExchange", "state", 1);
        // One coupon gives 10 fund and 5 popularity, e.g. a fund of 30 becomes 40.
        GuildSteps.expectBox("itemExchange", "state", 4, "您的帮派的资金储备提高了10,人气提高了5");
        assertEquals(coupons + 1, NpcWindows.count(COUPON));
        assertEquals(coupons + 1, NpcWindows.serverCount(COUPON));
        GuildService.Guild g = GuildSteps.guild();
        assertEquals(fund + 10, g.fund);
        assertEquals(popularity + 5, g.popularity);
        Client.backToFieldMap();
    }

    @Test
    public void refusesASecondClaim() {
        String own = GuildSteps.ownGuild();
        // The reward is marked claimed directly, so this test does not depend on the other one.
        Client.onServer(w -> GuildService.guilds(w).byName(own).rewardClaimed = true);
        // Only the server count matters here: a refused claim must add nothing.
        int coupons = NpcWindows.serverCount(COUPON);

        GuildSteps.openMenu();
        GuildSteps.choose(GuildSteps.MANAGE);
        Client.waitUntil("the management menu", () -> NpcWindows.mode() == 21);
        GuildSteps.rowTo("guildManager", "cursor", 5);
        Client.press(Client.FIRE);
        GuildSteps.expectBox("rewardPage", "step", 1, "无奖励可领取");
        assertEquals(coupons, NpcWindows.serverCount(COUPON));
        Client.backToFieldMap();
    }
}
