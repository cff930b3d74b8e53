/*
 * Handler that parses the response bytes and passes the result to the search manager, unless the
 * search was aborted.
 */
package unnamed;

final class ResponseHandler4 extends ResponseHandler3 {

	private final SearchManager manager;

	ResponseHandler4(SearchManager manager) {
		this.manager = manager;
	}

	public final void onResponse(byte[] data)
			{
		if ( !SearchManager.isAborted(manager)) {
			SearchManager.handleRingtoneResult(manager, PeerBoxParser.parsePacket(data));
		}
	}

}
