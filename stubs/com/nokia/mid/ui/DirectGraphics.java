// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: flipped
// images and 16-bit pixel arrays, drawn through MIDP 2.0 Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int ROTATE_180 = 180;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean h = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean v = (manipulation & FLIP_VERTICAL) != 0;
        if ((manipulation & 0xFFF) == ROTATE_180) {
            h = !h;
            v = !v;
        }
        int transform = h ? (v ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR) : (v ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /**
     * Format 444 is 4-bit RGB and always opaque; format 4444 is 4-bit ARGB, its alpha used when
     * transparency is asked for.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
                           int width, int height, int manipulation, int format) {
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            int srcRow = (manipulation & FLIP_VERTICAL) != 0 ? height - 1 - row : row;
            for (int col = 0; col < width; col++) {
                int srcCol = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
                int p = pixels[offset + srcRow * scanlength + srcCol];
                int a = format == 4444 && transparency ? (p >> 12) & 15 : 15;
                rgb[row * width + col] = (a * 17 << 24) | (((p >> 8) & 15) * 17 << 16) | (((p >> 4) & 15) * 17 << 8) | (p & 15) * 17;
            }
        }
        // MicroEmulator's drawRGB stores pixels without blending them, so transparent ones would
        // come out black; an RGB image is blended.
        g.drawImage(Image.createRGBImage(rgb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
