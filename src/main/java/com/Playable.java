package com;

/**
 * Life and movement queries shared by playable objects.
 */
public interface Playable {
	boolean isAlive();
	boolean canAct();
	boolean isFrozen();
	boolean isDead();
	void moveBy(int deltaX, int deltaY);
	void reset();
}
