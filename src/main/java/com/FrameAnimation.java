/*
 * Plays a strip animation cut from one image laid out as a grid of equal frames. The constructor
 * or setImage sets the frame size. Each paint call moves to the next frame once more than
 * frameDelay milliseconds have passed, and only while start() has set both running and animating.
 * It then clips to one frame's rectangle and draws the whole image shifted so that the chosen cell
 * shows through. With a row count the frame index walks down the rows, otherwise it walks across
 * the columns.
 */
package com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation extends BaseSprite {
   private Image image;
   private int frameX;
   private int frameY;
   private int columns;
   private int rows;
   private int frameDelay;
   private int frameIndex;
   private int startIndex;
   /**
    * Time of the last frame change; paint compares it to frameDelay.
    */
   private long lastFrameTime;
   /**
    * -1 repeats the animation forever; any other value stops it after one pass and rewinds it to
    * the first frame.
    */
   private int loopMode;
   private boolean animating;
   private boolean running;

   /**
    * Frame size is the image size divided by the grid count, with a count of 0 meaning the whole
    * image. For example, a 128x64 image with 4 columns and 2 rows gives 32x32 frames.
    */
   public FrameAnimation(Image image, int columns, int rows, int loopMode) {
      if (image != null) {
         this.image = image;
         if (columns != 0) {
            this.width = image.getWidth() / columns;
         } else {
            this.width = image.getWidth();
         }

         if (rows != 0) {
            this.height = image.getHeight() / rows;
         } else {
            this.height = image.getHeight();
         }

         this.loopMode = loopMode;
         // A non-zero loopMode only arms animating; nothing moves until start() also sets running.
         if (this.loopMode != 0) {
            this.animating = true;
         }

         this.columns = columns;
         this.rows = rows;
      } else {
         throw new NullPointerException("图片不存在！");
      }
   }

   public FrameAnimation() {
   }

   public final void setFrameDelay(int delay) {
      this.frameDelay = delay;
   }

   public final int getFrameDelay() {
      return this.frameDelay;
   }

   public final void setImage(Image image, int columns, int rows) {
      if (image != null) {
         this.image = image;
         if (columns != 0) {
            this.width = image.getWidth() / columns;
         } else {
            this.width = image.getWidth();
         }

         if (rows != 0) {
            this.height = image.getHeight() / rows;
         } else {
            this.height = image.getHeight();
         }
      }

   }

   public final void setFrameX(int frameX) {
      this.frameX = frameX;
   }

   public final void setFrameY(int frameY) {
      this.frameY = frameY;
   }

   public final void setPosition2(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void paint(Graphics graphics) {
      if (this.visible && this.image != null) {
         // Uses a strict greater-than, so with frameDelay 100 the frame changes only once at least
         // 101 ms have passed.
         if (this.running && this.animating && System.currentTimeMillis() - this.lastFrameTime > this.frameDelay) {
            this.lastFrameTime = System.currentTimeMillis();
            // When rows is non-zero the index steps through rows (frameY) and ignores columns;
            // when it is 0 the index steps through columns (frameX).
            if (this.rows != 0) {
               if (this.frameIndex < this.rows) {
                  this.frameY = this.frameIndex;
                  if (this.startIndex < this.columns) {
                     this.frameX = this.startIndex;
                     this.frameY = this.frameIndex;
                  }
                  ++this.frameIndex;
               }

               // frameIndex reaches rows right after the last row is shown. A looping animation
               // wraps back to row 0. Otherwise it stops and resets to row 0, so start() replays
               // the animation from the top.
               if (this.frameIndex == this.rows) {
                  if (this.loopMode == -1) {
                     this.frameIndex = 0;
                  } else {
                     this.running = false;
                     this.animating = false;
                     this.frameY = 0;
                     this.frameIndex = 0;
                  }
               }
            } else {
               if (this.frameIndex < this.columns) {
                  this.frameX = this.frameIndex;
                  ++this.frameIndex;
               }

               if (this.frameIndex == this.columns) {
                  if (this.loopMode == -1) {
                     this.frameIndex = 0;
                  } else {
                     this.running = false;
                     this.animating = false;
                     this.frameX = 0;
                     this.frameIndex = 0;
                  }
               }
            }
         }

         graphics.setClip(this.x, this.y, this.width, this.height);
         // Shifting the image by the frame's grid position puts that cell at (x, y). For example,
         // width 32 and frameX 2 draws the image at x - 64, so only columns 64 to 95 fall inside
         // the clip.
         graphics.drawImage(this.image, this.x - this.frameX * this.width, this.y - this.frameY * this.height, Graphics.TOP | Graphics.LEFT);
         // Sets the clip to a fixed 240x320 area rather than restoring the clip the caller had
         // before.
         graphics.setClip(0, 0, 240, 320);
      }

   }

   /**
    * What Renderable asks for: the same drawing as paint.
    */
   public final void draw(Graphics graphics) {
      this.paint(graphics);
   }

   /**
    * Needed even when the constructor armed animating, because running starts out false.
    */
   public final void start() {
      this.running = true;
      this.animating = true;
   }
}
