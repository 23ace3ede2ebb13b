/*
 * Loads an image from an application resource, either a PNG directly or a packed ".ps" file
 * through PackedReader; empty names, other extensions and any exception give null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    public static Image loadImage(String filename) {
        try {
            if (filename == null || filename.equals("")) {
                return null;
            }
            // Resource names are looked up from the root, so "icons/a.png" becomes "/icons/a.png".
            if (!filename.startsWith("/")) {
                filename = "/" + filename;
            }
            if (filename.toLowerCase().endsWith(".png")) {
                return Image.createImage(filename);
            }
            if (filename.toLowerCase().endsWith(".ps")) {
                PackedReader reader = new PackedReader(filename);
                Image img = reader.readImage();
                reader.close();
                return img;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
