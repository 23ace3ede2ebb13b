/*
 * Keeps a fixed pool of 64 sparks in parallel arrays. burst fills slots in ring order, update
 * moves each live spark once per call and pulls it down, paint draws it with a frame chosen from
 * the life it has left, and clear ends them all. Positions and velocities are in 12-bit fixed
 * point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Particle bursts: up to 64 sparks that fly out from a point, fall and fade (frames 3 to 0 of the
 * particles set).
 */
public final class Particles {
    public static SpriteSet sprites;
    private static final int[] x = new int[64];
    private static final int[] y = new int[64];
    private static final int[] vx = new int[64];
    private static final int[] vy = new int[64];
    private static final int[] life = new int[64];
    private static int next;

    /** Sends count sparks out from (px, py). */
    public static void burst(int px, int py, int count) {
        for (int i = 0; i < count; i++) {
            int k = next;
            // Slots are reused in ring order, so a burst while all 64 are alive overwrites the
            // slots that were filled longest ago.
            next = (next + 1) % life.length;
            int angle = PlayField.randomIndex(25734);
            int speed = 2 + PlayField.randomIndex(5);
            x[k] = px << 12;
            y[k] = py << 12;
            vx[k] = FixedPointMath.cos(angle) * speed;
            vy[k] = FixedPointMath.sin(angle) * speed;
            life[k] = 8 + PlayField.randomIndex(8);
        }
    }

    public static void update() {
        for (int k = 0; k < life.length; k++) {
            if (life[k] > 0) {
                life[k]--;
                x[k] += vx[k];
                y[k] += vy[k];
                vy[k] += 1 << 11;
            }
        }
    }

    public static void paint(Graphics g) {
        for (int k = 0; sprites != null && k < life.length; k++) {
            if (life[k] > 0) {
                // The frame is life / 4, capped at 3: life 15 or 12 draws frame 3, life 7 draws
                // frame 1 and life 3 draws frame 0.
                sprites.paintFrame(g, Math.min(3, life[k] / 4), -1, x[k] >> 12, y[k] >> 12);
            }
        }
    }

    public static void clear() {
        for (int k = 0; k < life.length; k++) {
            life[k] = 0;
        }
    }
}
