/*
 * Detects gzip by its header bytes and otherwise inflates the input as zlib, reading all output
 * into memory as UTF-8 text.
 */
package lib.zte.homecare.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Unpacks the bundled certificate text (gzip, or a bare zlib stream).
 */
public class CertificateResouce {
    public static String decompressForZip(byte[] packed) {
        if (packed == null || packed.length == 0) {
            // Null or empty input gives "" without trying to decompress.
            return "";
        }
        try {
            // 0x1f 0x8b is the gzip magic number; anything else is handed to the zlib inflater.
            boolean gzip = packed.length > 1 && (packed[0] & 0xff) == 0x1f && (packed[1] & 0xff) == 0x8b;
            InputStream in = gzip ? new GZIPInputStream(new ByteArrayInputStream(packed))
                    : new InflaterInputStream(new ByteArrayInputStream(packed));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Any read or format failure becomes an unchecked exception, so callers get either
            // text or a throw, never partial text.
            throw new IllegalStateException("certificate data cannot be unpacked", e);
        }
    }
}
