package unnamed;

/**
 * Static session state with no synchronization. Index and slot start at -1, meaning unset.
 */
public final class SessionData {
	private static boolean loading;
	private static byte mode;
	private static int index;
	private static Item2[] entries = null;
	private static boolean refreshing;
	private static byte slot;
	private static boolean active;
	private static String[] labels = null;
	private static int[] codes = null;
	private static int count;
	public static boolean enabled;
	private static byte kind;
	private static Item2[] extraEntries = null;
	private static String[] extraLabels = null;
	private static int[] extraCodes = null;
	private static short[] weights = null;
	private static short weight;

	static {
		loading = false;
		// Mode and kind use -1 for "not set", so 0 counts as a real value.
		mode = -1;
		index = -1;
		entries = null;
		refreshing = false;
		slot = -1;
		active = false;
		labels = null;
		codes = null;
		count = 0;
		enabled = false;
		kind = -1;
		extraEntries = null;
		extraLabels = null;
		extraCodes = null;
		weights = null;
		weight = 0;
	}

	public static boolean isLoading() {
		return loading;
	}

	public static void setLoading(boolean loading) {
		SessionData.loading = loading;
	}

	public static void setStallReady(boolean value) {
		loading = value;
	}

	/**
	 * Puts the stall group (loading, mode, index, entries) back to its starting values.
	 */
	public static void reset() {
		loading = false;
		mode = -1;
		index = -1;
		entries = null;
	}

	public static Item2[] getEntries() {
		return entries;
	}

	public static void setEntries(Item2[] entries) {
		SessionData.entries = entries;
	}

	public static void setStallItems(Item2[] entries) {
		SessionData.entries = entries;
	}

	/**
	 * Only the entries array is dropped; count and the other arrays are kept.
	 */
	public static void clearEntries() {
		entries = null;
	}

	public static boolean isRefreshing() {
		return refreshing;
	}

	public static void setRefreshing(boolean refreshing) {
		SessionData.refreshing = refreshing;
	}

	public static void setOpenReady(boolean value) {
		refreshing = value;
	}

	public static byte getMode() {
		return mode;
	}

	public static void setStallResult(byte mode) {
		SessionData.mode = mode;
	}

	public static byte getSlot() {
		return slot;
	}

	public static void setOpenResult(byte slot) {
		SessionData.slot = slot;
	}

	public static int getIndex() {
		return index;
	}

	public static void setIndex(int index) {
		SessionData.index = index;
	}

	public static void setStallOwnerId(int index) {
		SessionData.index = index;
	}

	public static boolean isActive() {
		return active;
	}

	public static void setActive(boolean active) {
		SessionData.active = active;
	}

	public static void setTopReady(boolean value) {
		active = value;
	}

	/**
	 * No bounds check is made: the index must be below the length of labels, and labels must have
	 * been set first.
	 */
	public static String getLabel(int index) {
		return labels[index];
	}
	
	public static void setTopNames(String[] labels) {
		SessionData.labels = labels;
	}

	public static int[] getCodes() {
		return codes;
	}
	
	public static int getCode(int index) {
		return codes[index];
	}

	public static void setTopValues(int[] codes) {
		SessionData.codes = codes;
	}

	public static int getCount() {
		return count;
	}

	public static void setOwnRank(int count) {
		SessionData.count = count;
	}

	/**
	 * After this call, getLabel and getCode fail until new arrays are set. getCount still returns
	 * the old value.
	 */
	public static void clearLists() {
		labels = null;
		codes = null;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		SessionData.enabled = enabled;
	}

	public static void setTradeReady(boolean value) {
		enabled = value;
	}

	/**
	 * The extra arrays are separate from labels and codes; the clear methods do not touch them.
	 */
	public static Item2[] getExtraEntries() {
		return extraEntries;
	}

	public static void setExtraEntries(Item2[] extraEntries) {
		SessionData.extraEntries = extraEntries;
	}

	public static void setGoodsItems(Item2[] extraEntries) {
		SessionData.extraEntries = extraEntries;
	}

	public static byte getKind() {
		return kind;
	}

	public static void setTradeResult(byte kind) {
		SessionData.kind = kind;
	}

	public static String[] getExtraLabels() {
		return extraLabels;
	}

	public static void setSellerNames(String[] extraLabels) {
		SessionData.extraLabels = extraLabels;
	}

	public static int[] getExtraCodes() {
		return extraCodes;
	}

	public static void setGoodsPrices(int[] extraCodes) {
		SessionData.extraCodes = extraCodes;
	}

	public static short[] getWeights() {
		return weights;
	}

	public static void setGoodsIds(short[] weights) {
		SessionData.weights = weights;
	}

	public static short getWeight() {
		return weight;
	}

	public static void setWeight(short weight) {
		SessionData.weight = weight;
	}

	public static void setGoodsCount(short weight) {
		SessionData.weight = weight;
	}
}
