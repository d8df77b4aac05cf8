/*
 * Turns key events into bit flags that the game polls through static methods, and passes paint on
 * to the game after storing the Graphics in GameLoop.graphics. keysHeld collects the bits pressed
 * since the last takeKeys; keysLatched copies the last nonzero keysHeld and is zeroed on any
 * release.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class InputCanvas extends FullCanvas
{
	
	public static int keysHeld;
	public static int keysLatched;
	
	public GameLoop game;
	
	public InputCanvas(GameLoop game)
	{
		this.game = game;
	}
	
	final public void paint(Graphics g)
	{
		GameLoop.graphics = g;
		game.drawState();
	}
	
	protected final void showNotify() 
	{
		keysLatched = 0; keysHeld = 0;
		game.paused = false;
	}
	
	protected final void hideNotify() 
	{
		game.paused = true;
		keysLatched = 0; keysHeld = 0;
	}
		
	/**
	 * A press and release between two calls is still reported once: pressing 5 gives held 8192,
	 * the release zeroes latched, the next call returns 8192 and the one after returns 0.
	 */
	public static int takeKeys()
	{
		int previousValue;
		
		previousValue = keysHeld;
		keysHeld = keysLatched;
		
		return(previousValue);
	}
	
	public static int clearKeys()
	{
		int previousValue;
		
		previousValue = keysHeld;
		keysHeld = 0;
		keysLatched = 0;
		return(previousValue);
	}
	
	public static int peekKeys()
	{
		return(keysLatched);
	}
	
	public final void keyPressed ( int keyCode )
	{
		switch (keyCode) {
			case KEY_NUM8:
				keysHeld |= 65536;
				break;
			case KEY_NUM4:
				keysHeld |= 4096;
				break;
			case KEY_NUM6:
				keysHeld |= 16384;
				break;
			case KEY_NUM5:
				keysHeld |= 8192;
				break;
			case KEY_NUM2:
				keysHeld |= 1024;
				break;
			case KEY_SOFTKEY2:
				keysHeld |= 64;
				break;
			case KEY_SOFTKEY1:
				keysHeld |= 32;
				break;
			default:
				// Game actions are checked only for keys not matched above.
				switch (getGameAction(keyCode)) {
					case FIRE:
						keysHeld |= 16;
						break;
					case LEFT:
						keysHeld |= 2;
						break;
					case RIGHT:
						keysHeld |= 8;
						break;
					case UP:
						keysHeld |= 1;
						break;
					case DOWN:
						keysHeld |= 4;
						break;
				}
		}
		
		if (keysHeld != 0) {
			keysLatched = keysHeld;
		}
	}
	
	public final void keyReleased( int keyCode )
	{
		keysLatched = 0;
	}

}
