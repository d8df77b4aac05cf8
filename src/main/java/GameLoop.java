/*
 * Runs the game as a loop on its own thread: run repaints the canvas, then advances the current
 * state about every 100 ms, and drawState and updateGame both dispatch on the integer state (100
 * splash, 2 menu, 3 help, 5 about, 6 credits, 7 level intro, 1 playing). Level resources are read
 * into two static byte grids and a shared 128x128 pixel sheet, which drawMap draws through Nokia
 * DirectGraphics around a camera that follows the hero. Entities live in four Vectors that
 * updatePlaying advances and drawGame paints. The reached level is kept as one byte in a record
 * store, read in the constructor and written when the game exits.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Graphics, screen size, map grids, camera and frame counter are static, so the static drawRadar
 * and clearScreen can use them without an instance.
 */
public final class GameLoop implements Runnable {
    /**
     * While true, run skips repainting and updating but still sleeps, so a paused game idles at
     * about ten wake-ups a second.
     */
    public boolean paused = false;
    public InputCanvas canvas;
    public GMidlet midlet;
    /**
     * Every draw method paints into this target, so it must be set before drawState runs.
     */
    public static Graphics graphics;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The loop in run continues only while this is true and exitRequested is false. Clearing only
     * this flag ends the loop without saving the level.
     */
    public boolean running;
    /**
     * Starts at 100, so the splash is the first thing shown. State 7 has no case in updateGame;
     * the loading thread in updateMenu moves it on to 1.
     */
    public int state = 100;
    public boolean started = false;
    public boolean exitRequested;
    /**
     * The tile sheet as 16-bit pixels, 128 wide and 128 high. null means the next loadLevel reads
     * "/dt" again.
     */
    public short[] tilePixels = null;
    /**
     * Indexed [column][row][field], 4 bytes per cell. Field 0 is -1 for an empty cell and
     * otherwise picks the flip, fields 1 and 2 are the x and y of the tile in the sheet, and field
     * 3 is the cell type that drawRadar colours.
     */
    public static byte[][][] layer1;
    /**
     * Same layout as layer1, drawn on top of it, but each cell has a fifth byte. Cells of type 25
     * are what loadLevel counts into targetCount.
     */
    public static byte[][][] layer2;
    /**
     * Filled by loadLevel with the entity records of the level file and, during a level-complete
     * sequence, with explosion effects.
     */
    public Vector effects = new Vector();
    public Vector enemies = new Vector();
    public Vector enemyShots = new Vector();
    public Vector heroShots = new Vector();
    public Effect bonus;
    public static int mapCols;
    public static int mapRows;
    public static int tileWidth;
    public static int tileHeight;
    /**
     * Counts only unpaused frames. It drives blinking, the title arrows and the time bonus
     * measured from lastTick.
     */
    public static int frameCount = 0;
    /**
     * Top-left corner of the view in map pixels, clamped by drawMap each frame.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Reset by loadLevel and set to the number of layer2 cells of type 25 in the new level.
     */
    public int targetCount = 0;
    public int bombsPlaced = 0;
    /**
     * Each of these flags starts a frame-counted sequence in updatePlaying that uses phaseTimer.
     */
    public boolean levelComplete;
    public boolean missionFailed;
    /**
     * Frames since the level-complete or mission-failed sequence began. It is reset to 0 when the
     * sequence ends.
     */
    public int phaseTimer;
    /**
     * Steps of the loading animation, advanced every 200 ms by the loading thread from 0 to at
     * least 50. drawLevelIntro picks what to show from it.
     */
    public int loadProgress;
    public boolean loading;
    public int loadX;
    public int loadY;
    /**
     * frameCount when the current level started. updatePlaying uses it to size the completion
     * bonus.
     */
    public int lastTick = 0;
    public Image spriteSheet;
    /**
     * Frames spent on the splash screen. Only steps 1, 10 and 20 draw anything.
     */
    public short splashStep;
    public Hero hero;
    public int score = 0;
    public int level = 0;
    public boolean pauseMenuOpen = false;
    /**
     * Help and about scroll by whole pages, not lines, and each returns to 0 when its screen is
     * left.
     */
    public int helpScroll;
    public int aboutScroll;
    /**
     * Each '~' ends a line when drawWrappedText lays the text out.
     */
    public String aboutText = "\u7248\u6743\u6240\u6709\uff1a~*Sample Studio*~\u4e2d\u56fd\u603b\u53d1\u884c:~Demo Publishing~\u66f4\u591a\u8be6\u7ec6\u4fe1\u606f\u8bf7\u89c1\uff1a~www.publisher.example~wap.publisher.example~\u5ba2\u670d\u7535\u8bdd\uff1a~000-55501234~\u5ba2\u670d\u4fe1\u7bb1\uff1a~service@publisher.example~\u53d1J\u5230100000~\u8fdb\u5165Demo\u6e38\u620f\u4e16\u754c~*Sample Studio*~\u8be6\u7ec6\u4fe1\u606f\u8bf7\u8bbf\u95ee\uff1a~www.studio.example~support@studio.example~";
    public String helpText = "\u6e38\u620f\u5185\u5bb9:~<\u53cd\u6050\u7cbe\u82f1\u4e4b\u55dc\u8840\u8005>\u662f\u4e00\u6b3e\u52a8\u4f5c\u6e38\u620f\uff0c\u5171\u67099\u5173\uff0c\u60a8\u7684\u4efb\u52a1\u662f\u6f5c\u5165\u7279\u8b66\u5b88\u536b\u7684\u5927\u697c\u5c06\u5176\u70b8\u6bc1\u3002~\u64cd\u4f5c\u8bf4\u660e:~\u65b9\u5411\u952e\u63a7\u5236\u89d2\u8272\u79fb\u52a8\uff0c5\u952e\u5c04\u51fb\uff0c\u5de6\u8f6f\u952e\u952e\u6682\u505c\u6e38\u620f\u5f00\u542f\u83dc\u5355\u3002~\u5c0f\u5730\u56fe\u4e0a\u7684\u7ea2\u8272\u70b9\u662f\u5927\u697c\u5173\u952e\u652f\u6491\u70b9\uff0c\u5899\u4e0a\u5199\u6709\u7ea2\u8272B\u5b57\uff0c\u79fb\u52a8\u5230\u8fd9\u91cc\u6309\u65b9\u5411\u952e\u4e0b\u5f00\u59cb\u5b89\u88c5\u70b8\u5f39\uff0c\u8fdb\u5ea6\u6761\u5168\u90e8\u5b8c\u6210\u540e\u70b8\u5f39\u5373\u5b89\u88c5\u6210\u529f\uff0c\u5168\u90e8\u5173\u952e\u652f\u6491\u70b9\u90fd\u5b89\u88c5\u70b8\u5f39\u540e\uff0c\u60a8\u5373\u53ef\u4ece\u6700\u5e95\u5c42\u5730\u677f\u4e0a\u7f3a\u53e3\u79bb\u5f00\uff0c\u79fb\u52a8\u5230\u7f3a\u53e3\u4f4d\u7f6e\u6309\u65b9\u5411\u952e\u4e0b\u79bb\u5f00\uff0c\u5047\u82e5\u60a8\u8fd8\u6ca1\u6709\u5b89\u653e\u597d\u5168\u90e8\u70b8\u5f39\uff0c\u5373\u4f7f\u79fb\u52a8\u5230\u51fa\u53e3\u4e5f\u4e0d\u80fd\u79bb\u5f00\u3002 ~\u5ba2\u670d\u4fe1\u606f:~\u5ba2\u670d\u7535\u8bdd\uff1a~000-55501234\u5ba2\u670d\u4fe1\u7bb1\uff1a~service@publisher.example~\u53d1J\u5230100000~\u8fdb\u5165Demo\u6e38\u620f\u4e16\u754c";
    public String creditsText = "\u5236\u4f5c\u540d\u5355:~\u7a0b\u5e8f:Alex~\u7f8e\u672f:Sam,Robin~\u4f01\u5212:Jordan";
    public Image titleBg;
    public Image menuHighlight;
    public Image menuArrow;
    /**
     * Selected title-menu entry, 0 to 6, wrapping in both directions.
     */
    public int menuIndex;
    public Image hudIcon;
    public Animation explosionAnim;
    /**
     * updateGame hides the hint after it has been visible for 11 frames.
     */
    public int hintTimer = 0;
    public boolean hintVisible = false;

    /**
     * Builds the canvas, reads the screen size from it and loads the menu images. A failed image
     * load is swallowed and leaves that field null.
     */
    public GameLoop(GMidlet midlet) {
        this.midlet = midlet;
        canvas = new InputCanvas(this);
        GameLoop.screenWidth = canvas.getWidth();
        GameLoop.screenHeight = canvas.getHeight();
        try {
            this.titleBg = Image.createImage("/c");
            this.menuHighlight = Image.createImage("/w1");
            this.menuArrow = Image.createImage("/s");
            this.hudIcon = Image.createImage("/d");
        } catch (Exception localException1) {
        }

        ImageBank.register("/zhujiao_jl.png");
        ImageBank.register("/effect.png");
        // Seeded from the clock, so explosion positions differ between runs.
        this.random = new Random(System.currentTimeMillis());
        try {
            RecordStore store = RecordStore.openRecordStore("GameDB", true);
            // On first run the store is empty, so it adds record 1 with level 1. Later runs read
            // the saved level from byte 0 of record 1, which run overwrites on exit.
            if (store.getNumRecords() <= 0) {
                byte[] data = {1};
                store.addRecord(data, 0, data.length);
            } else {
                this.level = store.getRecord(1)[0];
            }
            store.closeRecordStore();
        } catch (Exception localException2) {
        }
    }

    /**
     * Game-loop thread body. Each pass draws the frame, then updates the state, so a frame always
     * shows the result of the previous update.
     */
    public final void run() {
        this.started = true;
        // Setting the canvas again while it is shown makes the emulator hide it after showing it,
        // which would leave a resumed game paused.
        if (Display.getDisplay(this.midlet).getCurrent() != this.canvas) {
            Display.getDisplay(this.midlet).setCurrent(this.canvas);
        }
        // Each pass aims for 100 ms, about 10 frames a second.
        while ((this.running) && (!this.exitRequested)) {
            long start = System.currentTimeMillis();
            // A collection is requested on every frame, paused or not.
            System.gc();
            if (!this.paused) {
                // serviceRepaints blocks until the paint has finished, so the draw completes
                // before updateGame changes any state.
                this.canvas.repaint();
                this.canvas.serviceRepaints();
                updateGame();
                frameCount += 1;
            }
            long elapsed = System.currentTimeMillis() - start;
            // The sleep is the rest of the 100 ms. For example, a 30 ms frame sleeps about 70 ms,
            // and a frame of 100 ms or more does not sleep at all.
            if (elapsed < 100L) {
                try {
                    Thread.sleep(100L - System.currentTimeMillis() + start);
                } catch (Exception localException3) {
                }
            }
        }
        // Only an exit from the menu saves. The level is written as a single byte over record 1,
        // and then the MIDlet is destroyed.
        if (this.exitRequested) {
            try {
                RecordStore store = RecordStore.openRecordStore("GameDB", true);
                byte[] data = {(byte) this.level};
                store.setRecord(1, data, 0, data.length);
                store.closeRecordStore();
            } catch (Exception localException5) {
            }
            this.midlet.destroyApp(true);
        }
    }

    /**
     * Draws one screen for the current state. An unknown state draws nothing.
     */
    public final void drawState() {
        switch (this.state) {
            case 6:
                drawCredits();
                break;
            case 5:
                drawAbout();
                break;
            case 3:
                drawHelp();
                break;
            case 2:
                drawTitle();
                break;
            case 1:
                drawGame();
                break;
            case 7:
                drawLevelIntro();
                break;
            case 100:
                drawSplash();
        }
    }

    /**
     * Each splash image is loaded again every time it is drawn. Anchor 3 centres the image on the
     * point, and anchor 20 places its top-left corner there.
     */
    private void drawSplash() {
        Image image = null;
        if (this.splashStep == 1) {
            clearScreen(16777215);
            try {
                image = Image.createImage("/1");
            } catch (Exception localException1) {
            }
            graphics.drawImage(image, screenWidth / 2, screenHeight / 2, 3);
        }
        if (this.splashStep == 10) {
            clearScreen(16777215);
            try {
                image = Image.createImage("/2");
            } catch (Exception localException1) {
            }
            graphics.drawImage(image, 5, 5, 20);
            try {
                image = Image.createImage("/3");
            } catch (Exception localException1) {
            }
            graphics.drawImage(image, screenWidth / 2, screenHeight / 2 + 10, 3);
        }
        if (this.splashStep == 20) {
            clearScreen(16777215);
            try {
                image = Image.createImage("/4");
            } catch (Exception localException1) {
            }
            graphics.drawImage(image, screenWidth / 2, screenHeight / 2, 3);
        }
    }

    /**
     * Loading screen. Above 40 steps it shows only the level number on black; below that it
     * animates a crosshair circle at loadX, loadY and a progress bar.
     */
    private void drawLevelIntro() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (this.loadProgress > 40) {
            graphics.setColor(255, 255, 255);
            graphics.drawString("\u7b2c " + level + " \u5173", screenWidth / 2, screenHeight / 2, 17);
        } else {
            // The circle changes colour at step 39, which is the frame the walking enemy is drawn
            // as hit.
            if (this.loadProgress < 39) {
                graphics.setColor(150, 200, 200);
            } else {
                graphics.setColor(200, 0, 0);
            }
            graphics.fillArc(this.loadX - 20, this.loadY - 20, 40, 40, 0, 359);
            graphics.setColor(0, 0, 0);
            graphics.drawLine(this.loadX - 15, this.loadY, this.loadX + 15, this.loadY);
            graphics.drawLine(this.loadX, this.loadY - 15, this.loadX, this.loadY + 15);
            // Once loading is done, the enemy walks in from the left during steps 26 to 34: x =
            // centre - (36 - step) * 10, so step 26 is 100 px left of centre and step 34 is 20 px
            // left.
            if ((!this.loading) && (this.loadProgress > 25) && (this.loadProgress < 35)) {
                Enemy.sprites[1].setSequence(2, 2, 100);
                Enemy.sprites[1].draw(screenWidth / 2 - (36 - this.loadProgress) * 10, screenHeight / 2 + 20, graphics);
            }
            if ((!this.loading) && (this.loadProgress >= 35) && (this.loadProgress < 39)) {
                Enemy.sprites[1].setSequence(19, 2, 100);
                Enemy.sprites[1].draw(screenWidth / 2, screenHeight / 2 + 20, graphics);
                this.explosionAnim.setSequence(2, 2, 100);
                this.explosionAnim.draw(screenWidth / 2, screenHeight / 2 + 5, graphics);
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(150, 150, 150);
            graphics.drawRect(screenWidth / 2 - 21, screenHeight - 30, 46, 5);
            graphics.setColor(0, 250, 100);
            // Bar width is 40 * step / 35. Step 35 gives the full 40 px and step 40 gives 45 px,
            // still inside the 46 px outline. After step 40 this branch is no longer drawn.
            graphics.fillRect(screenWidth / 2 - 20, screenHeight - 29, 40 * this.loadProgress / 35, 3);
            graphics.setColor(16777215);
            graphics.drawString("\u8f7d\u5165\u4e2d", screenWidth / 2 - 64, screenHeight - 22, 20);
            // The clip window shows only a 29x11 part of hudIcon. The image is drawn 64 px left
            // and 15 px up, so the window shows the sheet region that starts at (64, 15).
            graphics.setClip(screenWidth / 2 - 55, screenHeight - 40, 29, 11);
            graphics.drawImage(this.hudIcon, screenWidth / 2 - 55 - 64, screenHeight - 40 - 15, 20);

        }
    }

    /**
     * Mini-map in the top-right corner, one 2x2 block per cell starting 42 px from the right edge.
     * layer2 is painted after layer1, so its colour wins on a cell where both layers have a listed
     * type.
     */
    private static void drawRadar() {
        int y = 0;

        // Types 1, 5, 17 and 18 are painted blue and type 25 red. Other types leave the block
        // unpainted.
        for (int x = 0; x < mapCols; x++) {
            for (y = 0; y < mapRows; y++) {
                switch (layer1[x][y][3]) {
                    case 17:
                    case 18:
                        graphics.setColor(0, 150, 200);
                        graphics.fillRect(screenWidth - 42 + x * 2, 0 + y * 2, 2, 2);
                        break;
                    case 1:
                    case 5:
                        graphics.setColor(0, 150, 200);
                        graphics.fillRect(screenWidth - 42 + x * 2, 0 + y * 2, 2, 2);
                        break;
                    case 25:
                        graphics.setColor(200, 0, 0);
                        graphics.fillRect(screenWidth - 42 + x * 2, 0 + y * 2, 2, 2);
                }
                switch (layer2[x][y][3]) {
                    case 17:
                    case 18:
                        graphics.setColor(0, 150, 200);
                        graphics.fillRect(screenWidth - 42 + x * 2, 0 + y * 2, 2, 2);
                        break;
                    case 1:
                    case 5:
                        graphics.setColor(0, 150, 200);
                        graphics.fillRect(screenWidth - 42 + x * 2, 0 + y * 2, 2, 2);
                        break;
                    case 25:
                        graphics.setColor(200, 0, 0);
                        graphics.fillRect(screenWidth - 42 + x * 2, 0 + y * 2, 2, 2);
                }
            }
        }
    }

    /**
     * Playing screen. Once a completed level's sequence passes 15 frames, it shows only black with
     * the next level number, or a final message after level 9.
     */
    private void drawGame() {
        // Draw order is map, effects, enemies, both shot lists, bonus, then hero, so later items
        // cover earlier ones.
        if ((this.levelComplete) && (this.phaseTimer > 15)) {
            graphics.setColor(0, 0, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(255, 255, 255);
            if (this.level == 9) {
                graphics.drawString("\u606d\u559c\u80dc\u5229!", screenWidth / 2, screenHeight / 2, 17);
            } else {
                graphics.drawString("\u7b2c " + (this.level + 1) + " \u5173", screenWidth / 2, screenHeight / 2, 17);
            }
        } else {
            drawMap();
            for (int i = 0; i < this.effects.size(); i++) {
                ((Effect) this.effects.elementAt(i)).render(graphics, this);
            }
            for (int i = 0; i < this.enemies.size(); i++) {
                ((Enemy) this.enemies.elementAt(i)).render(graphics, this);
            }
            for (int i = 0; i < this.enemyShots.size(); i++) {
                ((Trap) this.enemyShots.elementAt(i)).draw(graphics, this);
            }
            for (int i = 0; i < this.heroShots.size(); i++) {
                ((Trap) this.heroShots.elementAt(i)).draw(graphics, this);
            }
            if (this.bonus != null) {
                this.bonus.render(graphics, this);
            }
            // The hero is advanced here, in the paint path, once per repaint, and not in
            // updatePlaying. An open pause prompt freezes it.
            if (!this.pauseMenuOpen) {
                this.hero.update(this);
            }
            if (!this.levelComplete) {
                this.hero.draw(graphics, this);
            }
            drawHud();
            if (this.missionFailed) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(200, 0, 0);
                graphics.drawString("\u4efb\u52a1\u5931\u8d25\uff01", screenWidth / 2, screenHeight / 2, 17);
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0, 0, 0);
            drawRadar();
            graphics.setColor(0, 200, 0);
            // The hero's radar dot blinks on even frames. Its x is screenWidth - 40 + (posX / 16)
            // * 2, so posX 40 puts it at screenWidth - 36.
            if (frameCount % 2 == 0) {
                graphics.fillRect(screenWidth - 40 + this.hero.posX / 16 * 2, 0 + this.hero.posY / 16 * 2, 2, 2);
            }
            if (this.hintVisible) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("\u5fc5\u987b\u5728\u6240\u6709B\u70b9", screenWidth / 2, screenHeight / 2 - 20, 17);
                graphics.drawString("\u6309\u4e0b\u952e\u5b89\u653e\u70b8", screenWidth / 2, screenHeight / 2, 17);
                graphics.drawString("\u5f39\u540e\u624d\u80fd\u79bb\u5f00\uff01", screenWidth / 2, screenHeight / 2 + 20, 17);
            }
            // Two option labels are drawn at bottom left and bottom right. updatePlaying returns
            // to the menu on key bit 0x20 and closes the prompt on 0x40.
            if (this.pauseMenuOpen) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("\u662f\u5426\u8981\u8fd4\u56de", screenWidth / 2, screenHeight / 2 - 20, 17);
                graphics.drawString("\u4e3b\u83dc\u5355?", screenWidth / 2, screenHeight / 2, 17);
                graphics.drawString("\u662f", 5, screenHeight - 20, 20);
                graphics.drawString("\u5426", screenWidth - 5, screenHeight - 20, 24);
            }
        }
    }

    /**
     * Each HUD element is cut from a sheet by setting a clip rectangle and drawing the sheet
     * shifted so that the wanted region falls inside it.
     */
    private void drawHud() {
        graphics.setClip(5, 5, 12, 16);
        graphics.drawImage(this.hudIcon, 5, 5, 20);
        // Weapons 0 to 3 each show a different sheet region. Any other value shows no weapon icon.
        switch (this.hero.weapon) {
            case 0:
                graphics.setClip(screenWidth / 2, 8, 13, 7);
                graphics.drawImage(this.spriteSheet, screenWidth / 2 - 33, -37, 20);
                break;
            case 1:
                graphics.setClip(screenWidth / 2, 8, 13, 10);
                graphics.drawImage(this.spriteSheet, screenWidth / 2 - 63, -13, 20);
                break;
            case 2:
                graphics.setClip(screenWidth / 2, 8, 27, 11);
                graphics.drawImage(this.hudIcon, screenWidth / 2 - 63, -7, 20);
                break;
            case 3:
                graphics.setClip(screenWidth / 2, 8, 25, 8);
                graphics.drawImage(this.spriteSheet, screenWidth / 2 - 39, -91, 20);
        }
        // While a bomb is being planted, it shows an icon and a progress bar under the centre of
        // the screen.
        if (this.hero.plantingBomb) {
            graphics.setClip(screenWidth / 2 - 41, screenHeight / 2 + 19, 15, 9);
            graphics.drawImage(this.spriteSheet, screenWidth / 2 - 41 - 18, screenHeight / 2 + 19 - 44, 20);

            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(screenWidth / 2 - 21, screenHeight / 2 + 19, 52, 6);
            graphics.setColor(0, 200, 200);
            // bombProgress 40 fills the bar at 50 px, inside the 52 px black back.
            graphics.fillRect(screenWidth / 2 - 20, screenHeight / 2 + 20, this.hero.bombProgress * 50 / 40, 4);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(20, 10, 40, 6);
        graphics.setColor(0, 200, 200);
        // Health bar: hp 10 gives 38 px, the full inner width of the 40 px back, and hp 5 gives 19
        // px.
        graphics.fillRect(21, 11, this.hero.hp * 38 / 10, 4);
    }

    /**
     * Title menu. The two arrows move outward by frameCount % 3, that is 0 to 2 px.
     */
    private void drawTitle() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.titleBg, 0, 0, 20);
        graphics.drawImage(this.menuArrow, screenWidth / 2 - 33 - frameCount % 3, screenHeight / 2 + 30, 17);
        graphics.drawImage(this.menuArrow, screenWidth / 2 + 33 + frameCount % 3, screenHeight / 2 + 30, 17);
        // menuHighlight is a strip of 15 px rows, and the 50x15 clip window shows one of them. The
        // strip is drawn menuIndex * 15 px higher, so index 3 shifts it 45 px up and shows its
        // fourth row.
        graphics.setClip(screenWidth / 2 - 25, screenHeight / 2 + 30, 50, 15);
        graphics.drawImage(this.menuHighlight, screenWidth / 2, screenHeight / 2 + 30 - this.menuIndex * 15, 17);
    }

    private void drawCredits() {
        clearScreen(0);
        graphics.drawString("\u5236\u4f5c\u7ec4", screenWidth / 2, 2, 17);
        drawWrappedText(this.creditsText, 0, 0, 20, screenWidth, screenHeight, graphics);
    }

    private void drawAbout() {
        clearScreen(0);
        graphics.drawString("\u5173\u4e8e\u6e38\u620f", screenWidth / 2, 2, 17);
        drawWrappedText(this.aboutText, this.aboutScroll, 5, 20, screenWidth - 10, screenHeight - 20, graphics);
    }

    private void drawHelp() {
        clearScreen(0);
        graphics.drawString("\u6e38\u620f\u5e2e\u52a9", screenWidth / 2, 2, 17);
        drawWrappedText(this.helpText, this.helpScroll, 5, 20, screenWidth - 10, screenHeight - 20, graphics);
    }

    /**
     * Fills the whole screen with colour c and leaves light grey set for the text that follows.
     */
    private static void clearScreen(int c) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(c);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Callers rely on this colour for their titles and body text.
        graphics.setColor(200, 200, 200);
    }

    /**
     * Draws both tile layers with the Nokia DirectGraphics drawPixels, taking each tile straight
     * from the 128x128 tile sheet.
     */
    private void drawMap() {
        int col = 0;
        int row = 0;
        DirectGraphics dg = null;
        int visibleCols = 0;
        int visibleRows = 0;
        int pixelFormat = 0;
        byte[][][] grid = null;
        // Camera clamp: for a 176 px wide screen, 16 px tiles and 20 columns, a hero below x 104
        // gives cameraX 16, a hero past x 216 gives 128, and a hero in between gives posX - 88, so
        // the view does not jump at either threshold.
        if (this.hero.posX < screenWidth / 2 + 16) {
            cameraX = 16;
        } else if (this.hero.posX > (mapCols - 1) * tileWidth - screenWidth / 2) {
            cameraX = (mapCols - 1) * tileWidth - screenWidth;
        } else {
            cameraX = this.hero.posX - screenWidth / 2;
        }
        if (this.hero.posY < screenHeight / 2 + 16) {
            cameraY = 16;
        } else if (this.hero.posY > (mapRows - 1) * tileHeight - screenHeight / 2) {
            cameraY = (mapRows - 1) * tileHeight - screenHeight;
        } else {
            cameraY = this.hero.posY - screenHeight / 2;
        }
        dg = DirectUtils.getDirectGraphics(graphics);
        // One extra column and row cover the partial tiles at the edges. For example, a 176 px
        // width with 16 px tiles gives 12 columns.
        visibleCols = (screenWidth + 1) / tileWidth + 1;
        visibleRows = (screenHeight + 1) / tileHeight + 1;
        grid = layer1;
        // base layer is drawn as 444 RGB, the overlay layer as 4444 ARGB
        pixelFormat = 444;
        for (int layerIdx = 0; layerIdx < 2; layerIdx++) {
            for (col = 0; col < visibleCols; col++) {
                for (row = 0; row < visibleRows; row++) {
                    // cameraX / 16 is the first visible column and cameraX % 16 the pixel shift,
                    // so cameraX 40 starts at column 2 drawn 8 px left. A cell past the map edge
                    // throws, and the catch skips only that cell.
                    try {
                        byte tileId = grid[(col + cameraX / 16)][(row + cameraY / 16)][0];
                        if (tileId == -1) {
                            continue;
                        }
                        int flip = 0;
                        // Byte 0 also selects the flip: 1 mirrors horizontally and 2 vertically.
                        // Other values draw unflipped.
                        switch (tileId) {
                            case 1:
                                flip = DirectGraphics.FLIP_HORIZONTAL;
                                break;
                            case 2:
                                flip = DirectGraphics.FLIP_VERTICAL;
                                break;
                            case 3:
                                flip = 0;
                        }
                        // The & 0xFF reads the byte as 0 to 255 instead of a negative number.
                        int tileRow = grid[col + cameraX / 16][row + cameraY / 16][2] & 0xFF;

                        // The offset is y * 128 + x into the 128-wide sheet, with scan length 128.
                        // The true argument honours transparency in the pixel data.
                        dg.drawPixels(tilePixels, true, tileRow * 128 + (grid[(col + cameraX / 16)][(row + cameraY / 16)][1] & 0xFF),
                                128, col * tileWidth - cameraX % 16, row * tileHeight - cameraY % 16, tileWidth, tileHeight, flip, pixelFormat);
                    } catch (Exception localException1) {
                    }
                }
            }
            // Second pass draws layer2 over layer1 with the 4444 format.
            grid = layer2;
            pixelFormat = 4444;
        }
    }

    /**
     * The hint timer runs before the state dispatch, so it counts in every state.
     */
    private void updateGame() {
        if (this.hintVisible) {
            this.hintTimer += 1;
            if (this.hintTimer > 10) {
                this.hintTimer = 0;
                this.hintVisible = false;
            }
        }
        // State 7 has no case here, so during loading this thread changes nothing and the loading
        // thread drives the screen.
        switch (this.state) {
            case 6:
                updateCredits();
                break;
            case 5:
                updateAbout();
                break;
            case 3:
                updateHelp();
                break;
            case 2:
                updateMenu();
                break;
            case 1:
                updatePlaying();
                break;
            case 100:
                updateSplash();
        }
    }

    /**
     * After 31 frames, about 3 seconds, the splash hands over to the title menu.
     */
    private void updateSplash() {
        this.splashStep = ((short) (this.splashStep + 1));
        if (this.splashStep > 30) {
            this.state = 2;
        }
    }
    /**
     * Source for explosion offsets in the level-complete sequence.
     */
    public Random random;

    /**
     * One frame of play: the end-of-level sequence, the failure sequence, pause-prompt keys, then
     * entity updates.
     */
    private void updatePlaying() {
        ImageBank.updateSprites();
        // Each frame of the completion sequence adds a time bonus of 2001 minus the frames since
        // lastTick, or 1 once 2000 frames have passed. A level finished in 500 frames adds 1501 on
        // its first frame, and each later frame adds one less.
        if (this.levelComplete) {
            if ((frameCount - lastTick) > 2000) {
                score++;
            } else {
                score += (2001 - (frameCount - lastTick));
            }
            this.phaseTimer += 1;
            // From the second frame on, every enemy still alive takes takeHit(3, 8) on each frame.
            if (this.phaseTimer >= 2) {
                for (int i = 0; i < this.enemies.size(); i++) {
                    if (!((Enemy) this.enemies.elementAt(i)).dead) {
                        ((Enemy) this.enemies.elementAt(i)).takeHit(3, 8);
                    }
                }
            }

            // nextInt() % (w / 2) lies between -(w/2 - 1) and w/2 - 1, so each explosion lands
            // anywhere on the current screen. Three effects are added per frame, six after frame 8
            // and twelve after frame 12.
            effects.addElement(new Effect(1001, cameraX + (screenWidth / 2) + random.nextInt() % (screenWidth / 2), cameraY + (screenHeight / 2) + random.nextInt() % (screenHeight / 2)));
            effects.addElement(new Effect(1001, cameraX + (screenWidth / 2) + random.nextInt() % (screenWidth / 2), cameraY + (screenHeight / 2) + random.nextInt() % (screenHeight / 2)));
            effects.addElement(new Effect(1000, cameraX + (screenWidth / 2) + random.nextInt() % (screenWidth / 2), cameraY + (screenHeight / 2) + random.nextInt() % (screenHeight / 2)));
            if (phaseTimer > 8) {
                effects.addElement(new Effect(1001, cameraX + (screenWidth / 2) + random.nextInt() % (screenWidth / 2), cameraY + (screenHeight / 2) + random.nextInt() % (screenHeight / 2)));
                effects.addElement(new Effect(1001, cameraX + (screenWidth / 2) + random.nextInt() % (screenWidth / 2), cameraY + (screenHeight / 2) + random.nextInt() % (screenHeight / 2)));
                effects.addElement(new Effect(1000, cameraX + (screenWidth / 2) + random.nextInt() % (screenWidth / 2), cameraY + (screenHeight / 2) + random.nextInt() % (screenHeight / 2)));
            }

            if (phaseTimer > 12) {
                effects.addElement(new Effect(1001, cameraX + (screenWidth / 2) + random.nextInt() % (screenWidth / 2), cameraY + (screenHeight / 2) + random.nextInt() % (screenHeight / 2)));
                effects.addElement(new Effect(1001, cameraX + (screenWidth / 2) + random.nextInt() % (screenWidth / 2), cameraY + (screenHeight / 2) + random.nextInt() % (screenHeight / 2)));
                effects.addElement(new Effect(1000, cameraX + (screenWidth / 2) + random.nextInt() % (screenWidth / 2), cameraY + (screenHeight / 2) + random.nextInt() % (screenHeight / 2)));
                effects.addElement(new Effect(1001, cameraX + (screenWidth / 2) + random.nextInt() % (screenWidth / 2), cameraY + (screenHeight / 2) + random.nextInt() % (screenHeight / 2)));
                effects.addElement(new Effect(1001, cameraX + (screenWidth / 2) + random.nextInt() % (screenWidth / 2), cameraY + (screenHeight / 2) + random.nextInt() % (screenHeight / 2)));
                effects.addElement(new Effect(1000, cameraX + (screenWidth / 2) + random.nextInt() % (screenWidth / 2), cameraY + (screenHeight / 2) + random.nextInt() % (screenHeight / 2)));
            }
            // After 29 frames the next level starts. The timer is cleared before the next step, so
            // the level switch runs only once.
            if (phaseTimer > 28) {

                lastTick = frameCount;
                this.phaseTimer = 0;
                this.level += 1;
                // Past level 9 the game is won: it resets to the menu with level 0 and shows the
                // result screen when the score is positive.
                if (this.level > 9) {
                    this.state = 2;
                    returnToMenu();
                    this.missionFailed = false;
                    this.levelComplete = false;
                    this.level = 0;
                    if (score > 0) {
                        ResultScreen p = new ResultScreen(Display.getDisplay(midlet), canvas);
                        p.show(103, score);
                    }
                } else {
                    // Level resources are named "/0" plus the number. For example, level 3 loads
                    // "/03". loadLevel clears the effects list itself, and the tile sheet is kept
                    // because it is already loaded.
                    String resourceName = "/0" + this.level;
                    // The next level loads on this thread without a loading screen, since the
                    // sprites and tile sheet from startLevel are still loaded.
                    this.hero = new Hero();
                    this.enemies.removeAllElements();
                    this.enemyShots.removeAllElements();
                    this.heroShots.removeAllElements();
                    this.bonus = null;
                    loadLevel(resourceName);
                    this.phaseTimer = 0;
                    this.levelComplete = false;
                }
            }
        }
        // A failed mission holds for 16 frames and then returns to the menu. Until then the return
        // skips input and all entity updates.
        if (this.missionFailed) {
            this.phaseTimer += 1;
            if (this.phaseTimer > 15) {
                this.state = 2;
                returnToMenu();
                this.missionFailed = false;
                this.phaseTimer = 0;
                InputCanvas.clearKeys();
                if (score > 0) {
                    ResultScreen p = new ResultScreen(Display.getDisplay(midlet), canvas);
                    p.show(103, score);
                }
            }
            return;
        }
        // Bit 0x20 opens the pause prompt, or returns to the menu if it is already open, and bit
        // 0x40 closes it. clearKeys drops any other presses made in the same frame.
        int keys = InputCanvas.takeKeys();
        if ((keys & 0x20) == 32) {

            if (this.pauseMenuOpen) {
                this.state = 2;
                returnToMenu();
                this.pauseMenuOpen = false;
                InputCanvas.clearKeys();
                return;
            } else {
                this.pauseMenuOpen = true;
                InputCanvas.clearKeys();
                return;
            }
        } else if (((keys & 0x40) == 64) && (this.pauseMenuOpen)) {
            this.pauseMenuOpen = false;
            InputCanvas.clearKeys();
        }
        // With the prompt open nothing advances here, and drawGame also skips hero.update.
        if (this.pauseMenuOpen) {
            return;
        }
        // Update order is bonus, effects, enemies, enemy shots, hero shots.
        if (this.bonus != null) {
            this.bonus.update(this);
        }
        for (int i = 0; i < this.effects.size(); i++) {
            ((Effect) this.effects.elementAt(i)).update(this);
        }
        for (int i = 0; i < this.enemies.size(); i++) {
            ((Enemy) this.enemies.elementAt(i)).update(this);
        }
        // Dead entries are removed in place, and i-- revisits the element that shifted into slot
        // i. The effects and enemies lists are never pruned here.
        for (int i = 0; i < this.enemyShots.size(); i++) {
            if (((Trap) this.enemyShots.elementAt(i)).dead) {
                this.enemyShots.removeElementAt(i);
                i--;
            } else {
                ((Trap) this.enemyShots.elementAt(i)).update(this);
            }
        }
        for (int i = 0; i < this.heroShots.size(); i++) {
            if (((Trap) this.heroShots.elementAt(i)).dead) {
                this.heroShots.removeElementAt(i);
                i--;
            } else {
                ((Trap) this.heroShots.elementAt(i)).update(this);
            }
        }
    }

    /**
     * clearKeys returns the pending key bits and clears them, so each press acts once.
     */
    private void updateMenu() {
        int keys = 0;
        if (((keys = InputCanvas.clearKeys()) & 0x2) == 2 || (keys & 0x1000) == 4096) {
            // Adding 6 mod 7 steps back one entry with wraparound: 0 becomes 6.
            this.menuIndex = ((this.menuIndex + 6) % 7);
        }
        if (((keys & 0x8) == 8) || ((keys & 0x4000) == 16384)) {
            this.menuIndex = ((this.menuIndex + 1) % 7);
        }
        // Any of the three select bits activates the highlighted entry.
        if (((keys & 0x10) == 16) || ((keys & 0x2000) == 8192) || ((keys & 0x20) == 32)) {
            switch (this.menuIndex) {
                // New game from level 1. Continue, in case 1, uses the level read from the record
                // store instead.
                case 0:
                    this.level = 1;
                    this.state = 7;
                    this.loading = true;
                    // animates the loading screen while the level is loaded on this thread
                    new Thread() {
                        public final void run() {
                            GameLoop.this.loadProgress = 0;
                            GameLoop.this.loadX = (GameLoop.screenWidth / 2 - 30);
                            GameLoop.this.loadY = (GameLoop.screenHeight / 2 - 30);
                            // Runs until loading is false and at least 50 steps have passed, so
                            // the intro lasts at least about 10 seconds. The circle moves right 4
                            // and down 1 for steps 0-9, left 2 for 10-14, up 1 for 15-24 and down
                            // 3 for 25-33.
                            while ((GameLoop.this.loading) || (GameLoop.this.loadProgress < 50)) {
                                if (GameLoop.this.loadProgress < 10) {
                                    GameLoop.this.loadX += 4;
                                    GameLoop.this.loadY += 1;
                                } else if (GameLoop.this.loadProgress < 15) {
                                    GameLoop.this.loadX -= 2;
                                } else if (GameLoop.this.loadProgress < 25) {
                                    GameLoop.this.loadY -= 1;
                                } else if (GameLoop.this.loadProgress < 34) {
                                    GameLoop.this.loadY += 3;
                                }
                                try {
                                    Thread.sleep(200L);
                                } catch (Exception localException) {
                                }
                                GameLoop.this.loadProgress += 1;
                                ImageBank.updateSprites();
                                GameLoop.this.canvas.repaint();
                                GameLoop.this.canvas.serviceRepaints();
                            }
                            // Play begins only when the animation ends. lastTick is reset here so
                            // time spent on the loading screen does not cut the bonus.
                            GameLoop.this.state = 1;
                            GameLoop.this.lastTick = GameLoop.frameCount;
                        }
                    }.start();
                    // startLevel runs synchronously, so run does not repaint until it returns.
                    // Clearing loading afterwards lets the thread show the enemy scenes and
                    // finish.
                    startLevel(this.level);
                    this.loading = false;
                    lastTick = frameCount;
                    break;
                case 1:
                    this.state = 7;
                    this.loading = true;
                    // Same loading thread as in case 0, for the saved level.
                    new Thread() {
                        public final void run() {
                            GameLoop.this.loadProgress = 0;
                            GameLoop.this.loadX = (GameLoop.screenWidth / 2 - 30);
                            GameLoop.this.loadY = (GameLoop.screenHeight / 2 - 30);
                            while ((GameLoop.this.loading) || (GameLoop.this.loadProgress < 50)) {
                                if (GameLoop.this.loadProgress < 10) {
                                    GameLoop.this.loadX += 4;
                                    GameLoop.this.loadY += 1;
                                } else if (GameLoop.this.loadProgress < 15) {
                                    GameLoop.this.loadX -= 2;
                                } else if (GameLoop.this.loadProgress < 25) {
                                    GameLoop.this.loadY -= 1;
                                } else if (GameLoop.this.loadProgress < 34) {
                                    GameLoop.this.loadY += 3;
                                }
                                try {
                                    Thread.sleep(200L);
                                } catch (Exception localException) {
                                }
                                GameLoop.this.loadProgress += 1;
                                ImageBank.updateSprites();
                                GameLoop.this.canvas.repaint();
                                GameLoop.this.canvas.serviceRepaints();
                            }
                            GameLoop.this.state = 1;
                            GameLoop.this.lastTick = GameLoop.frameCount;
                        }
                    }.start();
                    startLevel(this.level);
                    this.loading = false;
                    this.lastTick = frameCount;
                    break;
                case 2:
                    this.state = 3;
                    break;
                case 3:
                    // Opens the result screen without a score.
                    ResultScreen p = new ResultScreen(Display.getDisplay(midlet), canvas);
                    p.show(103);
                    break;
                case 4:
                    this.state = 5;
                    break;
                case 5:
                    this.state = 6;
                    break;
                // Ends run's loop on its next check, and run then saves the level and destroys the
                // MIDlet.
                case 6:
                    this.exitRequested = true;
            }

        }
    }
    public boolean lastPage = false;

    /**
     * lastPage is set by drawWrappedText when the current page ran past the text, so scrolling
     * down stops at the last page. Scroll counts whole pages, not lines.
     */
    private void updateAbout() {
        int keys = 0;
        // The down bits move one page forward unless drawWrappedText ran out of text on the last
        // page drawn.
        if ((((keys = InputCanvas.clearKeys()) & 0x4) == 4) || (keys & 0x10000) == 65536) {
            if (!this.lastPage) {
                this.aboutScroll += 1;
            }
        }
        // The up bits move back one page, but never below 0.
        if ((((keys & 0x1) == 1) || (keys & 0x400) == 1024) && (this.aboutScroll > 0)) {
            this.aboutScroll -= 1;
        }
        // Leaving resets the scroll, so the page opens at its start next time.
        if (((keys & 0x10) == 16) || ((keys & 0x2000) == 8192) || ((keys & 0x40) == 64)) {
            this.state = 2;
            this.aboutScroll = 0;
        }
    }

    /**
     * Same paging as updateAbout, applied to helpScroll. Both screens share lastPage, which the
     * next draw sets again.
     */
    private void updateHelp() {
        int keys = 0;
        if ((((keys = InputCanvas.clearKeys()) & 0x4) == 4) || (keys & 0x10000) == 65536) {
            if (!this.lastPage) {
                this.helpScroll += 1;
            }
        }
        if ((((keys & 0x1) == 1) || (keys & 0x400) == 1024) && (this.helpScroll > 0)) {
            this.helpScroll -= 1;
        }
        if (((keys & 0x10) == 16) || ((keys & 0x2000) == 8192) || ((keys & 0x40) == 64)) {
            this.state = 2;
            this.helpScroll = 0;
        }
    }

    /**
     * Credits fit on one page, so only the back keys do anything.
     */
    private void updateCredits() {
        int keys = 0;
        if (((keys = InputCanvas.clearKeys()) & 0x10) == 16 || ((keys & 0x2000) == 8192) || ((keys & 0x40) == 64)) {

            this.state = 2;
        }
    }

    /**
     * Full level setup from the menu. The title images are dropped to free memory, then sprites,
     * the map and the hero are built.
     */
    private void startLevel(int number) {
        String resourceName = "/0" + number;
        // Sprites from a previous game are cleared before Hero and Enemy load theirs.
        ImageBank.sprites.removeAllElements();
        this.enemies.removeAllElements();
        this.titleBg = null;
        this.menuHighlight = null;
        this.menuArrow = null;
        Hero.loadSprite();
        Enemy.loadSprites();
        loadLevel(resourceName);
        this.hero = new Hero();
        this.explosionAnim = ImageBank.loadSprite("/effect.sfb");
        // spriteSheet is fetched only after loadImages.
        ImageBank.loadImages();
        this.spriteSheet = ImageBank.getImage("/zhujiao_jl.png");
    }

    /**
     * Clearing tilePixels makes the next loadLevel read "/dt" again. hudIcon is kept because both
     * the HUD and the loading screen use it.
     */
    private void returnToMenu() {
        // Undoes startLevel and clears every entity list, so a new game starts from empty lists.
        ImageBank.resetImages();
        this.spriteSheet = null;
        enemies.removeAllElements();
        effects.removeAllElements();
        enemyShots.removeAllElements();
        heroShots.removeAllElements();
        bonus = null;
        tilePixels = null;
        // Reloads the three title images that startLevel set to null. hudIcon stays loaded.
        try {
            titleBg = Image.createImage("/c");
            menuHighlight = Image.createImage("/w1");
            menuArrow = Image.createImage("/s");
        } catch (Exception localException) {
        }
    }

    /**
     * Level format: length-prefixed names ending with a -1 length byte; 4 bytes for columns, rows,
     * tile width and tile height; columns*rows*4 bytes for layer1; the same for layer2; one count
     * byte; then that many 4-byte entity records.
     */
    private void loadLevel(String resourceName) {
        this.targetCount = 0;
        this.bombsPlaced = 0;
        InputStream levelStream = getClass().getResourceAsStream(resourceName);
        this.effects.removeAllElements();
        // Scratch buffer reused for every field. A failed read is swallowed and leaves the
        // previous bytes in place.
        byte[] header = new byte[255];
        try {
            levelStream.read(header, 0, 1);
        } catch (Exception localException1) {
        }
        // Each name entry only triggers the one-time tile sheet load.
        while (header[0] != -1) {
            try {
                levelStream.read(header, 1, header[0]);
            } catch (Exception localException2) {
            }
            String fileName = new String(header, 1, header[0]);
            String imageName = "/" + fileName;
            try {
                if (this.tilePixels == null) {
                    // 16384 shorts, 32 KB, read once and kept until returnToMenu clears it.
                    this.tilePixels = new short[128 * 128];
                    InputStream gfxStream = getClass().getResourceAsStream("/dt");
                    byte[] buffer = new byte[2];
                    for (int index = 0; index < 128 * 128; index++) {
                        gfxStream.read(buffer, 0, 2);
                        // big-endian 16-bit pixel
                        this.tilePixels[index] = (short) ((0xFF00 & buffer[0] << 8) + (0xFF & buffer[1]));
                    }
                    gfxStream.close();
                }
            } catch (Exception localException3) {
            }
            try {
                levelStream.read(header, 0, 1);
            } catch (Exception localException4) {
            }
        }
        try {
            levelStream.read(header, 0, 4);
        } catch (Exception localException5) {
        }
        // The header bytes are signed, so each dimension is at most 127.
        this.mapCols = header[0];
        this.mapRows = header[1];
        this.tileWidth = header[2];
        this.tileHeight = header[3];
        // The old grids are dropped before the new ones are allocated, so their memory can be
        // reclaimed.
        this.layer1 = null;
        this.layer2 = null;
        // Cells are read with the column as the outer loop, so the file stores every row of column
        // 0 before column 1.
        this.layer1 = new byte[this.mapCols][][];
        for (int x = 0; x < this.mapCols; x++) {
            this.layer1[x] = new byte[this.mapRows][];
            for (int y = 0; y < this.mapRows; y++) {
                this.layer1[x][y] = new byte[4];

                try {
                    levelStream.read(this.layer1[x][y], 0, 4);
                } catch (Exception localException6) {
                }
            }
        }
        this.layer2 = new byte[this.mapCols][][];
        for (int x = 0; x < this.mapCols; x++) {
            this.layer2[x] = new byte[this.mapRows][];
            for (int y = 0; y < this.mapRows; y++) {
                // Field 4, past the 4 bytes the file holds, counts a damageable block's hits
                // (Trap.update, case 45).
                this.layer2[x][y] = new byte[5];

                try {
                    levelStream.read(this.layer2[x][y], 0, 4);
                } catch (Exception localException7) {
                }
                // Type 25 is the cell type the radar paints red.
                if (this.layer2[x][y][3] == 25) {
                    this.targetCount += 1;
                }
            }
        }
        try {
            levelStream.read(header, 0, 1);
        } catch (Exception localException8) {
        }
        // A signed count: 127 at most, and a negative value reads no entities.
        byte enemyCount = header[0];
        for (int x = 0; x < enemyCount; x++) {
            try {
                levelStream.read(header, 0, 4);
            } catch (Exception localException9) {
            }
            // Every entity is built from the same shared header buffer, which the next loop pass
            // overwrites.
            this.effects.addElement(new Effect(header));
        }
        try {
            levelStream.close();
        } catch (Exception localException10) {
        }
    }

    // Draws '~'-separated text after skipping startLine screens; running past the end locks further scrolling
    private void drawWrappedText(String text, int startLine, int startX, int startY, int width, int height, Graphics g) {
        int maxWidth = 0;
        int maxHeight = 0;
        Font font = g.getFont();
        char[] characters = text.toCharArray();
        int index = 0;
        try {
            // Skips startLine pages without drawing. A skipped page is measured against height -
            // 24 and a drawn page against height - 14.
            while (startLine > 0) {
                for (maxHeight = 0; maxHeight < height - 24; maxHeight += font.getHeight()) {

                    // A line ends once its width reaches width - 14, with each character taking
                    // its width plus 1 px, or at a '~', which sets the width to the full line.
                    for (maxWidth = 0; maxWidth < width - 14;) {
                        if (characters[index] == '~') {
                            maxWidth = width;
                            index++;
                        } else {
                            maxWidth += font.charWidth(characters[index]) + 1;
                            index++;
                            // A line that fills exactly before a '~' consumes the '~' too, so no
                            // empty line follows.
                            if ((maxWidth >= width - 14) && (characters[index] == '~')) {
                                index++;
                            }
                        }
                    }
                }
                startLine--;
            }
            // With a 16 px font and height 188, rows are drawn at 0, 16, ... 160, which is 11
            // lines.
            for (maxHeight = 0; maxHeight < height - 14; maxHeight += font.getHeight()) {

                for (maxWidth = 0; maxWidth < width - 14;) {
                    // A '~' ends the line, and the index++ below moves past it.
                    if (characters[index] == '~') {
                        maxWidth = width;
                    } else {
                        g.drawChar(characters[index], startX + maxWidth, startY + maxHeight, 20);
                        maxWidth += font.charWidth(characters[index]) + 1;
                        if ((maxWidth >= width - 14) && (characters[(index + 1)] == '~')) {
                            index++;
                        }
                    }
                    index++;
                }
            }
            // Filling the whole page without running out of text means more pages follow.
            this.lastPage = false;
        } catch (Exception localException1) {
            // Running past the end of the array lands here. Text already drawn stays on screen,
            // and the flag stops further forward scrolling.
            this.lastPage = true;
        }
    }
}
