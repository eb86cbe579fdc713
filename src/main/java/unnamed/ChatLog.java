/*
 * Keeps an in-memory chat history in two sets of parallel vectors: one for raw messages and one
 * for the wrapped display lines made from them. addMessage formats a line with a channel prefix,
 * stores it under a rolling id, and caps each channel at maxMessages by dropping that channel's
 * oldest message. buildLines wraps every message stored after a given id that passes the channel
 * filter, appends its lines, and trims the line cache to maxMessages message groups. The returned
 * id is passed back on the next call so only newer messages are wrapped. Line accessors and the
 * group scanners read the line vectors by index, where consecutive lines sharing an id form one
 * message group.
 */
package unnamed;

import java.util.Vector;

public final class ChatLog {
   /**
    * The five message vectors are parallel, so index i in each describes the same message. Every
    * add and remove must touch all five together, as addMessage and removeAt do.
    */
   private static Vector ids              = new Vector();
   private static Vector channels           = new Vector();
   private static Vector senderIds           = new Vector();
   private static Vector senders          = new Vector();
   private static Vector texts          = new Vector();   // raw messages
   /**
    * Id of the newest stored message that passes the current filter. buildLines returns at once
    * when asked to continue from this id, since nothing newer is visible.
    */
   private static int lastShownId        = -1;

   /**
    * Line vectors are also parallel, with one entry per wrapped line. lineIds repeats the message
    * id on every line of that message, which is what the group scanners and trimLines rely on.
    */
   private static Vector lineSenderIds        = new Vector();
   private static Vector lineSenders       = new Vector();
   private static Vector lines       = new Vector();   // wrapped lines for display
   private static Vector lineIds       = new Vector();

   private static byte filterChannel    = -1;            // -1 == show all channels
   private static int maxMessages   = 20;           // per-channel message cap
   /**
    * Id given to the next stored message; addMessage wraps it back to 0 after 999999.
    */
   private static int nextId = 0;

   // Counts the wrapped lines that belong to one message.
   public static int countLines(int id) {
       // Linear over every cached line, so an id with no lines gives 0.
       int count = 0;
       for (int i = 0; i < lineIds.size(); i++) {
           if (getLineId(i) == id) {
               count++;
           }
       }
       return count;
   }

   // Scans forward for the start index of the next message group; -1 if none.
   public static int nextGroupStart(int index) {
       // The index must be a valid line index, since its id is read first. Example: lineIds
       // 7,7,8,8 with index 0 gives 2; with index 2 no later id differs, so it gives -1.
       int next = -1;
       int group = getLineId(index);
       while (index < lineIds.size() - 1) {
           index++;
           if (group != getLineId(index)) {
               next = index;
               break;
           }
       }
       return next;
   }

   // Scans backward for the start index of the previous message group; -1 if none.
   public static int prevGroupStart(int index) {
       // The group is taken from the line just before index, so the result is the start of the
       // group ending at index-1. Example: lineIds 5,6,6,7 with index 3 steps to 2 (group 6), then
       // 1 matches, then 0 differs, giving 1. Reaching index 0 without a change gives 0, and index
       // 0 itself gives -1.
       int result = -1;
       int group = -1;
       while (index > 0) {
           index--;
           if (group == -1) {
               group = getLineId(index);
           }
           if (group != getLineId(index)) {
               result = index + 1;
               break;
           }
           if (index == 0) {
               result = 0;
               break;
           }
       }
       return result;
   }

   /**
    * Stored text is the channel prefix, the sender, an optional target clause, ': ', the text and
    * an emoji suffix. Channels 0 to 5 each have a bracketed prefix.
    */
   public static void addMessage(byte channel, int senderId, String sender, String text, byte emoji, String target) {
       if (senderId == GameState2.getInstance().roleId) {
           if (sender != GameState2.getInstance().roleName) {
           }
       } else {
           GameState2.getInstance();
       }
       String prefix = null;
       switch (channel) {
       case 0:
           prefix = "[世界]";
           break;

       case 1:
           prefix = "[种族]";
           break;

       case 2:
           prefix = "[区域]";
           break;

       case 3:
           prefix = "[队伍]";
           break;

       case 4:
           prefix = "[帮派]";
           break;

       case 5:
           prefix = "[密语]";
           break;
       }
       StringBuffer buffer;
       (buffer = new StringBuffer(prefix)).append(sender);
       // The target clause is added only for a non-empty target, placed between two fixed
       // characters.
       if (target != null && target.length() > 0) {
           buffer.append("\u5bf9");
           buffer.append(target);
           buffer.append("\u8bf4");
       }
       buffer.append(": ");
       buffer.append(text);
       // Emoji 1 to 10 append a two-character suffix from /n to /w; other values add nothing.
       if (emoji == 1) {
           buffer.append("/n");
       } else if (emoji == 2) {
           buffer.append("/o");
       } else if (emoji == 3) {
           buffer.append("/p");
       } else if (emoji == 4) {
           buffer.append("/q");
       } else if (emoji == 5) {
           buffer.append("/r");
       } else if (emoji == 6) {
           buffer.append("/s");
       } else if (emoji == 7) {
           buffer.append("/t");
       } else if (emoji == 8) {
           buffer.append("/u");
       } else if (emoji == 9) {
           buffer.append("/v");
       } else if (emoji == 10) {
           buffer.append("/w");
       }
       // Locked on texts, the same monitor buildLines holds while wrapping, so that loop never
       // sees the five vectors part-way through an append or a removal.
       synchronized (texts) {
           ids.addElement(new Integer(nextId));
           channels.addElement(new Byte(channel));
           senderIds.addElement(new Integer(senderId));
           senders.addElement(sender);
           texts.addElement(buffer.toString());
           // lastShownId advances only for a message the current filter would show, letting
           // buildLines skip work when nothing visible has arrived.
           if (filterChannel == -1 || filterChannel == channel) {
               lastShownId = nextId;
           }
           // The count already includes the new message. With maxMessages 20, the 21st message on
           // a channel removes that channel's oldest, leaving 20.
           if (countChannel(channel) > maxMessages) {
               removeFirstOfChannel(channel);
           }
           nextId = (nextId + 1) % 1000000;
       }
   }

   // A line with no sender, such as the guild notice, stored on the guild channel.
   public static void addMessage(String text) {
       addMessage((byte) 4, 0, "", text, (byte) 0, null);
   }

   // Number of stored messages on one channel (or all of them for -1).
   private static int countChannel(byte channel) {
       int size = ids.size();
       if (channel == -1) {
           return size;
       }
       int count = 0;
       for (int index = 0; index < size; index++) {
           if (((Byte) channels.elementAt(index)).byteValue() == channel) {
               count++;
           }
       }
       return count;
   }

   private static void removeAt(int index) {
       ids.removeElementAt(index);
       channels.removeElementAt(index);
       senderIds.removeElementAt(index);
       senders.removeElementAt(index);
       texts.removeElementAt(index);
   }

   private static void removeFirstOfChannel(byte channel) {
       // Messages are appended in order, so the first match is the channel's oldest message.
       for (int index = 0; index < ids.size(); index++) {
           if (((Byte) channels.elementAt(index)).byteValue() == channel) {
               removeAt(index);
               return;
           }
       }
   }

   // Linear lookup of a message id by value; when the cap has dropped it, the last older message
   // still stored; -1 when there is none.
   private static int indexOfId(int id) {
       // Example: ids 3,5,9 with id 7 gives 1, because 5 is the last smaller id; id 2 gives -1, so
       // buildLines then starts from index 0.
       int index = -1;
       for (int j = 0; j < ids.size(); j++) {
           int storedId;
           if ((storedId = ((Integer) ids.elementAt(j)).intValue()) == id) {
               index = j;
               break;
           }
           if (storedId < id) {
               index = j;
           }
       }
       return index;
   }

   // Appends wrapped lines for the messages stored after the given id. Returns the id of the last added message.
   public static int buildLines(int id) {
       // The early returns give back the id unchanged, so the caller keeps its place when the log
       // is empty or nothing visible has been added.
       int lastId = id;
       int size;
       if ((size = texts.size()) == 0) {
           return lastId;
       }
       if (lastId == lastShownId) {
           return lastId;
       }
       synchronized (texts) {
           int start = -1;
           // The flags are combined with a non-short-circuit &, so this branch runs only for a
           // first build with no filter, and it wraps just the newest maxMessages messages.
           // Example: size 30 and maxMessages 20 give start 9, so indexes 10 to 29 are wrapped.
           // Size 5 gives -16, which is raised to -1 so all five are wrapped. With a filter and id
           // -1, start stays -1 and every message is scanned.
           if (((lastId == -1 ? 1 : 0) & (filterChannel == -1 ? 1 : 0)) != 0) {
               if ((start = size - maxMessages - 1) < -1) {
                   start = -1;
               }
           } else if (lastId != -1) {
               start = indexOfId(lastId);
           }
           for (int index = start + 1; index < texts.size(); index++) {
               Byte channel = (Byte) channels.elementAt(index);
               // Zero means the message passes: either no filter is set or its channel equals the
               // filter.
               if (((filterChannel != -1 ? 1 : 0) & (channel.byteValue() != filterChannel ? 1 : 0)) == 0) {
                   Integer messageId = (Integer) ids.elementAt(index);
                   Integer senderId = (Integer) senderIds.elementAt(index);
                   String sender = (String) senders.elementAt(index);
                   String text = (String) texts.elementAt(index);
                   // lastId follows only messages actually wrapped, so filtered-out trailing
                   // messages do not move it.
                   lastId = messageId;
                   // Each message is wrapped to MapScreen.lineWidth with the current font. Every
                   // resulting line carries the message's sender id, sender and message id.
                   String[] wrapped = DrawUtil.wrapText(text, DrawUtil.getFont(), MapScreen.lineWidth);
                   for (int line = 0; line < wrapped.length; line++) {
                       lineSenderIds.addElement(senderId);
                       lineSenders.addElement(sender);
                       lines.addElement(wrapped[line]);
                       lineIds.addElement(messageId);
                   }
                   // Trimming after each message keeps the cache at no more than maxMessages
                   // groups while the loop runs.
                   trimLines();
               }
           }
           return lastId;
       }
   }

   /**
    * Clears messages and lines and resets lastShownId; nextId and the filter keep their values.
    */
   public static void clearAll() {
       ids.removeAllElements();
       channels.removeAllElements();
       texts.removeAllElements();
       senders.removeAllElements();
       senderIds.removeAllElements();
       clearLines();
       lastShownId = -1;
   }

   /**
    * Stored messages stay in place, so the lines can be rebuilt from them with buildLines.
    */
   public static void clearLines() {
       lineSenderIds.removeAllElements();
       lineSenders.removeAllElements();
       lines.removeAllElements();
       lineIds.removeAllElements();
   }

   private static void removeFirstLine() {
       lineSenderIds.removeElementAt(0);
       lineSenders.removeElementAt(0);
       lines.removeElementAt(0);
       lineIds.removeElementAt(0);
   }

   // Drops the oldest message's lines once more than maxMessages messages are cached.
   private static void trimLines() {
       // Groups are counted as runs of equal consecutive ids. When there are too many, leading
       // lines are removed while they share the first line's id, so one call drops exactly one
       // group. Example: with maxMessages 20 and 21 groups, only the oldest group goes.
       int count = 0;
       int lastId = -1;
       int size = lines.size();
       for (int index = 0; index < size; index++) {
           int id = getLineId(index);
           if (lastId != id) {
               lastId = id;
               count++;
           }
       }
       if (count > maxMessages) {
           int firstId = -1;
           while (lines.size() > 0) {
               if (firstId == -1) {
                   firstId = getLineId(0);
               }
               if (firstId != getLineId(0)) {
                   return;
               }
               removeFirstLine();
           }
           return;
       }
   }

   public static int lineCount() {
       return lines.size();
   }

   public static int getLineSenderId(int index) {
       return (Integer) lineSenderIds.elementAt(index);
   }

   public static String getLineSender(int index) {
       return (String) lineSenders.elementAt(index);
   }

   public static int getLineId(int index) {
       return (Integer) lineIds.elementAt(index);
   }

   public static String getLineText(int index) {
       return (String) lines.elementAt(index);
   }

   /**
    * Only the filter changes; lines already built under the old filter stay until clearLines.
    */
   public static void setFilterChannel(byte channel) {
       filterChannel = channel;
   }
}
