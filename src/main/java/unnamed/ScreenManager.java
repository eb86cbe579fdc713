package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Dispatches update, key and paint calls to the screen object for the current screenId. Screens
 * are created lazily in setScreen or switchScreen, and are reused until clearScreen drops them. An
 * id with no branch (-1, 10, 13, 14, 17, 18), or with a null screen object, does nothing.
 */
public final class ScreenManager {
    public int screenId;
    public GameController navigator;
    private static ScreenManager instance;
    private FriendListView listScreen;
    private ChannelNames detailScreen;
    private PlayerMenu bagScreen;
    private ChatForm inputScreen;
    private MapScreen mapScreen;
    private AbilityWashView dialogScreen;
    private TradeScreen tradeScreen;
    private RankScreen rankScreen;
    private TeamMenu mailScreen;
    private PlayFlow guildScreen;
    private SocialMenu arenaScreen;
    private FriendScreen friendScreen;
    private PetStatsScreen taskScreen;
    private PetActionScreen gameScreen;
    public UserMenu2 titleScreen;
    public UserMenu menuScreen;
    public MenuController itemScreen;
    public SkillScreen shopScreen;
    public ItemBagMenu settingsScreen;
    public UserMenuScreen helpScreen;
    private static int mode = 4;

    public ScreenManager() {
        // getInstance returns null until a ScreenManager has been constructed. A second
        // construction replaces the stored instance.
        instance = this;
        screenId = -1;
    }

    public static ScreenManager getInstance() {
        return instance;
    }

    /**
     * Screens 1, 6, 19 and 22 have no per-tick work. Screen 16 has no object and is only a message
     * box.
     */
    public final void update() {
        if (screenId == 0) {
            if (titleScreen != null) {
                UserMenu2.refreshMenu();
                return;
            }
        } else if (screenId == 1) {
            if (menuScreen != null) {
                return;
            }
        } else if (screenId == 2) {
            if (itemScreen != null) {
                itemScreen.update();
                return;
            }
        } else if (screenId == 3) {
            if (listScreen != null) {
                listScreen.update();
                return;
            }
        } else if (screenId == 4) {
            if (detailScreen != null) {
                ChannelNames.update();
                return;
            }
        } else if (screenId == 5) {
            if (bagScreen != null) {
                PlayerMenu.requestRepaint();
                return;
            }
        } else if (screenId == 6) {
            if (inputScreen != null) {
                return;
            }
        } else if (screenId == 7) {
            if (mapScreen != null) {
                mapScreen.update();
                return;
            }
        } else if (screenId == 8) {
            if (dialogScreen != null) {
                dialogScreen.handleWashResult();
                return;
            }
        } else if (screenId == 9) {
            if (tradeScreen != null) {
                tradeScreen.update();
                return;
            }
        } else if (screenId == 11) {
            if (settingsScreen != null) {
                settingsScreen.processResult();
                return;
            }
        } else if (screenId == 12) {
            if (shopScreen != null) {
                shopScreen.update();
                return;
            }
        } else if (screenId == 15) {
            if (rankScreen != null) {
                rankScreen.update();
                return;
            }
        } else if (screenId != 16) {
            if (screenId == 19) {
                if (mailScreen != null) {
                    return;
                }
            } else if (screenId == 20) {
                if (guildScreen != null) {
                    guildScreen.update();
                    return;
                }
            } else if (screenId == 21) {
                if (arenaScreen != null) {
                    arenaScreen.update();
                    return;
                }
            } else if (screenId == 22) {
                if (helpScreen != null) {
                    return;
                }
            } else if (screenId == 23) {
                if (friendScreen != null) {
                    friendScreen.update();
                    return;
                }
            } else if (screenId == 24) {
                if (taskScreen != null) {
                    taskScreen.showStats();
                    return;
                }
            } else if (screenId == 25 && gameScreen != null) {
                gameScreen.update();
            }
        }
    }

    /**
     * Screen 6 is an LCDUI form that receives its own commands, so it gets no canvas keys.
     */
    public final void handleKey(int key) {
        if (screenId == 0) {
            if (titleScreen != null) {
                titleScreen.handleKey(key);
                return;
            }
        } else if (screenId == 1) {
            if (menuScreen != null) {
                menuScreen.handleKey(key);
                return;
            }
        } else if (screenId == 2) {
            if (itemScreen != null) {
                itemScreen.onKey(key);
                return;
            }
        } else if (screenId == 3) {
            if (listScreen != null) {
                listScreen.handleKey(key);
                return;
            }
        } else if (screenId == 4) {
            if (detailScreen != null) {
                detailScreen.handleKey(key);
                return;
            }
        } else if (screenId == 5) {
            if (bagScreen != null) {
                bagScreen.handleKey(key);
                return;
            }
        } else if (screenId != 6) {
            if (screenId == 7) {
                if (mapScreen != null) {
                    mapScreen.handleKey(key);
                    return;
                }
            } else if (screenId == 8) {
                if (dialogScreen != null) {
                    dialogScreen.handleKey(key);
                    return;
                }
            } else if (screenId == 9) {
                if (tradeScreen != null) {
                    tradeScreen.handleKey(key);
                    return;
                }
            } else if (screenId == 11) {
                if (settingsScreen != null) {
                    settingsScreen.onKey(key);
                    return;
                }
            } else if (screenId == 12) {
                if (shopScreen != null) {
                    shopScreen.onKey(key);
                    return;
                }
            } else if (screenId == 15) {
                if (rankScreen != null) {
                    rankScreen.handleKey(key);
                    return;
                }
            } else {
                if (screenId == 16) {
                    // Screen 16 has no screen object, so its keys are handled here.
                    onReturnKey(key);
                    return;
                }
                if (screenId == 19) {
                    if (mailScreen != null) {
                        mailScreen.handleKey(key);
                        return;
                    }
                } else if (screenId == 20) {
                    if (guildScreen != null) {
                        guildScreen.onKey(key);
                        return;
                    }
                } else if (screenId == 21) {
                    if (arenaScreen != null) {
                        arenaScreen.handleKey(key);
                        return;
                    }
                } else if (screenId == 22) {
                    if (helpScreen != null) {
                        helpScreen.handleKey(key);
                        return;
                    }
                } else if (screenId == 23) {
                    if (friendScreen != null) {
                        friendScreen.handleKey(key);
                        return;
                    }
                } else if (screenId == 24) {
                    if (taskScreen != null) {
                        taskScreen.handleKey(key);
                        return;
                    }
                } else if (screenId == 25 && gameScreen != null) {
                    gameScreen.handleKey(key);
                }
            }
        }
    }

    /**
     * Screen 6 is shown on its own Displayable and is not painted on the canvas.
     */
    public final void paint(Graphics graphics) {
        if (screenId == 0) {
            if (titleScreen != null) {
                titleScreen.paint(graphics, false);
                return;
            }
        } else if (screenId == 1) {
            if (menuScreen != null) {
                menuScreen.paint(graphics, false);
                return;
            }
        } else if (screenId == 2) {
            if (itemScreen != null) {
                itemScreen.paint(graphics);
                return;
            }
        } else if (screenId == 3) {
            if (listScreen != null) {
                listScreen.draw(graphics);
                return;
            }
        } else if (screenId == 4) {
            if (detailScreen != null) {
                detailScreen.draw(graphics);
                return;
            }
        } else if (screenId == 5) {
            if (bagScreen != null) {
                bagScreen.paint(graphics);
                return;
            }
        } else if (screenId != 6) {
            if (screenId == 7) {
                if (mapScreen != null) {
                    mapScreen.paint(graphics);
                    return;
                }
            } else if (screenId == 8) {
                if (dialogScreen != null) {
                    dialogScreen.draw(graphics);
                    return;
                }
            } else if (screenId == 9) {
                if (tradeScreen != null) {
                    tradeScreen.paint(graphics);
                    return;
                }
            } else if (screenId == 11) {
                if (settingsScreen != null) {
                    settingsScreen.paint(graphics);
                    return;
                }
            } else if (screenId == 12) {
                if (shopScreen != null) {
                    shopScreen.paint(graphics);
                    return;
                }
            } else if (screenId == 15) {
                if (rankScreen != null) {
                    rankScreen.paint(graphics);
                    return;
                }
            } else {
                if (screenId == 16) {
                    paintOverlay(graphics);
                    return;
                }
                if (screenId == 19) {
                    if (mailScreen != null) {
                        mailScreen.render(graphics);
                        return;
                    }
                } else if (screenId == 20) {
                    if (guildScreen != null) {
                        guildScreen.paint(graphics);
                        return;
                    }
                } else if (screenId == 21) {
                    if (arenaScreen != null) {
                        arenaScreen.paint(graphics);
                        return;
                    }
                } else if (screenId == 22) {
                    if (helpScreen != null) {
                        helpScreen.paint(graphics, false);
                        return;
                    }
                } else if (screenId == 23) {
                    if (friendScreen != null) {
                        friendScreen.paint(graphics);
                        return;
                    }
                } else if (screenId == 24) {
                    if (taskScreen != null) {
                        taskScreen.paint(graphics);
                        return;
                    }
                } else if (screenId == 25 && gameScreen != null) {
                    gameScreen.paint(graphics);
                }
            }
        }
    }

    // From screen 8 on, the current screen id is tested instead of the argument.
    private void loadScreenData(int id) {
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
     * Mirrors loadScreenData: ids 5 and 7 test the argument, and from 8 on the current screenId is
     * tested.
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

    /**
     * Clears the last key state so a key held on the previous screen does not reach the new one.
     * Assets are loaded before the screen's entry method runs, because that method may use them.
     */
    public final void setScreen(int id) {
        GameCanvas.lastAction = -1;
        GameCanvas.lastKeyCode = -1;
        GameCanvas.keyDown = false;
        screenId = id;
        loadScreenData(id);
        if (screenId == 0) {
            if (titleScreen == null) {
                titleScreen = new UserMenu2(this);
            }
            titleScreen.loadIcons();
            return;
        }
        if (screenId == 4) {
            if (detailScreen == null) {
                detailScreen = new ChannelNames(this);
            }
            detailScreen.open();
            return;
        }
        if (screenId == 3) {
            if (listScreen == null) {
                listScreen = new FriendListView(this);
            }
            listScreen.open();
            return;
        }
        if (screenId == 2) {
            if (itemScreen == null) {
                itemScreen = new MenuController(this);
            }
            itemScreen.leave();
            return;
        }
        if (screenId == 1) {
            if (menuScreen == null) {
                menuScreen = new UserMenu(this);
            }
            menuScreen.loadIcons();
            return;
        }
        if (screenId == 5) {
            if (bagScreen == null) {
                bagScreen = new PlayerMenu(this);
            }
            bagScreen.loadPlayers();
            return;
        }
        if (screenId == 6) {
            if (inputScreen == null) {
                inputScreen = new ChatForm(this);
            }
            inputScreen.rebuildItems();
            // The form takes the display away from the canvas. The action is reset again so
            // nothing stale is processed on return.
            GameCanvas.lastAction = -1;
            Tumo2MIDlet.display.setCurrent(inputScreen);
            return;
        }
        if (screenId == 7) {
            if (mapScreen == null) {
                mapScreen = new MapScreen(this);
            }
            mapScreen.open();
            return;
        }
        if (screenId == 8) {
            if (dialogScreen == null) {
                dialogScreen = new AbilityWashView(this);
            }
            dialogScreen.reset();
            return;
        }
        if (screenId == 9) {
            if (tradeScreen == null) {
                tradeScreen = new TradeScreen(this);
            }
            tradeScreen.open();
            return;
        }
        if (screenId == 11) {
            if (settingsScreen == null) {
                settingsScreen = new ItemBagMenu(this);
            }
            settingsScreen.reset();
            return;
        }
        if (screenId == 12) {
            if (shopScreen == null) {
                shopScreen = new SkillScreen(this);
            }
            shopScreen.reset();
            return;
        }
        if (screenId == 15) {
            if (rankScreen == null) {
                rankScreen = new RankScreen(this);
            }
            rankScreen.reset();
            return;
        }
        if (screenId != 16) {
            if (screenId == 19) {
                if (mailScreen == null) {
                    mailScreen = new TeamMenu(this);
                }
                mailScreen.open();
                return;
            }
            if (screenId == 20) {
                if (guildScreen == null) {
                    guildScreen = new PlayFlow(this);
                }
                guildScreen.open();
                return;
            }
            if (screenId == 21) {
                if (arenaScreen == null) {
                    arenaScreen = new SocialMenu(this);
                }
                arenaScreen.open();
                return;
            }
            if (screenId == 22) {
                if (helpScreen == null) {
                    helpScreen = new UserMenuScreen(this);
                }
                helpScreen.loadImages();
                return;
            }
            if (screenId == 23) {
                if (friendScreen == null) {
                    friendScreen = new FriendScreen(this);
                }
                friendScreen.open();
                return;
            }
            if (screenId == 24) {
                if (taskScreen == null) {
                    taskScreen = new PetStatsScreen(this);
                }
                taskScreen.reset();
                return;
            }
            if (screenId == 25) {
                if (gameScreen == null) {
                    gameScreen = new PetActionScreen(this);
                }
                gameScreen.reset();
            }
        }
    }

    /**
     * Re-enters a screen through a different entry method than setScreen, for ids 3, 9, 5 and 19
     * only. It loads the same assets but keeps the current key state. Other ids only change
     * screenId.
     */
    public final void switchScreen(int id) {
        screenId = id;
        loadScreenData(id);
        if (screenId == 3) {
            if (listScreen == null) {
                listScreen = new FriendListView(this);
            }
            listScreen.release();
            return;
        }
        if (screenId == 9) {
            if (tradeScreen == null) {
                tradeScreen = new TradeScreen(this);
            }
            tradeScreen.refresh();
            return;
        }
        if (screenId == 5) {
            if (bagScreen == null) {
                bagScreen = new PlayerMenu(this);
            }
            bagScreen.loadPlayers();
            return;
        }
        if (screenId == 19) {
            if (mailScreen == null) {
                mailScreen = new TeamMenu(this);
            }
            mailScreen.update();
        }
    }

    /**
     * Releases assets and then drops the screen object, so the next setScreen creates a new one.
     * For ids 0 to 7, the argument picks the field. From 8 on, the current screenId picks it,
     * whatever id was passed.
     */
    public final void clearScreen(int id) {
        releaseScreenData(id);
        if (id == 0) {
            titleScreen = null;
            return;
        }
        if (id == 4) {
            detailScreen = null;
            return;
        }
        if (id == 3) {
            listScreen = null;
            return;
        }
        if (id == 2) {
            itemScreen = null;
            return;
        }
        if (id == 1) {
            menuScreen = null;
            return;
        }
        if (id == 5) {
            bagScreen = null;
            return;
        }
        if (id == 6) {
            inputScreen = null;
            return;
        }
        if (id == 7) {
            mapScreen = null;
            return;
        }
        if (screenId == 8) {
            dialogScreen = null;
            return;
        }
        if (screenId == 9) {
            tradeScreen = null;
            return;
        }
        if (screenId == 11) {
            settingsScreen = null;
            return;
        }
        if (screenId == 12) {
            shopScreen = null;
            return;
        }
        if (screenId == 15) {
            rankScreen = null;
            return;
        }
        if (screenId != 16) {
            if (screenId == 19) {
                mailScreen = null;
                return;
            }
            if (screenId == 20) {
                guildScreen = null;
                return;
            }
            if (screenId == 21) {
                arenaScreen = null;
                return;
            }
            if (screenId == 22) {
                helpScreen = null;
                return;
            }
            if (screenId == 23) {
                friendScreen = null;
                return;
            }
            if (screenId == 24) {
                taskScreen = null;
                return;
            }
            if (screenId == 25) {
                gameScreen = null;
            }
        }
    }

    /**
     * The guild submenu (UserMenuScreen) opens and closes screens under these names.
     */
    public final void openScreen(int id) {
        setScreen(id);
    }

    public final void closeScreen(int id) {
        clearScreen(id);
    }

    /**
     * clearScreen(16) runs while screenId is 16. It releases nothing and nulls nothing, and only
     * closes this overlay before the scene change.
     */
    private void onReturnKey(int key) {
        if (key == 5 || key == 21 || key == 22) {
            clearScreen(16);
            GameController.setScene(1);
        }
    }

    private static void paintOverlay(Graphics graphics) {
        UiPanel.drawMessageBox(graphics);
    }

    /**
     * mode starts at 4. This class only stores it; other code reads it through getMode().
     */
    public static void setMode(int mode) {
        ScreenManager.mode = mode;
    }

    public static int getMode() {
        return mode;
    }
}
