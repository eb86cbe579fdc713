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
            new FieldService(),
            new ChatService(),
        };
    }
}
