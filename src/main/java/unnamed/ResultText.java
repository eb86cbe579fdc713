package unnamed;

/**
 * What the server's result code for an outgoing invite (trade, team, marriage, guild) means, by
 * code. InviteManager shows "意外错误" for a code past the end.
 */
public final class ResultText {
    /**
     * Indexed by the result code, so the order of the entries must follow the codes; 0 is success.
     */
    public static final String[] messages = new String[] { "成功", "超时失败", "不能找到被邀请的玩家",
            "被邀请的玩家正忙", "你的队伍已经满" };
}
