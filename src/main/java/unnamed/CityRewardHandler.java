/*
 * Runs the city tribute screen as a small state machine. reset starts each visit by requesting
 * tribute info. showReward then waits for the reply and shows it. onKey moves from the info box to
 * a confirm dialog and sends the claim request. showReward then reports the claim result, and a
 * final key returns to the owner canvas. showReward, onKey and paint all branch on the shared
 * state byte, so each step's side effects depend on the order in which these calls advance it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CityRewardHandler {
    private GameCanvas2 owner;
    // 0 = waiting for info, 4 = info shown, 2 = confirming, 3 = waiting for claim, 1 = result shown
    private byte state;

    public CityRewardHandler(GameCanvas2 owner) {
        this.owner = owner;
    }

    public final void reset() {
        // The ready flag is cleared before the 9005 request goes out, so showReward ignores any
        // earlier reply and waits for this one.
        GameState.setTributeReady(false);
        DrawUtil.frameCount = 0;
        PacketBuilder.send9005(GameState2.getInstance().roleId);
        state = 0;
    }

    /**
     * Returns at once unless the reply for the current state has arrived, so it can be called
     * repeatedly. State 0 needs the tribute-ready flag, state 3 needs the claim-ready flag, and
     * every other state does nothing.
     */
    public final void showReward() {
        StringBuffer txt;
        if (this.state == 0) {
            if (!GameState.getTributeReady()) {
                return;
            }
            txt = new StringBuffer();
            // Any result other than 0 falls through to the not-owner message and goes straight to
            // the result state, skipping the confirm step.
            if (GameState.getTributeResult() == 0) {
                txt.append("当前占领城市");
                txt.append(GameState.getDaysHeld());
                txt.append("天");
                byte tier;
                if ((tier = GameState.getTributeItemCount()) > 0) {
                    txt.append("/m");
                    txt.append("当前贡品");
                }
                // A tribute item count of 0 lists none and omits the header.
                for (byte idx = 0; idx < tier; idx++) {
                    txt.append("/m");
                    txt.append(TextCache.getText(GameState.getTributeItemIds()[idx]));
                    txt.append("*");
                    txt.append(GameState.getTributeItemCounts()[idx]);
                }
                // The bonus section appears only when the flag is exactly 1. It shows the bonus
                // day count and lists the bonus items in the same name*count form as the tribute
                // items.
                if (GameState.getHasBonus() == 1) {
                    txt.append("/m");
                    txt.append("占领");
                    txt.append(GameState.getBonusDays());
                    txt.append("天后可获得");
                    byte rankItemCount = GameState.getBonusItemCount();
                    for (byte idx2 = 0; idx2 < rankItemCount; idx2++) {
                        txt.append("/m");
                        txt.append(TextCache.getText(GameState.getBonusItemIds()[idx2]));
                        txt.append("*");
                        txt.append(GameState.getBonusItemCounts()[idx2]);
                    }
                }
                UiPanel.showMessageBox(txt.toString(), (byte) 1);
                this.state = 4;
                return;
            }
            txt.append("不是城主，无法领取贡品！");
        } else {
            if (this.state != 3 || !GameState.getClaimReady()) {
                return;
            }
            txt = new StringBuffer();
            byte result;
            if ((result = GameState.getClaimResult()) == 0) {
                int exp = GameState.getClaimExp();
                int money = GameState.getClaimMoney();
                // Exp and money go into both the base and the current stats, so the two copies
                // stay in step.
                GameState2.getInstance().baseStats.addReward(exp, money);
                GameState2.getInstance().currentStats.addReward(exp, money);
                txt.append("贡品领取成功");
                txt.append("/m");
                txt.append("获得经验*");
                txt.append(exp);
                txt.append("/m");
                txt.append(UiPanel.formatMoney(money));
                // The items listed here come from the tribute info fetched after reset, not from
                // the claim reply.
                byte itemCount = GameState.getTributeItemCount();
                for (byte idx = 0; idx < itemCount; idx++) {
                    txt.append("/m");
                    txt.append(TextCache.getText(GameState.getTributeItemIds()[idx]));
                    txt.append("*");
                    txt.append(GameState.getTributeItemCounts()[idx]);
                }
            } else if (result == 1) {
                txt.append("不是城主，无法领取贡品！");
            } else if (result == 2) {
                txt.append("占领不足一天，无法领取贡品！");
            } else if (result == 3) {
                txt.append("领取失败,背包已满！");
            }
        }
        UiPanel.showMessageBox(txt.toString(), (byte) 1);
        this.state = 1;
    }

    public final void onKey(int code) {
        if (state == 1) {
            // The screen closes only when handleKey returns true; otherwise the result box stays
            // open.
            if (UiPanel.handleKey(code)) {
                owner.clearScreen(37);
                owner.enter(0);
                return;
            }
        } else if (state == 4) {
            if (UiPanel.handleKey(code)) {
                UiPanel.showConfirm("现在要提取贡品吗?", (byte) 1);
                state = 2;
                return;
            }
        } else if (state == 2) {
            // Code 21 or 5 accepts. The claim-ready flag is cleared before send9007 so that state
            // 3 waits for the new reply. Any code other than 21, 5 or 22 is ignored and leaves the
            // dialog open.
            if (code == 21 || code == 5) {
                GameState.setClaimReady(false);
                DrawUtil.frameCount = 0;
                PacketBuilder.send9007(GameState2.getInstance().roleId);
                state = 3;
                return;
            }
            if (code == 22) {
                owner.clearScreen(37);
                owner.enter(0);
            }
        }
    }

    public final void paint(Graphics graphics) {
        // The function menu is drawn first on every call, so each overlay below sits on top of it.
        // States 0 and 3 show the waiting screen while a reply is pending.
        owner.functionMenu.paint(graphics, true);
        if (!(state == 1 || state == 4)) {
            if (state == 3 || state == 0) {
                UiPanel.drawWaitingScreen(graphics);
                return;
            } else if (state == 2) {
                UiPanel.drawConfirm(graphics);
            }
            return;
        }
        UiPanel.drawMessageBox(graphics);
    }
}
