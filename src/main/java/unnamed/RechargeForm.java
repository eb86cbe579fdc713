/*
 * A lazily created singleton form that sends a recharge request, either for the logged-in account
 * or for an 11-character phone number typed by the player. Choosing a mode rebuilds the form's
 * items, showing the phone field only in the second mode. Confirm and back both end in leave(),
 * whose destination comes from the static returnMode that setMode stores.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public
final
class RechargeForm
extends Form
implements CommandListener,
ItemStateListener
{
	/**
	 * Created on the first getInstance call and reused afterwards, so field contents and the
	 * chosen mode carry over between visits.
	 */
	private static RechargeForm instance;
	
	private Command confirm;
	private Command back;
	private ChoiceGroup mode;
	public TextField phone;
	public StringItem info;
	
	// where leave() returns to: 0 = back into the game, 1 = back to the main menu
	private static byte returnMode;
	
	public RechargeForm() {
		super("");
		if (this.confirm == null) {
			// Command types 4 and 2 are the MIDP OK and BACK types; the device decides where each
			// is shown.
			this.confirm = new Command("确定",4,1);
			this.back = new Command("返回",2,1);
		}
		this.mode = new ChoiceGroup("选择冲值方式",1);
		// Exactly two options are read from promoTexts, so indexes 0 and 1 are the only ones
		// commandAction and itemStateChanged handle.
		for (byte i=0; i<2; i++) {
			this.mode.append(UiPanel.promoTexts[i],null);
		}
		this.mode.setSelectedIndex(0,true);
		// A maximum of 11 characters with the PHONENUMBER constraint matches the exact-length
		// check in commandAction.
		this.phone = new TextField("好友手机号码","",11,TextField.PHONENUMBER);
		this.info = new StringItem("充值小提示","为游戏帐户充值：为您当前登陆中的游戏帐户内充值500开天币。");
		this.append(this.mode);
		this.append(this.info);
		this.addCommand(this.confirm);
		this.addCommand(this.back);
		this.setCommandListener(this);
		this.setItemStateListener(this);
	}
	
	public static RechargeForm getInstance() {
		if (RechargeForm.instance == null) {
			RechargeForm.instance = new RechargeForm();
		}
		return RechargeForm.instance;
	}
	
	public final void show() {
		Tumo2MIDlet.display.setCurrent(this);
	}
	
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == this.confirm) {
			int index;
			if ((index = this.mode.getSelectedIndex()) == 0) {
				DrawUtil.recharge(LoginScreen.accountName);
				leave();
			} else if (index == 1) {
				String number;
				// Any length other than 11 shows an alert over this form and returns without
				// sending, so the player can correct the number.
				if ((number = this.phone.getString()).length() != 11) {
					final Alert alert = new Alert("提示","请输入正确的手机号码！",null,AlertType.ALARM);
					Tumo2MIDlet.display.setCurrent(alert,this);
					return;
				}
				DrawUtil.recharge(number);
				leave();
			}
		} else {
			if (cmd == this.back) {
				leave();
			}
		}
	}

	/**
	 * A returnMode outside 0 and 1 does nothing here, so the form stays on screen.
	 */
	private static void leave() {
		if (RechargeForm.returnMode == 0) {
			Tumo2MIDlet.display.setCurrent(GameLoop.display);
			GameLoop.repaintNeeded = true;
			GameFlowController.setState(2);
		} else if (RechargeForm.returnMode == 1) {
			MainMenu.getInstance().state = 0;
			Tumo2MIDlet.display.setCurrent(GameLoop.display);
			GameLoop.repaintNeeded = true;
		}
	}

	/**
	 * Only stored here; leave() reads it later, so it should be set before the form is shown.
	 */
	public static void setMode(byte returnMode) {
		RechargeForm.returnMode = returnMode;
	}

	public final void itemStateChanged(final Item item) {
		if (item == this.mode) {
			switch (this.mode.getSelectedIndex()) {
				case 0: {
					this.info = new StringItem("充值小提示","为游戏帐户充值：为您当前登陆中的游戏帐户内充值500开天币。");
					// In the first mode only the mode group and a new hint remain. A size of 3
					// means the phone field and old hint are at indexes 1 and 2; deleting index 1
					// twice removes both.
					if (this.size() == 3) {
						this.delete(1);
						this.delete(1);
					} else if (this.size() == 2) {
						this.delete(1);
					}
					this.append(this.info);
					break;
				}
				case 1: {
					this.info = new StringItem("充值小提示","为好友帐户充值：为您输入的任意帐号内充值500开天币。");
					// Inserting the phone field at index 1 pushes the old hint to index 2, which
					// is then deleted. Appending the new hint gives mode, phone, hint.
					if (this.size() == 2) {
						this.insert(1, this.phone);
						this.delete(2);
					}
					this.append(this.info);
					break;
				}
			}
		}
	}
}
