package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite-sheet animation: modules are rectangles of the sheet image, a frame places modules, an
 * action is a list of frame ids. The data of animation name in sheet s is the resource
 * /s/name.anim (the sheet's image is /s/s.png, DrawUtil.loadSheet(s)); a one-name animation is in
 * its own sheet. The file is big-endian shorts:
 * module count, then x, y, w, h per module;
 * frame count, then per frame a part count and module, dx, dy per part (a negative module is drawn
 * mirrored left-right);
 * action count, then per action a frame count and the frame ids.
 * A missing file leaves all three tables empty.
 */
public final class AnimationData {
    /** [module]{x, y, w, h} */
    public short[][] modules = new short[0][];
    /** [frame][part]{module, dx, dy} */
    public short[][][] frames = new short[0][][];
    /** [action][step] = frame id */
    public short[][] actions = new short[0][];

    public AnimationData(String name) {
        this(name, name);
    }

    public AnimationData(String name, String sheet) {
        // For name "hero" in sheet "npc" the resource is /npc/hero.anim.
        InputStream res = getClass().getResourceAsStream("/" + sheet + "/" + name + ".anim");
        if (res == null) {
            return;
        }
        DataInputStream in = new DataInputStream(res);
        try {
            // The tables are filled in locals and assigned only after the whole file is read. A
            // file that ends early or fails to read therefore leaves all three tables empty, never
            // half filled.
            short[][] m = new short[in.readShort()][];
            for (int i = 0; i < m.length; i++) {
                m[i] = readShorts(in, 4);
            }
            short[][][] f = new short[in.readShort()][][];
            for (int i = 0; i < f.length; i++) {
                f[i] = new short[in.readShort()][];
                for (int j = 0; j < f[i].length; j++) {
                    f[i][j] = readShorts(in, 3);
                }
            }
            short[][] a = new short[in.readShort()][];
            for (int i = 0; i < a.length; i++) {
                // The step count is read before readShorts runs, so each action's count comes
                // before its frame ids.
                a[i] = readShorts(in, in.readShort());
            }
            in.close();
            modules = m;
            frames = f;
            actions = a;
        } catch (IOException e) {
        }
    }

    private static short[] readShorts(DataInputStream in, int count) throws IOException {
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    /** Draws frame frame of anim from img, each part at x + dx + offsetX, y + dy + offsetY. */
    public static void drawFrame(Graphics g, AnimationData anim, Image img, int frame, int x, int y, int offsetX,
            int offsetY) {
        short[][] parts = anim.frames[frame];
        for (int i = 0; i < parts.length; i++) {
            int module = parts[i][0];
            boolean mirror = module < 0;
            // A negative module is mirrored and its magnitude is the index, so module 0 can never
            // be drawn mirrored.
            short[] m = anim.modules[mirror ? -module : module];
            DrawUtil.drawRegion(g, img, m[0], m[1], x + parts[i][1] + offsetX, y + parts[i][2] + offsetY, m[2], m[3],
                    mirror);
        }
        // Whatever clip drawing the parts left, the caller gets the whole screen as clip.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }
}
