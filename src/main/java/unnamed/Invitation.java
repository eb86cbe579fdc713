/*
 * Drives two kinds of incoming-request dialog: a request read from FeatureGate (duel, trade, team,
 * guild invite or proposal) and a guild application read from GuildData2. showInvite picks which
 * one applies and copies its sender, showRequest builds the FeatureGate dialog, and onKey answers
 * with a packet and returns to scene 1. After a FeatureGate request is accepted, updatePending is
 * polled to react to the other side's result or cancellation. onCancelled turns a cancel that
 * arrives before the player answers into a message box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Invitation {
    public GameController sceneManager;
    /**
     * -1 before any request, 0 for a FeatureGate request, 1 for the cancel message, 2 for a guild
     * application; onKey and paint dispatch on it.
     */
    private byte state;
    /**
     * Set once a FeatureGate request is accepted; while it is false, updatePending returns at
     * once.
     */
    private boolean awaitingResult;
    private int requesterId;
    private String partnerName;

    public Invitation() {
        this.awaitingResult = false;
        this.state = -1;
    }

    public final void showInvite() {
        // A FeatureGate request wins over a pending application. Its flags are cleared so it is
        // not picked up again, and its dialog is built later by showRequest, whereas the
        // application dialog is shown right here.
        if (FeatureGate.isInviteActive()) {
            this.requesterId = FeatureGate.getInviteId();
            this.partnerName = FeatureGate.getInviteName();
            this.state = 0;
            FeatureGate.setInviteActive(false);
            FeatureGate.setCancelPending(false);
            return;
        } else if (GuildData2.isApplicationPending()) {
            GuildData2.setApplicationPending(false);
            this.requesterId = GuildData2.getApplicantId();
            this.partnerName = GuildData2.getApplicantName();
            final String className = UiPanel.getClassName(GuildData2.getApplicantRace(), GuildData2.getApplicantGender());
            UiPanel.showConfirmDialog(String.valueOf(this.partnerName) + "/" + className + "要求加入帮派，是否接受？", "是", "否", (byte)2);
            this.state = 2;
        }
    }

    public static boolean hasInvite() {
        return FeatureGate.isInviteActive() || GuildData2.isApplicationPending();
    }

    public final void showRequest() {
        // Only state 0 builds a dialog; kinds other than 16, 17, 24, 20 and 21 leave no dialog
        // shown.
        if (this.state == 0) {
            final byte inviteKind = FeatureGate.getInviteKind();
            final String className = UiPanel.getClassName(FeatureGate.getInviterRace(), FeatureGate.getInviterGender());
            if (inviteKind == 16) {
                UiPanel.showConfirmDialog(String.valueOf(this.partnerName) + "/" + className + "要求与您PK，是否接受？", "是", "否", (byte)2);
                return;
            }
            if (inviteKind == 17) {
                UiPanel.showConfirmDialog(String.valueOf(this.partnerName) + "/" + className + "要求与您交易，是否接受？", "是", "否", (byte)2);
                return;
            }
            if (inviteKind == 24) {
                UiPanel.showConfirmDialog(String.valueOf(this.partnerName) + "/" + className + "要求与您组队，是否接受？", "是", "否", (byte)2);
                return;
            }
            if (inviteKind == 20) {
                final StringBuffer sb = new StringBuffer();
                sb.append("『").append(FeatureGate.getGuildName()).append("』帮会邀请你加入，共创开天大业！是否接受？");
                UiPanel.showConfirmDialog(sb.toString(), "是", "否", (byte)2);
                return;
            }
            if (inviteKind == 21) {
                final StringBuffer sb2 = new StringBuffer();
                sb2.append(this.partnerName).append("向你发出了求婚请求,他是否是你中意的如意郎君?");
                UiPanel.showConfirmDialog(sb2.toString(), "是", "否", (byte)2);
                // The proposal starts on the first option so handleAccept's two-step check begins
                // at index 0.
                UiPanel.setSelectedIndex(0);
            }
        }
    }

    public final void onCancelled() {
        // Acts only while the request is still unanswered; state 1 then paints the message and
        // leaves on the panel's key.
        if (this.state == 0 && FeatureGate.isInviteCancelled() && FeatureGate.getCancelCode() == 0) {
            FeatureGate.setCancelPending(false);
            this.resetFlags();
            UiPanel.showMessageBox("对方取消了邀请！", (byte)2);
            this.state = 1;
        }
    }

    private static void resetFlags() {
        InviteManager.setWaiting(false);
    }

    public final void updatePending() {
        if (!this.awaitingResult) {
            return;
        }
        // Until a cancel with code 0 or a result arrives, awaitingResult stays set and each call
        // checks again.
        if (FeatureGate.isInviteCancelled() && FeatureGate.getCancelCode() == 0) {
            FeatureGate.setCancelPending(false);
            Dialog2.showMessage("对方取消了邀请！");
            resetFlags();
            this.awaitingResult = false;
            return;
        }
        if (FeatureGate.hasResult()) {
            final byte inviteKind = FeatureGate.getInviteKind();
            // Result code 0 means accepted: a duel starts against the stored requester, a trade
            // copies the peer into InviteManager before starting, and a team request returns to
            // scene 1. Other kinds only stop the polling.
            if (FeatureGate.getResultCode() == 0) {
                if (inviteKind == 16) {
                    Dialog2.showDuelStart(false, this.requesterId);
                } else if (inviteKind == 17) {
                    InviteManager.setTargetId(FeatureGate.getInviteId());
                    InviteManager.setTargetName(FeatureGate.getInviteName());
                    InviteManager.setPendingInvite(false);
                    FeatureGate.setInviteActive(false);
                    InviteManager.startTrade();
                } else if (inviteKind == 24) {
                    GameController.setScene(1);
                }
            }
            else {
                Dialog2.showMessage("对方取消了邀请！");
                this.awaitingResult = false;
                InviteManager.setWaiting(false);
                return;
            }
            this.awaitingResult = false;
        }
    }

    public final void onKey(final int key) {
        if (this.state == 0) {
            this.handleAccept(key);
            return;
        }
        if (this.state == 2) {
            this.handleReply(key);
            return;
        }
        if (this.state == 1) {
            this.handleMenuKey(key);
        }
    }

    private void handleMenuKey(final int key) {
        if (UiPanel.handleKey(key)) {
            GameController.setScene(1);
        }
    }

    private void handleAccept(int key) {
        // Proposals need two confirmations. At index 0, an accept key opens the second dialog and
        // returns without sending. At index 1 the keys are remapped before the shared code below,
        // so 22 accepts while 5 or 21 decline.
        if (FeatureGate.getInviteKind() == 21) {
            if (UiPanel.getSelectedIndex() == 0) {
                if (key == 5 || key == 21) {
                    final StringBuffer sb = new StringBuffer();
                    sb.append("你答应").append(this.partnerName).append("的求婚请求,确定要嫁给").append(this.partnerName).append("?");
                    UiPanel.showConfirmDialog(sb.toString(), "否", "是", (byte)2);
                    UiPanel.setSelectedIndex(1);
                    return;
                }
            }
            else if (UiPanel.getSelectedIndex() == 1) {
                // the second confirmation shows the soft keys swapped
                if (key == 5 || key == 21) {
                    key = 22;
                }
                else if (key == 22) {
                    key = 5;
                }
            }
        }
        if (key == 5 || key == 21) {
            // Accept replies 0 and decline replies 1 through the same packet, each with the
            // player's role id.
            FeatureGate.setResultPending(false);
            FeatureGate.setCancelPending(false);
            PacketBuilder.send1202(GameState2.getInstance().roleId, (byte)0);
            final byte inviteKind = FeatureGate.getInviteKind();
            if (inviteKind == 21) {
                Dialog2.showMessage("你接受了对方的求婚.");
            }
            else {
                Dialog2.showMessage("你接受了邀请.");
                // Only non-proposal requests mark InviteManager as waiting; a proposal still sets
                // awaitingResult.
                InviteManager.setRequestKind(inviteKind);
                InviteManager.setTargetName("");
                InviteManager.setWaiting(true);
            }
            this.awaitingResult = true;
            GameController.setScene(1);
            return;
        }
        if (key == 22) {
            PacketBuilder.send1202(GameState2.getInstance().roleId, (byte)1);
            GameController.setScene(1);
        }
    }

    private void handleReply(final int key) {
        if (key == 5 || key == 21) {
            // The applicant id saved by showInvite is sent with the yes or no answer.
            PacketBuilder.send2A1C(GameState2.getInstance().roleId, true, this.requesterId);
            GameController.setScene(1);
            return;
        }
        if (key == 22) {
            PacketBuilder.send2A1C(GameState2.getInstance().roleId, false, this.requesterId);
            GameController.setScene(1);
        }
    }

    public final void paint(final Graphics graphics) {
        // States 0 and 2 share the confirm dialog, state 1 draws the message box, and -1 draws
        // nothing.
        if (this.state != 0) {
            if (this.state != 2) {
                if (this.state == 1) {
                    UiPanel.drawMessageBox(graphics);
                }
                return;
            }
        }
        UiPanel.drawConfirm(graphics);
    }
}
