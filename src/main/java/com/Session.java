package com;

/**
 * Holds a renderer and a dirty flag; neither constructor sets any field.
 */
public class Session{
	Sprite renderer;
	boolean dirty;
	 Session(TileMap mapLayer) {
	 }

	 public Session() {
	 }
}
