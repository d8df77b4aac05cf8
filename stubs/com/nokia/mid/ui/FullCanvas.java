// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: a MIDP 2.0
// Canvas shown full screen, with the soft key codes that MicroEmulator sends.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
