/*
 * Holds one sprite's tables and images as SpriteCache.acquire parses them; reader is set only
 * during parsing and is null afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteData {

    short[] frameCells;
    short[] pointX;
    byte[] pointType;
    short[] links;
    byte[] pointFlags;
    short[] pointY;
    short[] boxes;
    byte[] sequence;
    public short[] order;
    short[] sizes;
    Image[] images;
    String[] imageNames;
    PackedReader reader;
    String basePath;

    SpriteData() {
    }
}
