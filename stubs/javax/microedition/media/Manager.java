/*
 * Stand-in for the phone's media manager (MMAPI javax.microedition.media.Manager). The phone's
 * audio is a device that these machines lack, and MicroEmulator's own Manager has no player for
 * audio/amr, so this one hands every clip to a ClipPlayer, which plays no sound. It is found ahead
 * of microemu-midp on the class path.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new ClipPlayer(stream, type);
    }
}
