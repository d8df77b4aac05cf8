/*
 * Keeps a high-score list for each table id in the device record store and shows it on a Form with
 * a single Back command. show(id, score) adds the new score and deletes every record past the top
 * five in a comparator-sorted enumeration. It then calls show(id), which lists the best records,
 * numbered from 1. Both methods swallow any record-store exception, so a failure still ends with
 * the form on screen. The class is its own RecordComparator and its own CommandListener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Score table: the best five scores of a table id, kept in the record store "Score" + id, one
 * 4-byte record a score. Back puts the given canvas on the display again.
 */
public final class ResultScreen implements CommandListener, RecordComparator {
    public static final int MAX_SCORES = 5;
    private Display display;
    /**
     * Put back on the display by commandAction, whichever command fires.
     */
    private Displayable back;

    public ResultScreen(Display display, Displayable back) {
        this.display = display;
        this.back = back;
    }

    public void show(int id) {
        Form form = new Form("\u6392\u884c\u699c");
        try {
            // Passing true creates the store on first use, so a table that was never written shows
            // an empty form.
            RecordStore store = RecordStore.openRecordStore("Score" + id, true);
            // Passing this as the comparator sorts records highest first; no filter is used, and
            // false means the enumeration is not kept in step with later store changes.
            RecordEnumeration best = store.enumerateRecords(null, this, false);
            for (int i = 1; i <= MAX_SCORES && best.hasNextElement(); i++) {
                // At most five lines are added, even when the store holds more records.
                form.append(i + ". " + toInt(best.nextRecord()) + "\n");
            }
            store.closeRecordStore();
        } catch (Exception localException) {
        }
        // The command is added whether or not reading the store succeeded.
        form.addCommand(new Command("\u8fd4\u56de", Command.BACK, 1));
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Records the score first; what falls below the best five is deleted.
     */
    public void show(int id, int score) {
        try {
            RecordStore store = RecordStore.openRecordStore("Score" + id, true);
            // Big-endian packing that toInt reads back: 300 becomes {0, 0, 1, 44}.
            byte[] data = {(byte) (score >> 24), (byte) (score >> 16), (byte) (score >> 8), (byte) score};
            store.addRecord(data, 0, 4);
            RecordEnumeration best = store.enumerateRecords(null, this, false);
            // i counts records in descending score order, so indices 0 to 4 survive and every
            // later record id is deleted; with six records only the lowest is removed.
            for (int i = 0; best.hasNextElement(); i++) {
                int recordId = best.nextRecordId();
                if (i >= MAX_SCORES) {
                    store.deleteRecord(recordId);
                }
            }
            store.closeRecordStore();
        } catch (Exception localException) {
        }
        // Runs even if saving threw, so the table is still shown.
        show(id);
    }

    private static int toInt(byte[] data) {
        // Only the low three bytes are masked; data[0] keeps its sign in the top byte, so negative
        // scores come back negative; {0, 0, 1, 44} gives 256 + 44 = 300.
        return (data[0] << 24) | ((data[1] & 255) << 16) | ((data[2] & 255) << 8) | (data[3] & 255);
    }

    /** Higher scores first. */
    public int compare(byte[] a, byte[] b) {
        return toInt(a) > toInt(b) ? PRECEDES : toInt(a) < toInt(b) ? FOLLOWS : EQUIVALENT;
    }

    public void commandAction(Command c, Displayable d) {
        display.setCurrent(back);
    }
}
