/*
 * Sprite built from a name and image, plus an index.
 */
package com;

import javax.microedition.lcdui.Image;

public final class ImageItem extends Sprite {
	public int index;
	
	public ImageItem(String name, Image image) {
		super(name, image);
	}
}
