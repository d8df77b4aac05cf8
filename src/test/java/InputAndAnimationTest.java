/*
 * Key codes go straight to the canvas and are read back with InputCanvas.peekKeys, takeKeys and
 * clearKeys as bit masks. Animations are loaded from /effect.sfb, sometimes edited in place, and
 * advanced or drawn by hand into the shared screen image. With the game thread stopped once for
 * the class, key state changes only through the calls a test makes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** InputCanvas's key latching and Animation's playback, with the game loop stopped. */
public class InputAndAnimationTest extends GameTestBase {

    /**
     * Runs once before all tests; the game thread is not started again for this class.
     */
    @BeforeClass
    public static void noLoop() throws Exception {
        stopLoop();
    }

    @Before
    public void noKeys() {
        // Each test starts with no latched key bits.
        InputCanvas.clearKeys();
    }

    @Test
    public void takeKeysReportsATapOnceAndAHeldKeyUntilItIsLetGo() {
        // A tap leaves the Fire bit 16 latched until one takeKeys reads it; the next read gives 0.
        tap(key(Canvas.FIRE));
        assertEquals(16, InputCanvas.takeKeys());
        assertEquals(0, InputCanvas.takeKeys());

        // A held Right reports 8 on every take, and adding Down makes 12. After Down is released
        // peekKeys gives 0, while takeKeys still returns the latched 12 once and then 0.
        game.canvas.keyPressed(key(Canvas.RIGHT));
        assertEquals(8, InputCanvas.peekKeys());
        assertEquals(8, InputCanvas.takeKeys());
        assertEquals(8, InputCanvas.takeKeys());
        game.canvas.keyPressed(key(Canvas.DOWN));
        assertEquals(12, InputCanvas.peekKeys());
        game.canvas.keyReleased(key(Canvas.DOWN));
        assertEquals(0, InputCanvas.peekKeys());
        assertEquals(12, InputCanvas.takeKeys());
        assertEquals(0, InputCanvas.takeKeys());

        game.canvas.keyPressed(key(Canvas.LEFT));
        // clearKeys returns the bits it drops, here 2 for Left, and leaves nothing to peek or
        // take.
        assertEquals(2, InputCanvas.clearKeys());
        assertEquals(0, InputCanvas.peekKeys());
        assertEquals(0, InputCanvas.takeKeys());
    }

    @Test
    public void numberAndSoftKeysAreMatchedBeforeGameActions() {
        // Each code is tapped and taken alone, so each entry of bits is that single key's mask;
        // the Up game action gives 1.
        int[] codes = {Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM8,
                InputCanvas.KEY_SOFTKEY1, InputCanvas.KEY_SOFTKEY2, key(Canvas.UP)};
        int[] bits = {1024, 4096, 8192, 16384, 65536, 32, 64, 1};
        for (int i = 0; i < codes.length; i++) {
            tap(codes[i]);
            assertEquals(bits[i], InputCanvas.takeKeys());
        }
    }

    @Test
    public void advanceHoldsEachEntryForItsDurationAndEndsByLoopMode() {
        Animation anim = ImageBank.loadSprite("/effect.sfb");
        // Entry 0 of sequence 1 gets a duration of 3, so frame 0 lasts three advances before frame
        // 1. With a count of 2, loops reads 1 after the first run through the entries and 0 after
        // the second, ending on frame 0.
        anim.sequences[1][0][2] = 3;
        anim.setSequence(1, 2, 2);
        anim.advance();
        anim.advance();
        assertEquals(0, anim.frame);
        anim.advance();
        assertEquals(1, anim.frame);
        anim.advance();
        anim.advance();
        anim.advance();
        assertEquals(0, anim.frame);
        assertEquals(1, anim.loops);
        for (int i = 0; i < 6; i++) {
            anim.advance();
        }
        assertEquals(0, anim.loops);
        assertEquals(0, anim.frame);

        // Sequence 0 stops on frame 3 without setting finished; sequence 2 sets finished within
        // four advances; with a count of -1, loops keeps falling and is -6 after 20 advances.
        anim.setSequence(0, 1, 1);
        for (int i = 0; i < 6; i++) {
            anim.advance();
        }
        assertEquals(3, anim.frame);
        assertFalse(anim.finished);
        anim.setSequence(2, 3, 1);
        for (int i = 0; i < 4; i++) {
            anim.advance();
        }
        assertTrue(anim.finished);
        anim.setSequence(3, 2, -1);
        for (int i = 0; i < 20; i++) {
            anim.advance();
        }
        assertEquals(-6, anim.loops);
    }

    @Test
    public void aMirroredSequenceMirrorsThePartsOfItsFrame() {
        Animation anim = ImageBank.loadSprite("/effect.sfb");
        ImageBank.loadImages();
        // A 2x2 part rectangle is drawn twice, at x 0 and x 4, in an 8-wide frame of a mode 1
        // sequence. The test expects white at x 0 and 4 and not at 2 or 6.
        anim.partRects[0] = new byte[]{0, 0, 2, 2};
        byte image = anim.frames[0][0][0];
        anim.frames[0] = new byte[][]{{image, 0, 0, 0, 0}, {image, 0, 0, 4, 0}};
        anim.frameSizes[0] = new byte[]{8, 2};
        anim.sequences[0] = new byte[][]{{0, 0, 1, 0, 0}};
        anim.modes[0] = 1;
        anim.width = 8;
        anim.drawAt(0, 0, screen.getGraphics(), 0, 0);
        assertEquals(0xFFFFFF, pixel(0, 0));
        assertEquals(0xFFFFFF, pixel(4, 0));
        assertTrue(pixel(2, 0) != 0xFFFFFF && pixel(6, 0) != 0xFFFFFF);
    }

    @Test
    public void setSequenceKeepsAPlayingSequenceAndRestartsASpentOne() {
        Animation anim = ImageBank.loadSprite("/effect.sfb");
        // Calling setSequence again on a sequence still playing keeps frame 2. Once it has
        // finished, the same call restarts it at frame 0 with loops 1 and finished cleared.
        anim.setSequence(1, 3, 1);
        anim.advance();
        anim.advance();
        anim.setSequence(1, 3, 1);
        assertEquals(2, anim.frame);
        anim.advance();
        anim.advance();
        assertTrue(anim.finished);
        anim.setSequence(1, 3, 1);
        assertFalse(anim.finished);
        assertEquals(0, anim.frame);
        assertEquals(1, anim.loops);
    }
}
