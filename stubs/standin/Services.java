/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The one list of
 * the server stand-in's job areas: a request goes to each in this order until one answers it. A new
 * area (a class in stubs/standin implementing Service) adds one line here.
 */
package standin;

final class Services {
    private Services() {
    }

    static Service[] all() {
        return new Service[] {
            new LoginService(),
            new PollService(),
            new BattleService(),
            new FieldService(),
            new ChatService(),
            new TaskService(),
            new QuestLogService(),
            new QuizService(),
            new MarketService(),
            new CashShopService(),
            new RankingService(),
            new CityService(),
            new MarriageService(),
            new GuildService(),
            new NpcShopService(),
            new WarehouseService(),
            new SmithService(),
            new EquipmentNpcService(),
            new SocialService(),
            new InviteService(),
            new TeamService(),
            new TradeService(),
            new DuelService(),
            new BagService(),
            new CharacterService(),
            new PetService(),
        };
    }
}
