/*
 * Keeps a registry of image resources keyed by a hash of each file's base name, loads sprite files
 * that refer to those images by hash, and then creates only the images some sprite uses. The order
 * needed is register for every image, then loadSprite, then loadImages. register reallocates
 * imageLoaded, so a later register drops existing marks. resetImages clears loaded images, marks
 * and the sprite list.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageBank {
    private static Vector imageNames = new Vector();
    private static Vector imageKeys = new Vector();
    public static Vector images = new Vector();
    private static boolean[] imageLoaded;
    private static int imageCount = 0;

    private static ImageBank instance = new ImageBank();

    public static Vector sprites = new Vector();

    private ImageBank() {
    }

    public static void register(String resName) {
        imageNames.addElement(resName);
        // The key is hashName of the name without folder or extension, so "/a/ab.png" is keyed by
        // hashName("ab").
        String s = resName.substring(resName.lastIndexOf('/') + 1, resName.lastIndexOf('.'));
        Integer key = new Integer(hashName(s));
        imageKeys.addElement(key);
        images.addElement(null);
        imageCount = imageCount + 1;
        imageLoaded = new boolean[imageCount];
    }

    /**
     * Returns null until loadImages creates the image; an unregistered name gives index -1 and
     * elementAt throws.
     */
    public static Image getImage(String resName) {
        int index = imageNames.indexOf(resName);
        return (Image) images.elementAt(index);
    }

    public static Animation loadSprite(String resPath) {
        try {
            InputStream is = instance.getClass().getResourceAsStream(resPath);
            byte[] header = new byte[512];
            // Layout: 9 skipped bytes; five little-endian shorts (origin x, origin y, width,
            // height, frame count); per frame one byte and a 4-byte name hash; then the rest, read
            // by Animation.
            is.read(header, 0, 9);

            short originX = readShort(is);
            short originY = readShort(is);
            short width = readShort(is);
            short height = readShort(is);
            short count = readShort(is);
            byte[][] frameData = new byte[count][];

            for (int i = 0; i < count; i++) {
                frameData[i] = new byte[2];
                is.read(frameData[i], 0, 1);
                Integer key = new Integer(readInt(is));
                // The matching image index, or -1, goes in the frame's second byte; a match marks
                // that image for loading.
                int idx = imageKeys.indexOf(key);
                if (idx == -1) {
                    frameData[i][1] = (byte) idx;
                } else {
                    imageLoaded[idx] = true;
                    frameData[i][1] = (byte) idx;
                }
            }

            Animation anim = new Animation(frameData, is, originX, originY, width, height);
            is.close();
            sprites.addElement(anim);
            return anim;
        } catch (Exception e) {
            return null;
        }
    }

    public static void loadImages() {
        for (int i = 0; i < imageCount; i = i + 1) {
            if (imageLoaded[i]) {
                try {
                    images.setElementAt(Image.createImage((String) imageNames.elementAt(i)), i);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void updateSprites() {
        for (int i = 0; i < sprites.size(); i = i + 1) {
            ((Animation) sprites.elementAt(i)).advance();
        }
    }

    public static void resetImages() {
        for (int i = 0; i < imageCount; i = i + 1) {
            images.setElementAt(null, i);
            imageLoaded[i] = false;
        }
        sprites.removeAllElements();
    }

    private static int hashName(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i = i + 1) {
            // h*33 plus each char: "ab" gives 97, then 97*33+98 = 3299.
            h = (h << 5) + h + (s.charAt(i) & 65535);
        }
        return h;
    }

    public static short readShort(InputStream is) {
        byte[] buf = new byte[2];
        try {
            is.read(buf, 0, 2);
        } catch (Exception ignored) {
        }
        // Little-endian: bytes 0x34, 0x12 give 0x1234.
        return (short) (((buf[1] << 8) & 65280) + (buf[0] & 255));
    }

    private static int readInt(InputStream is) {
        byte[] buf = new byte[4];
        try {
            is.read(buf, 0, 4);
        } catch (Exception ignored) {
        }
        return (buf[3] << 24 & -16777216) + (buf[2] << 16 & 16711680) + (buf[1] << 8 & 65280) + (buf[0] & 255);
    }
}
