package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Reads a whole resource into memory and walks it with big-endian reads.
 */
public final class PackedReader {
    public byte[] data;
    public int position;

    public PackedReader(String path) {
        data = ResourceLoader.readResourceBytes(path);
    }

    public byte readByte() {
        return data[position++];
    }

    public short readShort() {
        return (short) ((readByte() << 8) | (readByte() & 0xFF));
    }

    public void skip(int count) {
        position += count;
    }

    public void close() {
        data = null;
    }

    /**
     * The rest of the data is one PNG.
     */
    public Image readImage() {
        return Image.createImage(data, position, data.length - position);
    }
}
