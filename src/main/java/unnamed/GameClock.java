package unnamed;

/**
 * Millisecond timers. A timer's elapsed time leaves out the time recorded in pausedTime; in mode 1
 * (the menus) nothing is left out.
 */
public final class GameClock {
    public static long[] startTimes;
    public static long[] endTimes;
    public static long[] pauseStart;
    public static long[] pausedTime;
    private static int mode = 1;

    static {
        createTimers(10);
    }

    public static void createTimers(int count) {
        startTimes = new long[count];
        endTimes = new long[count];
        pauseStart = new long[count];
        pausedTime = new long[count];
        mode = 0;
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static void reset(int timer) {
        startTimes[timer] = now();
        pauseStart[timer] = 0L;
        pausedTime[timer] = 0L;
    }

    public static long elapsed(int timer) {
        return now() - startTimes[timer] - (mode == 1 ? 0L : pausedTime[timer]);
    }
}
