/*
 * Drives the game's scenes: a static sceneId selects which view gets keys, per-tick updates and
 * painting, and setScene or changeScene switch it while recording the previous scene and the
 * server timeout. The constructor builds every view, wires them back to this controller, loads
 * shared assets and resets session state. The instance is kept statically so changeScene can reach
 * it. Each update routes the pending key action, checks for a lost connection, applies pending
 * stat changes, may open an invitation, updates the active scene and then syncs the player's pool
 * entry. render paints the scene, overlays and an open message box, and onKey gives an open
 * message box every key first.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import java.util.Random;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

public final class GameController {
   /**
    * Scene numbers as used here: 1 mapView, 2 and 3 menuView, 4 panelView, 5 battleView, 6
    * startView, 7 waiting screen, 8 region cursor on mapView, 9 systemMenu, 10 inviteView.
    * returnToLogin sets 0, and update sends any unhandled number to its default branch.
    */
   public static int sceneId;                      // currently active scene
   public static int previousSceneId;              // scene before the current transition

   public static short targetId = 1;               // region id used to place the cursor on the map scene

   public Dialog2 mapView;
   public GameCanvas2 panelView;
   public StartView startView;
   public ScreenManager menuView;
   public BattleModel battleView;
   public MainMenu systemMenu;
   public Invitation  inviteView;

   private static boolean busy;
   private static boolean dialogShowing = false;
   /**
    * Set true by enterScene and false by returnToLogin.
    */
   private static boolean sceneReady    = false;

   // singleton instance so transition helpers can reach the active controller
   private static GameController instance;

   /**
    * instance is assigned first so changeScene can reach this controller. The battle view is given
    * mapView as its view, and the menu, panel and invite views get this controller before assets
    * and layout are loaded and state is reset.
    */
   public GameController() {
       instance = this;
       GameState2.getInstance();
       this.mapView   = new Dialog2 ();
       this.startView = new StartView(this);
       this.systemMenu = new MainMenu();
       this.inviteView = new Invitation();
       this.menuView = new ScreenManager();
       this.panelView = new GameCanvas2();
       this.battleView = BattleModel.getInstance ();
       this.battleView.view = this.mapView;
       this.menuView.controller    = this;
       this.panelView.controller   = this;
       this.inviteView.sceneManager   = this;

       Icons.load();
       ItemCache.clearKeys();
       DrawUtil.random = new Random();
       DrawHelper.load();
       DrawUtil.loadSettings();
       DrawUtil.initLayout();
       resetState();
   }

   /**
    * Clears selection, chat, invite and save flags, the dialog flag and Dialog2.confirmOpen; called
    * both at construction and on return to login so a new session starts from the same state.
    */
   private static void resetState() {
       GuildData.clearTeam();
       ChatLog.clearAll();
       GameCanvas2.setSelectedNpc((short) -1);
       InviteManager.setWaiting(false);
       PlayerStatus.setInCeremony(false);
       PlayerStatus.setVisiting(false);
       dialogShowing = false;
       GameState.setSiegeState((byte) -1);
       Dialog2.confirmOpen = false;
   }

   // Initialisation when a scene is entered.
   public final void enterScene() {
       // Only scenes 1, 5, 6, 7 and 8 need setup; every scene still ends marked ready with a
       // repaint requested.
       switch (sceneId) {
       case 1:
           mapView.reset();
           break;

       case 5:
           battleView.reset();
           break;

       case 6:
           startView.enter();
           break;

       case 7:
           // Scene 7 counts frames from zero; update treats more than 900 frames as a lost
           // connection.
           DrawUtil.frameCount = 0;
           break;

       case 8:
           // cursorMode -1 means the cursor stays still until a direction key is pressed.
           mapView.cursorMode = -1;
           mapView.hovered   = false;
           byte len = (byte) mapView.regions.length;
           // Every region's id list is searched for targetId, and the cursor is placed at the
           // matching region's position. If several regions match, the last one wins; if none
           // match, the cursor keeps its old position.
           for (byte i = 0; i < len; i++) {
               byte len2 = (byte) mapView.regions[i].length;
               for (byte j = 0; j < len2; j++) {
                   if (targetId == mapView.regions[i][j]) {
                       mapView.selectedRegion  = i;
                       mapView.regionIndex   = i;
                       mapView.cursorX = mapView.regionX[i];
                       mapView.cursorY = mapView.regionY[i];
                   }
               }
           }
           break;
       }
       sceneReady = true;
       GameLoop.repaintNeeded = true;
   }

   // Per-tick update of the active scene.
   public final void update() {
       int action;
       // Scenes 2, 3, 4, 9 and 10 take actions here. The action is consumed only when one of them
       // handled it, and nothing is routed while a message box is open.
       if ((action = GameCanvas.lastAction) != -1 && !dialogShowing) {
           boolean handled = false;
           switch (sceneId) {
           case 2:
           case 3:
               this.menuView.handleKey(action);
               handled = true;
               break;

           case 4:
               this.panelView.handleKey(action);
               handled = true;
               break;

           case 9:
               this.systemMenu.handleKey(action);
               handled = true;
               break;

           case 10:
               this.inviteView.onKey(action);
               handled = true;
               break;
           }
           if (handled) {
               GameCanvas.keyDown     = false;
               GameCanvas.lastKeyCode = -1;
               GameCanvas.lastAction  = -1;
           }
       }

       // A failedSends value of 2 or more means the connection is gone: the user is told, both state
       // machines are reset, the session is torn down and the rest of this tick is skipped.
       if (MessageHandler.getFailedSends() >= 2) {
           Tumo2MIDlet.display.setCurrent(LoginScreen.getInstance().showAlert("信息", "与服务器断开连接", AlertType.INFO, 2000), GameLoop.display);
           GameFlowController.setState(14);
           GameLoop.setState(1);
           PacketBuilder.setHttpEnabled(false, GameState2.getInstance().roleId);
           returnToLogin();
           MessageHandler.setFailedSends((byte) 0);
           MessageHandler.dispatching = false;
           return;
       }

       // Every tenth frame the released action is cleared.
       if (DrawUtil.frameCount % 10 == 0) {
           GameCanvas.releasedAction = -1;
       }

       // apply pending stat deltas to the player record
       GameState2 state;
       // isDirty marks a pending stat change. Dialog2.pendingDelta is added to the stat chosen by
       // pendingType: 2 max HP, 4 max MP, 8 both attack bounds, 10 defense, 14 dodge, 17 both
       // magic attack bounds. Other types change no base stat. Example: type 10 with delta 5
       // raises defense by 5. Effects are then reapplied and the flag is cleared.
       if ((state = GameState2.getInstance()).isDirty) {
           byte pendingType = Dialog2.pendingType;
           short pendingDelta = Dialog2.pendingDelta;
           switch (pendingType) {
           case 2:
               state.baseStats.maxHp = (short) (state.baseStats.maxHp + pendingDelta);
               break;
           case 4:
               state.baseStats.maxMp = (short) (state.baseStats.maxMp + pendingDelta);
               break;
           case 17:
               state.baseStats.minMagicAttack = (short) (state.baseStats.minMagicAttack + pendingDelta);
               state.baseStats.maxMagicAttack = (short) (state.baseStats.maxMagicAttack + pendingDelta);
               break;
           case 10:
               state.baseStats.defense = (short) (state.baseStats.defense + pendingDelta);
               break;
           case 14:
               state.baseStats.dodge = (short) (state.baseStats.dodge + pendingDelta);
               break;
           case 8:
               state.baseStats.minAttack = (short) (state.baseStats.minAttack + pendingDelta);
               state.baseStats.maxAttack= (short) (state.baseStats.maxAttack+ pendingDelta);
               break;
           }
           // Both loops are bounded by counts held in the state (effectCount, effectSkillCount), not
           // by array lengths, so those counts must stay within the item arrays.
           byte pageIndex = state.effectCount;
           for (byte index = 0; index < pageIndex; index++) {
               Dialog2.applyBuff(state.effectKinds[index], state.effectAmounts[index]);
           }
           byte selectedSlot = state.effectSkillCount;
           for (byte index = 0; index < selectedSlot; index++) {
               Dialog2.applySkill(Dialog2.getSkill(state.effectSkillIds[index]), index);
           }
           state.isDirty = false;
       }

       // show a pending invitation unless the current screen must not be left
       if (sceneId != 6 && sceneId != 5 && sceneId != 7) {
           boolean allowed = true;
           if (sceneId == 4) {
               if (panelView.mode == 5) {
                   allowed = false;
               }
           } else if (sceneId == 2 && menuView.screenId == 12) {
               allowed = menuView.skillScreen.isClosable();
           }
           if ((allowed && Invitation.hasInvite()) && Tumo2MIDlet.display.getCurrent() == GameCanvas.getInstance()) {
               this.inviteView.showInvite();
               // applyScene with scene 10 also calls inviteView.showRequest, after showInvite
               // above.
               applyScene(10, -1);
           }
       }

       switch (sceneId) {
       case 0:
           break;

       case 1:
           mapView.update();
           break;

       case 5:
           battleView.update();
           break;

       case 3:
       case 2:
           mapView.update();
           this.menuView.update();
           break;

       case 4:
           mapView.update();
           this.panelView.update();
           break;

       case 7:
           // More than 900 waiting frames are treated as a lost connection: failedSends is set to
           // 2, so the check near the top of the next tick returns to login.
           if (DrawUtil.frameCount > 900) {
               MessageHandler.setFailedSends((byte) 2);
               HttpPacketSender.closeConnection();
           }
           break;

       case 6:
           this.startView.update();
           break;

       case 8:
           // cursorMode 0 to 3 moves the cursor 3 pixels left, down, right or up, kept inside the
           // map image. Example: at x 1, moving left gives -2, which is reset to 2. On the right
           // edge, x is clamped to width minus cursor width minus 1.
           switch (mapView.cursorMode) {
           case 0:
               mapView.cursorX = (short) (mapView.cursorX - 3);
               if (mapView.cursorX < 0) {
                   mapView.cursorX = 2;
               }
               break;

           case 1:
               mapView.cursorY = (short) (mapView.cursorY + 3);
               int height = mapView.mapImage.getHeight();
               if (mapView.cursorY + mapView.cursorImage.getHeight() >= height) {
                   mapView.cursorY = (short) (height - mapView.cursorImage.getHeight() - 1);
               }
               break;

           case 2:
               mapView.cursorX = (short) (mapView.cursorX + 3);
               int width = mapView.mapImage.getWidth();
               if (mapView.cursorX + mapView.cursorImage.getWidth() >= width) {
                   mapView.cursorX = (short) (width - mapView.cursorImage.getWidth() - 1);
               }
               break;

           case 3:
               mapView.cursorY = (short) (mapView.cursorY - 3);
               if (mapView.cursorY < 0) {
                   mapView.cursorY = 2;
               }
               break;
           }
           // The cursor hovers a region when it is within 5 pixels either side of its x and from
           // its y to 10 pixels below. If that region shares the selected region's position, the
           // selected index is kept for the label. A hit returns from update at once, skipping the
           // rest of this tick; a miss clears hovered and the scan goes on.
           byte len2 = (byte) mapView.labels.length;
           for (byte i = 0; i < len2; i++) {
               if (mapView.cursorX >= mapView.regionX[i] - 5 && mapView.cursorX <= mapView.regionX[i] + 5 && mapView.cursorY >= mapView.regionY[i] && mapView.cursorY <= mapView.regionY[i] + 10) {
                   mapView.hovered = true;
                   short selected = mapView.selectedRegion;
                   if (mapView.regionX[i] == mapView.regionX[selected] && mapView.regionY[i] == mapView.regionY[selected]) {
                       mapView.regionIndex = selected;
                   } else {
                       mapView.regionIndex = i;
                   }
                   return;
               }
               mapView.hovered   = false;
           }
           break;

       case 9:
           mapView.update();
           this.systemMenu.update();
           break;

       case 10:
           mapView.update();
           this.inviteView.onCancelled();
           break;

       default:
           // Any unknown scene shows a network error message and moves to the waiting scene 7.
           Dialog2.showMessage("网络发生异常,请再次尝试");
           setScene(7);
           break;
       }

       if (sceneId != 6 && sceneId != 5) {
           // reset the target value when it exceeds the player's, then keep entity 0's limits in sync
           if (state.currentStats.experience > state.baseStats.experience) {
               state.currentStats.experience = 0;
           }
           // The maxima are updated before the clamps, so a lowered maximum also lowers current HP
           // or mana in the same tick.
           PoolEntry entry;
           if ((entry = EntityPool.getSlot(0)).maxHp != state.baseStats.maxHp) {
               entry.maxHp = state.baseStats.maxHp;
           }
           if (entry.maxMp != state.baseStats.maxMp) {
               entry.maxMp = state.baseStats.maxMp;
           }
           if (entry.hp > entry.maxHp) {
               entry.hp = entry.maxHp;
           }
           if (entry.mana > entry.maxMp) {
               entry.mana = entry.maxMp;
           }
       }

       // Invitation polling pauses while the waiting scene is active.
       if (sceneId != 7) {
           this.inviteView.updatePending();
           InviteManager.pollResponses();
       }
   }

   // Draws the active scene into the back buffer.
   public final void render(Graphics graphics) {
       // Most scenes paint mapView first as the background, then draw their own view on top.
       switch (sceneId) {
       case 1:
           mapView.paint(graphics);
           break;

       case 5:
           mapView.paint(graphics);
           battleView.paint(graphics);
           break;

       case 3:
       case 2:
           mapView.paint(graphics);
           this.menuView.paint(graphics);
           break;

       case 4:
           mapView.paint(graphics);
           this.panelView.paint(graphics);
           break;

       case 7:
           mapView.paint(graphics);
           UiPanel.drawWaitingScreen(graphics);
           break;

       case 6:
           this.startView.paint(graphics);
           break;

       case 8:
           // Fixed 176 by 208 layout: the map image at the top and a black panel filling the rest
           // below it. Shift binds looser than subtraction, so the label is centred as (176 -
           // width) >> 1. Example: map height 160 gives a 48-pixel panel, and with a 16-pixel font
           // the label is drawn at y 176.
           graphics.drawImage(mapView.mapImage, 0, 0, Graphics.TOP|Graphics.LEFT);
           graphics.setColor(0);
           short panelHeight = (short) (208 - mapView.mapImage.getHeight());
           short mapHeight = (short) mapView.mapImage.getHeight();
           graphics.fillRect(0, mapHeight, 176, panelHeight);
           graphics.setColor(16777215);
           if (mapView.hovered) {
               graphics.drawString(mapView.labels[mapView.regionIndex], 176 - DrawUtil.font.stringWidth(mapView.labels[mapView.regionIndex]) >> 1, mapHeight + (panelHeight - DrawUtil.font.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
           }
           short offsetY;
           if (mapView.hovered) {
               // While a region is hovered, the cursor bobs 0 to 2 pixels down with the frame
               // count.
               offsetY = (short) (DrawUtil.frameCount % 3);
           } else {
               offsetY = 0;
           }
           graphics.drawImage(mapView.cursorImage, mapView.cursorX, mapView.cursorY + offsetY, Graphics.TOP|Graphics.LEFT);
           break;

       case 9:
           mapView.paint(graphics);
           this.systemMenu.paint(graphics);
           break;

       case 10:
           mapView.paint(graphics);
           this.inviteView.paint(graphics);
           break;
       }
       // Overlays and queued messages are drawn on every scene except 6. An open message box is
       // drawn last so it sits on top.
       if (sceneId != 6) {
           mapView.paintOverlay(graphics);
           Dialog2.paintMessages(graphics);
       }
       if (dialogShowing) {
           UiPanel.drawMessageBox(graphics);
       }
   }

   // Raw key handling for the active scene.
   public final void onKey(int key) {
       // While a message box is open, keys 5, 21 and 22 close it, and 3 and 1 scroll it. The
       // action is consumed either way, so the scene never sees the key.
       if (dialogShowing) {
           if (key == 5 || key == 21 || key == 22) {
               dialogShowing = false;
           } else if (key == 3) {
               UiPanel.scrollMsgUp();
           } else if (key == 1) {
               UiPanel.scrollMsgDown();
           }
           GameCanvas.lastAction    = -1;
           GameCanvas.keyDown     = false;
           GameCanvas.lastAction  = -1;
           GameCanvas.lastKeyCode = -1;
           return;
       }
       switch (sceneId) {
       case 1:
           mapView.onKey(key);
           break;

       // No break: after the battle handles the key it falls into scene 7's clearing of the
       // pending action.
       case 5:
           battleView.handleKey(key);
       // Scene 7 ignores keys apart from clearing the pending action.
       case 7:
           GameCanvas.lastAction = -1;
           GameCanvas.keyDown    = false;
           break;

       case 8:
           switch (key) {
           case 0:
           case 1:
           case 2:
           case 3:
               mapView.cursorMode = (byte) key;
               break;

           case 22:
               setScene(1);
               break;
           }
           GameCanvas.lastAction = -1;
           GameCanvas.keyDown    = false;
           break;
       }
       // When no key is held after handling, the action and key code are cleared so the next tick
       // does not process them again.
       if (!GameCanvas.keyDown) {
           GameCanvas.lastAction  = -1;
           GameCanvas.lastKeyCode = -1;
       }
   }

   // ---- Scene transitions ----
   public static void setScene(int scene) {
       // Ignored while the start view is below stage 9. It only records the switch, setting
       // switchPending and clearing repaintNeeded; enterScene is not called here.
       if (sceneId == 6 && StartView.stage < 9) {
           return;
       }
       previousSceneId = sceneId;
       sceneId = scene;
       // The battle scene uses a 500 ms server timeout, every other scene 5000 ms.
       if (sceneId == 5) {
           ServerConfig.timeoutMs = 500;
       } else {
           ServerConfig.timeoutMs = 5000;
       }
       GameLoop.switchPending = true;
       GameLoop.repaintNeeded = false;
   }

   /**
    * Static entry point that does nothing before a controller has been constructed.
    */
   public static void changeScene(int scene, int target) {
       if (instance != null) {
           instance.applyScene(scene, target);
       }
   }

   // ---- Helpers ----
   private void applyScene(int scene, int target) {
       // Does the same bookkeeping as setScene without the start-view guard, and first prepares
       // the target view. target picks the menu screen for scenes 2 and 3 and the panel mode for
       // 4, and is ignored elsewhere. Scene 9 resets the system menu and scene 10 shows the
       // invitation request.
       previousSceneId = sceneId;
       sceneId = scene;
       if (sceneId == 5) {
           ServerConfig.timeoutMs = 500;
       } else {
           ServerConfig.timeoutMs = 5000;
       }
       if (scene == 2) {
           menuView.setScreen(target);
       } else if (scene == 3) {
           menuView.setScreen(target);
       } else if (scene == 4) {
           panelView.enter(target);
       } else if (scene == 9) {
           this.systemMenu.reset();
       } else if (scene == 10) {
           inviteView.showRequest();
       }
       GameLoop.switchPending = true;
       GameLoop.repaintNeeded = false;
   }

   /**
    * Resets the battle, the views and the game state, drops assets, then asks for a garbage
    * collection before marking the scene as not ready.
    */
   public final void returnToLogin() {
       mapView.controller.battleView.reset();
       mapView.clear();
       GameState2.getInstance().reset();
       // Scene 0 has no update work and no scene painting of its own.
       sceneId = 0;
       mapView.walkState.reset();
       FeatureGate.setInviteActive(false);
       GuildData2.setApplicationPending(false);
       DrawHelper.release();
       resetState();
       System.gc();
       sceneReady = false;
   }

   public static boolean getBusy() {
       return busy;
   }

   public static void setBusy(boolean busy) {
       GameController.busy = busy;
   }

   public static boolean getDialogShowing() {
       return dialogShowing;
   }

   public static void setDialogShowing(boolean dialogShowing) {
       GameController.dialogShowing = dialogShowing;
   }

   public static boolean getSceneReady() {
       return sceneReady;
   }
}
