package unnamed;

/**
 * Loads queued asset ids a few at a time so that the loading screen keeps updating.
 */
public final class TimeSlicer {
    private static int[] data;
    private static int index;
    private static GameCanvasScreen sink;

    private TimeSlicer() {
    }

    public static void setSink(GameCanvasScreen sink) {
        TimeSlicer.sink = sink;
    }

    public static void pump() {
        if (data != null) {
            if (index < data.length) {
                long startTime = System.currentTimeMillis();
                // process entries for at most 100 ms per call
                do {
                    sink.loadAssets(data[index]);
                    // At least one entry is loaded per call even if it takes over 100 ms. data is
                    // cleared only on the call after the last entry.
                    if (++index >= data.length || System.currentTimeMillis() - startTime >= 100L) return;
                } while (true);
            }
            data = null;
        }
    }

    public static void setData(int[] data) {
        TimeSlicer.data = data;
        index = 0;
    }

    public static int getProgress() {
        if (data == null) {
            return -4096;
        }
        // Progress in 12-bit fixed point, where 4096 means done. For example, 5 of 20 gives (5 <<
        // 12) / 20 = 1024, a quarter. -4096 means nothing is loading, and an empty list is done.
        return data.length == 0 ? 4096 : (index << 12) / data.length;
    }
}
