/*
 * Abstract base for renderable objects, holding public position, size, an id that getFrameIndex
 * returns, a type byte, and visibility and active flags, with plain accessors around them.
 */
package com;

public abstract class BaseSprite implements Renderable {
	public int x = 0;

	public int y = 0;

	public int width = 0;

	public int height = 0;

	public int id = -1;

	public byte type = 0;

	protected boolean visible = true;
	public boolean active = true;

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
	 * Returns a constant false, so no object built on this base ever reports itself finished.
	 */
	public final boolean isFinished() {
		return false;
	}
}
