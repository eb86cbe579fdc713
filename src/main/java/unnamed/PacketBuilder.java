/*
 * Encodes client requests into PacketReader objects and routes server packets by their 16-bit slot
 * number. Each sendXXXX method fills the header fields slot, roleId and level, builds a byte body
 * with ByteCodec and PacketCodec.writeItem, and hands the packet to HttpPacketSender.enqueue
 * through send. Incoming packets enter through receive, which splits slot 160 batches into their
 * inner packets and queues the rest on GameLoop. dispatchPacket later picks a receiveXXXX handler
 * by GameLoop.state and slot, and most handlers pass the level byte and often the packet on to
 * MessageHandler. Slots above 0x7FFF are stored as negative shorts, so 0x8101 appears in the code
 * as -32511.
 */
package unnamed;

// Builds outgoing packets and routes incoming ones. Senders and handlers are named
// after the packet slot they serve, written in hexadecimal.
public final class PacketBuilder {
    /**
     * Stores the URL in the shared static ServerConfig.serverUrl field; nothing in this class
     * reads it back.
     */
    public static void setServerUrl(String url) {
        ServerConfig.serverUrl = url;
    }

    /**
     * Called by receive for slot -1, which is 0xFFFF as a 16-bit value. The packet body is not
     * looked at; only the failed-send count changes.
     */
    private static void receiveFFFF() {
        MessageHandler.countFailedSend();
    }

    /**
     * Forwards both arguments unchanged to HttpPacketSender.setEnabled.
     */
    public static void setHttpEnabled(boolean enabled, int roleId) {
        HttpPacketSender.setEnabled(enabled, roleId);
    }

    /**
     * The senders in this class hand their finished packets here, so this is the one place where
     * outgoing packets join HttpPacketSender's queue.
     */
    private static void send(PacketReader packet) {
        HttpPacketSender.enqueue(packet);
    }

    /**
     * Entry point for packets from the server. Slot -1 only bumps the failed-send count and
     * returns before any queueing or state check. Other packets are queued for the game loop,
     * except slot 160, whose inner packets are split out first. A RuntimeException from any step
     * is printed and swallowed, so one malformed packet does not reach the caller.
     */
    public static void receive(PacketReader packet) {
        try {
            if (packet.slot == -1) {
                receiveFFFF();
                return;
            }
            // 160 is 0xA0. A batch packet is never queued itself; only the packets it contains
            // reach GameLoop.
            if (packet.slot == 160) {
                unpackBatch(packet);
            } else {
                GameLoop.pushMessage(packet);
            }
            // In game state 2 the dispatching flag is cleared after each received packet,
            // including after a whole batch has been unpacked, and after nested batches as well
            // because they re-enter this method.
            if (GameLoop.state == 2) {
                MessageHandler.dispatching = false;
                return;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a queued packet to its handler in two steps: first by GameLoop.state, then by slot.
     * State 1 handles a short list of low slots from 0x00 to 0x24 plus 0x1302, 0x1700 and 0x2100;
     * state 2 handles the in-game slots; any other state drops the packet. Slots not listed fall
     * to a default that does nothing, so an unknown reply is ignored without any message.
     */
    public static void dispatchPacket(PacketReader packet) {
        switch (GameLoop.state) {
            case 1:
                switch (packet.slot) {
                    // Slot 0 calls no handler; it only raises the login screen's version error
                    // flag.
                    case 0:
                        LoginScreen.versionError = true;
                        return;
                    case 17:
                        receive0011(packet);
                        return;
                    case 19:
                        receive0013(packet);
                        return;
                    case 21:
                        receive0015(packet);
                        return;
                    case 23:
                        receive0017(packet);
                        return;
                    case 25:
                        receive0019(packet);
                        return;
                    case 36:
                        receive0024(packet);
                        return;
                    // 4866 (0x1302) and 5888 (0x1700) are handled in both state 1 and state 2 by
                    // the same handlers. The break here falls to the return after the inner
                    // switch, so it ends the same way as the other cases.
                    case 4866:
                        receive1302(packet);
                        break;
                    case 5888:
                        receive1700(packet);
                        return;
                    case 8448:
                        receive2100(packet);
                        return;
                    default:
                        break;
                }
                return;
            case 2:
                switch (packet.slot) {
                    // The in-game slots start here. A negative case converts to its hex name by
                    // adding 65536: -32511 + 65536 = 33025 = 0x8101, hence receive8101.
                    case -32511:
                        receive8101(packet);
                        return;
                    case -32509:
                        receive8103(packet);
                        return;
                    case -32507:
                        receive8105(packet);
                        return;
                    case -32501:
                        receive810B(packet);
                        return;
                    case -32496:
                        receive8110(packet);
                        return;
                    case -32494:
                        receive8112(packet);
                        return;
                    case -32492:
                        receive8114(packet);
                        return;
                    case -32488:
                        receive8118(packet);
                        return;
                    case -32486:
                        receive811A(packet);
                        return;
                    case -32477:
                        receive8123(packet);
                        return;
                    case -32475:
                        receive8125(packet);
                        return;
                    case -32473:
                        receive8127(packet);
                        return;
                    case -32471:
                        receive8129(packet);
                        return;
                    case -32461:
                        receive8133(packet);
                        return;
                    case -31743:
                        receive8401(packet);
                        return;
                    case -31487:
                        receive8501(packet);
                        return;
                    case -31485:
                        receive8503(packet);
                        return;
                    case -31483:
                        receive8505(packet);
                        return;
                    case -30975:
                        receive8701(packet);
                        return;
                    case -30973:
                        receive8703(packet);
                        return;
                    case -30969:
                        receive8707(packet);
                        return;
                    case -30964:
                        receive870C(packet);
                        return;
                    case -30718:
                        receive8802(packet);
                        return;
                    case -30716:
                        receive8804(packet);
                        return;
                    case -30462:
                        receive8902(packet);
                        return;
                    case -29935:
                        receive8B11(packet);
                        return;
                    case -29694:
                        receive8C02(packet);
                        return;
                    // Both -29438 (0x8D02) and -29430 (0x8D0A) go to the same receive8D02 handler.
                    case -29438:
                    case -29430:
                        receive8D02(packet);
                        return;
                    case -29436:
                        receive8D04(packet);
                        return;
                    case -29434:
                        receive8D06(packet);
                        return;
                    case -29432:
                        receive8D08(packet);
                        return;
                    case -29182:
                        receive8E02(packet);
                        return;
                    case -29180:
                        receive8E04(packet);
                        return;
                    case -29178:
                        receive8E06(packet);
                        return;
                    case -29176:
                        receive8E08(packet);
                        return;
                    case -28926:
                        receive8F02(packet);
                        return;
                    case -28924:
                        receive8F04(packet);
                        return;
                    case -28922:
                        receive8F06(packet);
                        return;
                    case -28920:
                        receive8F08(packet);
                        return;
                    case -28918:
                        receive8F0A(packet);
                        return;
                    // receive8F0B and receive8F0C take no packet; for these two slots nothing in
                    // the body is read, only the arrival matters.
                    case -28917:
                        receive8F0B();
                        return;
                    case -28916:
                        receive8F0C();
                        return;
                    case -28914:
                        receive8F0E(packet);
                        return;
                    case -28670:
                        receive9002(packet);
                        return;
                    case -28668:
                        receive9004(packet);
                        return;
                    case -28666:
                        receive9006(packet);
                        return;
                    case -28664:
                        receive9008(packet);
                        return;
                    case -28662:
                        receive900A(packet);
                        return;
                    case -28660:
                        receive900C(packet);
                        return;
                    case -28658:
                        receive900E(packet);
                        return;
                    case -28655:
                        receive9011(packet);
                        return;
                    case -28654:
                        receive9012(packet);
                        return;
                    case -28653:
                        receive9013(packet);
                        return;
                    case -28415:
                        receive9101(packet);
                        return;
                    case -28413:
                        receive9103(packet);
                        return;
                    case -28411:
                        receive9105(packet);
                        return;
                    case -28409:
                        receive9107(packet);
                        return;
                    case -28407:
                        receive9109(packet);
                        return;
                    case -28405:
                        receive910B(packet);
                        return;
                    case -28403:
                        receive910D(packet);
                        return;
                    case -28401:
                        receive910F(packet);
                        return;
                    case -28399:
                        receive9111(packet);
                        return;
                    case -28397:
                        receive9113(packet);
                        return;
                    case -28395:
                        receive9115(packet);
                        return;
                    case -28393:
                        receive9117(packet);
                        return;
                    case -28391:
                        receive9119(packet);
                        return;
                    // Slot 3 is accepted and ignored, as are 5653 (0x1615) and 9729 (0x2601)
                    // further down.
                    case 3:
                        return;
                    case 4096:
                        receive1000(packet);
                        return;
                    case 4098:
                        receive1002(packet);
                        return;
                    case 4100:
                        receive1004(packet);
                        return;
                    case 4101:
                        receive1005(packet);
                        return;
                    case 4102:
                        // also runs the 0x1203 handler below
                        receive1006(packet);
                        break;
                    case 4103:
                        receive1007(packet);
                        return;
                    case 4353:
                        receive1101(packet);
                        return;
                    case 4354:
                        receive1102(packet);
                        return;
                    case 4356:
                        receive1104(packet);
                        return;
                    case 4357:
                        receive1105(packet);
                        return;
                    case 4358:
                        receive1106(packet);
                        return;
                    case 4609:
                        receive1201(packet);
                        return;
                    // 4611 is 0x1203. The break leaves the inner switch and reaches the
                    // receive1203 call after it, the same path case 4102 takes after running its
                    // own handler.
                    case 4611:
                        break;
                    case 4613:
                        receive1205(packet);
                        return;
                    case 4614:
                        receive1206(packet);
                        return;
                    case 4865:
                        receive1301(packet);
                        return;
                    case 4866:
                        receive1302(packet);
                        return;
                    case 4868:
                        receive1304(packet);
                        return;
                    case 5378:
                        receive1502(packet);
                        return;
                    case 5381:
                        receive1505(packet);
                        return;
                    case 5385:
                        receive1509(packet);
                        return;
                    case 5386:
                        receive150A(packet);
                        return;
                    case 5392:
                        receive1510(packet);
                        return;
                    case 5395:
                        receive1513(packet);
                        return;
                    case 5396:
                        receive1514(packet);
                        return;
                    case 5408:
                        receive1520(packet);
                        return;
                    case 5410:
                        receive1522(packet);
                        return;
                    case 5411:
                        receive1523(packet);
                        return;
                    case 5413:
                        receive1525(packet);
                        return;
                    case 5415:
                        receive1527(packet);
                        return;
                    case 5417:
                        receive1529(packet);
                        return;
                    case 5424:
                        receive1530(packet);
                        return;
                    case 5637:
                        receive1605(packet);
                        return;
                    case 5640:
                        receive1608(packet);
                        return;
                    case 5641:
                        receive1609(packet);
                        return;
                    case 5651:
                        receive1613(packet);
                        return;
                    case 5653:
                        return;
                    case 5654:
                        receive1616(packet);
                        return;
                    case 5888:
                        receive1700(packet);
                        return;
                    case 6144:
                        receive1800(packet);
                        return;
                    case 6146:
                        receive1802(packet);
                        return;
                    case 6148:
                        receive1804(packet);
                        return;
                    case 8193:
                        receive2001(packet);
                        return;
                    case 8197:
                        receive2005(packet);
                        return;
                    case 8198:
                        receive2006(packet);
                        return;
                    case 8210:
                        receive2012(packet);
                        return;
                    case 8211:
                        receive2013(packet);
                        return;
                    case 9218:
                        receive2402(packet);
                        return;
                    case 9220:
                        receive2404(packet);
                        return;
                    case 9222:
                        receive2406(packet);
                        return;
                    case 9223:
                        receive2407(packet);
                        return;
                    case 9473:
                        receive2501(packet);
                        return;
                    case 9479:
                        receive2507(packet);
                        return;
                    case 9729:
                        return;
                    case 10241:
                        receive2801(packet);
                        return;
                    case 10245:
                        receive2805(packet);
                        return;
                    case 10497:
                        receive2901(packet);
                        return;
                    case 10765:
                        receive2A0D(packet);
                        return;
                    case 10774:
                        receive2A16(packet);
                        return;
                    case 10779:
                        receive2A1B(packet);
                        return;
                    case 10781:
                        receive2A1D(packet);
                        return;
                    case 10782:
                        receive2A1E();
                        return;
                    case 10784:
                        receive2A20(packet);
                        return;
                    case 10785:
                        receive2A21(packet);
                        return;
                    case 10791:
                        receive2A27(packet);
                        return;
                    case 12290:
                        receive3002(packet);
                        return;
                    case 12292:
                        receive3004(packet);
                        return;
                    case 12294:
                        receive3006(packet);
                        return;
                    case 12296:
                        receive3008(packet);
                        return;
                    case 12298:
                        receive300A(packet);
                        return;
                    case 12299:
                        receive300B(packet);
                        return;
                    case 12546:
                        receive3102(packet);
                        return;
                    // Unlisted slots return here, so they never reach receive1203.
                    default:
                        return;
                }
                // Reached only through the break in case 4102 or case 4611; every other state-2
                // case returns before this point.
                receive1203(packet);
                return;
            default:
                break;
        }
    }

    private static void receive2407(PacketReader packet) {
        MessageHandler.showQuestDone(packet);
    }

    private static void receive1616(PacketReader packet) {
        MessageHandler.applyNpcAppear(packet);
    }

    private static void receive8E04(PacketReader packet) {
        MessageHandler.applyAuctionResult(packet);
    }

    private static void receive8E06(PacketReader packet) {
        MessageHandler.applyAuctionList(packet);
    }

    private static void receive8E08(PacketReader packet) {
        MessageHandler.applyAuctionPay(packet);
    }

    private static void receive8E02(PacketReader packet) {
        MessageHandler.ackAuction(packet);
    }

    private static void receive2013(PacketReader packet) {
        MessageHandler.showFriendOnline(packet);
    }

    private static void receive1523(PacketReader packet) {
        MessageHandler.showInspected(packet);
    }

    private static void receive300B(PacketReader packet) {
        MessageHandler.applyStallSold(packet);
    }

    private static void receive300A(PacketReader packet) {
        MessageHandler.applyStallRemove(packet);
    }

    private static void receive3008(PacketReader packet) {
        MessageHandler.applyStallSearch(packet);
    }

    private static void receive3006(PacketReader packet) {
        MessageHandler.applyStallList(packet);
    }

    private static void receive3004(PacketReader packet) {
        MessageHandler.applyStallPurchase(packet);
    }

    private static void receive3002(PacketReader packet) {
        MessageHandler.applyStallListing(packet);
    }

    /**
     * Reads one short from the body and passes it with the level. For slot 0x1006 dispatchPacket
     * then also runs receive1203 on the same packet, which uses only the level.
     */
    private static void receive1006(PacketReader packet) {
        MessageHandler.applyPlayerEscape(packet.level, packet.readShort());
    }

    private static void receive2507(PacketReader packet) {
        MessageHandler.applyItemPickup(packet);
    }

    // Slot 160 carries several packets back to back; each one is read and routed in turn.
    private static void unpackBatch(PacketReader packet) {
        // The outer header's level holds the number of inner packets. As a signed byte it allows
        // at most 127, and zero or a negative value means nothing is read at all.
        byte size;
        if ((size = packet.level) > 0) {
            try {
                // The inner packets sit one after another in the outer body, so they must be read
                // strictly in order; each one's header and body move the read position for the
                // next.
                for (byte index = 0; index < size; index++) {
                    PacketReader inner = new PacketReader();
                    // Each inner header is read in this fixed order: length (short), slot (short),
                    // role id (int), level (byte), followed by length bytes of body.
                    inner.length = packet.readShort();
                    inner.slot = packet.readShort();
                    inner.roleId = packet.readInt();
                    inner.level = packet.readByte();
                    // The body is read only when the outer packet's length is positive.
                    if (packet.length > 0) {
                        inner.data = packet.readBytes(inner.length);
                    }
                    // A nested batch goes back through receive, which unpacks it the same way and,
                    // in state 2, also clears the dispatching flag.
                    if (inner.slot == 160) {
                        receive(inner);
                    } else {
                        GameLoop.pushMessage(inner);
                    }
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends slot 0x10 with roleId 0, as the requests made before a role is chosen do. The body is
     * the encoded account followed directly by the encoded password with nothing inserted between
     * them here; for example encodings of 4 and 6 bytes give a 10-byte body with the password
     * starting at offset 4.
     */
    public static void send0010(String account, String password) {
        PacketReader packet = new PacketReader();
        packet.roleId = 0;
        packet.slot = 16;
        packet.level = 0;
        byte[] accountBytes = ByteCodec.encodeString(account);
        byte[] passwordBytes = ByteCodec.encodeString(password);
        byte[] payload = new byte[accountBytes.length + passwordBytes.length];
        System.arraycopy(accountBytes, 0, payload, 0, accountBytes.length);
        System.arraycopy(passwordBytes, 0, payload, accountBytes.length, passwordBytes.length);
        // The length is cast to short, so a body longer than 32767 bytes would wrap to a negative
        // length.
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive0011(PacketReader packet) {
        // The level byte goes first and the whole packet second, so MessageHandler reads the body
        // itself; most handlers below follow this pattern.
        MessageHandler.applyLogin(packet.level, packet);
    }

    /**
     * Layout: account, password, then the flag and channel bytes at the end.
     */
    public static void send0012(String account, String password, byte flag, byte channel) {
        PacketReader packet = new PacketReader();
        packet.roleId = 0;
        packet.slot = 18;
        packet.level = 0;
        byte[] accountBytes = ByteCodec.encodeString(account);
        byte[] passwordBytes = ByteCodec.encodeString(password);
        // The two extra bytes hold the flag and the channel, placed just after both strings.
        byte[] payload = new byte[accountBytes.length + passwordBytes.length + 2];
        System.arraycopy(accountBytes, 0, payload, 0, accountBytes.length);
        System.arraycopy(passwordBytes, 0, payload, accountBytes.length, passwordBytes.length);
        // With strings encoding to 3 and 5 bytes, the flag lands at offset 8 and the channel at
        // offset 9, for a 10-byte body.
        payload[accountBytes.length + passwordBytes.length] = flag;
        payload[accountBytes.length + passwordBytes.length + 1] = channel;
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive0013(PacketReader packet) {
        MessageHandler.ackRegister(packet.level);
    }

    /**
     * Slot 0x14 with roleId 0; the encoded account is the whole body.
     */
    public static void send0014(String account) {
        PacketReader packet = new PacketReader();
        packet.roleId = 0;
        packet.slot = 20;
        packet.level = 0;
        byte[] textBytes = ByteCodec.encodeString(account);
        packet.length = (short) textBytes.length;
        packet.data = textBytes;
        send(packet);
    }

    private static void receive0015(PacketReader packet) {
        MessageHandler.applyRoleList(packet.level, packet);
    }

    /**
     * Layout: account, name, then the race and gender shorts. For example, strings that encode to 5
     * and 3 bytes give a body of 5 + 3 + 2 + 2 = 12 bytes, with the shorts at offsets 8 and 10.
     */
    public static void send0016(String account, String name, short race, short gender) {
        PacketReader packet = new PacketReader();
        packet.roleId = 0;
        packet.slot = 22;
        packet.level = 0;
        byte[] accountBytes = ByteCodec.encodeString(account);
        byte[] nameBytes = ByteCodec.encodeString(name);
        byte[] raceBytes = ByteCodec.shortToBytes(race);
        byte[] genderBytes = ByteCodec.shortToBytes(gender);
        byte[] payload = new byte[accountBytes.length + nameBytes.length + raceBytes.length + genderBytes.length];
        System.arraycopy(accountBytes, 0, payload, 0, accountBytes.length);
        System.arraycopy(nameBytes, 0, payload, accountBytes.length, nameBytes.length);
        System.arraycopy(raceBytes, 0, payload, accountBytes.length + nameBytes.length, raceBytes.length);
        // Each destination offset is the running sum of the sizes of the earlier parts, so
        // changing the size of one part moves every part after it.
        System.arraycopy(genderBytes, 0, payload, accountBytes.length + nameBytes.length + raceBytes.length, genderBytes.length);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive0017(PacketReader packet) {
        MessageHandler.ackCreateRole(packet.level);
    }

    /**
     * This packet has no body; the role id travels only in the roleId header field.
     */
    public static void send0018(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = 24;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive0019(PacketReader packet) {
        MessageHandler.ackPlayerData(packet.level);
    }

    private static void receive2100(PacketReader packet) {
        MessageHandler.applyPlayerData(packet.level, packet);
    }

    private static void receive1700(PacketReader packet) {
        MessageHandler.applyEnterResult(packet.level, packet);
    }

    /**
     * Slot 0x2600 with no body; only the header carries the role id.
     */
    public static void send2600(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = 9728;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    /**
     * The message is recorded in the chat log and on the field map before it is sent, so it is
     * recorded even if sending later fails.
     */
    public static void send1300(int roleId, byte emote, String text, byte channel, byte mode, int recipientId, String recipientName) {
        // Both calls take the sender name from GameState2.roleName rather than from the roleId
        // argument.
        ChatLog.addMessage(channel, roleId, GameState2.getInstance().roleName, text, emote, recipientName);
        Dialog2.showChannelChat(channel, GameState2.getInstance().roleName, text, emote);
        PacketReader packet = new PacketReader();
        packet.slot = 4864;
        packet.roleId = roleId;
        // The channel travels in the header level; no branch below repeats it in the body.
        packet.level = channel;
        byte[] textBytes = ByteCodec.encodeString(text);
        // For any channel other than 5, the body is the emote byte followed by the text.
        if (channel != 5) {
            byte[] payload = new byte[textBytes.length + 1];
            System.arraycopy(ByteCodec.byteToBytes(emote), 0, payload, 0, 1);
            System.arraycopy(textBytes, 0, payload, 1, textBytes.length);
            packet.length = (short) payload.length;
            packet.data = payload;
        } else if (mode == 0) {
            byte[] recipientIdBytes = ByteCodec.intToBytes(recipientId);
            byte[] payload = new byte[textBytes.length + 2 + recipientIdBytes.length];
            System.arraycopy(ByteCodec.byteToBytes(emote), 0, payload, 0, 1);
            System.arraycopy(textBytes, 0, payload, 1, textBytes.length);
            payload[textBytes.length + 1] = mode;
            System.arraycopy(recipientIdBytes, 0, payload, textBytes.length + 2, recipientIdBytes.length);
            packet.length = (short) payload.length;
            packet.data = payload;
        } else {
            byte[] recipientNameBytes = ByteCodec.encodeString(recipientName);
            byte[] payload = new byte[textBytes.length + 2 + recipientNameBytes.length];
            System.arraycopy(ByteCodec.byteToBytes(emote), 0, payload, 0, 1);
            System.arraycopy(textBytes, 0, payload, 1, textBytes.length);
            payload[textBytes.length + 1] = mode;
            System.arraycopy(recipientNameBytes, 0, payload, textBytes.length + 2, recipientNameBytes.length);
            packet.length = (short) payload.length;
            packet.data = payload;
        }
        send(packet);
    }

    private static void receive1301(PacketReader packet) {
        MessageHandler.showChatError(packet.level);
    }

    private static void receive1302(PacketReader packet) {
        MessageHandler.receiveChat(packet);
    }

    /**
     * The body is a single byte, open; the channel goes in the header's level.
     */
    public static void send1303(int roleId, byte channel, byte open) {
        PacketReader packet = new PacketReader();
        packet.slot = 4867;
        packet.roleId = roleId;
        packet.level = channel;
        packet.length = 1;
        packet.data = new byte[1];
        packet.data[0] = open;
        send(packet);
    }

    private static void receive1304(PacketReader packet) {
        MessageHandler.ackChannelSwitch(packet.level);
    }

    /**
     * Slot 0x8504 with the 2-byte NPC id as the whole body.
     */
    public static void send8504(int roleId, short npcId) {
        PacketReader packet = new PacketReader();
        packet.slot = -31484;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        packet.length = 2;
        send(packet);
    }

    private static void receive8505(PacketReader packet) {
        MessageHandler.applyShopList(packet.level, packet);
    }

    /**
     * The 31-byte buffer is laid out as a 2-byte NPC id, the free byte at offset 2, and 28 bytes from
     * offset 3 for the item.
     */
    public static void send8500(int roleId, short npcId, byte free, Item2 item) {
        PacketReader packet = new PacketReader();
        packet.slot = -31488;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 31;
        packet.data = new byte[31];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        packet.data[2] = free;
        // Setting the offset before writeItem keeps the item clear of the NPC id and the byte at
        // offset 2.
        packet.offset = 3;
        PacketCodec.writeItem(item, packet);
        send(packet);
    }

    private static void receive8501(PacketReader packet) {
        MessageHandler.ackShopBuy(packet.level);
    }

    /**
     * Same 31-byte layout as send8500 on slot 0x8502, with an index byte at offset 2 in place of
     * free.
     */
    public static void send8502(int roleId, short npcId, byte index, Item2 item) {
        PacketReader packet = new PacketReader();
        packet.slot = -31486;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 31;
        packet.data = new byte[31];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        packet.data[2] = index;
        packet.offset = 3;
        PacketCodec.writeItem(item, packet);
        send(packet);
    }

    private static void receive8503(PacketReader packet) {
        MessageHandler.ackShopSell(packet.level);
    }

    /**
     * Slot 0x8706. The level comes from the caller and goes in the header, and the body is only
     * the NPC id.
     */
    public static void send8706(int roleId, short npcId, byte level) {
        PacketReader packet = new PacketReader();
        packet.slot = -30970;
        packet.roleId = roleId;
        packet.level = level;
        packet.length = 2;
        packet.data = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        send(packet);
    }

    private static void receive8707(PacketReader packet) {
        MessageHandler.applyTaskList(packet.level, packet);
    }

    /**
     * Slot 0x8702, 4 bytes: NPC id at offset 0 and task id at offset 2.
     */
    public static void send8702(int roleId, short npcId, short taskId) {
        PacketReader packet = new PacketReader();
        packet.slot = -30974;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 4;
        packet.data = new byte[4];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        System.arraycopy(ByteCodec.shortToBytes(taskId), 0, packet.data, 2, 2);
        send(packet);
    }

    private static void receive8703(PacketReader packet) {
        MessageHandler.ackTaskAccept(packet.level);
    }

    /**
     * Layout: NPC id at 0, task id at 2, reward slot at 4.
     */
    public static void send8700(int roleId, short npcId, short taskId, byte rewardSlot) {
        PacketReader packet = new PacketReader();
        packet.slot = -30976;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 5;
        packet.data = new byte[5];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        System.arraycopy(ByteCodec.shortToBytes(taskId), 0, packet.data, 2, 2);
        packet.data[4] = rewardSlot;
        send(packet);
    }

    private static void receive8701(PacketReader packet) {
        MessageHandler.applyTaskSubmit(packet.level, packet);
    }

    private static void receive870C(PacketReader packet) {
        MessageHandler.applyNpcMarks(packet.level, packet);
    }

    /**
     * Slot 0x8801, 3 bytes: NPC id, then mode at offset 2.
     */
    public static void send8801(int roleId, short npcId, byte mode) {
        PacketReader packet = new PacketReader();
        packet.slot = -30719;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 3;
        packet.data = new byte[3];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        packet.data[2] = mode;
        send(packet);
    }

    private static void receive8802(PacketReader packet) {
        MessageHandler.applyQuizQuestions(packet.level, packet);
    }

    /**
     * answerCount must be zero or more, and answers must hold at least answerCount bytes. The body
     * is 4 + answerCount bytes: NPC id, mode, answerCount, then the answers.
     */
    public static void send8803(int roleId, short npcId, byte mode, byte answerCount, byte[] answers) {
        PacketReader packet = new PacketReader();
        packet.slot = -30717;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = (short) (4 + answerCount);
        packet.data = new byte[4 + answerCount];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        packet.data[2] = mode;
        packet.data[3] = answerCount;
        // For 3 answers the body is 7 bytes and the answers land at offsets 4, 5 and 6; only the
        // first answerCount entries of answers are read.
        for (byte index = 0; index < answerCount; index++) {
            packet.data[4 + index] = answers[index];
        }
        send(packet);
    }

    private static void receive8804(PacketReader packet) {
        MessageHandler.applyQuizResult(packet.level, packet);
    }

    /**
     * 32 bytes: NPC id, action, slot, then 28 bytes for the item from offset 4.
     */
    public static void send8B10(int roleId, short npcId, byte action, byte slot, Item2 item) {
        PacketReader packet = new PacketReader();
        packet.slot = -29936;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 32;
        packet.data = new byte[32];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        packet.data[2] = action;
        packet.data[3] = slot;
        // The item starts right after the slot byte, and 4 + 28 = 32 fills the buffer exactly.
        packet.offset = 4;
        PacketCodec.writeItem(item, packet);
        send(packet);
    }

    private static void receive8B11(PacketReader packet) {
        MessageHandler.ackWarehouseAction(packet.level);
    }

    /**
     * Slot 0x8901 with the NPC id as the whole body.
     */
    public static void send8901(int roleId, short npcId) {
        PacketReader packet = new PacketReader();
        packet.slot = -30463;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 2;
        packet.data = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        send(packet);
    }

    private static void receive8902(PacketReader packet) {
        MessageHandler.showNpcBattleNotice(packet.level);
    }

    /**
     * The body is a 2-byte NPC id, one index byte per item, then 28 bytes per item. For example, 3
     * items take 2 + 3 + 84 = 89 bytes. The indexes array must be at least as long as items.
     */
    public static void send8400(int roleId, short npcId, byte[] indexes, Item2[] items) {
        PacketReader packet = new PacketReader();
        packet.slot = -31744;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[2 + items.length + items.length * 28];
        packet.length = (short) packet.data.length;
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        // The index bytes occupy offsets 2 up to 1 + items.length, in the same order as the items
        // that follow them; with 3 items they fill offsets 2, 3 and 4.
        for (byte index = 0; index < items.length; index++) {
            packet.data[2 + index] = indexes[index];
        }
        // Moves the write offset past the NPC id and index bytes so the items follow them in order.
        packet.offset = (short) (packet.offset + 2 + items.length);
        for (byte index = 0; index < items.length; index++) {
            PacketCodec.writeItem(items[index], packet);
        }
        send(packet);
    }

    private static void receive8401(PacketReader packet) {
        MessageHandler.applyCraft(packet.level, packet);
    }

    /**
     * Slot 0x8C01, 5 bytes: NPC id at 0, then scope, inBag and slot at offsets 2, 3 and 4, all
     * placed by fixed index; no item is written.
     */
    public static void send8C01(int roleId, short npcId, byte scope, byte inBag, byte slot) {
        PacketReader packet = new PacketReader();
        packet.slot = -29695;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 5;
        packet.data = new byte[5];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        packet.offset += 2;
        packet.data[2] = scope;
        packet.data[3] = inBag;
        packet.data[4] = slot;
        send(packet);
    }

    private static void receive8C02(PacketReader packet) {
        MessageHandler.ackRepair(packet.level);
    }

    /**
     * Slot 0x2500, 4 bytes: the position short at offset 0 and the value from GameState2.getSeed,
     * written as a short, at offset 2. The seed is read at the moment of sending.
     */
    public static void send2500(int roleId, short position) {
        PacketReader packet = new PacketReader();
        packet.slot = 9472;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[4];
        System.arraycopy(ByteCodec.shortToBytes(position), 0, payload, 0, 2);
        System.arraycopy(ByteCodec.shortToBytes(GameState2.getSeed()), 0, payload, 2, 2);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive2501(PacketReader packet) {
        MessageHandler.applyBagUpdate(packet.level, packet);
    }

    /**
     * Slot 0x1606 with x and y as the two body bytes. PacketWriteFilter is set to blocked before
     * the packet is built, and this method never sets it back.
     */
    public static void send1606(int roleId, byte x, byte y) {
        PacketWriteFilter.setBlocked(true);
        PacketReader packet = new PacketReader();
        packet.slot = 5638;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[2];
        packet.data[0] = x;
        packet.data[1] = y;
        packet.length = 2;
        send(packet);
    }

    /**
     * Only level 0 carries a body: a map id and the three position bytes. Other levels pass a zero
     * map id and a null position.
     */
    private static void receive1608(PacketReader packet) {
        if (packet.level == 0) {
            // The three position bytes must be read in x, y, facing order after the map id,
            // matching the order they sit in the body.
            short mapId = packet.readShort();
            ByteTriple position = new ByteTriple();
            position.x = packet.readByte();
            position.y = packet.readByte();
            position.facing = packet.readByte();
            MessageHandler.applyMapChange(packet.level, mapId, position);
            return;
        }
        MessageHandler.applyMapChange(packet.level, (short) 0, null);
    }

    private static void receive1609(PacketReader packet) {
        MessageHandler.applyMapPlayer(packet.level, packet);
    }

    /**
     * The body is the 4-byte player id itself.
     */
    public static void send1504(int roleId, int playerId) {
        PacketReader packet = new PacketReader();
        packet.slot = 5380;
        packet.roleId = roleId;
        packet.level = 0;
        // The array returned by intToBytes is used as the body itself, and the length is set to
        // its 4 bytes.
        packet.data = ByteCodec.intToBytes(playerId);
        packet.length = 4;
        send(packet);
    }

    private static void receive1505(PacketReader packet) {
        MessageHandler.applyPlayerView(packet.level, packet);
    }

    /**
     * Slot 0x1500, 2 bytes: item index, then bless index.
     */
    public static void send1500(int roleId, byte itemIndex, byte blessIndex) {
        PacketReader packet = new PacketReader();
        packet.slot = 5376;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[2];
        packet.data[0] = itemIndex;
        packet.data[1] = blessIndex;
        packet.length = 2;
        send(packet);
    }

    private static void receive1510(PacketReader packet) {
        MessageHandler.ackStatus(packet.level);
    }

    /**
     * Layout: the three stat shorts, with addPoints as the last byte. The body is 2 + 2 + 2 + 1 = 7 bytes.
     */
    public static void send1506(int roleId, short strength, short agility, short wisdom, byte addPoints) {
        PacketReader packet = new PacketReader();
        packet.slot = 5382;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] strengthBytes = ByteCodec.shortToBytes(strength);
        byte[] agilityBytes = ByteCodec.shortToBytes(agility);
        byte[] wisdomBytes = ByteCodec.shortToBytes(wisdom);
        byte[] payload = new byte[strengthBytes.length + agilityBytes.length + wisdomBytes.length + 1];
        System.arraycopy(strengthBytes, 0, payload, 0, strengthBytes.length);
        System.arraycopy(agilityBytes, 0, payload, strengthBytes.length, agilityBytes.length);
        System.arraycopy(wisdomBytes, 0, payload, strengthBytes.length + agilityBytes.length, wisdomBytes.length);
        // Writing at payload.length - 1 places addPoints at offset 6, right after the three
        // shorts.
        payload[payload.length - 1] = addPoints;
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive150A(PacketReader packet) {
        MessageHandler.ackAttributePoints(packet.level);
    }

    private static void receive1520(PacketReader packet) {
        MessageHandler.applyAttributes(packet.level, packet);
    }

    /**
     * Slot 0x1512, 29 bytes: the index at offset 0 and a 28-byte item from offset 1. Unlike most
     * senders here, the header level comes from the caller.
     */
    public static void send1512(int roleId, byte index, byte level, Item2 item) {
        PacketReader packet = new PacketReader();
        packet.slot = 5394;
        packet.roleId = roleId;
        packet.level = level;
        packet.data = new byte[29];
        packet.data[0] = index;
        packet.offset = 1;
        PacketCodec.writeItem(item, packet);
        packet.length = 29;
        send(packet);
    }

    private static void receive1513(PacketReader packet) {
        // The short is read only when level is 0 and the body is not empty; otherwise 0 is
        // reported. For example level 0 with a 2-byte body passes the short, while level 3 passes
        // 0 without reading anything.
        if (packet.level == 0 && packet.data.length > 0) {
            MessageHandler.applyItemUse(packet.level, packet.readShort());
            return;
        }
        MessageHandler.applyItemUse(packet.level, (short) 0);
    }

    private static void receive1502(PacketReader packet) {
        MessageHandler.applyItemList(packet.level, packet);
    }

    /**
     * Slot 0x1612, 2 bytes: equip slot, then bag index.
     */
    public static void send1612(int roleId, byte equipSlot, byte bagIndex) {
        PacketReader packet = new PacketReader();
        packet.slot = 5650;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[2];
        packet.data[0] = equipSlot;
        packet.data[1] = bagIndex;
        packet.length = 2;
        send(packet);
    }

    private static void receive1613(PacketReader packet) {
        MessageHandler.applyCharStats(packet.level, packet);
    }

    private static void receive1509(PacketReader packet) {
        MessageHandler.applyBless(packet.level, packet);
    }

    private static void receive1514(PacketReader packet) {
        MessageHandler.ackAttributes(packet.level);
    }

    /**
     * Slot 0x2401 with no body.
     */
    public static void send2401(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = 9217;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive2402(PacketReader packet) {
        MessageHandler.applyQuestLog(packet.level, packet);
    }

    /**
     * Slot 0x2403 with the 2-byte quest id as the body; send2405 builds the identical body on slot
     * 0x2405.
     */
    public static void send2403(int roleId, short questId) {
        PacketReader packet = new PacketReader();
        packet.slot = 9219;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 2;
        packet.data = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(questId), 0, packet.data, 0, 2);
        send(packet);
    }

    private static void receive2404(PacketReader packet) {
        MessageHandler.applyQuestDetail(packet.level, packet);
    }

    public static void send2405(int roleId, short questId) {
        PacketReader packet = new PacketReader();
        packet.slot = 9221;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 2;
        packet.data = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(questId), 0, packet.data, 0, 2);
        send(packet);
    }

    private static void receive2406(PacketReader packet) {
        MessageHandler.ackQuestAbandon(packet.level);
    }

    /**
     * Slot 0x2000 with no body.
     */
    public static void send2000(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = 8192;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive2001(PacketReader packet) {
        MessageHandler.applyFriendList(packet.level, packet);
    }

    /**
     * The body is the encoded name only.
     */
    public static void send2002(int roleId, String name) {
        PacketReader packet = new PacketReader();
        packet.slot = 8194;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = ByteCodec.encodeString(name);
        packet.length = (short) packet.data.length;
        send(packet);
    }

    private static void receive2006(PacketReader packet) {
        MessageHandler.showFriendResult(packet.level);
    }

    /**
     * Slot 0x2003 with the 4-byte friend id as the whole body.
     */
    public static void send2003(int roleId, int friendId) {
        PacketReader packet = new PacketReader();
        packet.slot = 8195;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 4;
        packet.data = new byte[4];
        System.arraycopy(ByteCodec.intToBytes(friendId), 0, packet.data, 0, 4);
        send(packet);
    }

    private static void receive2005(PacketReader packet) {
        MessageHandler.ackFriendRemove(packet.level);
    }

    private static void receive2012(PacketReader packet) {
        MessageHandler.showBondMessage(packet.level, packet);
    }

    /**
     * Slot 0x1521, 3 bytes: skill id at offset 0 and the upgrade byte at offset 2.
     */
    public static void send1521(int roleId, short skillId, byte upgrade) {
        PacketReader packet = new PacketReader();
        packet.slot = 5409;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 3;
        packet.data = new byte[3];
        System.arraycopy(ByteCodec.shortToBytes(skillId), 0, packet.data, 0, 2);
        packet.data[2] = upgrade;
        send(packet);
    }

    private static void receive1522(PacketReader packet) {
        MessageHandler.ackSkillChange(packet.level);
    }

    /**
     * Slot 0x1604 with no body.
     */
    public static void send1604(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = 5636;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive1605(PacketReader packet) {
        MessageHandler.applyDeathPenalty(packet);
    }

    private static void receive1000(PacketReader packet) {
        MessageHandler.applyBattleUnits(packet.level, packet);
    }

    /**
     * Checks mana before sending. If the caster's mana is below the cost, a message is shown,
     * BattleModel.inputState is set to 1, and nothing is sent.
     */
    public static void send1001(int roleId, byte kind, short key, short targetId, byte flag) {
        // The cost already stored in BattleModel is compared with the mana of the pool entry at
        // actorIndex. For example mana 5 against cost 8 rejects the action, while mana 8 against
        // cost 8 lets it through, since only strictly less is rejected.
        if (EntityPool.getSlot(BattleModel.getInstance().actorIndex).mana < BattleModel.getInstance().cost) {
            BattleModel.getInstance().statusText = "\u9b54\u6cd5\u503c\u4e0d\u8db3";
            BattleModel.getInstance().inputState = 1;
            GameState2.getInstance().menuIndex = 0;
            GameState2.getInstance().messagePending = true;
            return;
        }
        // Layout: kind at 0, key at 1, target id at 3, flag at 5.
        PacketReader packet = new PacketReader();
        packet.slot = 4097;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 6;
        packet.data = new byte[6];
        packet.data[0] = kind;
        System.arraycopy(ByteCodec.shortToBytes(key), 0, packet.data, 1, 2);
        System.arraycopy(ByteCodec.shortToBytes(targetId), 0, packet.data, 3, 2);
        System.arraycopy(ByteCodec.byteToBytes(flag), 0, packet.data, 5, 1);
        send(packet);
        // Both flags are set only after send returns, so a send that throws leaves autoSend and
        // inputState as they were.
        HttpPacketSender.autoSend = true;
        BattleModel.getInstance().inputState = 6;
    }

    private static void receive1002(PacketReader packet) {
        MessageHandler.applyBattleResult(packet.level);
    }

    private static void receive1004(PacketReader packet) {
        MessageHandler.applyBattleSetup(packet.level, packet);
    }

    private static void receive1007(PacketReader packet) {
        MessageHandler.applyBattleRound(packet.level, packet);
    }

    /**
     * Reads one short from the body and passes it with the level.
     */
    private static void receive1005(PacketReader packet) {
        MessageHandler.removeBattlePlayer(packet.level, packet.readShort());
    }

    /**
     * Slot 0x1200 in name form: the first body byte is 1 and the encoded name follows, while
     * send1200Value puts 0 there followed by a 4-byte id. The invite kind travels in the header
     * level.
     */
    public static void send1200Text(int roleId, byte inviteKind, String targetName) {
        PacketReader packet = new PacketReader();
        packet.slot = 4608;
        packet.roleId = roleId;
        packet.level = inviteKind;
        byte[] textBytes = ByteCodec.encodeString(targetName);
        byte[] payload = new byte[1 + textBytes.length];
        payload[0] = 1;
        System.arraycopy(textBytes, 0, payload, 1, textBytes.length);
        packet.data = payload;
        packet.length = (short) payload.length;
        // The timeout is set to 100 before the send, and set to 800
        // after it.
        ServerConfig.timeoutMs = 100;
        send(packet);
        ServerConfig.timeoutMs = 800;
    }

    /**
     * Slot 0x1200 in id form: 5 bytes, with 0 at offset 0 and the target id at offsets 1 to 4.
     */
    public static void send1200Value(int roleId, byte inviteKind, int targetId) {
        PacketReader packet = new PacketReader();
        packet.slot = 4608;
        packet.roleId = roleId;
        packet.level = inviteKind;
        byte[] payload = new byte[5];
        payload[0] = 0;
        System.arraycopy(ByteCodec.intToBytes(targetId), 0, payload, 1, 4);
        packet.data = payload;
        packet.length = (short) payload.length;
        // As in send1200Text, the timeout is 100 during the send and 800 after it; if send throws,
        // the 800 line is not reached and the timeout stays at 100.
        ServerConfig.timeoutMs = 100;
        send(packet);
        ServerConfig.timeoutMs = 800;
    }

    /**
     * Reached from dispatchPacket for slot 0x1203 and also right after receive1006 for slot
     * 0x1006; only the level is used.
     */
    private static void receive1203(PacketReader packet) {
        MessageHandler.ackInviteResult(packet.level);
    }

    /**
     * Fields are read in wire order. At level 20 only, the guild id and name follow the three
     * bytes; other levels pass 0 and an empty text.
     */
    private static void receive1201(PacketReader packet) {
        // Each read advances the packet's read position, so these lines must stay in this order to
        // match the body.
        byte level = packet.level;
        int inviterId = packet.readInt();
        String inviterName = packet.readText();
        byte inviterRace = packet.readByte();
        byte inviterGender = packet.readByte();
        byte inviterLevel = packet.readByte();
        short guildId = 0;
        String guildName = "";
        if (level == 20) {
            guildId = packet.readShort();
            guildName = packet.readText();
        }
        MessageHandler.applyInvitation(level, inviterId, inviterName, inviterRace, inviterGender, inviterLevel, guildId, guildName);
    }

    private static void receive1206(PacketReader packet) {
        MessageHandler.applyInviteReply(packet.level);
    }

    /**
     * Slot 0x1202 with no body; the answer travels in the header level.
     */
    public static void send1202(int roleId, byte answer) {
        PacketReader packet = new PacketReader();
        packet.slot = 4610;
        packet.roleId = roleId;
        packet.level = answer;
        send(packet);
    }

    /**
     * Slot 0x1204 with no body.
     */
    public static void send1204(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = 4612;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive1205(PacketReader packet) {
        MessageHandler.ackInviteCancel(packet.level);
    }

    private static void receive1800(PacketReader packet) {
        MessageHandler.applyTeamCreated(packet.level, packet);
    }

    /**
     * Slot 0x1801 with no body.
     */
    public static void send1801(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = 6145;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive1802(PacketReader packet) {
        // The body's first 4 bytes are the member id; it is read here, and the handler gets only
        // the level and the id.
        int memberId = packet.readInt();
        MessageHandler.applyTeamLeave(packet.level, memberId);
    }

    private static void receive1804(PacketReader packet) {
        int leaderId = packet.readInt();
        MessageHandler.applyTeamLeader(packet.level, leaderId);
    }

    /**
     * Slot 0x1805 with the 4-byte member id as the whole body.
     */
    public static void send1805(int roleId, int memberId) {
        PacketReader packet = new PacketReader();
        packet.slot = 6149;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 4;
        packet.data = new byte[4];
        System.arraycopy(ByteCodec.intToBytes(memberId), 0, packet.data, 0, 4);
        send(packet);
    }

    /**
     * The body is the 4-byte money, the size byte, size index bytes, then 28 bytes per item, so it
     * is 5 + size + 28 * size bytes. For example, size 2 gives 5 + 2 + 56 = 63. Both arrays need
     * at least size entries.
     */
    public static void send1100(int roleId, int money, byte size, byte[] indexes, Item2[] items) {
        PacketReader packet = new PacketReader();
        packet.slot = 4352;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[5 + size + size * 28];
        packet.length = (short) packet.data.length;
        System.arraycopy(ByteCodec.intToBytes(money), 0, packet.data, 0, 4);
        packet.data[4] = size;
        for (byte index = 0; index < size; index++) {
            packet.data[5 + index] = indexes[index];
        }
        // The offset is set to an absolute value here, so the items start right after the index
        // bytes whatever the offset held before; with size 2 they start at 7.
        packet.offset = (short) (5 + size);
        for (byte index = 0; index < size; index++) {
            PacketCodec.writeItem(items[index], packet);
        }
        send(packet);
    }

    private static void receive1101(PacketReader packet) {
        MessageHandler.ackTradeOffer(packet.level);
    }

    private static void receive1102(PacketReader packet) {
        MessageHandler.applyPartnerOffer(packet.level, packet);
    }

    /**
     * Slot 0x1103 with no body; the answer is the header level.
     */
    public static void send1103(int roleId, byte answer) {
        PacketReader packet = new PacketReader();
        packet.slot = 4355;
        packet.roleId = roleId;
        packet.level = answer;
        send(packet);
    }

    private static void receive1104(PacketReader packet) {
        MessageHandler.ackTradeConfirm(packet.level);
    }

    private static void receive1105(PacketReader packet) {
        MessageHandler.applyPartnerConfirm(packet.level);
    }

    private static void receive1106(PacketReader packet) {
        MessageHandler.ackTradeDone(packet.level);
    }

    /**
     * Slot 0x2804 with one body byte holding the category.
     */
    public static void send2804(int roleId, byte category) {
        PacketReader packet = new PacketReader();
        packet.slot = 10244;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 1;
        packet.data = new byte[1];
        packet.data[0] = category;
        send(packet);
    }

    private static void receive2805(PacketReader packet) {
        MessageHandler.applyCashShopList(packet.level, packet);
    }

    /**
     * Slot 0x2800, 29 bytes: category at offset 0 and a 28-byte item from offset 1.
     */
    public static void send2800(int roleId, byte category, Item2 item) {
        PacketReader packet = new PacketReader();
        packet.slot = 10240;
        packet.roleId = roleId;
        packet.level = 0;
        packet.length = 29;
        packet.data = new byte[29];
        packet.data[0] = category;
        packet.offset = 1;
        PacketCodec.writeItem(item, packet);
        send(packet);
    }

    private static void receive2801(PacketReader packet) {
        MessageHandler.ackCashShopBuy(packet.level);
    }

    /**
     * Slot 0x2900 with no body; the tab is sent as the header level.
     */
    public static void send2900(int roleId, byte tab) {
        PacketReader packet = new PacketReader();
        packet.slot = 10496;
        packet.roleId = roleId;
        packet.level = tab;
        send(packet);
    }

    private static void receive2901(PacketReader packet) {
        MessageHandler.applyRanking(packet.level, packet);
    }

    /**
     * Layout: NPC id, then the encoded guild name with no length field added here.
     */
    public static void send8100(int roleId, short npcId, String guildName) {
        PacketReader packet = new PacketReader();
        packet.slot = -32512;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] textBytes = ByteCodec.encodeString(guildName);
        byte[] payload = new byte[2 + textBytes.length];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, payload, 0, 2);
        System.arraycopy(textBytes, 0, payload, 2, textBytes.length);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive8101(PacketReader packet) {
        MessageHandler.ackGuildCreate(packet.level);
    }

    /**
     * Slot 0x8104, 4 bytes: NPC id at offset 0 and guild id at offset 2. send8102 builds the
     * identical body on slot 0x8102.
     */
    public static void send8104(int roleId, short npcId, short guildId) {
        PacketReader packet = new PacketReader();
        packet.slot = -32508;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[4];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, payload, 0, 2);
        System.arraycopy(ByteCodec.shortToBytes(guildId), 0, payload, 2, 2);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive8105(PacketReader packet) {
        MessageHandler.ackGuildApply(packet.level);
    }

    private static void receive2A1B(PacketReader packet) {
        MessageHandler.applyGuildApplication(packet);
    }

    /**
     * accept is stored inverted: true is sent as 0 and false as 1. It is followed by the 4-byte
     * requester id.
     */
    public static void send2A1C(int roleId, boolean accept, int requesterId) {
        PacketReader packet = new PacketReader();
        packet.slot = 10780;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[5];
        // For example accept true gives 0 at offset 0 followed by the id at offsets 1 to 4, 5
        // bytes in all.
        payload[0] = (byte) (accept ? 0 : 1);
        System.arraycopy(ByteCodec.intToBytes(requesterId), 0, payload, 1, 4);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive2A20(PacketReader packet) {
        MessageHandler.showGuildMemberChange(packet.level, packet);
    }

    public static void send8102(int roleId, short npcId, short guildId) {
        PacketReader packet = new PacketReader();
        packet.slot = -32510;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[4];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, payload, 0, 2);
        System.arraycopy(ByteCodec.shortToBytes(guildId), 0, payload, 2, 2);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive8103(PacketReader packet) {
        MessageHandler.ackGuildSupport(packet.level);
    }

    /**
     * Slot 0x8111 with the NPC id as the whole body; send8113, send8122 and send8124 build the
     * same 2-byte body on their own slots.
     */
    public static void send8111(int roleId, short npcId) {
        PacketReader packet = new PacketReader();
        packet.slot = -32495;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, payload, 0, 2);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive8112(PacketReader packet) {
        MessageHandler.ackGuildLeave(packet.level);
    }

    public static void send8113(int roleId, short npcId) {
        PacketReader packet = new PacketReader();
        packet.slot = -32493;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, payload, 0, 2);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive8114(PacketReader packet) {
        MessageHandler.ackGuildDisband(packet.level);
    }

    private static void receive2A1E() {
        MessageHandler.onSocietyDisband();
    }

    private static void receive2A1D(PacketReader packet) {
        MessageHandler.applyGuildJoined(packet);
    }

    /**
     * Slot 0x8119, 6 bytes: NPC id at offset 0 and the 4-byte member id at offsets 2 to 5.
     * send8132 uses the same layout on slot 0x8132.
     */
    public static void send8119(int roleId, short npcId, int memberId) {
        PacketReader packet = new PacketReader();
        packet.slot = -32487;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[6];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, payload, 0, 2);
        System.arraycopy(ByteCodec.intToBytes(memberId), 0, payload, 2, 4);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive811A(PacketReader packet) {
        MessageHandler.ackGuildKick(packet.level);
    }

    /**
     * Slot 0x8117: NPC id at offset 0 and the encoded notice from offset 2, so a notice that
     * encodes to 10 bytes gives a 12-byte body.
     */
    public static void send8117(int roleId, short npcId, String notice) {
        PacketReader packet = new PacketReader();
        packet.slot = -32489;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] textBytes = ByteCodec.encodeString(notice);
        byte[] payload = new byte[2 + textBytes.length];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, payload, 0, 2);
        System.arraycopy(textBytes, 0, payload, 2, textBytes.length);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive8118(PacketReader packet) {
        MessageHandler.ackGuildNotice(packet.level);
    }

    /**
     * appoint is the last byte, after the NPC id and the member id, even though it is the first
     * parameter.
     */
    public static void send810E(int roleId, byte appoint, short npcId, int memberId) {
        PacketReader packet = new PacketReader();
        packet.slot = -32498;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[7];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, payload, 0, 2);
        System.arraycopy(ByteCodec.intToBytes(memberId), 0, payload, 2, 4);
        payload[6] = appoint;
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive8110(PacketReader packet) {
        MessageHandler.ackGuildAppoint(packet.level);
    }

    /**
     * Slot 0x2A15 with no body.
     */
    public static void send2A15(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = 10773;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive2A16(PacketReader packet) {
        MessageHandler.applyGuildMembers(packet);
    }

    /**
     * Slot 0x2A0C with no body.
     */
    public static void send2A0C(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = 10764;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive2A0D(PacketReader packet) {
        MessageHandler.applyGuildNotice(packet);
    }

    private static void receive2A21(PacketReader packet) {
        MessageHandler.showGuildJoinError(packet.level);
    }

    /**
     * Slot 0x810A, 3 bytes: NPC id, then flag at offset 2.
     */
    public static void send810A(int roleId, short npcId, byte flag) {
        PacketReader packet = new PacketReader();
        packet.slot = -32502;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[3];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, payload, 0, 2);
        payload[2] = flag;
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    /**
     * Layout: slot first, then the skill id at offset 1.
     */
    public static void send1614(int roleId, byte slot, short skillId) {
        PacketReader packet = new PacketReader();
        packet.slot = 5652;
        packet.roleId = roleId;
        packet.level = 0;
        // For example slot 2 and any skill id give the body 2 followed by the two skill id bytes
        // at offsets 1 and 2.
        byte[] payload = new byte[3];
        payload[0] = slot;
        System.arraycopy(ByteCodec.shortToBytes(skillId), 0, payload, 1, 2);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive810B(PacketReader packet) {
        MessageHandler.applyGuildList(packet);
    }

    /**
     * Slot 0x3001, 35 bytes: index at 0, a 28-byte item at 1 to 28, the 4-byte price at 29 to 32
     * and the 2-byte key at 33 and 34. The price and key go to fixed offsets, so they depend on
     * the item taking exactly 28 bytes.
     */
    public static void send3001(int roleId, byte index, Item2 item, int price, short key) {
        PacketReader packet = new PacketReader();
        packet.slot = 12289;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[35];
        packet.data[0] = index;
        packet.offset = 1;
        PacketCodec.writeItem(item, packet);
        System.arraycopy(ByteCodec.intToBytes(price), 0, packet.data, 29, 4);
        System.arraycopy(ByteCodec.shortToBytes(key), 0, packet.data, 33, 2);
        packet.length = (short) packet.data.length;
        send(packet);
    }

    /**
     * 30 bytes: a 2-byte goods id, then the item from offset 2.
     */
    public static void send3003(int roleId, short goodsId, Item2 item) {
        PacketReader packet = new PacketReader();
        packet.slot = 12291;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[30];
        System.arraycopy(ByteCodec.shortToBytes(goodsId), 0, packet.data, 0, 2);
        packet.offset = 2;
        PacketCodec.writeItem(item, packet);
        packet.length = (short) packet.data.length;
        send(packet);
    }

    /**
     * Same 30-byte goods id and item layout as send3003, on slot 0x3005.
     */
    public static void send3005(int roleId, short goodsId, Item2 item) {
        PacketReader packet = new PacketReader();
        packet.slot = 12293;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[30];
        System.arraycopy(ByteCodec.shortToBytes(goodsId), 0, packet.data, 0, 2);
        packet.offset = 2;
        PacketCodec.writeItem(item, packet);
        packet.length = (short) packet.data.length;
        send(packet);
    }

    /**
     * The first body byte is always 0; the shelf goes in the second byte.
     */
    public static void send3007(int roleId, byte shelf) {
        PacketReader packet = new PacketReader();
        packet.slot = 12295;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[2];
        payload[0] = 0;
        payload[1] = shelf;
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    /**
     * Slot 0x3009 with no body.
     */
    public static void send3009(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = 12297;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    public static void send8122(int roleId, short npcId) {
        PacketReader packet = new PacketReader();
        packet.slot = -32478;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, payload, 0, 2);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive8123(PacketReader packet) {
        MessageHandler.applyGuildReward(packet.level, packet);
    }

    public static void send8124(int roleId, short npcId) {
        PacketReader packet = new PacketReader();
        packet.slot = -32476;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, payload, 0, 2);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive8125(PacketReader packet) {
        MessageHandler.applyGuildUpgrade(packet.level, packet);
    }

    public static void send2A26(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = 10790;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive2A27(PacketReader packet) {
        MessageHandler.applyGuildInfo(packet.level, packet);
    }

    /**
     * The same 31-byte NPC id, index and item layout as send8500.
     */
    public static void send8128(int roleId, short npcId, byte index, Item2 item) {
        PacketReader packet = new PacketReader();
        packet.slot = -32472;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[31];
        packet.length = 31;
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        packet.data[2] = index;
        packet.offset = 3;
        PacketCodec.writeItem(item, packet);
        send(packet);
    }

    private static void receive8129(PacketReader packet) {
        MessageHandler.applyGuildExchange(packet.level, packet);
    }

    /**
     * Slot 0x8126, 4 bytes: NPC id at offset 0 and guild id at offset 2.
     */
    public static void send8126(int roleId, short npcId, short guildId) {
        PacketReader packet = new PacketReader();
        packet.slot = -32474;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[4];
        packet.length = 4;
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        System.arraycopy(ByteCodec.shortToBytes(guildId), 0, packet.data, 2, 2);
        send(packet);
    }

    private static void receive8127(PacketReader packet) {
        // Slot 0x8127 goes to the same applyGuildInfo handler as slot 0x2A27.
        MessageHandler.applyGuildInfo(packet.level, packet);
    }

    public static void send8132(int roleId, short npcId, int memberId) {
        PacketReader packet = new PacketReader();
        packet.slot = -32462;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[6];
        packet.length = 6;
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        System.arraycopy(ByteCodec.intToBytes(memberId), 0, packet.data, 2, 4);
        send(packet);
    }

    private static void receive8133(PacketReader packet) {
        MessageHandler.ackGuildTransfer(packet.level);
    }

    /**
     * Slot 0x3101, 58 bytes in two halves of 29: chest index at 0 with the chest item from 1, then
     * key index at 29 with the key item from 30.
     */
    public static void send3101(int roleId, byte chestIndex, Item2 chest, byte keyIndex, Item2 keyItem) {
        PacketReader packet = new PacketReader();
        packet.slot = 12545;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[58];
        packet.length = 58;
        packet.data[0] = chestIndex;
        packet.offset = 1;
        PacketCodec.writeItem(chest, packet);
        packet.data[29] = keyIndex;
        // The offset is reset to 30 so the key item starts after the key index rather than
        // wherever the first writeItem left it.
        packet.offset = 30;
        PacketCodec.writeItem(keyItem, packet);
        send(packet);
    }

    private static void receive3102(PacketReader packet) {
        MessageHandler.applyChestOpen(packet.level, packet);
    }

    /**
     * The only difference between the two variants is the slot, 0x8D01 or 0x8D09. Both use 60
     * bytes: NPC id, then index at 2 and an item at 3, then index at 31 and an item at 32.
     */
    public static void send8D01Or8D09(boolean tempering, int roleId, short npcId, byte equipIndex, Item2 equip, byte gemIndex, Item2 gem) {
        PacketReader packet = new PacketReader();
        if (!tempering) {
            packet.slot = -29439;
        } else {
            packet.slot = -29431;
        }
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[60];
        packet.length = 60;
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        packet.data[2] = equipIndex;
        packet.offset = 3;
        PacketCodec.writeItem(equip, packet);
        packet.data[31] = gemIndex;
        packet.offset = 32;
        PacketCodec.writeItem(gem, packet);
        send(packet);
    }

    private static void receive8D02(PacketReader packet) {
        MessageHandler.applyRefine(packet.level, packet);
    }

    /**
     * Slot 0x8D03, built with the same 60-byte two-item layout as send8D01Or8D09.
     */
    public static void send8D03(int roleId, short npcId, byte equipIndex, Item2 equip, byte gemIndex, Item2 gem) {
        PacketReader packet = new PacketReader();
        packet.slot = -29437;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[60];
        packet.length = 60;
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        packet.data[2] = equipIndex;
        packet.offset = 3;
        PacketCodec.writeItem(equip, packet);
        packet.data[31] = gemIndex;
        packet.offset = 32;
        PacketCodec.writeItem(gem, packet);
        send(packet);
    }

    private static void receive8D04(PacketReader packet) {
        MessageHandler.applyGemUpgrade(packet.level, packet);
    }

    /**
     * Slot 0x8D05 with the NPC id as the whole body.
     */
    public static void send8D05(int roleId, short npcId) {
        PacketReader packet = new PacketReader();
        packet.slot = -29435;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[2];
        packet.length = 2;
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        send(packet);
    }

    private static void receive8D06(PacketReader packet) {
        MessageHandler.applyUpgradeCosts(packet.level, packet);
    }

    /**
     * Slot 0x8D07, 31 bytes: NPC id, index at offset 2 and a 28-byte item from offset 3.
     */
    public static void send8D07(int roleId, short npcId, byte index, Item2 item) {
        PacketReader packet = new PacketReader();
        packet.slot = -29433;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[31];
        packet.length = 31;
        System.arraycopy(ByteCodec.shortToBytes(npcId), 0, packet.data, 0, 2);
        packet.data[2] = index;
        packet.offset = 3;
        PacketCodec.writeItem(item, packet);
        send(packet);
    }

    private static void receive8D08(PacketReader packet) {
        MessageHandler.applyMoneyUpgrade(packet.level, packet);
    }

    /**
     * Slot 0x8E01 with a 2-byte key as the body. send8E03, send8E05 and send8E07 build the same
     * body and differ only in slot.
     */
    public static void send8E01(int roleId, short key) {
        PacketReader packet = new PacketReader();
        packet.slot = -29183;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(key), 0, payload, 0, 2);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    public static void send8E07(int roleId, short key) {
        PacketReader packet = new PacketReader();
        packet.slot = -29177;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(key), 0, payload, 0, 2);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    public static void send8E05(int roleId, short key) {
        PacketReader packet = new PacketReader();
        packet.slot = -29179;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(key), 0, payload, 0, 2);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    public static void send8E03(int roleId, short key) {
        PacketReader packet = new PacketReader();
        packet.slot = -29181;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] payload = new byte[2];
        System.arraycopy(ByteCodec.shortToBytes(key), 0, payload, 0, 2);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    /**
     * Slot 0x1524, 29 bytes: index at offset 0 and a 28-byte item from offset 1.
     */
    public static void send1524(int roleId, byte index, Item2 item) {
        PacketReader packet = new PacketReader();
        packet.slot = 5412;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[29];
        packet.length = 29;
        packet.data[0] = index;
        packet.offset = 1;
        PacketCodec.writeItem(item, packet);
        send(packet);
    }

    private static void receive1525(PacketReader packet) {
        MessageHandler.applyBagRefresh(packet.level, packet);
    }

    private static void receive8F02(PacketReader packet) {
        MessageHandler.showEngageResult(packet.level, packet);
    }

    /**
     * Slot 0x8F03 with no body.
     */
    public static void send8F03(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28925;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive8F04(PacketReader packet) {
        MessageHandler.applyWeddingSites(packet.level, packet);
    }

    /**
     * Slot 0x8F05 with one body byte holding the site id.
     */
    public static void send8F05(int roleId, byte siteId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28923;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[1];
        packet.length = 1;
        packet.data[0] = siteId;
        send(packet);
    }

    private static void receive8F06(PacketReader packet) {
        MessageHandler.showWeddingResult(packet.level, packet);
    }

    /**
     * Slot 0x8F07 with no body.
     */
    public static void send8F07(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28921;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive8F08(PacketReader packet) {
        MessageHandler.applyWeddingList(packet.level, packet);
    }

    /**
     * Slot 0x8F09; the 4-byte array from intToBytes is the whole body.
     */
    public static void send8F09(int roleId, int value) {
        PacketReader packet = new PacketReader();
        packet.slot = -28919;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = ByteCodec.intToBytes(value);
        packet.length = 4;
        send(packet);
    }

    private static void receive8F0A(PacketReader packet) {
        MessageHandler.ackWeddingVisit(packet.level);
    }

    /**
     * The ceremony flag is switched on first. Gender 1 and gender 2 then overwrite the groom and
     * bride names in opposite orders, and any other gender keeps the initial assignment. The order of the set
     * calls decides which value ends up where.
     */
    private static void receive8F0B() {
        PlayerStatus.setInCeremony(true);
        PlayerStatus.setGroomName(PlayerStatus.getSpouseName());
        PlayerStatus.setBrideName(GameState2.getInstance().roleName);
        GameState2 state = GameState2.getInstance();
        // Gender 1 swaps the roles from the initial assignment: the player becomes the groom and
        // the spouse the bride.
        if (state.baseStats.gender == 1) {
            PlayerStatus.setGroomName(GameState2.getInstance().roleName);
            PlayerStatus.setBrideName(PlayerStatus.getSpouseName());
            return;
        }
        // Gender 2 sets the same two names the lines above already set, so its outcome is the same
        // as for any other gender.
        if (state.baseStats.gender == 2) {
            PlayerStatus.setBrideName(GameState2.getInstance().roleName);
            PlayerStatus.setGroomName(PlayerStatus.getSpouseName());
        }
    }

    /**
     * A ceremony in progress takes priority: it is ended, the marriage state is set to 2, and the
     * visit check is skipped.
     */
    private static void receive8F0C() {
        if (PlayerStatus.isInCeremony()) {
            PlayerStatus.setInCeremony(false);
            PlayerStatus.setMarriageState((byte) 2);
            return;
        }
        if (PlayerStatus.isVisiting()) {
            PlayerStatus.setVisiting(false);
        }
    }

    /**
     * Slot 0x8F0D with no body.
     */
    public static void send8F0D(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28915;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive8F0E(PacketReader packet) {
        MessageHandler.showDivorceResult(packet.level);
    }

    private static void receive1527(PacketReader packet) {
        MessageHandler.applyTalents(packet.level, packet);
    }

    /**
     * Slot 0x1526 with no body. Unlike the other senders, level is not assigned, so it keeps
     * whatever value a new PacketReader starts with.
     */
    public static void send1526(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = 5414;
        packet.roleId = roleId;
        send(packet);
    }

    /**
     * Slot 0x1528, 33 bytes: index at offset 0, a 28-byte item from 1, then the 4-byte recipient
     * id at 29 to 32.
     */
    public static void send1528(int roleId, byte index, Item2 item, int recipientId) {
        PacketReader packet = new PacketReader();
        packet.slot = 5416;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[33];
        packet.data[0] = index;
        packet.offset = 1;
        PacketCodec.writeItem(item, packet);
        System.arraycopy(ByteCodec.intToBytes(recipientId), 0, packet.data, 29, 4);
        packet.length = 33;
        send(packet);
    }

    private static void receive1530(PacketReader packet) {
        MessageHandler.showTip(packet);
    }

    private static void receive1529(PacketReader packet) {
        MessageHandler.ackGift(packet);
    }

    /**
     * Slot 0x23 with roleId 0 and no body, like the other low-numbered requests sent before a role
     * is chosen; slot 0x24 is handled only in state 1.
     */
    public static void send0023() {
        PacketReader packet = new PacketReader();
        packet.slot = 35;
        packet.roleId = 0;
        packet.level = 0;
        send(packet);
    }

    private static void receive0024(PacketReader packet) {
        MessageHandler.applyAreaList(packet.level, packet);
    }

    /**
     * Slot 0x9001 with the flag count as its single body byte.
     */
    public static void send9001(int roleId, byte flagCount) {
        PacketReader packet = new PacketReader();
        packet.slot = -28671;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[1];
        packet.data[0] = flagCount;
        packet.length = 1;
        send(packet);
    }

    private static void receive9002(PacketReader packet) {
        MessageHandler.ackSiegeFlags(packet.level);
    }

    /**
     * Slot 0x9003 with no body; send9005, send9007, send9009, send900B, send900D and send9010 send
     * the same empty request on their own slots.
     */
    public static void send9003(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28669;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive9004(PacketReader packet) {
        MessageHandler.applyTaxCollect(packet.level, packet);
    }

    public static void send9005(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28667;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive9006(PacketReader packet) {
        MessageHandler.applyTributeInfo(packet.level, packet);
    }

    public static void send9007(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28665;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive9008(PacketReader packet) {
        MessageHandler.applyTributeClaim(packet.level, packet);
    }

    public static void send9009(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28663;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive900A(PacketReader packet) {
        MessageHandler.applySiegeOwner(packet.level, packet);
    }

    public static void send900B(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28661;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive900C(PacketReader packet) {
        MessageHandler.applySiegeApplicants(packet.level, packet);
    }

    public static void send900D(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28659;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive900E(PacketReader packet) {
        MessageHandler.ackCityWarEntry(packet.level);
    }

    public static void send9010(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28656;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive9011(PacketReader packet) {
        MessageHandler.applySiegeApplication(packet.level, packet);
    }

    /**
     * The packet is accepted but not read; only the handler call is made.
     */
    private static void receive9012(PacketReader packet) {
        MessageHandler.ackSiegeStart();
    }

    private static void receive9013(PacketReader packet) {
        MessageHandler.showSiegeResult(packet);
    }

    private static void receive9101(PacketReader packet) {
        MessageHandler.applyPetExchangeList(packet.level, packet);
    }

    /**
     * Slot 0x9100 with no body.
     */
    public static void send9100(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28416;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive9103(PacketReader packet) {
        MessageHandler.ackPetExchange(packet.level);
    }

    /**
     * Slot 0x9102 with one body byte holding the index.
     */
    public static void send9102(int roleId, byte index) {
        PacketReader packet = new PacketReader();
        packet.slot = -28414;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[1];
        packet.data[0] = index;
        packet.length = 1;
        send(packet);
    }

    private static void receive9105(PacketReader packet) {
        MessageHandler.applyPetList(packet.level, packet);
    }

    /**
     * Slot 0x9104 with no body.
     */
    public static void send9104(int roleId) {
        PacketReader packet = new PacketReader();
        packet.slot = -28412;
        packet.roleId = roleId;
        packet.level = 0;
        send(packet);
    }

    private static void receive9107(PacketReader packet) {
        MessageHandler.skipMountData(packet.level, packet);
    }

    private static void receive9109(PacketReader packet) {
        MessageHandler.applyPetFeed(packet.level, packet);
    }

    /**
     * 60 bytes: two bytes, item from offset 2 to 29, marker 1 at 30, potion index at 31, potion
     * from 32.
     */
    public static void send9108Pair(int roleId, byte petIndex, byte itemIndex, Item2 item, byte potionIndex, Item2 potion) {
        PacketReader packet = new PacketReader();
        packet.slot = -28408;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[60];
        packet.length = 60;
        packet.data[0] = petIndex;
        packet.data[1] = itemIndex;
        packet.offset = 2;
        PacketCodec.writeItem(item, packet);
        // The marker at offset 30 is 1 here and 0 in send9108Single; apart from the arguments it
        // is the only byte that differs in the first 31 bytes both forms share.
        packet.data[30] = 1;
        packet.data[31] = potionIndex;
        packet.offset = 32;
        PacketCodec.writeItem(potion, packet);
        send(packet);
    }

    /**
     * Same slot as the pair form, but 31 bytes long with marker 0 at offset 30, so there is no
     * potion.
     */
    public static void send9108Single(int roleId, byte petIndex, byte itemIndex, Item2 item) {
        PacketReader packet = new PacketReader();
        packet.slot = -28408;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[31];
        packet.length = 31;
        packet.data[0] = petIndex;
        packet.data[1] = itemIndex;
        packet.offset = 2;
        PacketCodec.writeItem(item, packet);
        packet.data[30] = 0;
        send(packet);
    }

    private static void receive910B(PacketReader packet) {
        MessageHandler.applyPetUpgrade(packet.level, packet);
    }

    /**
     * Slot 0x910A with one body byte holding the pet index; send9110 and send9112 send the same
     * body on their own slots.
     */
    public static void send910A(int roleId, byte petIndex) {
        PacketReader packet = new PacketReader();
        packet.slot = -28406;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[1];
        packet.length = 1;
        packet.data[0] = petIndex;
        send(packet);
    }

    private static void receive9111(PacketReader packet) {
        MessageHandler.ackPetDiscard(packet.level);
    }

    public static void send9110(int roleId, byte petIndex) {
        PacketReader packet = new PacketReader();
        packet.slot = -28400;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[1];
        packet.length = 1;
        packet.data[0] = petIndex;
        send(packet);
    }

    private static void receive9113(PacketReader packet) {
        MessageHandler.applyPetIdentify(packet.level, packet);
    }

    public static void send9112(int roleId, byte petIndex) {
        PacketReader packet = new PacketReader();
        packet.slot = -28398;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[1];
        packet.length = 1;
        packet.data[0] = petIndex;
        send(packet);
    }

    private static void receive910D(PacketReader packet) {
        MessageHandler.applyPetEvolve(packet.level, packet);
    }

    /**
     * Slot 0x910C, 88 bytes: pet index at 0, three index bytes at 1 to 3, then three 28-byte items
     * from offset 4, since 4 + 3 * 28 = 88. Both arrays need at least three entries.
     */
    public static void send910C(int roleId, byte petIndex, byte[] indexes, Item2[] items) {
        PacketReader packet = new PacketReader();
        packet.slot = -28404;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[88];
        packet.length = 88;
        packet.data[0] = petIndex;
        packet.data[1] = indexes[0];
        packet.data[2] = indexes[1];
        packet.data[3] = indexes[2];
        packet.offset = 4;
        for (int i = 0; i < 3; i++) {
            PacketCodec.writeItem(items[i], packet);
        }
        send(packet);
    }

    private static void receive910F(PacketReader packet) {
        MessageHandler.applyPetRebirth(packet.level, packet);
    }

    /**
     * 61 bytes: two bytes, two index bytes, two items from offset 4 (4 + 56 = 60), then the
     * useMedicine byte at 60.
     */
    public static void send910E(int roleId, byte petIndex, byte materialPetIndex, byte[] indexes, Item2[] items, boolean useMedicine) {
        PacketReader packet = new PacketReader();
        packet.slot = -28402;
        packet.roleId = roleId;
        packet.level = 0;
        packet.data = new byte[61];
        packet.length = 61;
        packet.data[0] = petIndex;
        packet.data[1] = materialPetIndex;
        packet.data[2] = indexes[0];
        packet.data[3] = indexes[1];
        packet.offset = 4;
        for (int i = 0; i < 2; i++) {
            PacketCodec.writeItem(items[i], packet);
        }
        // true is sent as 1 and false as 0, the opposite of the accept byte in send2A1C.
        packet.data[60] = (byte) (useMedicine ? 1 : 0);
        send(packet);
    }

    private static void receive9115(PacketReader packet) {
        MessageHandler.applyPetRename(packet.level, packet);
    }

    /**
     * Layout: pet index byte, then the encoded name.
     */
    public static void send9114(int roleId, byte petIndex, String name) {
        PacketReader packet = new PacketReader();
        packet.slot = -28396;
        packet.roleId = roleId;
        packet.level = 0;
        byte[] textBytes = ByteCodec.encodeString(name);
        byte[] payload = new byte[1 + textBytes.length];
        payload[0] = petIndex;
        System.arraycopy(textBytes, 0, payload, 1, textBytes.length);
        packet.length = (short) payload.length;
        packet.data = payload;
        send(packet);
    }

    private static void receive9117(PacketReader packet) {
        MessageHandler.skipStatusUpdate(packet.level, packet);
    }

    private static void receive9119(PacketReader packet) {
        MessageHandler.skipScoreUpdate(packet.level, packet);
    }
}
