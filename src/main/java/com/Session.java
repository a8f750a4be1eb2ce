package com;

/**
 * Holds a renderer and an animated flag; neither constructor sets any field.
 */
public class Session{
	Sprite renderer;
	boolean animated;
	 Session(TileMap mapLayer) {
	 }

	 public Session() {
	 }
}
