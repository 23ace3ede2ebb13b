package unnamed;

/**
 * Whether audio may play at all. Enabling a sound flag activates it; resetAudio() deactivates it.
 */
public abstract class BaseController extends ActionGroupBase {
    private static boolean active;

    public void setActive(boolean on) {
        active = on;
    }

    public final boolean isSoundEnabled() {
        return active;
    }

    public static void resetAudio() {
        active = false;
    }
}
