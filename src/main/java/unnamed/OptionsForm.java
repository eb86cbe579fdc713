/*
 * Shows an lcdui Form for the player's display, shortcut, message-filter and sound options, backed
 * by static bytes that hold the chosen indices. buildForm makes fresh choice groups preset from
 * those statics, and must run before any command arrives because saveSettings reads the groups.
 * Either command copies the selections back, applies sound and player-visibility changes, empties
 * the form and returns the display to the game canvas with MainMenu back in state 0.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class OptionsForm extends Form implements CommandListener {
    private MainMenu mainMenu;
    private Command okCommand;
    private Command backCommand;
    private ChoiceGroup bubbleGroup;
    private ChoiceGroup shortcutGroup;
    private ChoiceGroup friendGroup;
    private ChoiceGroup systemMsgGroup;
    private ChoiceGroup soundGroup;
    private ChoiceGroup playerGroup;
    private ChoiceGroup effectGroup;
    /**
     * Each static holds the selected index of its group, 0 being the first entry; shortcutKey
     * starts at 2, the third of four entries.
     */
    public static byte bubbleStyle = 0;
    public static byte friendOnline = 0;
    public static byte shortcutKey = 2;
    public static byte systemMessage = 0;
    public static byte showPlayers = 0;
    /**
     * Copy of showPlayers taken in buildForm so saveSettings can tell whether the player setting
     * changed.
     */
    private static byte savedShowPlayers = 0;
    public static byte showEffects = 0;

    public OptionsForm(MainMenu mainMenu) {
        super("");
        this.mainMenu = mainMenu;
        if (okCommand == null) {
            okCommand = new Command("确定", Command.OK, 1);
            backCommand = new Command("返回", Command.BACK, 1);
        }
        // Both commands share this form as listener and lead to the same commandAction.
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void buildForm() {
        // Groups are created anew on every call. commandAction calls deleteAll, so the next build
        // starts from an empty form.
        bubbleGroup = new ChoiceGroup("消息框效果", Choice.EXCLUSIVE);
        bubbleGroup.append("半透明", null);
        bubbleGroup.append("黑底", null);
        bubbleGroup.setSelectedIndex(bubbleStyle, true);
        shortcutGroup = new ChoiceGroup("0键快捷功能", Choice.EXCLUSIVE);
        shortcutGroup.append("属性", null);
        shortcutGroup.append("技能", null);
        shortcutGroup.append("背包", null);
        shortcutGroup.append("聊天", null);
        shortcutGroup.setSelectedIndex(shortcutKey, true);
        friendGroup = new ChoiceGroup("好友上下线", Choice.EXCLUSIVE);
        friendGroup.append("显示", null);
        friendGroup.append("否", null);
        friendGroup.setSelectedIndex(friendOnline, true);
        systemMsgGroup = new ChoiceGroup("系统消息", Choice.EXCLUSIVE);
        systemMsgGroup.append("显示", null);
        systemMsgGroup.append("否", null);
        systemMsgGroup.setSelectedIndex(systemMessage, true);
        soundGroup = new ChoiceGroup("声音", Choice.EXCLUSIVE);
        soundGroup.append("开", null);
        soundGroup.append("关", null);
        // Sound has no static byte; its index comes from Music.enabled, with enabled shown as
        // index 0.
        soundGroup.setSelectedIndex(Music.enabled ? 0 : 1, true);
        playerGroup = new ChoiceGroup("显示玩家", Choice.EXCLUSIVE);
        playerGroup.append("显示", null);
        playerGroup.append("否", null);
        playerGroup.setSelectedIndex(showPlayers, true);
        effectGroup = new ChoiceGroup("显示特效", Choice.EXCLUSIVE);
        effectGroup.append("显示", null);
        effectGroup.append("否", null);
        effectGroup.setSelectedIndex(showEffects, true);
        // Items are appended in a different order from their creation, with a text heading placed
        // before the three filter groups.
        append(bubbleGroup);
        append(shortcutGroup);
        append(playerGroup);
        append(effectGroup);
        append(new StringItem("", "信息提示过滤设置"));
        append(friendGroup);
        append(systemMsgGroup);
        append(soundGroup);
        savedShowPlayers = showPlayers;
    }

    @Override
    public final void commandAction(Command c, Displayable d) {
        saveSettings();
        // Emptying the form keeps the next buildForm from appending a second set of groups.
        deleteAll();
        mainMenu.state = 0;
        Tumo2MIDlet.display.setCurrent(GameLoop.display);
        GameLoop.repaintNeeded = true;
    }

    private void saveSettings() {
        bubbleStyle = (byte) bubbleGroup.getSelectedIndex();
        shortcutKey = (byte) shortcutGroup.getSelectedIndex();
        friendOnline = (byte) friendGroup.getSelectedIndex();
        systemMessage = (byte) systemMsgGroup.getSelectedIndex();
        showPlayers = (byte) playerGroup.getSelectedIndex();
        showEffects = (byte) effectGroup.getSelectedIndex();
        int selectedIndex = soundGroup.getSelectedIndex();
        // toggle sound only when the chosen setting differs from the current one
        if (selectedIndex == 0 & !Music.enabled) {
            Music.toggle();
            DrawUtil.applySound();
        } else if (selectedIndex == 1 & Music.enabled) {
            Music.toggle();
            DrawUtil.applySound();
        }
        // Called after every static and the music state are updated, so it sees the final values.
        DrawUtil.saveSettings();
        // Only a changed value is pushed on to Dialog2.
        if (showPlayers != savedShowPlayers) {
            // Index 0 shows other players and index 1 hides them.
            if (showPlayers == 0) {
                Dialog2.setPlayersVisible(true);
            } else if (showPlayers == 1) {
                Dialog2.setPlayersHidden(true);
            }
        }
    }
}
