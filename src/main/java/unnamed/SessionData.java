package unnamed;

/**
 * Static store of the cash shop, ranking and market replies, with no synchronization. The balance
 * and the results start at -1, meaning unset.
 */
public final class SessionData {
	private static boolean shopReady;
	private static byte shopResult;
	private static int balance;
	private static Item2[] shopItems = null;
	private static boolean buyReady;
	private static byte buyResult;
	private static boolean rankingReady;
	private static String[] rankNames = null;
	private static int[] rankValues = null;
	private static int ownValue;
	public static boolean marketReady;
	private static byte marketResult;
	private static Item2[] goodsItems = null;
	private static String[] sellerNames = null;
	private static int[] goodsPrices = null;
	private static short[] goodsIds = null;
	private static short goodsCount;

	static {
		shopReady = false;
		// The shop and market results use -1 for "not set", so 0 counts as a real value.
		shopResult = -1;
		balance = -1;
		shopItems = null;
		buyReady = false;
		buyResult = -1;
		rankingReady = false;
		rankNames = null;
		rankValues = null;
		ownValue = 0;
		marketReady = false;
		marketResult = -1;
		goodsItems = null;
		sellerNames = null;
		goodsPrices = null;
		goodsIds = null;
		goodsCount = 0;
	}

	public static boolean isShopReady() {
		return shopReady;
	}

	public static void setShopReady(boolean shopReady) {
		SessionData.shopReady = shopReady;
	}

	/**
	 * Puts the cash shop group (shopReady, shopResult, balance, shopItems) back to its starting
	 * values.
	 */
	public static void reset() {
		shopReady = false;
		shopResult = -1;
		balance = -1;
		shopItems = null;
	}

	public static Item2[] getShopItems() {
		return shopItems;
	}

	public static void setShopItems(Item2[] shopItems) {
		SessionData.shopItems = shopItems;
	}

	/**
	 * Only the shopItems array is dropped; the other fields are kept.
	 */
	public static void clearShopItems() {
		shopItems = null;
	}

	public static boolean isBuyReady() {
		return buyReady;
	}

	public static void setBuyReady(boolean buyReady) {
		SessionData.buyReady = buyReady;
	}

	public static byte getShopResult() {
		return shopResult;
	}

	public static void setShopResult(byte shopResult) {
		SessionData.shopResult = shopResult;
	}

	public static byte getBuyResult() {
		return buyResult;
	}

	public static void setBuyResult(byte buyResult) {
		SessionData.buyResult = buyResult;
	}

	public static int getBalance() {
		return balance;
	}

	public static void setBalance(int balance) {
		SessionData.balance = balance;
	}

	public static boolean isRankingReady() {
		return rankingReady;
	}

	public static void setRankingReady(boolean rankingReady) {
		SessionData.rankingReady = rankingReady;
	}

	/**
	 * No bounds check is made: the index must be below the length of rankNames, and rankNames must
	 * have been set first.
	 */
	public static String getRankName(int index) {
		return rankNames[index];
	}
	
	public static void setRankNames(String[] rankNames) {
		SessionData.rankNames = rankNames;
	}

	public static int[] getRankValues() {
		return rankValues;
	}
	
	public static int getRankValue(int index) {
		return rankValues[index];
	}

	public static void setRankValues(int[] rankValues) {
		SessionData.rankValues = rankValues;
	}

	public static int getOwnValue() {
		return ownValue;
	}

	public static void setOwnValue(int ownValue) {
		SessionData.ownValue = ownValue;
	}

	/**
	 * After this call, getRankName and getRankValue fail until new arrays are set. getOwnValue
	 * still returns the old value.
	 */
	public static void clearLists() {
		rankNames = null;
		rankValues = null;
	}

	public static boolean isMarketReady() {
		return marketReady;
	}

	public static void setMarketReady(boolean marketReady) {
		SessionData.marketReady = marketReady;
	}

	/**
	 * The goods arrays are separate from rankNames and rankValues; the clear methods do not touch
	 * them.
	 */
	public static Item2[] getGoodsItems() {
		return goodsItems;
	}

	public static void setGoodsItems(Item2[] goodsItems) {
		SessionData.goodsItems = goodsItems;
	}

	public static byte getMarketResult() {
		return marketResult;
	}

	public static void setMarketResult(byte marketResult) {
		SessionData.marketResult = marketResult;
	}

	public static String[] getSellerNames() {
		return sellerNames;
	}

	public static void setSellerNames(String[] sellerNames) {
		SessionData.sellerNames = sellerNames;
	}

	public static int[] getGoodsPrices() {
		return goodsPrices;
	}

	public static void setGoodsPrices(int[] goodsPrices) {
		SessionData.goodsPrices = goodsPrices;
	}

	public static short[] getGoodsIds() {
		return goodsIds;
	}

	public static void setGoodsIds(short[] goodsIds) {
		SessionData.goodsIds = goodsIds;
	}

	public static short getGoodsCount() {
		return goodsCount;
	}

	public static void setGoodsCount(short goodsCount) {
		SessionData.goodsCount = goodsCount;
	}
}
