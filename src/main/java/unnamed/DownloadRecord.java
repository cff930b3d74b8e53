package unnamed;

/**
 * The input and output positions of an inflate call, as JZlib's ZStream names them.
 */

public final class DownloadRecord {
    public int nextInIndex;
    public byte[] nextOut;
    public byte[] nextIn;
    public long totalIn;
    public long totalOut;
    public int availIn;
    public int availOut;
    public int nextOutIndex;
    public long adler;
    public String msg;
    DownloadPart inflateState;
    
    Adler32Util adler32 = new Adler32Util();
}
