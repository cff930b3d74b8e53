package unnamed;

/**
 * 
 * Class is used to get status of download queued item.
 * 
 *
 */

public final class DownloadRecord {
    public int partIndex;
    public byte[] checksum;
    public byte[] buffer;
    public long totalSize;
    public long bytesDone;
    public int partSize;
    public int state;
    public int retries;
    public long timestamp;
    public String fileName;
    DownloadPart link;
    
    Adler32Util lock = new Adler32Util();
}
