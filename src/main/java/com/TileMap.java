/*
 * Draws a grid of 12-pixel tiles from up to four short[][] layers, limited to a window around the
 * camera, and in mode 2 also draws backdrops and sprites around an over layer. Sprites sit in a
 * packed Session array that insertSprite grows one slot at a time and removeSprite closes up. Each
 * mode 2 draw sorts the sprites by bottom edge, then uses the non-zero over tiles in view to tag
 * each sprite's type. Types 1 and 2 paint before the over layer and end up under it, type 0 paints
 * after it, and type 3 turns itself and later sprites back to 0. Positive tile values select
 * tileset frame value - 1.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Assets;

/**
 * 地图类，按图层绘制瓦片
 * 精灵按底边排序绘制，并根据遮挡层处理精灵与图层的前后关系
 */
public final class TileMap extends BaseSprite {
    /**
     * Layers are indexed [row][column]; setLayer and getTile use 1 for base, 2 for over, 3 for
     * block and any other number for ground.
     */
    private short[][] blockLayer;
    private short[][] overLayer;
    private short[][] baseLayer;
    private short[][] groundLayer;
    /**
     * 1 draws only the ground layer; 2 draws base, block, backdrops, sprites and the over layer;
     * any other value draws nothing.
     */
    private int mode;
    /**
     * Camera position copied at the start of each draw; drawLayer resets the clip to a 240x320
     * rectangle at this point.
     */
    private int clipX;
    private int clipY;
    /**
     * Running pixel position while drawLayer walks the visible tiles.
     */
    private int drawX;
    private int drawY;
    private Image tileset;
    /**
     * Number of used entries at the front of sprites; entries past it may be null.
     */
    private int spriteCount;
    private Session[] sprites;
    private int rows;
    private int columns;
    /**
     * The tile window drawn per frame, 31 rows by 21 columns, capped at the map size in draw.
     */
    private int viewRows;
    private int viewColumns;
    private Vector backdrops;
    private int scrollOffset;
    /**
     * Visible tile range computed by draw; starts are inclusive and ends exclusive.
     */
    int startRow;
    int endRow;
    int startColumn;
    int endColumn;

    /**
     * The public map uses mode 2 and id 1; the mode 1 set by the private constructor is
     * overwritten here.
     */
    public TileMap(int mColumns, int mRows, Image graphic) {
        this(mColumns, mRows, graphic, null);
        this.mode = 2;
        this.id = 1;
    }

    private TileMap(int mColumns, int mRows, Image graphic, short[][] map) {
        this.scrollOffset = 0;
        this.columns = mColumns;
        this.rows = mRows;
        this.tileset = graphic;
        // Pixel size follows from the tile counts, so 40 columns by 30 rows give 480 by 360.
        this.width = mColumns * 12;
        this.height = mRows * 12;
        this.viewColumns = 21;
        this.viewRows = 31;
        this.groundLayer = null;
        this.mode = 1;
    }

    /**
     * Wraps a renderer in a Session bound to this map and records whether draw advances its
     * animation every frame.
     */
    private final Session createSlot(Sprite renderer, boolean animated) {
        Session slot = new Session(this);
        slot.renderer = renderer;
        slot.animated = animated;
        return slot;
    }

    public final void addBackdrop(Sprite backdrop) {
        if (this.backdrops == null) {
            this.backdrops = new Vector(1, 1);
        }
        this.backdrops.addElement(backdrop);
    }

    /**
     * Reuses a free entry past spriteCount when the array has one, otherwise grows the array by
     * exactly one. After removing one sprite from a full array of length 3, the next insert fills
     * index 2 without copying.
     */
    public final void insertSprite(Sprite renderer, boolean animated) {
        if (this.sprites == null) {
            this.sprites = new Session[1];
            this.sprites[0] = createSlot(renderer, animated);
        } else if (this.sprites.length > this.spriteCount) {
            this.sprites[this.spriteCount] = createSlot(renderer, animated);
        } else {
            Session[] oldSprites = this.sprites;
            this.sprites = new Session[this.sprites.length + 1];
            System.arraycopy(oldSprites, 0, this.sprites, 0, oldSprites.length);
            this.sprites[this.sprites.length - 1] = createSlot(renderer, animated);
        }
        this.spriteCount++;
    }

    /**
     * Adds a sprite whose animation draw does not advance.
     */
    public final void addSprite(Sprite renderer) {
        insertSprite(renderer, false);
    }

    /**
     * Shifts later slots down so the used prefix stays packed, then clears the last used slot. A
     * renderer the map does not hold leaves the slots as they are.
     */
    public final void removeSprite(Sprite renderer) {
        if (this.sprites != null) {
            int src = -1;
            for (int i = 0; i < this.spriteCount; i++) {
                // Matches with equals, so the first renderer equal to the argument is the one
                // removed.
                if (this.sprites[i].renderer.equals(renderer)) {
                    src = i;
                    break;
                }
            }
            if (src < 0) {
                return;
            }
            int count;
            if ((count = (this.spriteCount - src) - 1) > 0) {
                System.arraycopy(this.sprites, src + 1, this.sprites, src, count);
            }
            this.spriteCount--;
            this.sprites[this.spriteCount] = null;
        }
    }

    public final void setLayer(short[][] mLayer, byte mType) {
        switch (mType) {
            case 1:
                this.baseLayer = mLayer;
                return;
            case 2:
                this.overLayer = mLayer;
                return;
            case 3:
                this.blockLayer = mLayer;
                return;
            default:
                this.groundLayer = mLayer;
                return;
        }
    }

    /**
     * Computes the visible tile window even while hidden, then draws by mode. In mode 2 the order
     * is base, block, backdrops, sprites tagged 1 or 2, the over layer, then sprites tagged 0, so
     * only the sprites tagged 1 or 2 end up under the over layer.
     */
    public final void draw(Graphics g) {
        this.clipX = MapScene.cameraX;
        this.clipY = MapScene.cameraY;
        // Integer division gives the tile under the camera, so cameraX 30 gives column 2; negative
        // results are clamped to 0.
        this.startColumn = this.clipX / 12;
        this.startRow = this.clipY / 12;
        if (this.startRow < 0) {
            this.startRow = 0;
        }
        if (this.startColumn < 0) {
            this.startColumn = 0;
        }
        // End indices are exclusive and capped at the map size, so startRow 20 on a 40-row map
        // gives endRow 40 rather than 51.
        this.endRow = this.startRow + this.viewRows > this.rows ? this.rows : this.startRow + this.viewRows;
        this.endColumn = this.startColumn + this.viewColumns > this.columns ? this.columns : this.startColumn + this.viewColumns;
        if (!this.visible) {
            return;
        }
        switch (this.mode) {
            case 1:
                drawLayer(g, this.groundLayer);
                return;
            case 2:
                drawLayer(g, this.baseLayer);
                drawLayer(g, this.blockLayer);
                if (this.backdrops != null) {
                    for (int i = 0; i < this.backdrops.size(); i++) {
                        ((Sprite) this.backdrops.elementAt(i)).paint(g);
                    }
                }
                if (this.sprites != null) {
                    // ordered refers to the same array as sprites, so the sort reorders it in
                    // place and the order carries over to the next frame.
                    Session[] ordered = this.sprites;
                    int len = this.spriteCount;
                    for (int j = 0; j < len; j++) {
                        Sprite current = ordered[j].renderer;
                        for (int k = len - 1; k > j; k--) {
                            Sprite other = ordered[k].renderer;
                            // Swapping whenever the current sprite's bottom (y plus height) is
                            // lower yields ascending bottoms, so sprites lower on screen come
                            // later and paint over those above them.
                            if ((current.y + current.getHeight()) > (other.y + other.getHeight())) {
                                Session sTmp = ordered[k];
                                ordered[k] = ordered[j];
                                ordered[j] = sTmp;
                                current = sTmp.renderer;
                            }
                        }
                    }
                    if (this.overLayer != null) {
                        for (int j2 = this.startRow; j2 < this.endRow; j2++) {
                            for (int k2 = this.startColumn; k2 < this.endColumn; k2++) {
                                // For each non-empty over tile in view, every sprite not yet
                                // tagged 1 is tested against the tile using bound box 0, bound box
                                // 1 and its full rectangle.
                                if (this.overLayer[j2][k2] != 0) {
                                    for (int k3 = 0; k3 < this.spriteCount; k3++) {
                                        Sprite s;
                                        if ((s = this.sprites[k3].renderer).type != 1) {
                                            int x1 = s.getLeft(0);
                                            int y1 = s.getTop(0);
                                            int w1 = s.getBoundWidth(0);
                                            int h1 = s.getBoundHeight(0);
                                            int x2 = s.getLeft(1);
                                            int y2 = s.getTop(1);
                                            int w2 = s.getBoundWidth(1);
                                            int h2 = s.getBoundHeight(1);
                                            if (Sprite.overlaps(x1, y1, w1, h1, k2 * 12, j2 * 12, 12, 12)) {
                                                // Bound box 0 touching the tile puts the sprite
                                                // under the over layer.
                                                s.type = 1;
                                            } else if (Sprite.overlaps(x2, y2, w2, h2, k2 * 12, j2 * 12, 12, 12)) {
                                                try {
                                                    // When only box 1 touches, the sprite goes under
                                                    // only if box 0's top is below the tile's top, the
                                                    // block tile below is empty and the sprite is not
                                                    // moving. A row below the map throws, and the
                                                    // exception is swallowed, leaving the type
                                                    // unchanged.
                                                    if (y1 > j2 * 12 && this.blockLayer[j2 + 1][k2] == 0 && !s.moving) {
                                                        s.type = 1;
                                                    }
                                                } catch (Exception e) {
                                                }
                                            } else if (!s.moving && !Sprite.overlaps(x2, y2, w2, h2, k2 * 12, j2 * 12, 12, 12) && !this.sprites[k3].animated) {
                                                // Reached when neither box touches the tile and the
                                                // sprite is still and has no animation advanced by
                                                // draw.
                                                s.type = 2;
                                            } else if (s.moving) {
                                                int x = s.x;
                                                int y = s.y;
                                                int w = s.getWidth();
                                                int h = s.getHeight();
                                                // A moving sprite with no animation advanced by
                                                // draw, whose full rectangle misses this tile, is
                                                // tagged 3; the next pass turns that back to 0.
                                                if (!Sprite.overlaps(x, y, w, h, k2 * 12, j2 * 12, 12, 12) && !this.sprites[k3].animated) {
                                                    s.type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    for (int j3 = 0; j3 < this.spriteCount; j3++) {
                        Sprite s2 = this.sprites[j3].renderer;
                        // A type 3 sprite resets itself and every later sprite not tagged 1 to 0,
                        // so they paint above the over layer; it is not painted in this pass.
                        if (s2.type == 3 && !this.sprites[j3].animated) {
                            for (int k4 = j3 + 1; k4 < this.spriteCount; k4++) {
                                if (this.sprites[k4].renderer.type != 1) {
                                    this.sprites[k4].renderer.type = 0;
                                }
                            }
                            s2.type = 0;
                        } else {
                            // Animated slots advance their animation here and again in the final
                            // pass, so they may step twice per frame.
                            if (this.sprites[j3].animated) {
                                s2.nextFrame();
                            }
                            // Types 1 and 2 are painted now, so the over layer drawn next covers
                            // them.
                            if (s2.type == 1 || s2.type == 2) {
                                s2.paint(g);
                            }
                        }
                    }
                }
                if (this.overLayer != null) {
                    drawLayer(g, this.overLayer);
                }
                if (this.sprites != null) {
                    for (int j4 = 0; j4 < this.spriteCount; j4++) {
                        Sprite renderer = this.sprites[j4].renderer;
                        if (this.sprites[j4].animated) {
                            renderer.nextFrame();
                        }
                        // Sprites left at 0 are painted above the over layer.
                        if (renderer.type == 0) {
                            renderer.paint(g);
                        }
                        // Types 1 and 2 go back to 0 so the next frame starts tagging afresh.
                        if (renderer.type == 1 || renderer.type == 2) {
                            renderer.type = 0;
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws each positive tile value v as tileset frame v - 1 at its map pixel position, row by
     * row over the visible window; zero and negative values are skipped. Afterwards the clip is
     * reset to a 240x320 rectangle at the camera position.
     */
    private final void drawLayer(Graphics s, short[][] mLayer) {
        if (!this.visible) {
            return;
        }
        this.drawX = this.startColumn * 12;
        this.drawY = this.startRow * 12;
        for (int k = this.startRow; k < this.endRow; k++) {
            for (int i = this.startColumn; i < this.endColumn; i++) {
                if (mLayer[k][i] > 0) {
                    Assets.drawFrame(s, this.tileset, this.drawX, this.drawY, 12, 12, 0, mLayer[k][i] - 1, 0);
                }
                this.drawX = this.drawX + 12;
            }
            // Each new row restarts at the window's first column.
            this.drawX = this.startColumn * 12;
            this.drawY = this.drawY + 12;
        }
        s.setClip(this.clipX, this.clipY, 240, 320);
    }

    /**
     * Positions outside the map, such as col -1 or col equal to columns, return 1 without reading
     * a layer; inside the map the chosen layer must already be set.
     */
    public final int getTile(int col, int row, int layer) {
        if (col < 0 || col >= this.columns || row < 0 || row >= this.rows) {
            return 1;
        }
        switch (layer) {
            case 1:
                return this.baseLayer[row][col];
            case 2:
                return this.overLayer[row][col];
            case 3:
                return this.blockLayer[row][col];
            default:
                return this.groundLayer[row][col];
        }
    }
}
