/*
 * Runs the loop by hand with GameTestBase.step on level 1, from a start that freshLevel resets.
 * The tests cover walking and the camera, drawn HUD pixels, shootouts, the shot stack and its
 * pickup, bomb planting, the exit, winning after level nine, failing the mission, the pause menu
 * and level-end scoring. After a finished game, scoreTable reads back the Form that ResultScreen
 * fills. The @Before hook seeds Random with 1, so guard behaviour repeats from run to run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

/** The jobs of play, one pass of the loop at a time on level 1. */
public class PlayTest extends GameTestBase {
    /**
     * 176 by 220, the sizes that the camera and pixel positions below are computed from.
     */
    private static final int W = 176;
    private static final int H = 220;

    @Before
    public void level() throws Exception {
        freshLevel();
        game.random = new Random(1);
    }

    /**
     * First enemy of the given kind in game.enemies, or null if there is none.
     */
    private static Enemy enemy(int kind) {
        for (int i = 0; i < game.enemies.size(); i++) {
            if (((Enemy) game.enemies.elementAt(i)).kind == kind) {
                return (Enemy) game.enemies.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Waits for a Form with items, then joins their text; Form.append of a String adds a
     * StringItem, so the casts hold for ResultScreen's lines.
     */
    private static String scoreTable() throws InterruptedException {
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof Form
                && ((Form) Display.getDisplay(midlet).getCurrent()).size() > 0, 2000);
        Form form = (Form) Display.getDisplay(midlet).getCurrent();
        String text = "";
        for (int i = 0; i < form.size(); i++) {
            text += ((StringItem) form.get(i)).getText();
        }
        return text;
    }

    @Test
    public void heroWalksTheCameraFollowsAndRadarAndHudAreDrawn() throws Exception {
        // Three passes settle the hero at y 72; ten passes holding Right take him to x 128.
        steps(3);
        assertEquals(72, game.hero.posY);
        game.canvas.keyPressed(key(Canvas.RIGHT));
        steps(10);
        assertEquals(128, game.hero.posX);
        // Steps past an odd frameCount, so that the last step below always runs on an even one.
        if (GameLoop.frameCount % 2 == 1) {
            step();
        }
        step();
        game.canvas.keyReleased(0);
        // The camera centres on the hero: 128 - 176 / 2 = 40.
        assertEquals(128 - W / 2, GameLoop.cameraX);
        assertEquals(0x0096C8, pixel(W - 42, 0));
        // The hero's pixel is 40 in from the right plus 128 / 16 * 2 = 16 across, and 72 / 16 * 2
        // = 8 down.
        assertEquals(0x00C800, pixel(W - 40 + 128 / 16 * 2, 72 / 16 * 2));
        assertEquals(0x00C8C8, pixel(21 + 37, 11));
        assertEquals(0x2080FF, pixel(W / 2 + 6, 10));
    }

    @Test
    public void heroAndEnemyShootEachOther() throws Exception {
        step();
        Enemy guard = enemy(0);
        // The hero is on row 4, 24 to the right of the first kind 0 guard, facing 0.
        putHero(0, 4);
        game.hero.posX = (short) (guard.posX + 24);
        game.hero.facing = 0;
        boolean spotted = false;
        // Steps until the hero loses a point of hp, within 40 passes, noting whether the guard was
        // ever in chase mode 2.
        for (int i = 0; i < 40 && game.hero.hp == 10; i++) {
            step();
            spotted |= guard.mode == 2;
        }
        assertTrue(spotted);
        assertEquals(9, game.hero.hp);
        assertTrue(game.hero.hurt);

        // One Fire tap per pass until the guard is dead, within 20 passes.
        for (int i = 0; i < 20 && !guard.dead; i++) {
            tap(key(Canvas.FIRE));
            step();
        }
        assertTrue(guard.dead);
    }

    @Test
    public void shotStackFallsAndLeavesAPickupThatArmsTheHero() throws Exception {
        // The stack cell starts at 15; eight Fire taps five passes apart, from column 8, clear
        // [9][3] and [9][4] and leave a type 2 pickup.
        assertEquals(15, GameLoop.layer2[9][3][3]);
        steps(3);
        putHero(8, 4);
        for (int i = 0; i < 8; i++) {
            tap(key(Canvas.FIRE));
            steps(5);
        }
        assertEquals(0, GameLoop.layer2[9][3][3]);
        assertEquals(0, GameLoop.layer2[9][4][3]);
        assertNotNull(game.bonus);
        assertEquals(2, game.bonus.type);

        // One step right and one more pass take the pickup: weapon 2 and ammoTwo 15.
        holding(key(Canvas.RIGHT), 1);
        step();
        assertNull(game.bonus);
        assertEquals(2, game.hero.weapon);
        assertEquals(15, game.hero.ammoTwo);

        // Level 2, reached through the exit, keeps its own stack falling to shots and its pickup.
        game.bombsPlaced = game.targetCount;
        // With bombsPlaced equal to targetCount, Down at the exit at column 16 row 20 finishes the
        // level; 28 passes later level 2 is in play.
        putHero(16, 20);
        holding(key(Canvas.DOWN), 1);
        steps(28);
        assertEquals(2, game.level);
        putHero(8, 4);
        // Stops firing as soon as a pickup appears; on level 2 the cleared cells are [10][3] and
        // [10][4].
        for (int i = 0; i < 8 && game.bonus == null; i++) {
            tap(key(Canvas.FIRE));
            steps(5);
        }
        assertNotNull(game.bonus);
        assertEquals(0, GameLoop.layer2[10][3][3]);
        assertEquals(0, GameLoop.layer2[10][4][3]);
    }

    @Test
    public void holdingDownOnATargetPlacesABomb() throws Exception {
        steps(3);
        putHero(6, 4);
        // After 20 passes holding Down on the target at column 6, planting is on and a 0x00C8C8
        // pixel is drawn near the centre. By pass 41 the bomb is placed, the target cell is 0, and
        // an effect of type 100 is last in effects.
        game.canvas.keyPressed(key(Canvas.DOWN));
        steps(20);
        assertTrue(game.hero.plantingBomb);
        assertEquals(0x00C8C8, pixel(W / 2 - 20, H / 2 + 20));
        steps(21);
        game.canvas.keyReleased(0);
        assertEquals(1, game.bombsPlaced);
        assertEquals(0, GameLoop.layer2[6][4][3]);
        assertEquals(100, ((Effect) game.effects.lastElement()).type);
    }

    @Test
    public void theExitNeedsEveryBombThenLeadsToTheNextLevel() throws Exception {
        // Down at the exit with bombs missing only sets hintVisible. With every bomb placed it
        // completes the level, and 28 passes later level 2 starts with the hero at y 48 and a
        // positive score.
        putHero(16, 20);
        holding(key(Canvas.DOWN), 1);
        assertTrue(game.hintVisible);
        assertFalse(game.levelComplete);

        game.bombsPlaced = game.targetCount;
        holding(key(Canvas.DOWN), 1);
        assertTrue(game.levelComplete);
        steps(28);
        assertFalse(game.levelComplete);
        assertEquals(2, game.level);
        assertEquals(48, game.hero.posY);
        assertTrue(game.score > 0);
    }

    @Test
    public void afterLevelNineTheGameIsWonAndTheScoreTableShowsTheScore() throws Exception {
        game.level = 9;
        game.score = 0;
        game.bombsPlaced = game.targetCount;
        putHero(16, 20);
        holding(key(Canvas.DOWN), 1);
        steps(28);
        assertEquals(2, game.state);
        assertEquals(0, game.level);
        assertTrue(game.score > 0);
        // Each line starts with its rank, so ". score\n" matches at an index above 0 even on the
        // first line.
        assertTrue(scoreTable().indexOf(". " + game.score + "\n") > 0);
    }

    @Test
    public void heroWithoutHpFailsTheMissionAndTheScoreTableFollows() throws Exception {
        // A fatal hit with the level's starting lives fails the mission after seven passes;
        // sixteen more return to the menu, and the table lists 777.
        game.score = 777;
        game.hero.hp = 1;
        game.hero.takeHit(16);
        steps(7);
        assertTrue(game.missionFailed);
        steps(16);
        assertEquals(2, game.state);
        assertFalse(game.missionFailed);
        assertTrue(scoreTable().indexOf(". 777\n") > 0);
    }

    @Test
    public void leftSoftPausesRightSoftResumesLeftSoftTwiceLeavesForTheMenu() throws Exception {
        steps(3);
        // With the pause menu open, Right does not move the hero from 48 and the explosion stays
        // on frame 0. The right soft key closes the menu, and the left soft key twice leaves for
        // the menu in state 2.
        holding(InputCanvas.KEY_SOFTKEY1, 1);
        assertTrue(game.pauseMenuOpen);
        Effect explosion = new Effect(1000, 64, 72);
        game.effects.addElement(explosion);
        holding(key(Canvas.RIGHT), 3);
        assertEquals(48, game.hero.posX);
        assertEquals(0, explosion.frame);
        holding(InputCanvas.KEY_SOFTKEY2, 1);
        assertFalse(game.pauseMenuOpen);
        assertEquals(1, game.state);

        holding(InputCanvas.KEY_SOFTKEY1, 1);
        holding(InputCanvas.KEY_SOFTKEY1, 1);
        assertEquals(2, game.state);
        assertFalse(game.pauseMenuOpen);
    }

    @Test
    public void fasterFinishesScoreMoreAndGuardsTakeHitsFromTheSecondTick() throws Exception {
        // With levelComplete set and lastTick 500 frames back, one pass adds 1501 and leaves the
        // guard at health 3. With lastTick 2500 frames back, the next pass adds 1 and the guard is
        // dead.
        Enemy guard = new Enemy(64, 72, 0, 5);
        game.enemies.addElement(guard);
        game.score = 0;
        game.levelComplete = true;
        game.lastTick = GameLoop.frameCount - 500;
        step();
        assertEquals(1501, game.score);
        assertEquals(3, guard.health);
        game.lastTick = GameLoop.frameCount - 2500;
        step();
        assertEquals(1502, game.score);
        assertTrue(guard.dead);
    }

    @Test
    public void aFailedMissionTakesNoInputAndWithoutAScoreShowsNoTable() throws Exception {
        // Holds the blank Form set by freshLevel, so the test can show that the end of this game
        // does not replace it.
        Object cover = Display.getDisplay(midlet).getCurrent();
        Effect explosion = new Effect(1000, 64, 72);
        game.effects.addElement(explosion);
        game.score = 0;
        // With missionFailed set, the left soft key opens no pause menu and the explosion stays on
        // frame 0. Fifteen passes reach the menu, and with a score of 0 no table is shown.
        game.missionFailed = true;
        holding(InputCanvas.KEY_SOFTKEY1, 1);
        assertFalse(game.pauseMenuOpen);
        assertEquals(0, explosion.frame);
        steps(15);
        assertEquals(2, game.state);
        Thread.sleep(300);
        assertEquals(cover, Display.getDisplay(midlet).getCurrent());
    }
}
