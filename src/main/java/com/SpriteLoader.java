/*
 * Parses a binary sprite description from a classpath resource into a Sprite's arrays, then
 * attaches the given image; releaseSprite drops those arrays again. DataInputStream reads the data
 * big-endian. A header int, a version byte and a byte-order byte are checked first, then come the
 * clip regions, the frame rows and the sequence rows, each section preceded by its count. Any read
 * or format failure is caught and printed, which leaves the sprite holding whatever sections were
 * parsed before the failure, and the visible flag is not set by that call.
 */
package com;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public abstract class SpriteLoader {
    public static final void loadSprite(Sprite sprite, String path, Image image) {
        try {
            // The resource is looked up through String's class, so path must be absolute (leading
            // slash) from the classpath root.
            InputStream in = path.getClass().getResourceAsStream(path);
            DataInputStream sprInput = new DataInputStream(in);
            // Failing any of the three header checks throws before any sprite field changes, and
            // the catch below reports it.
            if (sprInput.readInt() != 1397772888) {
                throw new Exception("invalid SpriteX format\n");
            }
            if (sprInput.readByte() != 33) {
                throw new Exception("version no matching\n");
            }
            if (sprInput.readByte() != 1) {
                throw new Exception("byte sequence error\n");
            }
            sprite.regionCount = sprInput.readInt();
            // Each clip region is four ints, read in stream order into one row.
            sprite.clipRegions = new int[sprite.regionCount][4];
            for (int i = 0; i < sprite.regionCount; i++) {
                sprite.clipRegions[i][0] = sprInput.readInt();
                sprite.clipRegions[i][1] = sprInput.readInt();
                sprite.clipRegions[i][2] = sprInput.readInt();
                sprite.clipRegions[i][3] = sprInput.readInt();
            }
            sprite.totalFrames = sprInput.readInt();
            sprite.spriteData = new int[sprite.totalFrames][];
            for (int i2 = 0; i2 < sprite.totalFrames; i2++) {
                int partCount = sprInput.readInt();
                int boxCount = sprInput.readInt();

                int pointCount = sprInput.readInt();
                // Each frame row keeps an 8-int header, 4 ints per drawn part and bound box and 2
                // per action point; e.g. counts 1, 2, 3 give 8 + 4 + 8 + 6 = 26.
                int mTotalSize = 8 + (partCount << 2) + (boxCount << 2) + (pointCount << 1);
                sprite.spriteData[i2] = new int[mTotalSize];
                // Slot 0 holds the row's own length and slots 1-3 hold the counts, so a reader can
                // find each section: parts start at 8, boxes at 8 + 4*partCount, and points after
                // the boxes.
                sprite.spriteData[i2][0] = mTotalSize;
                sprite.spriteData[i2][1] = partCount;
                sprite.spriteData[i2][2] = boxCount;
                sprite.spriteData[i2][3] = pointCount;
                // Four further header ints follow the counts in the stream, before the part data.
                sprite.spriteData[i2][4] = sprInput.readInt();
                sprite.spriteData[i2][5] = sprInput.readInt();
                sprite.spriteData[i2][6] = sprInput.readInt();
                sprite.spriteData[i2][7] = sprInput.readInt();
                int iTmp = 8;
                for (int i3 = 0; i3 < partCount; i3++) {
                    sprite.spriteData[i2][iTmp + 0] = sprInput.readInt();
                    sprite.spriteData[i2][iTmp + 1] = sprInput.readInt();
                    sprite.spriteData[i2][iTmp + 2] = sprInput.readInt();
                    sprite.spriteData[i2][iTmp + 3] = sprInput.readInt();
                    iTmp += 4;
                }
                for (int i4 = 0; i4 < boxCount; i4++) {
                    sprite.spriteData[i2][iTmp + 0] = sprInput.readInt();
                    sprite.spriteData[i2][iTmp + 1] = sprInput.readInt();
                    sprite.spriteData[i2][iTmp + 2] = sprInput.readInt();
                    sprite.spriteData[i2][iTmp + 3] = sprInput.readInt();
                    iTmp += 4;
                }
                for (int i5 = 0; i5 < pointCount; i5++) {
                    sprite.spriteData[i2][iTmp + 0] = sprInput.readInt();
                    sprite.spriteData[i2][iTmp + 1] = sprInput.readInt();
                    iTmp += 2;
                }
            }
            sprite.sequenceCount = sprInput.readInt();
            sprite.frameData = new int[sprite.sequenceCount][];
            for (int i6 = 0; i6 < sprite.sequenceCount; i6++) {
                int mFrameCnt = sprInput.readInt();
                byte mIndexed = sprInput.readByte();
                // An indexed sequence (flag 1) stores two ints per frame and any other flag one,
                // after a 4-int header; 3 frames give 10 or 7 ints.
                int sTmp = mIndexed == 1 ? 4 + (mFrameCnt << 1) : mFrameCnt + 4;
                sprite.frameData[i6] = new int[sTmp];
                sprite.frameData[i6][0] = sTmp;
                sprite.frameData[i6][1] = mFrameCnt;
                sprite.frameData[i6][2] = mIndexed;
                // Index 3 holds one more int read from each sequence's header.
                sprite.frameData[i6][3] = sprInput.readInt();
                int kTmp = 4;
                if (mIndexed == 1) {
                    for (int j = 0; j < mFrameCnt; j++) {
                        sprite.frameData[i6][kTmp] = sprInput.readInt();
                        sprite.frameData[i6][kTmp + 1] = sprInput.readInt();
                        kTmp += 2;
                    }
                } else {
                    for (int i7 = 0; i7 < mFrameCnt; i7++) {
                        sprite.frameData[i6][kTmp] = sprInput.readInt();
                        kTmp++;
                    }
                }
            }
            // The image is attached and the flags set only after every section has parsed.
            sprite.setImage(image);
            sprite.visible = true;
            sprite.disposed = false;
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the parsed arrays and the image and marks the sprite disposed; visible is left as it
     * is, and loadSprite can fill the sprite again.
     */
    public static final void releaseSprite(Sprite sprite) {
        sprite.frameData = null;
        sprite.image = null;
        sprite.spriteData = null;
        sprite.clipRegions = null;
        sprite.disposed = true;
        System.gc();
    }
}
