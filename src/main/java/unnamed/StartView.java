package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * GameController scene 6: loads what the field map needs, one step per game-loop pass, then hands
 * on to the field map (scene 1), or to the battle (scene 5) when one started while loading
 * (MessageHandler.applyBattleUnits raises Dialog2.battlePending in scene 6).
 *
 * The scene is entered after the login snapshot (0x2100, then 0x1700: MessageHandler.applyMapData
 * sets scene 6), after a map switch (0x1608 result 0, MessageHandler.applyMapChange), and after a
 * teleport item (ItemBagMenu). The map id is GameState2.currentMapId, which 0x2100, 0x1608 and
 * 0x1700 all write; the map file is read by Dialog2.loadMap.
 *
 * Stages: 0 drop the previous map, 1 read the map file, 2 the player's sprite, 3 the mount's
 * sprite, 4 wait for the map snapshot (0x1700, Dialog2.setMapReady(true)); if the map id changed
 * meanwhile the file is read again, 5 the NPC figures, 6 the other players' sprites, 7 the HUD
 * (skill bar, skill icons, the player's hp and mp in EntityPool slot 0), 8 done. stage reaches 9
 * just before the scene is left: GameController.setScene ignores every change while scene 6 is
 * below stage 9.
 */
public final class StartView {
    public static int stage;

    private GameController controller;
    /**
     * The map id read in stage 1. Stage 4 compares it with currentMapId to catch a map change that
     * arrived during loading.
     */
    private short loadedMap = -1;

    /** The controller builds this view right after the map view, which it links to itself here. */
    public StartView(GameController controller) {
        this.controller = controller;
        controller.mapView.controller = controller;
    }

    public final void enter() {
        stage = 0;
        // Clears key state, so a key pressed before loading is not acted on once the next scene
        // starts.
        GameCanvas.lastAction = -1;
        GameCanvas.lastKeyCode = -1;
        GameCanvas.keyDown = false;
    }

    public final void update() {
        Dialog2 map = controller.mapView;
        GameState2 gs = GameState2.getInstance();
        switch (stage) {
        case 0:
            map.unloadMap();
            // Asks the VM to reclaim the dropped map before the next one is read.
            System.gc();
            stage = 1;
            break;

        case 1:
            loadedMap = gs.currentMapId;
            map.loadMap(loadedMap);
            stage = 2;
            break;

        case 2:
            map.loadClassSprite(Dialog2.classOf(gs.baseStats.race, gs.baseStats.gender));
            stage = 3;
            break;

        case 3:
            // A mount of type 0 or 1 is a pet (drawn as the egg), any other type a beast.
            if (BattleState.isMountWorn()) {
                byte type = BattleState.getMountType();
                if (type == 0 || type == 1) {
                    PetSprites.loadDan();
                } else {
                    PetSprites.loadChongwu();
                }
            }
            stage = 4;
            break;

        case 4:
            if (Dialog2.isMapReady()) {
                // Back to stage 1 when the map id moved on, so the files loaded belong to the map
                // the snapshot describes.
                stage = loadedMap == gs.currentMapId ? 5 : 1;
            }
            break;

        case 5:
            map.loadNpcs();
            stage = 6;
            break;

        case 6:
            map.loadPlayerSprites();
            stage = 7;
            break;

        case 7:
            map.loadHud();
            stage = 8;
            break;

        case 8:
            // Must come before setScene, which ignores every change while scene 6 is below stage
            // 9.
            stage = 9;
            if (Dialog2.battlePending) {
                Dialog2.battlePending = false;
                // The battle waited paused during loading; it resumes as its scene takes over.
                BattleModel.setPaused(false);
                GameController.setScene(5);
            } else {
                GameController.setScene(1);
            }
            break;
        }
    }

    /** Black screen, the map's name once it is read, and a bar that fills with the stages. */
    public final void paint(Graphics g) {
        int w = ScreenSize.width;
        int h = ScreenSize.height;
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setFont(DrawUtil.font);
        g.setColor(16777215);
        int y = h / 2 - DrawUtil.font.getHeight() - 4;
        String name = controller.mapView.mapName;
        // The name exists only once stage 1 has read the map file.
        if (stage > 1 && name != null) {
            g.drawString(name, w / 2, y - DrawUtil.font.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString("地图载入中", w / 2, y, Graphics.TOP | Graphics.HCENTER);
        int barWidth = w - 40;
        g.drawRect(20, h / 2 + 2, barWidth, 5);
        // Stage is capped at 9. Example: width 176 gives a 136-pixel bar, and stage 4 fills 136 *
        // 4 / 9 = 60.
        g.fillRect(20, h / 2 + 2, barWidth * (stage > 9 ? 9 : stage) / 9, 5);
    }
}
