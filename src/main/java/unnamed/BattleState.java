package unnamed;

/**
 * Static holder of the pet replies: the worn mount, the pet NPC's offers, the role's pet list and
 * the results of the pet actions, several with a single-entry buffer; every list position uses
 * the same type code rule as getNameAt.
 */
public final class BattleState {
    /**
     * The mountWorn flag gates isMountBeast; while it is false the mount buffer is ignored.
     */
    private static boolean mountWorn;
    /**
     * A value of -1 means no value has been set; the same holds for the other byte fields that
     * start at -1.
     */
    private static byte mountType = -1;
    private static PetData mountPet;
    private static ItemInfo mountBeast;

    private static boolean offerListReady;
    private static byte offerCount = -1;
    private static String[] offerNames;
    private static byte[] offerCosts;

    private static boolean exchangeReady;
    private static byte exchangeResult = -1;
    private static boolean petListReady;

    /**
     * Number of live rows in petTypes, pets and beasts; the arrays may be longer, and only
     * positions below petCount are meaningful.
     */
    private static byte petCount = -1;
    /**
     * Per-row type code: 0 or 1 means the row's object is in pets, any other value means it is in
     * beasts.
     */
    private static byte[] petTypes;
    /**
     * Kept parallel to petTypes and beasts by index; for a given row only the array chosen by its
     * type code holds the live object.
     */
    private static PetData[] pets;
    private static ItemInfo[] beasts;

    private static boolean feedReady;
    private static byte feedResult = -1;

    /**
     * The fed, upgraded, identified, evolved and reborn groups each buffer one type code with its
     * PetData and ItemInfo, to be written into a row by the matching store method.
     */
    private static byte fedType = -1;
    private static PetData fedPet;
    private static ItemInfo fedBeast;
    private static boolean upgradeReady;
    private static byte upgradeResult = -1;

    private static byte upgradedType = -1;
    private static PetData upgradedPet;
    private static ItemInfo upgradedBeast;
    private static int upgradeMoneyLeft = -1;
    private static boolean discardReady;
    private static byte discardResult = -1;
    private static boolean identifyReady;
    private static byte identifyResult = -1;
    private static byte identifiedType = -1;

    private static PetData identifiedPet;
    private static ItemInfo identifiedBeast;
    private static boolean renameReady;
    private static byte renameResult = -1;
    private static String newName;
    private static byte renameGemUsed = -1;

    private static boolean evolveReady;
    private static byte evolveResult = -1;
    private static byte evolvedType = -1;
    private static PetData evolvedPet;
    private static ItemInfo evolvedBeast;

    private static int evolveMoneyLeft = -1;
    private static boolean rebirthReady;
    private static byte rebirthResult = -1;
    private static byte rebornType = -1;
    private static PetData rebornPet;
    private static ItemInfo rebornBeast;
    private static int rebirthMoneyLeft = -1;

    public static boolean isOfferListReady() {
        return offerListReady;
    }

    public static void setOfferListReady(boolean value) {
        offerListReady = value;
    }

    public static byte getOfferCount() {
        return offerCount;
    }

    public static void setOfferCount(byte value) {
        offerCount = value;
    }

    public static String[] getOfferNames() {
        return offerNames;
    }

    public static void setOfferNames(String[] value) {
        offerNames = value;
    }

    public static byte[] getOfferCosts() {
        return offerCosts;
    }

    public static void setOfferCosts(byte[] value) {
        offerCosts = value;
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

    public static boolean isPetListReady() {
        return petListReady;
    }

    public static void setPetListReady(boolean value) {
        petListReady = value;
    }

    public static byte getPetCount() {
        return petCount;
    }

    public static void setPetCount(byte value) {
        petCount = value;
    }

    public static byte[] getPetTypes() {
        return petTypes;
    }

    public static void setPetTypes(byte[] value) {
        petTypes = value;
    }

    public static PetData[] getPets() {
        return pets;
    }

    public static void setPets(PetData[] value) {
        pets = value;
    }

    public static ItemInfo[] getBeasts() {
        return beasts;
    }

    public static void setBeasts(ItemInfo[] value) {
        beasts = value;
    }

    // Type codes 0 and 1 are kept in pets, all others in beasts.
    public static String getNameAt(byte position) {
        // Throws NullPointerException if the array selected by the type code has no object at this
        // position.
        return petTypes[position] != 0 && petTypes[position] != 1 ? beasts[position].name : pets[position].name;
    }

    public static void clearAll() {
        // Sets petCount to 0 rather than -1, so after this call the list is empty rather than unset.
        petCount = 0;
        petTypes = null;
        pets = null;
        beasts = null;
    }

    public static boolean isFeedReady() {
        return feedReady;
    }

    public static void setFeedReady(boolean value) {
        feedReady = value;
    }

    public static byte getFeedResult() {
        return feedResult;
    }

    public static void setFeedResult(byte value) {
        feedResult = value;
    }

    public static void setFedType(byte value) {
        fedType = value;
    }

    public static void setFedPet(PetData value) {
        fedPet = value;
    }

    public static void setFedBeast(ItemInfo value) {
        fedBeast = value;
    }

    public static boolean isUpgradeReady() {
        return upgradeReady;
    }

    public static void setUpgradeReady(boolean value) {
        upgradeReady = value;
    }

    public static byte getUpgradeResult() {
        return upgradeResult;
    }

    public static void setUpgradeResult(byte value) {
        upgradeResult = value;
    }

    public static void setUpgradedType(byte value) {
        upgradedType = value;
    }

    public static void setUpgradedPet(PetData value) {
        upgradedPet = value;
    }

    public static void setUpgradedBeast(ItemInfo value) {
        upgradedBeast = value;
    }

    public static int getUpgradeMoneyLeft() {
        return upgradeMoneyLeft;
    }

    public static void setUpgradeMoneyLeft(int value) {
        upgradeMoneyLeft = value;
    }

    public static boolean isDiscardReady() {
        return discardReady;
    }

    public static void setDiscardReady(boolean value) {
        discardReady = value;
    }

    public static byte getDiscardResult() {
        return discardResult;
    }

    public static void setDiscardResult(byte value) {
        discardResult = value;
    }

    public static boolean isIdentifyReady() {
        return identifyReady;
    }

    public static void setIdentifyReady(boolean value) {
        identifyReady = value;
    }

    public static byte getIdentifyResult() {
        return identifyResult;
    }

    public static void setIdentifyResult(byte value) {
        identifyResult = value;
    }

    public static void setIdentifiedType(byte value) {
        identifiedType = value;
    }

    public static void setIdentifiedPet(PetData value) {
        identifiedPet = value;
    }

    public static void setIdentifiedBeast(ItemInfo value) {
        identifiedBeast = value;
    }

    public static boolean isRenameReady() {
        return renameReady;
    }

    public static void setRenameReady(boolean value) {
        renameReady = value;
    }

    public static byte getRenameResult() {
        return renameResult;
    }

    public static void setRenameResult(byte value) {
        renameResult = value;
    }

    public static String getNewName() {
        return newName;
    }

    public static void setNewName(String value) {
        newName = value;
    }

    /**
     * Shifts later rows down by one and decrements petCount. The old last row is left in place as
     * a stale copy, but it lies past petCount.
     */
    public static void removeAt(byte position) {
        // Must run before the loop so the loop stops one short and never reads past the old last
        // row.
        petCount--;
        byte i = position;

        while(i < petCount) {
            // Copies all three parallel arrays so a row's type code keeps matching the array that
            // holds its object.
            petTypes[i] = petTypes[(byte)(i + 1)];
            pets[i] = pets[(byte)(i + 1)];
            beasts[i] = beasts[(byte)(i + 1)];
            i++;
        }

    }

    /**
     * Writes the buffered identifiedType and its object into a row. Only the array picked by the
     * code is written, and the other array keeps whatever it held at that index.
     */
    public static void storeIdentified(byte position) {
        petTypes[position] = identifiedType;
        if (identifiedType != 0 && identifiedType != 1) {
            beasts[position] = identifiedBeast;
        } else {
            pets[position] = identifiedPet;
        }
    }

    /**
     * Same rule as storeIdentified, with the test written the other way round; it uses the
     * evolvedType, evolvedPet and evolvedBeast buffer.
     */
    public static void storeEvolved(byte position) {
        petTypes[position] = evolvedType;
        if (evolvedType == 0 || evolvedType == 1) {
            pets[position] = evolvedPet;
        } else {
            beasts[position] = evolvedBeast;
        }
    }

    /**
     * Uses the rebornType, rebornPet and rebornBeast buffer, which follows the same type code rule.
     */
    public static void storeReborn(byte position) {
        petTypes[position] = rebornType;
        if (rebornType == 0 || rebornType == 1) {
            pets[position] = rebornPet;
        } else {
            beasts[position] = rebornBeast;
        }
    }

    /**
     * Renames the object in place, so any other holder of the same PetData or ItemInfo sees the
     * new name.
     */
    public static void setNameAt(byte position, String name) {
        byte type;
        if ((type = petTypes[position]) != 0 && type != 1) {
            beasts[position].name = name;
        } else {
            pets[position].name = name;
        }
    }

    /**
     * Uses the upgradedType, upgradedPet and upgradedBeast buffer, which follows the same type code
     * rule.
     */
    public static void storeUpgraded(byte position) {
        petTypes[position] = upgradedType;
        if (upgradedType != 0 && upgradedType != 1) {
            beasts[position] = upgradedBeast;
        } else {
            pets[position] = upgradedPet;
        }
    }

    /**
     * Uses the fedType, fedPet and fedBeast buffer, which follows the same type code rule.
     */
    public static void storeFed(byte position) {
        petTypes[position] = fedType;
        if (fedType != 0 && fedType != 1) {
            beasts[position] = fedBeast;
        } else {
            pets[position] = fedPet;
        }
    }

    public static boolean isEvolveReady() {
        return evolveReady;
    }

    public static void setEvolveReady(boolean value) {
        evolveReady = value;
    }

    public static byte getEvolveResult() {
        return evolveResult;
    }

    public static void setEvolveResult(byte value) {
        evolveResult = value;
    }

    public static void setEvolvedType(byte value) {
        evolvedType = value;
    }

    public static void setEvolvedPet(PetData value) {
        evolvedPet = value;
    }

    public static void setEvolvedBeast(ItemInfo value) {
        evolvedBeast = value;
    }

    public static boolean isMountWorn() {
        return mountWorn;
    }

    public static void setMountWorn(boolean value) {
        mountWorn = value;
    }

    public static byte getMountType() {
        return mountType;
    }

    public static void setMountType(byte value) {
        mountType = value;
    }

    public static PetData getMountPet() {
        return mountPet;
    }

    public static void setMountPet(PetData value) {
        mountPet = value;
    }

    public static ItemInfo getMountBeast() {
        return mountBeast;
    }

    public static void setMountBeast(ItemInfo value) {
        mountBeast = value;
    }

    /**
     * True only when mountWorn is set and mountType is neither 0 nor 1, so the initial value of -1
     * counts as true once mountWorn is set.
     */
    public static boolean isMountBeast() {
        if (mountWorn) {
            return mountType != 0 && mountType != 1;
        } else {
            return false;
        }
    }

    public static int getEvolveMoneyLeft() {
        return evolveMoneyLeft;
    }

    public static void setEvolveMoneyLeft(int value) {
        evolveMoneyLeft = value;
    }

    public static boolean isRebirthReady() {
        return rebirthReady;
    }

    public static void setRebirthReady(boolean value) {
        rebirthReady = value;
    }

    public static byte getRebirthResult() {
        return rebirthResult;
    }

    public static void setRebirthResult(byte value) {
        rebirthResult = value;
    }

    public static void setRebornType(byte value) {
        rebornType = value;
    }

    public static void setRebornPet(PetData value) {
        rebornPet = value;
    }

    public static void setRebornBeast(ItemInfo value) {
        rebornBeast = value;
    }

    public static int getRebirthMoneyLeft() {
        return rebirthMoneyLeft;
    }

    public static void setRebirthMoneyLeft(int value) {
        rebirthMoneyLeft = value;
    }

    /**
     * Returns the first row whose object is flagged: ItemInfo.flagged for beast rows and
     * PetData.isNamed for pet rows. Returns -1 if no row matches or petCount is not positive.
     */
    public static byte findMarked() {
        byte i = 0;

        while(i < petCount) {
            byte type;
            if ((type = petTypes[i]) != 0 && type != 1) {
                if (beasts[i].flagged) {
                    return i;
                }
            } else if (pets[i].isNamed) {
                return i;
            }

            i++;
        }

        return -1;
    }

    public static byte getRenameGemUsed() {
        return renameGemUsed;
    }

    public static void setRenameGemUsed(byte value) {
        renameGemUsed = value;
    }
}
