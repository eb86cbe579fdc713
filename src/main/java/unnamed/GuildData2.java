package unnamed;

public final class GuildData2 {
    /**
     * Title strings indexed 0 to 2.
     */
    public static final String[] titles = new String[]{"\u6210\u5458", "\u62a4\u6cd5", "\u5e2e\u4e3b"};
    private static int stateCode;
    private static String text;
    private static byte kindA;
    private static boolean flagE;
    private static byte levelA;
    private static boolean flagG;
    private static byte byteH;
    private static boolean flagI;
    private static int valueJ;
    private static String nameK;
    private static byte countL;
    private static byte indexM;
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
    private static boolean flagZ;
    /**
     * Number of live rows in ids, names, levels and kinds. These four arrays are kept parallel by
     * index.
     */
    private static byte memberCount;
    private static int[] ids;
    private static String[] names;
    private static byte[] levels;
    private static byte[] kinds;
    private static boolean flagF;
    private static String report;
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

    public static int getStateCode() {
        return stateCode;
    }

    public static void setStateCode(int value) {
        stateCode = value;
        // A state code of 0 also resets text to the empty string.
        if (value == 0) {
            text = "";
        }

    }

    public static String getText() {
        return text;
    }

    public static void setText(String value) {
        text = value;
    }

    public static byte getKindA() {
        return kindA;
    }

    public static void setKindA(byte value) {
        kindA = value;
    }

    public static boolean isFlagE() {
        return flagE;
    }

    public static void setFlagE(boolean value) {
        flagE = value;
    }

    public static byte getLevelA() {
        return levelA;
    }

    public static void setLevelA(byte value) {
        levelA = value;
    }

    public static boolean isFlagG() {
        return flagG;
    }

    public static void setFlagG(boolean value) {
        flagG = value;
    }

    public static byte getByteH() {
        return byteH;
    }

    public static void setByteH(byte value) {
        byteH = value;
    }

    public static boolean isFlagI() {
        return flagI;
    }

    public static void setFlagI(boolean value) {
        flagI = value;
    }

    public static int getValueJ() {
        return valueJ;
    }

    public static void setValueJ(int value) {
        valueJ = value;
    }

    public static String getNameK() {
        return nameK;
    }

    public static void setNameK(String value) {
        nameK = value;
    }

    public static byte getCountL() {
        return countL;
    }

    public static void setCountL(byte value) {
        countL = value;
    }

    public static byte getIndexM() {
        return indexM;
    }

    public static void setIndexM(byte value) {
        indexM = value;
    }

    public static boolean isFlagN() {
        return flagN;
    }

    public static void setFlagN(boolean value) {
        flagN = value;
    }

    public static byte getRankO() {
        return rankO;
    }

    public static void setRankO(byte value) {
        rankO = value;
    }

    public static boolean isFlagP() {
        return flagP;
    }

    public static void setFlagP(boolean value) {
        flagP = value;
    }

    public static byte getValueQ() {
        return valueQ;
    }

    public static void setValueQ(byte value) {
        valueQ = value;
    }

    public static boolean isFlagR() {
        return flagR;
    }

    public static void setFlagR(boolean value) {
        flagR = value;
    }

    public static byte getByteS() {
        return byteS;
    }

    public static void setByteS(byte value) {
        byteS = value;
    }

    public static boolean isFlagT() {
        return flagT;
    }

    public static void setFlagT(boolean value) {
        flagT = value;
    }

    public static byte getByteU() {
        return byteU;
    }

    public static void setByteU(byte value) {
        byteU = value;
    }

    public static boolean isFlagV() {
        return flagV;
    }

    public static void setFlagV(boolean value) {
        flagV = value;
    }

    public static byte getByteW() {
        return byteW;
    }

    public static void setByteW(byte value) {
        byteW = value;
    }

    public static boolean isFlagX() {
        return flagX;
    }

    public static void setFlagX(boolean value) {
        flagX = value;
    }

    public static byte getByteY() {
        return byteY;
    }

    public static void setByteY(byte value) {
        byteY = value;
    }

    public static boolean isFlagZ() {
        return flagZ;
    }

    public static void setFlagZ(boolean value) {
        flagZ = value;
    }

    public static byte getMemberCount() {
        return memberCount;
    }

    public static void setMemberCount(byte value) {
        memberCount = value;
    }

    public static int[] getIds() {
        return ids;
    }

    public static void setIds(int[] value) {
        ids = value;
    }

    public static String[] getNames() {
        return names;
    }

    public static void setNames(String[] value) {
        names = value;
    }

    public static byte[] getLevels() {
        return levels;
    }

    public static void setLevels(byte[] value) {
        levels = value;
    }

    /**
     * No bounds check: the position must be inside levels, and levels must not be null.
     */
    public static void setLevelAt(int position, byte level) {
        levels[position] = level;
    }

    public static byte[] getKinds() {
        return kinds;
    }

    public static void setKinds(byte[] value) {
        kinds = value;
    }

    /**
     * Does not reset memberCount, so a caller must not read rows afterwards using the old count.
     */
    public static void clearArrays() {
        ids = null;
        levels = null;
        names = null;
        kinds = null;
    }

    /**
     * Shifts every later member down one place in all four arrays and decrements memberCount. The
     * old last row keeps a stale copy.
     */
    public static void removeMember(int position) {
        // With 5 members and position 1, rows 2 to 4 move to rows 1 to 3 and the count becomes 4.
        int last = memberCount - 1;

        for(int i = position; i < last; ++i) {
            ids[i] = ids[i + 1];
            names[i] = names[i + 1];
            levels[i] = levels[i + 1];
            kinds[i] = kinds[i + 1];
        }

        --memberCount;
    }

    public static boolean isFlagF() {
        return flagF;
    }

    public static void setFlagF(boolean value) {
        flagF = value;
    }

    public static String getReport() {
        return report;
    }

    public static void setReport(String value) {
        report = value;
    }

    public static boolean isFlagH() {
        return flagH;
    }

    public static void setFlagH(boolean value) {
        flagH = value;
    }

    public static byte getMode() {
        return mode;
    }

    public static void setMode(byte value) {
        mode = value;
    }

    public static short[] getCosts() {
        return costs;
    }

    public static void setCosts(short[] value) {
        costs = value;
    }

    public static String[] getLabels() {
        return labels;
    }

    public static void setLabels(String[] value) {
        labels = value;
    }

    public static boolean isFlagL() {
        return flagL;
    }

    public static void setFlagL(boolean value) {
        flagL = value;
    }

    public static byte getByteM() {
        return byteM;
    }

    public static void setByteM(byte value) {
        byteM = value;
    }

    public static byte getByteN() {
        return byteN;
    }

    public static void setByteN(byte value) {
        byteN = value;
    }

    public static Item2[] getRecords() {
        return records;
    }

    public static void setRecords(Item2[] value) {
        records = value;
    }

    public static void clearRecords() {
        records = null;
    }

    public static boolean isFlagP2() {
        return flagP2;
    }

    public static void setFlagP2(boolean value) {
        flagP2 = value;
    }

    /**
     * The private getters below are read only by the message builders in this class; other classes
     * can only set these values.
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

    public static boolean isFlagS() {
        return flagS;
    }

    public static void setFlagS(boolean value) {
        flagS = value;
    }

    public static byte getByteT() {
        return byteT;
    }

    public static void setByteT(byte value) {
        byteT = value;
    }

    private static byte getGuildLevel() {
        return guildLevel;
    }

    public static void setGuildLevel(byte value) {
        guildLevel = value;
    }

    private static byte getMemberUsed() {
        return memberUsed;
    }

    public static void setMemberUsed(byte value) {
        memberUsed = value;
    }

    private static byte getMemberMax() {
        return memberMax;
    }

    public static void setMemberMax(byte value) {
        memberMax = value;
    }

    private static byte getProtect() {
        return protect;
    }

    public static void setProtect(byte value) {
        protect = value;
    }

    private static byte getProtectMax() {
        return protectMax;
    }

    public static void setProtectMax(byte value) {
        protectMax = value;
    }

    private static int getEnergy() {
        return energy;
    }

    public static void setEnergy(int value) {
        energy = value;
    }

    private static int getMaterialStore() {
        return materialStore;
    }

    public static void setMaterialStore(int value) {
        materialStore = value;
    }

    private static int getFundStore() {
        return fundStore;
    }

    public static void setFundStore(int value) {
        fundStore = value;
    }

    private static int getWeaponStore() {
        return weaponStore;
    }

    public static void setWeaponStore(int value) {
        weaponStore = value;
    }

    public static boolean isFlagAd() {
        return flagAd;
    }

    public static void setFlagAd(boolean value) {
        flagAd = value;
    }

    public static byte getByteAe() {
        return byteAe;
    }

    public static void setByteAe(byte value) {
        byteAe = value;
    }

    public static byte getByteAf() {
        return byteAf;
    }

    public static void setByteAf(byte value) {
        byteAf = value;
    }

    public static int getIntAg() {
        return intAg;
    }

    public static void setIntAg(int value) {
        intAg = value;
    }

    public static int getIntAh() {
        return intAh;
    }

    public static void setIntAh(int value) {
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

    public static boolean isFlagAi() {
        return flagAi;
    }

    public static void setFlagAi(boolean value) {
        flagAi = value;
    }

    public static byte getByteAj() {
        return byteAj;
    }

    public static void setByteAj(byte value) {
        byteAj = value;
    }

    static {
        stateCode = 0;
        text = "";
        kindA = 0;
        flagE = false;
        levelA = -1;
        flagG = false;
        byteH = -1;
        flagI = false;
        valueJ = -1;
        nameK = "";
        countL = -1;
        indexM = -1;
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
        flagZ = false;
        memberCount = 0;
        ids = null;
        names = null;
        levels = null;
        kinds = null;
        flagF = false;
        report = "";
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
