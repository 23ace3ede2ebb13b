package unnamed;

/**
 * The game loop over GameThread's callbacks. State 1 (set by pause, from hideNotify) holds the
 * loop; resume (from showNotify) moves it to 3 or 0 and the loop goes on, first shifting the timers
 * by the time spent held.
 */
public abstract class Engine extends GameThread {
    private static final long FRAME_MS = 50L;

    public boolean demoMode;
    public char[] savedCode;
    public int savedValue;

    public final boolean isDemoMode() {
        return demoMode;
    }

    /**
     * Everything but the demo build has the full game.
     */
    public final boolean hasFullAccess() {
        return !demoMode;
    }

    public final void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        onInit();
        while (running) {
            long frameStart = System.currentTimeMillis();
            long heldAt = -1L;
            synchronized (lock) {
                if (state == 1) {
                    heldAt = frameStart;
                    while (running && state == 1) {
                        try {
                            lock.wait(FRAME_MS);
                        } catch (InterruptedException e) {
                        }
                    }
                    if (state == 3) {
                        state = 0;
                    }
                }
            }
            if (!running) {
                break;
            }
            if (heldAt != -1L) {
                long now = System.currentTimeMillis();
                onTimeStep(now, now - heldAt);
                frameStart = now;
            }
            onUpdate();
            onRender();
            long left = FRAME_MS - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(left > 1L ? left : 1L);
            } catch (InterruptedException e) {
            }
        }
        AppHolder.midlet.notifyDestroyed();
    }
}
