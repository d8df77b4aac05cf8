import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

/**
 * Score table: the best five scores of a table id, kept in the record store "Score" + id, one
 * 4-byte record a score. Back puts the given canvas on the display again.
 */
public final class ResultScreen implements CommandListener {
    public static final int MAX_SCORES = 5;
    private Display display;
    private Displayable back;
    private Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 1);

    public ResultScreen(Display display, Displayable back) {
        this.display = display;
        this.back = back;
    }

    public void show(int id) {
        int[] scores = readScores(id);
        Form form = new Form("\u6392\u884c\u699c");
        for (int i = 0; i < scores.length; i++) {
            form.append((i + 1) + ". " + scores[i] + "\n");
        }
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Records the score first; past five records the lowest one is deleted.
     */
    public void show(int id, int score) {
        try {
            RecordStore store = RecordStore.openRecordStore("Score" + id, true);
            byte[] data = {(byte) (score >> 24), (byte) (score >> 16), (byte) (score >> 8), (byte) score};
            store.addRecord(data, 0, 4);
            if (store.getNumRecords() > MAX_SCORES) {
                int lowestId = -1;
                int lowest = 0;
                for (int recordId = 1; recordId < store.getNextRecordID(); recordId++) {
                    try {
                        int value = toInt(store.getRecord(recordId));
                        if (lowestId == -1 || value < lowest) {
                            lowestId = recordId;
                            lowest = value;
                        }
                    } catch (Exception deleted) {
                    }
                }
                store.deleteRecord(lowestId);
            }
            store.closeRecordStore();
        } catch (Exception localException) {
        }
        show(id);
    }

    /**
     * Best first, at most five.
     */
    private static int[] readScores(int id) {
        int[] scores = new int[0];
        try {
            RecordStore store = RecordStore.openRecordStore("Score" + id, true);
            for (int recordId = 1; recordId < store.getNextRecordID(); recordId++) {
                try {
                    int value = toInt(store.getRecord(recordId));
                    int[] longer = new int[scores.length + 1];
                    int at = 0;
                    while (at < scores.length && scores[at] >= value) {
                        at++;
                    }
                    System.arraycopy(scores, 0, longer, 0, at);
                    longer[at] = value;
                    System.arraycopy(scores, at, longer, at + 1, scores.length - at);
                    scores = longer;
                } catch (Exception deleted) {
                }
            }
            store.closeRecordStore();
        } catch (Exception localException) {
        }
        if (scores.length > MAX_SCORES) {
            int[] best = new int[MAX_SCORES];
            System.arraycopy(scores, 0, best, 0, MAX_SCORES);
            scores = best;
        }
        return scores;
    }

    private static int toInt(byte[] data) {
        return (data[0] << 24) | ((data[1] & 255) << 16) | ((data[2] & 255) << 8) | (data[3] & 255);
    }

    public void commandAction(Command c, Displayable d) {
        display.setCurrent(back);
    }
}
