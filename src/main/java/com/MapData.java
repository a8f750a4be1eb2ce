/*
 * Loads a map by its 1-based index from a binary resource. It reads the whole file into memory,
 * then parses a header, the tile image, the placed elements and up to three tile layers, in that
 * fixed order. From these it builds a TileMap. Kind 0 elements go to the given Stage, kind 1
 * elements become ImageItems held in elements and inserted into the TileMap, and kind 2 elements
 * become TileMap backdrops. An IOException is printed and yields null. getName later reuses the
 * stored index.
 */
package com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import unnamed.Assets;

public final class MapData {

    public TileMap layer;
    protected int width;
    protected int height;
    /**
     * Row index-1 holds the file name in column 0 and the display name in column 1; the three 草地
     * rows share one file.
     */
    private static String[][] MAP_FILES = new String[][]{
        {"zhushinei.bin", "大殿"},
        {"zuixinyewai.bin", "草地1"},
        {"zuixinyewai.bin", "草地2"},
        {"zuixinyewai.bin", "草地3"},
        {"moku.bin", "魔洞"},};
    /**
     * There are 17 slots, and elementCount is the next free one. An 18th kind 1 element would
     * throw ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
     */
    public ImageItem[] elements;//地图元素
    private int elementCount;
    /**
     * The row is the element kind (0, 1 or 2) read from the file, and the column is the element's
     * type number.
     */
    private final String[][] ELEMENT_NAMES = {
        {"wuDing", "tingDing", "ta"},
        {"hudieA", "denglong", "huopen", "luoye", "dengzhu", "qizhi", "yuA", "denglongzhu", "huomiao", "mao",
            "zoudongdemao", "yuB", "hudieB"},
        {"fangzi", "qitiantai", "mofangzi", "pingfeng"},};
    private int mapIndex;

    private MapData() {
        elements = new ImageItem[17];
    }

    public static final MapData load(int index, Stage stage) {
        try {
            InputStream in;
            // A missing resource throws an IOException, which the catch turns into a null result.
            // An index of 0 or above 5 fails earlier, on the array lookup.
            if ((in = "".getClass().getResourceAsStream("/res/map/data/" + MAP_FILES[index - 1][0])) == null) {
                throw new IOException("该文件不存在!");
            }
            // Read to the end: available() and a single read() may give only part of the file.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            b = out.toByteArray();
            in.close();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(b);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            MapData mapData = new MapData();
            dataInputStream.readByte();//读取版本
            mapData.mapIndex = index;
            // This string is read and discarded only to keep the stream at the right position.
            dataInputStream.readUTF();
            short tileWidth = dataInputStream.readShort();//地图宽度(图块数)
            short tileHeight = dataInputStream.readShort();//地图高度(图块数)
            Image image = Image.createImage("/res/map/image/" + dataInputStream.readUTF());//配图块
            mapData.layer = new TileMap(tileWidth, tileHeight, image);//载入地图图块
            // The count is a signed byte, so stored values above 127 read as negative and no
            // element is parsed.
            byte elementTotal = dataInputStream.readByte();//元素数量
            for (int i = 0; i < elementTotal; i++) {
                byte kind = dataInputStream.readByte();//元素种类
                byte unit = dataInputStream.readByte();
                // Coordinates are stored plus 500. For example, a stored 503 gives 3, which
                // becomes 36 pixels when unit is 1, while stored values below 500 give negative
                // positions.
                int x = dataInputStream.readShort() - 500;//配图块位置x
                int y = dataInputStream.readShort() - 500;//配图块位置y
                boolean twin = dataInputStream.readBoolean();//是否绘制双份Sprite
                short type = dataInputStream.readShort();//元素编号
                String prefix = "/res/map/element/";
                if (unit == 1) {//按图块坐标换算为像素
                    x *= 12;
                    y *= 12;
                }
                switch (kind) {
                    case 0:
                        Image image1 = Assets.loadImage(prefix + mapData.ELEMENT_NAMES[0][type] + ".png");
                        Sprite sprite1 = new Sprite(image1, image1.getWidth(), image1.getHeight());
                        sprite1.setPosition(x, y);
                        stage.addSprite(sprite1);
                        // The second sprite gets flip 2 and is placed directly to the right, at x
                        // plus its own width.
                        if (twin) {
                            Sprite sprite2 = new Sprite(image1, image1.getWidth(), image1.getHeight());
                            sprite2.setFlip(2);
                            sprite2.setPosition(x + sprite2.getWidth(), y);
                            stage.addSprite(sprite2);
                        }
                        break;
                    case 1:
                        Image image2;
                        // yuB and hudieB load the yuA and hudieA images, but their ImageItem still
                        // takes its own name.
                        if (mapData.ELEMENT_NAMES[1][type].equals("yuB")) {
                            image2 = Assets.loadImage(prefix + "yuA" + ".png");
                        } else if (mapData.ELEMENT_NAMES[1][type].equals("hudieB")) {
                            image2 = Assets.loadImage(prefix + "hudieA" + ".png");
                        } else {
                            image2 = Assets.loadImage(prefix + mapData.ELEMENT_NAMES[1][type] + ".png");
                        }
                        ImageItem smartEffect = new ImageItem(prefix + mapData.ELEMENT_NAMES[1][type] + ".johndoe", image2);
                        smartEffect.setPosition(x, y);
                        smartEffect.index = type;//获取脚本种类
                        // The item is raised by the gap between getTopEdge(0, 0) and its y. For
                        // example, y 100 with a top edge of 130 moves it to 70.
                        if (mapData.ELEMENT_NAMES[1][type].equals("denglongzhu")) {
                            int y2 = smartEffect.getTopEdge(0, 0);
                            smartEffect.setPosition(x, y - (y2 - smartEffect.y));
                        }
                        mapData.elements[mapData.elementCount] = smartEffect;//添加元素
                        mapData.elementCount++;
                        mapData.layer.insertSprite(smartEffect, true);
                        break;
                    case 2:
                        Image image3 = Assets.loadImage(prefix + mapData.ELEMENT_NAMES[2][type] + ".png");
                        Sprite sprite3 = new Sprite(image3, image3.getWidth(), image3.getHeight());
                        sprite3.setPosition(x, y);
                        mapData.layer.addBackdrop(sprite3);
                        if (twin) {
                            Sprite sprite4 = new Sprite(image3, image3.getWidth(), image3.getHeight());
                            sprite4.setFlip(2);
                            sprite4.setPosition(x + sprite4.getWidth(), y);
                            mapData.layer.addBackdrop(sprite4);
                        }
                        break;
                    default:
                        break;
                }
            }
            // This flag is read and discarded to reach the layer count.
            dataInputStream.readBoolean();
            byte layerCount = dataInputStream.readByte();//地图层数
            // Layers are [row][column] and are filled row by row, one whole layer after another.
            // The second array always exists, so with fewer than two layers it stays all zeros.
            short[][] layer1 = new short[tileHeight][tileWidth];
            short[][] layer2 = new short[tileHeight][tileWidth];
            short[][] layer3 = null;
            if (layerCount > 2) {
                layer3 = new short[tileHeight][tileWidth];
            }
            for (int i = 0; i < layerCount; i++) {
                for (int h = 0; h < tileHeight; h++) {
                    for (int w = 0; w < tileWidth; w++) {
                        switch (i) {
                            case 0:
                                layer1[h][w] = dataInputStream.readShort();
                                break;
                            case 1:
                                layer2[h][w] = dataInputStream.readShort();
                                break;
                            case 2:
                                layer3[h][w] = dataInputStream.readShort();
                                break;
                            // A fourth or later layer reads nothing, so any data for it is left
                            // unread.
                            default:
                                break;
                        }
                    }
                }
            }
            // The file's first, second and third layers are handed to setLayer as 1, 3 and 2.
            mapData.layer.setLayer(layer1, (byte) 1);//添加地图层次
            mapData.layer.setLayer(layer2, (byte) 3);
            if (layer3 != null) {
                mapData.layer.setLayer(layer3, (byte) 2);
            }
            // Pixel size is 12 per tile, so a map 40 tiles wide is 480 pixels.
            mapData.width = tileWidth * 12;//重置数据
            mapData.height = tileHeight * 12;
            dataInputStream.close();
            byteArrayInputStream.close();
            Runtime.getRuntime().gc();
            return mapData;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * mapIndex is only set by load, so this relies on the instance having come from load.
     */
    public final String getName() {
        return MAP_FILES[mapIndex - 1][1];
    }
}
