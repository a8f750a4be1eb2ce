package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * What a scene draws in one call. On the map it holds the TileMap and the sprites kept outside
 * the map's layers (map elements of kind 0, enemies, NPC groups), drawn in world coordinates
 * shifted by the camera offset. In battle it holds the fighters and the effects playing over
 * them.
 */
public final class Stage {
	/** Camera position; everything is drawn shifted left and up by it. */
	public int offsetX;
	public int offsetY;

	private TileMap tileMap;
	private Vector sprites = new Vector(4, 4);
	private Vector heroes = new Vector(4, 4);
	private Vector effects = new Vector(4, 4);

	public Stage() {
	}

	public final void setTileMap(TileMap tileMap) {
		this.tileMap = tileMap;
	}

	public final void addSprite(Sprite sprite) {
		this.sprites.addElement(sprite);
	}

	/**
	 * A fighter already held moves to the end, so it is drawn over the other fighters.
	 */
	public final void addHero(Hero2 hero) {
		this.heroes.removeElement(hero);
		this.heroes.addElement(hero);
	}

	/**
	 * Effects are drawn after all fighters, in the order they were added.
	 */
	public final void add(Renderable effect) {
		this.effects.addElement(effect);
	}

	/**
	 * Removing null or something not held does nothing.
	 */
	public final void remove(Renderable item) {
		if (item == null) {
			return;
		}
		this.effects.removeElement(item);
		// All three lists are tried, so the caller need not know which one holds the item.
		this.heroes.removeElement(item);
		this.sprites.removeElement(item);
	}

	/**
	 * Order: the tile map (its own layers and sprites), the sprites added here that are active,
	 * the fighters, then the effects. Drawing a fighter or effect may add or remove items, so each
	 * list is copied before it is walked.
	 */
	public final void paint(Graphics g) {
		// Example: with offsetX 100, an item at world x 130 is drawn at screen x 30.
		g.translate(-this.offsetX, -this.offsetY);
		if (this.tileMap != null) {
			this.tileMap.draw(g);
		}

		Sprite[] spriteList = new Sprite[this.sprites.size()];
		this.sprites.copyInto(spriteList);
		for (int i = 0; i < spriteList.length; i++) {
			// Inactive sprites stay in the list and are only skipped.
			if (spriteList[i].isActive()) {
				spriteList[i].paint(g);
			}
		}

		Renderable[] heroList = new Renderable[this.heroes.size()];
		this.heroes.copyInto(heroList);
		for (int i = 0; i < heroList.length; i++) {
			// Drawn in list order, so the fighter added last is on top.
			heroList[i].draw(g);
		}

		Renderable[] effectList = new Renderable[this.effects.size()];
		this.effects.copyInto(effectList);
		for (int i = 0; i < effectList.length; i++) {
			// An effect removed while an earlier one was drawn is skipped.
			if (this.effects.contains(effectList[i])) {
				effectList[i].draw(g);
			}
		}
		// Restores the origin so later drawing on g is in screen coordinates again.
		g.translate(this.offsetX, this.offsetY);
	}
}
