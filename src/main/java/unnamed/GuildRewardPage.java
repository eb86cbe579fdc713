/*
 * Guild reward screen. startReward sends the claim request and shows a waiting screen. showReward
 * is polled until GuildData2 reports the reply; it then adds any granted items to the inventory
 * and shows a message box, which onKey closes. step is 0 while waiting and 1 once the box is up,
 * and each method acts only in its own step, so showReward does its work once per request.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildRewardPage {
    private GameCanvas2 panel;
    private int step;

    public GuildRewardPage(GameCanvas2 gameCanvas2) {
        this.panel = gameCanvas2;
    }

    public final void startReward() {
        // Clearing the loaded flag first stops showReward from using an earlier reply.
        GuildData2.setRewardLoaded(false);
        PacketBuilder.send8122(GameState2.getInstance().roleId, GameCanvas2.getSelectedNpc());
        this.step = 0;
        DrawUtil.frameCount = 0;
    }

    public final void showReward() {
        if (this.step != 0 || !GuildData2.isRewardLoaded()) return;
        byte result = GuildData2.getRewardResult();
        StringBuffer stringBuffer = new StringBuffer();
        // Result 0 with items grants them; result 0 with no items, codes 1, 2 and 3, and any other
        // code each get their own message.
        if (result == 0) {
            byte recordCount;
            if ((recordCount = GuildData2.getRewardCount()) > 0) {
                stringBuffer.append("\u5956\u52b1\u9886\u53d6\u6210\u529f\uff01");
                Item2[] recordItems = GuildData2.getRewardItems();
                // Items are added to the inventory as the reply is shown. For example, a stackable
                // item with count 5 appends "/m", its name and "*5", while a non-stackable item
                // appends "*1".
                for (int i = 0; i < recordCount; ++i) {
                    Item2 item2 = recordItems[i];
                    GameState2.getInstance().addItem(item2);
                    stringBuffer.append("/m");
                    stringBuffer.append(TextCache.getText(item2.itemId));
                    stringBuffer.append("*");
                    stringBuffer.append(item2.isStackable() ? (int)item2.count : 1);
                }
            } else {
                stringBuffer.append("\u60a8\u7684\u5e2e\u6d3e\u7b49\u7ea7\u4e0d\u591f,\u65e0\u6cd5\u9886\u53d6\u5e2e\u6d3e\u5956\u52b1!");
            }
        } else if (result == 1) {
            stringBuffer.append("\u4e0d\u662f\u5e2e\u4e3b,\u65e0\u6cd5\u9886\u53d6\u5956\u52b1");
        } else if (result == 2) {
            stringBuffer.append("\u65e0\u5956\u52b1\u53ef\u9886\u53d6");
        } else if (result == 3) {
            stringBuffer.append("\u5305\u88f9\u7a7a\u95f4\u4e0d\u591f");
        } else {
            stringBuffer.append("\u610f\u5916\u9519\u8bef");
        }
        UiPanel.showMessageBox(stringBuffer.toString(), (byte)1);
        this.step = 1;
    }

    public final void onKey(int key) {
        if (this.step != 1) return;
        // Keys 5, 21 and 22 close the box, drop the reply's items and return to screen 21; keys 3
        // and 1 scroll the text.
        if (key == 5 || key == 21 || key == 22) {
            GuildData2.clearRewardItems();
            this.panel.clearScreen(26);
            this.panel.enter(21);
            return;
        }
        if (key == 3) {
            UiPanel.scrollMsgUp();
            return;
        }
        if (key == 1) {
            UiPanel.scrollMsgDown();
            return;
        }
    }

    public final void paint(Graphics graphics) {
        // The function menu is drawn first so that the waiting screen or message box sits over it.
        this.panel.functionMenu.paint(graphics, true);
        if (this.step == 0) {
            UiPanel.drawWaitingScreen(graphics);
            return;
        }
        if (this.step == 1) {
            UiPanel.drawMessageBox(graphics);
        }
    }
}
