package unnamed;

public abstract class ResponseHandler3 {

	public abstract void onResponse(byte[] data);
}
