package unnamed;

public final class SessionState {

    /**
     * All fields are static, so there is one shared state for the whole session. Indexes start at
     * -1 to mean no value set.
     */
    private static boolean soundOn = false;
    private static byte musicIndex = -1;
    private static boolean vibrating = false;
    private static byte difficulty = -1;
    private static boolean finished = false;

    private static int serverIndex = -1;
    private static byte tagIndex = -1;
    private static Item2[] cards = null;

    public static boolean isRewardReady() {
        return soundOn;
    }

    public static void setRewardReady(boolean soundOn) {
        SessionState.soundOn = soundOn;
    }

    public static byte getRewardResult() {
        return musicIndex;
    }

    public static void setRewardResult(byte musicIndex) {
        SessionState.musicIndex = musicIndex;
    }

    public static boolean isDoneReady() {
        return vibrating;
    }

    public static void setDoneReady(boolean vibrating) {
        SessionState.vibrating = vibrating;
    }

    public static byte getDoneResult() {
        return difficulty;
    }

    public static void setDoneResult(byte difficulty) {
        SessionState.difficulty = difficulty;
    }

    public static boolean isFinished() {
        return finished;
    }

    public static void setFinished(boolean finished) {
        SessionState.finished = finished;
    }

    public static int getServerIndex() {
        return serverIndex;
    }

    public static byte getTagIndex() {
        return tagIndex;
    }

    /**
     * May return null before setRewards runs or after clearCards.
     */
    public static Item2[] getCards() {
        return cards;
    }

    public static void clearCards() {
        cards = null;
    }

    /**
     * Stores the three values together and marks the session as finished.
     */
    public static void setRewards(int serverIndex, byte tagIndex, Item2[] cards) {
        SessionState.serverIndex = serverIndex;
        SessionState.tagIndex = tagIndex;
        SessionState.cards = cards;
        SessionState.finished = true;
    }
}
