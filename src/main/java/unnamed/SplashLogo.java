package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The publisher logo image, loaded with the first assets.
 */
public final class SplashLogo {
    public static Image image;

    public static void load(String path) {
        image = ResourceLoader.loadImage(path);
    }
}
