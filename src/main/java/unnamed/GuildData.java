package unnamed;

/**
 * Static member table. ids, names, levels and positions are parallel arrays, and only the first
 * count entries are valid.
 */
public final class GuildData {
	private static boolean ready;
	private static int selectedId;
	private static byte count;

	private static int[] ids = null;
	private static String[] names = null;
	private static byte[] levels = null;
	private static byte[] positions = null;
	private static byte[] statuses = null;
	private static boolean hasData = false;

	static {
		ready = false;
		selectedId = -1;
		count = 0;
		ids = null;
		names = null;
		levels = null;
		positions = null;
		statuses = null;
		hasData = false;
	}

	public static void clearSelection() {
		ready = false;
		selectedId = -1;
		count = 0;
	}

	public static boolean isReady() {
		return ready;
	}

	public static synchronized void setReady(boolean ready) {
		GuildData.ready = ready;
		UserMenu2.updateMenuItems();
	}

	public static int getSelectedId() {
		return selectedId;
	}

	public static void setSelectedId(int selectedId) {
		GuildData.selectedId = selectedId;
	}

	public static byte getCount() {
		return count;
	}

	public static void setCount(byte count) {
		GuildData.count = count;
	}

	public static int[] getIds() {
		return ids;
	}
	
	public static int getIdAt(byte index) {
		return ids[index];
	}

	public static void setIds(int[] ids) {
		GuildData.ids = ids;
	}

	public static String getNameAt(byte index) {
		return names[index];
	}
	
	public static String[] getNames() {
		return names;
	}

	public static void setNames(String[] names) {
		GuildData.names = names;
	}

	public static boolean hasData() {
		return hasData;
	}

	public static void setHasData(boolean hasData) {
		GuildData.hasData = hasData;
	}

	public static String findNameById(int id) {
		String name = "";
		// Returns "" when no entry matches or when count is 0.
		for (int i = 0; i < count; ++i) {
			if (ids[i] == id) {
				name = names[i];
				break;
			}
		}
		return name;
	}

	public static byte[] getLevels() {
		return levels;
	}

	public static void setLevels(byte[] levels) {
		GuildData.levels = levels;
	}

	public static byte[] getStatuses() {
		return statuses;
	}

	public static void setStatuses(byte[] statuses) {
		GuildData.statuses = statuses;
	}

	public static byte[] getPositions() {
		return positions;
	}

	public static void setPositions(byte[] positions) {
		GuildData.positions = positions;
	}

	/**
	 * Returns the removed name, or "" if there was no match or ready was false.
	 */
	public static String removeMember(int id) {
		String name = "";
		if (ready) {
			for (int i = 0; i < count; ++i) {
				if (ids[i] == id) {
					name = names[i];
					--count;
					// With fewer than 2 members left, or if the local player was removed, the
					// whole table is marked not ready and no compaction is done.
					if (count < 2) {
						setReady(false);
						break;
					}
					if (GameState2.getInstance().cityId == id) {
						setReady(false);
						break;
					}
					// Shifts the later entries left by one. Statuses are not shifted, and the last
					// old slot keeps a stale copy.
					for (int j = i; j < count; ++j) {
						ids[j] = ids[j + 1];
						names[j] = names[j + 1];
						levels[j] = levels[j + 1];
						positions[j] = positions[j + 1];
					}
					break;
				}
			}
		}
		return name;
	}
}
