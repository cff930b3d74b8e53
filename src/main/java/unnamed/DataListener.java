/*
 * Passes the parsed packet from each response to SearchManager's music result handler unless the
 * owner has been aborted.
 */
package unnamed;

final class DataListener extends ResponseHandler3
{
	private final SearchManager owner;

	DataListener(SearchManager owner)
	{
		this.owner = owner;
	}

	public final void onResponse(byte value[])
	{
		if (!SearchManager.isAborted(owner))
		{
			SearchManager.handleMusicResult(owner, PeerBoxParser.parsePacket(value));
		}
	}
}
