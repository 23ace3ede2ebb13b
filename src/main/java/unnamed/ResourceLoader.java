/*
 * Loads classpath resources as raw bytes, images or data streams. readResourceBytes opens a
 * resource with openResource, reads it fully with readAll and closes it, turning any failure into
 * null, as loadImage does for images.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
     public static byte[] readAll(final InputStream is) throws IOException
    {
            final Vector buffers = new Vector();
            final int bufLen = 1024;
            byte[] buffer = new byte[bufLen];

            int accumLen = 0;
            int len = 0;

            do
            {
                    // The first pass adds the starting len of 0; each full 1024-byte buffer is set
                    // aside and a new one begun, so accumLen is the fill level of the current
                    // buffer.
                    if((accumLen += len) == bufLen)
                    {
                            buffers.addElement(buffer);
                            buffer = new byte[bufLen];
                            accumLen = 0;
                    }
            } while((len = is.read(buffer, accumLen, bufLen - accumLen)) > 0);

            // accumLen contains extra bytes from the last pass through data
            final int bcount = buffers.size();
            // Example: 2500 bytes leave two full buffers and 452 bytes, so output is (2 << 10) +
            // 452 = 2500 long.
            final byte[] output = new byte[(bcount << 10) + accumLen];

            for (int i = 0; i < bcount; ++i)
            {
                    System.arraycopy((byte[]) buffers.elementAt(i), 0, output, i << 10, bufLen);
            }

            if(accumLen > 0){
                    System.arraycopy(buffer, 0, output, bcount << 10, accumLen);
            }

            return output;
    }

    public static byte[] readResourceBytes(final String resName)
    {
            byte[] resBytes = null;

            try
            {
                    // A missing resource or a read error is caught below and leaves null.
                    final InputStream is = ResourceLoader.openResource(resName);

                    try
                    {
                            resBytes = ResourceLoader.readAll(is);
                    }
                    finally
                    {
                            is.close();
                    }
            }
            catch(final Exception ex) {}

            return resBytes;
    }
    
    public static Image loadImage(final String resource) {
        try {
            return Image.createImage(resource);
        }
        catch (final Exception e) {
            return null;
        }
    }
    
    public static final DataInputStream openResource(final String name) {
        // Names without a leading "/" are resolved relative to this package, so callers pass absolute
        // names.
        final InputStream is = ResourceLoader.class.getResourceAsStream(name);
        return new DataInputStream(is);
    }
}
