/*
 * Runs the worker loop and routes it between two controllers by the static state: 1 is the login
 * flow, 2 the game scene. setState records a new state and raises switchPending; the next pass
 * calls initScreen once, and later passes update input and logic, repaint when asked and dispatch
 * at most one queued packet. Packets queue through pushMessage into a FIFO Vector tracked by
 * pendingCount. When running turns false the loop ends and the MIDlet is destroyed.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameLoop implements Runnable
{
	private static GameLoop instance;
	
	public static Tumo2MIDlet midlet;
	
	public static GameCanvas display;
	private GameFlowController loginFlow;
	private GameController gameController;
	
	// State
	public static int state;
	public static boolean switchPending;
	public static boolean running;
	public static boolean paused;
	public static boolean repaintNeeded;

	// Msg
	private static Vector pending = new Vector(5, 3);
	/**
	 * Mirrors the number of queued packets; popMessage is only called while it is above zero.
	 */
	private static short pendingCount;
	
	/**
	 * Registers itself as the canvas view and starts in state 1 with a switch pending, so the
	 * first pass of run initializes the login screen.
	 */
	public GameLoop()
	{
		display = GameCanvas.getInstance();
		display.view = this;
		
		loginFlow = new GameFlowController();
		new PacketBuilder();
		new MessageHandler();
		
		gameController = new GameController();
		
		state = 1;
		switchPending = true;
		running = true;
		repaintNeeded = true;
	}
	
	public static synchronized GameLoop getInstance()
	{
		if (instance == null) {
			instance = new GameLoop();
		}
		return instance;
	}
	
	public final void run()
	{
		while (running) {
			try {
				DrawUtil.beginFrame();
				
				// A state of 0 or below only begins the frame and does nothing else.
				if (state > 0) {
					if (switchPending) {
						initScreen();
						sleep(Timing.UPDATE_DELAY);
					} else if (paused) {
						// 暂停时跳过本帧
						continue;
					} else {
						updateScreen();
						sleep(Timing.UPDATE_DELAY);
						if (repaintNeeded) {
							repaintCanvas();
							sleep(Timing.PAINT_DELAY);
						}
					}
					
					// Only one packet is dispatched per pass, so a burst of n packets takes n
					// passes to drain.
					if (pendingCount > 0) {
						PacketBuilder.dispatchPacket(popMessage());
					}
				}
			} catch (Exception e) {
				// An exception is printed and the loop carries on with its next pass.
				e.printStackTrace();
			}
		}
		
		if (!running) {
			midlet.destroyApp(true);
		}
	}
	
	private void initScreen()
	{
        switch (state)
		{
			case 1: // 登录界面
				if (loginFlow == null) {
					loginFlow = new GameFlowController();
				}
				// Entering login while a scene is ready first tears it down through returnToLogin.
				if (gameController != null && GameController.getSceneReady()) {
					gameController.returnToLogin();
				}
				loginFlow.update();
				repaintNeeded = true;
				break;
			case 2: // 游戏界面
				if (gameController == null) {
					gameController = new GameController();
				}
				gameController.enterScene();
				break;
		}
		
		switchPending = false;
	}
	
	private void updateScreen()
	{
		if (switchPending) {
			return;
		}
		
		switch (state)
		{
			case 1:
				if (loginFlow != null) {
					loginFlow.handleKey(GameCanvas.lastAction);
					GameCanvas.keyDown = false;
					loginFlow.tick();
				}
				break;
			case 2:
				if (gameController != null) {
					gameController.onKey(GameCanvas.lastAction);
					resetSelection();
					gameController.update();
				}
				break;
		}
		
		// Unless a key is still held, the last action and key codes reset to -1, so one press is
		// handled once.
		if (!GameCanvas.keyDown) {
			GameCanvas.lastAction = -1;
			GameCanvas.lastKeyCode = -1;
			GameCanvas.pressedAction = -1;
		}
	}
	
	public static void sleep(short ms)
	{
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ie) {
        }
	}
	
    /**
     * State 2 gets a 5000 ms timeout; any other state gets 500 ms and resets MessageHandler's
     * failed-send count and dispatching flag.
     */
    public static void setState(int state)
	{
        GameLoop.state = state;
        switchPending = true;
		
        if (state == 2) {
            ServerConfig.timeoutMs = 5000;
        } else {
			MessageHandler.setFailedSends((byte)0);
			MessageHandler.dispatching = false;
            ServerConfig.timeoutMs = 500;
        }
        // Painting stops until repaintNeeded is set again, which initScreen's login branch does.
        repaintNeeded = false;
    }
	
	private void repaintCanvas()
	{
		// When another displayable is current, painting stops and the login flow's name input is
		// shown instead.
		if (Tumo2MIDlet.display.getCurrent() == display) {
			if (display != null) {
				repaintNeeded = true;
				display.repaint();
				// serviceRepaints waits for the paint to finish, but only outside state 2 and
				// outside scenes 1 and 5.
				if ((GameController.sceneId != 1 &&
					GameController.sceneId != 5) &&
					state != 2)
				{
					display.serviceRepaints();
				}
			}
		} else {
			repaintNeeded = false;
			if (loginFlow != null) {
				LoginScreen.getInstance().showNameInput();
			}
		}
	}
	
	private static PacketReader popMessage()
	{
		pendingCount--;
		PacketReader pr = (PacketReader)pending.elementAt(0);
		pending.removeElementAt(0);
		return pr;
	}
	
	public static void pushMessage(PacketReader pr)
	{
		pendingCount++;
		pending.addElement(pr);
	}

	public final void paint(Graphics g)
	{
		switch (state)
		{
			case 1:
				if (loginFlow != null) {
					loginFlow.render(g);
				}
				break;
			case 2:
				if (gameController != null) {
					gameController.render(g);
				}
				break;
		}
	}

	private void resetSelection()
	{
		// A key release is passed to scene 1's map view or ends scene 8's cursor mode, then
		// cleared so it is handled once.
		if (GameCanvas.lastReleased != -1) {
			if (GameController.sceneId == 1) {
				gameController.mapView.onKeyReleased();
			} else if (GameController.sceneId == 8) {
				gameController.mapView.cursorMode = -1;
			}
		}
		GameCanvas.lastReleased = -1;
	}
}
