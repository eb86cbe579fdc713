/*
 * MIDlet entry point. The constructor takes the Display and the GameLoop singleton and gives
 * GameLoop a reference back to this MIDlet. The first startApp starts the game thread and an
 * HttpPacketSender, and every startApp shows GameLoop.display.
 */
package com.evrabex.tumo2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameLoop;
import unnamed.HttpPacketSender;

public class Tumo2MIDlet extends MIDlet {
	public GameLoop game;
	public static Display display = null;

	private HttpPacketSender sender;

	private Thread gameThread;

	public Tumo2MIDlet() {
		display = Display.getDisplay(this);
		game = GameLoop.getInstance();
		GameLoop.midlet = this;
	}

	public void startApp() {
		// The null check means a resume after pauseApp reuses the running game thread and sender
		// instead of starting new ones.
		if (gameThread == null) {
			gameThread = new Thread(game);
			gameThread.start();

			sender = new HttpPacketSender();
			sender.start();
		}

		display.setCurrent(GameLoop.display);
		System.gc();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
