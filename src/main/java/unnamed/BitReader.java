package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Number coding of the .uspac files: code 0 an unsigned byte, 1 a signed short, 2 a signed byte,
 * 3 an unsigned short.
 */
public final class BitReader {
    public static short readBits(DataInputStream stream, int code) throws IOException {
        switch (code) {
            case 0:
                return (short) stream.readUnsignedByte();
            case 2:
                return stream.readByte();
            case 3:
                return (short) stream.readUnsignedShort();
            default:
                return stream.readShort();
        }
    }
}
