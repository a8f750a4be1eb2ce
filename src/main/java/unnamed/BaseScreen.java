package unnamed;

import com.GameEngine;
import com.Inventory;

/**
 * Base of a page shown over the map (the player menu): it keeps the engine and its inventory,
 * the page state, and hands the host's key presses and held keys on to the subclass.
 */
public abstract class BaseScreen {

    protected GameEngine game;
    /** The engine's inventory (GameEngine.getInventory). */
    protected Inventory inventory;

    private int state;
    /** The mode the page was set to and the entry index that goes with it. */
    private int mode;
    private int index;

    public BaseScreen(GameEngine game, int state) {
        this.game = game;
        // The inventory is read once, when the page is made.
        this.inventory = game.getInventory();
        this.state = state;
    }

    /**
     * mode and index are set together; setIndex changes only the index within the current mode.
     */
    public final void setMode(int mode, int index) {
        this.mode = mode;
        this.index = index;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * A key press from the host.
     */
    public final boolean handleKey(int key) {
        // The subclass's result is returned unchanged.
        return onKeyPressed(key);
    }

    /**
     * Called by the host every frame with the key still held (negative when none is).
     */
    public final boolean handleRelease(int key) {
        // Runs every frame; onKeyHeld must accept a negative key, which means no key is held.
        return onKeyHeld(key);
    }

    public abstract boolean onKeyPressed(int key);

    public abstract boolean onKeyHeld(int key);
}
