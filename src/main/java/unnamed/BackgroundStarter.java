package unnamed;

final class BackgroundStarter extends Thread
{
	private final SongController owner;
	
	BackgroundStarter(SongController ref)
	{
		owner = ref;
	}
	
    public final void run()
	{
        // Playback starts on this separate thread.
        SongController.getPlayer(owner).play();
	}
}
