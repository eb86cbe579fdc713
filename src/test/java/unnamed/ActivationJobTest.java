package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The SMS activation of an account: the stand-in's account 13800000009 must still be activated by
 * two text messages, so its login (0x10) is answered with 0x11 code 17. The client asks for them,
 * each 发送 goes through the phone's billing (SmsBilling, which sends nothing and answers unpaid),
 * and after the last one it is back on the login screen; no message reached the server, so the
 * next login is answered the same way and never reaches the server list.
 */
public class ActivationJobTest {
    @Test
    public void anAccountToActivateIsAskedForItsMessagesAgainAfterSendingThem() {
        Client.openLoginMenu();
        assertFalse("the account logged in", Client.logIn("13800000009", "123456"));
        // The prompt counts down: it asks for 2 messages, then 1.
        for (int left = 2; left > 0; left--) {
            Client.screen(15, "the SMS prompt");
            NpcWindows.awaitConfirm(left + "条消息");
            // Step 1 is the notice that the message went out.
            Client.pressUntil(Client.FIRE, "a message sent", () -> step() == 1);
            NpcWindows.awaitMessage("一条短消息发送成功");
            // Leaving the notice either brings the prompt back for the next message or, after the
            // last one, leaves state 15.
            Client.pressUntil(Client.FIRE, "the next step", () -> step() != 1 || GameFlowController.state != 15);
        }
        Client.screen(4, "the login screen");

        // The left soft key sends the login again; nothing reached the server, so it answers code
        // 17 once more.
        Client.pressUntil(Client.LEFT_SOFT, "the login sent again", () -> GameFlowController.state != 4);
        Client.screen(15, "the SMS prompt again");
        // The count starts from 2 again, not from where the last round stopped.
        assertTrue(NpcWindows.confirmText(), NpcWindows.confirmText().contains("2条消息"));
        Client.pressUntil(Client.RIGHT_SOFT, "the login screen", () -> GameFlowController.state == 4);
    }

    /** The SMS prompt's step: 0 the question, 1 the sent message's notice. */
    private static int step() {
        return (Integer) Client.get(LoginScreen.getInstance(), "smsStep");
    }
}
