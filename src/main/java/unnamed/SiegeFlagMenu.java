/*
 * Runs the flag hand-in dialog as a small state machine held in state. startFlagSubmit checks the
 * flag count, the guild and the rank, then asks for confirmation. handleKey moves through confirm
 * (1), count message (4), number entry (3) and waiting (2). finishFlagSubmit, called during
 * waiting, shows the server's result once GameState reports it ready. In state 0 a message is
 * shown, and an accepted key hands control back through owner.clearScreen(39) and owner.enter(0).
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SiegeFlagMenu {

	private GameCanvas2 owner;

	private byte state;

	private int flagCount;

	private String noGuildMessage;

	private String wrongRoleMessage;

	public SiegeFlagMenu(GameCanvas2 owner) {
		this.noGuildMessage = "没有帮派，无法提交令牌";
		this.wrongRoleMessage = "不是帮主，无法提交令牌";
		this.owner = owner;
	}

	public final void startFlagSubmit() {
		flagCount = GameState2.getInstance().countItem((short) 3295);
		if (flagCount == 0) {
			UiPanel.showMessageBox("您当前没有攻城令旗!", (byte) 1);
			state = 0;
			return;
		}
		if (GuildData2.getGuildId() == 0) {
			UiPanel.showMessageBox(noGuildMessage, (byte) 1);
			state = 0;
			return;
		}
		// Only a guild rank of 2 may submit; any other rank gets the wrong-role message.
		if (GuildData2.getRank() != 2) {
			UiPanel.showMessageBox(wrongRoleMessage, (byte) 1);
			state = 0;
			return;
		}
		StringBuffer sb;
		(sb = new StringBuffer())
				.append("参加攻城战的工会需要上缴足够的攻城令旗才能对占领凤凰城的帮会进行攻击。上缴攻城令旗最多的工会将获得当日攻城资格。");
		UiPanel.showConfirm(sb.toString(), (byte) 1);
		state = 1;
	}

	public final void finishFlagSubmit() {
		// Does nothing until a request has been sent and the reply flag is set; clearing the flag
		// keeps a reply from being shown twice.
		if (state == 2 && GameState.getFlagsReady()) {
			GameState.setFlagsReady(false);
			byte result = GameState.getFlagsResult();
			StringBuffer sb = new StringBuffer();
			if (result == 0) {
				sb.append("提交令旗成功！");
			} else if (result == 1) {
				sb.append(noGuildMessage);
			} else if (result == 2) {
				sb.append(wrongRoleMessage);
			} else if (result == 3) {
				sb.append("已经是城主，不能提交令旗！");
			} else if (result == 4) {
				sb.append("不能提交令旗，挑战者已经确定！");
			} else if (result == 5) {
				sb.append("没有申请过攻城，不能提交令旗！");
			} else if (result == 6) {
				sb.append("不能提交令旗，您在失败者列表中！");
			} else if (result == 7) {
				sb.append("背包物品不足！");
			} else {
				sb.append("意外错误");
			}
			UiPanel.showMessageBox(sb.toString(), (byte) 1);
			state = 0;
		}
	}

	public final void handleKey(int key) {
		if (state == 0) {
			if (key == 21 || key == 5 || key == 22) {
				owner.clearScreen(39);
				owner.enter(0);
			}
		} else if (state == 1) {
			if (key == 21 || key == 5) {
				StringBuffer sb;
				(sb = new StringBuffer()).append("您现在有");
				sb.append(flagCount);
				sb.append("个攻城令旗，单次提交攻城令旗的上限为99个");
				UiPanel.showMessageBox(sb.toString(), (byte) 1);
				state = 4;
			} else if (key == 22) {
				owner.clearScreen(39);
				owner.enter(0);
				return;
			}
		} else if (state == 4) {
			// Switches to number entry, starting at 1, once the message box reports the key as
			// handled.
			if (UiPanel.handleKey(key)) {
				state = 3;
				UiPanel.setInputValue(1);
			}
		} else if (state == 3) {
			if (key == 21 || key == 5) {
				byte count;
				// A count above the number of flags held stops with a message and sends nothing.
				if ((count = (byte) UiPanel.getInputValue()) > flagCount) {
					UiPanel.showMessageBox("输入的数量超出已有的数量", (byte) 1);
					state = 0;
					return;
				}
				DrawUtil.frameCount = 0;
				PacketBuilder.send9001(GameState2.getInstance().roleId, count);
				state = 2;
			} else if (key == 22) {
				// When deleteInputDigit returns false, the key hands control back to the owner as
				// in state 0 instead of editing.
				if (!UiPanel.deleteInputDigit()) {
					owner.clearScreen(39);
					owner.enter(0);
					return;
				}
			} else {
				int digit;
				// Any other key adds a digit only when the last key code is one of the numeric
				// keys.
				if (key != -1 && (digit = GameCanvas.lastKeyCode) >= Canvas.KEY_NUM0 & digit <= Canvas.KEY_NUM9) {
					UiPanel.appendInputDigit(digit - Canvas.KEY_NUM0);
				}
			}
		}
	}

	public final void draw(Graphics g) {
		owner.functionMenu.paint(g, true);
		if (state == 0 || state == 4) {
			UiPanel.drawMessageBox(g);
		} else if (state == 3) {
			UiPanel.drawNumberInput(g, 33);
		} else if (state == 2) {
			UiPanel.drawWaitingScreen(g);
		} else if (state == 1) {
			UiPanel.drawConfirm(g);
		}
	}
}
