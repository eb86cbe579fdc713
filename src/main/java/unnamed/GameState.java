package unnamed;

/**
 * Static store of siege and guild-war values set from outside; -1, null and false mean not yet
 * received.
 */
public final class GameState {
    private static byte mode = -1;
    private static boolean ready = false;
    private static byte level = -1;
    private static int cityId = -1;
    private static boolean battleActive = false;
    private static byte cityIndex = -1;
    private static boolean applied = false;
    private static byte roleType = -1;
    private static int score = -1;
    private static boolean locked = false;
    private static byte kind = -1;
    private static byte count = -1;
    private static byte tier = -1;
    private static short[] itemCodes = null;
    private static byte[] itemCounts = null;
    private static byte page = -1;
    private static byte sub = -1;
    private static byte sub2 = -1;
    private static short[] rankCodes = null;
    private static byte[] rankCounts = null;
    private static boolean attacking = false;
    private static byte result = -1;
    private static int cost = -1;
    private static int rankCount = -1;
    private static boolean pending = false;
    private static byte status = -1;
    private static String applyMsg = null;
    private static byte reqType = -1;
    private static byte resultCode = -1;
    private static byte subState = -1;
    private static byte target = -1;
    private static String rankText = null;
    private static boolean rankReady = false;
    private static byte rankTotal = -1;
    private static String[] rankNames = null;
    private static boolean rewardReady = false;
    private static byte rewardKind = -1;

    public static boolean getBattleActive() {
        return battleActive;
    }

    public static void setBattleActive(boolean b) {
        battleActive = b;
    }

    public static byte getCityIndex() {
        return cityIndex;
    }

    public static void setCityIndex(byte b) {
        cityIndex = b;
    }

    public static boolean getApplied() {
        return applied;
    }

    public static void setApplied(boolean bl) {
        applied = bl;
    }

    public static byte getRoleType() {
        return roleType;
    }

    public static void setRoleType(byte b) {
        roleType = b;
    }

    public static int getScore() {
        return score;
    }

    public static void setScore(int n) {
        score = n;
    }

    public static boolean getLocked() {
        return locked;
    }

    public static void setLocked(boolean bl) {
        locked = bl;
    }

    public static byte getKind() {
        return kind;
    }

    public static void setKind(byte b) {
        kind = b;
    }

    public static byte getCount() {
        return count;
    }

    public static void setCount(byte b) {
        count = b;
    }

    public static byte getTier() {
        return tier;
    }

    public static void setTier(byte b) {
        tier = b;
    }

    public static short[] getItemCodes() {
        return itemCodes;
    }

    public static void setItemCodes(short[] sArray) {
        itemCodes = sArray;
    }

    public static byte[] getItemCounts() {
        return itemCounts;
    }

    public static void setItemCounts(byte[] byArray) {
        itemCounts = byArray;
    }

    public static byte getSub() {
        return sub;
    }

    public static void setSub(byte b) {
        sub = b;
    }

    public static byte getSub2() {
        return sub2;
    }

    public static void setSub2(byte b) {
        sub2 = b;
    }

    public static short[] getRankCodes() {
        return rankCodes;
    }

    public static void setRankCodes(short[] sArray) {
        rankCodes = sArray;
    }

    public static byte[] getRankCounts() {
        return rankCounts;
    }

    public static void setRankCounts(byte[] byArray) {
        rankCounts = byArray;
    }

    public static boolean getAttacking() {
        return attacking;
    }

    public static void setAttacking(boolean bl) {
        attacking = bl;
    }

    public static byte getResult() {
        return result;
    }

    public static void setResult(byte b) {
        result = b;
    }

    public static int getCost() {
        return cost;
    }

    public static void setCost(int n) {
        cost = n;
    }

    public static int getRankCount() {
        return rankCount;
    }

    public static void setRankCount(int n) {
        rankCount = n;
    }

    public static boolean getPending() {
        return pending;
    }

    public static void setPending(boolean bl) {
        pending = bl;
    }

    public static byte getStatus() {
        return status;
    }

    public static void setStatus(byte b) {
        status = b;
    }

    public static String getApplyMsg() {
        return applyMsg;
    }

    public static void setApplyMsg(String string) {
        applyMsg = string;
    }

    public static boolean getRankReady() {
        return rankReady;
    }

    public static void setRankReady(boolean bl) {
        rankReady = bl;
    }

    public static byte getRankTotal() {
        return rankTotal;
    }

    public static void setRankTotal(byte b) {
        rankTotal = b;
    }

    public static String[] getRankNames() {
        return rankNames;
    }

    public static void setRankNames(String[] stringArray) {
        rankNames = stringArray;
    }

    public static boolean getRewardReady() {
        return rewardReady;
    }

    public static void setRewardReady(boolean bl) {
        rewardReady = bl;
    }

    public static byte getRewardKind() {
        return rewardKind;
    }

    public static void setRewardKind(byte b) {
        rewardKind = b;
    }

    public static boolean getReady() {
        return ready;
    }

    public static void setReady(boolean bl) {
        ready = bl;
    }

    public static byte getLevel() {
        return level;
    }

    public static void setLevel(byte b) {
        level = b;
    }

    public static byte getReqType() {
        return reqType;
    }

    public static void setReqType(byte b) {
        reqType = b;
    }

    public static byte getSubState() {
        return subState;
    }

    public static void setSubState(byte b) {
        subState = b;
    }

    public static String getRankText() {
        return rankText;
    }

    public static void setRankText(String string) {
        rankText = string;
    }

    public static byte getMode() {
        return mode;
    }

    public static void setMode(byte b) {
        mode = b;
    }

    public static byte getResultCode() {
        return resultCode;
    }

    public static void setResultCode(byte b) {
        resultCode = b;
    }

    public static byte getTarget() {
        return target;
    }

    public static void setTarget(byte b) {
        target = b;
    }

    public static byte getPage() {
        return page;
    }

    public static void setPage(byte b) {
        page = b;
    }

    public static int getCityId() {
        return cityId;
    }

    public static void setCityId(int n) {
        cityId = n;
    }
}
