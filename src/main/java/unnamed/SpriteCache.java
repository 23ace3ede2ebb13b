/*
 * Loads packed sprite files into SpriteData and shares them by path with reference counting.
 * acquire parses the file on the first request for a path and returns the stored object on later
 * requests, adding one to the count each time. release subtracts one and drops the sprite when the
 * count reaches zero. Calls must be paired per path for the entry to be evicted.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteCache {

    /**
     * Maps path to parsed SpriteData, and the next table maps path to its Integer reference count;
     * both keep exactly the same keys.
     */
    private static Hashtable sprites = new Hashtable();
    private static Hashtable refCounts = new Hashtable();
    private static Hashtable cache = new Hashtable();

    SpriteCache() {
    }

    /**
     * For a path that is already cached, imageBasePath is ignored and the images keep the base
     * path from the first load.
     */
    static SpriteData acquire(String path, String imageBasePath) {
        SpriteData sd;
        if (sprites.containsKey(path)) {

            sd = (SpriteData) sprites.get(path);

        } else {

            sd = new SpriteData();
            sd.basePath = imageBasePath;
            sd.reader = new PackedReader(path);
            // Sections may come in any order; tags 0xA1 to 0xA3 consume their payload field by
            // field and do not use payloadLength, so their contents must match the layout read
            // here exactly.
            final byte sectionCount = sd.reader.readByte();

            // each section: tag byte, payload length, payload
            for (byte section = 0; section < sectionCount; section++) {
                final byte tag = sd.reader.readByte();
                final short payloadLength = sd.reader.readShort();
                switch (tag) {
                    case (byte) 0xA1:
                        // Frames hold six cells each; two frames give 12 entries, and indices 1,
                        // 2, 7 and 8 are the ones that may be wide.
                        int numFrames = sd.reader.readShort();
                        boolean wide = sd.reader.readByte() == 1;
                        sd.frameCells = new short[numFrames * 6];
                        for (short f = 0; f < sd.frameCells.length; f++) {
                            // fields 1 and 2 of each frame are shorts in wide files, unsigned bytes otherwise
                            if (f % 6 == 1 || f % 6 == 2) {
                                if (wide) {
                                    sd.frameCells[f] = sd.reader.readShort();
                                } else {
                                    sd.frameCells[f] = (short) (sd.reader.readByte() & 0xFF);
                                }
                            } else {
                                sd.frameCells[f] = (short) (sd.reader.readByte() & 0xFF);
                            }
                        }
                        break;
                    case (byte) 0xA2:
                        // Reads point records (x, type, y, flags), then a counted list of
                        // three-short links, then a counted list of five-field boxes.
                        int numCollisions = sd.reader.readShort();
                        sd.pointType = new byte[numCollisions];
                        sd.pointX = new short[numCollisions];
                        sd.pointFlags = new byte[numCollisions];
                        sd.pointY = new short[numCollisions];
                        for (int i2 = 0; i2 < numCollisions; i2++) {
                            sd.pointX[i2] = sd.reader.readShort();
                            sd.pointType[i2] = sd.reader.readByte();
                            sd.pointY[i2] = sd.reader.readShort();
                            sd.pointFlags[i2] = sd.reader.readByte();
                        }
                        sd.links = new short[sd.reader.readShort() * 3];
                        for (int i = 0; i < sd.links.length; i += 3) {
                            sd.links[i] = sd.reader.readShort();
                            sd.links[i + 1] = sd.reader.readShort();
                            sd.links[i + 2] = sd.reader.readShort();
                        }
                        sd.boxes = new short[sd.reader.readShort() * 5];
                        for (int i = 0; i < sd.boxes.length; i += 5) {
                            sd.boxes[i] = sd.reader.readShort();
                            sd.boxes[i + 1] = sd.reader.readShort();
                            sd.boxes[i + 2] = (short) (sd.reader.readByte() & 0xFF);
                            sd.boxes[i + 3] = (short) (sd.reader.readByte() & 0xFF);
                            // The last box field is kept as a signed byte, unlike the two unsigned
                            // byte fields before it.
                            sd.boxes[i + 4] = sd.reader.readByte();
                        }
                        break;
                    case (byte) 0xA3:
                        // Reads paired sizes and order values, followed by a counted byte
                        // sequence.
                        final int numCombos = sd.reader.readShort();
                        sd.sizes = new short[numCombos];
                        sd.order = new short[numCombos];
                        for (int i = 0; i < numCombos; i++) {
                            sd.sizes[i] = sd.reader.readShort();
                            sd.order[i] = sd.reader.readShort();
                        }
                        final short steps = sd.reader.readShort();
                        sd.sequence = new byte[steps];
                        for (int i = 0; i < steps; i++) {
                            sd.sequence[i] = sd.reader.readByte();
                        }
                        break;
                    case (byte) 0xA0:
                        DataInputStream dis;
                        // This reads the image list through a separate stream over the reader's
                        // buffer at its current position, so the reader itself does not advance
                        // here.
                        final ByteArrayInputStream bais = new ByteArrayInputStream(sd.reader.data, sd.reader.position, payloadLength);
                        dis = new DataInputStream(bais);
                        try {
                            final byte imgNum = dis.readByte();
                            sd.imageNames = new String[imgNum];
                            sd.images = new Image[imgNum];
                            for (byte k = 0; k < imgNum; k++) {
                                sd.imageNames[k] = dis.readUTF();
                            }
                            for (int j = 0; j < imgNum; j++) {
                                // loadImage returns null on failure, so individual entries of
                                // images may be null.
                                sd.images[j] = ImageLoader.loadImage(sd.basePath + sd.imageNames[j]);
                            }
                            bais.close();
                            dis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The reader itself moves past the image list to the next section.
                        sd.reader.skip(payloadLength);
                        break;
                    default:
                        sd.reader.skip(payloadLength);
                }
            }
            // After parsing, the reader is closed and dropped; the SpriteData keeps only the
            // parsed arrays and images.
            sd.reader.close();
            sd.reader = null;
            sprites.put(path, sd);
        }
        Integer refs;
        // The first acquire of a path starts the count at 1, and each later acquire adds one.
        if ((refs = (Integer) refCounts.get(path)) == null) {
            refs = new Integer(1);
        } else {
            refs = new Integer(refs.intValue() + 1);
        }
        refCounts.put(path, refs);

        return sd;
    }

    /**
     * Paths that are null or were never acquired are ignored. Two acquires followed by one release
     * leave the count at 1 and keep the sprite cached; a second release removes both entries.
     */
    public static void release(String path) {
        if (path == null) {
            return;
        }
        Integer refs;
        if ((refs = (Integer) refCounts.get(path)) == null) {
            return;
        }
        // the sprite leaves the cache once its last reference is released
        if ((refs = new Integer(refs.intValue() - 1)).intValue() == 0) {
            refCounts.remove(path);
            sprites.remove(path);
        } else {
            refCounts.put(path, refs);
        }
        // The cache table is replaced with an empty one on every counted release, whether or not
        // the sprite was removed.
        cache.clear();
        cache = null;
        cache = new Hashtable();
    }
}
