/*
 * Supplies the byte forms a name may take, so a caller can compare a stored path against each one.
 * The result always holds one or two arrays.
 */
package bravarix;

import java.io.UnsupportedEncodingException;

public class PathBytes {
    private static final Logger log = LoggerFactory.getLogger("smartgit.core.path");

    /**
     * Converts the Java-String to an array of byte-arrays: the UTF-8 encoded bytes and,
     * on Windows if requested and different, also the platform encoded bytes.
     */
    public static byte[][] encodeVariants(String name, boolean includePlatformEncoding) {
        try {
            byte[] utf8 = name.getBytes("UTF-8");

            // On Windows only: if requested and the UTF8-encoded is different from the
            // platform encoded, return both, otherwise return only the UTF-8 encoded.
            if (Platform2.isWindows() && includePlatformEncoding) {
                // getBytes without a charset uses the JVM default encoding. For example, a
                // non-ASCII letter can take one byte there and two in UTF-8, and then both forms
                // are returned, platform first.
                byte[] platform = name.getBytes();
                if (!CompareUtil.bytesEqual(utf8, platform)) {
                    return new byte[][]{platform, utf8};
                }
            }

            // This line is also reached when both encodings match, as for plain ASCII, so no
            // duplicate array is returned.
            return new byte[][]{utf8};
        } catch (UnsupportedEncodingException e) {
            // Note: should never happen, since all JVMs are required to have UTF-8
            // support by the JVM specification
            throw new InternalError(e.getMessage());
        }
    }
}
