package unnamed;

public final class GuildData2 {
    /**
     * Title strings indexed 0 to 2.
     */
    public static final String[] rankNames = new String[]{"\u6210\u5458", "\u62a4\u6cd5", "\u5e2e\u4e3b"};
    private static int guildId;
    private static String guildName;
    private static byte rank;
    private static boolean flagE;
    private static byte levelA;
    private static boolean flagG;
    private static byte byteH;
    private static boolean applicationPending;
    private static int applicantId;
    private static String applicantName;
    private static byte applicantRace;
    private static byte applicantGender;
    private static boolean flagN;
    private static byte rankO;
    private static boolean flagP;
    private static byte valueQ;
    private static boolean flagR;
    private static byte byteS;
    private static boolean flagT;
    private static byte byteU;
    private static boolean flagV;
    private static byte byteW;
    private static boolean flagX;
    private static byte byteY;
    private static boolean memberListReady;
    /**
     * Number of live rows in memberIds, memberNames, memberRanks and memberOnline. These four
     * arrays are kept parallel by index.
     */
    private static byte memberCount;
    private static int[] memberIds;
    private static String[] memberNames;
    private static byte[] memberRanks;
    private static byte[] memberOnline;
    private static boolean noticeReceived;
    private static String notice;
    private static boolean flagH;
    private static byte mode;
    private static short[] costs;
    private static String[] labels;
    private static boolean flagL;
    private static byte byteM;
    private static byte byteN;
    private static Item2[] records;
    private static boolean flagP2;
    private static byte promoteCode;
    private static byte promoteLevel;
    private static boolean flagS;
    private static byte byteT;
    private static byte guildLevel;
    private static byte memberUsed;
    private static byte memberMax;
    private static byte protect;
    private static byte protectMax;
    private static int energy;
    private static int materialStore;
    private static int fundStore;
    private static int weaponStore;
    private static boolean flagAd;
    private static byte byteAe;
    private static byte byteAf;
    private static int intAg;
    private static int intAh;
    private static boolean flagAi;
    private static byte byteAj;

    public static int getGuildId() {
        return guildId;
    }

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
        return flagE;
    }

    public static void setCreateResultReady(boolean value) {
        flagE = value;
    }

    public static void setCreateReady(boolean value) {
        flagE = value;
    }

    public static byte getCreateResult() {
        return levelA;
    }

    public static void setCreateResult(byte value) {
        levelA = value;
    }

    public static boolean isJoinReplied() {
        return flagG;
    }

    public static void setJoinReplied(boolean value) {
        flagG = value;
    }

    public static void setApplyReady(boolean value) {
        flagG = value;
    }

    public static byte getJoinResult() {
        return byteH;
    }

    public static void setApplyResult(byte value) {
        byteH = value;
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

    public static boolean isFlagN() {
        return flagN;
    }

    public static void setFlagN(boolean value) {
        flagN = value;
    }

    public static void setInviteReplyReady(boolean value) {
        flagN = value;
    }

    public static byte getRankO() {
        return rankO;
    }

    public static void setInviteReplyResult(byte value) {
        rankO = value;
    }

    public static boolean isQuitResultReady() {
        return flagP;
    }

    public static void setQuitResultReady(boolean value) {
        flagP = value;
    }

    public static void setLeaveReady(boolean value) {
        flagP = value;
    }

    public static byte getQuitResult() {
        return valueQ;
    }

    public static void setLeaveResult(byte value) {
        valueQ = value;
    }

    public static boolean isDisbandResultReady() {
        return flagR;
    }

    public static void setDisbandResultReady(boolean value) {
        flagR = value;
    }

    public static void setDisbandReady(boolean value) {
        flagR = value;
    }

    public static byte getDisbandResult() {
        return byteS;
    }

    public static void setDisbandResult(byte value) {
        byteS = value;
    }

    public static boolean isKickDone() {
        return flagT;
    }

    public static void setKickDone(boolean value) {
        flagT = value;
    }

    public static void setPromoteReady(boolean value) {
        flagT = value;
    }

    public static byte getKickResult() {
        return byteU;
    }

    public static void setPromoteResult(byte value) {
        byteU = value;
    }

    public static boolean isNoticeResultReady() {
        return flagV;
    }

    public static void setNoticeResultReady(boolean value) {
        flagV = value;
    }

    public static void setDemoteReady(boolean value) {
        flagV = value;
    }

    public static byte getNoticeResult() {
        return byteW;
    }

    public static void setDemoteResult(byte value) {
        byteW = value;
    }

    public static boolean isFlagX() {
        return flagX;
    }

    public static void setFlagX(boolean value) {
        flagX = value;
    }

    public static void setTransferReady(boolean value) {
        flagX = value;
    }

    public static byte getByteY() {
        return byteY;
    }

    public static void setTransferResult(byte value) {
        byteY = value;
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
     * Does not reset memberCount, so a caller must not read rows afterwards using the old count.
     */
    public static void clearArrays() {
        memberIds = null;
        memberRanks = null;
        memberNames = null;
        memberOnline = null;
    }

    /**
     * Shifts every later member down one place in all four arrays and decrements memberCount. The
     * old last row keeps a stale copy.
     */
    public static void removeMember(int position) {
        // With 5 members and position 1, rows 2 to 4 move to rows 1 to 3 and the count becomes 4.
        int last = memberCount - 1;

        for(int i = position; i < last; ++i) {
            memberIds[i] = memberIds[i + 1];
            memberNames[i] = memberNames[i + 1];
            memberRanks[i] = memberRanks[i + 1];
            memberOnline[i] = memberOnline[i + 1];
        }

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

    public static boolean isFlagH() {
        return flagH;
    }

    public static void setFlagH(boolean value) {
        flagH = value;
    }

    public static boolean isListLoaded() {
        return flagH;
    }

    public static void setListLoaded(boolean value) {
        flagH = value;
    }

    public static void setGuildListReady(boolean value) {
        flagH = value;
    }

    public static byte getMode() {
        return mode;
    }

    public static void setGuildCount(byte value) {
        mode = value;
    }

    public static short[] getCosts() {
        return costs;
    }

    public static void setGuildIds(short[] value) {
        costs = value;
    }

    public static String[] getLabels() {
        return labels;
    }

    public static void setGuildNames(String[] value) {
        labels = value;
    }

    public static boolean isRewardLoaded() {
        return flagL;
    }

    public static void setRewardLoaded(boolean value) {
        flagL = value;
    }

    public static void setStoreReady(boolean value) {
        flagL = value;
    }

    public static byte getRewardResult() {
        return byteM;
    }

    public static void setStoreResult(byte value) {
        byteM = value;
    }

    public static byte getRewardCount() {
        return byteN;
    }

    public static void setStoreCount(byte value) {
        byteN = value;
    }

    public static Item2[] getRecords() {
        return records;
    }

    public static void setStoreItems(Item2[] value) {
        records = value;
    }

    public static void clearRecords() {
        records = null;
    }

    public static boolean isUpgradeResultReady() {
        return flagP2;
    }

    public static void setUpgradeResultReady(boolean value) {
        flagP2 = value;
    }

    public static void setDonationReady(boolean value) {
        flagP2 = value;
    }

    /**
     * The private getters below are read only by the message builders in this class; other classes
     * can only set these values.
     */
    private static byte getPromoteCode() {
        return promoteCode;
    }

    public static void setDonationResult(byte value) {
        promoteCode = value;
    }

    private static byte getPromoteLevel() {
        return promoteLevel;
    }

    public static void setDonationLevel(byte value) {
        promoteLevel = value;
    }

    public static boolean isResultReady() {
        return flagS;
    }

    public static void setFlagS(boolean value) {
        flagS = value;
    }

    public static void setInfoReady(boolean value) {
        flagS = value;
    }

    public static byte getByteT() {
        return byteT;
    }

    public static void setInfoResult(byte value) {
        byteT = value;
    }

    private static byte getGuildLevel() {
        return guildLevel;
    }

    public static void setInfoLevel(byte value) {
        guildLevel = value;
    }

    private static byte getMemberUsed() {
        return memberUsed;
    }

    public static void setInfoMemberCount(byte value) {
        memberUsed = value;
    }

    private static byte getMemberMax() {
        return memberMax;
    }

    public static void setInfoMaxMembers(byte value) {
        memberMax = value;
    }

    private static byte getProtect() {
        return protect;
    }

    public static void setInfoCityCount(byte value) {
        protect = value;
    }

    private static byte getProtectMax() {
        return protectMax;
    }

    public static void setInfoFlag(byte value) {
        protectMax = value;
    }

    private static int getEnergy() {
        return energy;
    }

    public static void setInfoFunds(int value) {
        energy = value;
    }

    private static int getMaterialStore() {
        return materialStore;
    }

    public static void setInfoHonor(int value) {
        materialStore = value;
    }

    private static int getFundStore() {
        return fundStore;
    }

    public static void setInfoUpkeep(int value) {
        fundStore = value;
    }

    private static int getWeaponStore() {
        return weaponStore;
    }

    public static void setInfoContribution(int value) {
        weaponStore = value;
    }

    public static boolean isExchangeReady() {
        return flagAd;
    }

    public static void setExchangeReady(boolean value) {
        flagAd = value;
    }

    public static void setTerritoryReady(boolean value) {
        flagAd = value;
    }

    public static byte getExchangeResult() {
        return byteAe;
    }

    public static void setTerritoryResult(byte value) {
        byteAe = value;
    }

    public static byte getExchangeCategory() {
        return byteAf;
    }

    public static void setTerritoryLevel(byte value) {
        byteAf = value;
    }

    public static int getStockIncrease() {
        return intAg;
    }

    public static void setTerritoryTax(int value) {
        intAg = value;
    }

    public static int getPopularityIncrease() {
        return intAh;
    }

    public static void setTerritoryFunds(int value) {
        intAh = value;
    }

    // Store values are shown as "??" unless showStores is set.
    public static StringBuffer buildGuildInfo(boolean showStores, String header) {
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
        buffer.append(getEnergy());
        buffer.append("/m");
        buffer.append("\u7269\u8d44\u50a8\u5907:");
        // All three store values follow the same showStores rule.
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

        buffer.append("/m");
        return buffer;
    }

    /**
     * Maps promoteCode 0 to 8 to a message; only code 0 includes the level. Any other code gives
     * an empty buffer.
     */
    public static StringBuffer buildPromoteMessage() {
        StringBuffer buffer;
        byte result;
        (buffer = new StringBuffer()).append((result = getPromoteCode()) == 0 ? "\u5e2e\u6d3e\u5347\u7ea7\u6210\u529f,\u5f53\u524d\u5e2e\u6d3e\u7b49\u7ea7\u4e3a" + getPromoteLevel() : (result == 1 ? "\u4e0d\u662f\u5e2e\u4e3b,\u65e0\u6cd5\u5347\u7ea7\u5e2e\u6d3e" : (result == 2 ? "\u4eba\u6c14\u4e0d\u8db3,\u65e0\u6cd5\u5347\u7ea7\u5e2e\u6d3e" : (result == 3 ? "\u5347\u7ea7\u9053\u5177\u4e0d\u591f" : (result == 4 ? "\u5df2\u5230\u6700\u9ad8\u7b49\u7ea7,\u65e0\u6cd5\u518d\u5347\u7ea7" : (result == 5 ? "\u60a8\u7684\u5e2e\u6d3e\u7b49\u7ea7\u964d\u4f4e\u4e86" : (result == 6 ? "\u8d44\u91d1\u50a8\u5907\u4e0d\u591f" : (result == 7 ? "\u6b66\u5668\u50a8\u5907\u4e0d\u591f" : (result == 8 ? "\u7269\u8d44\u50a8\u5907\u4e0d\u591f" : "")))))))));
        return buffer;
    }

    public static StringBuffer getDonationText() {
        return buildPromoteMessage();
    }

    public static boolean isTransferResultReady() {
        return flagAi;
    }

    public static void setUpgradeReady(boolean value) {
        flagAi = value;
    }

    public static byte getTransferResult() {
        return byteAj;
    }

    public static void setUpgradeResult(byte value) {
        byteAj = value;
    }

    static {
        guildId = 0;
        guildName = "";
        rank = 0;
        flagE = false;
        levelA = -1;
        flagG = false;
        byteH = -1;
        applicationPending = false;
        applicantId = -1;
        applicantName = "";
        applicantRace = -1;
        applicantGender = -1;
        flagN = false;
        rankO = -1;
        flagP = false;
        valueQ = -1;
        flagR = false;
        byteS = -1;
        flagT = false;
        byteU = -1;
        flagV = false;
        byteW = -1;
        flagX = false;
        byteY = -1;
        memberListReady = false;
        memberCount = 0;
        memberIds = null;
        memberNames = null;
        memberRanks = null;
        memberOnline = null;
        noticeReceived = false;
        notice = "";
        flagH = false;
        mode = 0;
        costs = null;
        labels = null;
        flagL = false;
        byteM = 0;
        byteN = 0;
        records = null;
        flagP2 = false;
        promoteCode = 0;
        promoteLevel = 0;
        flagS = false;
        byteT = 0;
        guildLevel = 0;
        memberUsed = 0;
        memberMax = 0;
        protect = 0;
        protectMax = 0;
        energy = 0;
        materialStore = 0;
        fundStore = 0;
        weaponStore = 0;
        flagAd = false;
        byteAe = 0;
        byteAf = 0;
        intAg = 0;
        intAh = 0;
        flagAi = false;
        byteAj = 0;
    }
}
