package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Plays an animation of a SpriteSet (steps of frame, time in ms, dx, dy), or, built from a
 * SpriteCache file, the animations of its SpriteData (frames[a] is the step animation a is on).
 */
public final class Animator {
    public boolean finished = true;
    public int[] frames;
    public boolean[] playing;
    public SpriteData animData;
    public String images;

    private SpriteSet sprite;
    private int anim;
    private int step;
    private int from;
    private int to;
    private boolean loop;
    private long stepTime;

    public Animator(SpriteSet sprite, int anim) {
        this.sprite = sprite;
        this.anim = anim;
    }

    public Animator(String path, String imagePath) {
        animData = SpriteCache.acquire(path, imagePath);
        images = path;
        frames = new int[animData.sizes.length];
        playing = new boolean[frames.length];
        for (int i = 0; i < playing.length; i++) {
            playing[i] = true;
        }
    }

    private int stepOffset(int index) {
        short[] data = sprite.getData();
        return data[SpriteSet.getFramesOffset(data) + (anim << 1)] + (index << 2);
    }

    public int getFrameCount() {
        short[] data = sprite.getData();
        return data[SpriteSet.getFramesOffset(data) + (anim << 1) + 1];
    }

    /**
     * Plays steps from..to of the animation; a to not above from means up to the last step. With
     * loop the steps repeat, but finished is still set once the last one has run.
     */
    public void play(int anim, int from, int to, boolean loop) {
        this.anim = anim;
        this.from = from;
        this.to = to > from ? to : getFrameCount() - 1;
        this.loop = loop;
        step = from;
        stepTime = 0L;
        finished = false;
    }

    public void update(int ms) {
        if (sprite == null || (finished && !loop)) {
            return;
        }
        stepTime += ms;
        while (stepTime >= sprite.getData()[stepOffset(step) + 1]) {
            stepTime -= sprite.getData()[stepOffset(step) + 1];
            if (step < to) {
                step++;
            } else {
                finished = true;
                if (!loop) {
                    return;
                }
                step = from;
            }
        }
    }

    public void draw(Graphics g, int x, int y) {
        short[] data = sprite.getData();
        int offset = stepOffset(step);
        sprite.paintFrame(g, data[offset], -1, x + data[offset + 2], y + data[offset + 3]);
    }

    public void draw(Graphics g, int anim, int x, int y, boolean flip) {
        int frame = animData.sequence[animData.order[anim] + frames[anim]];
        short[] cells = animData.frameCells;
        Image image = animData.images[cells[frame * 6]];
        int dx = cells[frame * 6 + 1];
        int dy = cells[frame * 6 + 2];
        if (flip) {
            dx = -dx - image.getWidth();
        }
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
    }
}
