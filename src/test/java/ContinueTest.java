/*
 * Checks that the continue entry starts the level saved in GameDB, which is level 0 on a first
 * launch, and that a new GameLoop reads back a level written to the store.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ContinueTest extends GameTestBase {

    @Test
    public void continuePlaysTheSavedLevelWhichIsZeroOnAFirstLaunch() throws Exception {
        assertEquals(0, game.level);
        playFromMenu(1);
        assertEquals(0, game.level);
        assertEquals(21, GameLoop.mapCols);
        assertEquals(4, game.targetCount);

        RecordStore store = RecordStore.openRecordStore("GameDB", false);
        // Record 1 holds the saved level as its single byte.
        store.setRecord(1, new byte[]{5}, 0, 1);
        store.closeRecordStore();
        assertEquals(5, new GameLoop(midlet).level);
    }
}
