/*
 * Stand-in for the device's JSR-135 VideoControl, which the MicroEmulator 2.0.4 jars lack.
 * Compile-time only: it is on the compiler's source path and left out of the MIDlet jar,
 * because the phone supplies the real interface. Only the members MediaCanvas calls.
 */
package javax.microedition.media.control;

public interface VideoControl extends javax.microedition.media.Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object container);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws javax.microedition.media.MediaException;

    void setVisible(boolean visible);
}
