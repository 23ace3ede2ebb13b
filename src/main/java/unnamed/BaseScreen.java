package unnamed;

/**
 * Shared sprite sets and the saved per-slot completion flags.
 */
public abstract class BaseScreen extends ActionController {
    /** The box sprite set "/box.uspac": panel corners 0..3, edges 4..7, fill 8. */
    public static SpriteSet sprites;
    public boolean[] completed;
    public boolean vibrationOn;
}
