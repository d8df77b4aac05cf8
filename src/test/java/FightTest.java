import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class FightTest extends GameTestBase {

    @Before
    public void level() throws Exception {
        freshLevel();
    }

    static boolean hasEffect(int type) {
        for (int i = 0; i < game.enemies.size(); i++) {
            if (((Effect) game.enemies.elementAt(i)).type == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aShotBreaksADamageableBlockAndTheGameGoesOn() throws Exception {
        assertEquals(45, GameLoop.layer2[7][12][3]);
        putHero(6, 12);
        tap(key(Canvas.FIRE));
        step();
        assertEquals(0, GameLoop.layer2[7][12][3]);
        assertEquals(-1, GameLoop.layer2[7][12][0]);
        assertTrue(hasEffect(1001));
        steps(5);
        assertEquals(1, game.state);
    }
}
