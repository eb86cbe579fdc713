package unnamed;

import java.util.Vector;

/**
 * Name tables the quest log needs for its kill targets (BattleInfo.buildKillSummary): the monster
 * names and the special (boss) monster names, each looked up by a one-byte id.
 *
 * Each table is a text resource in the form of txt/help.txt (TextResources.readUtf16Text: UTF-16
 * little-endian after a two-byte mark), one name per line; the name of id n is line n, counted
 * from 0: /txt/monster.txt and /txt/special.txt. A table is read on its first lookup. An id past
 * the table, or a missing table, gives an empty name.
 */
public final class GameText {
    private static String[] monsterNames;
    private static String[] specialNames;

    public static String getMonsterName(byte id) {
        if (monsterNames == null) {
            monsterNames = readLines("txt/monster.txt");
        }
        return lookup(monsterNames, id);
    }

    public static String getSpecialName(byte id) {
        if (specialNames == null) {
            specialNames = readLines("txt/special.txt");
        }
        return lookup(specialNames, id);
    }

    private static String lookup(String[] names, byte id) {
        // Byte is signed, so ids 128 to 255 arrive negative and give an empty name.
        if (id >= 0 && id < names.length) {
            return names[id];
        }
        return "";
    }

    /**
     * Splits the text at line feeds; a carriage return before a line feed is dropped. Also used by
     * Dialog2 for its tip table.
     */
    static String[] readLines(String file) {
        String text = TextResources.getInstance().readUtf16Text(file);
        if (text == null) {
            // The caller keeps this non-null empty array, so a missing file is read only once and
            // every lookup then gives an empty name.
            return new String[0];
        }
        Vector lines = new Vector();
        int start = 0;
        // The loop also runs when start equals the length, so text ending in a line feed gives a
        // last empty line: "a\nb\n" gives {"a", "b", ""}, and empty text gives {""}.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
