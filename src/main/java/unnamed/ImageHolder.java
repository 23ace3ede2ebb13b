package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Holds one image. softkeyImage is the strip of soft-key glyphs; a glyph equal to hiddenKeys[0]
 * is not drawn.
 */
public final class ImageHolder {
    public static Image softkeyImage;
    public static char[] hiddenKeys = new char[1];

    public Image image;

    public ImageHolder(Image image) {
        this.image = image;
    }

    public ImageHolder(String name) throws IOException {
        this.image = Image.createImage(name);
    }
}
