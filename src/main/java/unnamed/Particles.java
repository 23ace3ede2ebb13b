package unnamed;

/**
 * Particle bursts. (Skeleton; written in the play issue.)
 */
public final class Particles {
    public static SpriteSet sprites;
}
