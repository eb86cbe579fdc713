/*
 * Owns the game's sub-screens, each addressed by a numeric screen id, and forwards update, key and
 * paint calls to the one that screenId selects. setScreen makes a screen current: it clears
 * pending key state, loads the images that id needs, then creates the screen object on first use
 * and calls its opening method. clearScreen releases those images and drops the object, so the
 * next setScreen builds a fresh one. Every dispatch checks the object for null, so an id whose
 * object was never created or was cleared does nothing. Id 16 has no object and only shows the
 * shared message box, while id 6 hands the display to a separate chat Form.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Graphics;

public final class ScreenManager {
    /**
     * Starts at -1, which matches no branch. Ids 10, 13, 14, 17 and 18 also have no branch, so
     * update, handleKey and paint do nothing for them.
     */
    public int screenId;
    public GameController controller;
    /**
     * Each constructor call stores itself here, so getInstance returns null until a ScreenManager
     * is built and the latest one after that.
     */
    private static ScreenManager instance;
    private FriendListView friendList;
    private ChannelNames channelList;
    private PlayerMenu mapPlayerList;
    private ChatForm chatForm;
    private MapScreen chatRoom;
    private AbilityWashView attributeScreen;
    private TradeScreen questLog;
    private RankScreen tradeWindow;
    private TeamMenu teamMenu;
    private PlayFlow playerView;
    private SocialMenu guildMembers;
    private FriendScreen guildInfo;
    private PetStatsScreen talentScreen;
    private PetActionScreen petScreen;
    public UserMenu2 userMenu;
    public UserMenu roleMenu;
    public MenuController equipScreen;
    public SkillScreen skillScreen;
    public ItemBagMenu bagScreen;
    public UserMenuScreen guildMenu;
    private static int chatOpener = 4;

    /**
     * No screen is current until setScreen or switchScreen assigns an id.
     */
    public ScreenManager() {
        instance = this;
        screenId = -1;
    }

    public static ScreenManager getInstance() {
        return instance;
    }

    /**
     * Does the per-tick work for the current screen. Ids 1, 6, 19 and 22 return without work even
     * when their object exists, and id 16 has nothing to update.
     */
    public final void update() {
        if (screenId == 0) {
            if (userMenu != null) {
                // UserMenu2.updateMenuItems, ChannelNames.update and PlayerMenu.requestRepaint are
                // static calls. For ids 0, 4 and 5 the non-null field only serves as the check
                // that the screen is open.
                UserMenu2.updateMenuItems();
                return;
            }
        } else if (screenId == 1) {
            if (roleMenu != null) {
                return;
            }
        } else if (screenId == 2) {
            if (equipScreen != null) {
                equipScreen.update();
                return;
            }
        } else if (screenId == 3) {
            if (friendList != null) {
                friendList.update();
                return;
            }
        } else if (screenId == 4) {
            if (channelList != null) {
                ChannelNames.update();
                return;
            }
        } else if (screenId == 5) {
            if (mapPlayerList != null) {
                PlayerMenu.requestRepaint();
                return;
            }
        } else if (screenId == 6) {
            if (chatForm != null) {
                return;
            }
        } else if (screenId == 7) {
            if (chatRoom != null) {
                chatRoom.update();
                return;
            }
        } else if (screenId == 8) {
            // Some screens take their per-tick work from a method other than update:
            // handleWashResult for 8, processResult for 11 and showStats for 24.
            if (attributeScreen != null) {
                attributeScreen.handleWashResult();
                return;
            }
        } else if (screenId == 9) {
            if (questLog != null) {
                questLog.update();
                return;
            }
        } else if (screenId == 11) {
            if (bagScreen != null) {
                bagScreen.processResult();
                return;
            }
        } else if (screenId == 12) {
            if (skillScreen != null) {
                skillScreen.update();
                return;
            }
        } else if (screenId == 15) {
            if (tradeWindow != null) {
                tradeWindow.update();
                return;
            }
        } else if (screenId != 16) {
            if (screenId == 19) {
                if (teamMenu != null) {
                    return;
                }
            } else if (screenId == 20) {
                if (playerView != null) {
                    playerView.update();
                    return;
                }
            } else if (screenId == 21) {
                if (guildMembers != null) {
                    guildMembers.update();
                    return;
                }
            } else if (screenId == 22) {
                if (guildMenu != null) {
                    return;
                }
            } else if (screenId == 23) {
                if (guildInfo != null) {
                    guildInfo.update();
                    return;
                }
            } else if (screenId == 24) {
                if (talentScreen != null) {
                    talentScreen.showStats();
                    return;
                }
            } else if (screenId == 25 && petScreen != null) {
                petScreen.update();
            }
        }
    }

    /**
     * Routes a key to the current screen. Id 6 is skipped because setScreen put the chat form on
     * the display, so keys for that screen do not come through here.
     */
    public final void handleKey(int key) {
        if (screenId == 0) {
            if (userMenu != null) {
                userMenu.handleKey(key);
                return;
            }
        } else if (screenId == 1) {
            if (roleMenu != null) {
                roleMenu.handleKey(key);
                return;
            }
        } else if (screenId == 2) {
            if (equipScreen != null) {
                equipScreen.onKey(key);
                return;
            }
        } else if (screenId == 3) {
            if (friendList != null) {
                friendList.handleKey(key);
                return;
            }
        } else if (screenId == 4) {
            if (channelList != null) {
                channelList.handleKey(key);
                return;
            }
        } else if (screenId == 5) {
            if (mapPlayerList != null) {
                mapPlayerList.handleKey(key);
                return;
            }
        } else if (screenId != 6) {
            if (screenId == 7) {
                if (chatRoom != null) {
                    chatRoom.handleKey(key);
                    return;
                }
            } else if (screenId == 8) {
                if (attributeScreen != null) {
                    attributeScreen.handleKey(key);
                    return;
                }
            } else if (screenId == 9) {
                if (questLog != null) {
                    questLog.handleKey(key);
                    return;
                }
            } else if (screenId == 11) {
                if (bagScreen != null) {
                    bagScreen.onKey(key);
                    return;
                }
            } else if (screenId == 12) {
                if (skillScreen != null) {
                    skillScreen.onKey(key);
                    return;
                }
            } else if (screenId == 15) {
                if (tradeWindow != null) {
                    tradeWindow.handleKey(key);
                    return;
                }
            } else {
                if (screenId == 16) {
                    // Id 16 has no screen object, so its keys go to onReturnKey, which closes the
                    // message overlay.
                    onReturnKey(key);
                    return;
                }
                if (screenId == 19) {
                    if (teamMenu != null) {
                        teamMenu.handleKey(key);
                        return;
                    }
                } else if (screenId == 20) {
                    if (playerView != null) {
                        playerView.onKey(key);
                        return;
                    }
                } else if (screenId == 21) {
                    if (guildMembers != null) {
                        guildMembers.handleKey(key);
                        return;
                    }
                } else if (screenId == 22) {
                    if (guildMenu != null) {
                        guildMenu.handleKey(key);
                        return;
                    }
                } else if (screenId == 23) {
                    if (guildInfo != null) {
                        guildInfo.handleKey(key);
                        return;
                    }
                } else if (screenId == 24) {
                    if (talentScreen != null) {
                        talentScreen.handleKey(key);
                        return;
                    }
                } else if (screenId == 25 && petScreen != null) {
                    petScreen.handleKey(key);
                }
            }
        }
    }

    /**
     * Draws the current screen. The menu screens 0, 1 and 22 are painted with false as their
     * second argument. Id 6 draws nothing here because the chat form is on the display instead.
     */
    public final void paint(Graphics graphics) {
        if (screenId == 0) {
            if (userMenu != null) {
                userMenu.paint(graphics, false);
                return;
            }
        } else if (screenId == 1) {
            if (roleMenu != null) {
                roleMenu.paint(graphics, false);
                return;
            }
        } else if (screenId == 2) {
            if (equipScreen != null) {
                equipScreen.paint(graphics);
                return;
            }
        } else if (screenId == 3) {
            if (friendList != null) {
                friendList.draw(graphics);
                return;
            }
        } else if (screenId == 4) {
            if (channelList != null) {
                channelList.draw(graphics);
                return;
            }
        } else if (screenId == 5) {
            if (mapPlayerList != null) {
                mapPlayerList.paint(graphics);
                return;
            }
        } else if (screenId != 6) {
            if (screenId == 7) {
                if (chatRoom != null) {
                    chatRoom.paint(graphics);
                    return;
                }
            } else if (screenId == 8) {
                if (attributeScreen != null) {
                    attributeScreen.draw(graphics);
                    return;
                }
            } else if (screenId == 9) {
                if (questLog != null) {
                    questLog.paint(graphics);
                    return;
                }
            } else if (screenId == 11) {
                if (bagScreen != null) {
                    bagScreen.paint(graphics);
                    return;
                }
            } else if (screenId == 12) {
                if (skillScreen != null) {
                    skillScreen.paint(graphics);
                    return;
                }
            } else if (screenId == 15) {
                if (tradeWindow != null) {
                    tradeWindow.paint(graphics);
                    return;
                }
            } else {
                if (screenId == 16) {
                    paintOverlay(graphics);
                    return;
                }
                if (screenId == 19) {
                    if (teamMenu != null) {
                        teamMenu.render(graphics);
                        return;
                    }
                } else if (screenId == 20) {
                    if (playerView != null) {
                        playerView.paint(graphics);
                        return;
                    }
                } else if (screenId == 21) {
                    if (guildMembers != null) {
                        guildMembers.paint(graphics);
                        return;
                    }
                } else if (screenId == 22) {
                    if (guildMenu != null) {
                        guildMenu.paint(graphics, false);
                        return;
                    }
                } else if (screenId == 23) {
                    if (guildInfo != null) {
                        guildInfo.paint(graphics);
                        return;
                    }
                } else if (screenId == 24) {
                    if (talentScreen != null) {
                        talentScreen.paint(graphics);
                        return;
                    }
                } else if (screenId == 25 && petScreen != null) {
                    petScreen.paint(graphics);
                }
            }
        }
    }

    // From screen 8 on, the current screen id is tested instead of the argument.
    private void loadScreenData(int id) {
        // Image sets per id: 5 player icons, 7 emoticons, 8 attribute images plus skill icons and
        // cursor, 15 item images, 19 mark image, 25 attribute images. Id 11 and all other ids load
        // nothing. setScreen and switchScreen assign screenId = id before calling this, so on
        // those paths the argument and screenId agree.
        if (id == 5) {
            DrawHelper.loadPlayerIcons();
            return;
        }
        if (id == 7) {
            DrawHelper.loadEmoticonImage();
            return;
        }
        if (screenId == 8) {
            DrawHelper.loadAttributeImages();
            DrawHelper.loadSkillIcons();
            DrawHelper.loadCursor();
            return;
        }
        if (screenId != 11) {
            if (screenId == 15) {
                DrawHelper.loadItemImages();
                return;
            }
            if (screenId == 19) {
                DrawHelper.loadMarkImage();
                return;
            }
            if (screenId == 25) {
                DrawHelper.loadAttributeImages();
            }
        }
    }

    /**
     * Releases the same image sets that loadScreenData loads for each id. Because ids 8 and up are
     * tested against screenId, clearScreen frees those images only while screenId still names that
     * screen. For example, clearScreen(5) frees the player icons whatever screen is current.
     */
    private void releaseScreenData(int id) {
        if (id == 5) {
            DrawHelper.releasePlayerIcons();
            return;
        }
        if (id == 7) {
            DrawHelper.releaseEmoticonImage();
            return;
        }
        if (screenId == 8) {
            DrawHelper.releaseAttributeImages();
            DrawHelper.releaseSkillIcons();
            DrawHelper.releaseCursor();
            return;
        }
        if (screenId != 11) {
            if (screenId == 15) {
                DrawHelper.releaseItemImages();
                return;
            }
            if (screenId == 19) {
                DrawHelper.releaseMarkImage();
                return;
            }
            if (screenId == 25) {
                DrawHelper.releaseAttributeImages();
            }
        }
    }

    public final void setScreen(int id) {
        // Clearing the last action, last key code and key-down flag keeps a key still held on the
        // previous screen from reaching the new one.
        GameCanvas.lastAction = -1;
        GameCanvas.lastKeyCode = -1;
        GameCanvas.keyDown = false;
        screenId = id;
        // The images are loaded before the screen object is created or reopened.
        loadScreenData(id);
        if (screenId == 0) {
            // Screen objects are created lazily and reused on later visits until clearScreen drops
            // them. Their opening method (open, reset, loadIcons and so on) runs on every visit.
            // For example, setScreen(8) loads the attribute images, skill icons and cursor, builds
            // AbilityWashView if it is null, and calls reset.
            if (userMenu == null) {
                userMenu = new UserMenu2(this);
            }
            userMenu.loadIcons();
            return;
        }
        if (screenId == 4) {
            if (channelList == null) {
                channelList = new ChannelNames(this);
            }
            channelList.open();
            return;
        }
        if (screenId == 3) {
            if (friendList == null) {
                friendList = new FriendListView(this);
            }
            friendList.open();
            return;
        }
        if (screenId == 2) {
            if (equipScreen == null) {
                equipScreen = new MenuController(this);
            }
            equipScreen.open();
            return;
        }
        if (screenId == 1) {
            if (roleMenu == null) {
                roleMenu = new UserMenu(this);
            }
            roleMenu.loadIcons();
            return;
        }
        if (screenId == 5) {
            if (mapPlayerList == null) {
                mapPlayerList = new PlayerMenu(this);
            }
            mapPlayerList.loadPlayers();
            return;
        }
        if (screenId == 6) {
            if (chatForm == null) {
                chatForm = new ChatForm(this);
            }
            chatForm.rebuildItems();
            GameCanvas.lastAction = -1;
            // The display switches to the chat form. While id 6 is current, update, handleKey and
            // paint do nothing here.
            Tumo2MIDlet.display.setCurrent(chatForm);
            return;
        }
        if (screenId == 7) {
            if (chatRoom == null) {
                chatRoom = new MapScreen(this);
            }
            chatRoom.open();
            return;
        }
        if (screenId == 8) {
            if (attributeScreen == null) {
                attributeScreen = new AbilityWashView(this);
            }
            attributeScreen.reset();
            return;
        }
        if (screenId == 9) {
            if (questLog == null) {
                questLog = new TradeScreen(this);
            }
            questLog.open();
            return;
        }
        if (screenId == 11) {
            if (bagScreen == null) {
                bagScreen = new ItemBagMenu(this);
            }
            bagScreen.reset();
            return;
        }
        if (screenId == 12) {
            if (skillScreen == null) {
                skillScreen = new SkillScreen(this);
            }
            skillScreen.reset();
            return;
        }
        if (screenId == 15) {
            if (tradeWindow == null) {
                tradeWindow = new RankScreen(this);
            }
            tradeWindow.reset();
            return;
        }
        // Id 16 builds no object. It only sets screenId, so update is idle, keys go to onReturnKey
        // and paint shows the message box.
        if (screenId != 16) {
            if (screenId == 19) {
                if (teamMenu == null) {
                    teamMenu = new TeamMenu(this);
                }
                teamMenu.open();
                return;
            }
            if (screenId == 20) {
                if (playerView == null) {
                    playerView = new PlayFlow(this);
                }
                playerView.open();
                return;
            }
            if (screenId == 21) {
                if (guildMembers == null) {
                    guildMembers = new SocialMenu(this);
                }
                guildMembers.open();
                return;
            }
            if (screenId == 22) {
                if (guildMenu == null) {
                    guildMenu = new UserMenuScreen(this);
                }
                guildMenu.loadImages();
                return;
            }
            if (screenId == 23) {
                if (guildInfo == null) {
                    guildInfo = new FriendScreen(this);
                }
                guildInfo.open();
                return;
            }
            if (screenId == 24) {
                if (talentScreen == null) {
                    talentScreen = new PetStatsScreen(this);
                }
                talentScreen.reset();
                return;
            }
            if (screenId == 25) {
                if (petScreen == null) {
                    petScreen = new PetActionScreen(this);
                }
                petScreen.reset();
            }
        }
    }

    /**
     * Changes the id and loads images like setScreen, but leaves the key state as it is. Only ids
     * 3, 9, 5 and 19 get object work, and each calls release, refresh, loadPlayers or update
     * rather than the opening method. Any other id only gets screenId and images, and a screen
     * never built here stays null, so dispatch skips it.
     */
    public final void switchScreen(int id) {
        screenId = id;
        loadScreenData(id);
        if (screenId == 3) {
            if (friendList == null) {
                friendList = new FriendListView(this);
            }
            friendList.release();
            return;
        }
        if (screenId == 9) {
            if (questLog == null) {
                questLog = new TradeScreen(this);
            }
            questLog.refresh();
            return;
        }
        if (screenId == 5) {
            if (mapPlayerList == null) {
                mapPlayerList = new PlayerMenu(this);
            }
            mapPlayerList.loadPlayers();
            return;
        }
        if (screenId == 19) {
            if (teamMenu == null) {
                teamMenu = new TeamMenu(this);
            }
            teamMenu.update();
        }
    }

    /**
     * Ids 0 to 7 choose the field from the argument, while ids 8 and up use the current screenId,
     * as releaseScreenData does. Setting a field to null makes the next setScreen for that id
     * construct a new object.
     */
    public final void clearScreen(int id) {
        releaseScreenData(id);
        if (id == 0) {
            userMenu = null;
            return;
        }
        if (id == 4) {
            channelList = null;
            return;
        }
        if (id == 3) {
            friendList = null;
            return;
        }
        if (id == 2) {
            equipScreen = null;
            return;
        }
        if (id == 1) {
            roleMenu = null;
            return;
        }
        if (id == 5) {
            mapPlayerList = null;
            return;
        }
        if (id == 6) {
            chatForm = null;
            return;
        }
        if (id == 7) {
            chatRoom = null;
            return;
        }
        if (screenId == 8) {
            attributeScreen = null;
            return;
        }
        if (screenId == 9) {
            questLog = null;
            return;
        }
        if (screenId == 11) {
            bagScreen = null;
            return;
        }
        if (screenId == 12) {
            skillScreen = null;
            return;
        }
        if (screenId == 15) {
            tradeWindow = null;
            return;
        }
        if (screenId != 16) {
            if (screenId == 19) {
                teamMenu = null;
                return;
            }
            if (screenId == 20) {
                playerView = null;
                return;
            }
            if (screenId == 21) {
                guildMembers = null;
                return;
            }
            if (screenId == 22) {
                guildMenu = null;
                return;
            }
            if (screenId == 23) {
                guildInfo = null;
                return;
            }
            if (screenId == 24) {
                talentScreen = null;
                return;
            }
            if (screenId == 25) {
                petScreen = null;
            }
        }
    }

    /**
     * Keys 5, 21 and 22 leave the overlay: clearScreen(16) runs first, then
     * GameController.setScene(1). Other keys keep the overlay showing.
     */
    private void onReturnKey(int key) {
        if (key == 5 || key == 21 || key == 22) {
            clearScreen(16);
            GameController.setScene(1);
        }
    }

    /**
     * Draws only the shared message box, showing whatever UiPanel currently holds for it.
     */
    private static void paintOverlay(Graphics graphics) {
        UiPanel.drawMessageBox(graphics);
    }

    /**
     * chatOpener starts at 4. This class only stores it; other code reads it through
     * getChatOpener().
     */
    public static void setChatOpener(int id) {
        ScreenManager.chatOpener = id;
    }

    public static int getChatOpener() {
        return chatOpener;
    }
}
