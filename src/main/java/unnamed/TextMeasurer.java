package unnamed;

/**
 * Measures text for line wrapping.
 */
public interface TextMeasurer {
    int textWidth(char[] text, int offset, int length);
}
