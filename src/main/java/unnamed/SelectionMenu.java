/*
 * Shows a pop-up menu as a panel holding a list image and a cursor arrow, in one of two modes: 0
 * for the main menu with seven entries and 1 for the fight menu with two. The constructor loads
 * the images for the mode, render places the cursor by selectedIndex, and handleKey moves that
 * index or passes it to the listener on confirm.
 */
package unnamed;

import com.GameScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 选择菜单类可以显示选择菜单，供用户方便选择 目前有主菜单与战斗菜单
 */
public final class SelectionMenu extends Widget {

    private KeyListener listener;
    private int mode;
    private Image menuImage;
    private Image itemImage;

    public SelectionMenu(KeyListener listener, String[] items, int mode) {
        this.listener = listener;
        this.mode = mode;
        width = 120;
        height = 160;
	switch(mode){
	case 0:
	    menuImage = Assets.loadImage("/res/ui/menuUi.png");
	    break;
	case 1:
	    menuImage = Assets.loadImage("/res/ui/fightUI.png");
	    break;
	}

        itemImage = Assets.loadImage("/res/ui/item.png");

    }

    public final void render(Graphics g) {
	// Called before the visibility check, so it runs on every render even while the menu is
	// hidden.
	GameScreen.setKeyEnabled(false);
        if (!visible) {
            return;
        }
	// The main menu panel sits lower on screen than the fight panel: its top is at 50 against 30.
	int y  = mode == 0 ? 50 :30;

	if(mode == 0){ //主菜单
	    Painter.drawPanel(g,87,y + 5,19  + menuImage.getWidth(), 18 + menuImage.getHeight() );
	    g.drawImage(menuImage,97, y + 24 - 20 + menuImage.getHeight()/7, 0);
	    // Entries are 16 pixels apart (selectedIndex << 4); for example, index 2 puts the 9x13
	    // arrow 32 pixels below the first row.
	    g.drawRegion(itemImage, 9, 0, 9, 13, 0,  89, y + menuImage.getHeight()/7 + (selectedIndex << 4) , 0);
	}else{ // 战斗菜单
	    Painter.drawPanel(g,87,y + 5,19  + menuImage.getWidth(), 13 + menuImage.getHeight() );
	    g.drawImage(menuImage,97, y + 24 - 20 + menuImage.getHeight()/7, 0);
	    g.drawRegion(itemImage, 9, 0, 9, 13, 0,  89, y + 3  + menuImage.getHeight()/7 + (selectedIndex << 4) , 0);
	}
    }

    /**
     * Returns 1 when key 13, 14 or 19 is handled, and 0 when hidden or for any other key.
     */
    public final int handleKey(int key) {
        if (!visible) {
            return 0;
        }
        switch (mode) {
            case 0:
                switch(key) {
                    case 13: // 上一项
                        // The count of 7 matches the seven main menu rows.
                        selectedIndex = Assets.cycleIndex(selectedIndex, 7, 0);
                        return 1;
                    case 14: // 下一项
                        selectedIndex = Assets.cycleIndex(selectedIndex, 7, 1);
			System.out.println("selectidex:" + selectedIndex);
                        return 1;
                    case 19: // 确认选择
                        listener.onItemSelected(selectedIndex);
                        return 1;
                }
                break;
            case 1:
                switch(key) {
                    case 13: // 上一项
                        // The fight menu passes a count of 2 entries.
                        selectedIndex = Assets.cycleIndex(selectedIndex, 2, 0);
                        return 1;
                    case 14: // 下一项
                        selectedIndex = Assets.cycleIndex(selectedIndex, 2, 1);
                        return 1;
                    case 19: // 确认选择
                        listener.onItemSelected(selectedIndex);
                        return 1;
                }
                break;
        }
        return 0;
    }


    /** Puts the cursor on entry index. */
    public final void setCursor(int index) {
        // Stored as given; render uses it directly for the cursor row.
        selectedIndex = index;
    }

    public final void release() {
        listener = null;
        System.gc();
    }
}
