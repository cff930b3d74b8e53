/*
 * Handles a byte response by popping the top canvas layer, then passing the bytes and its owner to
 * VideoRemover.
 */
package unnamed;

final class BytesCallback extends ResponseHandler3
{
	private final VideoRemover owner;

	BytesCallback(VideoRemover owner)
	{
		this.owner = owner;
	}

	public final void onResponse(byte value[])
	{
		FireCanvas.getInstance( null ).popLayer();
		VideoRemover.handleRemoveResponse(owner, value);
	}
}
