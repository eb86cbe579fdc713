package unnamed;

/**
 * Static member table. ids, names, races, genders and levels are parallel arrays, and only the
 * first count entries are valid.
 */
public final class GuildData {
	private static boolean inTeam;
	private static int leaderId;
	private static byte count;

	private static int[] ids = null;
	private static String[] names = null;
	private static byte[] races = null;
	private static byte[] genders = null;
	private static byte[] levels = null;
	private static boolean rosterReceived = false;

	static {
		inTeam = false;
		leaderId = -1;
		count = 0;
		ids = null;
		names = null;
		races = null;
		genders = null;
		levels = null;
		rosterReceived = false;
	}

	public static void clearTeam() {
		inTeam = false;
		leaderId = -1;
		count = 0;
	}

	public static boolean isInTeam() {
		return inTeam;
	}

	public static synchronized void setInTeam(boolean inTeam) {
		GuildData.inTeam = inTeam;
		UserMenu2.updateMenuItems();
	}

	public static int getLeaderId() {
		return leaderId;
	}

	public static void setLeaderId(int leaderId) {
		GuildData.leaderId = leaderId;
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

	public static boolean isRosterReceived() {
		return rosterReceived;
	}

	public static void setRosterReceived(boolean rosterReceived) {
		GuildData.rosterReceived = rosterReceived;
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

	public static byte[] getRaces() {
		return races;
	}

	public static void setRaces(byte[] races) {
		GuildData.races = races;
	}

	public static byte[] getLevels() {
		return levels;
	}

	public static void setLevels(byte[] levels) {
		GuildData.levels = levels;
	}

	public static byte[] getGenders() {
		return genders;
	}

	public static void setGenders(byte[] genders) {
		GuildData.genders = genders;
	}

	/**
	 * Returns the removed name, or "" if there was no match or inTeam was false.
	 */
	public static String removeMember(int id) {
		String name = "";
		if (inTeam) {
			for (int i = 0; i < count; ++i) {
				if (ids[i] == id) {
					name = names[i];
					--count;
					// With fewer than 2 members left, or if the local player was removed, the
					// whole table is marked not in a team and no compaction is done.
					if (count < 2) {
						setInTeam(false);
						break;
					}
					if (GameState2.getInstance().roleId == id) {
						setInTeam(false);
						break;
					}
					// Shifts the later entries left by one. Levels are not shifted, and the last
					// old slot keeps a stale copy.
					for (int j = i; j < count; ++j) {
						ids[j] = ids[j + 1];
						names[j] = names[j + 1];
						races[j] = races[j + 1];
						genders[j] = genders[j + 1];
					}
					break;
				}
			}
		}
		return name;
	}
}
