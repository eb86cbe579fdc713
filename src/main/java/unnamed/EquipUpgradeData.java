package unnamed;

import java.util.Vector;

/**
 * What the NPC windows get back from the server. MessageHandler writes it, the NPC screens poll
 * it: a screen clears the ready flag, sends its request, waits for the flag, then reads the result
 * code and the payload.
 *
 * Several windows share the fields:
 * <ul>
 * <li>One reply is shared by every single-result window: craft (0x8401), gem upgrade (0x8D04),
 * refine and temper (0x8D02), money upgrade (0x8D08), buy (0x8501), sell (0x8503), repair and
 * warehouse (0x8C02, 0x8B11), task accept (0x8703) and task submit (0x8701). Only one NPC window
 * is open at a time.</li>
 * <li>The list of the open window is either the shop stock (0x8505) or the task list (0x8707);
 * both share the ready flag and listCount.</li>
 * <li>The NPC arrays of the map are indexed like GameCanvas2's selected NPC.</li>
 * </ul>
 */
public final class EquipUpgradeData {
    // NPCs of the current map (MessageHandler.applyMapData); the flag arrays are null while the
    // map changes.
    private static short[] npcAttributes;
    private static byte[] npcTypes;
    private static String[] npcNames;
    private static byte[] npcQuestFlags;
    private static byte[] npcDoneFlags;
    private static String[] npcTitles;

    // The shared reply: ready flag, result code and the item some results carry.
    private static boolean resultReady;
    /**
     * -1 until a reply sets a code. Screens read it only once the ready flag is true.
     */
    private static byte resultCode = -1;
    private static Item2 resultItem;
    // Craft: the money needed (result 5) and the player's money afterwards.
    private static int requiredAmount;
    private static int craftMoneyLeft;
    // Money upgrade: the player's money afterwards (results 0 and 1).
    private static int upgradeMoneyLeft;
    // Task submit: gold and experience gained, and the player's experience afterwards.
    private static int gold;
    private static int exp;
    private static int totalExp;

    // Money upgrade cost table (0x8D06).
    private static boolean costTableReady;
    private static byte slotCount;
    private static byte[] slotLevels;
    private static int[] slotCosts;

    // The list of the open window: shop stock or tasks (GuildInfo entries and their names).
    private static boolean listReady;
    private static byte listCount;
    private static Item2[] stock;
    private static byte stockFilled;
    private static Vector tasks = new Vector();
    private static String[] taskNames = new String[0];

    // Quiz questions (0x8802).
    private static boolean quizStartReady;
    /**
     * -1 until the 0x8802 reply arrives.
     */
    private static byte quizStartResult = -1;
    private static int coins;
    private static int quizCost;
    private static byte questionCount;
    private static QuizQuestion[] questions;

    // Quiz answers (0x8804): per question the result (1 right), experience and reputation.
    private static boolean quizAnswerReady;
    /**
     * -1 until the 0x8804 reply arrives.
     */
    private static byte quizAnswerResult = -1;
    private static byte answerCount;
    private static byte[] answerResults;
    private static int[] answerExp;
    private static short[] answerReputation;
    private static int quizExpTotal;

    // The 0x8E NPC service; nothing reads it yet.
    private static boolean auctionReady;
    private static byte auctionResult = -1;
    private static short auctionCount;
    private static int[] auctionIds;
    private static String[] auctionNames;
    private static byte[] auctionTypes;
    private static short[] auctionPrices;
    private static int auctionBid;
    private static int auctionDeposit;

    // Copies of the items of the last item-list change (0x1613).
    private static Item2[] changedItems;

    // ---- NPCs of the map ----

    public static void setNpcAttributes(short[] value) {
        npcAttributes = value;
    }

    public static short[] getNpcAttributes() {
        return npcAttributes;
    }

    public static void setNpcTypes(byte[] value) {
        npcTypes = value;
    }

    public static byte[] getNpcTypes() {
        return npcTypes;
    }

    public static void setNpcNames(String[] value) {
        npcNames = value;
    }

    public static void setNpcQuestFlags(byte[] value) {
        npcQuestFlags = value;
    }

    public static byte[] getNpcQuestFlags() {
        return npcQuestFlags;
    }

    public static void setNpcDoneFlags(byte[] value) {
        npcDoneFlags = value;
    }

    public static byte[] getNpcDoneFlags() {
        return npcDoneFlags;
    }

    public static void setNpcTitles(String[] value) {
        npcTitles = value;
    }

    public static String[] getNpcTitles() {
        return npcTitles;
    }

    public static String[] getNpcNames() {
        return npcNames;
    }

    /** The text that follows the NPC in the map snapshot; the NPC confirm dialog shows it. */
    public static String getConfirmText(int npc) {
        // Unlike the flag helpers there is no range or null check, so npc must index npcTitles.
        return npcTitles[npc];
    }

    /** Task marks pushed for one NPC (0x870C): a task to accept, a task to submit. */
    public static void setNpcMarks(short npc, byte hasQuest, byte questDone) {
        // While the map changes the arrays are null, and the marks are dropped silently.
        setFlag(npcQuestFlags, npc, hasQuest);
        setFlag(npcDoneFlags, npc, questDone);
    }

    /** Sets the NPC's task-to-accept mark; TaskPanel2 clears it once the list is empty. */
    public static void setNpcQuestFlag(int npc, byte value) {
        setFlag(npcQuestFlags, npc, value);
    }

    /** Sets the NPC's task-to-submit mark; TaskPanel clears it once nothing is left to submit. */
    public static void setNpcDoneFlag(int npc, byte value) {
        setFlag(npcDoneFlags, npc, value);
    }

    /** 1 when the NPC has a task to accept. */
    public static byte getNpcQuestFlag(int npc) {
        return getFlag(npcQuestFlags, npc);
    }

    /** 1 when the NPC has a task to submit. */
    public static byte getNpcDoneFlag(int npc) {
        return getFlag(npcDoneFlags, npc);
    }

    private static void setFlag(byte[] flags, int npc, byte value) {
        // An index out of range is ignored: with 5 flags, npc 5 changes nothing.
        if (flags != null && npc >= 0 && npc < flags.length) {
            flags[npc] = value;
        }
    }

    private static byte getFlag(byte[] flags, int npc) {
        if (flags != null && npc >= 0 && npc < flags.length) {
            return flags[npc];
        }
        // A missing array or index reads as 0, meaning no mark.
        return 0;
    }

    // ---- the shared reply: ready flag ----

    public static boolean isResultReady() {
        return resultReady;
    }

    /**
     * Must be called before sending; otherwise a flag left true by the previous window reads as
     * this reply.
     */
    public static void clearResult() {
        resultReady = false;
    }

    public static void setResultReady(boolean value) {
        // The code and payload must be in place before this is set true, since a screen reads them
        // as soon as it sees the flag.
        resultReady = value;
    }

    // ---- the shared reply: result code ----

    public static byte getResultCode() {
        return resultCode;
    }

    public static void setResultCode(byte value) {
        resultCode = value;
    }

    // ---- the shared reply: item and values ----

    public static Item2 getResultItem() {
        return resultItem;
    }

    public static void setResultItem(Item2 value) {
        resultItem = value;
    }

    public static int getRequiredAmount() {
        return requiredAmount;
    }

    public static void setRequiredAmount(int value) {
        requiredAmount = value;
    }

    public static int getCraftMoneyLeft() {
        return craftMoneyLeft;
    }

    public static void setCraftMoneyLeft(int value) {
        craftMoneyLeft = value;
    }

    public static int getUpgradeMoneyLeft() {
        return upgradeMoneyLeft;
    }

    public static void setUpgradeMoneyLeft(int value) {
        upgradeMoneyLeft = value;
    }

    public static int getGold() {
        return gold;
    }

    public static void setGold(int value) {
        gold = value;
    }

    public static int getExp() {
        return exp;
    }

    public static void setExp(int value) {
        exp = value;
    }

    public static int getTotalExp() {
        return totalExp;
    }

    public static void setTotalExp(int value) {
        totalExp = value;
    }

    // ---- money upgrade cost table ----

    public static boolean isCostTableReady() {
        return costTableReady;
    }

    public static void setCostTableReady(boolean value) {
        costTableReady = value;
    }

    public static byte getSlotCount() {
        return slotCount;
    }

    public static void setSlotCount(byte value) {
        slotCount = value;
    }

    public static byte[] getSlotLevels() {
        return slotLevels;
    }

    public static void setSlotLevels(byte[] value) {
        slotLevels = value;
    }

    public static int[] getSlotCosts() {
        return slotCosts;
    }

    public static void setSlotCosts(int[] value) {
        slotCosts = value;
    }

    // ---- the list of the open window ----

    public static boolean isListReady() {
        return listReady;
    }

    public static void setListReady(boolean value) {
        listReady = value;
    }

    public static byte getListCount() {
        return listCount;
    }

    /** Starts a shop stock of the given size; addStock then fills it in order. */
    public static void setStockCount(byte value) {
        // listCount is shared with the task list, so it reflects whichever list was set last. A
        // negative count throws NegativeArraySizeException.
        listCount = value;
        stock = new Item2[value];
        stockFilled = 0;
    }

    public static void addStock(Item2 value) {
        // More calls than the count throw ArrayIndexOutOfBoundsException.
        stock[stockFilled++] = value;
    }

    public static Item2 getStockItem(int index) {
        return stock[index];
    }

    public static Item2[] getStock() {
        // Returns the stored array itself, so changes by the caller show here too.
        return stock;
    }

    public static void clearTasks() {
        tasks.removeAllElements();
        updateTasks();
    }

    public static void addTask(GuildInfo entry) {
        tasks.addElement(entry);
        updateTasks();
    }

    public static void removeTask(int index) {
        // Later tasks move down by one, so any index a screen holds past this one now points one
        // further.
        tasks.removeElementAt(index);
        updateTasks();
    }

    /** Keeps listCount and the name list in step with the tasks. */
    private static void updateTasks() {
        // listCount is a byte: 130 tasks give -126, and the name array cannot be made, so at most
        // 127 fit.
        listCount = (byte) tasks.size();
        // A fresh array on every change, so an array taken from getTaskNames earlier keeps the old
        // names.
        taskNames = new String[listCount];
        for (int i = 0; i < listCount; i++) {
            taskNames[i] = getTask(i).getName();
        }
    }

    public static GuildInfo getTask(int index) {
        return (GuildInfo) tasks.elementAt(index);
    }

    public static String[] getTaskNames() {
        return taskNames;
    }

    public static String getTaskName(int index) {
        return getTask(index).getName();
    }

    /** The task id that an accept request carries. */
    public static short getTaskId(int index) {
        return getTask(index).taskId;
    }

    /** A task of the submit list is done when its text came with level 1. */
    public static boolean isTaskDone(int index) {
        return getTask(index).doneFlag == 1;
    }

    public static String getCompleteText(int index) {
        return getTask(index).completeText;
    }

    public static String getIncompleteText(int index) {
        return getTask(index).incompleteText;
    }

    /** Whether a done task is still left to submit. */
    public static boolean hasMoreTasks() {
        // Scans listCount entries, so it holds only while the task list is the list of the open
        // window.
        for (int i = 0; i < listCount; i++) {
            if (isTaskDone(i)) {
                return true;
            }
        }
        return false;
    }

    // ---- quiz ----

    public static boolean hasQuizStartReply() {
        return quizStartReady;
    }

    public static void setQuizStartReply(boolean value) {
        quizStartReady = value;
    }

    public static byte getQuizStartResult() {
        return quizStartResult;
    }

    public static void setQuizStartResult(byte value) {
        quizStartResult = value;
    }

    /** The 开天币 left after a paid quiz. */
    public static int getCoins() {
        return coins;
    }

    public static void setCoins(int value) {
        coins = value;
    }

    public static int getQuizCost() {
        return quizCost;
    }

    public static void setQuizCost(int value) {
        quizCost = value;
    }

    public static byte getQuestionCount() {
        return questionCount;
    }

    public static void setQuestionCount(byte value) {
        questionCount = value;
    }

    public static QuizQuestion[] getQuestions() {
        return questions;
    }

    public static void setQuestions(QuizQuestion[] value) {
        questions = value;
    }

    public static boolean hasQuizAnswerReply() {
        return quizAnswerReady;
    }

    public static void setQuizAnswerReply(boolean value) {
        quizAnswerReady = value;
    }

    public static byte getQuizAnswerResult() {
        return quizAnswerResult;
    }

    public static void setQuizAnswerResult(byte value) {
        quizAnswerResult = value;
    }

    public static byte getAnswerResultCount() {
        return answerCount;
    }

    /** Starts the per-question arrays; setAnswerResult/Exp/Reputation then fill them. */
    public static void setAnswerCount(byte value) {
        // All three arrays are replaced, and earlier answers are lost. A negative count throws
        // NegativeArraySizeException.
        answerCount = value;
        answerResults = new byte[value];
        answerExp = new int[value];
        answerReputation = new short[value];
    }

    public static byte getAnswerResult(int index) {
        return answerResults[index];
    }

    public static void setAnswerResult(int index, byte value) {
        // index runs from 0 to answerCount - 1.
        answerResults[index] = value;
    }

    public static int getAnswerExp(int index) {
        return answerExp[index];
    }

    public static void setAnswerExp(int index, int value) {
        answerExp[index] = value;
    }

    public static int getAnswerReputation(int index) {
        return answerReputation[index];
    }

    public static void setAnswerReputation(int index, short value) {
        answerReputation[index] = value;
    }

    /** The player's experience after the answers (the int that ends 0x8804). */
    public static int getQuizExpTotal() {
        return quizExpTotal;
    }

    public static void setQuizExpTotal(int value) {
        quizExpTotal = value;
    }

    // ---- 0x8E service ----

    public static void setAuctionReady(boolean value) {
        auctionReady = value;
    }

    public static void setAuctionResult(byte value) {
        auctionResult = value;
    }

    public static void setAuctionCount(short value) {
        auctionCount = value;
    }

    public static void setAuctionIds(int[] value) {
        auctionIds = value;
    }

    public static void setAuctionNames(String[] value) {
        auctionNames = value;
    }

    public static void setAuctionTypes(byte[] value) {
        auctionTypes = value;
    }

    public static void setAuctionPrices(short[] value) {
        auctionPrices = value;
    }

    public static void setAuctionBid(int value) {
        auctionBid = value;
    }

    public static void setAuctionDeposit(int value) {
        auctionDeposit = value;
    }

    // ---- item-list change ----

    public static void setChangedItems(Item2[] value) {
        changedItems = value;
    }
}
