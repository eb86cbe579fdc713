package unnamed;

/**
 * One question of an NPC quiz (reply 0x8802 to the quiz request 0x8801, read by
 * MessageHandler.applyQuizQuestions): its id, the question and the answers to choose from.
 */
public final class QuizQuestion {
    public short id;
    /**
     * Stored as given; nothing here ties optionCount to the length of options.
     */
    public byte optionCount;
    public String text;
    public String[] options;

    public QuizQuestion(short id, byte optionCount, String text, String[] options) {
        this.id = id;
        this.optionCount = optionCount;
        this.text = text;
        this.options = options;
    }
}
