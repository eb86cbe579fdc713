package unnamed;

import java.util.Vector;

/**
 * Static store for battle state shared across screens; every field is global and lasts until it is
 * overwritten.
 */
public final class BattleInfo {
    private static boolean inBattle = false;
    /**
     * These four vectors are parallel: index n in each describes the same battle, so they must be
     * added to and removed from together.
     */
    private static Vector battleIds = new Vector();
    private static Vector battleNames = new Vector();
    private static Vector battleTypes = new Vector();
    private static Vector battleLevels = new Vector();
    private static boolean sortDirty = false;
    private static byte roundIndex = -1;
    private static PlayerStats hero = null;
    private static Item2[] teams = null;
    private static String guildName = null;
    private static byte kind = -1;
    private static byte subKind = -1;
    private static PetData reward = null;
    private static ItemInfo mapData = null;
    private static byte turnIndex = -1;
    private static String opponentName = "";
    private static boolean showTips = false;
    private static boolean locked = false;
    private static Vector skills = new Vector();
    private static boolean teamReady = false;
    private static String summary = "";
    private static byte bloodKillCount = 0;
    private static short[] bloodKillPower = null;
    private static byte[] bloodKillNum = null;
    private static byte otherKillCount = 0;
    private static short[] otherKillPower = null;
    private static byte[] otherKillNum = null;
    private static byte foreignKills = 0;
    private static boolean enemyPresent = false;
    private static byte mode = -1;
    private static boolean blocked = false;
    private static byte difficulty = -1;
    private static boolean speed = false;
    private static byte combo = -1;
    private static boolean rank = false;
    private static byte layer = -1;
    private static Item2 lastKey = null;
    private static boolean special = false;
    private static byte specialCount = -1;
    private static Item2 target = null;
    private static boolean extraBlocked = false;
    private static byte extraType;
    private static byte extraLevel;
    private static byte extraGrade;
    private static byte extraSlot;
    private static byte extraMode;
    private static short extraValue;
    private static boolean confirmed = false;
    private static byte step = -1;

    /**
     * Also clears the in-battle flag, so emptying the list leaves the battle state too.
     */
    public static void clearBattleLists() {
        inBattle = false;
        battleIds.removeAllElements();
        battleNames.removeAllElements();
        battleTypes.removeAllElements();
        battleLevels.removeAllElements();
    }

    public static void clearRequests() {
        clearBattleLists();
    }

    public static void setInBattle(boolean value) {
        inBattle = value;
    }

    public static void setRequestsReady(boolean value) {
        inBattle = value;
    }

    public static boolean isInBattle() {
        return inBattle;
    }

    public static int getBattleCount() {
        return battleIds.size();
    }

    public static int getBattleId(int n) {
        // Relies on auto-unboxing; the element must be the Integer stored by addBattle.
        return (Integer) battleIds.elementAt(n);
    }

    public static String getBattleName(int n) {
        return (String) battleNames.elementAt(n);
    }

    public static void removeBattle(int n) {
        battleIds.removeElementAt(n);
        battleNames.removeElementAt(n);
        battleTypes.removeElementAt(n);
        battleLevels.removeElementAt(n);
    }

    public static byte getBattleType(int n) {
        return (Byte) battleTypes.elementAt(n);
    }

    public static short getBattleLevel(int n) {
        return (Short) battleLevels.elementAt(n);
    }

    public static void addRequest(int n, String name, byte type, short level) {
        battleIds.addElement(new Integer(n));
        battleNames.addElement(name);
        battleTypes.addElement(new Byte(type));
        battleLevels.addElement(new Short(level));
    }

    public static void setViewReady(boolean value) {
        sortDirty = value;
    }

    public static void reset(boolean value) {
        sortDirty = value;
    }

    public static boolean getFlag() {
        return sortDirty;
    }

    public static StringBuffer buildHeroInfo() {
        StringBuffer sb = new StringBuffer();
        // Requires hero and guildName to be set first; clearTeams sets hero back to null, after
        // which this cannot run.
        sb.append(new StringBuffer(String.valueOf(UiPanel.getRaceName(hero.race))).append(":").append(UiPanel.getClassName(hero.race, hero.gender)).toString());
        // "/m" separates the lines of the built text.
        sb.append("/m");
        sb.append("\u7b49\u7ea7:");
        sb.append(hero.level);
        sb.append("/m");
        sb.append("\u9636\u7ea7:");
        sb.append(UiPanel.getJobName(hero.race, hero.getGrade()));
        sb.append("/m");
        sb.append("\u529b\u91cf:");
        sb.append(hero.strength);
        sb.append("/m");
        sb.append("\u654f\u6377:");
        sb.append(hero.agility);
        sb.append("/m");
        sb.append("\u667a\u529b:");
        sb.append(hero.wisdom);
        // An empty guild name leaves out the whole guild line.
        if (guildName.length() > 0) {
            sb.append("/m");
            sb.append("\u5e2e\u6d3e:");
            sb.append(guildName);
        }
        return sb;
    }

    public static void setViewStats(PlayerStats progressDetail) {
        hero = progressDetail;
    }

    public static boolean isShowTips() {
        return showTips;
    }

    public static void setShowTips(boolean value) {
        showTips = value;
    }

    public static void setAttributesReady(boolean value) {
        showTips = value;
    }

    public static boolean isRosterReady() {
        return locked;
    }

    public static void setRosterReady(boolean value) {
        locked = value;
    }

    public static byte getSkillCount() {
        return (byte) skills.size();
    }

    /**
     * Returns the entry's guildCode field as the power value.
     */
    public static short getSkillPower(byte b) {
        return ((GuildInfo) skills.elementAt(b)).guildCode;
    }

    public static String getSkillName(byte b) {
        GuildInfo gi = (GuildInfo) skills.elementAt(b);
        return gi.getName();
    }

    public static String[] getSkillNames() {
        String[] names = new String[skills.size()];
        int n = 0;
        while (n < skills.size()) {
            names[n] = ((GuildInfo) skills.elementAt(n)).getName();
            ++n;
        }
        return names;
    }

    public static boolean isSkillReady(byte b) {
        GuildInfo gi = (GuildInfo) skills.elementAt(b);
        // Ready only when level is exactly 1.
        if (gi.level == 1) {
            return true;
        }
        return false;
    }

    public static void clearFriends() {
        skills.removeAllElements();
    }

    public static void addFriend(GuildInfo si) {
        skills.addElement(si);
    }

    public static void removeSkill(byte b) {
        skills.removeElementAt(b);
    }

    public static boolean isTeamReady() {
        return teamReady;
    }

    public static void setFriendsReady(boolean value) {
        teamReady = value;
    }

    public static String buildKillSummary() {
        StringBuffer sb = new StringBuffer();
        sb.append(summary);
        if (bloodKillCount > 0) {
            sb.append("/m");
            sb.append("\u73b0\u5728\u5df2\u7ecf\u6740\u6b7b");
            int k = 0;
            // The last entry ends with a full stop and the others with a comma, so one kill type
            // reads as a single sentence.
            while (k < bloodKillCount) {
                short power = bloodKillPower[k];
                byte num = bloodKillNum[k];
                // The stored short is narrowed to a byte for the name lookup, so values above 127
                // wrap.
                String monsterName = GameText.getMonsterName((byte) power);
                sb.append(num);
                sb.append("\u4e2a");
                sb.append(monsterName);
                if (k < bloodKillCount - 1) {
                    sb.append("\uff0c");
                } else {
                    sb.append("\u3002");
                }
                ++k;
            }
        }
        if (otherKillCount > 0) {
            sb.append("/m");
            sb.append("\u73b0\u5728\u5df2\u7ecf\u6740\u6b7b");
            int k = 0;
            while (k < otherKillCount) {
                short power = otherKillPower[k];
                byte num = otherKillNum[k];
                String monsterName = GameText.getSpecialName((byte) power);
                sb.append(num);
                sb.append("\u4e2a");
                sb.append(monsterName);
                if (k < otherKillCount - 1) {
                    sb.append("\uff0c");
                } else {
                    sb.append("\u3002");
                }
                ++k;
            }
        }
        if (foreignKills > 0) {
            sb.append("/m");
            sb.append("\u73b0\u5728\u5df2\u7ecf\u6740\u6b7b");
            sb.append(foreignKills);
            sb.append("\u4e2a\u5f02\u65cf\u73a9\u5bb6\u3002");
        }
        return sb.toString();
    }

    /**
     * Resets the count and replaces the arrays; b is the greatest number of addMember calls
     * allowed before the index goes past the end.
     */
    public static void setMemberCount(byte b) {
        bloodKillPower = new short[b];
        bloodKillNum = new byte[b];
        bloodKillCount = 0;
    }

    public static void setApplicantCount(byte b) {
        otherKillPower = new short[b];
        otherKillNum = new byte[b];
        otherKillCount = 0;
    }

    public static void addMember(short s, byte b) {
        // There is no bounds check; the matching init call must come first with enough room.
        bloodKillPower[bloodKillCount] = s;
        bloodKillNum[bloodKillCount] = b;
        ++bloodKillCount;
    }

    public static void addApplicant(short s, byte b) {
        otherKillPower[otherKillCount] = s;
        otherKillNum[otherKillCount] = b;
        ++otherKillCount;
    }

    public static boolean isEnemyPresent() {
        return enemyPresent;
    }

    public static void setEnemyPresent(boolean value) {
        enemyPresent = value;
    }

    public static void setLevelUpReady(boolean value) {
        enemyPresent = value;
    }

    public static byte getMode() {
        return mode;
    }

    public static void setLevelUpResult(byte b) {
        mode = b;
    }

    public static boolean isBlocked() {
        return blocked;
    }

    public static void setBlocked(boolean value) {
        blocked = value;
    }

    public static void setTeamJoinReady(boolean value) {
        blocked = value;
    }

    public static byte getDifficulty() {
        return difficulty;
    }

    public static void setTeamJoinResult(byte b) {
        difficulty = b;
    }

    /**
     * The paused flag is kept in the field named speed.
     */
    public static boolean isPaused() {
        return speed;
    }

    public static void setPaused(boolean value) {
        speed = value;
    }

    public static void setTeamUpdateReady(boolean value) {
        speed = value;
    }

    /**
     * The rank value is kept in combo, and isExtra reads rank; the names do not match the meaning.
     */
    public static byte getRank() {
        return combo;
    }

    public static void setTeamUpdateResult(byte b) {
        combo = b;
    }

    public static Item2[] getTeams() {
        return teams;
    }

    public static void setViewEquips(Item2[] dynamics) {
        teams = dynamics;
    }

    /**
     * Clears the hero too, so buildHeroInfo needs setHero again before use.
     */
    public static void clearTeams() {
        teams = null;
        hero = null;
    }

    public static byte getTurn() {
        return roundIndex;
    }

    public static void setViewResult(byte b) {
        roundIndex = b;
    }

    public static boolean isExtra() {
        return rank;
    }

    public static void setExtra(boolean value) {
        rank = value;
    }

    public static void setItemNoticeReady(boolean value) {
        rank = value;
    }

    public static byte getExtraCount() {
        return layer;
    }

    public static void setItemNoticeResult(byte b) {
        layer = b;
    }

    public static Item2 getActor() {
        return lastKey;
    }

    public static void setNoticeItem(Item2 dynamic) {
        lastKey = dynamic;
    }

    public static void clearActor() {
        lastKey = null;
    }

    public static void setViewGuild(String string) {
        guildName = string;
    }

    public static boolean isSpecial() {
        return special;
    }

    public static void setSpecial(boolean value) {
        special = value;
    }

    public static void setEnhanceReady(boolean value) {
        special = value;
    }

    public static byte getSpecialCount() {
        return specialCount;
    }

    public static void setEnhanceResult(byte b) {
        specialCount = b;
    }

    public static Item2 getTarget() {
        return target;
    }

    public static void setEnhancedItem(Item2 dynamic) {
        target = dynamic;
    }

    public static void clearTarget() {
        target = null;
    }

    public static void setRosterMode(byte b) {
        foreignKills = b;
    }

    public static void setRosterName(String string) {
        summary = string;
    }

    public static byte getBonus() {
        return extraMode;
    }

    public static void setPkMode(byte b) {
        extraMode = b;
    }

    public static boolean isBlockedFlag() {
        return extraBlocked;
    }

    public static void setBlockedFlag(boolean value) {
        extraBlocked = value;
    }

    public static void setSettingsReady(boolean value) {
        extraBlocked = value;
    }

    public static byte getDifficultyLevel() {
        return extraType;
    }

    public static void setShareMode(byte b) {
        extraType = b;
    }

    public static byte getSpeed() {
        return extraSlot;
    }

    public static void setInviteMode(byte b) {
        extraSlot = b;
    }

    public static short getCombo() {
        return extraValue;
    }

    public static void setMinLevel(short s) {
        extraValue = s;
    }

    public static byte getRankLevel() {
        return extraGrade;
    }

    public static void setJoinMode(byte b) {
        extraGrade = b;
    }

    public static byte getLayer() {
        return extraLevel;
    }

    public static void setDropMode(byte b) {
        extraLevel = b;
    }

    public static byte getStep() {
        return step;
    }

    public static void setConfirmed(boolean value) {
        confirmed = value;
    }

    public static void setKickReady(boolean value) {
        confirmed = value;
    }

    public static void setKickResult(byte b) {
        step = b;
    }

    public static byte getTurnIndex() {
        return turnIndex;
    }

    public static void setViewLevel(byte b) {
        turnIndex = b;
    }

    public static String getOpponentName() {
        return opponentName;
    }

    public static void setViewName(String string) {
        opponentName = string;
    }

    public static boolean isConfirmed() {
        return confirmed;
    }

    public static byte getKind() {
        return kind;
    }

    public static void setViewHasMount(byte b) {
        kind = b;
    }

    public static byte getSubKind() {
        return subKind;
    }

    public static void setViewMountType(byte b) {
        subKind = b;
    }

    public static PetData getReward() {
        return reward;
    }

    public static void setViewPet(PetData battleReward) {
        reward = battleReward;
    }

    public static ItemInfo getItemInfo() {
        return mapData;
    }

    public static void setViewBeast(ItemInfo mapBattleData) {
        mapData = mapBattleData;
    }
}
