/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The quiz job
 * area (the quiz NPC, type 4): starting a quiz of five questions (0x8801 -> 0x8802) in one of the
 * three modes of QuizPanel (0 paid with 开天币, 1 with an 答题卷轴 4615, 2 free: four times, and no
 * more once a free quiz had a wrong answer), and the answers (0x8803 -> 0x8804: experience and
 * reputation for each right one).
 */
package standin;

public final class QuizService implements Service {
    /** The question bank: the question, its options and the index of the right one. */
    public static final String[][] QUESTIONS = {
        {"一年有几个月?", "十个", "十二个", "十四个"},
        {"太阳从哪边升起?", "东方", "西方"},
        {"三加五等于几?", "七", "八", "九"},
        {"水到零度会怎样?", "结冰", "沸腾"},
        {"一周有几天?", "五天", "六天", "七天"},
        {"熊猫最爱吃什么?", "竹子", "鱼", "肉"},
        {"十的一半是几?", "二", "五", "八"},
        {"彩虹有几种颜色?", "五种", "七种", "九种"},
    };
    public static final int[] ANSWERS = {1, 0, 1, 0, 2, 0, 1, 1};

    public static final int QUESTIONS_PER_QUIZ = 5;
    /** What a paid quiz costs in 开天币, and the free quizzes a role has. */
    public static final int COST = 250;
    public static final int FREE_QUIZZES = 4;
    public static final int EXP_PER_ANSWER = 4;
    public static final int REPUTATION_PER_ANSWER = 2;

    /** A role's quizzes: the questions asked and not answered yet (null none), and the free ones used. */
    public static final class Quiz {
        public int[] asked;
        public int mode;
        public int taken;
        public int freeTaken;
        /** A free quiz had a wrong answer: no more free quizzes. */
        public boolean freeLost;
    }

    public static Quiz quiz(Role r) {
        return r.ext("quiz", Quiz::new);
    }

    /** The index in the bank of question i of the role's next quiz. */
    public static int question(Role r, int i) {
        return (quiz(r).taken * QUESTIONS_PER_QUIZ + i) % QUESTIONS.length;
    }

    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x8801 && r.slot != 0x8803) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        int npc = r.i16();
        int mode = r.u8();
        GameMap map = s.world.map(role.mapId);
        boolean quizNpc = npc >= 0 && npc < map.npcs.size() && map.npcs.get(npc).type == 4;
        if (r.slot == 0x8801) {
            start(role, quizNpc, mode, out);
        } else {
            int n = r.u8();
            int[] answers = new int[Math.min(n, r.remaining())];
            for (int i = 0; i < answers.length; i++) {
                answers[i] = r.u8();
            }
            answer(role, quizNpc, answers, out);
        }
        return true;
    }

    /**
     * 0x8802: 0 with i32 开天币 left, u8 cost, u8 n, then per question i16 id, u8 option count, txt
     * question, the option texts; otherwise QuizPanel's message of the mode: 1 no 开天币 / no scroll
     * / not open yet (never), 2 no free quiz left; 3 not the quiz NPC.
     */
    private static void start(Role role, boolean quizNpc, int mode, Replies out) {
        Quiz q = quiz(role);
        int[] coins = CashShopService.balance(role);
        int result;
        if (!quizNpc || mode < 0 || mode > 2) {
            result = 3;
        } else if (mode == 0) {
            result = coins[0] < COST ? 1 : 0;
        } else if (mode == 1) {
            result = Rewards.remove(role, 4615, 1) ? 0 : 1;
        } else {
            result = q.freeLost || q.freeTaken >= FREE_QUIZZES ? 2 : 0;
        }
        if (result != 0) {
            out.add(0x8802, result);
            return;
        }
        if (mode == 0) {
            coins[0] -= COST;
        } else if (mode == 2) {
            q.freeTaken++;
        }
        q.mode = mode;
        q.asked = new int[QUESTIONS_PER_QUIZ];
        Packet p = out.add(0x8802).i32(coins[0]).u8(mode == 0 ? COST : 0).u8(QUESTIONS_PER_QUIZ);
        for (int i = 0; i < QUESTIONS_PER_QUIZ; i++) {
            int id = question(role, i);
            q.asked[i] = id;
            String[] question = QUESTIONS[id];
            p.i16(id).u8(question.length - 1);
            for (String text : question) {
                p.txt(text);
            }
        }
        q.taken++;
    }

    /**
     * 0x8804: 0 with u8 n, per answer u8 1 right / 0 wrong, i32 experience, i16 reputation, then
     * i32 the experience afterwards (a level-up 0x1613 follows); 1 as many answers as questions
     * were not sent; 3 no quiz asked (or not the quiz NPC).
     */
    private static void answer(Role role, boolean quizNpc, int[] answers, Replies out) {
        Quiz q = quiz(role);
        if (!quizNpc || q.asked == null) {
            out.add(0x8804, 3);
            return;
        }
        if (answers.length != q.asked.length) {
            q.asked = null;
            out.add(0x8804, 1);
            return;
        }
        int exp = 0;
        int reputation = 0;
        boolean[] right = new boolean[answers.length];
        for (int i = 0; i < answers.length; i++) {
            right[i] = answers[i] == ANSWERS[q.asked[i]];
            if (right[i]) {
                exp += EXP_PER_ANSWER;
                reputation += REPUTATION_PER_ANSWER;
            } else if (q.mode == 2) {
                q.freeLost = true;
            }
        }
        q.asked = null;
        role.reputation += reputation;
        Replies after = new Replies();
        Rewards.gainExp(role, exp, after);
        Packet p = out.add(0x8804).u8(answers.length);
        for (boolean ok : right) {
            p.u8(ok ? 1 : 0).i32(ok ? EXP_PER_ANSWER : 0).i16(ok ? REPUTATION_PER_ANSWER : 0);
        }
        p.i32(role.exp);
        for (Packet level : after.packets) {
            out.add(level);
        }
    }
}
