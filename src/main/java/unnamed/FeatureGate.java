package unnamed;

/**
 * Invitation state (PK 16, trade 17, guild 20, proposal 21, team 24), written by MessageHandler.
 * The incoming invitation (0x1201) is shown by Invitation. The answers are three result groups:
 * the result of my invitation or of my answer to one (0x1203), the other side's reply to my
 * invitation (0x1206) and the inviter's cancel (0x1205). InviteManager polls the first two as
 * result and reply, Invitation polls the first as its pending request and the last as the cancel.
 */
public final class FeatureGate {
    // The incoming invitation.
    private static boolean inviteActive;
    /**
     * -1 means no kind is set. The kinds in use are the five listed in the class comment.
     */
    private static byte inviteKind = -1;
    private static int inviteId = -1;
    private static String inviteName = "";
    private static byte inviterRace;
    private static byte inviterGender;
    private static String inviteGuild = "";
    // Result of my invitation or answer.
    private static boolean resultReady;
    /**
     * -1 until MessageHandler stores a result. The code keeps its last value after the ready flag
     * is cleared, so read it only while hasResult is true.
     */
    private static byte resultCode = -1;
    // The reply to my invitation.
    private static boolean replyReady;
    private static byte replyCode = -1;
    // The cancel of the invitation shown.
    private static boolean cancelReady;
    private static byte cancelCode = -1;
    /**
     * The id of the invitation's target, kept with the other invitation state.
     */
    private static short targetId = -1;

    // ---- the incoming invitation ----

    public static boolean isInviteActive() {
        // All of this state is static, so there is only one incoming invitation at a time. A new
        // one overwrites every field of the previous one.
        return inviteActive;
    }

    public static void setInviteActive(boolean value) {
        inviteActive = value;
    }

    public static byte getInviteKind() {
        return inviteKind;
    }

    public static void setInviteKind(byte value) {
        inviteKind = value;
    }

    public static int getInviteId() {
        return inviteId;
    }

    /**
     * This setter writes the field that getInviteId reads.
     */
    public static void setInviterId(int value) {
        inviteId = value;
    }

    public static String getInviteName() {
        return inviteName;
    }

    /**
     * This setter writes the field that getInviteName reads.
     */
    public static void setInviterName(String value) {
        inviteName = value;
    }

    /** The inviter's race, the first byte Invitation hands to UiPanel.getClassName. */
    public static byte getInviterRace() {
        return inviterRace;
    }

    public static void setInviterRace(byte value) {
        inviterRace = value;
    }

    /** The inviter's gender, the second byte Invitation hands to UiPanel.getClassName. */
    public static byte getInviterGender() {
        return inviterGender;
    }

    public static void setInviterGender(byte value) {
        inviterGender = value;
    }

    /** The inviting guild (kind 20 only). */
    public static String getGuildName() {
        return inviteGuild;
    }

    /**
     * This setter writes the field that getGuildName reads. It stays at its last value for kinds
     * other than 20.
     */
    public static void setInviterGuild(String value) {
        inviteGuild = value;
    }

    // ---- result of my invitation or answer ----

    public static boolean hasResult() {
        return resultReady;
    }

    /**
     * The flag is the signal and the code is the payload. Store the code before setting this to
     * true, so a poller never reads a stale code.
     */
    public static void setResultPending(boolean value) {
        resultReady = value;
    }

    public static byte getResultCode() {
        return resultCode;
    }

    public static void setResultCode(byte value) {
        resultCode = value;
    }

    // ---- the reply to my invitation ----

    public static boolean hasReply() {
        return replyReady;
    }

    /**
     * The same order applies here: store the reply code first, then set the flag.
     */
    public static void setReplyPending(boolean value) {
        replyReady = value;
    }

    public static byte getReplyCode() {
        return replyCode;
    }

    public static void setReplyCode(byte value) {
        replyCode = value;
    }

    // ---- the cancel ----

    public static boolean isInviteCancelled() {
        return cancelReady;
    }

    /**
     * The same order applies here: store the cancel code first, then set the flag.
     */
    public static void setCancelPending(boolean value) {
        cancelReady = value;
    }

    public static byte getCancelCode() {
        return cancelCode;
    }

    public static void setCancelCode(byte value) {
        cancelCode = value;
    }

    public static void setTargetId(short value) {
        targetId = value;
    }
}
