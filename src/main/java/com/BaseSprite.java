package com;

/**
 * Position, size and flags shared by sprites; id is -1 until set and is returned as the frame
 * index.
 */
public abstract class BaseSprite implements Renderable {
	int x = 0;

	int y = 0;

	int width = 0;

	int height = 0;

	int id = -1;

	byte type = 0;

	protected boolean visible = true;
	boolean active = true;

	BaseSprite() {
	}

	public final void setPosition(int posX, int posY) {
		x = posX;
		y = posY;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public final int getFrameIndex() {
		return id;
	}

	public void setVisible(boolean show) {
		visible = show;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean status) {
		active = status;
	}

	/**
	 * Always false for every subclass, since the method is final.
	 */
	public final boolean isFinished() {
		return false;
	}
}
