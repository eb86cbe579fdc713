/*
 * Holds guild state in static fields with no instances or locking. Most actions have a ready flag
 * paired with a result byte, set separately through setters. The member list is stored as four
 * parallel arrays with a count. The guild info figures and the promotion code are read only
 * through private getters, which feed buildGuildInfo and buildPromoteMessage. Those two methods
 * turn the stored values into text, separating lines with "/m". The static block fixes every
 * starting value: the first eight action results start at -1, while the reward, info, exchange and
 * transfer results start at 0.
 */
package unnamed;

public final class GuildData2 {
    /**
     * Three fixed names. Nothing in this class indexes the array, so callers decide how a rank
     * value maps to an entry.
     */
    public static final String[] rankNames = new String[]{"\u6210\u5458", "\u62a4\u6cd5", "\u5e2e\u4e3b"};
    /**
     * Starts at 0 with guildName empty, which is the same pair that setGuildId(0) produces.
     */
    private static int guildId;
    private static String guildName;
    private static byte rank;
    /**
     * Each ready flag is set independently of its result byte, so a reader that checks the flag
     * only sees the last result that was written before it.
     */
    private static boolean createResultReady;
    private static byte createResult;
    private static boolean joinReplied;
    /**
     * Written through setApplyResult and read through getJoinResult; no setter carries the field's
     * own name.
     */
    private static byte joinResult;
    private static boolean applicationPending;
    /**
     * The applicant fields start at -1, with an empty name, and are written one by one. A reader
     * has to wait for applicationPending to know that they belong together.
     */
    private static int applicantId;
    private static String applicantName;
    private static byte applicantRace;
    private static byte applicantGender;
    private static boolean supportReady;
    private static byte supportResult;
    private static boolean quitResultReady;
    /**
     * Written through setLeaveResult and read through getQuitResult.
     */
    private static byte quitResult;
    private static boolean disbandResultReady;
    private static byte disbandResult;
    private static boolean kickDone;
    private static byte kickResult;
    private static boolean noticeResultReady;
    private static byte noticeResult;
    private static boolean officerReady;
    private static byte officerResult;
    private static boolean memberListReady;
    /**
     * Number of live rows in memberIds, memberNames, memberRanks and memberOnline. These four
     * arrays are kept parallel by index.
     */
    private static byte memberCount;
    private static int[] memberIds;
    private static String[] memberNames;
    private static byte[] memberRanks;
    /**
     * One byte per member, kept at the same index as memberIds, memberNames and memberRanks.
     */
    private static byte[] memberOnline;
    private static boolean noticeReceived;
    private static String notice;
    private static boolean guildListReady;
    /**
     * guildIds and guildNames share indexes up to guildCount. The ids here are shorts, while
     * guildId itself is an int.
     */
    private static byte guildCount;
    private static short[] guildIds;
    private static String[] guildNames;
    private static boolean rewardLoaded;
    /**
     * Starts at 0, unlike the earlier action results, which start at -1.
     */
    private static byte rewardResult;
    private static byte rewardCount;
    private static Item2[] rewardItems;
    private static boolean upgradeResultReady;
    /**
     * Read only by buildPromoteMessage: 0 to 8 select a message, and any other value gives empty
     * text.
     */
    private static byte promoteCode;
    private static byte promoteLevel;
    private static boolean infoReady;
    private static byte infoResult;
    /**
     * The info figures below are written through setInfo* setters whose names differ from the
     * fields. They are read only through private getters used by buildGuildInfo.
     */
    private static byte guildLevel;
    private static byte memberUsed;
    private static byte memberMax;
    private static byte protect;
    private static byte protectMax;
    private static int popularity;
    private static int materialStore;
    private static int fundStore;
    private static int weaponStore;
    private static boolean exchangeReady;
    private static byte exchangeResult;
    /**
     * The exchange fields are written one at a time with no shared check, so a reader relies on
     * exchangeReady to know when they are complete.
     */
    private static byte exchangeCategory;
    private static int stockIncrease;
    private static int popularityIncrease;
    private static boolean transferResultReady;
    private static byte transferResult;

    public static int getGuildId() {
        return guildId;
    }

    /**
     * A nonzero id leaves guildName as it was. A name set before setGuildId(0) is overwritten with
     * "", so when the id and the name change together, the name must be set after the id.
     */
    public static void setGuildId(int value) {
        guildId = value;
        // A guild id of 0 also resets guildName to the empty string.
        if (value == 0) {
            guildName = "";
        }

    }

    public static String getGuildName() {
        return guildName;
    }

    public static void setGuildName(String value) {
        guildName = value;
    }

    public static void setRank(byte value) {
        rank = value;
    }

    public static byte getRank() {
        return rank;
    }

    public static boolean isCreateResultReady() {
        return createResultReady;
    }

    public static void setCreateResultReady(boolean value) {
        createResultReady = value;
    }

    public static byte getCreateResult() {
        return createResult;
    }

    public static void setCreateResult(byte value) {
        createResult = value;
    }

    public static boolean isJoinReplied() {
        return joinReplied;
    }

    public static void setJoinReplied(boolean value) {
        joinReplied = value;
    }

    public static byte getJoinResult() {
        return joinResult;
    }

    /**
     * Stores into joinResult, the field returned by getJoinResult.
     */
    public static void setApplyResult(byte value) {
        joinResult = value;
    }

    public static boolean isApplicationPending() {
        return applicationPending;
    }

    public static void setApplicationPending(boolean value) {
        applicationPending = value;
    }

    public static int getApplicantId() {
        return applicantId;
    }

    public static void setApplicantId(int value) {
        applicantId = value;
    }

    public static String getApplicantName() {
        return applicantName;
    }

    public static void setApplicantName(String value) {
        applicantName = value;
    }

    public static byte getApplicantRace() {
        return applicantRace;
    }

    public static void setApplicantRace(byte value) {
        applicantRace = value;
    }

    public static byte getApplicantGender() {
        return applicantGender;
    }

    public static void setApplicantGender(byte value) {
        applicantGender = value;
    }

    public static boolean isSupportReady() {
        return supportReady;
    }

    public static void setSupportReady(boolean value) {
        supportReady = value;
    }

    public static byte getSupportResult() {
        return supportResult;
    }

    public static void setSupportResult(byte value) {
        supportResult = value;
    }

    public static boolean isQuitResultReady() {
        return quitResultReady;
    }

    public static void setQuitResultReady(boolean value) {
        quitResultReady = value;
    }

    public static byte getQuitResult() {
        return quitResult;
    }

    /**
     * Stores into quitResult, the field returned by getQuitResult.
     */
    public static void setLeaveResult(byte value) {
        quitResult = value;
    }

    public static boolean isDisbandResultReady() {
        return disbandResultReady;
    }

    public static void setDisbandResultReady(boolean value) {
        disbandResultReady = value;
    }

    public static byte getDisbandResult() {
        return disbandResult;
    }

    public static void setDisbandResult(byte value) {
        disbandResult = value;
    }

    public static boolean isKickDone() {
        return kickDone;
    }

    public static void setKickDone(boolean value) {
        kickDone = value;
    }

    public static byte getKickResult() {
        return kickResult;
    }

    public static void setKickResult(byte value) {
        kickResult = value;
    }

    public static boolean isNoticeResultReady() {
        return noticeResultReady;
    }

    public static void setNoticeResultReady(boolean value) {
        noticeResultReady = value;
    }

    public static byte getNoticeResult() {
        return noticeResult;
    }

    public static void setNoticeResult(byte value) {
        noticeResult = value;
    }

    public static boolean isOfficerReady() {
        return officerReady;
    }

    public static void setOfficerReady(boolean value) {
        officerReady = value;
    }

    public static byte getOfficerResult() {
        return officerResult;
    }

    public static void setOfficerResult(byte value) {
        officerResult = value;
    }

    public static boolean isMemberListReady() {
        return memberListReady;
    }

    public static void setMemberListReady(boolean value) {
        memberListReady = value;
    }

    public static byte getMemberCount() {
        return memberCount;
    }

    /**
     * Only the count changes here. The arrays are not resized, so the count must not exceed the
     * length of the four member arrays, or indexing up to it throws.
     */
    public static void setMemberCount(byte value) {
        memberCount = value;
    }

    public static int[] getMemberIds() {
        return memberIds;
    }

    public static void setMemberIds(int[] value) {
        memberIds = value;
    }

    public static String[] getMemberNames() {
        return memberNames;
    }

    public static void setMemberNames(String[] value) {
        memberNames = value;
    }

    public static byte[] getMemberRanks() {
        return memberRanks;
    }

    public static void setMemberRanks(byte[] value) {
        memberRanks = value;
    }

    /**
     * No bounds check: the position must be inside memberRanks, and memberRanks must not be
     * null.
     */
    public static void setMemberRankAt(int position, byte rank) {
        memberRanks[position] = rank;
    }

    public static byte[] getMemberOnline() {
        return memberOnline;
    }

    public static void setMemberOnline(byte[] value) {
        memberOnline = value;
    }

    /**
     * memberCount is left unchanged. Callers that want the list to read as empty must also call
     * setMemberCount(0).
     */
    public static void clearArrays() {
        memberIds = null;
        memberRanks = null;
        memberNames = null;
        memberOnline = null;
    }

    /**
     * Shifts every row after the position down by one across all four arrays. For example, with
     * memberCount 4 and position 1, rows 2 and 3 move to 1 and 2 and the count becomes 3. Index 3
     * still holds the old last row as a stale copy past the count. A position at or after the last
     * row skips the loop but still lowers the count.
     */
    public static void removeMember(int position) {
        int last = memberCount - 1;

        for(int i = position; i < last; ++i) {
            memberIds[i] = memberIds[i + 1];
            memberNames[i] = memberNames[i + 1];
            memberRanks[i] = memberRanks[i + 1];
            memberOnline[i] = memberOnline[i + 1];
        }

        // The count drops only after the shift, because the loop bound was taken from the old
        // count.
        --memberCount;
    }

    public static boolean isNoticeReceived() {
        return noticeReceived;
    }

    public static void setNoticeReceived(boolean value) {
        noticeReceived = value;
    }

    public static String getNotice() {
        return notice;
    }

    public static void setNotice(String value) {
        notice = value;
    }

    public static boolean isGuildListReady() {
        return guildListReady;
    }

    public static void setGuildListReady(boolean value) {
        guildListReady = value;
    }

    public static byte getGuildCount() {
        return guildCount;
    }

    public static void setGuildCount(byte value) {
        guildCount = value;
    }

    public static short[] getGuildIds() {
        return guildIds;
    }

    public static void setGuildIds(short[] value) {
        guildIds = value;
    }

    public static String[] getGuildNames() {
        return guildNames;
    }

    public static void setGuildNames(String[] value) {
        guildNames = value;
    }

    public static boolean isRewardLoaded() {
        return rewardLoaded;
    }

    public static void setRewardLoaded(boolean value) {
        rewardLoaded = value;
    }

    public static byte getRewardResult() {
        return rewardResult;
    }

    public static void setRewardResult(byte value) {
        rewardResult = value;
    }

    public static byte getRewardCount() {
        return rewardCount;
    }

    public static void setRewardCount(byte value) {
        rewardCount = value;
    }

    public static Item2[] getRewardItems() {
        return rewardItems;
    }

    public static void setRewardItems(Item2[] value) {
        rewardItems = value;
    }

    /**
     * Only the array is dropped; rewardCount keeps its value.
     */
    public static void clearRewardItems() {
        rewardItems = null;
    }

    public static boolean isUpgradeResultReady() {
        return upgradeResultReady;
    }

    public static void setUpgradeResultReady(boolean value) {
        upgradeResultReady = value;
    }

    /**
     * Private, like the other info getters: only buildPromoteMessage and buildGuildInfo read these
     * values.
     */
    private static byte getPromoteCode() {
        return promoteCode;
    }

    public static void setPromoteCode(byte value) {
        promoteCode = value;
    }

    private static byte getPromoteLevel() {
        return promoteLevel;
    }

    public static void setPromoteLevel(byte value) {
        promoteLevel = value;
    }

    public static boolean isInfoReady() {
        return infoReady;
    }

    public static void setInfoReady(boolean value) {
        infoReady = value;
    }

    public static byte getInfoResult() {
        return infoResult;
    }

    public static void setInfoResult(byte value) {
        infoResult = value;
    }

    private static byte getGuildLevel() {
        return guildLevel;
    }

    /**
     * Stores into guildLevel, which buildGuildInfo prints on its level line.
     */
    public static void setInfoLevel(byte value) {
        guildLevel = value;
    }

    private static byte getMemberUsed() {
        return memberUsed;
    }

    /**
     * Stores into memberUsed, which is separate from memberCount of the member list; the two are
     * not kept in step here.
     */
    public static void setInfoMemberCount(byte value) {
        memberUsed = value;
    }

    private static byte getMemberMax() {
        return memberMax;
    }

    /**
     * Stores into memberMax, printed after memberUsed as "used/max".
     */
    public static void setInfoMaxMembers(byte value) {
        memberMax = value;
    }

    private static byte getProtect() {
        return protect;
    }

    public static void setInfoProtect(byte value) {
        protect = value;
    }

    private static byte getProtectMax() {
        return protectMax;
    }

    public static void setInfoProtectMax(byte value) {
        protectMax = value;
    }

    private static int getPopularity() {
        return popularity;
    }

    public static void setInfoPopularity(int value) {
        popularity = value;
    }

    private static int getMaterialStore() {
        return materialStore;
    }

    public static void setInfoMaterialStore(int value) {
        materialStore = value;
    }

    private static int getFundStore() {
        return fundStore;
    }

    public static void setInfoFundStore(int value) {
        fundStore = value;
    }

    private static int getWeaponStore() {
        return weaponStore;
    }

    public static void setInfoWeaponStore(int value) {
        weaponStore = value;
    }

    public static boolean isExchangeReady() {
        return exchangeReady;
    }

    public static void setExchangeReady(boolean value) {
        exchangeReady = value;
    }

    public static byte getExchangeResult() {
        return exchangeResult;
    }

    public static void setExchangeResult(byte value) {
        exchangeResult = value;
    }

    public static byte getExchangeCategory() {
        return exchangeCategory;
    }

    public static void setExchangeCategory(byte value) {
        exchangeCategory = value;
    }

    public static int getStockIncrease() {
        return stockIncrease;
    }

    public static void setStockIncrease(int value) {
        stockIncrease = value;
    }

    public static int getPopularityIncrease() {
        return popularityIncrease;
    }

    public static void setPopularityIncrease(int value) {
        popularityIncrease = value;
    }

    // Store values are shown as "??" unless showStores is set.
    public static StringBuffer buildGuildInfo(boolean showStores, String header) {
        // Builds the header followed by seven labeled lines, each ending in "/m". The byte and int
        // figures are appended as decimal text through StringBuffer's int overload, so a negative
        // byte prints with a minus sign. For example, with memberUsed 10 and memberMax 20, the
        // member line reads its label, then "10/20", then "/m". The three store lines show "??"
        // instead of their numbers when showStores is false.
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(header);
        buffer.append("/m");
        buffer.append("\u7b49\u7ea7:");
        buffer.append(getGuildLevel());
        buffer.append("\u7ea7");
        buffer.append("/m");
        buffer.append("\u4eba\u6570:");
        buffer.append(getMemberUsed());
        buffer.append("/");
        buffer.append(getMemberMax());
        buffer.append("/m");
        buffer.append("\u62a4\u6cd5:");
        buffer.append(getProtect());
        buffer.append("/");
        buffer.append(getProtectMax());
        buffer.append("/m");
        buffer.append("\u4eba\u6c14\u503c:");
        buffer.append(getPopularity());
        buffer.append("/m");
        buffer.append("\u7269\u8d44\u50a8\u5907:");
        // Each of the three store lines tests showStores on its own, so all three either show
        // their numbers or all show "??".
        if (showStores) {
            buffer.append(getMaterialStore());
        } else {
            buffer.append("??");
        }

        buffer.append("/m");
        buffer.append("\u8d44\u91d1\u50a8\u5907:");
        if (showStores) {
            buffer.append(getFundStore());
        } else {
            buffer.append("??");
        }

        buffer.append("/m");
        buffer.append("\u5175\u5668\u50a8\u5907:");
        if (showStores) {
            buffer.append(getWeaponStore());
        } else {
            buffer.append("??");
        }

        // The buffer always ends in "/m", whatever the flags are.
        buffer.append("/m");
        return buffer;
    }

    /**
     * Picks one message by promoteCode. Code 0 appends promoteLevel to its text; for example, a
     * level of 5 ends the message with "5". Codes 1 to 8 give fixed texts, and any other code,
     * including a negative one, gives an empty buffer.
     */
    public static StringBuffer buildPromoteMessage() {
        StringBuffer buffer;
        byte result;
        (buffer = new StringBuffer()).append((result = getPromoteCode()) == 0 ? "\u5e2e\u6d3e\u5347\u7ea7\u6210\u529f,\u5f53\u524d\u5e2e\u6d3e\u7b49\u7ea7\u4e3a" + getPromoteLevel() : (result == 1 ? "\u4e0d\u662f\u5e2e\u4e3b,\u65e0\u6cd5\u5347\u7ea7\u5e2e\u6d3e" : (result == 2 ? "\u4eba\u6c14\u4e0d\u8db3,\u65e0\u6cd5\u5347\u7ea7\u5e2e\u6d3e" : (result == 3 ? "\u5347\u7ea7\u9053\u5177\u4e0d\u591f" : (result == 4 ? "\u5df2\u5230\u6700\u9ad8\u7b49\u7ea7,\u65e0\u6cd5\u518d\u5347\u7ea7" : (result == 5 ? "\u60a8\u7684\u5e2e\u6d3e\u7b49\u7ea7\u964d\u4f4e\u4e86" : (result == 6 ? "\u8d44\u91d1\u50a8\u5907\u4e0d\u591f" : (result == 7 ? "\u6b66\u5668\u50a8\u5907\u4e0d\u591f" : (result == 8 ? "\u7269\u8d44\u50a8\u5907\u4e0d\u591f" : "")))))))));
        return buffer;
    }

    public static boolean isTransferResultReady() {
        return transferResultReady;
    }

    public static void setTransferResultReady(boolean value) {
        transferResultReady = value;
    }

    public static byte getTransferResult() {
        return transferResult;
    }

    public static void setTransferResult(byte value) {
        transferResult = value;
    }

    static {
        guildId = 0;
        guildName = "";
        rank = 0;
        createResultReady = false;
        createResult = -1;
        joinReplied = false;
        joinResult = -1;
        applicationPending = false;
        applicantId = -1;
        applicantName = "";
        applicantRace = -1;
        applicantGender = -1;
        supportReady = false;
        supportResult = -1;
        quitResultReady = false;
        quitResult = -1;
        disbandResultReady = false;
        disbandResult = -1;
        kickDone = false;
        kickResult = -1;
        noticeResultReady = false;
        noticeResult = -1;
        officerReady = false;
        officerResult = -1;
        memberListReady = false;
        // The member list starts empty, with a count of 0 and null arrays, and the guild list and
        // rewards start the same way.
        memberCount = 0;
        memberIds = null;
        memberNames = null;
        memberRanks = null;
        memberOnline = null;
        noticeReceived = false;
        notice = "";
        guildListReady = false;
        guildCount = 0;
        guildIds = null;
        guildNames = null;
        rewardLoaded = false;
        rewardResult = 0;
        rewardCount = 0;
        rewardItems = null;
        upgradeResultReady = false;
        promoteCode = 0;
        promoteLevel = 0;
        infoReady = false;
        infoResult = 0;
        guildLevel = 0;
        memberUsed = 0;
        memberMax = 0;
        protect = 0;
        protectMax = 0;
        popularity = 0;
        materialStore = 0;
        fundStore = 0;
        weaponStore = 0;
        exchangeReady = false;
        exchangeResult = 0;
        exchangeCategory = 0;
        stockIncrease = 0;
        popularityIncrease = 0;
        transferResultReady = false;
        transferResult = 0;
    }
}
