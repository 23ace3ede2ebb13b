package unnamed;

/**
 * mode -1 turns the soft-key glyph strip off.
 */
public final class SoftkeyConfig {
    public static int mode = 0;
}
