/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. It is not the vendor's class:
 * it is a plain MIDP 2 Canvas that asks for full-screen mode, the one thing GameCanvas needs of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, this one defines none of its KEY_SOFTKEY constants.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
