/*
 * Draws and animates a sprite in one of two layouts, chosen by mode. In mode 0 (filled by
 * SpriteLoader), frameData holds per-sequence frame lists and spriteData holds per-tile tables of
 * draw parts, bound boxes, action points and extents. Each draw part points at an image rectangle
 * in clipRegions. In mode 1 (the image-and-frame-size constructor), the image is a grid of equal
 * frames, and frameData's three slots are an optional frame order, optional durations and an
 * optional hit box. The frame-stepping methods (nextFrame, prevFrame, animate) pick the current
 * frame, and the bound and paint methods read the tables for that frame.
 */
package com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Assets;

public class Sprite extends BaseSprite {
   // transforms[partTransform][spriteTransform] gives the combined transform of a part
   private static int[][] transforms = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};
   /**
    * Mode 0: row per sequence, with [1] frame count, [2] equal to 1 when frames are (tile,
    * duration) pairs, [3] transform, and frame entries from index 4. Mode 1: [0] frame order, [1]
    * durations, [2] hit box {left, top, width, height}; any of them may be null.
    */
   int[][] frameData;
   int sequenceCount;
   /**
    * Row per tile. [1] holds the draw-part count, [2] the bound-box count and [3] the action-point
    * count. [4] to [7] hold the top, bottom, left and right extents relative to the sprite's
    * position. The 4-int draw parts start at index 8, followed by the 4-int boxes and then the
    * 2-int action points.
    */
   int[][] spriteData;
   int totalFrames;
   /**
    * One {x, y, width, height} rectangle inside the image per region index that a draw part uses.
    */
   int[][] clipRegions;
   int regionCount;
   private int currentSequence;
   private int currentFrame;
   Image image;
   private long lastFrameTime;
   private boolean timerStarted;
   boolean disposed;
   public int drawMode;
   private int drawIndex;
   /**
    * 0 selects the sequence and tile tables and 1 the grid of equal frames; most accessors branch
    * on it.
    */
   private byte mode;
   private int padding;
   private int flip;
   /**
    * Mode 1 position within frameData[0]; currentFrame then holds the frame number stored at that
    * position.
    */
   private int animFrame;
   public boolean collided;
   private int anchor;
   // Set while the sprite walks; TileMap.draw reads it when sorting sprites against the over layer.
   public boolean moving;

   public Sprite(String dataName, Image image) {
      this.mode = 0;
      this.anchor = Graphics.TOP | Graphics.LEFT;
      SpriteLoader.loadSprite(this, dataName, image);
   }

   public Sprite(String dataName, String imageName, int variant) {
      this.mode = 0;
      this.anchor = Graphics.TOP | Graphics.LEFT;
      SpriteLoader.loadSprite(this, dataName, Assets.loadImage(imageName));
      this.drawMode = 1;
   }

   public final void setDrawIndex(int drawIndex) {
      this.drawIndex = drawIndex;
   }

   public Sprite() {
      this.mode = 0;
      this.anchor = Graphics.TOP | Graphics.LEFT;
   }

   /**
    * Frame count is columns times rows of the grid. For example, a 96x64 image with 32x32 frames
    * gives 3 * 2 = 6. A frame size of 0 throws ArithmeticException. frameData starts with three
    * null slots that setHitBox and similar code fill later.
    */
   public Sprite(Image image, int frameWidth, int frameHeight) {
      this.mode = 0;
      this.anchor = Graphics.TOP | Graphics.LEFT;
      this.mode = 1;
      this.image = image;
      this.width = frameWidth;
      this.height = frameHeight;
      int frameCount = image.getWidth() / this.width * (image.getHeight() / this.height);
      this.totalFrames = frameCount;
      this.frameData = new int[3][];
   }

   public final void setImage(Image image) {
      this.image = image;

      // A zero frame size or a null image ends the calculation here and leaves totalFrames
      // unchanged, even though the image field has already been replaced.
      try {
         int imageWidth = image.getWidth();
         int imageHeight = image.getHeight();
         int frameCount = imageWidth / this.width * (imageHeight / this.height);
         this.totalFrames = frameCount;
      } catch (Exception e) {
      }

   }

   public final void setFrameLayout(Image image, int width, int height, int padding) {
      this.image = image;
      this.width = width;
      this.height = height;
      this.padding = padding;
   }

   final void setImageNonNull(Image image) {
      if (image == null) {
         throw new NullPointerException();
      } else {
         this.image = image;
      }
   }

   public final void setSequence(int sequence) {
      // Only mode 0 has sequences; in mode 1 the call does nothing. Choosing the sequence already
      // playing keeps its current frame.
      if (this.mode == 0 && !this.disposed) {
         if (sequence >= 0 && sequence < this.sequenceCount) {
            if (sequence != this.currentSequence) {
               this.currentSequence = sequence;
               this.currentFrame = 0;
               this.timerStarted = false;
            }

         } else {
            throw new IndexOutOfBoundsException();
         }
      }
   }

   public final void setFrame(int frame) {
      // Also resets animFrame, so in mode 1 a following nextFrame continues from position 1 of the
      // frame order.
      if (frame >= 0 && frame < this.getFrameCount()) {
         this.currentFrame = frame;
         this.animFrame = 0;
         this.timerStarted = false;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public final int getCurrentFrame() {
      return this.currentFrame;
   }

   public final void setFlip(int flip) {
      if (this.disposed) {
         return;
      }

      // 0 to 7 are the MIDP Sprite transform codes. In mode 0 the code is stored in the current
      // sequence's row, so it applies to every frame of that sequence.
      if (flip >= 0 && flip <= 7) {
         if (this.mode != 0) {
            this.flip = flip;
         } else {
            this.frameData[this.currentSequence][3] = flip;
         }

      } else {
         throw new IllegalArgumentException();
      }
   }

   public final void nextFrame() {
      if (this.disposed) {
         return;
      }

      // Mode 1 with a frame order steps animFrame modulo totalFrames and reads the frame number
      // there, so frameData[0] needs at least totalFrames entries. The other case simply wraps
      // currentFrame, for example from 5 back to 0 when there are 6 frames.
      if (this.mode != 0 && this.frameData[0] != null) {
         this.animFrame = (this.animFrame + 1) % this.getFrameCount();
         this.currentFrame = this.frameData[0][this.animFrame];
         this.timerStarted = false;
      } else {
         this.currentFrame = (this.currentFrame + 1) % this.getFrameCount();
         this.timerStarted = false;
      }

   }

   public final void advance() {
      this.nextFrame();
   }

   public final void animate() {
      if (this.disposed) {
         return;
      }

      // Timing runs only when per-frame durations exist. The first call after a frame change
      // starts the timer, and the change itself clears timerStarted, so each frame's duration is
      // measured from the next call to animate.
      long now = System.currentTimeMillis();
      int durationOffset = 1;
      if (this.disposed) {
         return;
      }

      int duration;
      if (this.usesExtendedFrames()) {
         if (!this.timerStarted) {
            this.timerStarted = true;
            this.lastFrameTime = now;
         }

         // Mode 1 reads the duration at animFrame in frameData[1]. Mode 0 reads the second int of
         // the current (tile, duration) pair: frame 3 is at 4 + 6 + 1 = 11.
         duration = this.mode != 0 ? this.frameData[durationOffset][this.animFrame] : this.frameData[this.currentSequence][4 + (this.currentFrame << 1) + durationOffset];
         if (now - this.lastFrameTime >= duration) {
            // Moves one frame back, wrapping from the first frame to the last.
            this.prevFrame();

            this.lastFrameTime = now;
         }
      }

   }

   public final void prevFrame() {
      if (!this.disposed) {
         if (this.mode != 0 && this.frameData[0] != null) {
            if (this.animFrame == 0) {
               this.animFrame = this.getFrameCount() - 1;
            } else {
               --this.animFrame;
            }

            this.currentFrame = this.frameData[0][this.animFrame];
         } else if (this.currentFrame == 0) {
            this.currentFrame = this.getFrameCount() - 1;
         } else {
            --this.currentFrame;
         }

         this.timerStarted = false;
      }
   }

   private final int getFrameValue(int sequence, int frame) {
      if (this.mode == 0 && !this.disposed) {
         // With paired frames each frame takes two ints, so frame 2's tile sits at 4 + 4 = 8.
         // Otherwise it sits at 4 + 2 = 6.
         return this.usesExtendedFrames() ? this.frameData[sequence][4 + (frame << 1)] : this.frameData[sequence][frame + 4];
      } else {
         return 0;
      }
   }

   /**
    * Returns -1 in mode 1 or once disposed; the center getters test for that value.
    */
   private final int getCurrentTileIndex() {
      if (this.mode == 0 && !this.disposed) {
         return this.usesExtendedFrames() ? this.frameData[this.currentSequence][4 + (this.currentFrame << 1)] : this.frameData[this.currentSequence][4 + this.currentFrame];
      } else {
         return -1;
      }
   }

   public final int getFrameCount() {
      return this.mode == 0 && !this.disposed ? this.frameData[this.currentSequence][1] : this.totalFrames;
   }

   private final boolean usesExtendedFrames() {
      if (this.mode != 0) {
         return this.frameData[1] != null;
      } else {
         return this.frameData[this.currentSequence][2] == 1;
      }
   }

   private final int getPartX(int tile, int part) {
      if (this.disposed) {
         return 0;
      } else {
         if (part >= 0 && part < this.spriteData[tile][2]) {
            // Skips the draw parts (4 ints each) to reach bound box `part`. For example, with 2
            // draw parts, box 1's x is at 8 + 8 + 4 = 20; its y, width and height follow at 21 to
            // 23.
            int index = 8 + (this.spriteData[tile][1] << 2) + (part << 2);
            // Box offsets are relative to the sprite position, so adding x gives screen
            // coordinates.
            return this.spriteData[tile][index] + this.x;
         } else {
            return 0;
         }
      }
   }

   private final int getPartY(int tile, int part) {
      if (this.disposed) {
         return 0;
      } else {
         if (part >= 0 && part < this.spriteData[tile][2]) {
            int index = 8 + (this.spriteData[tile][1] << 2) + (part << 2) + 1;
            return this.spriteData[tile][index] + this.y;
         } else {
            return 0;
         }
      }
   }

   private final int getPartWidth(int tile, int part) {
      if (this.disposed) {
         return 0;
      } else {
         if (part >= 0 && part < this.spriteData[tile][2]) {
            int index = 8 + (this.spriteData[tile][1] << 2) + (part << 2) + 2;
            return this.spriteData[tile][index];
         } else {
            return 0;
         }
      }
   }

   public final void setHitBox(int left, int top, int width, int height) {
      if (this.disposed) {
         return;
      }

      int[] hitBox = new int[]{0, top, width, 10};
      this.frameData[2] = hitBox;
   }

   /**
    * Mode 1 uses the hit box when one is set, otherwise the sprite's own position. Mode 0 uses box
    * `part` of the current tile, and an out-of-range part gives 0.
    */
   public final int getLeft(int part) {
      if (this.disposed) {
         return 0;
      } else if (this.mode != 0) {
         return this.frameData[2] != null ? this.frameData[2][0] + this.x : this.x;
      } else {
         return this.getPartX(this.getCurrentTileIndex(), part);
      }
   }

   /**
    * The sequence and frame arguments are not read: mode 0 always measures box 0 of the first
    * frame in sequence 0.
    */
   public final int getLeftEdge(int sequence, int frame) {
      if (this.disposed) {
         return 0;
      } else if (this.mode != 0) {
         return this.frameData[2] != null ? this.frameData[2][0] + this.x : this.x;
      } else {
         return this.getPartX(this.getFrameValue(0, 0), 0);
      }
   }

   public final int getTop(int part) {
      if (this.disposed) {
         return 0;
      } else if (this.mode != 0) {
         return this.frameData[2] != null ? this.frameData[2][1] + this.y : this.y;
      } else {
         return this.getPartY(this.getCurrentTileIndex(), part);
      }
   }

   public final int getTopEdge(int sequence, int frame) {
      if (this.disposed) {
         return 0;
      } else if (this.mode != 0) {
         return this.frameData[2] != null ? this.frameData[2][1] + this.y : this.y;
      } else {
         return this.getPartY(this.getFrameValue(0, 0), 0);
      }
   }

   public final int getBoundWidth(int part) {
      if (this.disposed) {
         return 0;
      } else if (this.mode != 0) {
         return this.frameData[2] != null ? this.frameData[2][2] : this.width;
      } else {
         return this.getPartWidth(this.getCurrentTileIndex(), part);
      }
   }

   public final int getBoundWidthAt(int sequence, int frame) {
      if (this.disposed) {
         return 0;
      } else if (this.mode != 0) {
         return this.frameData[2] != null ? this.frameData[2][2] : this.width;
      } else {
         return this.getPartWidth(this.getFrameValue(0, 0), 0);
      }
   }

   public final int getBoundHeight(int part) {
      if (this.disposed) {
         return 0;
      } else if (this.mode != 0) {
         return this.frameData[2] != null ? this.frameData[2][3] : this.height;
      } else {
         // Same lookup as getPartWidth, one int further along, for the height.
         int tile = this.getCurrentTileIndex();
         if (this.disposed) {
            return 0;
         } else if (part >= 0 && part < this.spriteData[tile][2]) {
            int index = 8 + (this.spriteData[tile][1] << 2) + (part << 2) + 3;
            return this.spriteData[tile][index];
         } else {
            return 0;
         }
      }
   }

   /**
    * The first value of action point `point` on the current tile (the int pairs stored after the
    * bound boxes), or 0 when the tile has no such point. StepSequencer's "act" condition waits for
    * a value above 0, so a frame whose point 0 holds a positive value marks the moment an action
    * hits.
    */
   public final int getActionState(int point) {
      if (this.mode != 0 || this.disposed) {
         return 0;
      }

      int tile = this.getCurrentTileIndex();
      if (point >= 0 && point < this.spriteData[tile][3]) {
         int index = 8 + (this.spriteData[tile][1] << 2) + (this.spriteData[tile][2] << 2) + (point << 1);
         return this.spriteData[tile][index];
      } else {
         return 0;
      }
   }

   /**
    * Mode 0 counts the current tile's bound boxes; mode 1 always reports one.
    */
   private int getPartCount() {
      return this.mode == 0 && !this.disposed ? this.spriteData[this.getCurrentTileIndex()][2] : 1;
   }

   public final boolean collidesWith(Sprite other, int otherPart, int part, int mode) {
      // Only the other sprite's box 0 is compared against this sprite's box `part`.
      if (!other.visible || other.disposed) {
         return false;
      }

      int otherLeft = other.getLeft(0);
      int otherTop = other.getTop(0);
      int otherWidth = other.getBoundWidth(0);
      int otherHeight = other.getBoundHeight(0);
      int collisionMode = 1;
      if (this.active && !this.disposed) {
         int partLeft = this.getLeft(part);
         int partTop = this.getTop(part);
         int partWidth = this.getBoundWidth(part);
         int partHeight = this.getBoundHeight(part);
         if (collisionMode == 1) {
            // The third and fourth arguments are not read here, and the local mode is fixed at 1,
            // so this call always does a plain overlap test.
            return overlaps(partLeft, partTop, partWidth, partHeight, otherLeft, otherTop, otherWidth, otherHeight);
         } else if (collisionMode == 2) {
            // other box lies completely inside this box
            if (otherTop >= partTop && otherTop + otherHeight <= partTop + partHeight && otherLeft >= partLeft && otherLeft + otherWidth <= partLeft + partWidth) {
               return true;
            } else {
               return false;
            }
         } else {
            throw new ArithmeticException();
         }
      } else {
         return false;
      }
   }

   public final boolean collidesWith(Sprite other) {
      // A tile with no bound boxes never collides.
      return this.getPartCount() != 0 && other.getPartCount() != 0 ? this.collidesWith(other, 0, 0, 1) : false;
   }

   public final int getCenterX() {
      if (this.disposed) {
         return 0;
      } else {
         // Mode 0 measures from the tile's left extent, for example a left extent of -8 and right
         // of 8 at x 50 give 42 + 8 = 50. Mode 1 uses x plus half the frame width.
         return this.getCurrentTileIndex() == -1 ? this.x + (this.getWidth() >> 1) : this.getOffsetX() + (this.getWidth() >> 1);
      }
   }

   public final int getCenterY() {
      if (this.disposed) {
         return 0;
      } else {
         return this.getCurrentTileIndex() == -1 ? this.y + (this.getHeight() >> 1) : this.getOffsetY() + (this.getHeight() >> 1);
      }
   }

   public final int getPartCenterX() {
      if (this.disposed) {
         return 0;
      } else {
         int left = this.getCurrentTileIndex() == -1 ? this.x : this.getOffsetXAt(0, 0);
         // Uses the first frame of sequence 0 rather than the current frame, so the result does
         // not change as the animation plays.
         int partWidth = this.mode == 0 && !this.disposed ? this.spriteData[this.getFrameValue(0, 0)][7] + this.x - this.getOffsetXAt(0, 0) : this.width;
         return left + (partWidth >> 1);
      }
   }

   public final int getPartCenterY() {
      if (this.disposed) {
         return 0;
      } else {
         int top = this.getCurrentTileIndex() == -1 ? this.y : this.getOffsetYAt(0, 0);
         int partHeight = this.mode == 0 && !this.disposed ? this.spriteData[this.getFrameValue(0, 0)][5] + this.y - this.getOffsetYAt(0, 0) : this.height;
         return top + (partHeight >> 1);
      }
   }

   public final int[] findCollision(TileMap map, int unused) {
      if (this.disposed || !this.active || !this.visible) {
         this.collided = false;
         return null;
      }

      // Layer 3 of the map is checked over its visible window (startRow to endRow, startColumn to
      // endColumn). A non-zero tile counts as solid.
      int layer = 3;
      int part = 1;
      int left = this.getLeft(part);
      int top = this.getTop(part);
      int partWidth = this.getBoundWidth(part);
      int partHeight = this.getBoundHeight(part);

      // tiles are 12x12 pixels
      search:
      for (int row = map.startRow; row < map.endRow; ++row) {
         for (int column = map.startColumn; column < map.endColumn; ++column) {
            if (map.getTile(column, row, layer) != 0) {
               // Box 1 only sets the collided flag; the search stops at the first solid tile it
               // touches. A solid tile that doesn't overlap clears the flag, so the flag reflects
               // the last solid tile checked.
               if (overlaps(left, top, partWidth, partHeight, column * 12, row * 12, 12, 12)) {
                  this.collided = true;
                  break search;
               }

               this.collided = false;
            }
         }
      }

      part = 0;
      if (!this.disposed && this.active && this.visible) {
         left = this.getLeft(part);
         top = this.getTop(part);
         partWidth = this.getBoundWidth(part);
         partHeight = this.getBoundHeight(part);

         for (int row = map.startRow; row < map.endRow; ++row) {
            for (int column = map.startColumn; column < map.endColumn; ++column) {
               // Box 0 decides the result: the first solid tile it overlaps comes back as {x, y,
               // 12, 12} in pixels. If none overlaps, collided keeps whatever the box-1 pass left.
               if (map.getTile(column, row, layer) != 0 && overlaps(left, top, partWidth, partHeight, column * 12, row * 12, 12, 12)) {
                  this.collided = true;
                  return new int[]{column * 12, row * 12, 12, 12};
               }
            }
         }
      } else {
         this.collided = false;
      }

      return null;
   }

   public static boolean overlaps(int left, int top, int width, int height, int otherLeft, int otherTop, int otherWidth, int otherHeight) {
      // Edges are inclusive, so boxes that only touch count as overlapping. For example,
      // (0,0,10,10) and (10,0,5,5) overlap because 10 <= 0 + 10.
      return otherTop + otherHeight >= top && otherTop <= top + height && otherLeft + otherWidth >= left && otherLeft <= left + width;
   }

   public final void move(int dx, int dy) {
      this.x += dx;
      this.y += dy;
   }

   private final int getOffsetY() {
      return this.spriteData[this.getCurrentTileIndex()][4] + this.y;
   }

   private final int getOffsetX() {
      return this.spriteData[this.getCurrentTileIndex()][6] + this.x;
   }

   public final int getWidth() {
      // Right extent minus left extent, because the x terms cancel: right 8 and left -8 give 16.
      return this.mode == 0 && !this.disposed ? this.spriteData[this.getCurrentTileIndex()][7] + this.x - this.getOffsetX() : this.width;
   }

   public final int getHeight() {
      return this.mode == 0 && !this.disposed ? this.spriteData[this.getCurrentTileIndex()][5] + this.y - this.getOffsetY() : this.height;
   }

   private final int getOffsetYAt(int sequence, int frame) {
      return this.spriteData[this.getFrameValue(sequence, frame)][4] + this.y;
   }

   private final int getOffsetXAt(int sequence, int frame) {
      return this.spriteData[this.getFrameValue(sequence, frame)][6] + this.x;
   }

   public final void paint(Graphics graphics) {
      if (!this.disposed) {
         if (this.visible) {
            switch(this.mode) {
            case 0: {
               // Part offsets in spriteData are relative to this origin; with a transform, parts
               // are mirrored or rotated around it.
               int originX = this.x;
               int originY = this.y;
               // The current clip is used only to skip parts that lie entirely outside it.
               int clipX = graphics.getClipX();
               int clipY = graphics.getClipY();
               int clipWidth = graphics.getClipWidth();
               int clipHeight = graphics.getClipHeight();
               int spriteTransform = this.disposed ? 0 : this.frameData[this.currentSequence][3];
               // With no sprite transform, each part draws at its stored offset with its own
               // transform.
               if (spriteTransform == 0) {
                  int tile = this.getCurrentTileIndex();
                  int partCount = this.spriteData[tile][1];
                  int offset = 8;

                  for (int part = 0; part < partCount; ++part) {
                     int region = this.spriteData[tile][offset + 0];
                     int partX = this.spriteData[tile][offset + 1] + originX;
                     int partY = this.spriteData[tile][offset + 2] + originY;
                     // The flip field is overwritten with each part's transform while drawing, so
                     // it keeps the last part's value afterwards.
                     this.flip = this.spriteData[tile][offset + 3];
                     int regionX = this.clipRegions[region][0];
                     int regionY = this.clipRegions[region][1];
                     int regionWidth = this.clipRegions[region][2];
                     int regionHeight = this.clipRegions[region][3];
                     if (overlaps(partX, partY, regionWidth, regionHeight, clipX, clipY, clipWidth, clipHeight)) {
                        switch(this.drawMode) {
                        case 1:
                           Assets.drawIndexed(graphics, this.image, this.drawIndex, partX, partY, 10, Graphics.HCENTER | Graphics.VCENTER);
                           break;
                        case 2:
                           Assets.drawFrame(graphics, this.image, partX, partY, this.width, this.height, this.flip, this.padding, Graphics.HCENTER | Graphics.VCENTER);
                           break;
                        default:
                           drawRegion(graphics, this.image, regionX, regionY, regionWidth, regionHeight, this.flip, partX, partY, Graphics.TOP | Graphics.LEFT);
                        }
                     }

                     offset += 4;
                  }

                  return;
               }

               int tile = this.getCurrentTileIndex();
               int partCount = this.spriteData[tile][1];
               int offset = 8;

               for (int part = 0; part < partCount; ++part) {
                  int region = this.spriteData[tile][offset + 0];
                  int partX = this.spriteData[tile][offset + 1] + originX;
                  int partY = this.spriteData[tile][offset + 2] + originY;
                  this.flip = this.spriteData[tile][offset + 3];
                  int regionX = this.clipRegions[region][0];
                  int regionY = this.clipRegions[region][1];
                  int regionWidth = this.clipRegions[region][2];
                  int regionHeight = this.clipRegions[region][3];
                  // Offsets from the part back to the origin, so the new position is mirrored
                  // around the origin. For example, origin 100 with a part at 110 that is 20 wide
                  // under transform 2 gives deltaX -10 and partX 100 - (20 + 10) = 70: the span
                  // 110 to 130 becomes 70 to 90.
                  int deltaX = originX - partX;
                  int deltaY = originY - partY;
                  this.flip = transforms[this.flip][spriteTransform];
                  // mirror or rotate the part position around the sprite origin
                  switch(spriteTransform) {
                  case 0:
                  default:
                     break;
                  case 1:
                     partY = originY - (regionHeight - deltaY);
                     break;
                  case 2:
                     partX = originX - (regionWidth - deltaX);
                     break;
                  case 3:
                     partX = originX - (regionWidth - deltaX);
                     partY = originY - (regionHeight - deltaY);
                     break;
                  case 4:
                     // Transforms 4 to 7 rotate by 90 degrees, so the part's width and height swap
                     // roles in its new position.
                     partX = originX - deltaY;
                     partY = originY - deltaX;
                     break;
                  case 5:
                     partX = originX - (regionHeight - deltaY);
                     partY = originY - deltaX;
                     break;
                  case 6:
                     partX = originX - deltaY;
                     partY = originY - (regionWidth - deltaX);
                     break;
                  case 7:
                     partX = originX - (regionHeight - deltaY);
                     partY = originY - (regionWidth - deltaX);
                  }

                  if (overlaps(partX, partY, regionWidth, regionHeight, clipX, clipY, clipWidth, clipHeight)) {
                     switch(this.drawMode) {
                     case 1:
                        Assets.drawIndexed(graphics, this.image, this.drawIndex, partX, partY, 10, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                     case 2:
                        Assets.drawFrame(graphics, this.image, partX, partY, this.width, this.height, this.flip, this.padding, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                     default:
                        drawRegion(graphics, this.image, regionX, regionY, regionWidth, regionHeight, this.flip, partX, partY, Graphics.TOP | Graphics.LEFT);
                     }
                  }

                  offset += 4;
               }

               return;
            }
            case 1:
               // Mode 1 passes currentFrame where mode 0 passes padding, so the helper gets the
               // grid frame number in that argument.
               Assets.drawFrame(graphics, this.image, this.x, this.y, this.width, this.height, this.flip, this.currentFrame, this.anchor);
               break;
            default:
               break;
            }
         }
      }
   }

   /**
    * What Renderable asks for: the same drawing as paint.
    */
   public void draw(Graphics graphics) {
      this.paint(graphics);
   }

   private static void drawRegion(Graphics graphics, Image image, int regionX, int regionY, int regionWidth, int regionHeight, int transform, int x, int y, int anchor) {
      // Always draws with a top-left anchor, so x and y are the part's top-left corner after any
      // repositioning.
      graphics.drawRegion(image, regionX, regionY, regionWidth, regionHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
   }

}
