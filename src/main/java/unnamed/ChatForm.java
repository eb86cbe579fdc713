/*
 * Chat input form: rebuildItems lays out a message field, a recipient field for channel 5 and a
 * settings list whose rows open an emoji list, a channel list or another screen. itemStateChanged
 * swaps which of these items the form shows and relabels the settings rows. commandAction checks
 * the message against the chosen channel, sends it through PacketBuilder.send1300 and hands the
 * display back to the game loop. Channel, emoji and recipient live in static fields, so the
 * choices carry over to later forms. rebuildItems must run before either listener, because it
 * creates the items they read.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class ChatForm extends Form implements CommandListener, ItemStateListener {
    private ScreenManager owner;
    private Command sendCommand;
    private Command backCommand;
    private TextField recipientField;
    public TextField messageField;
    private ChoiceGroup emojiGroup;
    public ChoiceGroup channelGroup;
    public ChoiceGroup settingsGroup;
    /**
     * Caps the message field's length; the recipient field is capped at 20 separately.
     */
    private static int maxLength = 40;
    /**
     * Holds a channel id, not a list position; channelToIndex and indexToChannel convert between
     * the two. The starting id 1 sits at position 4 in the channel list.
     */
    private static int channel = 1;
    private static String recipient = "";
    /**
     * Index into emojis, sent with each message and used as the emoji list's initial selection.
     */
    private static byte emojiIndex = 0;
    private String[] emojis = {"无表情", "开心", "狡猾", "哭泣", "爱慕", "郁闷", "愤怒", "疑惑", "害羞", "悲惨", "呕吐"};
    /**
     * Item code that the world channel, id 0, requires in the inventory; one is removed for each
     * world message sent.
     */
    private static short worldCode = 4611;

    public ChatForm(ScreenManager screenManager) {
        // Only commands and listeners are set up here; the form shows no items until rebuildItems
        // runs.
        super("");
        this.owner = screenManager;
        if (sendCommand == null) {
            this.sendCommand = new Command("确定", Command.OK, 1);
            this.backCommand = new Command("返回", Command.BACK, 1);
        }
        this.addCommand(this.sendCommand);
        this.addCommand(this.backCommand);
        this.setItemStateListener(this);
        this.setCommandListener(this);
    }

    public final void rebuildItems() {
        // Clears earlier items so that repeated calls don't stack duplicates; the new items
        // replace the ones the listeners read.
        this.deleteAll();
        ChatForm.this.recipientField = new TextField("\u63a5\u6536\u4eba", ChatForm.recipient, 20, TextField.ANY);
        ChatForm.this.messageField = new TextField("\u8bf7\u8f93\u5165", "", ChatForm.maxLength, TextField.ANY);
        ChatForm.this.append(ChatForm.this.messageField);
        ChatForm.this.emojiGroup = new ChoiceGroup("\u8868\u60c5\u9009\u62e9", Choice.EXCLUSIVE);
        ChatForm.this.channelGroup = new ChoiceGroup("\u9891\u9053\u9009\u62e9", Choice.EXCLUSIVE);
        ChatForm.this.settingsGroup = new ChoiceGroup("\u804a\u5929\u8bbe\u7f6e", Choice.EXCLUSIVE);
        // Row order is fixed and itemStateChanged depends on it: picking row 0 does nothing, row 1
        // opens the emoji list, row 2 opens the channel list, and row 3 leaves for screen 7.
        ChatForm.this.settingsGroup.append("\u4fdd\u6301\u5f53\u524d\u8bbe\u7f6e", null);
        ChatForm.this.settingsGroup.append(new StringBuffer().append("\u8868\u60c5: ").append(ChatForm.this.emojis[ChatForm.emojiIndex]).toString(), null);
        // List position p is labelled ChannelNames.names[p + 1]; for example, channel 1 is at
        // position 4 and takes names[5].
        ChatForm.this.settingsGroup.append(new StringBuffer().append("\u9891\u9053: ").append(ChannelNames.names[ChatForm.channelToIndex(ChatForm.channel) + 1]).toString(), null);
        ChatForm.this.settingsGroup.append("\u8fdb\u5165\u804a\u5929\u5ba4", null);
        ChatForm.this.settingsGroup.setSelectedIndex(0, true);
        int i = 1;
        // Starting at 1 keeps names[0] out of the list, which is why lookups elsewhere add 1 to
        // the position.
        while (i < ChannelNames.names.length) {
            ChatForm.this.channelGroup.append(ChannelNames.names[i], null);
            i++;
        }
        ChatForm.this.channelGroup.setSelectedIndex(ChatForm.channelToIndex(ChatForm.channel), true);
        int i2 = 0;
        while (i2 < ChatForm.this.emojis.length) {
            ChatForm.this.emojiGroup.append(ChatForm.this.emojis[i2], null);
            i2++;
        }
        ChatForm.this.emojiGroup.setSelectedIndex(ChatForm.emojiIndex, true);
        // Only the private channel, id 5, needs a recipient, so its field is added only then.
        if (ChatForm.channel == 5) {
            this.append(ChatForm.this.recipientField);
        }
        this.append(ChatForm.this.settingsGroup);
    }

    // Maps a position in the channel list to a channel id.
    private static byte indexToChannel(int index) {
        // Positions outside 0 to 5 leave -1, which matches no channel id.
        int channelId = -1;
        if (index == 0) {
            channelId = 5;
        } else if (index == 1) {
            channelId = 3;
        } else if (index == 2) {
            channelId = 2;
        } else if (index == 3) {
            channelId = 4;
        } else if (index == 4) {
            channelId = 1;
        } else if (index == 5) {
            channelId = 0;
        }
        return (byte) channelId;
    }

    // Maps a channel id to its position in the channel list.
    private static int channelToIndex(int channelId) {
        if (channelId == 5) {
            return 0;
        }
        if (channelId == 3) {
            return 1;
        }
        if (channelId == 2) {
            return 2;
        }
        if (channelId == 4) {
            return 3;
        }
        if (channelId == 1) {
            return 4;
        }
        if (channelId == 0) {
            return 5;
        }
        // An unknown id falls back to position 0, the slot of channel 5.
        return 0;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Selections are saved before the command is checked, so Back keeps them for the next form
        // as well.
        ChatForm.channel = indexToChannel(this.channelGroup.getSelectedIndex());
        emojiIndex = (byte) this.emojiGroup.getSelectedIndex();
        recipient = ChatForm.this.recipientField.getString();
        if (command == this.sendCommand) {
            int roleId = GameState2.getInstance().roleId;
            String text;
            // Each failed check below shows an alert over this form and returns, leaving the form
            // open for correction.
            if ((text = ChatForm.this.messageField.getString()).length() == 0) {
                Alert alert = new Alert("\u63d0\u793a", "\u804a\u5929\u5185\u5bb9\u4e0d\u53ef\u4e3a\u7a7a", null, AlertType.ALARM);
                Tumo2MIDlet.display.setCurrent(alert, this);
                return;
            }
            // Because the operands are ints joined with &, both sides are always evaluated, so the
            // team, guild and item lookups below run on every send whatever the channel. This
            // check refuses a private message that has an empty recipient.
            if (((recipient.length() == 0 ? 1 : 0) & (channel == 5 ? 1 : 0)) != 0) {
                Alert alert = new Alert("\u63d0\u793a", "\u79c1\u4eba\u9891\u9053\u9700\u8981\u8f93\u5165\u63a5\u6536\u4eba", null, AlertType.ALARM);
                Tumo2MIDlet.display.setCurrent(alert, this);
                return;
            }
            // Channel 3 needs GuildData to report a team.
            if (((GuildData.isInTeam() ? 0 : 1) & (channel == 3 ? 1 : 0)) != 0) {
                Alert alert = new Alert("\u63d0\u793a", "\u6ca1\u6709\u7ec4\u961f,\u65e0\u6cd5\u5728\u961f\u4f0d\u9891\u9053\u53d1\u9001\u6d88\u606f", null, AlertType.ALARM);
                Tumo2MIDlet.display.setCurrent(alert, this);
                return;
            }
            // Channel 4 needs a positive GuildData2 guild id.
            if (((GuildData2.getGuildId() <= 0 ? 1 : 0) & (channel == 4 ? 1 : 0)) != 0) {
                Alert alert = new Alert("\u63d0\u793a", "\u6ca1\u6709\u52a0\u5165\u4efb\u4f55\u5e2e\u6d3e\uff0c\u65e0\u6cd5\u5728\u5e2e\u6d3e\u9891\u9053\u53d1\u8a00", null, AlertType.ALARM);
                Tumo2MIDlet.display.setCurrent(alert, this);
                return;
            }
            // The world channel is refused while the inventory holds none of worldCode.
            if (((GameState2.getInstance().countItem(worldCode) == 0 ? 1 : 0) & (channel == 0 ? 1 : 0)) != 0) {
                Alert alert = new Alert("\u63d0\u793a", "\u6ca1\u6709\u53f7\u89d2\uff0c\u65e0\u6cd5\u5728\u4e16\u754c\u9891\u9053\u53d1\u9001\u6d88\u606f", null, AlertType.ALARM);
                Tumo2MIDlet.display.setCurrent(alert, this);
                return;
            }
            // The world item is removed only after every check passes, so a refused message costs
            // nothing. Non-private messages pass (byte) -1, -1 and an empty name; private ones
            // pass (byte) 1, -1 and the recipient.
            if (channel != 5) {
                if (channel == 0) {
                    GameState2.getInstance().removeOne(worldCode);
                }
                PacketBuilder.send1300(roleId, emojiIndex, text, (byte) channel, (byte) -1, -1, "");
            } else {
                PacketBuilder.send1300(roleId, emojiIndex, text, (byte) channel, (byte) 1, -1, recipient);
            }
        }
        // A sent message and Back both tear down the form, clear screen 6, switch to scene 1 and
        // flag a repaint; a failed check returned earlier and never gets here.
        if (command == this.backCommand || command == this.sendCommand) {
            this.deleteAll();
            this.owner.clearScreen(6);
            GameController.setScene(1);
            Tumo2MIDlet.display.setCurrent(GameLoop.display);
            GameLoop.repaintNeeded = true;
        }
    }

    public final void itemStateChanged(Item item) {
        // Picking a channel rebuilds the form in this order: the recipient field (channel 5 only),
        // the message field, then settings. It relabels row 2 and reselects row 0, so picking the
        // same row again still fires a change.
        if (item == this.channelGroup) {
            channel = ChatForm.indexToChannel(this.channelGroup.getSelectedIndex());
            this.deleteAll();
            if (channel == 5) {
                this.append(ChatForm.this.recipientField);
            }
            this.append(ChatForm.this.messageField);
            this.settingsGroup.set(2, new StringBuffer().append("\u9891\u9053\uff1a ").append(ChannelNames.names[ChatForm.channelToIndex(channel) + 1]).toString(), null);
            this.settingsGroup.setSelectedIndex(0, true);
            this.append(ChatForm.this.settingsGroup);
        }
        // Picking an emoji triggers the same rebuild, relabelling row 1 instead.
        if (item == this.emojiGroup) {
            emojiIndex = (byte) this.emojiGroup.getSelectedIndex();
            this.deleteAll();
            if (channel == 5) {
                this.append(ChatForm.this.recipientField);
            }
            this.append(ChatForm.this.messageField);
            this.settingsGroup.set(1, new StringBuffer().append("\u8868\u60c5\uff1a ").append(ChatForm.this.emojis[ChatForm.emojiIndex]).toString(), null);
            this.settingsGroup.setSelectedIndex(0, true);
            this.append(ChatForm.this.settingsGroup);
        } else {
            if (item == this.settingsGroup) {
                // Rows 1 and 2 replace the whole form with the emoji list or the channel list, and
                // the next change made there comes back through the branches above.
                if (this.settingsGroup.getSelectedIndex() == 1) {
                    this.deleteAll();
                    this.append(ChatForm.this.emojiGroup);
                    return;
                }
                if (this.settingsGroup.getSelectedIndex() == 2) {
                    this.deleteAll();
                    this.append(ChatForm.this.channelGroup);
                    return;
                }
                // Row 3 leaves for screen 7 and records screen 6 as the chat opener.
                if (this.settingsGroup.getSelectedIndex() == 3) {
                    this.deleteAll();
                    this.owner.clearScreen(6);
                    this.owner.setScreen(7);
                    Tumo2MIDlet.display.setCurrent(GameLoop.display);
                    GameLoop.repaintNeeded = true;
                    ScreenManager.setChatOpener(6);
                }
            }
        }
    }

    /**
     * commandAction overwrites channel from the list, so this only takes effect if rebuildItems is
     * called after it, which then preselects the channel.
     */
    public static void setChannel(int n) {
        channel = n;
    }

    /**
     * Prefills the recipient field the next time rebuildItems runs.
     */
    public static void setRecipient(String string) {
        recipient = string;
    }
}
