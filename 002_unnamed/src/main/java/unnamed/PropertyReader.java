package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads key=value lines (UTF-8) from a stream; empty lines and lines starting with '#' are
 * skipped. A null stream, as getResourceAsStream gives for a missing file, is an IOException.
 */
public class PropertyReader {

    private final Hashtable properties = new Hashtable();

    public PropertyReader(final InputStream in) throws IOException, PropertyFormatException {
        if (in == null) {
            throw new IOException("no input");
        }
        final byte[] buffer = new byte[256];
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int n;
        try {
            // Stops at -1 (end of stream) and also on a read of 0 bytes.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed here even when reading fails.
            in.close();
        }
        // Decoded in one go, so a UTF-8 character split across two 256-byte reads stays whole.
        final String text = new String(bytes.toByteArray(), "UTF-8");
        int start = 0;
        int lineNumber = 0;
        while (start < text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != '\n') {
                end++;
            }
            // trim also drops the '\r' of CRLF lines.
            final String line = text.substring(start, end).trim();
            // Skipped lines are counted too, so the number in an error is the 1-based line in the
            // file.
            lineNumber++;
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            final int separator = line.indexOf('=');
            // -1 means no '=' and 0 an empty key; both are rejected. The value may be empty or
            // hold more '='.
            if (separator <= 0) {
                throw new PropertyFormatException("line " + lineNumber + ": " + line);
            }
            // A repeated key keeps its last value.
            properties.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
        }
    }

    /**
     * Returns the value of key, or null when the file does not hold it.
     */
    public String getProperty(final String key) {
        return (String) properties.get(key);
    }
}
