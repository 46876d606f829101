/*
 * Stand-in for JSR-135's Manager, replacing MicroEmulator's (whose createPlayer(String) returns null and whose
 * players report no duration and have no StopTimeControl). It must come before MicroEmulator's jars on the
 * emulator's class path. Players are made for file:/// locators (read through the JSR-75 FileConnection) and
 * for streams, MIDI and WAV; see ClockPlayer. Like a device without a loudspeaker, they play no sound.
 * On the emulator's class path, never in the MIDlet jar.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException();
        }
        if (!locator.startsWith("file:///")) {
            throw new MediaException("Unsupported locator: " + locator);
        }
        InputConnection connection = (InputConnection) Connector.open(locator, Connector.READ);
        try {
            InputStream in = connection.openInputStream();
            try {
                return create(readAll(in), null);
            } finally {
                in.close();
            }
        } finally {
            connection.close();
        }
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException();
        }
        return create(readAll(stream), type);
    }

    private static Player create(byte[] data, String type) throws MediaException {
        ClockPlayer player = new ClockPlayer(data, type);
        org.microemu.MIDletBridge.addMediaPlayer(player);
        return player;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
