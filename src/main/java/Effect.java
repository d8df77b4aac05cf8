/*
 * Holds one map object or short-lived visual, picked by its numeric type, which GameLoop draws
 * with render and steps with update. Types 1 to 3 are pickups that raise the hero's weapon and
 * refill ammo. Type 21 sets the hero jumping. Types 41 and 42 spawn an Enemy once and remove
 * themselves. Type 100 is the marker Hero places after planting. Types 1000 to 1002 play four
 * frames and then remove themselves. render reads GameLoop's static camera and images owned by the
 * view, and frame is the one field both methods share.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class Effect {
    public short type;
    public short posX;
    public short posY;
    public short param;
    public short frame;

    /**
     * Builds a map-placed object from four bytes: type, tile column, tile row and param. The tile
     * coordinates become pixels at 16 per tile, so {41, 3, 5, 2} gives a spawner at (48, 80) with
     * param 2.
     */
    public Effect(byte[] bytes) {
        type = bytes[0];
        posX = (short) (bytes[1] * 16);
        posY = (short) (bytes[2] * 16);
        param = bytes[3];
    }

    /**
     * Builds an object at pixel coordinates. Pickups (type below 4) sit 4 px lower, so both their
     * pickup box and their drawing are shifted down.
     */
    public Effect(int type, int x, int y) {
        this.type = (short) type;
        posX = (short) x;
        posY = (short) y;
        frame = 0;
        if (type < 4) posY = (short) (posY + 4);
    }

    /**
     * Draws relative to GameLoop's camera. Types without a case, such as 41 and 42, draw nothing.
     */
    public final void render(Graphics g, GameLoop view) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        switch (type) {
            case 1: {
                // A 16x16 clip with the icon sheet shifted left by 48, 64 or 80 shows the sheet
                // column starting at that x, one column for each pickup type.
                g.setClip(posX - GameLoop.cameraX, posY - GameLoop.cameraY - 8, 16, 16);
                g.drawImage(view.hudIcon, posX - GameLoop.cameraX - 48, posY - GameLoop.cameraY - 8, 20);
                return;
            }
            case 2: {
                g.setClip(posX - GameLoop.cameraX, posY - GameLoop.cameraY - 8, 16, 16);
                g.drawImage(view.hudIcon, posX - GameLoop.cameraX - 64, posY - GameLoop.cameraY - 8, 20);
                return;
            }
            case 3: {
                g.setClip(posX - GameLoop.cameraX, posY - GameLoop.cameraY - 8, 16, 16);
                g.drawImage(view.hudIcon, posX - GameLoop.cameraX - 80, posY - GameLoop.cameraY - 8, 20);
                return;
            }
            case 21: {
                // Skips drawing when fully off screen; the 32 px margin on the left and top covers
                // the pad's 32 px width.
                if (posX <= GameLoop.cameraX - 32 || posY <= GameLoop.cameraY - 32 || posX >= GameLoop.cameraX + GameLoop.screenWidth || posY >= GameLoop.cameraY + GameLoop.screenHeight)
                    return;
                if (frame != 0) {
                    // Frame 1 draws from tile sheet offset 12352 and frame 0 from 10304. The right
                    // half is the same 16x16 block mirrored (FLIP_HORIZONTAL), in 4444 ARGB
                    // with 128 pixels per row.
                    dg.drawPixels(view.tilePixels, true, 12352, 128, posX - GameLoop.cameraX, posY - GameLoop.cameraY, 16, 16, 0, 4444);
                    dg.drawPixels(view.tilePixels, true, 12352, 128, (posX + 16) - GameLoop.cameraX, posY - GameLoop.cameraY, 16, 16, DirectGraphics.FLIP_HORIZONTAL, 4444);
                    return;
                }
                dg.drawPixels(view.tilePixels, true, 10304, 128, posX - GameLoop.cameraX, posY - GameLoop.cameraY, 16, 16, 0, 4444);
                dg.drawPixels(view.tilePixels, true, 10304, 128, (posX + 16) - GameLoop.cameraX, posY - GameLoop.cameraY, 16, 16, DirectGraphics.FLIP_HORIZONTAL, 4444);
                return;
            }
            case 100: {
                // Hidden once the level is complete.
                if (!view.levelComplete) {
                    g.setClip(posX - GameLoop.cameraX, (posY - GameLoop.cameraY) + 4, 15, 9);
                    g.drawImage(view.spriteSheet, (posX - GameLoop.cameraX) - 18, (((posY - GameLoop.cameraY) + 4) - 44), 20);
                    return;
                }
                return;
            }
            case 1000: {
                // Row 0 of explosionAnim, played at the frame that update counts up.
                view.explosionAnim.drawAt((posX - GameLoop.cameraX) + 8, (posY - GameLoop.cameraY) + 4, g, 0, frame);
                return;
            }
            case 1001: {
                view.explosionAnim.drawAt((posX - GameLoop.cameraX) + 8, (posY - GameLoop.cameraY) + 4, g, 1, frame);
                return;
            }
            case 1002: {
                // Frames 1 to 3 each clip a differently sized patch of the sprite sheet at the
                // same spot; frame 0 draws nothing.
                if (frame == 1) {
                    g.setClip((posX - GameLoop.cameraX) + 8, (posY - GameLoop.cameraY) - 10, 4, 4);
                    g.drawImage(view.spriteSheet, ((posX - GameLoop.cameraX) + 8) - 38, (((posY - GameLoop.cameraY) - 10) - 110), 20);
                    return;
                } else if (frame == 2) {
                    g.setClip((posX - GameLoop.cameraX) + 8, (posY - GameLoop.cameraY) - 10, 7, 7);
                    g.drawImage(view.spriteSheet, ((posX - GameLoop.cameraX) + 8) - 43, (((posY - GameLoop.cameraY) - 10) - 109), 20);
                    return;
                } else if (frame == 3) {
                    g.setClip((posX - GameLoop.cameraX) + 8, (posY - GameLoop.cameraY) - 10, 10, 8);
                    g.drawImage(view.spriteSheet, ((posX - GameLoop.cameraX) + 8) - 52, (((posY - GameLoop.cameraY) - 10) - 108), 20);
                    return;
                } else {
                    return;
                }
            }
            default:
                return;
        }
    }

    public final void update(GameLoop view) {
        // Pickup needs the hero strictly within 16 px on both axes. The weapon only ever rises,
        // while ammo is reset rather than added, so ammoOne becomes 15 whatever it was.
        if (type < 4 && view.hero.posX > posX - 16 && view.hero.posX < posX + 16 && view.hero.posY > posY - 16 && view.hero.posY < posY + 16) {
            if (view.hero.weapon < type) view.hero.weapon = type;
            switch (type) {
                case 1:
                    view.hero.ammoOne = 15;
                    break;
                case 2:
                    view.hero.ammoTwo = 15;
                    break;
                case 3:
                    view.hero.ammoThree = 3;
                    break;
            }
            view.bonus = null;
        }
        switch (type) {
            case 21: {
                // frame is reset every tick and set to 1 only while the hero is over the pad (x
                // from posX-7 to posX+32, y within 16 px), which makes render switch to the second
                // image.
                frame = 0;
                if (view.hero.posX > posX - 8 && view.hero.posX <= posX + 32 && view.hero.posY > posY - 16 && view.hero.posY < posY + 16) {
                    view.hero.jumping = true;
                    if (view.hero.facing == 0) {
                        Hero.sprite.setSequence(36 + view.hero.weapon, 2, 1);
                    } else {
                        Hero.sprite.setSequence(24 + view.hero.weapon, 2, 1);
                    }
                    frame = 1;
                    return;
                }
                return;
            }
            case 41: {
                // Spawners run once: the Enemy appears 8 px lower with kind 1 (type 41) or 0 (type
                // 42) and this param, and the spawner leaves effects.
                view.enemies.addElement(new Enemy(posX, posY + 8, 1, param));
                view.effects.removeElement(this);
                return;
            }
            case 42: {
                view.enemies.addElement(new Enemy(posX, posY + 8, 0, param));
                view.effects.removeElement(this);
                return;
            }
            case 1000:
            case 1001:
            case 1002:
                // frame goes 1, 2, 3 over three updates; the fourth update makes it 4 and removes
                // the object.
                frame = (short) (frame + 1);
                if (frame > 3) view.effects.removeElement(this);
                return;
            default:
                return;
        }
    }
}
