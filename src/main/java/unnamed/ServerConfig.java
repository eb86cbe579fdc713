package unnamed;

public final class ServerConfig {
    /**
     * Host and port are fixed at compile time.
     */
    public static String serverUrl = "http://server.example:11110";
    public static boolean useProxy = true;
    /**
     * The first server, which hands out the area list, and the WAP gateway that requests go
     * through while useProxy is set. The settings server.entry and server.proxy (system
     * properties) point them elsewhere, such as at a server on this machine.
     */
    public static String entryUrl = setting("server.entry", "http://game.example:11110");
    public static String proxyUrl = setting("server.proxy", "http://10.0.0.172:80");
    /**
     * 5000 fits in a short, whose maximum is 32767.
     */
    public static short timeoutMs = 5000;

    private static String setting(String name, String fallback) {
        String value = System.getProperty(name);
        return value != null ? value : fallback;
    }
}
