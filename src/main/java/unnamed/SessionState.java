package unnamed;

public final class SessionState {

    /**
     * All fields are static, so there is one shared state for the whole session. The answers, the
     * money and the count start at -1 to mean no value set.
     */
    private static boolean partnerAnswered = false;
    private static byte partnerAnswer = -1;
    private static boolean tradeEnded = false;
    private static byte tradeResult = -1;
    private static boolean offerReceived = false;

    private static int partnerMoney = -1;
    private static byte partnerItemCount = -1;
    private static Item2[] partnerItems = null;

    public static boolean isPartnerAnswered() {
        return partnerAnswered;
    }

    public static void setPartnerAnswered(boolean partnerAnswered) {
        SessionState.partnerAnswered = partnerAnswered;
    }

    public static byte getPartnerAnswer() {
        return partnerAnswer;
    }

    public static void setPartnerAnswer(byte partnerAnswer) {
        SessionState.partnerAnswer = partnerAnswer;
    }

    public static boolean isTradeEnded() {
        return tradeEnded;
    }

    public static void setTradeEnded(boolean tradeEnded) {
        SessionState.tradeEnded = tradeEnded;
    }

    public static byte getTradeResult() {
        return tradeResult;
    }

    public static void setTradeResult(byte tradeResult) {
        SessionState.tradeResult = tradeResult;
    }

    public static boolean isOfferReceived() {
        return offerReceived;
    }

    public static void setOfferReceived(boolean offerReceived) {
        SessionState.offerReceived = offerReceived;
    }

    public static int getPartnerMoney() {
        return partnerMoney;
    }

    public static byte getPartnerItemCount() {
        return partnerItemCount;
    }

    /**
     * May return null before setPartnerOffer runs or after clearPartnerItems.
     */
    public static Item2[] getPartnerItems() {
        return partnerItems;
    }

    public static void clearPartnerItems() {
        partnerItems = null;
    }

    /**
     * Stores the partner's offer and marks it as received.
     */
    public static void setPartnerOffer(int money, byte itemCount, Item2[] items) {
        SessionState.partnerMoney = money;
        SessionState.partnerItemCount = itemCount;
        SessionState.partnerItems = items;
        SessionState.offerReceived = true;
    }
}
