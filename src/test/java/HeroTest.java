/*
 * Each test places the hero with putHero, holds a key for a set number of passes through holding
 * or step, and compares posX, posY and hero flags with level 1's walls, floors, ladders, stairs,
 * holes, pad and targets. takeHit is called directly for the damage cases.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Hero.update's moves on level 1's map, with the guards taken out. */
public class HeroTest extends GameTestBase {

    @Before
    public void level() throws Exception {
        // Walks backwards so that removals do not shift indices still to be checked; type 21
        // effects, the pads that throw the hero upward, are kept.
        freshLevel();
        for (int i = game.effects.size() - 1; i >= 0; i--) {
            if (((Effect) game.effects.elementAt(i)).type != 21) {
                game.effects.removeElementAt(i);
            }
        }
    }

    @After
    public void letGo() {
        game.canvas.keyReleased(0);
    }

    private static void assertAt(int x, int y) {
        assertEquals(x, game.hero.posX);
        assertEquals(y, game.hero.posY);
    }

    @Test
    public void wallsAndTheMapEdgeStopWalkingButTurnTheHero() throws Exception {
        // A Left step is blocked at column 3 row 20 (48,328), yet facing becomes 0; likewise Right
        // at x 288 sets facing 1. At x 24 on row 4, Left does not move the hero either.
        putHero(3, 20);
        holding(key(Canvas.LEFT), 1);
        assertAt(48, 328);
        assertEquals(0, game.hero.facing);
        putHero(18, 20);
        holding(key(Canvas.RIGHT), 1);
        assertAt(288, 328);
        assertEquals(1, game.hero.facing);
        putHero(1, 4);
        game.hero.posX = 24;
        holding(key(Canvas.LEFT), 1);
        assertAt(24, 72);
    }

    @Test
    public void slowFloorsHalveAndFastFloorsDoubleTheStep() throws Exception {
        // Right from x 32 gives 40, a step of 8; from 224 it gives 228, a halved step of 4; from
        // 80 it gives 96, a doubled step of 16.
        putHero(2, 8);
        holding(key(Canvas.RIGHT), 1);
        assertAt(40, 136);
        putHero(14, 8);
        holding(key(Canvas.RIGHT), 1);
        assertAt(228, 136);
        putHero(5, 8);
        holding(key(Canvas.RIGHT), 1);
        assertAt(96, 136);
    }

    @Test
    public void laddersLeadDownAndBackUp() throws Exception {
        // Up at column 9 leaves the hero at y 136 after two passes. Down at column 10 takes him to
        // y 200, four rows of 16 lower, and Up brings him back to 136.
        putHero(9, 8);
        holding(key(Canvas.UP), 2);
        assertAt(144, 136);
        putHero(10, 8);
        holding(key(Canvas.DOWN), 10);
        assertAt(160, 200);
        holding(key(Canvas.UP), 10);
        assertAt(160, 136);
    }

    @Test
    public void stairsMoveTheHeroDiagonally() throws Exception {
        // Up at 240,200 gives 232,192 and facing 0; Up at 184,264 gives 200,256 and facing 1; Down
        // at 176,136 gives 184,144.
        putHero(15, 12);
        holding(key(Canvas.UP), 1);
        assertAt(232, 192);
        assertEquals(0, game.hero.facing);
        putHero(11, 16);
        game.hero.posX = 184;
        holding(key(Canvas.UP), 1);
        assertAt(200, 256);
        assertEquals(1, game.hero.facing);
        putHero(11, 8);
        holding(key(Canvas.DOWN), 1);
        assertAt(184, 144);
    }

    @Test
    public void downOnAHoleDropsTheHeroToTheStoreyBelow() throws Exception {
        // Down at column 12 row 4 sets dropping; ten passes later the hero stands at 192,136 with
        // dropping cleared.
        putHero(12, 4);
        holding(key(Canvas.DOWN), 1);
        assertTrue(game.hero.dropping);
        steps(10);
        assertAt(192, 136);
        assertFalse(game.hero.dropping);
    }

    @Test
    public void jumpPadThrowsTheHeroUpToTheCeilingAndHeFallsBack() throws Exception {
        putHero(4, 12);
        // Starts at the hero's own y of 200, so min finds the highest point of the throw, expected
        // to be 168.
        int highest = 200;
        for (int i = 0; i < 8; i++) {
            step();
            highest = Math.min(highest, game.hero.posY);
        }
        assertEquals(168, highest);
        game.hero.posX = 128;
        steps(6);
        assertAt(128, 200);
    }

    @Test
    public void lettingGoOfDownOnATargetStartsTheBombOver() throws Exception {
        // Twenty passes of Down on the target at column 6 reach bombProgress 20. The next pass
        // without the key clears planting and progress, places no bomb and leaves the target cell
        // at 25.
        putHero(6, 4);
        holding(key(Canvas.DOWN), 20);
        assertEquals(20, game.hero.bombProgress);
        step();
        assertFalse(game.hero.plantingBomb);
        assertEquals(0, game.hero.bombProgress);
        assertEquals(0, game.bombsPlaced);
        assertEquals(25, GameLoop.layer2[6][4][3]);
    }

    @Test
    public void takeHitCostsHpMovesUnlessBlockedAndRespawnsWhileLivesRemain() throws Exception {
        // takeHit(16) at x 64 pushes the hero 4 to 68 and costs one hp; at 96,200 the push is
        // blocked, so only hp drops, to 8.
        putHero(4, 4);
        game.hero.takeHit(16);
        assertAt(68, 72);
        assertEquals(9, game.hero.hp);
        assertTrue(game.hero.hurt);
        putHero(6, 12);
        game.hero.takeHit(16);
        assertAt(96, 200);
        assertEquals(8, game.hero.hp);

        // With two lives and 1 hp, a hit starts dying, and a second hit during it leaves hp 0.
        // Seven passes later he is back with 10 hp and one life fewer, and the mission has not
        // failed.
        game.hero.lives = 2;
        game.hero.hp = 1;
        game.hero.takeHit(16);
        assertTrue(game.hero.dying);
        game.hero.takeHit(16);
        assertEquals(0, game.hero.hp);
        steps(7);
        assertFalse(game.hero.dying);
        assertFalse(game.missionFailed);
        assertEquals(10, game.hero.hp);
        assertEquals(1, game.hero.lives);
    }
}
