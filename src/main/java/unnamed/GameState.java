/*
 * Static store for replies to siege-related server requests, shared between the page that sends a
 * request and the code that later fills in the answer. Most requests pair a boolean Ready flag
 * with result fields. A page sets its flag false, sends its packet, and polls the getter until the
 * flag turns true; SiegeApplyPage does this with the apply fields and SiegeRankPage with the rank
 * fields. Numbers start at -1 and references at null until a reply sets them. The setters store
 * values as given, arrays included, without copying.
 */
package unnamed;

public final class GameState {
    /**
     * Like the other byte fields, this stays -1 until a setter is called.
     */
    private static byte siegeState = -1;
    /**
     * SiegeApplyPage clears this before its request and reads applyResult only once it is true
     * again.
     */
    private static boolean applyReady = false;
    /**
     * SiegeApplyPage turns this into a message: 0 also deducts the cost and records the city, 1 to
     * 7 each have their own text, and any other value gets a generic message.
     */
    private static byte applyResult = -1;
    /**
     * SiegeApplyPage copies this into both player stat objects when applyResult is 0.
     */
    private static int siegeCityId = -1;
    private static boolean flagsReady = false;
    private static byte flagsResult = -1;
    private static boolean taxReady = false;
    private static byte taxResult = -1;
    private static int taxCollected = -1;
    private static boolean tributeReady = false;
    private static byte tributeResult = -1;
    private static byte daysHeld = -1;
    private static byte tributeItemCount = -1;
    /**
     * The array reference itself is kept and returned, so callers share one array.
     */
    private static short[] tributeItemIds = null;
    private static byte[] tributeItemCounts = null;
    private static byte hasBonus = -1;
    private static byte bonusDays = -1;
    private static byte bonusItemCount = -1;
    private static short[] bonusItemIds = null;
    private static byte[] bonusItemCounts = null;
    private static boolean claimReady = false;
    private static byte claimResult = -1;
    private static int claimMoney = -1;
    private static int claimExp = -1;
    private static boolean lordReady = false;
    private static byte lordResult = -1;
    private static String lordGuildName = null;
    private static byte hasChallenger = -1;
    private static byte challengeToday = -1;
    private static byte challengeHour = -1;
    private static byte challengeMinute = -1;
    private static String challengerGuildName = null;
    /**
     * SiegeRankPage clears this before sending its request.
     */
    private static boolean rankReady = false;
    /**
     * Number of names SiegeRankPage lists; 0, or the initial -1, makes it show a single message
     * instead.
     */
    private static byte rankTotal = -1;
    /**
     * Must hold at least rankTotal names, because SiegeRankPage reads entries 0 to rankTotal - 1.
     */
    private static String[] rankNames = null;
    private static boolean enterReady = false;
    private static byte enterResult = -1;

    /**
     * The flags, tax, tribute, claim, lord and enter fields follow the same pattern: a ready flag
     * paired with result fields.
     */
    public static boolean getFlagsReady() {
        return flagsReady;
    }

    public static void setFlagsReady(boolean value) {
        flagsReady = value;
    }

    public static byte getFlagsResult() {
        return flagsResult;
    }

    public static void setFlagsResult(byte value) {
        flagsResult = value;
    }

    public static boolean getTaxReady() {
        return taxReady;
    }

    public static void setTaxReady(boolean value) {
        taxReady = value;
    }

    public static byte getTaxResult() {
        return taxResult;
    }

    public static void setTaxResult(byte value) {
        taxResult = value;
    }

    public static int getTaxCollected() {
        return taxCollected;
    }

    public static void setTaxCollected(int value) {
        taxCollected = value;
    }

    public static boolean getTributeReady() {
        return tributeReady;
    }

    public static void setTributeReady(boolean value) {
        tributeReady = value;
    }

    public static byte getTributeResult() {
        return tributeResult;
    }

    public static void setTributeResult(byte value) {
        tributeResult = value;
    }

    public static byte getDaysHeld() {
        return daysHeld;
    }

    public static void setDaysHeld(byte value) {
        daysHeld = value;
    }

    public static byte getTributeItemCount() {
        return tributeItemCount;
    }

    public static void setTributeItemCount(byte value) {
        tributeItemCount = value;
    }

    public static short[] getTributeItemIds() {
        return tributeItemIds;
    }

    public static void setTributeItemIds(short[] value) {
        tributeItemIds = value;
    }

    public static byte[] getTributeItemCounts() {
        return tributeItemCounts;
    }

    public static void setTributeItemCounts(byte[] value) {
        tributeItemCounts = value;
    }

    public static byte getBonusDays() {
        return bonusDays;
    }

    public static void setBonusDays(byte value) {
        bonusDays = value;
    }

    public static byte getBonusItemCount() {
        return bonusItemCount;
    }

    public static void setBonusItemCount(byte value) {
        bonusItemCount = value;
    }

    public static short[] getBonusItemIds() {
        return bonusItemIds;
    }

    public static void setBonusItemIds(short[] value) {
        bonusItemIds = value;
    }

    public static byte[] getBonusItemCounts() {
        return bonusItemCounts;
    }

    public static void setBonusItemCounts(byte[] value) {
        bonusItemCounts = value;
    }

    public static boolean getClaimReady() {
        return claimReady;
    }

    public static void setClaimReady(boolean value) {
        claimReady = value;
    }

    public static byte getClaimResult() {
        return claimResult;
    }

    public static void setClaimResult(byte value) {
        claimResult = value;
    }

    public static int getClaimMoney() {
        return claimMoney;
    }

    public static void setClaimMoney(int value) {
        claimMoney = value;
    }

    public static int getClaimExp() {
        return claimExp;
    }

    public static void setClaimExp(int value) {
        claimExp = value;
    }

    public static boolean getLordReady() {
        return lordReady;
    }

    public static void setLordReady(boolean value) {
        lordReady = value;
    }

    public static byte getLordResult() {
        return lordResult;
    }

    public static void setLordResult(byte value) {
        lordResult = value;
    }

    public static String getLordGuildName() {
        return lordGuildName;
    }

    public static void setLordGuildName(String value) {
        lordGuildName = value;
    }

    public static boolean getRankReady() {
        return rankReady;
    }

    public static void setRankReady(boolean value) {
        rankReady = value;
    }

    public static byte getRankTotal() {
        return rankTotal;
    }

    public static void setRankTotal(byte value) {
        rankTotal = value;
    }

    /**
     * Returns the stored array itself, so writes through it change the stored names.
     */
    public static String[] getRankNames() {
        return rankNames;
    }

    public static void setRankNames(String[] value) {
        rankNames = value;
    }

    public static boolean getEnterReady() {
        return enterReady;
    }

    public static void setEnterReady(boolean value) {
        enterReady = value;
    }

    public static byte getEnterResult() {
        return enterResult;
    }

    public static void setEnterResult(byte value) {
        enterResult = value;
    }

    public static boolean getApplyReady() {
        return applyReady;
    }

    /**
     * Passing false here before a new request stops showSiegeResult from reading an earlier reply.
     */
    public static void setApplyReady(boolean value) {
        applyReady = value;
    }

    public static byte getApplyResult() {
        return applyResult;
    }

    public static void setApplyResult(byte value) {
        applyResult = value;
    }

    public static byte getHasChallenger() {
        return hasChallenger;
    }

    public static void setHasChallenger(byte value) {
        hasChallenger = value;
    }

    public static byte getChallengeHour() {
        return challengeHour;
    }

    public static void setChallengeHour(byte value) {
        challengeHour = value;
    }

    public static String getChallengerGuildName() {
        return challengerGuildName;
    }

    public static void setChallengerGuildName(String value) {
        challengerGuildName = value;
    }

    public static byte getSiegeState() {
        return siegeState;
    }

    public static void setSiegeState(byte value) {
        siegeState = value;
    }

    public static byte getChallengeToday() {
        return challengeToday;
    }

    public static void setChallengeToday(byte value) {
        challengeToday = value;
    }

    public static byte getChallengeMinute() {
        return challengeMinute;
    }

    public static void setChallengeMinute(byte value) {
        challengeMinute = value;
    }

    public static byte getHasBonus() {
        return hasBonus;
    }

    public static void setHasBonus(byte value) {
        hasBonus = value;
    }

    public static int getSiegeCityId() {
        return siegeCityId;
    }

    public static void setSiegeCityId(int value) {
        siegeCityId = value;
    }
}
