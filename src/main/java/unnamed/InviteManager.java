/*
 * A send method clears the FeatureGate flags it depends on, sends through PacketBuilder with the
 * player's roleId, shows a message, and records waiting plus one of the request codes 17, 24, 21,
 * 20 or 16. pollResponses then routes each call to the handler for that code. The handler reads
 * FeatureGate's result and reply flags, clears the one it uses, shows a message, and decides
 * whether waiting ends. targetId or targetName must be set before the matching send, because the
 * send methods read them directly.
 */
package unnamed;

/**
 * Tracks one outgoing request at a time; requestKind holds the request code sent and waiting stays
 * true until a result or reply ends it.
 */
public final class InviteManager {
    /**
     * Chooses which handler pollResponses runs. The starting value -1 matches none of the five
     * codes, so polling does nothing until a send method or setRequestKind stores a code.
     */
    private static byte requestKind = -1;
    /**
     * The numeric target for startTrade, sendTeamInvite and sendDuelChallenge; the marriage and
     * guild sends use targetName instead.
     */
    private static int targetId = -1;
    private static String targetName = "";
    /**
     * Read only by startTrade, to choose between sending a request and opening the scene directly.
     */
    private static boolean pendingInvite = false;
    /**
     * Set true by a send and kept true until a handler ends the request; pollResponses returns at
     * once while it is false.
     */
    private static boolean waiting = false;

    /**
     * Clears all three FeatureGate flags first, so that a leftover result, reply or cancel is not
     * read as the answer to this request.
     */
    public static void startTrade() {
        FeatureGate.setReplyPending(false);
        FeatureGate.setResultPending(false);
        FeatureGate.setCancelPending(false);
        if (pendingInvite) {
            PacketBuilder.send1200Value(GameState2.getInstance().roleId, (byte) 17, getTargetId());
            Dialog2.showMessage("\u6b63\u5728\u9080\u8bf7\u2026\u2026");
            waiting = true;
        } else {
            // No packet is sent on this path, so there is nothing to wait for.
            GameController.changeScene(2, 15);
            waiting = false;
        }
        // The kind is set even when nothing was sent, but pollResponses does nothing while waiting
        // is false.
        requestKind = 17;
    }

    public static void sendTeamInvite() {
        FeatureGate.setResultPending(false);
        FeatureGate.setReplyPending(false);
        // Cleared because handleGroupResponse ends the wait when a roster arrives; a leftover true
        // would end the wait on the first poll.
        GuildData.setRosterReceived(false);
        PacketBuilder.send1200Value(GameState2.getInstance().roleId, (byte) 24, targetId);
        Dialog2.showMessage(new StringBuffer("\u8bf7\u6c42\u5df2\u7ecf\u53d1\u9001\uff0c\u8bf7\u7b49\u5f85").append(targetName).append("\u7684\u53cd\u9988\u3002").toString());
        waiting = true;
        requestKind = 24;
    }

    public static void sendMarriageRequest() {
        FeatureGate.setResultPending(false);
        FeatureGate.setReplyPending(false);
        // Sends targetName as text through send1200Text, where the id-based requests use
        // send1200Value.
        PacketBuilder.send1200Text(GameState2.getInstance().roleId, (byte) 21, targetName);
        Dialog2.showMessage(new StringBuffer("\u8bf7\u6c42\u5df2\u7ecf\u53d1\u9001\uff0c\u8bf7\u7b49\u5f85").append(targetName).append("\u7684\u53cd\u9988\u3002").toString());
        waiting = true;
        requestKind = 21;
    }

    public static void sendGuildInvite() {
        FeatureGate.setResultPending(false);
        FeatureGate.setReplyPending(false);
        PacketBuilder.send1200Text(GameState2.getInstance().roleId, (byte) 20, targetName);
        Dialog2.showMessage(new StringBuffer("\u8bf7\u6c42\u5df2\u7ecf\u53d1\u9001\uff0c\u8bf7\u7b49\u5f85").append(targetName).append("\u7684\u53cd\u9988\u3002").toString());
        waiting = true;
        requestKind = 20;
    }

    public static void sendDuelChallenge() {
        FeatureGate.setResultPending(false);
        FeatureGate.setReplyPending(false);
        FeatureGate.setCancelPending(false);
        PacketBuilder.send1200Value(GameState2.getInstance().roleId, (byte) 16, targetId);
        Dialog2.showMessage(new StringBuffer("\u4f60\u8981\u6c42\u4e0e").append(targetName).append("\u51b3\u6597\uff01").toString());
        waiting = true;
        requestKind = 16;
    }

    /**
     * A handler that finds no flag set returns with waiting still true, so a later call checks
     * again. A code outside the five matches no branch and leaves waiting unchanged.
     */
    public static void pollResponses() {
        if (!waiting) return;
        if (requestKind == 17) {
            InviteManager.handleTradeResponse();
            return;
        }
        if (requestKind == 24) {
            InviteManager.handleGroupResponse();
            return;
        }
        if (requestKind == 21) {
            InviteManager.handleMarriageResponse();
            return;
        }
        if (requestKind == 20) {
            InviteManager.handleGuildInviteResponse();
            return;
        }
        if (requestKind == 16) {
            InviteManager.handleDuelResponse();
        }
    }

    /**
     * Unlike the other handlers, a result code of 0 does not return here: the flag is cleared and
     * the reply is then checked in the same call.
     */
    private static void handleDuelResponse() {
        byte result;
        if (FeatureGate.hasResult()) {
            FeatureGate.setResultPending(false);
            if (FeatureGate.getResultCode() != 0) {
                result = FeatureGate.getResultCode();
                // A local table indexed by result code 0 to 8; code 3 shows messages[3], while 9
                // or any negative code shows the fallback text.
                String[] messages = new String[]{"\u6210\u529f", "\u8d85\u65f6\u5931\u8d25", "\u4e0d\u80fd\u627e\u5230\u88ab\u9080\u8bf7\u7684\u73a9\u5bb6", "\u88ab\u9080\u8bf7\u7684\u73a9\u5bb6\u6b63\u5fd9", "\u4f60\u7684\u961f\u4f0d\u5df2\u7ecf\u6ee1", "\u88ab\u9080\u8bf7\u7684\u73a9\u5bb6\u548c\u4f60\u662f\u961f\u53cb\uff0c\u65e0\u6cd5PK", "\u4f60\u4e0d\u662f\u961f\u957f\uff0c\u4e0d\u80fd\u9080\u8bf7\u522b\u4ebaPK", "\u4f60\u4e0d\u80fd\u5728\u8fd9\u4e2a\u5730\u56fe\u4e0apk", "\u9080\u8bf7\u7684\u73a9\u5bb6\u4e0d\u5728\u8fd9\u4e2a\u5730\u56fe"};
                StringBuffer msg = new StringBuffer();
                if (result < messages.length && result >= 0) {
                    msg.append(messages[result]);
                } else {
                    msg.append("\u610f\u5916\u9519\u8bef");
                }
                Dialog2.showMessage(msg.toString());
                waiting = false;
                return;
            }
        }
        if (FeatureGate.hasReply()) {
            FeatureGate.setReplyPending(false);
            result = FeatureGate.getReplyCode();
            // A reply of 1 shows a message before ending the wait; any other reply ends it without
            // a message.
            if (result == 1) {
                Dialog2.showMessage("PK\u9080\u8bf7\u88ab\u62d2\u7edd\u4e86\u3002");
                waiting = false;
            } else {
                waiting = false;
            }
        }
    }

    /**
     * Result and reply are checked as alternatives in one call. A result with code 0 clears its
     * flag, shows nothing and keeps waiting true, so a reply is seen only on a later call.
     */
    private static void handleGuildInviteResponse() {
        byte result;
        if (FeatureGate.hasResult()) {
            FeatureGate.setResultPending(false);
            if (FeatureGate.getResultCode() != 0) {
                result = FeatureGate.getResultCode();
                StringBuffer msg = new StringBuffer();
                // Uses the shared ResultText.messages table, with the same bounds check and
                // fallback text as the duel handler.
                if (result < ResultText.messages.length && result >= 0) {
                    msg.append(ResultText.messages[result]);
                } else {
                    msg.append("\u610f\u5916\u9519\u8bef");
                }
                Dialog2.showMessage(msg.toString());
                waiting = false;
                return;
            }
        } else if (FeatureGate.hasReply()) {
            FeatureGate.setReplyPending(false);
            result = FeatureGate.getReplyCode();
            if (result == 1) {
                Dialog2.showMessage("\u5e2e\u6d3e\u9080\u8bf7\u88ab\u62d2\u7edd\u4e86\u3002");
            } else if (targetName.length() > 0) {
                Dialog2.showMessage(new StringBuffer(String.valueOf(targetName)).append("\u63a5\u53d7\u4e86\u60a8\u7684\u9080\u8bf7").toString());
            }
            waiting = false;
        }
    }

    /**
     * Follows the same result-then-reply steps as handleGuildInviteResponse and differs only in
     * the refusal text.
     */
    private static void handleMarriageResponse() {
        byte result;
        if (FeatureGate.hasResult()) {
            FeatureGate.setResultPending(false);
            if (FeatureGate.getResultCode() != 0) {
                result = FeatureGate.getResultCode();
                StringBuffer msg = new StringBuffer();
                if (result < ResultText.messages.length && result >= 0) {
                    msg.append(ResultText.messages[result]);
                } else {
                    msg.append("\u610f\u5916\u9519\u8bef");
                }
                Dialog2.showMessage(msg.toString());
                waiting = false;
                return;
            }
        } else if (FeatureGate.hasReply()) {
            FeatureGate.setReplyPending(false);
            result = FeatureGate.getReplyCode();
            if (result == 1) {
                Dialog2.showMessage("\u6c42\u5a5a\u9080\u8bf7\u88ab\u62d2\u7edd\u4e86\u3002");
            } else if (targetName.length() > 0) {
                Dialog2.showMessage(new StringBuffer(String.valueOf(targetName)).append("\u63a5\u53d7\u4e86\u60a8\u7684\u9080\u8bf7").toString());
            }
            waiting = false;
        }
    }

    private static void handleGroupResponse() {
        byte result;
        if (FeatureGate.hasResult()) {
            FeatureGate.setResultPending(false);
            if (FeatureGate.getResultCode() != 0) {
                result = FeatureGate.getResultCode();
                StringBuffer msg = new StringBuffer();
                if (result < ResultText.messages.length && result >= 0) {
                    msg.append(ResultText.messages[result]);
                } else {
                    msg.append("\u610f\u5916\u9519\u8bef");
                }
                Dialog2.showMessage(msg.toString());
                waiting = false;
                return;
            }
        } else if (FeatureGate.hasReply()) {
            FeatureGate.setReplyPending(false);
            result = FeatureGate.getReplyCode();
            // Only reply 1 ends the wait here. Any other reply clears its flag but leaves waiting
            // true, so the wait then ends through a later result or the roster flag.
            if (result == 1) {
                Dialog2.showMessage("\u7ec4\u961f\u9080\u8bf7\u88ab\u62d2\u7edd\u4e86\u3002");
                waiting = false;
            }
        } else if (GuildData.isRosterReceived()) {
            GuildData.setRosterReceived(false);
            waiting = false;
        }
    }

    /**
     * A result of 0 keeps waiting and shows a message naming targetName; a nonzero result shows
     * the shared table text and ends the wait. The reply flag is checked only in a call that found
     * no result, because both result branches return.
     */
    private static void handleTradeResponse() {
        byte result;
        if (FeatureGate.hasResult()) {
            FeatureGate.setResultPending(false);
            result = FeatureGate.getResultCode();
            if (result == 0) {
                Dialog2.showMessage(new StringBuffer("\u7b49\u5f85").append(targetName).append("\u7684\u53cd\u9988\u2026\u2026").toString());
                return;
            }
            StringBuffer msg = new StringBuffer();
            if (result < ResultText.messages.length && result >= 0) {
                msg.append(ResultText.messages[result]);
            } else {
                msg.append("\u610f\u5916\u9519\u8bef");
            }
            Dialog2.showMessage(msg.toString());
            waiting = false;
            return;
        }
        if (FeatureGate.hasReply()) {
            FeatureGate.setReplyPending(false);
            result = FeatureGate.getReplyCode();
            // Reply 0 opens the same scene that startTrade opens when no invite is pending.
            if (result == 0) {
                GameController.changeScene(2, 15);
                waiting = false;
            } else {
                // Every nonzero reply, not just 1, takes this branch.
                Dialog2.showMessage(new StringBuffer(String.valueOf(targetName)).append("\u62d2\u7edd\u4e86\u60a8\u7684\u4ea4\u6613\u8bf7\u6c42\uff01").toString());
                waiting = false;
            }
        }
    }

    public static boolean isWaiting() {
        return waiting;
    }

    public static void setWaiting(boolean value) {
        waiting = value;
    }

    public static String getTargetName() {
        return targetName;
    }

    public static void setTargetName(String s) {
        targetName = s;
    }

    public static void setPendingInvite(boolean value) {
        pendingInvite = value;
    }

    /**
     * Changes which handler pollResponses uses, without sending anything or touching waiting.
     */
    public static void setRequestKind(byte b) {
        requestKind = b;
    }

    private static int getTargetId() {
        return targetId;
    }

    public static void setTargetId(int n) {
        targetId = n;
    }
}
