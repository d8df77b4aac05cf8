import javax.microedition.midlet.MIDlet;

public class GMidlet extends MIDlet {
    public GameLoop gameView;
    public Thread gameThread;

    public GMidlet() {
        gameView = new GameLoop(this);
    }

    /**
     * Each start creates a new thread over the same GameLoop, setting running before starting it.
     * A thread left from before a pause is waited for first, so only one runs the loop.
     */
    protected final void startApp() {
        try {
            if (gameThread != null) gameThread.join();
        } catch (InterruptedException e) {
        }
        gameView.running = true;
        gameThread = new Thread(gameView);
        gameThread.start();
    }

    protected final void pauseApp() {
        gameView.running = false;
    }

    protected final void destroyApp(boolean b) {
        gameView.running = false;
        notifyDestroyed();
    }
}
