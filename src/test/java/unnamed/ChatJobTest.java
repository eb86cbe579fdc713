package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evrabex.tumo2.Tumo2MIDlet;

/**
 * The chat job (user menu 聊天): the channel list switches a channel off and on at the server
 * (0x1303 -> 0x1304) and opens the chat form on a channel; a private message (0x1300) to one of the
 * world's own players is answered (0x1302); the chat room (key 3) shows both, and key 1 there
 * answers the selected sender privately.
 */
public class ChatJobTest {
    @Test
    public void switchesAChannelSendsAPrivateMessageAndReadsTheAnswerInTheChatRoom() {
        Client.village();
        String me = GameState2.getInstance().roleName;
        Players.openFeature(4, 4);
        // Key 1 switches the selected channel. It is switched twice, so the private channel ends
        // on, as the rest of the test needs.
        Client.pressUntil('1', "the private channel switched", () -> mode() == 1);
        // Waits for the server's flag, not just the client's box, since the switch is a round
        // trip.
        Client.waitUntil("the private channel off at the server", () -> privateClosed());
        Client.pressUntil(Client.FIRE, "the message closed", () -> mode() == 0);
        Client.pressUntil('1', "the private channel switched", () -> mode() == 1);
        Client.waitUntil("the private channel on again", () -> !privateClosed());
        Client.pressUntil(Client.FIRE, "the message closed", () -> mode() == 0);

        // FIRE on a channel opens the chat form.
        Client.pressUntil(Client.FIRE, "the chat form", () -> Tumo2MIDlet.display.getCurrent() instanceof ChatForm);
        Client.field("接收人").setString(Players.XIAOMING);
        Client.field("请输入").setString("在吗");
        Client.command("确定");
        // The form closes to the field map before the answer comes, so the answer is awaited
        // there.
        Client.waitUntil("the field map", Client::onFieldMap);
        Players.awaitPanel(Players.XIAOMING + ": 你好," + me + "!");

        Players.openFeature(4, 4);
        Client.pressUntil('3', "the chat room", () -> Players.screen() == 7);
        String room = "";
        // The lines are joined without a separator, so the checks below see the whole room as one
        // text.
        for (int i = 0; i < ChatLog.lineCount(); i++) {
            room += ChatLog.getLineText(i);
        }
        assertTrue(room, room.contains("[密语]" + me + "对" + Players.XIAOMING + "说: 在吗"));
        // The answer must be the latest entry, after the message sent.
        assertTrue(room, room.endsWith("[密语]" + Players.XIAOMING + ": 你好," + me + "!"));
        Client.pressUntil('1', "the answer form", () -> Tumo2MIDlet.display.getCurrent() instanceof ChatForm);
        // Key 1 prefills the receiver with the selected sender, here the one who answered.
        assertEquals(Players.XIAOMING, Client.field("接收人").getString());
        Client.backToFieldMap();
    }

    @Test
    public void aPrivateMessageToNobodyIsRefused() {
        Client.village();
        Players.openFeature(4, 4);
        Client.pressUntil(Client.FIRE, "the chat form", () -> Tumo2MIDlet.display.getCurrent() instanceof ChatForm);
        Client.field("接收人").setString("无名氏");
        Client.field("请输入").setString("在吗");
        Client.command("确定");
        Players.awaitPanel("发言失败，不能找到要发送消息的玩家");
        Client.backToFieldMap();
    }

    /** The channel list's mode: 0 browsing, 1 its message box. */
    private static int mode() {
        return (Byte) Client.get(Client.get(ScreenManager.getInstance(), "channelList"), "mode");
    }

    /** Whether the server has the private channel (5) switched off for the role. */
    private static boolean privateClosed() {
        int id = GameState2.getInstance().roleId;
        // Six flags, with the private channel at 5. The default is all false, so a role that never
        // switched counts as open.
        return Client.onServer(w -> w.role(id).ext("chat.closed", () -> new boolean[6])[5]);
    }
}
