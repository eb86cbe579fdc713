package unnamed;

/**
 * Marriage state, written by MessageHandler (0x2100 snapshot and the 0x8F replies) and by the
 * wedding ceremony packets 0x8F0B/0x8F0C: the marriage state (1 engaged, 2 married, 3 divorced),
 * the spouse, the wedding sites offered to the groom, the wedding result, the list of weddings
 * and the visit to one, and the names of the couple shown during a ceremony.
 */
public final class PlayerStatus {
    /**
     * Starts at 0, which is none of the states 1-3, until a snapshot or reply sets it.
     */
    private static byte marriageState;
    private static int spouseId;
    /**
     * Starts non-null, so the name can be shown before it is set; weddings' groomName and
     * brideName start null.
     */
    private static String spouseName = "";
    // Wedding sites (0x8F04): the cost is the number of 时空灵石 the site needs.
    private static boolean sitesReady;
    /**
     * Starts at -1, before any reply sets it; the same holds for weddingResult and visitResult.
     */
    private static byte sitesResult = -1;
    /**
     * Set apart from the arrays. Index i of siteIds, siteNames and siteCosts describes one site,
     * so the count must not exceed their lengths.
     */
    private static byte siteCount;
    private static byte[] siteIds;
    private static String[] siteNames;
    private static byte[] siteCosts;
    // Result of holding the wedding (0x8F06).
    private static boolean weddingReady;
    private static byte weddingResult = -1;
    // Weddings being held (0x8F08) and the visit to one (0x8F0A); no screen reads them yet.
    private static boolean weddingListReady;
    /**
     * These fields have setters only; nothing in this class reads them.
     */
    private static byte weddingCount;
    private static int[] weddingIds;
    private static int[] partnerIds;
    private static String[] groomNames;
    private static String[] brideNames;
    private static boolean visitReady;
    private static byte visitResult = -1;
    // A guest at a wedding, and the player's own ceremony.
    private static boolean visiting;
    /**
     * Separate from visiting: a guest and the couple each have their own flag.
     */
    private static boolean inCeremony;
    // The couple of the ceremony, shown over the wedding NPCs.
    private static String groomName;
    private static String brideName;

    // ---- marriage and spouse ----

    public static byte getMarriageState() {
        return marriageState;
    }

    public static void setMarriageState(byte value) {
        marriageState = value;
    }

    public static void setSpouseId(int value) {
        spouseId = value;
    }

    public static String getSpouseName() {
        return spouseName;
    }

    public static void setSpouseName(String value) {
        spouseName = value;
    }

    // ---- wedding sites ----

    public static boolean isSitesReady() {
        return sitesReady;
    }

    public static void setSitesReady(boolean value) {
        sitesReady = value;
    }

    public static byte getSitesResult() {
        return sitesResult;
    }

    public static void setSitesResult(byte value) {
        sitesResult = value;
    }

    public static byte getSiteCount() {
        return siteCount;
    }

    public static void setSiteCount(byte value) {
        siteCount = value;
    }

    public static byte[] getSiteIds() {
        return siteIds;
    }

    public static void setSiteIds(byte[] value) {
        // Keeps the array passed in, not a copy. Later changes to it show through getSiteIds; the
        // other array setters behave the same way.
        siteIds = value;
    }

    public static String[] getSiteNames() {
        return siteNames;
    }

    public static void setSiteNames(String[] value) {
        siteNames = value;
    }

    public static byte[] getSiteCosts() {
        return siteCosts;
    }

    public static void setSiteCosts(byte[] value) {
        siteCosts = value;
    }

    // ---- holding the wedding ----

    public static boolean isWeddingReady() {
        return weddingReady;
    }

    public static void setWeddingReady(boolean value) {
        weddingReady = value;
    }

    public static byte getWeddingResult() {
        return weddingResult;
    }

    public static void setWeddingResult(byte value) {
        weddingResult = value;
    }

    // ---- weddings being held, and visiting one ----

    public static void setWeddingListReady(boolean value) {
        weddingListReady = value;
    }

    public static void setWeddingCount(byte value) {
        weddingCount = value;
    }

    public static void setWeddingIds(int[] value) {
        weddingIds = value;
    }

    public static void setWeddingPartnerIds(int[] value) {
        partnerIds = value;
    }

    public static void setGroomNames(String[] value) {
        groomNames = value;
    }

    public static void setBrideNames(String[] value) {
        brideNames = value;
    }

    public static void setVisitReady(boolean value) {
        visitReady = value;
    }

    public static void setVisitResult(byte value) {
        visitResult = value;
    }

    public static void setVisiting(boolean value) {
        visiting = value;
    }

    /** The end of a ceremony ends a visit. */
    public static boolean isVisiting() {
        return visiting;
    }

    // ---- the player's own ceremony ----

    public static boolean isInCeremony() {
        return inCeremony;
    }

    public static void setInCeremony(boolean value) {
        inCeremony = value;
    }

    /** The groom's name, shown for the %eb/%hb title. */
    public static String getGroomName() {
        return groomName;
    }

    public static void setGroomName(String value) {
        groomName = value;
    }

    /** The bride's name, shown for the %eg/%hg title. */
    public static String getBrideName() {
        return brideName;
    }

    public static void setBrideName(String value) {
        brideName = value;
    }
}
