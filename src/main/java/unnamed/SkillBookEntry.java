package unnamed;

/**
 * One skill of the skill book an NPC offers (MessageHandler.applySkillBook): the skill id, its
 * title and the lines of its description.
 */
public final class SkillBookEntry {
    public short id;
    public byte lineCount;
    public String title;
    public String[] lines;

    public SkillBookEntry(short id, byte lineCount, String title, String[] lines) {
        this.id = id;
        this.lineCount = lineCount;
        this.title = title;
        this.lines = lines;
    }
}
