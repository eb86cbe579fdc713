/*
 * Each request kind pairs a ready flag with its data or with a byte result that starts at -1, so a
 * reader can poll the flag and then read the value. No getter resets a flag, so whoever reads it
 * must clear it. Friends live in four parallel vectors and quests in a vector of GuildInfo. The
 * kill tallies use fixed arrays sized by initMonsterKills and initSpecialKills. buildViewInfo and
 * buildKillSummary turn the stored values into single strings, with "/m" between the parts.
 */
package unnamed;

import java.util.Vector;

/**
 * Static store of server replies shared across screens: the friend list, a viewed player, the
 * quest log, and the results of item, skill, wash, talent and gift requests. Every field is global
 * and lasts until it is overwritten.
 */
public final class BattleInfo {
    /**
     * Changed only through setFriendListReady and clearFriendList; readers check it before walking
     * the four friend vectors.
     */
    private static boolean friendListReady = false;
    /**
     * These four vectors are parallel: index n in each describes the same friend, so they must be
     * added to and removed from together.
     */
    private static Vector friendIds = new Vector();
    private static Vector friendNames = new Vector();
    private static Vector friendOnline = new Vector();
    private static Vector friendMapIds = new Vector();
    /**
     * viewReady and viewResult report the outcome of a view request. viewResult and the byte view
     * fields below it start at -1 and keep that value until a setter stores another.
     */
    private static boolean viewReady = false;
    private static byte viewResult = -1;
    private static PlayerStats viewStats = null;
    private static Item2[] viewEquips = null;
    private static String guildName = null;
    private static byte viewHasMount = -1;
    private static byte viewMountType = -1;
    private static PetData viewPet = null;
    private static ItemInfo viewBeast = null;
    private static byte viewMarriage = -1;
    private static String viewSpouseName = "";
    private static boolean attributesReady = false;
    private static boolean questTextReady = false;
    /**
     * Only addQuest adds to this vector, and it takes a GuildInfo, so the casts in the quest
     * getters always match.
     */
    private static Vector quests = new Vector();
    private static boolean questListReady = false;
    private static String questText = "";
    /**
     * The count is both the number of filled slots in monsterIds and monsterKills and the index
     * that the next addMonsterKill writes to; the special fields below follow the same scheme.
     */
    private static byte monsterKillCount = 0;
    private static short[] monsterIds = null;
    private static byte[] monsterKills = null;
    private static byte specialKillCount = 0;
    private static short[] specialIds = null;
    private static byte[] specialKills = null;
    /**
     * A bare count with no per-id arrays; buildKillSummary prints it only when it is above zero.
     */
    private static byte foreignKills = 0;
    /**
     * Each ready/result pair below works the same way: the result starts at -1, and nothing in
     * this class ties the flag to the result, so a caller sets both and clears the flag itself.
     */
    private static boolean itemUseReady = false;
    private static byte itemUseResult = -1;
    private static boolean skillLevelReady = false;
    private static byte skillLevelResult = -1;
    private static boolean washReady = false;
    private static byte washResult = -1;
    private static boolean blessReady = false;
    private static byte blessResult = -1;
    private static Item2 blessedItem = null;
    private static boolean chestReady = false;
    private static byte chestResult = -1;
    private static Item2 chestItem = null;
    private static boolean talentReady = false;
    /**
     * The five talent parts and talentTotal are set independently. talentTotal is not summed from
     * the parts here, and it is a short while the parts are bytes.
     */
    private static byte talentFromLevel;
    private static byte talentFromRefine;
    private static byte talentFromQuality;
    private static byte talentFromPet;
    private static byte talentFromGuild;
    private static short talentTotal;
    private static boolean giftReady = false;
    private static byte giftResult = -1;

    /**
     * Also clears the list's ready flag, so an emptied list reads as not loaded.
     */
    public static void clearFriendList() {
        friendListReady = false;
        friendIds.removeAllElements();
        friendNames.removeAllElements();
        friendOnline.removeAllElements();
        friendMapIds.removeAllElements();
    }

    public static void setFriendListReady(boolean value) {
        friendListReady = value;
    }

    public static boolean isFriendListReady() {
        return friendListReady;
    }

    /**
     * friendIds gives the length of all four parallel vectors, because addFriend and removeFriend
     * change them together.
     */
    public static int getFriendCount() {
        return friendIds.size();
    }

    public static int getFriendId(int index) {
        // Relies on auto-unboxing; the element must be the Integer stored by addFriend.
        return (Integer) friendIds.elementAt(index);
    }

    public static String getFriendName(int index) {
        return (String) friendNames.elementAt(index);
    }

    /**
     * Removes the same index from every vector so they stay aligned; with friends 0, 1 and 2,
     * removing 1 moves the old entry 2 to index 1 in all four. An index out of range throws from
     * the first Vector call, before anything has been removed.
     */
    public static void removeFriend(int index) {
        friendIds.removeElementAt(index);
        friendNames.removeElementAt(index);
        friendOnline.removeElementAt(index);
        friendMapIds.removeElementAt(index);
    }

    public static byte getFriendOnline(int index) {
        // Unboxes the Byte stored by addFriend; any other type at that index would fail the cast.
        return (Byte) friendOnline.elementAt(index);
    }

    public static short getFriendMapId(int index) {
        return (Short) friendMapIds.elementAt(index);
    }

    /**
     * Wraps each primitive so that Vector can hold it. The getters cast back to Integer, Byte and
     * Short, so these wrapper types must stay in step with them.
     */
    public static void addFriend(int id, String name, byte online, short mapId) {
        friendIds.addElement(new Integer(id));
        friendNames.addElement(name);
        friendOnline.addElement(new Byte(online));
        friendMapIds.addElement(new Short(mapId));
    }

    public static void setViewReady(boolean value) {
        viewReady = value;
    }

    public static boolean isViewReady() {
        return viewReady;
    }

    /**
     * Joins the race and class names with a colon, then adds level, the job name for race and
     * grade, strength, agility and wisdom in that order, each after "/m" and a fixed label.
     */
    public static StringBuffer buildViewInfo() {
        StringBuffer sb = new StringBuffer();
        // Requires viewStats and guildName to be set first; clearView sets viewStats back to null,
        // after which this cannot run.
        sb.append(new StringBuffer(String.valueOf(UiPanel.getRaceName(viewStats.race))).append(":").append(UiPanel.getClassName(viewStats.race, viewStats.gender)).toString());
        sb.append("/m");
        sb.append("\u7b49\u7ea7:");
        sb.append(viewStats.level);
        sb.append("/m");
        sb.append("\u9636\u7ea7:");
        sb.append(UiPanel.getJobName(viewStats.race, viewStats.getGrade()));
        sb.append("/m");
        sb.append("\u529b\u91cf:");
        sb.append(viewStats.strength);
        sb.append("/m");
        sb.append("\u654f\u6377:");
        sb.append(viewStats.agility);
        sb.append("/m");
        sb.append("\u667a\u529b:");
        sb.append(viewStats.wisdom);
        // An empty guildName drops the guild segment, so the text ends at wisdom; guildName must
        // still be non-null because length() is called on it.
        if (guildName.length() > 0) {
            sb.append("/m");
            sb.append("\u5e2e\u6d3e:");
            sb.append(guildName);
        }
        return sb;
    }

    public static void setViewStats(PlayerStats stats) {
        viewStats = stats;
    }

    public static boolean isAttributesReady() {
        return attributesReady;
    }

    public static void setAttributesReady(boolean value) {
        attributesReady = value;
    }

    public static boolean isQuestTextReady() {
        return questTextReady;
    }

    public static void setQuestTextReady(boolean value) {
        questTextReady = value;
    }

    /**
     * The size is narrowed to byte, so counts above 127 wrap negative; for example, 130 quests
     * read as -126.
     */
    public static byte getQuestCount() {
        return (byte) quests.size();
    }

    /**
     * Returns the entry's taskId field as the quest id.
     */
    public static short getQuestId(byte index) {
        return ((GuildInfo) quests.elementAt(index)).taskId;
    }

    public static String getQuestName(byte index) {
        GuildInfo quest = (GuildInfo) quests.elementAt(index);
        return quest.getName();
    }

    /**
     * Copies the names in vector order, so names[i] matches getQuestId((byte) i); an empty list
     * gives a zero-length array.
     */
    public static String[] getQuestNames() {
        String[] names = new String[quests.size()];
        int n = 0;
        while (n < quests.size()) {
            names[n] = ((GuildInfo) quests.elementAt(n)).getName();
            ++n;
        }
        return names;
    }

    public static boolean isQuestDone(byte index) {
        GuildInfo quest = (GuildInfo) quests.elementAt(index);
        // Done only when level is exactly 1.
        if (quest.doneFlag == 1) {
            return true;
        }
        return false;
    }

    public static void clearQuests() {
        quests.removeAllElements();
    }

    public static void addQuest(GuildInfo quest) {
        quests.addElement(quest);
    }

    /**
     * Later quests shift down one index, so an index kept from before this call may point at a
     * different quest afterwards.
     */
    public static void removeQuest(byte index) {
        quests.removeElementAt(index);
    }

    public static boolean isQuestListReady() {
        return questListReady;
    }

    public static void setQuestListReady(boolean value) {
        questListReady = value;
    }

    /**
     * Starts from questText and appends up to three sections, each opened by "/m" and the same
     * fixed prefix: monster kills, special kills, then the foreign kill count. A section whose
     * count is zero is left out, so with all three at zero the result is questText alone.
     */
    public static String buildKillSummary() {
        StringBuffer sb = new StringBuffer();
        sb.append(questText);
        if (monsterKillCount > 0) {
            sb.append("/m");
            sb.append("\u73b0\u5728\u5df2\u7ecf\u6740\u6b7b");
            int k = 0;
            while (k < monsterKillCount) {
                short id = monsterIds[k];
                byte kills = monsterKills[k];
                // The short id is cast to byte before the name lookup, so ids above 127 wrap; for
                // example, 200 becomes -56.
                String monsterName = GameText.getMonsterName((byte) id);
                sb.append(kills);
                sb.append("\u4e2a");
                sb.append(monsterName);
                // Every entry except the last is followed by one fixed separator, and the last by
                // a different fixed ending; with a count of 2, entry 0 gets the separator and
                // entry 1 gets the ending.
                if (k < monsterKillCount - 1) {
                    sb.append("\uff0c");
                } else {
                    sb.append("\u3002");
                }
                ++k;
            }
        }
        if (specialKillCount > 0) {
            sb.append("/m");
            sb.append("\u73b0\u5728\u5df2\u7ecf\u6740\u6b7b");
            int k = 0;
            while (k < specialKillCount) {
                short id = specialIds[k];
                byte kills = specialKills[k];
                // Same layout as the monster section, but names come from GameText.getSpecialName,
                // with the same byte narrowing of the id.
                String monsterName = GameText.getSpecialName((byte) id);
                sb.append(kills);
                sb.append("\u4e2a");
                sb.append(monsterName);
                if (k < specialKillCount - 1) {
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
            // Only the number is printed here, followed by one fixed text, with no per-entry list.
            sb.append(foreignKills);
            sb.append("\u4e2a\u5f02\u65cf\u73a9\u5bb6\u3002");
        }
        return sb.toString();
    }

    /**
     * Resets the count and replaces the arrays; size is the greatest number of addMonsterKill
     * calls allowed before the index goes past the end.
     */
    public static void initMonsterKills(byte size) {
        monsterIds = new short[size];
        monsterKills = new byte[size];
        monsterKillCount = 0;
    }

    /**
     * Works like initMonsterKills, but for the special arrays and their counter.
     */
    public static void initSpecialKills(byte size) {
        specialIds = new short[size];
        specialKills = new byte[size];
        specialKillCount = 0;
    }

    /**
     * Writes at the current count and then advances it, so entries keep the order they were added
     * in. Calling it before initMonsterKills throws NullPointerException because the arrays start
     * null. Adding more entries than the size given there throws ArrayIndexOutOfBoundsException.
     */
    public static void addMonsterKill(short monsterId, byte kills) {
        monsterIds[monsterKillCount] = monsterId;
        monsterKills[monsterKillCount] = kills;
        ++monsterKillCount;
    }

    /**
     * Follows the same rules as addMonsterKill, with initSpecialKills as the sizing call.
     */
    public static void addSpecialKill(short specialId, byte kills) {
        specialIds[specialKillCount] = specialId;
        specialKills[specialKillCount] = kills;
        ++specialKillCount;
    }

    public static boolean isItemUseReady() {
        return itemUseReady;
    }

    public static void setItemUseReady(boolean value) {
        itemUseReady = value;
    }

    public static byte getItemUseResult() {
        return itemUseResult;
    }

    public static void setItemUseResult(byte value) {
        itemUseResult = value;
    }

    public static boolean isSkillLevelReady() {
        return skillLevelReady;
    }

    public static void setSkillLevelReady(boolean value) {
        skillLevelReady = value;
    }

    public static byte getSkillLevelResult() {
        return skillLevelResult;
    }

    public static void setSkillLevelResult(byte value) {
        skillLevelResult = value;
    }

    public static boolean isWashReady() {
        return washReady;
    }

    public static void setWashReady(boolean value) {
        washReady = value;
    }

    public static byte getWashResult() {
        return washResult;
    }

    public static void setWashResult(byte value) {
        washResult = value;
    }

    public static Item2[] getViewEquips() {
        return viewEquips;
    }

    public static void setViewEquips(Item2[] equips) {
        viewEquips = equips;
    }

    /**
     * Clears the viewed stats too, so buildViewInfo needs setViewStats again before use.
     */
    public static void clearView() {
        // Only the equipment and stats are dropped; the guild, mount, pet, beast and marriage
        // values stay until they are overwritten.
        viewEquips = null;
        viewStats = null;
    }

    public static byte getViewResult() {
        return viewResult;
    }

    public static void setViewResult(byte value) {
        viewResult = value;
    }

    public static boolean isBlessReady() {
        return blessReady;
    }

    public static void setBlessReady(boolean value) {
        blessReady = value;
    }

    public static byte getBlessResult() {
        return blessResult;
    }

    public static void setBlessResult(byte value) {
        blessResult = value;
    }

    public static Item2 getBlessedItem() {
        return blessedItem;
    }

    public static void setBlessedItem(Item2 item) {
        blessedItem = item;
    }

    /**
     * Drops only the item reference; blessReady and blessResult keep their values.
     */
    public static void clearBlessedItem() {
        blessedItem = null;
    }

    /**
     * buildViewInfo reads this value: an empty string hides the guild segment there, while null
     * would throw from its length() call.
     */
    public static void setViewGuild(String value) {
        guildName = value;
    }

    public static boolean isChestReady() {
        return chestReady;
    }

    public static void setChestReady(boolean value) {
        chestReady = value;
    }

    public static byte getChestResult() {
        return chestResult;
    }

    public static void setChestResult(byte value) {
        chestResult = value;
    }

    public static Item2 getChestItem() {
        return chestItem;
    }

    public static void setChestItem(Item2 item) {
        chestItem = item;
    }

    /**
     * Drops only the item reference; chestReady and chestResult keep their values.
     */
    public static void clearChestItem() {
        chestItem = null;
    }

    /**
     * buildKillSummary adds this section only when the value is above zero, so 0 or a negative
     * value hides it.
     */
    public static void setForeignKills(byte value) {
        foreignKills = value;
    }

    /**
     * buildKillSummary puts this text first, before any kill sections.
     */
    public static void setQuestText(String value) {
        questText = value;
    }

    public static byte getTalentFromGuild() {
        return talentFromGuild;
    }

    public static void setTalentFromGuild(byte value) {
        talentFromGuild = value;
    }

    public static boolean isTalentReady() {
        return talentReady;
    }

    public static void setTalentReady(boolean value) {
        talentReady = value;
    }

    public static byte getTalentFromLevel() {
        return talentFromLevel;
    }

    public static void setTalentFromLevel(byte value) {
        talentFromLevel = value;
    }

    public static byte getTalentFromPet() {
        return talentFromPet;
    }

    public static void setTalentFromPet(byte value) {
        talentFromPet = value;
    }

    public static short getTalentTotal() {
        return talentTotal;
    }

    public static void setTalentTotal(short value) {
        talentTotal = value;
    }

    public static byte getTalentFromQuality() {
        return talentFromQuality;
    }

    public static void setTalentFromQuality(byte value) {
        talentFromQuality = value;
    }

    public static byte getTalentFromRefine() {
        return talentFromRefine;
    }

    public static void setTalentFromRefine(byte value) {
        talentFromRefine = value;
    }

    public static byte getGiftResult() {
        return giftResult;
    }

    public static void setGiftReady(boolean value) {
        giftReady = value;
    }

    public static void setGiftResult(byte value) {
        giftResult = value;
    }

    public static byte getViewMarriage() {
        return viewMarriage;
    }

    public static void setViewMarriage(byte value) {
        viewMarriage = value;
    }

    public static String getViewSpouseName() {
        return viewSpouseName;
    }

    public static void setViewSpouseName(String value) {
        viewSpouseName = value;
    }

    public static boolean isGiftReady() {
        return giftReady;
    }

    public static byte getViewHasMount() {
        return viewHasMount;
    }

    public static void setViewHasMount(byte value) {
        viewHasMount = value;
    }

    public static byte getViewMountType() {
        return viewMountType;
    }

    public static void setViewMountType(byte value) {
        viewMountType = value;
    }

    public static PetData getViewPet() {
        return viewPet;
    }

    public static void setViewPet(PetData pet) {
        viewPet = pet;
    }

    public static ItemInfo getViewBeast() {
        return viewBeast;
    }

    public static void setViewBeast(ItemInfo beast) {
        viewBeast = beast;
    }
}
