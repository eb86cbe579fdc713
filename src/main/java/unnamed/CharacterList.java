package unnamed;

/**
 * The other players on the current map, and the NPCs that appear on it later. The map snapshot
 * (MessageHandler.applyMapData, reply 0x1700) replaces the player list and drops the NPCs; a
 * player entering or leaving the map (applyMapPlayer) adds or removes one; an NPC appearing
 * (applyNpcAppear) adds one NPC. The player arrays stay index-aligned: entry i of each is one player. The screens copy
 * them before showing a list, so a change while the list is open does not shift its indices.
 */
public final class CharacterList {
    private static CharacterList instance;

    public int[] ids = new int[0];
    /** Each player's sprite state on the field map. */
    public MapData[] sprites = new MapData[0];
    /** Each player's map position: kind = x, level = y, count = facing. */
    public ByteTriple[] positions = new ByteTriple[0];
    public String[] names = new String[0];
    public byte[] races = new byte[0];
    /** The gender, which is also the class within the race (UiPanel.getClassName(race, gender)). */
    public byte[] genders = new byte[0];
    public short[] guildIds = new short[0];
    public String[] guildNames = new String[0];
    /** 1 marks a player the lists show with the team icon. */
    public byte[] teamFlags = new byte[0];
    public byte[] pkFlags = new byte[0];
    public byte[] rankFlags = new byte[0];

    public int[] npcIds = new int[0];
    public short[] npcModels = new short[0];
    public String[] npcNames = new String[0];
    public byte[] npcKinds = new byte[0];
    public byte[] npcXs = new byte[0];
    public byte[] npcYs = new byte[0];

    /** Whether a character is marked on the field map, and which; login marks the player. */
    public static boolean marked = false;
    public static int markedId = -1;

    public static CharacterList getInstance() {
        if (instance == null) {
            instance = new CharacterList();
        }
        return instance;
    }

    public static void setMarked(boolean value, int id) {
        marked = value;
        markedId = id;
    }

    /**
     * The map snapshot: it replaces the players, and the NPCs that appeared on the previous
     * snapshot's map (0x1616) go with them; those of this map follow the snapshot.
     */
    public final void setCharacters(int[] ids, MapData[] sprites, ByteTriple[] positions, String[] names,
            byte[] races, byte[] genders, short[] guildIds, String[] guildNames, byte[] teamFlags,
            byte[] pkFlags, byte[] rankFlags) {
        // The arrays are kept as passed, not copied, and the caller gives them all the same
        // length.
        store(ids, sprites, positions, names, races, genders, guildIds, guildNames, teamFlags, pkFlags, rankFlags);
        // The NPCs are always cleared here, whatever map the snapshot is for.
        npcIds = new int[0];
        npcModels = new short[0];
        npcNames = new String[0];
        npcKinds = new byte[0];
        npcXs = new byte[0];
        npcYs = new byte[0];
    }

    private void store(int[] ids, MapData[] sprites, ByteTriple[] positions, String[] names,
            byte[] races, byte[] genders, short[] guildIds, String[] guildNames, byte[] teamFlags,
            byte[] pkFlags, byte[] rankFlags) {
        this.ids = ids;
        this.sprites = sprites;
        this.positions = positions;
        this.names = names;
        this.races = races;
        this.genders = genders;
        this.guildIds = guildIds;
        this.guildNames = guildNames;
        this.teamFlags = teamFlags;
        this.pkFlags = pkFlags;
        this.rankFlags = rankFlags;
    }

    /** A player already listed under the same id is replaced. */
    public final void addCharacter(int id, MapData sprite, ByteTriple position, String name, byte race,
            byte gender, short guildId, String guildName, byte teamFlag, byte pkFlag, byte rankFlag) {
        // Removing first makes a re-added player move to the end of the list.
        removeCharacter(id);
        // This is read after the removal, so n counts the list without this id.
        int n = ids.length;
        int[] newIds = new int[n + 1];
        MapData[] newSprites = new MapData[n + 1];
        ByteTriple[] newPositions = new ByteTriple[n + 1];
        String[] newNames = new String[n + 1];
        byte[] newRaces = new byte[n + 1];
        byte[] newGenders = new byte[n + 1];
        short[] newGuildIds = new short[n + 1];
        String[] newGuildNames = new String[n + 1];
        byte[] newTeamFlags = new byte[n + 1];
        byte[] newPkFlags = new byte[n + 1];
        byte[] newRankFlags = new byte[n + 1];
        // New arrays are built and swapped in whole, so arrays a screen took earlier are never
        // changed by an add or a remove.
        System.arraycopy(ids, 0, newIds, 0, n);
        System.arraycopy(sprites, 0, newSprites, 0, n);
        System.arraycopy(positions, 0, newPositions, 0, n);
        System.arraycopy(names, 0, newNames, 0, n);
        System.arraycopy(races, 0, newRaces, 0, n);
        System.arraycopy(genders, 0, newGenders, 0, n);
        System.arraycopy(guildIds, 0, newGuildIds, 0, n);
        System.arraycopy(guildNames, 0, newGuildNames, 0, n);
        System.arraycopy(teamFlags, 0, newTeamFlags, 0, n);
        System.arraycopy(pkFlags, 0, newPkFlags, 0, n);
        System.arraycopy(rankFlags, 0, newRankFlags, 0, n);
        newIds[n] = id;
        newSprites[n] = sprite;
        newPositions[n] = position;
        newNames[n] = name;
        newRaces[n] = race;
        newGenders[n] = gender;
        newGuildIds[n] = guildId;
        newGuildNames[n] = guildName;
        newTeamFlags[n] = teamFlag;
        newPkFlags[n] = pkFlag;
        newRankFlags[n] = rankFlag;
        store(newIds, newSprites, newPositions, newNames, newRaces, newGenders, newGuildIds,
                newGuildNames, newTeamFlags, newPkFlags, newRankFlags);
    }

    /** An id not in the list is ignored. */
    public final void removeCharacter(int id) {
        int index = -1;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                index = i;
                // Only the first match is removed. addCharacter keeps ids unique, but
                // setCharacters takes the snapshot's ids as they come.
                break;
            }
        }
        if (index < 0) {
            return;
        }
        // n is the new length, one less than the old.
        int n = ids.length - 1;
        int[] newIds = new int[n];
        MapData[] newSprites = new MapData[n];
        ByteTriple[] newPositions = new ByteTriple[n];
        String[] newNames = new String[n];
        byte[] newRaces = new byte[n];
        byte[] newGenders = new byte[n];
        short[] newGuildIds = new short[n];
        String[] newGuildNames = new String[n];
        byte[] newTeamFlags = new byte[n];
        byte[] newPkFlags = new byte[n];
        byte[] newRankFlags = new byte[n];
        // i runs over all n + 1 old entries while j fills the new ones. For example, removing
        // index 1 of 4 moves old 0, 2 and 3 to new 0, 1 and 2.
        for (int i = 0, j = 0; i <= n; i++) {
            if (i == index) {
                continue;
            }
            newIds[j] = ids[i];
            newSprites[j] = sprites[i];
            newPositions[j] = positions[i];
            newNames[j] = names[i];
            newRaces[j] = races[i];
            newGenders[j] = genders[i];
            newGuildIds[j] = guildIds[i];
            newGuildNames[j] = guildNames[i];
            newTeamFlags[j] = teamFlags[i];
            newPkFlags[j] = pkFlags[i];
            newRankFlags[j] = rankFlags[i];
            j++;
        }
        store(newIds, newSprites, newPositions, newNames, newRaces, newGenders, newGuildIds,
                newGuildNames, newTeamFlags, newPkFlags, newRankFlags);
    }

    /** An NPC already listed under the same id is replaced. */
    public final void addNpc(int id, short model, String name, byte kind, byte x, byte y) {
        // An index equal to the length means the id is new.
        int index = npcIds.length;
        for (int i = 0; i < npcIds.length; i++) {
            if (npcIds[i] == id) {
                index = i;
                break;
            }
        }
        // Only a new NPC grows the arrays. A known one is overwritten in place and keeps its
        // position in the list, unlike addCharacter, which moves the player to the end.
        if (index == npcIds.length) {
            int n = npcIds.length;
            int[] newIds = new int[n + 1];
            short[] newModels = new short[n + 1];
            String[] newNames = new String[n + 1];
            byte[] newKinds = new byte[n + 1];
            byte[] newXs = new byte[n + 1];
            byte[] newYs = new byte[n + 1];
            System.arraycopy(npcIds, 0, newIds, 0, n);
            System.arraycopy(npcModels, 0, newModels, 0, n);
            System.arraycopy(npcNames, 0, newNames, 0, n);
            System.arraycopy(npcKinds, 0, newKinds, 0, n);
            System.arraycopy(npcXs, 0, newXs, 0, n);
            System.arraycopy(npcYs, 0, newYs, 0, n);
            npcIds = newIds;
            npcModels = newModels;
            npcNames = newNames;
            npcKinds = newKinds;
            npcXs = newXs;
            npcYs = newYs;
        }
        npcIds[index] = id;
        npcModels[index] = model;
        npcNames[index] = name;
        npcKinds[index] = kind;
        npcXs[index] = x;
        npcYs[index] = y;
    }
}
