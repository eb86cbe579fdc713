package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.QuizService;
import standin.Role;

/**
 * The quiz job, at the village's quiz NPC (type 4, screen 5): a free quiz (mode 2) is started
 * (0x8801: five questions), answered with the keys, four right and the last wrong (0x8803), and
 * the results show with the experience and reputation of the right answers, which the server has
 * given too. A free quiz with a wrong answer ends the free quizzes: the next one is refused.
 */
public class QuizJobTest {
    @Test
    public void answersAFreeQuizAndIsRefusedTheNextAfterAWrongAnswer() {
        Client.fieldMap();
        TaskJobTest.toVillage();
        GameState2 gs = GameState2.getInstance();
        Role role = Client.role();
        // This is the baseline: four right answers must add 8 in all, on both sides.
        int reputation = gs.currentStats.reputation;

        Client.talkTo(3);
        Client.pressUntil(Client.FIRE, "the quiz", () -> TaskJobTest.canvas().mode == 5);
        Object quiz = Client.get(TaskJobTest.canvas(), "quizPanel");
        Client.pressUntil(Client.DOWN, "免费", () -> (Integer) Client.get(quiz, "selected") == 2);
        advance(quiz, Client.FIRE, "the free quiz's notice", 0, 1);
        advance(quiz, Client.FIRE, "the questions", 1, 3);
        QuizQuestion[] questions = EquipUpgradeData.getQuestions();
        assertEquals(5, questions.length);
        for (int i = 0; i < 5; i++) {
            final int index = i;
            int right = QuizService.ANSWERS[questions[i].id];
            assertEquals(QuizService.QUESTIONS[questions[i].id][0], questions[i].text);
            // The last answer is one past the right one, wrapped by the option count, so it is
            // wrong and still a valid option. With right 3 of 4 options, the answer is 0.
            int answer = i < 4 ? right : (right + 1) % questions[i].optionCount;
            Client.pressUntil(Client.RIGHT, "answer " + answer, () -> (Byte) Client.get(quiz, "choice") == answer);
            // After the last question the index may not rise, but the state leaves 3 for the
            // results.
            Client.pressUntil(Client.FIRE, "answered " + i,
                    () -> (Byte) Client.get(quiz, "questionIndex") > index || state(quiz) != 3);
        }
        Client.waitUntil("the results", () -> state(quiz) == 5);
        String results = NpcWindows.message();
        assertTrue(results, results.contains("第4题回答正确") && results.contains("第5题回答错误"));
        assertEquals(reputation + 8, gs.currentStats.reputation);
        assertEquals(reputation + 8, Client.onServer(w -> role.reputation).intValue());
        // Experience is compared with the server's value, not with a fixed gain.
        assertEquals(Client.onServer(w -> role.exp).intValue(), gs.currentStats.experience);

        advance(quiz, Client.RIGHT_SOFT, "the quiz menu", 5, 0);
        advance(quiz, Client.FIRE, "the free quiz's notice", 0, 1);
        // The free quiz is started again, but the wrong answer before makes the results screen
        // show the refusal.
        advance(quiz, Client.FIRE, "the refusal", 1, 5);
        assertEquals("你不能再继续免费答题", NpcWindows.message());
        Client.backToFieldMap();
    }

    /**
     * Waiting for the state to leave `from` before waiting for `to` keeps extra presses off the
     * next state.
     */
    private static void advance(Object quiz, int key, String what, int from, int to) {
        Client.pressUntil(key, what, () -> state(quiz) != from);
        Client.waitUntil(what, () -> state(quiz) == to);
    }

    private static int state(Object quiz) {
        return (Byte) Client.get(quiz, "state");
    }
}
