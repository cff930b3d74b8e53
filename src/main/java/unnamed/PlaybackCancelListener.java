/*
 * Stops playback when the user cancels: it logs the cancel, cancels the media canvas, then closes
 * the top canvas layer.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class PlaybackCancelListener implements ActionHandler
{
    private final MediaCanvas playback;

    PlaybackCancelListener( MediaLauncher launcher, MediaCanvas playback )
    {
        this.playback = playback;
    }

    public final void onCommand( Command c, ListItem2 scr )
    {
        Logger.log( "User canceled the playing" );
        playback.cancel();
        FireCanvas.getInstance( null ).popLayer();
    }
}
