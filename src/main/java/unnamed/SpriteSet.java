/*
 * Loads a packed sprite description and its images, and paints its frames. loadSprite reads the
 * resource into one short array: a three-short header of body, frame and animation counts, then
 * seven shorts per frame, two per animation and five per body, then the variable-length part and
 * animation-entry lists that those records point into. paintFrame and the lookup methods only
 * index into that array. The image holders built from the comma-separated name list are indexed by
 * each body's image number. Masked images and standalone frame images are built from the same data
 * through RGB arrays.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSet extends ObjectPool {
    /**
     * Slot 0 of the pool holds the packed data and slot 2 holds the image holders; slot 1 is left
     * null.
     */
    private SpriteSet(short[] data, ImageHolder[] holders) {
        super(3);
        this.values[0] = data;
        this.values[1] = null;
        this.values[2] = holders;
    }

    /**
     * Index just past the seven-short frame records, where the two-short animation records start;
     * for 10 frames that is 3 + 70 = 73.
     */
    public static int getFramesOffset(short[] data) {
        return 3 + data[1] * 7;
    }

    // bodies follow the header, 7 shorts per frame and 2 per animation
    private static int getBodyOffset(short[] data) {
        // For example, with 10 frames and 2 animations the bodies start at 3 + 70 + 4 = 77.
        return 3 + data[1] * 7 + (data[2] << 1);
    }

    public final short[] getData() {
        return (short[])this.values[0];
    }

    /**
     * Paints a frame anchored at (x, y): first its base frame, if it has one, underneath, then
     * each part as an image region offset from the anchor. The result ORs in 1 when any region was
     * drawn and 2 when a frame id was negative or a part's image holder was null, including the
     * base frame's result. parentId is only defaulted and passed down the base-frame recursion.
     */
    public final int paintFrame(Graphics graphics, int frameId, int parentId, int x, int y) {
        int result = 0;
        if (frameId < 0) {
            System.out.println(new StringBuffer().append("WARNING: attempted to render invalid Spac frameId: ").append(frameId).toString());
            return 2;
        }
        short[] data = this.getData();
        if (parentId == -1) {
            parentId = frameId;
        }
        // Frame record layout: x, y, width, height, base frame, parts start, part count. The
        // bounding box takes no part in drawing.
        int frameOffset = 3 + frameId * 7;
        short baseFrame;
        if ((baseFrame = data[frameOffset + 4]) != -1) {
            result |= this.paintFrame(graphics, baseFrame, parentId, x, y);
        }
        short partsStart = data[frameOffset + 5];
        short partCount = data[frameOffset + 6];
        ImageHolder[] holders = (ImageHolder[])this.values[2];
        int bodyOffset = SpriteSet.getBodyOffset(data);
        int part = 0;
        while (part < partCount) {
            // Parts are four shorts each: body index, x offset, y offset and transform.
            int partOffset = partsStart + (part << 2);
            short transform = data[partOffset + 3];
            // Bodies are five shorts each: image index, source x, source y, width and height.
            int bodyPos = bodyOffset + data[partOffset] * 5;
            short srcX = data[bodyPos + 1];
            short srcY = data[bodyPos + 2];
            short srcWidth = data[bodyPos + 3];
            short srcHeight = data[bodyPos + 4];
            short imageIndex;
            // Bodies with an image index of 240 and above are not drawn.
            if ((imageIndex = data[bodyPos]) < 240) {
                // holders is indexed by the body's image number, so that number must be below the
                // holder count.
                ImageHolder imageHolder = holders[imageIndex];
                int drawX = data[partOffset + 1] + x;
                int drawY = data[partOffset + 2] + y;
                if (imageHolder != null) {
                    result |= 1;
                    // Part transforms were already converted to Sprite constants at load.
                    graphics.drawRegion(imageHolder.image, srcX, srcY, srcWidth, srcHeight, transform, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                } else {
                    System.out.println(new StringBuffer().append("WARNING: attempted to render a frame referencing a null sprite: ").append(frameId).toString());
                    result |= 2;
                }
            }
            ++part;
        }
        return result;
    }

    /**
     * Loads with images given by name only, so the holder array is sized from the name count.
     */
    public static SpriteSet load(String path, String imageNames) {
        return SpriteSet.loadSprite(path, imageNames, null, -1, null);
    }

    /**
     * Builds the image holders first, then parses the resource. It returns null if the resource
     * cannot be opened or parsed, because every exception is caught and printed. A failure inside
     * the inner try only leaves that one holder null.
     */
    public static SpriteSet loadSprite(String path, String imageNames, short[] buffer, int imageCount, int[] flagBuffer) {
        SpriteSet spriteSet = null;
        try {
            int nameCount = 0;
            // Counts commas to size the list; a null or empty string yields no holders.
            if (imageNames != null && imageNames.length() != 0) {
                nameCount = 1;
                int comma = -1;
                while ((comma = imageNames.indexOf(44, comma + 1)) != -1) {
                    ++nameCount;
                }
            }
            // An imageCount above zero sizes the array instead of the name count.
            ImageHolder[] holders = imageCount > 0 ? (imageCount > 0 ? new ImageHolder[imageCount] : null) : (nameCount != 0 ? new ImageHolder[nameCount] : null);
            int start = 0;
            String previousName = null;
            int imageIndex = 0;
            while (imageIndex < nameCount) {
                int masked = 0;
                int end;
                if ((end = imageNames.indexOf(44, start)) == -1) {
                    end = imageNames.length();
                }
                String name = imageNames.substring(start, end);
                // a "mask" entry supplies the alpha channel of the previous image
                if (name.indexOf("mask") != -1 && imageIndex > 0) {
                    Image image = SpriteSet.createMaskedImage(previousName, name);
                    holders[imageIndex - 1] = new ImageHolder(image);
                    // The mask slot itself gets no image. For example, the list "a,amask" leaves
                    // holder 0 as the combined image and holder 1 null.
                    masked = 1;
                }
                start = end + 1;
                try {
                    // Requests a collection before each image is created, to free memory held by
                    // earlier ones.
                    System.gc();
                    ImageHolder imageHolder = null;
                    if (masked == 0) {
                        imageHolder = name.length() <= 0 ? null : new ImageHolder(name);
                    }
                    holders[imageIndex] = imageHolder;
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                previousName = name;
                ++imageIndex;
            }
            DataInputStream stream = ResourceLoader.openResource(path);
            try {
                short entryCount = BitReader.readBits(stream, 1);
                // The whole layout must fit within entryCount + 203 shorts, or an index exception
                // aborts parsing and null is returned.
                short[] data = new short[entryCount + 3 + 200];
                short header = BitReader.readBits(stream, 1);
                int[] partFlags = imageCount > 0 ? (imageCount != 0 ? new int[imageCount] : null) : (nameCount != 0 ? new int[nameCount] : null);
                // Each field's 2-bit code in header selects the read width passed to readBits:
                // bits 0-1 body index, 2-3 source position, 4-5 size, 6-7 frame index, 8-9 frame
                // offset, 10-11 frame size, 12-13 part count and 14-15 part offset.
                int bodyIndexBits = header & 3;
                short bodyCount = BitReader.readBits(stream, bodyIndexBits);
                data[0] = (short)bodyCount;
                int frameIndexBits = header >>> 6 & 3;
                short frameCount = BitReader.readBits(stream, frameIndexBits);
                data[1] = (short)frameCount;
                int animationCount = stream.readUnsignedShort();
                data[2] = (short)animationCount;
                int positionBits = header >>> 2 & 3;
                int sizeBits = header >>> 4 & 3;
                int bodyStart;
                // Bodies are written first at their fixed position after the frame and animation
                // records. Those records are filled in later through headerCursor, while cursor
                // keeps appending.
                int cursor = bodyStart = 3 + frameCount * 7 + (animationCount << 1);
                // bodies: image index, source x, source y, width, height
                for (int body = 0; body < bodyCount; body++) {
                    short bodyImage = BitReader.readBits(stream, 0);
                    data[cursor++] = (short)bodyImage;
                    if (bodyImage < 240) {
                        data[cursor++] = BitReader.readBits(stream, positionBits);
                        data[cursor++] = BitReader.readBits(stream, positionBits);
                    } else {
                        // A body with an image index of 240 or more carries a 32-bit value instead
                        // of a source position, split into its low and high 16 bits.
                        int packed = stream.readInt();
                        data[cursor++] = (short)packed;
                        data[cursor++] = (short)(packed >> 16);
                    }
                    data[cursor++] = BitReader.readBits(stream, sizeBits);
                    data[cursor++] = BitReader.readBits(stream, sizeBits);
                }
                int partCountBits = header >>> 12 & 3;
                int frameOffsetBits = header >>> 8 & 3;
                int frameSizeBits = header >>> 10 & 3;
                int partOffsetBits = header >>> 14 & 3;
                int headerCursor = 3;
                // frames: x, y, width, height, base frame, parts start, part count
                for (int frame = 0; frame < frameCount; frame++) {
                    // The part count comes first in the stream but is stored last in the record.
                    // The parts start wherever cursor stands, right after the previous frame's
                    // parts.
                    short partCount = BitReader.readBits(stream, partCountBits);
                    data[headerCursor++] = BitReader.readBits(stream, frameOffsetBits);
                    data[headerCursor++] = BitReader.readBits(stream, frameOffsetBits);
                    data[headerCursor++] = BitReader.readBits(stream, frameSizeBits);
                    data[headerCursor++] = BitReader.readBits(stream, frameSizeBits);
                    data[headerCursor++] = (short)BitReader.readBits(stream, frameIndexBits);
                    data[headerCursor++] = (short)cursor;
                    data[headerCursor++] = partCount;
                    for (short part = 0; part < partCount; part++) {
                        short bodyIndex = BitReader.readBits(stream, bodyIndexBits);
                        data[cursor++] = bodyIndex;
                        data[cursor++] = BitReader.readBits(stream, partOffsetBits);
                        data[cursor++] = BitReader.readBits(stream, partOffsetBits);
                        short transformFlags = BitReader.readBits(stream, 0);
                        short partImage = data[bodyStart + bodyIndex * 5];
                        if (partFlags != null && partImage < partFlags.length) {
                            partFlags[partImage] |= transformFlags;
                        }
                        // map the file's flag bits to drawRegion transforms
                        int transform;
                        // Only single-bit flags map to a transform. Any combination falls back to
                        // TRANS_NONE.
                        switch (transformFlags) {
                            case 2:
                                transform = Sprite.TRANS_ROT90;
                                break;
                            case 4:
                                transform = Sprite.TRANS_ROT180;
                                break;
                            case 8:
                                transform = Sprite.TRANS_ROT270;
                                break;
                            case 16:
                                transform = Sprite.TRANS_MIRROR;
                                break;
                            case 32:
                                transform = Sprite.TRANS_MIRROR_ROT90;
                                break;
                            case 64:
                                transform = Sprite.TRANS_MIRROR_ROT180;
                                break;
                            case 128:
                                transform = Sprite.TRANS_MIRROR_ROT270;
                                break;
                            default:
                                transform = Sprite.TRANS_NONE;
                                break;
                        }
                        data[cursor++] = (short)transform;
                    }
                }
                // animations: entries start, entry count
                for (int animation = 0; animation < animationCount; animation++) {
                    short length = BitReader.readBits(stream, 1);
                    // headerCursor now stands at getFramesOffset, so the animation records follow
                    // the frame records. Each entry is four shorts, the first a frame index.
                    data[headerCursor++] = (short)cursor;
                    data[headerCursor++] = length;
                    for (short step = 0; step < length; step++) {
                        data[cursor++] = (short)BitReader.readBits(stream, frameIndexBits);
                        data[cursor++] = BitReader.readBits(stream, 1);
                        data[cursor++] = BitReader.readBits(stream, 2);
                        data[cursor++] = BitReader.readBits(stream, 2);
                    }
                }
                spriteSet = new SpriteSet(data, holders);
            }
            finally {
                // Closing in finally also runs when parsing throws.
                stream.close();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return spriteSet;
    }

    /**
     * Returns a new array, so callers may keep or change it without touching the packed data.
     */
    public final int[] getFrameBounds(int frameId) {
        int[] bounds = new int[4];
        short[] data = this.getData();
        int offset = 3 + frameId * 7;
        bounds[0] = data[offset];
        bounds[1] = data[offset + 1];
        bounds[2] = data[offset + 2];
        bounds[3] = data[offset + 3];
        return bounds;
    }

    public final int getFrameX(int frameId) {
        return this.getData()[3 + frameId * 7];
    }

    public final int getFrameY(int frameId) {
        return this.getData()[3 + frameId * 7 + 1];
    }

    public final int getFrameWidth(int frameId) {
        return this.getData()[3 + frameId * 7 + 2];
    }

    public final int getFrameHeight(int frameId) {
        return this.getData()[3 + frameId * 7 + 3];
    }

    /**
     * Combines a colour image with the lowest 8 bits of a mask as alpha. The mask is read at the
     * colour image's size, so it must be at least that large, or the caught exception leaves null.
     * For example, colour 0xFF112233 with mask pixel 0xFF808080 gives 0x80112233.
     */
    private static final Image createMaskedImage(String colorPath, String maskPath) {
        Image image = null;
        try {
            Image colorImage;
            int width = (colorImage = ResourceLoader.loadImage(colorPath)).getWidth();
            int height = colorImage.getHeight();
            int[] pixels = new int[width * height];
            colorImage.getRGB(pixels, 0, width, 0, 0, width, height);
            Image maskImage = ResourceLoader.loadImage(maskPath);
            int[] maskPixels = new int[width * height];
            maskImage.getRGB(maskPixels, 0, width, 0, 0, width, height);
            int i = 0;
            while (i < pixels.length) {
                pixels[i] = pixels[i] & 0xFFFFFF | (maskPixels[i] & 255) << 24;
                ++i;
            }
            image = Image.createRGBImage(pixels, width, height, true);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return image;
    }

    /**
     * Fills bounds from the first part of frameId that uses bodyId and returns it, or null when no
     * part does. With null bounds the result is null either way.
     */
    public final int[] findFrame(int[] bounds, int frameId, int bodyId) {
        if (this.findFrameFrom(bounds, frameId, bodyId, 0) >= 0) {
            return bounds;
        }
        return null;
    }

    /**
     * Scans frameId's parts from startPart for body bodyId. With bounds, it stores the part's x
     * and y offsets and the body's width and height and returns the part index, or -1 if none
     * match. Without bounds, it returns the number of matches. For parts with bodies [3, 5, 3] and
     * bodyId 3, start 0 gives 0, start 1 gives 2, and null bounds from 0 gives 2.
     */
    public final int findFrameFrom(int[] bounds, int frameId, int bodyId, int startPart) {
        int matches = 0;
        short[] data = this.getData();
        int frameOffset = 3 + frameId * 7;
        short partsStart = data[frameOffset + 5];
        short partCount = data[frameOffset + 6];
        int part = startPart;
        while (part < partCount) {
            int partOffset = partsStart + (part << 2);
            short partBody = data[partOffset];
            if (partBody == bodyId) {
                if (bounds != null) {
                    bounds[0] = data[partOffset + 1];
                    bounds[1] = data[partOffset + 2];
                    int bodyPos = SpriteSet.getBodyOffset(data) + partBody * 5;
                    bounds[2] = data[bodyPos + 3];
                    bounds[3] = data[bodyPos + 4];
                    return part;
                }
                ++matches;
            }
            ++part;
        }
        if (bounds != null) {
            return -1;
        }
        return matches;
    }

    /**
     * Renders one frame into a new image the size of its bounding box, then turns the untouched
     * background into transparent pixels.
     */
    public static final Image createFrameImage(SpriteSet spriteSet, int frameId) {
        int width = spriteSet.getFrameWidth(frameId);
        int height = spriteSet.getFrameHeight(frameId);
        int[] pixels = new int[width * height];
        Image image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        graphics.setColor(16711935);
        graphics.fillRect(0, 0, width, height);
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        // Reading the fill back gives the key colour as the image stores it, which is the form
        // later getRGB calls return.
        int background = pixels[0];
        // Shifting by the frame's x and y moves its bounding-box corner to the image origin.
        spriteSet.paintFrame(graphics, frameId, -1, -spriteSet.getFrameX(frameId), -spriteSet.getFrameY(frameId));
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        // pixels still holding the background colour become transparent
        int i = 0;
        while (i < pixels.length) {
            // Frame pixels that exactly match the key colour also become transparent.
            if (pixels[i] == background) {
                pixels[i] = 16711680;
            }
            ++i;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }
}
