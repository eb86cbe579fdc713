package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The field map (GameController.mapView, scene 1): the map of the current map file, the NPCs of
 * the map snapshot, the other players, the player walking, the HUD and the message lines. It is
 * also painted beneath the user menu (scenes 2, 3), the NPC windows (4), the battle (5), the wait
 * (7), the system menu (9) and the invitation (10), and holds the world map's image, regions and
 * cursor, which GameController moves and draws in scene 8.
 *
 * Keys in scene 1 (GameCanvas.mapKey values): 0-3 walk left, down, right, up while held; 5 talks to
 * the NPC in front of the player (GameCanvas2 scene 4, screen 0); 21 (left soft key) opens the user
 * menu (ScreenManager screen 0, scene 2); 22 (right soft key) the system menu (scene 9); 10 ('0')
 * the screen OptionsForm.shortcutKey picks (属性 8, 技能 12, 背包 11, 聊天 4); 11 ('*') the world
 * map (scene 8); 12 ('#') shows the NPCs' titles for a while (ScreenSize.nameTimer). With no hp
 * left, a direction or 5 asks whether to go back to town (request 0x1604).
 *
 * Requests: each finished step reports the new tile as 0x2500 (position = x << 8 | y; PacketBuilder
 * adds the session seed), answered by 0x2501 (field rewards) or a battle (0x1000); a step onto an
 * exit tile asks for the map switch 0x1606 (x, y), answered by 0x1608 (MessageHandler
 * .applyMapChange: scene 6 or a message) and then the snapshot 0x1700. Walking waits while the
 * switch is pending (PacketWriteFilter.blocked, cleared when scene 1 is entered again). Going back
 * to town is 0x1604, answered by 0x1605 (the death penalty, scene 7), then 0x1608 and 0x1700.
 * An NPC's confirm window (MenuController2, screen 6) asks to fight it: 0x8901 (applySelection).
 *
 * What the replies leave, and where the map reads it: the player's tile is GameState2.tileX/Y,
 * the facing GameState2.facing (0 left, 1 down, 2 right, 3 up) and the map id
 * GameState2.currentMapId;
 * GameState2.viewX/Y is the top-left of the visible part in map pixels. Other players are in
 * CharacterList (position x, y and facing), the NPCs in EquipUpgradeData
 * (index i is the map file's NPC i) and CharacterList's NPC arrays (0x1616). The hp and mp are
 * EntityPool slot 0, the rest of the HUD GameState2.baseStats (maxima, level, the experience a
 * level needs) and currentStats (experience gained). The field rewards GameState2 keeps (exp,
 * gold, reputation entries below gainCount, item names below pickupCount) float up from
 * gainsOffset.
 *
 * Also the game's in-game message line (showMessage and the other show calls), the skill and item
 * definition tables (getSkill, loadItem) and the client-side stat effects (applyBuff, applySkill).
 */
public final class Dialog2 {
    // ---------------------------------------------------------------- links and state flags

    public GameController controller;

    /** The field map's own confirm window (going back to town) is open. */
    public static boolean confirmOpen;

    /** Raised by a battle that starts while the map loads (scene 6); StartView then enters it. */
    public static boolean battlePending;
    /** The team changed; teamIcons holds the members' figures, the leader's first. */
    public static boolean teamChanged;
    /** Per member 0-3: race 1 gender 1, race 1 gender 2, race 2 gender 1, race 2 gender 2. */
    public static byte[] teamIcons = new byte[0];

    /**
     * A standing stat bonus, re-applied by GameController whenever the server sends fresh stats:
     * an effect kind (as applyBuff) and its amount. Nothing sets it.
     */
    public static byte pendingType;
    public static short pendingDelta;

    private static boolean mapReady;
    private static boolean hudReady;
    private static boolean playersShown = true;

    // ---------------------------------------------------------------- world map (scene 8)

    public Image mapImage;
    public Image cursorImage;
    /** Per region the ids of the maps it covers. */
    public short[][] regions = new short[0][];
    public String[] labels = new String[0];
    public short[] regionX = new short[0];
    public short[] regionY = new short[0];
    public short cursorX;
    public short cursorY;
    /** 0-3 while a direction key moves the cursor, -1 when it rests. */
    public byte cursorMode = -1;
    public boolean hovered;
    public short regionIndex;
    public short selectedRegion;

    // ---------------------------------------------------------------- the player, HUD, effects

    /** The player's walk. */
    public final Walk walkState = new Walk();
    public final SkillBar skillBar = new SkillBar();

    /** Item use shown over the player (ItemBagMenu): 1 hp, 2 mp, 3 both, the amount and a sprite. */
    public byte effectKind;
    public short effectAmount;
    public Image effectSprite;
    public int effectTimer;

    // ---------------------------------------------------------------- the map file

    /** The map's name, shown by the loading screen and the HUD. */
    public String mapName;
    private short mapId = -1;
    private int mapWidth;
    private int mapHeight;
    private int tileSize = 16;
    private int[] palette;
    private byte[] tiles;
    private byte[] exitX = new byte[0];
    private byte[] exitY = new byte[0];
    private byte[] npcX = new byte[0];
    private byte[] npcY = new byte[0];
    private short[] npcImages = new short[0];

    /** Avatars in PlayerAvatarPool: the map's NPCs first, then CharacterList's NPCs. */
    private int mapNpcCount;
    private int extraNpcCount;

    /** The four figures (classOf), each a sprite sheet with its animation, as the login shows them. */
    private static final String[] CLASS_SHEETS = {"1", "3", "5", "7"};
    private static final String[] CLASS_ANIMS = {"a1", "a15", "a27", "a40"};
    private static final int[] CLASS_COLORS = {0x3060F0, 0xF060A0, 0xC03030, 0x9040C0};
    private Image[] classSheets = new Image[4];
    private AnimationData[] classAnims = new AnimationData[4];

    /** The ScreenManager screens of the '0' key, by OptionsForm.shortcutKey: 属性, 技能, 背包, 聊天. */
    private static final int[] SHORTCUT_SCREENS = {8, 12, 11, 4};

    private static final int STEP_TICKS = 4;
    private static final int NAME_TICKS = 60;
    private static final int HUD_HEIGHT = 24;

    private int tick;
    private byte[] shownTeam = new byte[0];

    /** Holds the player's walk: the direction held, and the step under way. */
    public static final class Walk {
        /** Direction key held, -1 none. */
        public byte wanted = -1;
        /** Direction of the step under way, -1 standing. */
        public byte moving = -1;
        /** Ticks done of the step under way, up to STEP_TICKS. */
        public int stepTick;

        public final void reset() {
            wanted = -1;
            moving = -1;
            stepTick = 0;
        }
    }

    /** The four skill shortcuts (GameState2.slotIds); SkillScreen puts a skill in when it is set. */
    public static final class SkillBar {
        public ItemInfo2[] slots = new ItemInfo2[4];
    }

    /** An item-use effect: its sprite (/effect/<item id>.png). */
    public static final class Effect {
        public Image sprite;
    }

    // ================================================================ scene calls

    /** Scene 1 is entered: a pending map switch is over, and nothing is walking or held. */
    public final void reset() {
        // The block ends here, because entering scene 1 means the map switch it waited for is
        // over.
        PacketWriteFilter.setBlocked(false);
        walkState.wanted = -1;
        clearKeys();
    }

    /** Back to login: the map, its figures, the world map, the HUD and the messages go. */
    public final void clear() {
        unloadMap();
        classSheets = new Image[4];
        classAnims = new AnimationData[4];
        mapImage = null;
        cursorImage = null;
        regions = new short[0][];
        labels = new String[0];
        regionX = new short[0];
        regionY = new short[0];
        skillBar.slots = new ItemInfo2[4];
        effectTimer = 0;
        effectSprite = null;
        mapReady = false;
        hudReady = false;
        battlePending = false;
        teamChanged = false;
        teamIcons = new byte[0];
        shownTeam = new byte[0];
        lineCount = 0;
        // The next login's field entry starts full (loadHud), not with this session's hp and mp.
        EntityPool.resetSlot(0);
    }

    /** A key was released: the walk stops after the step under way. */
    public final void onKeyReleased() {
        walkState.wanted = -1;
    }

    public final void onKey(int key) {
        if (key == -1) {
            return;
        }
        if (confirmOpen) {
            // 5 and the left soft key confirm going back to town, and the right soft key cancels.
            // Any other key leaves the window open but is still used up.
            if (key == 5 || key == 21) {
                confirmOpen = false;
                PacketBuilder.send1604(GameState2.getInstance().roleId);
            } else if (key == 22) {
                confirmOpen = false;
            }
            clearKeys();
            return;
        }
        PoolEntry own = EntityPool.getSlot(0);
        // Without a slot-0 entry the player does not count as dead, so keys act as usual.
        boolean dead = own != null && own.hp <= 0;
        switch (key) {
        case 0:
        case 1:
        case 2:
        case 3:
            if (dead) {
                askReturn();
            } else {
                walkState.wanted = (byte) key;
            }
            break;

        case 5:
            if (dead) {
                askReturn();
            } else {
                talk();
            }
            clearKeys();
            break;

        case 21:
            leave();
            GameController.changeScene(2, 0);
            break;

        case 22:
            leave();
            GameController.changeScene(9, 0);
            break;

        case 10: {
            leave();
            // 属性 (8) and 技能 (12) sit under the 角色 menu (1), 背包 (11) and 聊天 (4) under the
            // user menu (0): each paints its parent behind itself and goes back to it, so the
            // parent is opened first. 属性 goes back to the 角色 menu, as when opened from there.
            int shortcut = SHORTCUT_SCREENS[OptionsForm.shortcutKey];
            GameController.changeScene(2, shortcut == 8 || shortcut == 12 ? 1 : 0);
            AbilityWashView.setReturnScreen(1);
            ScreenManager.getInstance().setScreen(shortcut);
            break;
        }

        case 11:
            openWorldMap();
            break;

        case 12:
            ScreenSize.nameTimer = NAME_TICKS;
            clearKeys();
            break;
        }
    }

    public final void update() {
        tick++;
        PlayerAvatar.tick();
        ageLines();
        if (ScreenSize.nameTimer > 0) {
            ScreenSize.nameTimer--;
        }
        if (effectTimer > 0) {
            effectTimer--;
        }
        GameState2 gs = GameState2.getInstance();
        if (teamChanged) {
            teamChanged = false;
            // The array is shared, not copied. The HUD shows the new team from the next frame on.
            shownTeam = teamIcons;
        }
        if (gs.skillBarStale) {
            gs.skillBarStale = false;
            loadSkillBar();
        }
        // The field rewards float up from gainsOffset and are dropped when they reach the top.
        if (gs.gainCount > 0 || gs.pickupCount > 0) {
            // The rewards move up one pixel per tick. Both lists are dropped together once
            // gainsOffset reaches 0.
            if (gs.gainsOffset > 0) {
                gs.gainsOffset--;
            } else {
                gs.gainCount = 0;
                gs.pickupCount = 0;
            }
        }
        ageEffects(gs);
        // CharacterList's NPC count changed (0x1616), so the avatars are rebuilt. This only
        // happens once the HUD has its data, which means the snapshot has been applied.
        if (hudReady && CharacterList.getInstance().npcIds.length != extraNpcCount) {
            loadNpcs();
        }
        walk(gs);
        placeView(gs);
    }

    public final void paint(Graphics g) {
        int w = ScreenSize.width;
        int h = ScreenSize.height;
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (tiles == null) {
            return;
        }
        GameState2 gs = GameState2.getInstance();
        placeView(gs);
        int vx = gs.viewX;
        int vy = gs.viewY;
        // tiles
        int x0 = vx > 0 ? vx / tileSize : 0;
        int y0 = vy > 0 ? vy / tileSize : 0;
        // The last tile column is inclusive and is clamped to the map. For example, view x 40 on
        // 176 pixels with tile size 16 covers columns 2 to 13.
        int x1 = Math.min(mapWidth - 1, (vx + w) / tileSize);
        int y1 = Math.min(mapHeight - 1, (vy + h) / tileSize);
        for (int ty = y0; ty <= y1; ty++) {
            for (int tx = x0; tx <= x1; tx++) {
                // The low 7 bits are the palette index; the walk bit is masked off. An index past
                // the palette paints black.
                int index = tiles[ty * mapWidth + tx] & 0x7F;
                g.setColor(index < palette.length ? palette[index] : 0);
                g.fillRect(tx * tileSize - vx, ty * tileSize - vy, tileSize, tileSize);
            }
        }
        Font font = font();
        g.setFont(font);
        // NPCs
        for (int i = 0; i < mapNpcCount + extraNpcCount; i++) {
            // The loop stops at the first empty pool slot or missing CharacterList entry, so a
            // shrunk list never indexes past its arrays.
            PlayerAvatar avatar = PlayerAvatarPool.getSlot((byte) i);
            if (avatar == null) {
                break;
            }
            int tx;
            int ty;
            short id;
            if (i < mapNpcCount) {
                tx = npcX[i] & 0xFF;
                ty = npcY[i] & 0xFF;
                id = (short) i;
            } else {
                CharacterList list = CharacterList.getInstance();
                int j = i - mapNpcCount;
                if (j >= list.npcXs.length) {
                    break;
                }
                tx = list.npcXs[j] & 0xFF;
                ty = list.npcYs[j] & 0xFF;
                id = -1;
            }
            // The icon is centred on the tile and its bottom sits on the tile's bottom edge.
            avatar.paint(g, tx * tileSize + tileSize / 2 - avatar.getIconWidth() / 2 - vx,
                    ty * tileSize + tileSize - avatar.getIconHeight() - vy, id);
        }
        g.setClip(0, 0, w, h);
        // other players
        if (playersShown) {
            CharacterList list = CharacterList.getInstance();
            for (int i = 0; i < list.ids.length; i++) {
                ByteTriple at = list.positions[i];
                if (at == null) {
                    continue;
                }
                // Players are anchored at the bottom centre of their tile, the same point
                // drawFigure and drawName measure from.
                int px = (at.x & 0xFF) * tileSize + tileSize / 2 - vx;
                int py = (at.y & 0xFF) * tileSize + tileSize - vy;
                drawFigure(g, classOf(list.races[i], list.genders[i]), at.facing, false, px, py);
                g.setColor(list.pkFlags[i] == 1 ? 0xFF4040 : 0xFFFFFF);
                drawName(g, list.names[i], px, py);
            }
        }
        // the mount and the player
        int px = ownPixelX(gs) + tileSize / 2 - vx;
        int py = ownPixelY(gs) + tileSize - vy;
        if (BattleState.isMountWorn()) {
            byte type = BattleState.getMountType();
            if (type == 0 || type == 1) {
                PetSprites.drawDan(g, px - tileSize - 15, py - 23);
            } else {
                PetSprites.drawChongwu(g, gs.facing, px - tileSize - 12, py - 25);
            }
        }
        drawFigure(g, classOf(gs.baseStats.race, gs.baseStats.gender), gs.facing, walkState.moving != -1, px, py);
        g.setColor(0xFFFF80);
        drawName(g, gs.roleName, px, py);
        if (GameController.sceneId == 1 && hudReady) {
            drawRewards(g, gs);
            drawHud(g, gs);
        }
        if (confirmOpen) {
            UiPanel.drawConfirm(g);
        }
    }

    /** Over every scene but the loading one: the item-use effect on the player. */
    public final void paintOverlay(Graphics g) {
        if (effectTimer <= 0 || tiles == null) {
            return;
        }
        GameState2 gs = GameState2.getInstance();
        int x = ownPixelX(gs) + tileSize / 2 - gs.viewX;
        int y = ownPixelY(gs) + tileSize - gs.viewY;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if (effectSprite != null) {
            g.drawImage(effectSprite, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (effectAmount > 0) {
            g.setFont(font());
            // Blue is for mp (2), green for both (3), and red for hp and any other kind.
            g.setColor(effectKind == 2 ? 0x40A0FF : effectKind == 3 ? 0x40FF40 : 0xFF4040);
            // The number rises 2 pixels per tick as effectTimer counts down. At a timer of 10 it
            // is 30 pixels above the feet.
            g.drawString("+" + effectAmount, x, y - 30 - (10 - effectTimer) * 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // ================================================================ loading (StartView)

    /** 0-3 from race 1 or 2 and gender 1 or 2, the figure and team-icon number. */
    public static int classOf(byte race, byte gender) {
        // Any race other than 1 counts as race 2, and any gender other than 1 as gender 2. For
        // example, race 2 gender 2 gives 2 + 1 = 3.
        return (race == 1 ? 0 : 2) + (gender == 1 ? 0 : 1);
    }

    public static boolean isMapReady() {
        return mapReady;
    }

    /** The map snapshot (0x1700) has arrived (true), or a map switch has started (false). */
    public static void setMapReady(boolean value) {
        mapReady = value;
    }

    /** The HUD has its data; set with the map snapshot. */
    public static void setHudReady(boolean value) {
        hudReady = value;
    }

    public final void unloadMap() {
        tiles = null;
        palette = null;
        mapName = null;
        mapId = -1;
        PlayerAvatarPool.clearAll();
        mapNpcCount = 0;
        extraNpcCount = 0;
    }

    /**
     * Reads the map file /map/NNNN.mdp, NNNN being the map id in four digits (37 is 0037.mdp), in
     * DataInputStream order (big-endian):
     * <pre>
     * u8  width         the map's width in tiles
     * u8  height        its height in tiles
     * u8  tileSize      a tile's edge in pixels
     * UTF name          the map's name (DataOutputStream.writeUTF, DrawUtil.readString); FriendListView
     *                   skips the three bytes above and reads only this
     * u8  colours       then colours x i32 0xRRGGBB: the tile palette
     * width * height x u8, row by row from the top left: bits 0-6 the palette index of the tile,
     *                   bit 7 set when the tile cannot be walked on
     * u8  exits         then exits x (u8 x, u8 y): exit tiles; stepping onto one asks for the map
     *                   switch (0x1606 with x, y), the server picks the map behind it
     * u8  npcs          then npcs x (u8 x, u8 y, i16 image): where the NPCs of the map snapshot
     *                   (0x1700) stand, in the snapshot's order, and their image /img/image.png
     * </pre>
     * A missing or short file leaves an empty map the size of the screen, with no exits or NPCs.
     */
    public final void loadMap(short id) {
        unloadMap();
        mapId = id;
        StringBuffer name = new StringBuffer("/map/");
        // This zero-pads the id to four digits: one '0' for each power of ten the id is below. For
        // id 37, it is below 1000 and 100 but not 10, which gives "00" + "37".
        for (int d = 1000; d > 1; d /= 10) {
            if (id < d) {
                name.append('0');
            }
        }
        name.append(id).append(".mdp");
        InputStream in = getClass().getResourceAsStream(name.toString());
        try {
            if (in == null) {
                throw new IOException(name.toString());
            }
            DataInputStream data = new DataInputStream(in);
            mapWidth = data.readUnsignedByte();
            mapHeight = data.readUnsignedByte();
            tileSize = data.readUnsignedByte();
            mapName = DrawUtil.readString(data);
            int[] colours = new int[data.readUnsignedByte()];
            for (int i = 0; i < colours.length; i++) {
                colours[i] = data.readInt();
            }
            byte[] grid = new byte[mapWidth * mapHeight];
            data.readFully(grid);
            int count = data.readUnsignedByte();
            exitX = new byte[count];
            exitY = new byte[count];
            for (int i = 0; i < count; i++) {
                exitX[i] = data.readByte();
                exitY[i] = data.readByte();
            }
            count = data.readUnsignedByte();
            npcX = new byte[count];
            npcY = new byte[count];
            npcImages = new short[count];
            for (int i = 0; i < count; i++) {
                npcX[i] = data.readByte();
                npcY[i] = data.readByte();
                npcImages[i] = data.readShort();
            }
            data.close();
            // The palette and tiles are only taken once the whole file has been read. If the read
            // fails, the catch replaces every array, so nothing from a half-read file is kept
            // except the name.
            palette = colours;
            tiles = grid;
        } catch (IOException e) {
            tileSize = 16;
            // The fallback map covers the screen with tile size 16: a 176-pixel width gives 11
            // columns. All its tiles are palette index 0 and walkable.
            mapWidth = ScreenSize.width / tileSize;
            mapHeight = ScreenSize.height / tileSize;
            palette = new int[] {0x306030};
            tiles = new byte[mapWidth * mapHeight];
            exitX = new byte[0];
            exitY = new byte[0];
            npcX = new byte[0];
            npcY = new byte[0];
            npcImages = new short[0];
            // A name that was read before the failure is kept. Otherwise the name is empty, so the
            // HUD and loading screen never get null from a failed load.
            if (mapName == null) {
                mapName = "";
            }
        }
    }

    /** The sheet and animation of figure c (classOf), kept until the return to login. */
    public final void loadClassSprite(int c) {
        if (classSheets[c] == null) {
            classSheets[c] = DrawUtil.loadSheet(CLASS_SHEETS[c]);
            classAnims[c] = new AnimationData(CLASS_ANIMS[c], CLASS_SHEETS[c]);
        }
    }

    /** The figures of the players on the map. */
    public final void loadPlayerSprites() {
        CharacterList list = CharacterList.getInstance();
        for (int i = 0; i < list.ids.length; i++) {
            loadClassSprite(classOf(list.races[i], list.genders[i]));
        }
    }

    /**
     * One PlayerAvatar per NPC (at most 20): the map snapshot's NPCs that the map file places, with
     * their names as titles, then those that appeared since (0x1616, CharacterList).
     */
    public final void loadNpcs() {
        byte[] types = EquipUpgradeData.getNpcTypes();
        String[] names = EquipUpgradeData.getNpcNames();
        int known = types == null ? 0 : types.length;
        // The count is limited by the map file's places, the snapshot's NPC types, and the cap, so
        // every index below mapNpcCount has both a position and a type.
        mapNpcCount = Math.min(Math.min(npcX.length, known), 20);
        CharacterList list = CharacterList.getInstance();
        extraNpcCount = list.npcIds.length;
        // The pool holds at most 20 avatars. Map NPCs come first, so NPCs added through
        // CharacterList are the ones left out when the cap is reached.
        int total = Math.min(mapNpcCount + extraNpcCount, 20);
        PlayerAvatarPool.setCount((byte) total);
        for (int i = 0; i < total; i++) {
            PlayerAvatar avatar = PlayerAvatarPool.getSlot((byte) i);
            if (i < mapNpcCount) {
                avatar.setIcon(npcImages[i]);
                avatar.title = names != null && i < names.length ? names[i] : "";
            } else {
                int j = i - mapNpcCount;
                avatar.setIcon(list.npcModels[j]);
                avatar.title = list.npcNames[j];
            }
        }
    }

    /** The skill bar and its icons, and the player's field entry (EntityPool slot 0). */
    public final void loadHud() {
        loadSkillBar();
        DrawHelper.loadSkillIcons();
        GameState2 gs = GameState2.getInstance();
        // An empty pool is given its slot 0 before it is read.
        if (EntityPool.getCount() == 0) {
            EntityPool.resize(1);
        }
        PoolEntry own = EntityPool.getSlot(0);
        // The snapshot carries no current hp or mp: a new entry starts full; an entry the battle
        // left keeps its values, unless the player died (a map is loaded with no hp left only
        // after going back to town, 0x1604), who comes back full.
        if (!own.active || own.hp <= 0) {
            own.setActive(true);
            own.setIndex(0);
            own.name = gs.roleName;
            own.maxHp = gs.baseStats.maxHp;
            own.maxMp = gs.baseStats.maxMp;
            own.hp = own.maxHp;
            own.mana = own.maxMp;
            own.state = 1;
        }
        shownTeam = teamIcons;
    }

    private void loadSkillBar() {
        short[] ids = GameState2.getInstance().slotIds;
        for (int i = 0; i < skillBar.slots.length; i++) {
            skillBar.slots[i] = ids != null && i < ids.length && ids[i] > 0 ? getSkill(ids[i]) : null;
        }
    }

    /**
     * The world map: /map/world.png with the cursor /map/cursor.png, and /map/world.bin (big-endian):
     * u8 regions, then per region UTF label, i16 x, i16 y (its spot on the image), u8 maps and that
     * many i16 map ids. The cursor starts on the region of the current map
     * (GameController.targetId). Without the two images the world map does not open.
     */
    private void openWorldMap() {
        if (mapImage == null) {
            mapImage = DrawUtil.loadImage("map/world");
            cursorImage = DrawUtil.loadImage("map/cursor");
            InputStream in = getClass().getResourceAsStream("/map/world.bin");
            if (in != null) {
                try {
                    DataInputStream data = new DataInputStream(in);
                    int count = data.readUnsignedByte();
                    String[] names = new String[count];
                    short[] xs = new short[count];
                    short[] ys = new short[count];
                    short[][] maps = new short[count][];
                    for (int i = 0; i < count; i++) {
                        names[i] = DrawUtil.readString(data);
                        xs[i] = data.readShort();
                        ys[i] = data.readShort();
                        maps[i] = new short[data.readUnsignedByte()];
                        for (int j = 0; j < maps[i].length; j++) {
                            maps[i][j] = data.readShort();
                        }
                    }
                    data.close();
                    labels = names;
                    regionX = xs;
                    regionY = ys;
                    regions = maps;
                } catch (IOException e) {
                }
            }
        }
        if (mapImage == null || cursorImage == null) {
            clearKeys();
            return;
        }
        leave();
        // The world map's cursor starts from the current map's id.
        GameController.targetId = mapId;
        GameController.setScene(8);
    }

    // ================================================================ walking

    private void walk(GameState2 gs) {
        Walk step = walkState;
        if (step.moving != -1) {
            step.stepTick++;
            if (step.stepTick < STEP_TICKS) {
                return;
            }
            step.moving = -1;
            step.stepTick = 0;
            int x = gs.tileX & 0xFF;
            int y = gs.tileY & 0xFF;
            // The exit check comes before the tile report. An exit step sends only 0x1606 and
            // clears the held direction, so no further step starts before the switch.
            if (isExit(x, y)) {
                step.wanted = -1;
                PacketBuilder.send1606(gs.roleId, (byte) x, (byte) y);
                return;
            }
            // Tile (12, 5) is sent as 0x0C05 = 3077. Both coordinates come from u8 map sizes, so
            // each fits its byte.
            PacketBuilder.send2500(gs.roleId, (short) (x << 8 | y));
        }
        if (step.wanted == -1 || GameController.sceneId != 1 || !hudReady || tiles == null || confirmOpen
                || PacketWriteFilter.blocked) {
            return;
        }
        // The facing changes even when the tile ahead is blocked, so a direction key against a
        // wall or NPC turns the player in place.
        gs.facing = step.wanted;
        int x = (gs.tileX & 0xFF) + dx(step.wanted);
        int y = (gs.tileY & 0xFF) + dy(step.wanted);
        if (isBlocked(x, y)) {
            return;
        }
        // The target tile is taken at the start of the step, so the 0x2500 report sent when the
        // step ends carries the tile the player arrives on.
        gs.setTile((byte) x, (byte) y);
        step.moving = step.wanted;
        step.stepTick = 0;
    }

    private static int dx(int dir) {
        return dir == 0 ? -1 : dir == 2 ? 1 : 0;
    }

    private static int dy(int dir) {
        return dir == 3 ? -1 : dir == 1 ? 1 : 0;
    }

    private boolean isBlocked(int x, int y) {
        // The bounds test comes first so the tiles index is never out of range. Bit 7 of a tile
        // marks it as not walkable.
        if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight || (tiles[y * mapWidth + x] & 0x80) != 0) {
            return true;
        }
        // Only the map file's NPCs block a tile. NPCs added later from CharacterList can be walked
        // through.
        return npcAt(x, y) != -1;
    }

    private boolean isExit(int x, int y) {
        for (int i = 0; i < exitX.length; i++) {
            if ((exitX[i] & 0xFF) == x && (exitY[i] & 0xFF) == y) {
                return true;
            }
        }
        return false;
    }

    private int npcAt(int x, int y) {
        for (int i = 0; i < mapNpcCount; i++) {
            if ((npcX[i] & 0xFF) == x && (npcY[i] & 0xFF) == y) {
                return i;
            }
        }
        return -1;
    }

    /** The player's top-left in map pixels, between two tiles while a step is under way. */
    private int ownPixelX(GameState2 gs) {
        int x = (gs.tileX & 0xFF) * tileSize;
        if (walkState.moving != -1) {
            // The tile is already the step's target (set when the step starts), so the figure is
            // drawn backed off toward the tile it left. Moving right with a tile size of 16,
            // stepTick 0 gives 16 pixels back, stepTick 1 gives 12, and stepTick 3 gives 4.
            x -= dx(walkState.moving) * tileSize * (STEP_TICKS - walkState.stepTick) / STEP_TICKS;
        }
        return x;
    }

    private int ownPixelY(GameState2 gs) {
        int y = (gs.tileY & 0xFF) * tileSize;
        if (walkState.moving != -1) {
            y -= dy(walkState.moving) * tileSize * (STEP_TICKS - walkState.stepTick) / STEP_TICKS;
        }
        return y;
    }

    /** Keeps the player in the middle of the screen as far as the map's edges allow. */
    private void placeView(GameState2 gs) {
        int w = ScreenSize.width;
        int h = ScreenSize.height;
        int x = ownPixelX(gs) + tileSize / 2 - w / 2;
        int y = ownPixelY(gs) + tileSize / 2 - h / 2;
        int maxX = mapWidth * tileSize - w;
        int maxY = mapHeight * tileSize - h;
        // When the map is smaller than the screen, maxX is negative and half of it centres the
        // map. For example, 8 tiles of 16 pixels on a 176-pixel screen gives maxX -48 and a view x
        // of -24, so the map starts 24 pixels in.
        x = maxX < 0 ? maxX / 2 : x < 0 ? 0 : x > maxX ? maxX : x;
        y = maxY < 0 ? maxY / 2 : y < 0 ? 0 : y > maxY ? maxY : y;
        gs.setView(x, y);
    }

    /** The NPC on the tile the player faces opens its function menu (GameCanvas2 screen 0). */
    private void talk() {
        GameState2 gs = GameState2.getInstance();
        int npc = npcAt((gs.tileX & 0xFF) + dx(gs.facing), (gs.tileY & 0xFF) + dy(gs.facing));
        if (npc == -1) {
            return;
        }
        leave();
        GameCanvas2.setSelectedNpc((short) npc);
        GameController.changeScene(4, 0);
    }

    private void askReturn() {
        walkState.wanted = -1;
        UiPanel.showConfirm("是否回城复活?", (byte) 2);
        confirmOpen = true;
        clearKeys();
    }

    /** Before another scene opens: the walk stops and the key is used up. */
    private void leave() {
        walkState.wanted = -1;
        clearKeys();
    }

    private static void clearKeys() {
        GameCanvas.keyDown = false;
        GameCanvas.lastAction = -1;
        GameCanvas.lastKeyCode = -1;
    }

    // ================================================================ figures, HUD

    private void drawFigure(Graphics g, int c, int facing, boolean moving, int x, int y) {
        AnimationData anim = classAnims[c];
        Image sheet = classSheets[c];
        if (anim != null && sheet != null && anim.actions.length > 0) {
            // A facing outside the animation's actions falls back to action 0.
            short[] frames = anim.actions[facing >= 0 && facing < anim.actions.length ? facing : 0];
            if (frames.length > 0) {
                // Frames advance every second tick while walking. A standing figure shows the
                // first frame of its facing.
                int frame = frames[moving ? (tick >> 1) % frames.length : 0];
                if (frame >= 0 && frame < anim.frames.length) {
                    AnimationData.drawFrame(g, anim, sheet, frame, x, y, 0, 0);
                    return;
                }
            }
        }
        // No sprite: a figure-sized block in the figure's colour.
        g.setColor(CLASS_COLORS[c]);
        g.fillRect(x - 5, y - 18, 10, 18);
        g.setColor(0xF0D0B0);
        g.fillRect(x - 3, y - 24, 7, 7);
    }

    private void drawName(Graphics g, String name, int x, int y) {
        if (name != null) {
            // The name sits a font line above a point 26 pixels over the feet.
            g.drawString(name, x, y - 26 - font().getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Name, level, hp, mp and experience bars, the map's name, the team and the skill bar. */
    private void drawHud(Graphics g, GameState2 gs) {
        int w = ScreenSize.width;
        int h = ScreenSize.height;
        Font font = font();
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, HUD_HEIGHT);
        g.setColor(0xFFFFFF);
        String title = new StringBuffer(String.valueOf(gs.roleName)).append(" Lv").append(gs.baseStats.level)
                .toString();
        g.drawString(title, 2, 1, Graphics.TOP | Graphics.LEFT);
        if (mapName != null) {
            g.drawString(mapName, w - 2, 1, Graphics.TOP | Graphics.RIGHT);
        }
        PoolEntry own = EntityPool.getSlot(0);
        int barY = font.getHeight() + 2;
        if (own != null) {
            drawBar(g, 2, barY, 60, own.hp, own.maxHp, 0xE02020);
            drawBar(g, 66, barY, 60, own.mana, own.maxMp, 0x2060E0);
        }
        drawBar(g, 0, HUD_HEIGHT - 2, w, gs.currentStats != null ? gs.currentStats.experience : 0, gs.baseStats.experience,
                0xE0C020);
        // the team, leader first
        if (GuildData.isInTeam()) {
            for (int i = 0; i < shownTeam.length; i++) {
                // Masked to 0-3 so that any icon byte indexes CLASS_COLORS.
                int icon = shownTeam[i] & 3;
                g.setColor(i == 0 ? 0xFFFF00 : 0xFFFFFF);
                g.drawRect(2 + i * 11, HUD_HEIGHT + 2, 9, 9);
                g.setColor(CLASS_COLORS[icon]);
                g.fillRect(3 + i * 11, HUD_HEIGHT + 3, 8, 8);
            }
        }
        // the skill bar, raised above the message lines while they show
        int y = h - 22 - (lineCount > 0 ? 40 : 0);
        for (int i = 0; i < skillBar.slots.length; i++) {
            // The slots are right-aligned, 21 pixels apart. On a 176-pixel screen with four slots
            // they start at x 88, 109, 130 and 151.
            int x = w - 4 - (skillBar.slots.length - i) * 21;
            g.setClip(0, 0, w, h);
            g.setColor(0x404040);
            g.fillRect(x, y, 20, 20);
            g.setColor(0xC0C0C0);
            g.drawRect(x, y, 20, 20);
            if (skillBar.slots[i] != null) {
                DrawHelper.drawSkillIcon(g, skillBar.slots[i].weight, x + 2, y + 2, true);
            }
        }
        g.setClip(0, 0, w, h);
    }

    private static void drawBar(Graphics g, int x, int y, int width, int value, int max, int color) {
        g.setColor(0x303030);
        g.fillRect(x, y, width, 3);
        if (max > 0 && value > 0) {
            g.setColor(color);
            // Widening to long keeps width times value from overflowing. The value is capped at
            // max so the bar never runs past its width. For example, width 60 with 50 of 200 hp
            // fills 15 pixels.
            g.fillRect(x, y, (int) ((long) width * (value > max ? max : value) / max), 3);
        }
    }

    /** The field rewards (0x2501, 0x2507, battle loot), floating up from maxValue. */
    private void drawRewards(Graphics g, GameState2 gs) {
        if (gs.gainCount <= 0 && gs.pickupCount <= 0) {
            return;
        }
        Font font = font();
        int x = ScreenSize.width / 2;
        int y = HUD_HEIGHT + gs.gainsOffset;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        for (int i = 0; i < gs.gainCount; i++) {
            if (gs.expGains[i] != 0) {
                y = drawReward(g, "经验+" + gs.expGains[i], x, y, 0xFFFF80, font);
            }
            if (gs.goldGains[i] != 0) {
                y = drawReward(g, "金钱+" + UiPanel.formatMoney(gs.goldGains[i]), x, y, 0xFFD040, font);
            }
            if (gs.reputationGains[i] != 0) {
                y = drawReward(g, "声望+" + gs.reputationGains[i], x, y, 0x80FF80, font);
            }
        }
        for (int i = 0; i < gs.pickupCount; i++) {
            y = drawReward(g, gs.pickupTexts[i], x, y, 0xFFFFFF, font);
        }
    }

    private static int drawReward(Graphics g, String text, int x, int y, int color, Font font) {
        if (text != null) {
            g.setColor(0);
            g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
            g.setColor(color);
            g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
        }
        return y + font.getHeight();
    }

    private static Font font() {
        return DrawUtil.font != null ? DrawUtil.font : Font.getDefaultFont();
    }

    // ================================================================ players shown (OptionsForm)

    public static void setPlayersVisible(boolean value) {
        playersShown = value;
    }

    public static void setPlayersHidden(boolean value) {
        playersShown = !value;
    }

    // ================================================================ messages

    private static final int MAX_LINES = 3;
    private static final int LINE_TICKS = 60;
    private static String[] lines = new String[MAX_LINES];
    private static int[] lineColors = new int[MAX_LINES];
    private static int[] lineTimers = new int[MAX_LINES];
    private static int lineCount;
    private static int[] shade;
    private static String[] tips;

    /** Lines of the message panel now showing; the soft keys sit above the panel while any do. */
    public static int getCount() {
        return lineCount;
    }

    public static void showMessage(String text) {
        addText(text, 0xFFFF80);
    }

    /** A quest done and such: a line in its own colour. */
    public static void showNotice(String text) {
        addText(text, 0x80FF80);
    }

    /** A line of the world channel (MessageHandler.receiveChat), already "sender: text". */
    public static void showChatLine(String text, byte kind) {
        addText(text, 0xFFFFFF);
    }

    /**
     * A chat message of another channel, or the player's own one (PacketBuilder.send1300), with
     * the channel's tag as ChatLog writes it; kind is the emote the chat log appends.
     */
    public static void showChannelChat(byte channel, String sender, String text, byte kind) {
        String tag;
        int color;
        switch (channel) {
        case 0:
            tag = "[世界]";
            color = 0xFFFFFF;
            break;
        case 1:
            tag = "[种族]";
            color = 0xFFC080;
            break;
        case 2:
            tag = "[区域]";
            color = 0xC0FFC0;
            break;
        case 3:
            tag = "[队伍]";
            color = 0x80C0FF;
            break;
        case 4:
            tag = "[帮派]";
            color = 0x80FF80;
            break;
        case 5:
            tag = "[密语]";
            color = 0xFF80FF;
            break;
        default:
            tag = "";
            color = 0xFFFFFF;
            break;
        }
        addText(new StringBuffer(tag).append(sender).append(": ").append(text).toString(), color);
    }

    /** Tip id from the tip table /txt/tip.txt (the form of GameText's tables: line id = tip id). */
    public static void showTipById(int id) {
        if (tips == null) {
            tips = GameText.readLines("txt/tip.txt");
        }
        // Ids outside the table show nothing.
        if (id >= 0 && id < tips.length) {
            showMessage(tips[id]);
        }
    }

    /**
     * A duel (invitation kind 16) goes ahead with the player of the id: challenger true when the
     * player asked for it.
     */
    public static void showDuelStart(boolean challenger, int playerId) {
        String name = "";
        CharacterList list = CharacterList.getInstance();
        for (int i = 0; i < list.ids.length; i++) {
            // Every entry is checked, so the last match wins. An id that is not in the list leaves
            // the name empty.
            if (list.ids[i] == playerId) {
                name = list.names[i];
            }
        }
        if (challenger) {
            showMessage(new StringBuffer(name).append("接受了您的决斗").toString());
        } else {
            showMessage(new StringBuffer("与").append(name).append("的决斗开始").toString());
        }
    }

    /** Wraps the text to the panel's width ("/m" also starts a line); the oldest lines give way. */
    private static void addText(String text, int color) {
        if (text == null) {
            return;
        }
        // Falls back to a 176-pixel width while the screen size is unknown. 8 pixels are left for
        // the 4-pixel margin the lines are drawn at.
        String[] wrapped = DrawUtil.wrapText(text, font(), (ScreenSize.width > 0 ? ScreenSize.width : 176) - 8);
        for (int i = 0; i < wrapped.length; i++) {
            addLine(wrapped[i], color);
        }
    }

    private static void addLine(String text, int color) {
        // When the panel is full, the oldest line is dropped so the newest one always shows.
        if (lineCount == MAX_LINES) {
            dropLine();
        }
        lines[lineCount] = text;
        lineColors[lineCount] = color;
        lineTimers[lineCount] = LINE_TICKS;
        lineCount++;
    }

    private static void dropLine() {
        for (int i = 1; i < lineCount; i++) {
            lines[i - 1] = lines[i];
            lineColors[i - 1] = lineColors[i];
            lineTimers[i - 1] = lineTimers[i];
        }
        lineCount--;
        // The freed last slot is cleared so the panel keeps no stale text past lineCount.
        lines[lineCount] = null;
    }

    /** Only the oldest line counts down, so each line shows at least LINE_TICKS. */
    private static void ageLines() {
        if (lineCount > 0 && --lineTimers[0] <= 0) {
            dropLine();
        }
    }

    /**
     * The panel at the bottom, 40 pixels high, see-through or black by OptionsForm.bubbleStyle
     * (0 半透明, 1 黑底).
     */
    public static void paintMessages(Graphics g) {
        if (lineCount == 0) {
            return;
        }
        int w = ScreenSize.width;
        int h = ScreenSize.height;
        int top = h - 40;
        g.setClip(0, 0, w, h);
        if (OptionsForm.bubbleStyle == 0) {
            // The translucent strip is built once per screen width. Alpha 0x90 over black, drawn
            // with processAlpha true, lets the map show through.
            if (shade == null || shade.length != w * 40) {
                shade = new int[w * 40];
                for (int i = 0; i < shade.length; i++) {
                    shade[i] = 0x90000000;
                }
            }
            g.drawRGB(shade, 0, w, 0, top, w, 40, true);
        } else {
            g.setColor(0);
            g.fillRect(0, top, w, 40);
        }
        Font font = font();
        g.setFont(font);
        // With 40 pixels and 3 lines, each line gets 13 pixels. The text is centred vertically
        // inside its line.
        int lineHeight = 40 / MAX_LINES;
        for (int i = 0; i < lineCount; i++) {
            g.setColor(lineColors[i]);
            g.drawString(lines[i], 4, top + 1 + i * lineHeight + (lineHeight - font.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    // ================================================================ NPC confirm (MenuController2)

    /** The NPC's confirm window was answered: yes asks to fight the NPC (0x8901) and waits (scene 7). */
    public static void applySelection(boolean confirmed, int npc) {
        GameCanvas2 canvas = GameCanvas2.getInstance();
        if (canvas != null) {
            canvas.clearScreen(0);
        }
        if (confirmed) {
            // npc is the map NPC index talk() selected, the same index as EquipUpgradeData's NPC
            // list.
            PacketBuilder.send8901(GameState2.getInstance().roleId, (short) npc);
            GameController.setScene(7);
        } else {
            GameController.setScene(1);
        }
    }

    // ================================================================ stat effects

    /**
     * Adds amount to the player's stat of the effect kind (ItemInfo2's list, kind - 1): 2 hp
     * maximum, 4 mp maximum, 8 attack, 9 hit, 10 defense, 14 dodge, 17 magic attack; other kinds
     * change no stat. A negative amount takes an effect off again.
     */
    public static void applyBuff(short kind, short amount) {
        PlayerStats stats = GameState2.getInstance().baseStats;
        switch (kind) {
        case 2:
            // The sum is cut to a short, so it wraps past 32767 rather than growing.
            stats.maxHp = (short) (stats.maxHp + amount);
            break;
        case 4:
            stats.maxMp = (short) (stats.maxMp + amount);
            break;
        case 8:
            stats.minAttack = (short) (stats.minAttack + amount);
            stats.maxAttack = (short) (stats.maxAttack + amount);
            break;
        case 9:
            stats.hit = (short) (stats.hit + amount);
            break;
        case 10:
            stats.defense = (short) (stats.defense + amount);
            break;
        case 14:
            stats.dodge = (short) (stats.dodge + amount);
            break;
        case 17:
            stats.minMagicAttack = (short) (stats.minMagicAttack + amount);
            stats.maxMagicAttack = (short) (stats.maxMagicAttack + amount);
            break;
        }
    }

    /**
     * The effects a skill puts on the player itself (flag 0, 增加) at the level GameState2.skillData
     * [index][0] keeps for skill effect index (1 is the first level).
     */
    public static void applySkill(ItemInfo2 skill, byte index) {
        if (skill == null || skill.effectKinds == null) {
            return;
        }
        int level = GameState2.getInstance().skillData[index][0] - 1;
        // The loop stops at the shorter of the kind and value arrays.
        for (int i = 0; i < skill.effectKinds.length && i < skill.effectTable.length; i++) {
            short[] values = skill.effectTable[i];
            // Effects with flag 1 lower a stat. They are left out, since only the effects the
            // skill puts on the player are applied here.
            if (skill.effectFlags[i] != 1 && values.length > 0) {
                // Clamps the level into the table. A skill level of 1 picks value 0, and a level
                // past the last entry keeps using the last value.
                int at = level < 0 ? 0 : level >= values.length ? values.length - 1 : level;
                applyBuff(skill.effectKinds[i], values[at]);
            }
        }
    }

    /**
     * Timed item effects (ItemBagMenu: kinds in GameState2.effectKinds, amounts in effectAmounts,
     * ticks left in effectTicks, effectCount of them) run out here, and their amount comes off
     * again.
     */
    private static void ageEffects(GameState2 gs) {
        for (int i = 0; i < gs.effectCount; i++) {
            if (--gs.effectTicks[i] > 0) {
                continue;
            }
            // The amount is removed with the opposite sign, which undoes the applyBuff that added
            // it.
            applyBuff(gs.effectKinds[i], (short) -gs.effectAmounts[i]);
            for (int j = i + 1; j < gs.effectCount; j++) {
                gs.effectKinds[j - 1] = gs.effectKinds[j];
                gs.effectAmounts[j - 1] = gs.effectAmounts[j];
                gs.effectTicks[j - 1] = gs.effectTicks[j];
            }
            gs.effectCount--;
            // Later entries have shifted down into slot i, so the same index is checked again.
            // Without this step, the entry that moved in would skip one tick.
            i--;
        }
    }

    // ================================================================ definition tables

    private static Hashtable skills;

    /**
     * The skill of the id, or null. The skill table /bin/skill.bin is read whole on first use
     * (big-endian): i16 count, then per skill: i16 id, UTF name, UTF description, u8 type (the
     * level it needs), u8 level (the race it is for), u8 quality (the class, 3 any), u8 grade (the
     * rank, 0 none), i16 price (skill points to learn), u8 maxStack (mp cost), i16 effectMode
     * (1 works on the enemy), u8 classLevel, i16 weight (its icon in the skill icon sheet), u8
     * effects, per effect u8 kind, u8 flag (1 lowers), u8 levels and that many i16 values, then u8
     * and that many u8 targetFlags (per level; SkillScreen turns them into the shortcut's wait).
     */
    public static ItemInfo2 getSkill(short id) {
        if (skills == null) {
            skills = new Hashtable();
            InputStream in = Dialog2.class.getResourceAsStream("/bin/skill.bin");
            if (in != null) {
                try {
                    DataInputStream data = new DataInputStream(in);
                    // A zero or negative count reads no skills.
                    int count = data.readShort();
                    for (int i = 0; i < count; i++) {
                        ItemInfo2 skill = new ItemInfo2();
                        skill.id = data.readShort();
                        skill.name = data.readUTF();
                        skill.description = data.readUTF();
                        skill.type = data.readByte();
                        skill.level = data.readByte();
                        skill.quality = data.readByte();
                        skill.grade = data.readByte();
                        skill.price = data.readShort();
                        skill.maxStack = data.readByte();
                        skill.effectMode = data.readShort();
                        skill.classLevel = data.readByte();
                        skill.weight = data.readShort();
                        skill.effectCount = data.readByte();
                        skill.effectKinds = new byte[skill.effectCount];
                        skill.effectFlags = new byte[skill.effectCount];
                        skill.effectTable = new short[skill.effectCount][];
                        for (int e = 0; e < skill.effectCount; e++) {
                            skill.effectKinds[e] = data.readByte();
                            skill.effectFlags[e] = data.readByte();
                            skill.effectTable[e] = new short[data.readUnsignedByte()];
                            for (int l = 0; l < skill.effectTable[e].length; l++) {
                                skill.effectTable[e][l] = data.readShort();
                            }
                        }
                        skill.targetFlags = new byte[data.readUnsignedByte()];
                        data.readFully(skill.targetFlags);
                        skills.put(new Integer(skill.id), skill);
                    }
                    data.close();
                } catch (IOException e) {
                }
            }
        }
        // Both put and get use an Integer of the short id, so the keys compare equal.
        return (ItemInfo2) skills.get(new Integer(id));
    }

    /**
     * The item definition of the id from /bin/item.bin, whose records TextResources also walks:
     * i16 count, then per item i16 id, name (TextResources.readCompressedString), i16 iconId (its
     * icon), u8 rank (the rank it needs), u8 race, u8 profession (the class; 3 any), u8
     * requiredLevel, i16 length, two bytes payload, u8 n and n i16 (the strength, agility and
     * intelligence it needs, in that order), the description, i32 maxDurability, u8 n and n u8
     * equipSlots (the equipment slots it fits, from 1), u8 n and n times i32 lengths[i], i32
     * offsets[i]. An id not in the table throws.
     */
    public static PlayerData loadItem(short id) throws IOException {
        TextResources text = TextResources.getInstance();
        DataInputStream data = text.openStream(true, "item.bin");
        try {
            // The file is opened and walked from the start on each call. The finally closes it on
            // the matching return as well as on the throw.
            int count = data.readShort();
            for (int i = 0; i < count; i++) {
                short itemId = data.readShort();
                text.readCompressedString(data);
                PlayerData item = new PlayerData();
                item.iconId = data.readShort();
                item.rank = data.readByte();
                item.race = data.readByte();
                item.profession = data.readByte();
                item.requiredLevel = data.readByte();
                item.length = data.readShort();
                item.payload = new byte[2];
                data.readFully(item.payload);
                // Only the first three of these values are kept. Any further ones are read only to
                // stay aligned.
                int needs = data.readUnsignedByte();
                for (int j = 0; j < needs; j++) {
                    short value = data.readShort();
                    if (j == 0) {
                        item.requiredStrength = value;
                    } else if (j == 1) {
                        item.requiredAgility = value;
                    } else if (j == 2) {
                        item.requiredIntelligence = value;
                    }
                }
                text.readCompressedString(data);
                item.maxDurability = data.readInt();
                item.equipSlots = new byte[data.readUnsignedByte()];
                data.readFully(item.equipSlots);
                int parts = data.readUnsignedByte();
                item.lengths = new int[parts];
                item.offsets = new int[parts];
                for (int j = 0; j < parts; j++) {
                    item.lengths[j] = data.readInt();
                    item.offsets[j] = data.readInt();
                }
                // Every record is read to its end before the id is compared, because records vary
                // in length and the next one starts only after the last field.
                if (itemId == id) {
                    return item;
                }
            }
        } finally {
            data.close();
        }
        throw new IOException("item " + id);
    }

    /** The sprite shown when the item of the id is used: /effect/<id>.png; throws when missing. */
    public static Effect loadEffect(short id) throws IOException {
        Effect effect = new Effect();
        effect.sprite = Image.createImage("/effect/" + id + ".png");
        return effect;
    }
}
