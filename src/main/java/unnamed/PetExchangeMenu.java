/*
 * Runs a pet exchange screen as a small state machine held in state. reset requests the offer list
 * and shows a waiting screen (0), and update opens the grid (1) once the list arrives. onKey
 * compares the player's stone count with the selected offer's cost before asking for confirmation
 * (2), then sends the request and waits (3). update turns the returned code into a message box
 * (4), and closing that box returns to the grid. paint layers the function menu, offer grid and
 * footer, then the dialog for the current state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pet exchange menu.
 * Allows the player to exchange refining stones for pets.
 */
public final class PetExchangeMenu {
    /** Reference to main canvas for view management */
    private GameCanvas2 screen;

    /** Current state (page number) */
    private byte state;

    /** Not enough refining stones message */
    private String message = "你的背包中没有足够的精炼石，请积攒到一定的兑换道具后，再来兑换宠物！";
    
    
    public PetExchangeMenu(GameCanvas2 screen) {
        this.screen = screen;
    }

    /**
     * Resets the menu to initial state.
     */
    public final void reset() {
    	DrawUtil.frameCount = 0;
        // Clearing the flag before sending the request means update leaves state 0 only after a
        // reply to this request sets it again.
        BattleState.setOfferListReady(false);
        PacketBuilder.send9100(GameState2.getInstance().roleId);
        state = 0;
    }

    /**
     * Updates menu state.
     */
    public final void update() {
        if (state == 0) {
            if (BattleState.isOfferListReady()) {
                // The flag is cleared once consumed, so the layout is initialised only once per
                // reply.
                BattleState.setOfferListReady(false);
                PetGridView.initLayout();
                state = 1;
            }
        } else if (state == 3) {
            if (BattleState.isExchangeReady()) {
                BattleState.setExchangeReady(false);
                byte result = BattleState.getExchangeResult();
                StringBuffer sb = new StringBuffer();
                
                if (result == 0) {
                    // Success
                    byte cost = BattleState.getOfferCosts()[PetGridView.getSelectedIndex()];
                    // The cost is read from the grid's current selection, which onKey cannot
                    // change in states 2 and 3, so it matches the offer that was sent.
                    GameState2.getInstance().removeItem((short) 4633, cost);
                    sb.append("宠物兑换成功!");
                } else if (result == 1) {
                    sb.append("兑换失败,宠物栏已满!");
                } else if (result == 2) {
                    sb.append("宠物位置不对!");
                } else if (result == 3) {
                    sb.append(message);
                } else {
                    sb.append("意外错误");
                }
                
                UiPanel.showMessageBox(sb.toString(), (byte) 1);
                state = 4;
            }
        }
    }

    /**
     * Handles key input.
     */
    public final void onKey(int key) {
        if (state == 1) {
            // Confirm keys - exchange
            if (key == 5 || key == 21) {
                byte cost = BattleState.getOfferCosts()[PetGridView.getSelectedIndex()];//具体是第几个宠物
                // Item 4633 is the refining stone
                int owned = GameState2.getInstance().countItem((short) 4633);
                // For example, owning 3 stones against a cost of 5 shows the shortage message
                // locally and goes to state 4 without contacting the server.
                if (owned < cost) {
                    // Not enough items
                	UiPanel.showMessageBox(message, (byte) 1);
                    state = 4;
                    return;
                }
                
                StringBuffer confirmMsg = new StringBuffer();
                confirmMsg.append("兑换宠物需要").append(cost).append("个精炼石,确定要继续吗?");
                UiPanel.showConfirm(confirmMsg.toString(), (byte) 1);
                state = 2;
                
            } else if(key == 22) {
            	screen.clearScreen(44);
				screen.enter(0);
            } else {
                // Any other key, such as a direction, goes to the grid, which is bounded by the
                // number of offers.
                PetGridView.moveSelection(key, BattleState.getOfferCount());
            }
        } else if (state == 4) {
            // Message box handling
            if (UiPanel.handleKey(key)) {
                // Only when UiPanel.handleKey reports the box as handled does the grid come back;
                // other keys keep state 4.
                state = 1;
            }
            return;
        } else if (state == 2) {
            // Confirm keys - send the exchange request
        	if(key == 5 || key == 21) {
        		DrawUtil.frameCount = 0;
                // Reset before sending so the result read in state 3 belongs to this exchange
                // request.
                BattleState.setExchangeReady(false);
        		PacketBuilder.send9102(GameState2.getInstance().roleId,PetGridView.getSelectedIndex());
        		state = 3;
        	} else if(key == 22) {
        		state = 1;
        	}
        }
    }

    /**
     * Paints the menu.
     */
    public final void paint(Graphics g) {
        if (state == 0) {
            screen.functionMenu.paint(g, true);
            UiPanel.drawWaitingScreen(g);
        } else if (state == 1 || state == 4 || state == 2 || state == 3) {
            UiPanel.drawTopBanner(g);
            screen.functionMenu.paint(g, true);
            byte mode = BattleState.getOfferCount();
            PetGridView.drawOfferGrid(g, mode, mode, BattleState.getOfferNames(), BattleState.getOfferCosts());
            UiPanel.drawFooterButtons(g);
            if (state == 4) {
                UiPanel.drawMessageBox(g);
            } else if (state == 2) {
                UiPanel.drawConfirm(g);
            } else if (state == 3) {
                UiPanel.drawWaitingScreen(g);
            }
        }
    }
}
