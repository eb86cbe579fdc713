/*
 * Turns server reply packets into client state, one public handler per message kind. A handler
 * receives a result byte (passed in, or taken from reader.level) and a PacketReader positioned at
 * the payload. It reads fields in the exact order the payload lays them out, so every read,
 * including reads whose value is thrown away, keeps later fields aligned. The decoded values go
 * into shared static holders such as GameState2, LoginScreen, BattleModel, EquipUpgradeData,
 * GuildData2, SessionData, PlayerStatus, BattleState, GameState and FeatureGate. Most handlers
 * then set a ready or pending flag that the screens poll, and they set it after the data it
 * announces. Many handlers first call markReceived, which records the result byte and raises
 * dispatching; the class also keeps counters of failed sends.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.AlertType;

public final class MessageHandler {
	/**
	 * Byte counter of failed sends, raised by countFailedSend and read or reset through
	 * getFailedSends and setFailedSends.
	 */
	private static byte failedSends = 0;

	/**
	 * Set to true by markReceived on each call. Nothing in this class sets it back to false.
	 */
	public static boolean dispatching = false;

	/**
	 * Holds the result byte most recently passed to markReceived. It is not a message kind read
	 * from the payload.
	 */
	public static byte lastMsgType = 0;

	/**
	 * Int counter of failed sends, raised together with failedSends by countFailedSend, so it
	 * keeps counting where the byte wraps.
	 */
	public static int totalFailedSends = 0;

	/**
	 * Result 0 carries the server list followed by six texts. Result 1 carries only an error text,
	 * and any other result carries nothing, so nothing is read for it.
	 */
	public static void applyLogin(byte result, PacketReader reader) {
		markReceived(result);
		if (result == 0) {
			short count = reader.readShort();
			// The four arrays are parallel and indexed by server position. A count of 0 leaves
			// LoginScreen with empty lists rather than null ones.
			int[] serverIds = new int[count];
			int[] serverPorts = new int[count];
			String[] names = new String[count];
			String[] hosts = new String[count];
			for (int i = 0; i < count; i++) {
				serverIds[i] = reader.readShort();
				// The port is read unsigned and held in an int, so a port such as 40000 stays
				// 40000 instead of turning into -25536.
				serverPorts[i] = reader.readUnsignedShort();
				names[i] = reader.readText();
				// The host uses readPrefixedText while the name uses readText, so the two strings
				// are encoded differently on the wire.
				hosts[i] = reader.readPrefixedText();
			}
			LoginScreen loginScreen;
			(loginScreen = LoginScreen.getInstance()).serverIds = serverIds;
			loginScreen.serverHosts = hosts;
			loginScreen.serverNames = names;
			loginScreen.serverPorts = serverPorts;
			DrawUtil.infoLine = reader.readText();
			DrawUtil.tipLine = reader.readText();
			// The third and fourth texts are read and dropped so that noticeLine and footerLine
			// receive the fifth and sixth texts.
			reader.readText();
			reader.readText();
			DrawUtil.noticeLine = reader.readText();
			DrawUtil.footerLine = reader.readText();
			return;
		}
		// Only result 1 sets errorMessage. A success leaves whatever message was already there.
		if (result == 1)
			LoginScreen.getInstance().errorMessage = reader.readText();
	}

	/**
	 * Records the result through markReceived; the reply carries nothing else that is read.
	 */
	public static void ackRegister(byte result) {
		markReceived(result);
	}

	/**
	 * The role arrays are replaced only on result 0. roleListResult and roleListReady are set on
	 * every result, so the login screen always gets an answer.
	 */
	public static void applyRoleList(byte result, PacketReader reader) {
		markReceived(result);
		if (result == 0) {
			short count = reader.readShort();
			int[] roleIds = new int[count];
			short[] classTypes = new short[count];
			short[] sexes = new short[count];
			short[] roleLevels = new short[count];
			String[] roleNames = new String[count];
			// Each role record is an int id, three shorts (class type, sex, level) and a name,
			// read in that order into five parallel arrays.
			for (byte i = 0; i < count; i++) {
				roleIds[i] = reader.readInt();
				classTypes[i] = reader.readShort();
				sexes[i] = reader.readShort();
				roleLevels[i] = reader.readShort();
				roleNames[i] = reader.readText();
			}
			LoginScreen.roleIds = roleIds;
			LoginScreen.classTypes = classTypes;
			LoginScreen.sexes = sexes;
			LoginScreen.roleLevels = roleLevels;
			LoginScreen.roleNames = roleNames;
		}
		LoginScreen.roleListResult = result;
		LoginScreen.roleListReady = true;
	}

	/**
	 * Records the result only; a newly created role appears in the client through a later role
	 * list.
	 */
	public static void ackCreateRole(byte result) {
		markReceived(result);
	}

	/**
	 * Full character snapshot, read in fixed order: stats, 11 equip slots, bag, warehouse, skills,
	 * position, shortcut slots, map, guild, marriage, mount, title. The bag and warehouse loops
	 * write into arrays that already exist, so the counts must fit those arrays.
	 */
	public static void applyPlayerData(byte result, PacketReader reader) {
		markReceived(result);
		GameState2 gameState;
		(gameState = GameState2.getInstance()).baseStats = PacketCodec.readStats(reader);
		gameState.currentStats = PacketCodec.readStats(reader);
		// A new 11-entry array is built on every snapshot. applyBagUpdate and applyBattleRound
		// later call setDurability on each of slots 0 to 10, so every entry has to be filled here.
		gameState.equipSlots = new Item2[11];
		for (byte i = 0; i < 11; i++)
			gameState.equipSlots[i] = PacketCodec.readItem(reader);

		// The count is stored before the loop and is the loop's bound, so bagCount always equals
		// the number of items written by this reply.
		gameState.bagCount = reader.readByte();
		if (gameState.bagCount > 0) {
			for (byte i = 0; i < gameState.bagCount; i++)
				gameState.bagItems[i] = PacketCodec.readItem(reader);

		}
		gameState.warehouseCount = reader.readByte();
		if (gameState.warehouseCount > 0) {
			for (byte i = 0; i < gameState.warehouseCount; i++)
				gameState.warehouseItems[i] = PacketCodec.readItem(reader);

		}
		gameState.skillCount = reader.readByte();
		// A skill count of zero yields empty arrays, not null, so later readers can iterate without
		// a null check.
		ItemRecord[] skills = new ItemRecord[gameState.skillCount];
		gameState.skillIds = new short[gameState.skillCount];
		gameState.skillLevels = new byte[gameState.skillCount];
		if (gameState.skillCount > 0)
			for (byte i = 0; i < gameState.skillCount; i++) {
				// Each skill record is read as a whole, but only its id and level are kept, in the
				// two parallel arrays.
				skills[i] = PacketCodec.readSkill(reader);
				gameState.skillIds[i] = skills[i].id;
				gameState.skillLevels[i] = skills[i].level;
			}

		// Java evaluates arguments left to right, so the first byte becomes the tile x and the
		// second the tile y.
		gameState.setTile(reader.readByte(), reader.readByte());
		// Clears the view position to -1, -1 so that the view is placed again from the new tile.
		gameState.setView(-1, -1);
		gameState.facing = reader.readByte();
		gameState.setCurrentMapId(reader.readShort());
		gameState.state = reader.readByte();
		// Four shortcut ids are read. Slot 0 is then overwritten from race and gender, so the wire
		// value for slot 0 never survives.
		gameState.slotIds = new short[4];
		for (byte i = 0; i < 4; i++)
			gameState.slotIds[i] = reader.readShort();

		// Race 1 with gender 1 gives 1, race 1 with any other gender gives 2, any other race with
		// gender 1 gives 3, and anything else gives 4. For example, race 2 with gender 2 ends with
		// slot 0 set to 4.
		if (gameState.baseStats.race == 1) {
			if (gameState.baseStats.gender == 1) {
				gameState.slotIds[0] = 1;
			} else {
				gameState.slotIds[0] = 2;
			}
		} else if (gameState.baseStats.gender == 1) {
			gameState.slotIds[0] = 3;
		} else {
			gameState.slotIds[0] = 4;
		}
		// Runs after slot 0 has its final value, so the slot levels are computed from the replaced
		// id.
		gameState.updateSlotLevels();
		gameState.currentMap = PacketCodec.readLocation(reader);
		gameState.roleName = reader.readText();
		// Guild id, name and rank are read in that order. ackGuildLeave, ackGuildDisband and
		// showGuildMemberChange later change the same GuildData2 fields.
		GuildData2.setGuildId(reader.readShort());
		GuildData2.setGuildName(reader.readText());
		GuildData2.setRank(reader.readByte());
		// Marriage state, spouse id and spouse name come in this order. showEngageResult writes
		// the same three PlayerStatus values.
		PlayerStatus.setMarriageState(reader.readByte());
		PlayerStatus.setSpouseId(reader.readInt());
		PlayerStatus.setSpouseName(reader.readText());
		byte hasMount;
		// The mount payload is present only when this byte is 1. Types 0 and 1 carry pet data and
		// every other type carries beast data, the same split used by the pet handlers below.
		BattleState.setMountWorn((hasMount = reader.readByte()) == 1);
		if (hasMount == 1) {
			byte mountType;
			BattleState.setMountType(mountType = reader.readByte());
			if (mountType != 0 && mountType != 1) {
				BattleState.setMountBeast(PacketCodec.readBeastInfo(reader));
			} else {
				BattleState.setMountPet(PacketCodec.readPetInfo(reader));
			}
		}
		// A seed short closes the payload, after the optional mount block.
		GameState2.setSeed(reader.readShort());
		// roleId and mapId are copied from the stats block just read. receiveChat and
		// applyTeamLeave compare incoming ids against roleId.
		gameState.roleId = gameState.baseStats.roleId;
		gameState.mapId = gameState.baseStats.mapId;
		// filledSlotCount and battleMode are reset, the selected NPC becomes -1 (none), and an
		// invite wait is cancelled.
		gameState.filledSlotCount = 0;
		gameState.battleMode = 0;
		GameCanvas2.setSelectedNpc((short) -1);
		InviteManager.setWaiting(false);
		CharacterList.setMarked(true, gameState.roleId);
		// Busy stays set until applyMapData sees it and moves the client into the map scene, so
		// map data is expected to follow a player snapshot.
		GameController.setBusy(true);
		// isDirty and skillBarStale are set last, after every field is in place, so a screen that
		// reacts to them sees a complete snapshot.
		GameState2.getInstance().isDirty = true;
		GameState2.getInstance().skillBarStale = true;
	}

	/**
	 * Records the result only.
	 */
	public static void ackPlayerData(byte result) {
		markReceived(result);
	}

	/**
	 * Items are first collected into arrays and only then added. The message history pickupTexts is
	 * trimmed once more than 10 lines are pending, so it cannot grow past its array.
	 */
	public static void applyBagUpdate(byte result, PacketReader reader) {
		markReceived(result);
		if (result == 0) {
			GameState2 gameState = GameState2.getInstance();
			byte itemCount;
			if ((itemCount = reader.readByte()) > 0) {
				// Each entry on the wire is a slot byte followed by an item record. The whole list
				// is read before any item is added to the bag.
				Item2[] items = new Item2[itemCount];
				byte[] slots = new byte[itemCount];
				for (byte i = 0; i < itemCount; i++) {
					slots[i] = reader.readByte();
					items[i] = PacketCodec.readItem(reader);
				}
				for (byte i = 0; i < itemCount; i++) {
					// Example: with pickupCount at 11, indexes 0 to 9 take the texts from 1 to 10,
					// index 10 is cleared, and the count drops to 10 before new lines are written.
					if (gameState.pickupCount > 10) {
						// drop the oldest line of the message history
						for (int j = 0; j < gameState.pickupCount - 1; j++) {
							gameState.pickupTexts[j] = gameState.pickupTexts[j + 1];
							gameState.pickupTexts[j + 1] = null;
						}
						if (gameState.pickupCount > 0)
							gameState.pickupCount--;
					}
					// addItem reports whether the bag took the item. When it did, and bagCount (as
					// it stands after the add) plus one exceeds 37, the text 背包将满 ("bag nearly
					// full") is queued before the item's name.
					if (gameState.addItem(items[i])) {
						if (gameState.bagCount + 1 > 37) {
							gameState.pickupTexts[gameState.pickupCount] = "背包将满";
							gameState.pickupCount++;
						}
						gameState.pickupTexts[gameState.pickupCount] = TextCache
								.getText(items[i].itemId);
						gameState.pickupCount++;
					} else {
						// When the bag refuses the item, the text 背包已满 ("bag full") is queued in
						// place of its name.
						gameState.pickupTexts[gameState.pickupCount] = "背包已满";
						gameState.pickupCount++;
					}
				}
			}
			// The exp, gold and reputation history holds at most 6 entries. When gainCount is
			// above 5, the oldest entry is shifted out before the new one is written at
			// gainCount. Each zeroing just before a copy is overwritten at once and has no
			// effect.
			if (gameState.gainCount > 5) {
				for (byte i = 0; i < gameState.gainCount - 1; i++) {
					gameState.expGains[i] = 0;
					gameState.expGains[i] = gameState.expGains[i + 1];
					gameState.goldGains[i] = 0;
					gameState.goldGains[i] = gameState.goldGains[i + 1];
					gameState.reputationGains[i] = 0;
					gameState.reputationGains[i] = gameState.reputationGains[i + 1];
				}
				gameState.gainCount--;
			}
			// The exp delta is added and kept for the history. A server total follows and
			// overrides the sum when they differ. Example: 100 + 20 gives 120; if the total reads
			// 125, experience becomes 125 while the history still shows 20.
			int experience = reader.readInt();
			gameState.currentStats.experience += experience;
			gameState.expGains[gameState.gainCount] = experience;
			int total;
			if ((total = reader.readInt()) != gameState.currentStats.experience) {
				gameState.currentStats.experience = total;
			}
			// Reputation has no total check, so the delta alone moves the value.
			short reputation = reader.readShort();
			gameState.currentStats.reputation += reputation;
			gameState.reputationGains[gameState.gainCount] = reputation;
			// Gold goes through addMoney rather than a direct add; the delta is kept for the
			// history at the same index as exp and reputation.
			int gold = reader.readInt();
			gameState.currentStats.addMoney(gold);
			gameState.goldGains[gameState.gainCount] = gold;
			// Eleven durability shorts follow, one per equip slot in slot order. Each one is read
			// even when the slot holds no item.
			for (byte slot = 0; slot < 11; slot++) {
				short oldDurability = gameState.equipSlots[slot].durability;
				short newDurability = reader.readShort();
				gameState.equipSlots[slot].setDurability(newDurability);
				// A warning shows only for an occupied slot whose durability drops across 10 or
				// across 0. Example: 12 to 9 warns, 9 to 8 does not, and 3 to 0 warns through the
				// second test. The & operators compare plain booleans, so the result matches &&.
				if (gameState.equipSlots[slot].itemId > 0
						&& ((oldDurability > 10 & newDurability <= 10) || (oldDurability > 0 & newDurability <= 0))) {
					StringBuffer buffer = new StringBuffer();
					// Maps the slot index to a part name. Slots 5 and 6 share one text, and so do
					// 9 and 10.
					switch (slot) {
						case 0:
							buffer.append("武器");
							break;
						case 1:
							buffer.append("头盔");
							break;
						case 2:
							buffer.append("盔甲");
							break;
						case 3:
							buffer.append("鞋子");
							break;
						case 4:
							buffer.append("护腕");
							break;
						case 5:
							buffer.append("戒指");
							break;
						case 6:
							buffer.append("戒指");
							break;
						case 7:
							buffer.append("项链");
							break;
						case 8:
							buffer.append("坐骑");
							break;
						case 9:
							buffer.append("宝物");
							break;
						case 10:
							buffer.append("宝物");
							break;
						default:
							break;
					}
					// The same suffix follows every part name, so an unknown slot still gives the
					// suffix alone.
					buffer.append("耐久不足,请尽快修理,否则属性将会下降");
					Dialog2.showMessage(buffer.toString());
				}
			}
			// gainsOffset is set only when the history was empty, which starts the display at 72.
			if (gameState.gainCount == 0) {
				gameState.gainsOffset = 72;
			}
			// The count rises only after this update is written at the old gainCount. Example: at
			// 6 the shift brings it to 5, index 5 is written, and it ends at 6 again.
			gameState.gainCount++;
		}
	}

	public static void applyMapChange(byte result, short mapId,
			ByteTriple position) {
		markReceived(result);
		// Any map change reply ends a siege state of 1, the value set by ackSiegeStart, whatever
		// the result.
		if (GameState.getSiegeState() == 1)
			GameState.setSiegeState((byte) -1);

		if (result == 0) {
			GameState2 gameState;
			(gameState = GameState2.getInstance()).setCurrentMapId(mapId);
			gameState.setTile(position.x, position.y);
			gameState.facing = position.facing;
			// When another screen is showing, the game canvas is brought back and the map-loading
			// scene 6 is set. When the canvas is already current, scene 6 is set only if the
			// client is not in scene 5, the scene applyBattleUnits enters for battles.
			if (Tumo2MIDlet.display.getCurrent() != GameCanvas.getInstance()) {
				GameCanvas.lastAction = -1;
				GameController.setScene(6);
				Tumo2MIDlet.display.setCurrent(GameCanvas.getInstance());
				GameLoop.repaintNeeded = true;
			} else if (GameController.sceneId != 5) {
				GameCanvas.lastAction = -1;
				GameController.setScene(6);
			}
			// The map is marked not ready and the NPC quest flags are cleared until applyMapData
			// supplies the new map's data.
			Dialog2.setMapReady(false);
			EquipUpgradeData.setNpcQuestFlags(null);
			EquipUpgradeData.setNpcDoneFlags(null);
			return;
		}
		// Result 1 returns to scene 1 and shows an error, unless the player is visiting a wedding
		// (set by ackWeddingVisit); in that case the error is not shown.
		if (result == 1) {
			GameController.setScene(1);
			if (!PlayerStatus.isVisiting()) {
				Dialog2.showMessage("地图切换失败,目标地图找不到");
				return;
			}
		} else {
			// Results 2 to 5 each return to scene 1 with their own message. Any other non-zero
			// result changes nothing.
			if (result == 2) {
				GameController.setScene(1);
				Dialog2.showMessage("地图切换失败,地图人数已满");
				return;
			}
			if (result == 3) {
				GameController.setScene(1);
				Dialog2.showMessage("开放时间未到,你还不能进入该地图!");
				return;
			}
			if (result == 4) {
				GameController.setScene(1);
				Dialog2.showMessage("该地界的封印尚未开启,敬请期待");
				return;
			}
			if (result == 5) {
				GameController.setScene(1);
				Dialog2.showMessage("地图切换失败,不是城主帮派成员并且也没有凤凰令");
			}
		}
	}

	public static void applyEnterResult(byte result, PacketReader reader) {
		markReceived(result);
		if (result == 0) {
			// Success decodes the full map payload through applyMapData, which reads the map
			// header, the players and the NPCs.
			applyMapData(GameState2.getInstance(), reader);
		} else if (result == 1) {
			// showAlert supplies the alert, and GameLoop.display is the screen shown after the
			// alert's 2000 ms timeout.
			Tumo2MIDlet.display.setCurrent(LoginScreen.getInstance()
					.showAlert("信息", "地图目标错误", AlertType.INFO, 2000),
					GameLoop.display);
		} else if (result == 2) {
			Tumo2MIDlet.display.setCurrent(LoginScreen.getInstance()
					.showAlert("信息", "地图人数已满,请梢后再试", AlertType.INFO, 2000),
					GameLoop.display);
		}
		// The wait screen is hidden for every result. Because this runs after applyMapData, that
		// method still sees it as visible.
		WaitScreen.setVisible(false);
	}

	public static void showChatError(byte result) {
		markReceived(result);
		// Result 0 means the message went through and shows nothing. Results 1 to 6 have their own
		// texts, and any other positive value gets the generic failure text.
		if (result > 0) {
			StringBuffer buffer = new StringBuffer();
			if (result == 1) {
				buffer.append("发言失败，对方频道已关闭");
			} else if (result == 2) {
				buffer.append("发言失败，不能找到要发送消息的玩家");
			} else if (result == 3) {
				buffer.append("发言失败，你不在队伍");
			} else if (result == 4) {
				buffer.append("你被禁止发言");
			} else if (result == 5) {
				buffer.append("你没有此频道的发言权限");
			} else if (result == 6) {
				buffer.append("发言失败，你不在帮派中");
			} else {
				buffer.append("发言失败");
			}
			Dialog2.showMessage(buffer.toString());
		}
	}

	/**
	 * Chat arrives with no result byte, so markReceived is not called. The fields are channel,
	 * sender id, sender name, emote and text.
	 */
	public static void receiveChat(PacketReader reader) {
		byte channel = reader.readByte();
		int senderId = reader.readInt();
		String senderName = reader.readText();
		byte emote = reader.readByte();
		String text = reader.readText();
		// Lines whose sender id equals the player's own roleId are dropped entirely, without being
		// logged.
		if (senderId != GameState2.getInstance().roleId) {
			ChatLog.addMessage(channel, senderId, senderName, text, emote, "");
			if (channel == 0) {
				// On channel 0 a line is shown unless the systemMessage option is non-zero and the
				// sender is named 系统提示 ("system notice"). Such system lines are still logged.
				if (OptionsForm.systemMessage == 0
						|| !senderName.equals("系统提示")) {
					Dialog2.showChatLine(new StringBuffer(String.valueOf(senderName))
							.append(": ").append(text).toString(), emote);
					return;
				}
			} else {
				Dialog2.showChannelChat(channel, senderName, text, emote);
			}
		}
	}

	public static void ackChannelSwitch(byte result) {
		markReceived(result);
	}

	/**
	 * The payload is read in full before the result is checked. Result 0 adds the character and
	 * any other result removes it by id, so the record fields are used only for an add.
	 */
	public static void applyMapPlayer(byte result, PacketReader reader) {
		markReceived(result);
		int characterId = reader.readInt();
		MapData mapData = new MapData();
		// Two bytes after the id are read and dropped. applyMapData skips the same two bytes in
		// each of its player records.
		reader.readByte();
		reader.readByte();
		ByteTriple position;
		(position = new ByteTriple()).x = reader.readByte();
		position.y = reader.readByte();
		position.facing = reader.readByte();
		String name = reader.readText();
		byte race = reader.readByte();
		byte gender = reader.readByte();
		short level = reader.readShort();
		String guildName = reader.readText();
		byte teamFlag = reader.readByte();
		byte pkFlag = reader.readByte();
		byte rankFlag = reader.readByte();
		if (result == 0) {
			CharacterList.getInstance().addCharacter(characterId, mapData, position, name, race, gender, level,
					guildName, teamFlag, pkFlag, rankFlag);
			return;
		}
		CharacterList.getInstance().removeCharacter(characterId);
	}

	public static void applyPlayerView(byte result, PacketReader reader) {
		markReceived(result);
		// The view result is stored first and viewReady last, so the screen waiting on this reply
		// wakes for failures as well.
		BattleInfo.setViewResult(result);
		if (result == 0) {
			PlayerStats playerStats = PacketCodec.readStats(reader);
			Item2[] equips = new Item2[11];
			for (int i = 0; i < 11; i++)
				equips[i] = PacketCodec.readItem(reader);

			String spouseName = reader.readText();
			BattleInfo.setViewEquips(equips);
			BattleInfo.setViewStats(playerStats);
			BattleInfo.setViewSpouseName(spouseName);
			BattleInfo.setViewMarriage(reader.readByte());
			// An int between the marriage byte and the guild text is read and dropped.
			reader.readInt();
			BattleInfo.setViewGuild(reader.readText());
			byte hasMount;
			// The mount block follows the same rule as in applyPlayerData: a flag of 1 is followed
			// by a type, with pet data for types 0 and 1 and beast data for the rest.
			BattleInfo.setViewHasMount(hasMount = reader.readByte());
			if (hasMount == 1) {
				byte mountType;
				BattleInfo.setViewMountType(mountType = reader.readByte());
				if (mountType != 0 && mountType != 1) {
					BattleInfo.setViewBeast(PacketCodec.readBeastInfo(reader));
				} else {
					BattleInfo.setViewPet(PacketCodec.readPetInfo(reader));
				}
			}
		}
		BattleInfo.setViewReady(true);
	}

	public static void ackStatus(byte result) {
		markReceived(result);
	}

	/**
	 * Stores the result for the attribute-point screen and then raises its ready flag.
	 */
	public static void ackAttributePoints(byte result) {
		markReceived(result);
		BattleInfo.setWashResult(result);
		BattleInfo.setWashReady(true);
	}

	public static void applyAttributes(byte result, PacketReader reader) {
		markReceived(result);
		if (result == 0) {
			// currentStats comes before baseStats here, the opposite of applyPlayerData, followed
			// by the current map location.
			GameState2.getInstance().currentStats = PacketCodec.readStats(reader);
			GameState2.getInstance().baseStats = PacketCodec.readStats(reader);
			GameState2.getInstance().currentMap = PacketCodec.readLocation(reader);
			GameState2.getInstance().isDirty = true;
		}
		// The ready flag is set for every result, but stats are replaced only on result 0.
		BattleInfo.setAttributesReady(true);
	}

	public static void applyItemUse(byte result, short skillId) {
		markReceived(result);
		BattleInfo.setItemUseResult(result);
		BattleInfo.setItemUseReady(true);
		// A skill is added only on success and only for ids above 3. For example, skillId 3 is
		// never added, and 4 is.
		if (skillId > 3 && result == 0)
			GameState2.getInstance().addSkill(skillId);

	}

	public static void applyItemList(byte result, PacketReader reader) {
		markReceived(result);
		byte count;
		// The count byte sizes the array; every item is read whatever the result, so the reader
		// stays aligned.
		Item2[] changed = new Item2[count = reader.readByte()];
		for (byte i = 0; i < count; i++) {
			Item2 item = PacketCodec.readItem(reader);
			// Result 0 adds each item and result 1 removes it by id and count. Other results
			// change neither, yet the items are still recorded as changed.
			if (result == 0) {
				GameState2.getInstance().addItem(item);
			} else if (result == 1) {
				GameState2.getInstance().removeItem(item.itemId, item.count);
			}
			changed[i] = item.copy();
		}
		EquipUpgradeData.setChangedItems(changed);
	}

	public static void applyCharStats(byte result, PacketReader reader) {
		markReceived(result);
		GameState2 gameState;
		(gameState = GameState2.getInstance()).shopCode = 50;
		// The fields are level byte, grade byte, skill points short, then two exp ints. The first
		// int goes to currentStats and the second to baseStats.
		gameState.baseStats.level = reader.readByte();
		gameState.baseStats.setGrade(reader.readByte());
		gameState.currentStats.skillPoints = reader.readShort();
		gameState.currentStats.experience = reader.readInt();
		gameState.baseStats.experience = reader.readInt();
	}

	public static void ackAttributes(byte result) {
		markReceived(result);
	}

	public static void applyQuestLog(byte result, PacketReader reader) {
		markReceived(result);
		byte count = reader.readByte();
		// The quest list is cleared before the count is used, so a count of 0 leaves an empty list
		// with its ready flag set.
		BattleInfo.clearQuests();
		for (byte i = 0; i < count; i++) {
			GuildInfo guildInfo;
			(guildInfo = new GuildInfo()).taskId = reader.readShort();
			guildInfo.name = reader.readText();
			guildInfo.doneFlag = reader.readByte();
			BattleInfo.addQuest(guildInfo);
		}
		BattleInfo.setQuestListReady(true);
	}

	public static void applyQuestDetail(byte result, PacketReader reader) {
		markReceived(result);
		BattleInfo.setQuestText(reader.readText());
		byte memberCount;
		// Each of the two kill lists is sized by its count before its (id short, count byte) pairs
		// are added.
		BattleInfo.initMonsterKills(memberCount = reader.readByte());
		for (byte i = 0; i < memberCount; i++)
			BattleInfo.addMonsterKill(reader.readShort(), reader.readByte());

		byte applicantCount;
		BattleInfo.initSpecialKills(applicantCount = reader.readByte());
		for (byte i = 0; i < applicantCount; i++)
			BattleInfo.addSpecialKill(reader.readShort(), reader.readByte());

		// A single byte of foreign kills ends the payload, and only then is the text marked ready.
		BattleInfo.setForeignKills(reader.readByte());
		BattleInfo.setQuestTextReady(true);
	}

	public static void ackQuestAbandon(byte result) {
		markReceived(result);
	}

	public static void applyFriendList(byte result, PacketReader reader) {
		markReceived(result);
		// The list is cleared first, so every reply fully replaces the friend list.
		BattleInfo.clearFriendList();
		byte count = reader.readByte();
		for (int i = 0; i < count; i++) {
			short level = 0;
			int playerId = reader.readInt();
			String name = reader.readText();
			byte online;
			// A level short follows only for friends whose online byte is 1; offline friends keep
			// level 0.
			if ((online = reader.readByte()) == 1)
				level = reader.readShort();

			BattleInfo.addFriend(playerId, name, online, level);
		}
		BattleInfo.setFriendListReady(true);
	}

	public static void showFriendResult(byte result) {
		markReceived(result);
		// Results 0 to 3 each show their own message. Other values show nothing.
		if (result == 0) {
			Dialog2.showMessage("好友添加成功");
			return;
		}
		if (result == 1) {
			Dialog2.showMessage("找不到此名字的玩家");
			return;
		}
		if (result == 2) {
			Dialog2.showMessage("此玩家已经是你的好友");
			return;
		}
		if (result == 3)
			Dialog2.showMessage("不能添加更多的好友");

	}

	/**
	 * Records the result only.
	 */
	public static void ackFriendRemove(byte result) {
		markReceived(result);
	}

	public static void showBondMessage(byte result, PacketReader reader) {
		markReceived(result);
		// The partner's id is read and dropped. Only the name is shown, followed by one text for
		// result 0 and another for any other result.
		reader.readInt();
		String name = reader.readText();
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(name);
		if (result == 0) {
			buffer.append("与你义结金兰，从此相走天涯");
		} else {
			buffer.append("与你恩断义绝，从此各走天涯");
		}
		Dialog2.showMessage(buffer.toString());
	}

	/**
	 * Stores the skill-level result and then raises its ready flag.
	 */
	public static void ackSkillChange(byte result) {
		markReceived(result);
		BattleInfo.setSkillLevelResult(result);
		BattleInfo.setSkillLevelReady(true);
	}

	public static void applyDeathPenalty(PacketReader reader) {
		// This reply has no separate result byte, so reader.level is passed to markReceived.
		markReceived(reader.level);
		int lost = reader.readInt();
		// The lost exp is subtracted from currentStats only; baseStats is left as it is.
		GameState2.getInstance().currentStats.experience = GameState2.getInstance().currentStats.experience - lost;
		Dialog2.showMessage(new StringBuffer("死亡掉落经验").append(lost).toString());
		// Outside scene 5 the loop state goes to 2 and the scene to 7. Inside scene 5 only exp and
		// the message change.
		if (GameController.sceneId != 5) {
			GameLoop.setState(2);
			GameController.setScene(7);
		}
	}

	public static void applyShopList(byte result, PacketReader reader) {
		markReceived(result);
		byte count;
		// The stock count is stored before the items are added, and listReady is set only after
		// the last item is added.
		EquipUpgradeData.setStockCount(count = reader.readByte());
		for (int i = 0; i < count; i++) {
			EquipUpgradeData.addStock(PacketCodec.readItem(reader));
		}
		EquipUpgradeData.setListReady(true);
	}

	/**
	 * The buy, sell, repair and warehouse acks all share one result code and one ready flag in
	 * EquipUpgradeData, so only one such request can be awaited at a time.
	 */
	public static void ackShopBuy(byte result) {
		markReceived(result);
		EquipUpgradeData.setResultCode(result);
		EquipUpgradeData.setResultReady(true);
	}

	public static void ackShopSell(byte result) {
		markReceived(result);
		EquipUpgradeData.setResultCode(result);
		EquipUpgradeData.setResultReady(true);
	}

	public static void applyCraft(byte result, PacketReader reader) {
		markReceived(result);
		EquipUpgradeData.setResultCode(result);
		// Result 5 carries a required amount and results 0 and 7 carry an item. A money-left int
		// follows for every result, so it must be read after the optional field.
		if (result == 5) {
			EquipUpgradeData.setRequiredAmount(reader.readInt());
		} else if (result == 0 || result == 7) {
			EquipUpgradeData.setResultItem(PacketCodec.readItem(reader));
		}
		EquipUpgradeData.setCraftMoneyLeft(reader.readInt());
		EquipUpgradeData.setResultReady(true);
	}

	public static void ackRepair(byte result) {
		markReceived(result);
		EquipUpgradeData.setResultCode(result);
		EquipUpgradeData.setResultReady(true);
	}

	public static void ackWarehouseAction(byte result) {
		markReceived(result);
		EquipUpgradeData.setResultCode(result);
		EquipUpgradeData.setResultReady(true);
	}

	public static void showNpcBattleNotice(byte result) {
		// This reply does not call markReceived. Success sets the ServerConfig timeout to 500. Any
		// other result shows that another invite is pending and returns to scene 1.
		if (result == 0) {
			ServerConfig.timeoutMs = 500;
			return;
		}
		Dialog2.showMessage("您已经收到其它邀请，不能向NPC发起战斗");
		GameController.setScene(1);
	}

	public static void applyTaskList(byte result, PacketReader reader) {
		markReceived(result);
		byte count = reader.readByte();
		EquipUpgradeData.clearTasks();
		// The count is decremented at the top of each pass, so exactly count tasks are read.
		while (count > 0) {
			count--;
			GuildInfo guildInfo;
			(guildInfo = new GuildInfo()).taskId = reader.readShort();
			// A status byte follows the task id. Status 0 is followed by name, offer text and two
			// reward lists; any other status by name, one text and a done flag.
			if (reader.readByte() == 0) {
				guildInfo.name = reader.readText();
				guildInfo.offerText = reader.readText();
				ItemCount[] members = new ItemCount[5];
				for (byte i = 0; i < 5; i++) {
					short id = reader.readShort();
					byte amount = reader.readByte();
					// Each reward entry is four bytes on the wire: an id short, an amount byte and
					// one byte that is dropped. There are always exactly five fixed and five
					// choice entries.
					reader.readByte();
					members[i] = new ItemCount(id, amount);
				}
				guildInfo.fixedRewards = members;
				ItemCount[] applicants = new ItemCount[5];
				for (byte i = 0; i < 5; i++) {
					short id = reader.readShort();
					byte amount = reader.readByte();
					reader.readByte();
					applicants[i] = new ItemCount(id, amount);
				}
				guildInfo.choiceRewards = applicants;
				EquipUpgradeData.addTask(guildInfo);
				continue;
			}
			guildInfo.name = reader.readText();
			String text = reader.readText();
			byte level = reader.readByte();
			guildInfo.doneFlag = level;
			// A done flag of 1 files the text as the completion text; any other value files it as
			// the text shown while the task is incomplete.
			if (level == 1) {
				guildInfo.completeText = text;
			} else {
				guildInfo.incompleteText = text;
			}
			ItemCount[] members = new ItemCount[5];
			for (byte i = 0; i < 5; i++) {
				short id = reader.readShort();
				byte amount = reader.readByte();
				reader.readByte();
				members[i] = new ItemCount(id, amount);
			}
			guildInfo.fixedRewards = members;
			ItemCount[] applicants = new ItemCount[5];
			for (byte i = 0; i < 5; i++) {
				short id = reader.readShort();
				byte amount = reader.readByte();
				reader.readByte();
				applicants[i] = new ItemCount(id, amount);
			}
			guildInfo.choiceRewards = applicants;
			EquipUpgradeData.addTask(guildInfo);
		}
		EquipUpgradeData.setListReady(true);
	}

	public static void ackTaskAccept(byte result) {
		markReceived(result);
		EquipUpgradeData.setResultCode(result);
		EquipUpgradeData.setResultReady(true);
	}

	public static void applyTaskSubmit(byte result, PacketReader reader) {
		markReceived(result);
		EquipUpgradeData.setResultCode(result);
		// Gold, exp and total exp are present only on success. The ready flag is set for every
		// result.
		if (result == 0) {
			int gold = reader.readInt();
			int exp = reader.readInt();
			int totalExp = reader.readInt();
			EquipUpgradeData.setGold(gold);
			EquipUpgradeData.setExp(exp);
			EquipUpgradeData.setTotalExp(totalExp);
		}
		EquipUpgradeData.setResultReady(true);
	}

	public static void applyNpcMarks(byte result, PacketReader reader) {
		markReceived(result);
		byte count = reader.readByte();
		for (int i = 0; i < count; i++) {
			short npcId = reader.readShort();
			byte flags;
			// the two top bits of the flag byte
			byte hasQuest = (byte) (((flags = reader.readByte()) & 0x80) == 128 ? 1 : 0);
			// The masks act on the int the byte is widened to. A flag byte of 0x80 reads as -128,
			// and -128 & 0x80 is still 128, so hasQuest is 1. Example: 0xC0 sets both flags and
			// 0x40 sets only questDone.
			byte questDone = (byte) ((flags & 0x40) == 64 ? 1 : 0);
			EquipUpgradeData.setNpcMarks(npcId, hasQuest, questDone);
			// When the NPC is the one currently selected on the canvas, its quest marks are
			// updated there at once.
			if (npcId == GameCanvas2.getSelectedNpc()) {
				GameCanvas2.setHasQuest(hasQuest == 1);
				GameCanvas2.setQuestDone(questDone == 1);
			}
		}
	}

	public static void applyQuizQuestions(byte result, PacketReader reader) {
		markReceived(result);
		// The start result is stored first and the reply flag last, so failures still wake the
		// waiting screen.
		EquipUpgradeData.setQuizStartResult(result);
		if (result == 0) {
			int coins = reader.readInt();
			// Example: a cost byte of 0xC8 reads as -56, and adding 256 gives 200.
			int cost;
			// the byte is unsigned
			if ((cost = reader.readByte()) < 0)
				cost += 256;
			byte count;
			// Each question is an id, a line count, a title, and then that many lines.
			QuizQuestion[] entries = new QuizQuestion[count = reader.readByte()];
			for (byte i = 0; i < count; i++) {
				short id = reader.readShort();
				byte lineCount = reader.readByte();
				String title = reader.readText();
				String[] lines = new String[lineCount];
				for (byte j = 0; j < lineCount; j++)
					lines[j] = reader.readText();

				entries[i] = new QuizQuestion(id, lineCount, title, lines);
			}
			// Nothing is stored until the whole question list has been read.
			EquipUpgradeData.setCoins(coins);
			EquipUpgradeData.setQuizCost(cost);
			EquipUpgradeData.setQuestionCount(count);
			EquipUpgradeData.setQuestions(entries);
		}
		EquipUpgradeData.setQuizStartReply(true);
	}

	public static void applyQuizResult(byte result, PacketReader reader) {
		markReceived(result);
		EquipUpgradeData.setQuizAnswerResult(result);
		if (result == 0) {
			byte count;
			// The answer count is stored first, then one (result byte, exp int, reputation short)
			// triple per answer by index, then a total exp int.
			EquipUpgradeData.setAnswerCount(count = reader.readByte());
			for (int i = 0; i < count; i++) {
				byte answerResult = reader.readByte();
				int exp = reader.readInt();
				short reputation = reader.readShort();
				EquipUpgradeData.setAnswerResult(i, answerResult);
				EquipUpgradeData.setAnswerExp(i, exp);
				EquipUpgradeData.setAnswerReputation(i, reputation);
			}
			EquipUpgradeData.setQuizExpTotal(reader.readInt());
		}
		EquipUpgradeData.setQuizAnswerReply(true);
	}

	/**
	 * Called only from applyEnterResult on success. It reads the map header, then a player list,
	 * then an NPC list, and then decides which scene to enter.
	 */
	private static void applyMapData(GameState2 gameState, PacketReader reader) {
		CharacterList characterList = CharacterList.getInstance();
		gameState.mapData = new MapData();
		// The header is two dropped bytes, the map id short, one more dropped byte, the tile x and
		// y, and the facing.
		reader.readByte();
		reader.readByte();
		gameState.setCurrentMapId(reader.readShort());
		reader.readByte();
		gameState.setTile(reader.readByte(), reader.readByte());
		gameState.facing = reader.readByte();
		byte count;
		int[] ids = new int[count = reader.readByte()];
		MapData[] sprites = new MapData[count];
		ByteTriple[] positions = new ByteTriple[count];
		String[] names = new String[count];
		byte[] races = new byte[count];
		byte[] genders = new byte[count];
		short[] levels = new short[count];
		String[] guildNames = new String[count];
		byte[] teamFlags = new byte[count];
		byte[] pkFlags = new byte[count];
		byte[] rankFlags = new byte[count];
		// Each player record has the same layout applyMapPlayer reads: id, two dropped bytes, x, y
		// and facing, name, race, gender, level short, guild name and three flag bytes.
		for (byte i = 0; i < count; i++) {
			ids[i] = reader.readInt();
			sprites[i] = new MapData();
			reader.readByte();
			reader.readByte();
			positions[i] = new ByteTriple();
			positions[i].x = reader.readByte();
			positions[i].y = reader.readByte();
			positions[i].facing = reader.readByte();
			names[i] = reader.readText();
			races[i] = reader.readByte();
			genders[i] = reader.readByte();
			levels[i] = reader.readShort();
			guildNames[i] = reader.readText();
			teamFlags[i] = reader.readByte();
			pkFlags[i] = reader.readByte();
			rankFlags[i] = reader.readByte();
		}
		// The whole player list is handed over at once as parallel arrays, replacing the map's
		// previous characters.
		characterList.setCharacters(ids, sprites, positions,
				names, races, genders, levels,
				guildNames, teamFlags, pkFlags, rankFlags);
		byte npcCount;
		byte[] npcKinds = new byte[npcCount = reader.readByte()];
		short[] npcIds = new short[npcCount];
		short[] npcAttributes = new short[npcCount];
		byte[] npcTypes = new byte[npcCount];
		String[] npcNames = new String[npcCount];
		byte[] questFlags = new byte[npcCount];
		byte[] doneFlags = new byte[npcCount];
		String[] npcTitles = new String[npcCount];
		for (byte i = 0; i < npcCount; i++) {
			npcKinds[i] = reader.readByte();
			npcIds[i] = reader.readShort();
			// Bit 5 of this short is tested below. For example, 0x0021 has it and so a title text
			// follows, while 0x001F does not and its title stays null.
			npcAttributes[i] = reader.readShort();
			npcTypes[i] = reader.readByte();
			npcNames[i] = reader.readText();
			byte flags = reader.readByte();
			// The same top-bit decoding as applyNpcMarks: 0x80 gives the quest flag and 0x40 the
			// done flag.
			questFlags[i] = (byte) ((flags & 0x80) == 128 ? 1 : 0);
			doneFlags[i] = (byte) ((flags & 0x40) == 64 ? 1 : 0);
			// bit 5 of the attributes means one more text follows
			if ((npcAttributes[i] >> 5 & 1) == 1)
				npcTitles[i] = reader.readText();

		}
		// The NPC arrays are stored before the map and HUD are marked ready, so screens waiting on
		// those flags find them filled.
		EquipUpgradeData.setNpcAttributes(npcAttributes);
		EquipUpgradeData.setNpcTypes(npcTypes);
		EquipUpgradeData.setNpcNames(npcNames);
		EquipUpgradeData.setNpcQuestFlags(questFlags);
		EquipUpgradeData.setNpcDoneFlags(doneFlags);
		EquipUpgradeData.setNpcTitles(npcTitles);
		Dialog2.setMapReady(true);
		Dialog2.setHudReady(true);
		// While the wait screen is still up in scene 5, no scene change is made here.
		// applyEnterResult hides the wait screen right after this returns.
		if (WaitScreen.isVisible() && GameController.sceneId == 5)
			return;
		// Busy is set by applyPlayerData and applyBattleUnits. In scene 5 the battle moves to
		// phase 2. In any scene other than 2 the loop goes to state 2 and the scene to 6. In scene
		// 2 busy stays set.
		if (GameController.getBusy()) {
			if (GameController.sceneId == 5) {
				DrawUtil.flashTimer = 0;
				BattleModel.getInstance().phase = 2;
				GameController.setBusy(false);
				return;
			}
			if (GameController.sceneId != 2) {
				GameLoop.setState(2);
				GameController.setScene(6);
				GameController.setBusy(false);
				gameState.skillBarStale = true;
			}
		}
	}

	public static void applyBattleUnits(byte result, PacketReader reader) {
		markReceived(result);
		BattleModel battleModel;
		(battleModel = BattleModel.getInstance()).battleType = result;
		battleModel.unitCount = reader.readByte();
		PackedInfo[] units = new PackedInfo[battleModel.unitCount];
		// Each unit is an id short, a health short and a kind byte. Kind 0 continues with an int
		// code, name, race and gender; any other kind continues with only a short code.
		for (byte i = 0; i < units.length; i++) {
			short unitId = reader.readShort();
			units[i] = new PackedInfo();
			units[i].unitId = unitId;
			// The same id is passed to both setHiByte and setLoByte, and each setter derives its
			// own part from it.
			units[i].setHiByte(unitId);
			units[i].setLoByte(unitId);
			units[i].health = reader.readShort();
			units[i].kind = reader.readByte();
			if (units[i].kind == 0) {
				units[i].code = reader.readInt();
				units[i].name = reader.readText();
				units[i].race = reader.readByte();
				units[i].gender = reader.readByte();
			} else {
				units[i].code = reader.readShort();
			}
		}
		battleModel.units = units;
		// During map loading (scene 6) the battle is only flagged as pending. Otherwise the battle
		// is unpaused, the game display is shown if needed, and scene 5 is entered.
		if (GameController.sceneId == 6) {
			Dialog2.battlePending = true;
		} else {
			BattleModel.setPaused(false);
			if (Tumo2MIDlet.display.getCurrent() != GameLoop.display) {
				Tumo2MIDlet.display.setCurrent(GameLoop.display);
				GameLoop.repaintNeeded = true;
			}
			GameController.setScene(5);
		}
		// Busy set here is cleared by applyMapData once the battle ends. Polling through autoSend
		// is stopped until applyBattleRound turns it back on.
		GameController.setBusy(true);
		HttpPacketSender.autoSend = false;
		InviteManager.setWaiting(false);
	}

	public static void applyBattleResult(byte result) {
		markReceived(result);
		if (result == 0) {
			// On success, action type 0 spends the actor's mana by cost and resets the slot's
			// cooldown. Any other action type consumes one of itemId from the bag and clears
			// itemId.
			if (BattleModel.getInstance().actionType == 0) {
				EntityPool.getSlot(BattleModel.getInstance().actorIndex).mana -= BattleModel
						.getInstance().cost;
				BattleModel.getInstance().slotCooldowns[BattleModel.getInstance().slotIndex] = 0;
			} else {
				GameState2.getInstance().removeItem(
						BattleModel.getInstance().itemId, (byte) 1);
				BattleModel.getInstance().itemId = 0;
			}
			DrawUtil.flashTimer = 0;
		} else if (result == 1) {
			// Results 1 to 4 return input to state 1 and set actionDone, so the player can choose
			// again. Results 5, 6 and 8 set input state 6 without actionDone.
			BattleModel.getInstance().statusText = "目标不正确";
			BattleModel.getInstance().inputState = 1;
			GameState2.getInstance().battleMode = 0;
			GameState2.getInstance().actionDone = true;
		} else if (result == 2) {
			BattleModel.getInstance().inputState = 1;
			BattleModel.getInstance().statusText = "未习得该技能";
			GameState2.getInstance().battleMode = 0;
			GameState2.getInstance().actionDone = true;
		} else if (result == 3) {
			BattleModel.getInstance().statusText = "魔法值不足";
			BattleModel.getInstance().inputState = 1;
			GameState2.getInstance().battleMode = 0;
			GameState2.getInstance().actionDone = true;
		} else if (result == 4) {
			BattleModel.getInstance().statusText = "技能尚未冷却";
			BattleModel.getInstance().inputState = 1;
			GameState2.getInstance().battleMode = 0;
			GameState2.getInstance().actionDone = true;
		} else if (result == 5) {
			BattleModel.getInstance().statusText = "战斗已结束,请等待";
			BattleModel.getInstance().inputState = 6;
			GameState2.getInstance().battleMode = 0;
		} else if (result == 6) {
			BattleModel.getInstance().statusText = "输入时间已结束";
			BattleModel.getInstance().inputState = 6;
			GameState2.getInstance().battleMode = 0;
		} else if (result == 7) {
			// flashTimer ends at 0 in this branch because it is set again below; phase 2 and the
			// cleared target are what result 7 leaves behind.
			DrawUtil.flashTimer = 50;
			BattleModel.getInstance().phase = 2;
			GameState2.getInstance().skillBarStale = true;
			FeatureGate.setTargetId((short) -1);
			DrawUtil.flashTimer = 0;
		} else if (result == 8) {
			BattleModel.getInstance().statusText = "逃跑失败";
			BattleModel.getInstance().inputState = 6;
			GameState2.getInstance().battleMode = 0;
		}
	}

	public static void applyBattleSetup(byte result, PacketReader reader) {
		markReceived(result);
		// The wire round is zero-based and the model's is one-based. For example, a byte of 0
		// stores round 1.
		BattleModel.getInstance().round = (byte) (reader.readByte() + 1);
		byte actionCount;
		// When there are no actions, the actions array is not replaced and keeps the previous
		// round's value; casts follow the same rule below.
		if ((actionCount = reader.readByte()) > 0) {
			UnitAction[] actions = new UnitAction[actionCount];
			for (byte i = 0; i < actionCount; i++) {
				actions[i] = new UnitAction();
				actions[i].actorId = reader.readShort();
				byte effectCount;
				// An action with no effects keeps the UnitAction defaults for effectCount and
				// effects.
				if ((effectCount = reader.readByte()) > 0) {
					actions[i].effectCount = effectCount;
					ItemRecord[] effects = new ItemRecord[effectCount];
					for (byte j = 0; j < effectCount; j++)
						effects[j] = PacketCodec.readEffect(reader);

					actions[i].effects = effects;
				}
			}
			BattleModel.getInstance().actions = actions;
		}
		byte blockCount;
		if ((blockCount = reader.readByte()) > 0) {
			CastAction[] blocks = new CastAction[blockCount];
			// Each cast block is caster id, skill level, skill id, then a count of (target id
			// short, effect record) pairs.
			for (byte i = 0; i < blockCount; i++) {
				blocks[i] = new CastAction();
				blocks[i].casterId = reader.readShort();
				blocks[i].skillLevel = reader.readByte();
				blocks[i].skillId = reader.readShort();
				byte targetCount;
				if ((targetCount = reader.readByte()) > 0) {
					ItemRecord[] results = new ItemRecord[targetCount];
					short[] targetIds = new short[targetCount];
					for (byte j = 0; j < targetCount; j++) {
						targetIds[j] = reader.readShort();
						results[j] = PacketCodec.readEffect(reader);
					}
					blocks[i].targetIds = targetIds;
					blocks[i].results = results;
				}
			}
			BattleModel.getInstance().casts = blocks;
		}
		// Input state 7 and updated are set only after both lists are in place. autoSend stays off
		// while the round plays out.
		BattleModel.getInstance().inputState = 7;
		BattleModel.getInstance().updated = true;
		HttpPacketSender.autoSend = false;
	}

	/**
	 * Polling (autoSend) is switched on first. The 11 durability shorts are read for every result.
	 * Any result other than 0 ends the read there.
	 */
	public static void applyBattleRound(byte result, PacketReader reader) {
		HttpPacketSender.autoSend = true;
		markReceived(result);
		DrawUtil.flashTimer = 0;
		// The phase is the result plus one. For example, result 0 gives phase 1 and result 1 gives
		// phase 2.
		BattleModel.getInstance().phase = (byte) (result + 1);
		GameState2.getInstance().skillBarStale = true;
		GameState2 gameState = GameState2.getInstance();
		FeatureGate.setTargetId((short) -1);
		for (byte slot = 0; slot < 11; slot++)
			gameState.equipSlots[slot].setDurability(reader.readShort());

		if (result != 0) {
			return;
		}
		// On success a byte follows. A value of 1 introduces a loot block with items, exp and
		// gold; any other value is followed by a single reputation short.
		if (reader.readByte() == 1) {
			byte itemCount;
			if ((itemCount = reader.readByte()) > 0) {
				Item2[] items = new Item2[itemCount];
				byte[] slots = new byte[itemCount];
				for (byte i = 0; i < itemCount; i++) {
					slots[i] = reader.readByte();
					items[i] = PacketCodec.readItem(reader);
				}
				for (byte i = 0; i < itemCount; i++) {
					if (gameState.pickupCount > 10) {
						// drop the oldest line of the message history
						for (int j = 0; j < gameState.pickupCount - 1; j++) {
							gameState.pickupTexts[j] = gameState.pickupTexts[j + 1];
							gameState.pickupTexts[j + 1] = null;
						}
						if (gameState.pickupCount > 0)
							gameState.pickupCount--;
					}
					// An item is added and its name queued while bagCount + 1 is below 40. For
					// example, at bagCount 38 it is added, and at 39 or more the bag-full text is
					// queued instead.
					if (gameState.bagCount + 1 < 40) {
						gameState.addItem(items[i]);
						gameState.pickupTexts[gameState.pickupCount] = TextCache
								.getText(items[i].itemId);
						gameState.pickupCount++;
					} else if (gameState.bagCount + 1 == 37) {
						gameState.addItem(items[i]);
						gameState.pickupTexts[gameState.pickupCount] = TextCache
								.getText(items[i].itemId);
						gameState.pickupCount++;
						gameState.pickupTexts[gameState.pickupCount] = "背包将满";
						gameState.pickupCount++;
					} else {
						gameState.pickupTexts[gameState.pickupCount] = "背包已满";
						gameState.pickupCount++;
					}
				}
			}
			if (gameState.gainCount > 5) {
				for (byte i = 0; i < gameState.gainCount - 1; i++) {
					gameState.expGains[i] = 0;
					gameState.expGains[i] = gameState.expGains[i + 1];
					gameState.goldGains[i] = 0;
					gameState.goldGains[i] = gameState.goldGains[i + 1];
					gameState.reputationGains[i] = 0;
					gameState.reputationGains[i] = gameState.reputationGains[i + 1];
				}
				gameState.gainCount--;
			}
			// Same exp handling as in applyBagUpdate: the delta is added and recorded, then the
			// server total wins when it differs.
			int experience = reader.readInt();
			gameState.currentStats.experience += experience;
			gameState.expGains[gameState.gainCount] = experience;
			int total;
			if ((total = reader.readInt()) != gameState.currentStats.experience)
				gameState.currentStats.experience = total;

			// The loot block ends with gold. No reputation is read on this path, so the reputation
			// history slot at this index keeps its old value.
			int gold = reader.readInt();
			gameState.currentStats.addMoney(gold);
			gameState.goldGains[gameState.gainCount] = gold;
			if (gameState.gainCount == 0)
				gameState.gainsOffset = 72;

			gameState.gainCount++;
			return;
		}
		// The reputation is written at the current gainCount without raising it, so the next gain
		// entry writes over this one.
		short reputation = reader.readShort();
		gameState.currentStats.reputation += reputation;
		gameState.reputationGains[gameState.gainCount] = reputation;
	}

	public static void removeBattlePlayer(byte result, short unitId) {
		markReceived(result);
		BattleModel battleModel = BattleModel.getInstance();
		// A unit's index in units is used directly as its EntityPool slot, so the two must stay in
		// the same order.
		for (byte i = 0; i < battleModel.unitCount; i++) {
			if (battleModel.units[i].unitId == unitId) {
				EntityPool.deactivateSlot(i);
				EntityPool.getSlot(i).state = 0;
				// The text reads 玩家 (player) followed by the name and 已断开连接 (has disconnected). A
				// later match would replace it.
				battleModel.statusText = new StringBuffer("玩家")
						.append(battleModel.units[i].name)
						.append("已断开连接").toString();
			}
		}
	}

	public static void ackInviteResult(byte result) {
		markReceived(result);
		// Stores the invite result and marks it pending for the screen that sent the invite.
		FeatureGate.setResultCode(result);
		FeatureGate.setResultPending(true);
	}

	public static void applyInviteReply(byte result) {
		markReceived(result);
		FeatureGate.setReplyCode(result);
		FeatureGate.setReplyPending(true);
		// Any reply clears the invite target. Only acceptance (result 0) shortens the timeout to
		// 500.
		FeatureGate.setTargetId((short) -1);
		if (result == 0)
			ServerConfig.timeoutMs = 500;

	}

	public static void applyInvitation(byte result, int inviterId, String inviterName, byte inviterRace,
			byte inviterGender, byte inviterLevel, short guildId, String guildName) {
		markReceived(result);
		// The result byte is stored as the invite kind. The inviter's details are copied into
		// FeatureGate and the invite is marked active.
		FeatureGate.setInviteKind(result);
		FeatureGate.setInviterId(inviterId);
		FeatureGate.setInviterName(inviterName);
		FeatureGate.setInviteActive(true);
		FeatureGate.setInviterRace(inviterRace);
		FeatureGate.setInviterGender(inviterGender);
		FeatureGate.setInviterGuild(guildName);
		ServerConfig.timeoutMs = 500;
	}

	public static void ackInviteCancel(byte result) {
		markReceived(result);
		// Stores the cancel result and marks it pending.
		FeatureGate.setCancelCode(result);
		FeatureGate.setCancelPending(true);
	}

	public static void applyTeamCreated(byte result, PacketReader reader) {
		markReceived(result);
		byte count;
		int[] memberIds = new int[count = reader.readByte()];
		String[] names = new String[count];
		byte[] races = new byte[count];
		byte[] genders = new byte[count];
		byte[] levels = new byte[count];
		for (byte i = 0; i < count; i++) {
			// Member records carry gender before race, the reverse of the order used for players
			// on the map.
			memberIds[i] = reader.readInt();
			names[i] = reader.readText();
			genders[i] = reader.readByte();
			races[i] = reader.readByte();
			levels[i] = reader.readByte();
		}
		int leaderId = reader.readInt();
		GuildData.setInTeam(true);
		GuildData.setCount(count);
		GuildData.setIds(memberIds);
		GuildData.setNames(names);
		GuildData.setRaces(races);
		GuildData.setGenders(genders);
		GuildData.setLevels(levels);
		// Race 1 with gender 1 or 2 gives icon 0 or 1, and race 2 with gender 1 or 2 gives icon 2
		// or 3. Any other pair keeps the default icon 0.
		byte[] icons = new byte[count];
		Dialog2.teamChanged = true;
		for (byte i = 0; i < count; i++) {
			if (races[i] == 1) {
				if (genders[i] == 1) {
					icons[i] = 0;
				} else if (genders[i] == 2) {
					icons[i] = 1;
				}
			} else if (races[i] == 2) {
				if (genders[i] == 1) {
					icons[i] = 2;
				} else if (genders[i] == 2) {
					icons[i] = 3;
				}
			}
			// the leader's icon goes first
			if (memberIds[i] == leaderId && i != 0) {
				byte swap = icons[0];
				icons[0] = icons[i];
				icons[i] = swap;
			}
		}
		Dialog2.teamIcons = icons;
		GuildData.setLeaderId(leaderId);
		GameState2.getInstance();
		GuildData.setRosterReceived(true);
		InviteManager.setWaiting(false);
		Dialog2.showMessage("组队成功,您将获得队友经验分享");
		// The timeout goes back to 5000 after the team forms, undoing the 500 set while the invite
		// was open.
		ServerConfig.timeoutMs = 5000;
	}

	public static void applyTeamLeave(byte result, int memberId) {
		markReceived(result);
		// removeMember returns the removed member's name, which is used in the message when
		// someone else leaves.
		String name = GuildData.removeMember(memberId);
		if (memberId != GameState2.getInstance().roleId) {
			if (name != "") {
				Dialog2.showMessage(new StringBuffer(String.valueOf(name)).append("离开了队伍,各位后会有期！").toString());
			}
		} else {
			Dialog2.showMessage("你离开了队伍,后会有期！");
		}
		// The icon array is sized to the count after removal. It is rebuilt only when another
		// member left and a team still exists.
		byte[] icons = new byte[GuildData.getCount()];
		if (memberId != GameState2.getInstance().roleId && GuildData.isInTeam()) {
			Dialog2.teamChanged = true;
			for (byte i = 0; i < GuildData.getCount(); i++) {
				if (GuildData.getRaces()[i] == 1) {
					if (GuildData.getGenders()[i] == 1) {
						icons[i] = 0;
					} else if (GuildData.getGenders()[i] == 2) {
						icons[i] = 1;
					}
				} else if (GuildData.getRaces()[i] == 2) {
					if (GuildData.getGenders()[i] == 1) {
						icons[i] = 2;
					} else if (GuildData.getGenders()[i] == 2) {
						icons[i] = 3;
					}
				}
				if (GuildData.getIds()[i] == GuildData.getLeaderId() && i != 0) {
					byte swap = icons[0];
					icons[0] = icons[i];
					icons[i] = swap;
				}
			}
			Dialog2.teamIcons = icons;
		}
	}

	public static void applyTeamLeader(byte result, int leaderId) {
		markReceived(result);
		// The non-short-circuit & still gives the plain logical AND. The leader changes only on
		// result 0 while in a team.
		if (result == 0 & GuildData.isInTeam()) {
			GuildData.setLeaderId(leaderId);
			GameState2.getInstance();
			Dialog2.showMessage(new StringBuffer("队长一职现由").append(GuildData.findNameById(leaderId)).append("委任！").toString());
		}
		// Icons are rebuilt for every result, using whichever leader id GuildData now holds.
		byte[] icons = new byte[GuildData.getCount()];
		for (byte i = 0; i < GuildData.getCount(); i++) {
			if (GuildData.getRaces()[i] == 1) {
				if (GuildData.getGenders()[i] == 1) {
					icons[i] = 0;
				} else if (GuildData.getGenders()[i] == 2) {
					icons[i] = 1;
				}
			} else if (GuildData.getRaces()[i] == 2) {
				if (GuildData.getGenders()[i] == 1) {
					icons[i] = 2;
				} else if (GuildData.getGenders()[i] == 2) {
					icons[i] = 3;
				}
			}
			if (GuildData.getIds()[i] == GuildData.getLeaderId() && i != 0) {
				byte swap = icons[0];
				icons[0] = icons[i];
				icons[i] = swap;
			}
		}
		Dialog2.teamIcons = icons;
	}

	/**
	 * Records the result only.
	 */
	public static void ackTradeOffer(byte result) {
		markReceived(result);
	}

	public static void applyPartnerOffer(byte result, PacketReader reader) {
		markReceived(result);
		// The partner's offer is a money int followed by an item list, passed to SessionState in
		// one call.
		int money = reader.readInt();
		byte count;
		Item2[] items = new Item2[count = reader.readByte()];
		for (byte i = 0; i < count; i++)
			items[i] = PacketCodec.readItem(reader);

		SessionState.setPartnerOffer(money, count, items);
	}

	public static void ackTradeConfirm(byte result) {
		markReceived(result);
	}

	public static void applyPartnerConfirm(byte result) {
		markReceived(result);
		// Stores the partner's answer and then raises the answered flag.
		SessionState.setPartnerAnswer(result);
		SessionState.setPartnerAnswered(true);
	}

	public static void ackTradeDone(byte result) {
		markReceived(result);
		// The trade result is stored and the trade marked ended. The timeout returns to 5000.
		SessionState.setTradeResult(result);
		SessionState.setTradeEnded(true);
		ServerConfig.timeoutMs = 5000;
	}

	/**
	 * Called first by most handlers, before any payload field is read.
	 */
	private static void markReceived(byte result) {
		dispatching = true;
		lastMsgType = result;
	}

	/**
	 * This reply does not call markReceived. Prices follow after all items; with 3 items the order
	 * is item, item, item, price, price, price.
	 */
	public static void applyCashShopList(byte result, PacketReader reader) {
		if (result == 0) {
			SessionData.setBalance(reader.readInt());
			byte count;
			Item2[] items = new Item2[count = reader.readByte()];
			for (byte i = 0; i < count; i++)
				items[i] = PacketCodec.readItem(reader);

			for (byte i = 0; i < count; i++)
				items[i].price = reader.readInt();

			SessionData.setShopItems(items);
		}
		// The result and ready flag are set for every result. On failure the item list keeps its
		// old value.
		SessionData.setShopResult(result);
		SessionData.setShopReady(true);
	}

	public static void ackCashShopBuy(byte result) {
		// Stores the buy result and then raises its ready flag.
		SessionData.setBuyResult(result);
		SessionData.setBuyReady(true);
	}

	/**
	 * No result byte and no markReceived. Exp comes as a short here, while the other gain paths
	 * read an int.
	 */
	public static void applyItemPickup(PacketReader reader) {
		GameState2 gameState;
		if ((gameState = GameState2.getInstance()).gainCount > 5) {
			for (byte i = 0; i < gameState.gainCount - 1; i++) {
				gameState.expGains[i] = 0;
				gameState.expGains[i] = gameState.expGains[i + 1];
				gameState.goldGains[i] = 0;
				gameState.goldGains[i] = gameState.goldGains[i + 1];
				gameState.reputationGains[i] = 0;
				gameState.reputationGains[i] = gameState.reputationGains[i + 1];
			}
			gameState.gainCount--;
		}
		short experience = reader.readShort();
		gameState.currentStats.experience += experience;
		gameState.expGains[gameState.gainCount] = experience;
		int total;
		if ((total = reader.readInt()) != gameState.currentStats.experience)
			gameState.currentStats.experience = total;

		// Gold is recorded as 0 so that this history slot does not show a stale gold value.
		gameState.goldGains[gameState.gainCount] = 0;
		short reputation = reader.readShort();
		gameState.currentStats.reputation += reputation;
		gameState.reputationGains[gameState.gainCount] = reputation;
		if (gameState.gainCount == 0)
			gameState.gainsOffset = 72;

		gameState.gainCount++;
	}

	public static void applyBless(byte result, PacketReader reader) {
		BattleInfo.setBlessResult(result);
		// Results 0 and 4 carry the blessed item; other results carry nothing more.
		if (result == 0 || result == 4) {
			BattleInfo.setBlessedItem(PacketCodec.readItem(reader));
		}
		BattleInfo.setBlessReady(true);
	}

	public static void applyRanking(byte result, PacketReader reader) {
		// Always exactly ten (name, value) pairs, then the player's own value. The result byte is
		// not looked at.
		String[] names = new String[10];
		int[] values = new int[10];
		for (int i = 0; i < 10; i++) {
			names[i] = reader.readText();
			values[i] = reader.readInt();
		}
		SessionData.setRankNames(names);
		SessionData.setRankValues(values);
		SessionData.setOwnValue(reader.readInt());
		SessionData.setRankingReady(true);
	}

	public static void applyPlayerEscape(byte result, short unitId) {
		markReceived(result);
		BattleModel battleModel = BattleModel.getInstance();
		// Same scan as removeBattlePlayer; the text says the named player has fled (已经逃跑).
		for (byte i = 0; i < battleModel.unitCount; i++) {
			if (battleModel.units[i].unitId == unitId) {
				EntityPool.deactivateSlot(i);
				EntityPool.getSlot(i).state = 0;
				battleModel.statusText = new StringBuffer("玩家")
						.append(battleModel.units[i].name).append("已经逃跑")
						.toString();
			}
		}
	}

	public static void ackGuildCreate(byte result) {
		// The guild acks that follow each store a result and then raise a ready flag, without
		// calling markReceived.
		GuildData2.setCreateResult(result);
		GuildData2.setCreateResultReady(true);
	}

	public static void ackGuildApply(byte result) {
		GuildData2.setApplyResult(result);
		GuildData2.setJoinReplied(true);
	}

	public static void applyGuildApplication(PacketReader reader) {
		GuildData2.setApplicantId(reader.readInt());
		GuildData2.setApplicantName(reader.readText());
		// A byte between the name and race is read and dropped.
		reader.readByte();
		GuildData2.setApplicantRace(reader.readByte());
		GuildData2.setApplicantGender(reader.readByte());
		GuildData2.setApplicationPending(true);
	}

	public static void showGuildMemberChange(byte change, PacketReader reader) {
		int memberId = reader.readInt();
		String name = reader.readText();
		// When the change concerns the player, 3 clears the guild id, 4 sets rank 1, 5 sets rank 0
		// and 6 sets rank 2. Other change values leave the player's guild state alone.
		if (memberId == GameState2.getInstance().roleId) {
			if (change == 3) {
				GuildData2.setGuildId(0);
			} else if (change == 4) {
				GuildData2.setRank((byte) 1);
			} else if (change == 5) {
				GuildData2.setRank((byte) 0);
			} else if (change == 6) {
				GuildData2.setRank((byte) 2);
			}
		}
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(name);
		// Changes 0, 3, 4, 5 and 6 have their own texts. Any other value shows the member's name
		// alone.
		if (change == 0) {
			buffer.append("\u52a0\u5165\u4e86\u5e2e\u6d3e");
		} else if (change == 3) {
			buffer.append("\u79bb\u5f00\u4e86\u5e2e\u6d3e");
		} else if (change == 4) {
			buffer.append("\u88ab\u63d0\u5347\u4e3a\u62a4\u6cd5");
		} else if (change == 5) {
			buffer.append("\u7531\u62a4\u6cd5\u964d\u804c\u4e3a\u6210\u5458");
		} else if (change == 6) {
			buffer.append("\u73b0\u5728\u6210\u4e86\u65b0\u7684\u5e2e\u4e3b!");
		}
		Dialog2.showMessage(buffer.toString());
	}

	public static void ackGuildSupport(byte result) {
		GuildData2.setSupportResult(result);
		GuildData2.setSupportReady(true);
	}

	public static void ackGuildLeave(byte result) {
		GuildData2.setLeaveResult(result);
		GuildData2.setQuitResultReady(true);
		// Only success clears the guild id.
		if (result == 0) {
			GuildData2.setGuildId(0);
		}
	}

	public static void ackGuildDisband(byte result) {
		GuildData2.setDisbandResult(result);
		GuildData2.setDisbandResultReady(true);
		// Only success clears the guild id.
		if (result == 0) {
			GuildData2.setGuildId(0);
		}
	}

	public static void onSocietyDisband() {
		// A disband pushed by the server clears the guild id with no result check.
		GuildData2.setGuildId(0);
		Dialog2.showMessage("帮派被解散了");
	}

	public static void applyGuildJoined(PacketReader reader) {
		short guildId = reader.readShort();
		String guildName = reader.readText();
		byte rank = reader.readByte();
		GuildData2.setGuildId(guildId);
		GuildData2.setGuildName(guildName);
		GuildData2.setRank(rank);
		StringBuffer buffer;
		(buffer = new StringBuffer()).append("\u60a8\u52a0\u5165\u4e86\u300e");
		buffer.append(guildName);
		buffer.append("\u300f\u5e2e\u6d3e\uff0c\u6743\u9650\u4e3a");
		// The rank byte indexes GuildData2.rankNames directly.
		buffer.append(GuildData2.rankNames[rank]);
		Dialog2.showMessage(buffer.toString());
	}

	public static void ackGuildKick(byte result) {
		GuildData2.setKickResult(result);
		GuildData2.setKickDone(true);
	}

	public static void ackGuildNotice(byte result) {
		GuildData2.setNoticeResult(result);
		GuildData2.setNoticeResultReady(true);
	}

	public static void ackGuildAppoint(byte result) {
		GuildData2.setOfficerResult(result);
		GuildData2.setOfficerReady(true);
	}

	public static void applyGuildMembers(PacketReader reader) {
		byte count;
		int[] memberIds = new int[count = reader.readByte()];
		String[] names = new String[count];
		byte[] ranks = new byte[count];
		byte[] levels = new byte[count];
		// Each member is an id int, a name, and two bytes. The fourth field is passed to
		// setMemberOnline.
		for (int i = 0; i < count; i++) {
			memberIds[i] = reader.readInt();
			names[i] = reader.readText();
			ranks[i] = reader.readByte();
			levels[i] = reader.readByte();
		}
		GuildData2.setMemberCount(count);
		GuildData2.setMemberIds(memberIds);
		GuildData2.setMemberNames(names);
		GuildData2.setMemberRanks(ranks);
		GuildData2.setMemberOnline(levels);
		GuildData2.setMemberListReady(true);
	}

	public static void applyGuildNotice(PacketReader reader) {
		GuildData2.setNotice(reader.readText());
		GuildData2.setNoticeReceived(true);
	}

	public static void showGuildJoinError(byte result) {
		// Only results 3, 5 and 7 show a message. Other codes pass silently.
		if (result == 3) {
			Dialog2.showMessage("\u52a0\u5165\u5e2e\u6d3e\u7684\u7533\u8bf7\u88ab\u62d2\u7edd");
			return;
		}
		if (result == 5) {
			Dialog2.showMessage("\u8981\u52a0\u5165\u7684\u5e2e\u6d3e\u4e0d\u5b58\u5728");
			return;
		}
		if (result == 7) {
			Dialog2.showMessage("\u5e2e\u6d3e\u4eba\u6570\u5df2\u6ee1");
		}
	}

	public static void applyGuildList(PacketReader reader) {
		byte count;
		// Each guild is an id short and a name, stored as two parallel arrays with the count.
		short[] guildIds = new short[count = reader.readByte()];
		String[] guildNames = new String[count];
		for (int i = 0; i < count; i++) {
			guildIds[i] = reader.readShort();
			guildNames[i] = reader.readText();
		}
		GuildData2.setGuildCount(count);
		GuildData2.setGuildIds(guildIds);
		GuildData2.setGuildNames(guildNames);
		GuildData2.setGuildListReady(true);
	}

	public static void applyStallListing(PacketReader reader) {
		// The market ready flag is raised before the result is stored. On success the money int
		// replaces the player's money rather than adding to it.
		SessionData.setMarketReady(true);
		SessionData.setMarketResult(reader.level);
		if (reader.level == 0) {
			GameState2.getInstance().currentStats.money = reader.readInt();
		}
	}

	public static void applyStallPurchase(PacketReader reader) {
		SessionData.setMarketReady(true);
		SessionData.setMarketResult(reader.level);
		if (reader.level == 0) {
			GameState2.getInstance().currentStats.money = reader.readInt();
		}
	}

	public static void applyStallList(PacketReader reader) {
		SessionData.setMarketReady(true);
		SessionData.setMarketResult(reader.level);
		byte count;
		// Each record is goods id, item, title, price, deposit, seller name and two level shorts.
		// Only ids, items, prices and seller names are stored. With a count of 0 the previous
		// arrays stay and only the count changes.
		if ((count = reader.readByte()) > 0) {
			short[] goodsIds = new short[count];
			Item2[] items = new Item2[count];
			String[] titles = new String[count];
			int[] prices = new int[count];
			String[] sellerNames = new String[count];
			short[] minLevels = new short[count];
			short[] maxLevels = new short[count];
			int[] deposits = new int[count];
			for (byte i = 0; i < count; i++) {
				goodsIds[i] = reader.readShort();
				items[i] = PacketCodec.readItem(reader);
				titles[i] = reader.readText();
				prices[i] = reader.readInt();
				deposits[i] = reader.readInt();
				sellerNames[i] = reader.readText();
				minLevels[i] = reader.readShort();
				maxLevels[i] = reader.readShort();
			}
			SessionData.setGoodsIds(goodsIds);
			SessionData.setGoodsItems(items);
			SessionData.setGoodsPrices(prices);
			SessionData.setSellerNames(sellerNames);
		}
		SessionData.setGoodsCount(count);
	}

	public static void applyStallSearch(PacketReader reader) {
		SessionData.setMarketReady(true);
		// Same record layout and storage as applyStallList.
		SessionData.setMarketResult(reader.level);
		byte count;
		if ((count = reader.readByte()) > 0) {
			short[] goodsIds = new short[count];
			Item2[] items = new Item2[count];
			String[] titles = new String[count];
			int[] prices = new int[count];
			String[] sellerNames = new String[count];
			short[] minLevels = new short[count];
			short[] maxLevels = new short[count];
			int[] deposits = new int[count];
			for (byte i = 0; i < count; i++) {
				goodsIds[i] = reader.readShort();
				items[i] = PacketCodec.readItem(reader);
				titles[i] = reader.readText();
				prices[i] = reader.readInt();
				deposits[i] = reader.readInt();
				sellerNames[i] = reader.readText();
				minLevels[i] = reader.readShort();
				maxLevels[i] = reader.readShort();
			}
			SessionData.setGoodsIds(goodsIds);
			SessionData.setGoodsItems(items);
			SessionData.setGoodsPrices(prices);
			SessionData.setSellerNames(sellerNames);
		}
		SessionData.setGoodsCount(count);
	}

	public static void applyStallRemove(PacketReader reader) {
		SessionData.setMarketReady(true);
		SessionData.setMarketResult(reader.level);
		if (reader.level == 0) {
			// On success the withdrawn item goes back into the bag, and its name is shown with a
			// notice.
			Item2 item = PacketCodec.readItem(reader);
			GameState2.getInstance().addItem(item);
			Dialog2.showMessage(new StringBuffer(String.valueOf(TextCache.getText(item.itemId))).append("\u5df2\u4e0b\u67b6").toString());
		}
	}

	public static void applyGuildReward(byte result, PacketReader reader) {
		if (result == 0) {
			byte count;
			// Result 0 carries an item list; every result then stores the result and raises the
			// loaded flag.
			Item2[] items = new Item2[count = reader.readByte()];
			for (int i = 0; i < count; i++) {
				items[i] = PacketCodec.readItem(reader);
			}
			GuildData2.setRewardCount(count);
			GuildData2.setRewardItems(items);
		}
		GuildData2.setRewardResult(result);
		GuildData2.setRewardLoaded(true);
	}

	public static void applyGuildUpgrade(byte result, PacketReader reader) {
		if (result == 0) {
			byte level = reader.readByte();
			// Two bytes after the level are read and dropped.
			reader.readByte();
			reader.readByte();
			GuildData2.setPromoteLevel(level);
		}
		GuildData2.setPromoteCode(result);
		GuildData2.setUpgradeResultReady(true);
		// The promote message is shown for every result unless the player's rank is 2.
		if (GuildData2.getRank() != 2) {
			Dialog2.showMessage(GuildData2.buildPromoteMessage().toString());
		}
	}

	public static void applyGuildInfo(byte result, PacketReader reader) {
		if (result == 0) {
			// On success the fields come as five bytes (level, members, max, protectors, max
			// protectors) and four ints (popularity, material, fund and weapon reserves).
			byte level = reader.readByte();
			byte memberCount = reader.readByte();
			byte maxMembers = reader.readByte();
			byte protectorCount = reader.readByte();
			byte maxProtectors = reader.readByte();
			int popularity = reader.readInt();
			int materialReserve = reader.readInt();
			int fundReserve = reader.readInt();
			int weaponReserve = reader.readInt();
			GuildData2.setInfoLevel(level);
			GuildData2.setInfoMemberCount(memberCount);
			GuildData2.setInfoMaxMembers(maxMembers);
			GuildData2.setInfoProtect(protectorCount);
			GuildData2.setInfoProtectMax(maxProtectors);
			GuildData2.setInfoPopularity(popularity);
			GuildData2.setInfoMaterialStore(materialReserve);
			GuildData2.setInfoFundStore(fundReserve);
			GuildData2.setInfoWeaponStore(weaponReserve);
		}
		GuildData2.setInfoResult(result);
		GuildData2.setInfoReady(true);
	}

	public static void applyGuildExchange(byte result, PacketReader reader) {
		if (result == 0) {
			// On success a category byte and two increase ints follow.
			byte category = reader.readByte();
			int stockIncrease = reader.readInt();
			int popularityIncrease = reader.readInt();
			GuildData2.setExchangeCategory(category);
			GuildData2.setStockIncrease(stockIncrease);
			GuildData2.setPopularityIncrease(popularityIncrease);
		}
		GuildData2.setExchangeResult(result);
		GuildData2.setExchangeReady(true);
	}

	public static void applyStallSold(PacketReader reader) {
		// On success the sold item's name is shown and the coins int replaces the player's money.
		if (reader.level == 0) {
			Item2 item = PacketCodec.readItem(reader);
			int coins = reader.readInt();
			Dialog2.showMessage(new StringBuffer(String.valueOf(TextCache.getText(item.itemId))).append("\u5df2\u88ab\u8d2d\u4e70").toString());
			GameState2.getInstance().currentStats.money = coins;
		}
	}

	public static void showInspected(PacketReader reader) {
		// The inspector's id is dropped and only the name is shown.
		reader.readInt();
		String name = reader.readText();
		Dialog2.showMessage(new StringBuffer(String.valueOf(name))
				.append("\u4e0a\u4e0b\u6253\u91cf\u7740\u4f60\u7684\u88c5\u5907\uff0c\u773c\u4e2d\u900f\u7740\u83ab\u660e\u7684\u5149\u5f69\uff01")
				.toString());
	}

	public static void showFriendOnline(PacketReader reader) {
		// When the friendOnline option is non-zero, nothing is read or shown.
		if (OptionsForm.friendOnline == 0) {
			reader.readInt();
			String name = reader.readText();
			// A status byte of 0 means the friend went offline. Any other value is followed by a
			// short that is dropped, and the online message.
			if (reader.readByte() == 0) {
				Dialog2.showMessage(new StringBuffer("\u60a8\u7684\u597d\u53cb").append(name)
						.append("\u79bb\u5f00\u4e86\u6e38\u620f\uff0c\u5927\u5bb6\u540e\u4f1a\u6709\u671f!").toString());
				return;
			}
			reader.readShort();
			Dialog2.showMessage(new StringBuffer("\u60a8\u7684\u597d\u53cb").append(name).append("\u6765\u5230\u4e86\u6e38\u620f")
					.toString());
		}
	}

	public static void applyChestOpen(byte result, PacketReader reader) {
		// Only success carries the chest item. The result and ready flag are stored for every
		// result.
		if (result == 0) {
			BattleInfo.setChestItem(PacketCodec.readItem(reader));
		}
		BattleInfo.setChestResult(result);
		BattleInfo.setChestReady(true);
	}

	public static void applyRefine(byte result, PacketReader reader) {
		// Results 0 and 6 carry the refined item.
		if (result == 0 || result == 6) {
			EquipUpgradeData.setResultItem(PacketCodec.readItem(reader));
		}
		EquipUpgradeData.setResultCode(result);
		EquipUpgradeData.setResultReady(true);
	}

	public static void applyGemUpgrade(byte result, PacketReader reader) {
		if (result == 0) {
			EquipUpgradeData.setResultItem(PacketCodec.readItem(reader));
		}
		EquipUpgradeData.setResultCode(result);
		EquipUpgradeData.setResultReady(true);
	}

	public static void ackAuction(PacketReader reader) {
		// The result comes from reader.level, and the auction ready flag is raised before it is
		// stored.
		EquipUpgradeData.setAuctionReady(true);
		EquipUpgradeData.setAuctionResult(reader.level);
	}

	public static void applyAuctionPay(PacketReader reader) {
		EquipUpgradeData.setAuctionReady(true);
		EquipUpgradeData.setAuctionResult(reader.level);
		if (reader.level == 0 || reader.level == 3) {
			// Results 0 and 3 carry a cost that is taken from money through addMoney with a
			// negated amount. For example, 500 becomes addMoney(-500).
			GameState2.getInstance().currentStats.addMoney(0 - reader.readInt());
		}
	}

	public static void applyAuctionList(PacketReader reader) {
		EquipUpgradeData.setAuctionReady(true);
		EquipUpgradeData.setAuctionResult(reader.level);
		byte count;
		// The count is stored before the check, so a count of 0 leaves the previous arrays in
		// place with count 0.
		EquipUpgradeData.setAuctionCount(count = reader.readByte());
		if (count > 0) {
			int[] ids = new int[count];
			String[] names = new String[count];
			byte[] types = new byte[count];
			short[] prices = new short[count];
			for (byte i = 0; i < count; i++) {
				ids[i] = reader.readInt();
				names[i] = reader.readText();
				types[i] = reader.readByte();
				prices[i] = reader.readShort();
			}
			EquipUpgradeData.setAuctionIds(ids);
			EquipUpgradeData.setAuctionNames(names);
			EquipUpgradeData.setAuctionTypes(types);
			EquipUpgradeData.setAuctionPrices(prices);
		}
	}

	public static void applyAuctionResult(PacketReader reader) {
		EquipUpgradeData.setAuctionReady(true);
		EquipUpgradeData.setAuctionResult(reader.level);
		if (reader.level == 0) {
			EquipUpgradeData.setAuctionBid(reader.readInt());
			EquipUpgradeData.setAuctionDeposit(reader.readInt());
			// On success the third int is written to currentStats.experience as an absolute value.
			GameState2.getInstance().currentStats.experience = reader.readInt();
		}
	}

	public static void applyNpcAppear(PacketReader reader) {
		// Only level 0 carries the NPC's id, model, name, kind and tile.
		if (reader.level == 0) {
			int npcId = reader.readInt();
			short model = reader.readShort();
			String name = reader.readText();
			byte kind = reader.readByte();
			byte x = reader.readByte();
			byte y = reader.readByte();
			CharacterList.getInstance().addNpc(npcId, model, name, kind, x, y);
		}
	}

	public static void showQuestDone(PacketReader reader) {
		if (reader.level == 0) {
			// On level 0 the quest name is shown inside a notice.
			Dialog2.showNotice(new StringBuffer("\u4efb\u52a1").append(reader.readText()).append("\u5df2\u5b8c\u6210").toString());
		}
	}

	public static void applyBagRefresh(byte result, PacketReader reader) {
		// Only result 1 rewrites the bag. The items go into the existing bagItems array, and
		// bagCount is set to the new count first.
		if (result == 1) {
			byte count = reader.readByte();
			GameState2 gameState;
			(gameState = GameState2.getInstance()).bagCount = count;
			for (byte i = 0; i < count; i++) {
				gameState.bagItems[i] = PacketCodec.readItem(reader);
			}
		}
	}

	public static void showEngageResult(byte result, PacketReader reader) {
		StringBuffer buffer = new StringBuffer();
		if (result == 0) {
			byte state = reader.readByte();
			int spouseId = reader.readInt();
			String spouseName = reader.readText();
			PlayerStatus.setMarriageState(state);
			PlayerStatus.setSpouseId(spouseId);
			PlayerStatus.setSpouseName(spouseName);
			// On success the message depends on the player's own gender: one text for gender 1,
			// and for any other gender a text that names the spouse.
			if (GameState2.getInstance().baseStats.gender == 1) {
				buffer.append("\u4f60\u7684\u6c42\u5a5a\u8bf7\u6c42\u5df2\u7ecf\u88ab\u7b54\u5e94,\u8bf7\u53bb\u6708\u8001\u5904\u9009\u62e9\u60a8\u60f3\u8981\u4e3e\u529e\u5a5a\u5bb4\u7684\u5730\u70b9.");
			} else {
				buffer.append("\u4f60\u5df2\u4e0e");
				buffer.append(spouseName);
				buffer.append("\u5904\u4e8e\u8ba2\u5a5a\u72b6\u6001\uff0c\u7b49\u5f85\u5bf9\u65b9\u4e3e\u529e\u5a5a\u5bb4\u5427\uff01");
			}
		} else if (result == 1) {
			buffer.append("\u6263\u9664\u534a\u6839\u7ea2\u7ebf\u5931\u8d25!");
		} else if (result == 2) {
			buffer.append("\u5bf9\u65b9\u6389\u7ebf");
		} else if (result == 3) {
			buffer.append("\u4fdd\u5b58\u7ed3\u5a5a\u72b6\u6001\u5230\u6570\u636e\u5e93\u5f02\u5e38");
		} else if (result == 4) {
			buffer.append("\u5f02\u65cf\u901a\u5a5a\u65f6\u7537\u65b9\u6ca1\u6709\u901a\u5a5a\u4ee4\u724c");
		} else {
			buffer.append("\u610f\u5916\u9519\u8bef");
		}
		Dialog2.showMessage(buffer.toString());
	}

	public static void applyWeddingSites(byte result, PacketReader reader) {
		if (result == 0) {
			byte count;
			byte[] siteIds = new byte[count = reader.readByte()];
			short[] mapIds = new short[count];
			String[] siteNames = new String[count];
			byte[] minLevels = new byte[count];
			byte[] maxLevels = new byte[count];
			byte[] siteFlags = new byte[count];
			// Each site is an id byte, a map id short, a name and three bytes. Map ids and the
			// level bytes are not stored, and the third byte goes to setSiteCosts.
			for (int i = 0; i < count; i++) {
				siteIds[i] = reader.readByte();
				mapIds[i] = reader.readShort();
				siteNames[i] = reader.readText();
				minLevels[i] = reader.readByte();
				maxLevels[i] = reader.readByte();
				siteFlags[i] = reader.readByte();
			}
			PlayerStatus.setSiteCount(count);
			PlayerStatus.setSiteIds(siteIds);
			PlayerStatus.setSiteNames(siteNames);
			PlayerStatus.setSiteCosts(siteFlags);
		}
		PlayerStatus.setSitesResult(result);
		PlayerStatus.setSitesReady(true);
	}

	public static void showWeddingResult(byte result, PacketReader reader) {
		PlayerStatus.setWeddingResult(result);
		// A byte is read and dropped for every result. The ready flag is set before any message,
		// so the waiting screen wakes even on success, which shows nothing.
		reader.readByte();
		PlayerStatus.setWeddingReady(true);
		if (result == 0) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		if (result == 1) {
			buffer.append("\u975e\u8ba2\u5a5a\u72b6\u6001,\u65e0\u6cd5\u4e3e\u884c\u5a5a\u793c!");
		} else if (result == 2) {
			buffer.append("\u4f60\u8981\u4e3e\u529e\u5a5a\u793c\u7684\u5730\u56fe\u4e0d\u5b58\u5728!");
		} else if (result == 3) {
			buffer.append("\u4f60\u5f53\u524d\u5df2\u7ecf\u5728\u5a5a\u793c\u5730\u56fe!");
		} else if (result == 4) {
			buffer.append("\u7ed3\u5a5a\u7684\u8058\u793c\u4e0d\u591f!");
		} else if (result == 5) {
			buffer.append("\u914d\u5076\u4e0d\u5728\u7ebf,\u65e0\u6cd5\u4e3e\u884c\u5a5a\u793c!");
		} else if (result == 6) {
			buffer.append("\u914d\u5076\u6b63\u5fd9,\u65e0\u6cd5\u4e3e\u884c\u5a5a\u793c!");
		} else if (result == 7) {
			buffer.append("\u914d\u5076\u4e0d\u662f\u8ba2\u5a5a\u72b6\u6001!");
		} else if (result == 8) {
			buffer.append("\u5207\u6362\u5230\u7ed3\u5a5a\u5730\u56fe\u5931\u8d25!");
		} else if (result == 9) {
			buffer.append("\u4fdd\u5b58\u5df2\u7ed3\u5a5a\u72b6\u6001\u65f6\u6570\u636e\u5e93\u5f02\u5e38!");
		} else if (result == 10) {
			buffer.append("\u8981\u4e3e\u884c\u5a5a\u793c\u7684\u5730\u56fe\u5df2\u88ab\u522b\u4eba\u62a2\u7528!");
		}
		Dialog2.showMessage(buffer.toString());
	}

	public static void applyWeddingList(byte result, PacketReader reader) {
		byte count;
		int[] weddingIds = new int[count = reader.readByte()];
		int[] partnerIds = new int[count];
		String[] groomNames = new String[count];
		String[] brideNames = new String[count];
		// Each wedding is two ints and two names, stored as four parallel arrays with the count.
		for (byte i = 0; i < count; i++) {
			weddingIds[i] = reader.readInt();
			partnerIds[i] = reader.readInt();
			groomNames[i] = reader.readText();
			brideNames[i] = reader.readText();
		}
		PlayerStatus.setWeddingCount(count);
		PlayerStatus.setWeddingIds(weddingIds);
		PlayerStatus.setWeddingPartnerIds(partnerIds);
		PlayerStatus.setGroomNames(groomNames);
		PlayerStatus.setBrideNames(brideNames);
		PlayerStatus.setWeddingListReady(true);
	}

	public static void ackWeddingVisit(byte result) {
		PlayerStatus.setVisitResult(result);
		PlayerStatus.setVisitReady(true);
		if (result == 0) {
			// Success marks the player as visiting, which stops applyMapChange from showing its
			// not-found message.
			PlayerStatus.setVisiting(true);
			return;
		}
		if (result == 1) {
			Dialog2.showMessage("\u8981\u89c2\u793c\u7684\u5a5a\u793c\u5df2\u7ecf\u7ed3\u675f");
			return;
		}
		if (result == 2) {
			Dialog2.showMessage("\u5207\u6362\u5230\u5a5a\u793c\u5730\u56fe\u5931\u8d25");
		}
	}

	public static void showDivorceResult(byte result) {
		StringBuffer buffer = new StringBuffer();
		if (result == 0) {
			// Success sets marriage state 3. Other results only show a message.
			PlayerStatus.setMarriageState((byte) 3);
			buffer.append("\u60a8\u73b0\u5728\u5df2\u7ecf\u79bb\u5a5a\u4e86,\u4ece\u6b64\u52b3\u71d5\u5206\u98de!");
		} else if (result == 1) {
			buffer.append("\u60a8\u8fd8\u6ca1\u7ed3\u5a5a\u6216\u8ba2\u5a5a,\u6240\u4ee5\u4e0d\u80fd\u79bb\u5a5a");
		} else if (result == 2) {
			buffer.append("\u6ca1\u6709\u4f11\u4e66");
		} else if (result == 3) {
			buffer.append("\u89e3\u9664\u5a5a\u7ea6\u5931\u8d25");
		} else if (result == 4) {
			buffer.append("\u4fdd\u5b58\u5a5a\u59fb\u72b6\u6001\u5230\u6570\u636e\u5e93\u5f02\u5e38");
		} else {
			buffer.append("\u610f\u5916\u9519\u8bef");
		}
		Dialog2.showMessage(buffer.toString());
	}

	public static void applyTalents(byte result, PacketReader reader) {
		// Five bonus bytes and a total short, in fixed order. The fifth goes to
		// setTalentFromGuild.
		byte levelBonus = reader.readByte();
		byte refineBonus = reader.readByte();
		byte qualityBonus = reader.readByte();
		byte petBonus = reader.readByte();
		byte titleBonus = reader.readByte();
		short total = reader.readShort();
		BattleInfo.setTalentFromLevel(levelBonus);
		BattleInfo.setTalentFromRefine(refineBonus);
		BattleInfo.setTalentFromQuality(qualityBonus);
		BattleInfo.setTalentFromPet(petBonus);
		BattleInfo.setTalentFromGuild(titleBonus);
		BattleInfo.setTalentTotal(total);
		BattleInfo.setTalentReady(true);
	}

	public static void showTip(PacketReader reader) {
		if (reader.level == 0) {
			// Level 0 carries a tip id that Dialog2 resolves to text.
			Dialog2.showTipById(reader.readShort());
		}
	}

	public static void ackGift(PacketReader reader) {
		byte status;
		// The result comes from reader.level and is also passed to markReceived.
		markReceived(status = reader.level);
		BattleInfo.setGiftResult(status);
		BattleInfo.setGiftReady(true);
	}

	public static void applyAreaList(byte result, PacketReader reader) {
		markReceived(result);
		// Same area list layout as applyLogin's server list, except that the port is read as a
		// signed short. LoginScreen's arrays are replaced only on success, and no ready flag is
		// set.
		if (result == 0) {
			short count = reader.readShort();
			short[] areaIds = new short[count];
			short[] areaPorts = new short[count];
			String[] areaNames = new String[count];
			String[] areaHosts = new String[count];
			for (int i = 0; i < count; i++) {
				areaIds[i] = reader.readShort();
				areaPorts[i] = reader.readShort();
				areaNames[i] = reader.readText();
				areaHosts[i] = reader.readPrefixedText();
			}
			LoginScreen.areaIds = areaIds;
			LoginScreen.areaHosts = areaHosts;
			LoginScreen.areaNames = areaNames;
			LoginScreen.areaPorts = areaPorts;
		}
	}

	public static void ackSiegeFlags(byte result) {
		// Stores the flags result and raises its ready flag.
		GameState.setFlagsResult(result);
		GameState.setFlagsReady(true);
	}

	public static void applyTaxCollect(byte result, PacketReader reader) {
		GameState.setTaxResult(result);
		if (result == 0) {
			// On success the collected tax int is stored and a second int is dropped.
			GameState.setTaxCollected(reader.readInt());
			reader.readInt();
		}
		GameState.setTaxReady(true);
	}

	public static void applyTributeInfo(byte result, PacketReader reader) {
		GameState.setTributeResult(result);
		if (result == 0) {
			// The days byte is followed by two dropped ints and an item list. A bonus flag then
			// follows, and a value of 1 introduces a second block with the same layout.
			GameState.setDaysHeld(reader.readByte());
			reader.readInt();
			reader.readInt();
			byte itemCount;
			short[] itemIds = new short[itemCount = reader.readByte()];
			byte[] itemCounts = new byte[itemCount];
			for (byte i = 0; i < itemCount; i++) {
				itemIds[i] = reader.readShort();
				itemCounts[i] = reader.readByte();
			}
			GameState.setTributeItemCount(itemCount);
			GameState.setTributeItemIds(itemIds);
			GameState.setTributeItemCounts(itemCounts);
			byte hasNext;
			GameState.setHasBonus(hasNext = reader.readByte());
			if (hasNext == 1) {
				GameState.setBonusDays(reader.readByte());
				reader.readInt();
				reader.readInt();
				byte nextCount;
				short[] nextItemIds = new short[nextCount = reader.readByte()];
				byte[] nextItemCounts = new byte[nextCount];
				for (byte i = 0; i < nextCount; i++) {
					nextItemIds[i] = reader.readShort();
					nextItemCounts[i] = reader.readByte();
				}
				GameState.setBonusItemCount(nextCount);
				GameState.setBonusItemIds(nextItemIds);
				GameState.setBonusItemCounts(nextItemCounts);
			}
		}
		GameState.setTributeReady(true);
	}

	public static void applyTributeClaim(byte result, PacketReader reader) {
		GameState.setClaimResult(result);
		if (result == 0) {
			GameState.setClaimMoney(reader.readInt());
			GameState.setClaimExp(reader.readInt());
		}
		GameState.setClaimReady(true);
	}

	public static void applySiegeOwner(byte result, PacketReader reader) {
		GameState.setLordResult(result);
		if (result == 0) {
			// Lord details: an int, a short and a text are dropped before the guild name, then a
			// byte and an int are dropped. A challenger flag of 1 adds the day, hour and minute
			// and the challenger's guild name among further dropped fields.
			reader.readInt();
			reader.readShort();
			reader.readText();
			GameState.setLordGuildName(reader.readText());
			reader.readByte();
			reader.readInt();
			byte hasChallenger;
			GameState.setHasChallenger(hasChallenger = reader.readByte());
			if (hasChallenger == 1) {
				GameState.setChallengeToday(reader.readByte());
				GameState.setChallengeHour(reader.readByte());
				GameState.setChallengeMinute(reader.readByte());
				reader.readInt();
				reader.readShort();
				reader.readText();
				GameState.setChallengerGuildName(reader.readText());
				reader.readShort();
			}
		}
		GameState.setLordReady(true);
	}

	public static void applySiegeApplicants(byte result, PacketReader reader) {
		if (result == 0) {
			byte count;
			// Applicant names only, stored with their count as the rank list.
			String[] names = new String[count = reader.readByte()];
			for (byte i = 0; i < count; i++) {
				names[i] = reader.readText();
			}
			GameState.setRankTotal(count);
			GameState.setRankNames(names);
		}
		GameState.setRankReady(true);
	}

	public static void ackCityWarEntry(byte result) {
		// Stores the entry result and raises its ready flag.
		GameState.setEnterResult(result);
		GameState.setEnterReady(true);
	}

	public static void applySiegeApplication(byte result, PacketReader reader) {
		GameState.setApplyResult(result);
		if (result == 0) {
			// On success the city id int is stored.
			GameState.setSiegeCityId(reader.readInt());
		}
		GameState.setApplyReady(true);
	}

	public static void ackSiegeStart() {
		// State 1 is cleared back to -1 by showSiegeResult or by any map change reply.
		GameState.setSiegeState((byte) 1);
	}

	public static void showSiegeResult(PacketReader reader) {
		GameState.setSiegeState((byte) -1);
		String winnerName = reader.readText();
		byte winnerAlive = reader.readByte();
		byte winnerDead = reader.readByte();
		String loserName = reader.readText();
		byte loserAlive = reader.readByte();
		byte loserDead = reader.readByte();
		StringBuffer buffer;
		(buffer = new StringBuffer()).append("\u653b\u57ce\u6218\u80dc\u5229\u65b9:");
		// The parts are joined with the marker /m, and the whole string goes to
		// UiPanel.showMessageBox as it is.
		buffer.append("/m");
		buffer.append(winnerName);
		buffer.append("/m");
		buffer.append("\u5b58\u6d3b\u4eba\u6570:");
		buffer.append("/m");
		buffer.append(winnerName);
		buffer.append(": ");
		buffer.append(winnerAlive);
		buffer.append("\u4eba");
		buffer.append("/m");
		buffer.append(loserName);
		buffer.append(": ");
		buffer.append(loserAlive);
		buffer.append("\u4eba");
		buffer.append("/m");
		buffer.append("\u6b7b\u4ea1\u4eba\u6570:");
		buffer.append("/m");
		buffer.append(winnerName);
		buffer.append(": ");
		buffer.append(winnerDead);
		buffer.append("\u4eba");
		buffer.append("/m");
		buffer.append(loserName);
		buffer.append(": ");
		buffer.append(loserDead);
		buffer.append("\u4eba");
		UiPanel.showMessageBox(buffer.toString(), (byte) 2);
		// The dialog-showing flag is raised after the box is opened.
		GameController.setDialogShowing(true);
	}

	public static void ackGuildTransfer(byte result) {
		// Stores the transfer result and raises its ready flag.
		GuildData2.setTransferResult(result);
		GuildData2.setTransferResultReady(true);
	}

	public static void applyUpgradeCosts(byte result, PacketReader reader) {
		byte count;
		// Each entry is a byte and an int, stored as slot levels and slot costs with their count.
		byte[] types = new byte[count = reader.readByte()];
		int[] values = new int[count];
		for (byte i = 0; i < count; i++) {
			types[i] = reader.readByte();
			values[i] = reader.readInt();
		}
		EquipUpgradeData.setSlotCount(count);
		EquipUpgradeData.setSlotLevels(types);
		EquipUpgradeData.setSlotCosts(values);
		EquipUpgradeData.setCostTableReady(true);
	}

	public static void applyMoneyUpgrade(byte result, PacketReader reader) {
		EquipUpgradeData.setResultCode(result);
		// Results 0 and 1 carry the money left, and only result 0 then carries the upgraded item,
		// so the two reads keep this order.
		if (result == 0 || result == 1) {
			EquipUpgradeData.setUpgradeMoneyLeft(reader.readInt());
		}
		if (result == 0) {
			EquipUpgradeData.setResultItem(PacketCodec.readItem(reader));
		}
		EquipUpgradeData.setResultReady(true);
	}

	public static void applyPetExchangeList(byte result, PacketReader reader) {
		byte count;
		String[] names = new String[count = reader.readByte()];
		byte[] flags = new byte[count];
		// Each offer is a name and a byte; the byte is stored through setOfferCosts.
		for (byte i = 0; i < count; i++) {
			names[i] = reader.readText();
			flags[i] = reader.readByte();
		}
		BattleState.setOfferCount(count);
		BattleState.setOfferNames(names);
		BattleState.setOfferCosts(flags);
		BattleState.setOfferListReady(true);
	}

	public static void ackPetExchange(byte result) {
		// Stores the exchange result and raises its ready flag.
		BattleState.setExchangeResult(result);
		BattleState.setExchangeReady(true);
	}

	public static void applyPetList(byte result, PacketReader reader) {
		byte count;
		byte[] types = new byte[count = reader.readByte()];
		PetData[] pets = new PetData[count];
		ItemInfo[] beasts = new ItemInfo[count];
		// For each index exactly one of pets and beasts is filled, chosen by the type byte, and
		// the other stays null.
		for (byte i = 0; i < count; i++) {
			byte type = reader.readByte();
			types[i] = type;
			// types 0 and 1 carry pet data, the rest beast data
			if (type != 0 && type != 1) {
				beasts[i] = PacketCodec.readBeastInfo(reader);
			} else {
				pets[i] = PacketCodec.readPetInfo(reader);
			}
		}
		BattleState.setPetCount(count);
		BattleState.setPetTypes(types);
		BattleState.setPets(pets);
		BattleState.setBeasts(beasts);
		BattleState.setPetListReady(true);
	}

	public static void skipMountData(byte result, PacketReader reader) {
		// Reads the mount payload on success and discards it, keeping the reader aligned past it.
		if (result == 0) {
			byte type;
			if ((type = reader.readByte()) == 0 || type == 1) {
				PacketCodec.readPetInfo(reader);
				return;
			}
			PacketCodec.readBeastInfo(reader);
		}
	}

	public static void applyPetFeed(byte result, PacketReader reader) {
		BattleState.setFeedResult(result);
		if (result == 0) {
			byte type = reader.readByte();
			// The unused member of the pet and beast pair is stored as null, so the screen picks
			// the filled one by the stored type.
			PetData pet = null;
			ItemInfo beast = null;
			if (type != 0 && type != 1) {
				beast = PacketCodec.readBeastInfo(reader);
			} else {
				pet = PacketCodec.readPetInfo(reader);
			}
			BattleState.setFedType(type);
			BattleState.setFedPet(pet);
			BattleState.setFedBeast(beast);
		}
		BattleState.setFeedReady(true);
	}

	public static void applyPetUpgrade(byte result, PacketReader reader) {
		BattleState.setUpgradeResult(result);
		if (result == 0) {
			byte type = reader.readByte();
			PetData pet = null;
			ItemInfo beast = null;
			if (type != 0 && type != 1) {
				beast = PacketCodec.readBeastInfo(reader);
			} else {
				pet = PacketCodec.readPetInfo(reader);
			}
			BattleState.setUpgradedType(type);
			BattleState.setUpgradedPet(pet);
			BattleState.setUpgradedBeast(beast);
			// On success the money left follows the pet data.
			BattleState.setUpgradeMoneyLeft(reader.readInt());
		}
		BattleState.setUpgradeReady(true);
	}

	public static void ackPetDiscard(byte result) {
		// Stores the discard result and raises its ready flag.
		BattleState.setDiscardResult(result);
		BattleState.setDiscardReady(true);
	}

	public static void applyPetIdentify(byte result, PacketReader reader) {
		BattleState.setIdentifyResult(result);
		if (result == 0) {
			byte type = reader.readByte();
			PetData pet = null;
			ItemInfo beast = null;
			if (type != 0 && type != 1) {
				beast = PacketCodec.readBeastInfo(reader);
			} else {
				pet = PacketCodec.readPetInfo(reader);
			}
			BattleState.setIdentifiedType(type);
			BattleState.setIdentifiedPet(pet);
			BattleState.setIdentifiedBeast(beast);
		}
		BattleState.setIdentifyReady(true);
	}

	public static void applyPetEvolve(byte result, PacketReader reader) {
		BattleState.setEvolveResult(result);
		// Results 0 and 7 carry the money left first, then a type byte and its pet or beast data.
		if (result == 0 || result == 7) {
			BattleState.setEvolveMoneyLeft(reader.readInt());
			byte type = reader.readByte();
			PetData pet = null;
			ItemInfo beast = null;
			if (type != 0 && type != 1) {
				beast = PacketCodec.readBeastInfo(reader);
			} else {
				pet = PacketCodec.readPetInfo(reader);
			}
			BattleState.setEvolvedType(type);
			BattleState.setEvolvedPet(pet);
			BattleState.setEvolvedBeast(beast);
		}
		BattleState.setEvolveReady(true);
	}

	public static void applyPetRebirth(byte result, PacketReader reader) {
		BattleState.setRebirthResult(result);
		// Same layout as applyPetEvolve for results 0 and 7.
		if (result == 0 || result == 7) {
			BattleState.setRebirthMoneyLeft(reader.readInt());
			byte type = reader.readByte();
			PetData pet = null;
			ItemInfo beast = null;
			if (type != 0 && type != 1) {
				beast = PacketCodec.readBeastInfo(reader);
			} else {
				pet = PacketCodec.readPetInfo(reader);
			}
			BattleState.setRebornType(type);
			BattleState.setRebornPet(pet);
			BattleState.setRebornBeast(beast);
		}
		BattleState.setRebirthReady(true);
	}

	public static void applyPetRename(byte result, PacketReader reader) {
		BattleState.setRenameResult(result);
		if (result == 0) {
			// On success the new name text is followed by a byte, stored as the rename gem used.
			BattleState.setNewName(reader.readText());
			BattleState.setRenameGemUsed(reader.readByte());
		}
		BattleState.setRenameReady(true);
	}

	public static byte getFailedSends() {
		return failedSends;
	}

	public static void setFailedSends(byte value) {
		failedSends = value;
	}

	/**
	 * The byte count wraps from 127 to -128. totalFailedSends counts in parallel as an int.
	 */
	public static void countFailedSend() {
		failedSends++;
		totalFailedSends++;
	}

	public static void skipStatusUpdate(byte result, PacketReader reader) {
		// On success two ints are read and dropped, keeping the reader aligned.
		if (result == 0) {
			reader.readInt();
			reader.readInt();
		}
	}

	public static void skipScoreUpdate(byte result, PacketReader reader) {
		// On success a byte and an int are read and dropped.
		if (result == 0) {
			reader.readByte();
			reader.readInt();
		}
	}
}
