import javax.microedition.midlet.MIDlet;

public class GMidlet extends MIDlet {
    public GameLoop gameView;
    public Thread gameThread;

    public GMidlet() {
        gameView = new GameLoop(this);
    }

    /**
     * Each start creates a new thread over the same GameLoop, setting running before starting it.
     */
    protected final void startApp() {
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
