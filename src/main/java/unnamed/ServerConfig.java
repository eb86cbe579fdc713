package unnamed;

public final class ServerConfig {
    /**
     * Host and port are fixed at compile time.
     */
    public static String serverUrl = "http://server.example:11110";
    public static boolean debugEnabled = true;
    /**
     * 5000 fits in a short, whose maximum is 32767.
     */
    public static short timeoutMs = 5000;
}
