/*
 * Drives the game from launch. The splash runs for more than two seconds before the menu appears,
 * and pressing fire starts a new game at level one. Once loading ends, the test checks the level's
 * map size, target count, hero position, loaded images and first objects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestBase {

    @Test
    public void splashThenTitleMenuThenNewGameLoadsLevelOne() throws Exception {
        assertEquals(100, game.state);
        long start = System.currentTimeMillis();
        waitForMenu();
        // The splash must last over 2000 ms and pass its 30th step before the menu shows.
        assertTrue(System.currentTimeMillis() - start > 2000);
        assertTrue(game.splashStep > 30);

        press(key(javax.microedition.lcdui.Canvas.FIRE));
        // A positive loadProgress shows loading has begun, and the next wait allows up to 15
        // seconds for it to finish.
        waitFor(() -> game.state == 7 && game.loadProgress > 0, 2000);
        assertEquals(1, game.level);
        waitFor(() -> game.state == 1, 15000);

        assertEquals(21, GameLoop.mapCols);
        assertEquals(23, GameLoop.mapRows);
        assertEquals(4, game.targetCount);
        assertEquals(48, game.hero.posX);
        assertNotNull(game.spriteSheet);
        assertNotNull(game.explosionAnim);
        // the level's records: a jump pad, then two enemies that become Enemy objects in play
        waitFor(() -> game.enemies.size() >= 2, 2000);
        assertEquals(1, game.effects.size());
        assertEquals(21, ((Effect) game.effects.elementAt(0)).type);
        // The two enemy kinds must sum to 1.
        assertEquals(1, ((Enemy) game.enemies.elementAt(0)).kind + ((Enemy) game.enemies.elementAt(1)).kind);
    }
}
