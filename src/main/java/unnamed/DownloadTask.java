/*
 * Tracks one queued download from the list item that describes it, through link lookup and ranged
 * HTTP transfer, to the file it writes, and turns itself into a tagged text record and back so the
 * queue can be saved and restored. Items with a hash (source count 0) are fetched part by part
 * through a proxy script whose reply holds either short control packets or a file body. Catalog
 * items (counts 1, 5 and 6) first ask the network for a link through a callback; onLinkReceived or
 * onSizeReceived then start a ranged fetch thread. writeToFile opens the target file on first use
 * and seeks to partCount*partSize, so a restored task continues after the parts it already has.
 * The state field is shared between threads: setting it to 3 makes the read loops stop, and states
 * 4 and 6 end a proxy part with a CodedException.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public final class DownloadTask
{
    /**
     * The item being fetched; its getCount value picks the download path (0 hash, 1, 5 and 6
     * catalog) and is written as the sr tag of the saved record.
     */
    private ListItem                source;
    /**
     * Count of partSize blocks already handed out; restored from the cc tag, it sets both the
     * resume offset in writeToFile and the starting bytesDownloaded.
     */
    private int                     partCount;
    private int                     bytesDownloaded = 0;
    private long                    fileSize = 0;
    /**
     * 150 KiB, that is 153600 bytes: the length of one ranged request and the unit of every resume
     * offset.
     */
    private final static long       partSize = 150*1024;
    private int                     state;
    /**
     * Wall-clock milliseconds of the latest move into state 4.
     */
    private long                    queuedTime;
    private String                  fileName;
    private String                  itemName;
    private byte[]                  hashBytes;
    private String                  fileHash;
    /**
     * 1 for hash items fetched through the proxy, 2 for catalog items fetched by link; stays 0 if
     * the source count matches none of the handled kinds.
     */
    private int                     linkType = 0;
    /**
     * bytesDownloaded at the start of the current part, so the speed covers only that part's
     * bytes.
     */
    private long                    bytesAtPartStart = 0;
    /**
     * Speed of the last finished part in KB/s with one decimal digit, or "..." before any part
     * ends.
     */
    private String                  speedText = "...";
    private Song                    copyright = null;
    private long                    fileId =0;
    private FileConnection          targetFile;
    private OutputStream            outputStream;
    /**
     * Set false when a part request starts; markTimedOut sets it true when the 40-second timer
     * fires first.
     */
    private boolean                 timedOut = false;
    private Timeout                 timer;
    /**
     * Set by deleteFile while the task is active, so that closeOutput deletes the file once the
     * writer lets go of it.
     */
    private boolean                 deleteOnCancel = false;
    /**
     * Progress shown while the server keeps a hash item queued, from 0 to 70; readPackets pins it
     * at 70 once a file body arrives.
     */
    private int                     virtualProgress = 0;
    /**
     * True after a server message sends this task to another server; adds the X-REDIRECT-SRC
     * header and is cleared when handleServerSwitch goes back to the rotator's server.
     */
    private boolean                 redirected = false;
    private int                     redirectServerId;
    private int                     currentServerId;
    /**
     * Source count read from the sr tag; createSource needs it to know which item class to build.
     */
    private int                     sourceKind;
    private String                  serverName;
    private String                  serverAddress;
    /**
     * Wall-clock milliseconds of the first proxy attempt, -1 until then; saved as the tm tag and
     * read by isStalled.
     */
    private long                    lastAttemptTime = -1;
    private boolean                 attempted = false;
    private boolean                 proxyFallback = false;



    /**
     * Builds a new task from a list item: copies name and size, sets link fields by the item's
     * count, then derives a file name with a suitable extension.
     */
    public DownloadTask(ListItem item)
    {
        itemName = item.getDescription();
        fileSize = item.getSize();
        state = 0;

        source = item;

        // Count 0 items carry a hex hash used for proxy parts; counts 1, 5 and 6 carry a numeric
        // id used to ask for a link. Any other count leaves linkType at 0.
        if (item.getCount() == 0)
        {
            fileHash = ((MediaItemInfo)item).getHash();
            hashBytes = ByteUtils.decodeHex(fileHash);
            linkType = 1;
        }
        else if (item.getCount() == 1)
        {
            fileId = ((SongItem)item).getId();
            linkType = 2;
        }
        else if(item.getCount() == 5)
        {
            fileId = ((CatalogItem2)item).getId();
            linkType = 2;
        }
        else if (item.getCount() == 6)
        {
            fileId = ((Ringtone)item).getId();
            linkType = 2;
        }

        // The file name is built from the sanitized, trimmed description, so it can differ from
        // itemName.
        fileName= ByteUtils.sanitizeName(itemName.trim());
        
        // Count 5 items always get an extension added: command code 10 gives ".jpg", any other
        // code ".3gp", even if the name already has a dot.
        if(item.getCount()== 5)
            {
            if(item.getCommandCode()== 10)
            {
                fileName= fileName+ ".jpg";
            }
            else
            {
                fileName = fileName + ".3gp";
            }
       }
        // Ringtones get ".mp3" only when the name has no dot at all.
        if((item.getCount()== 6)&&(fileName.lastIndexOf('.')==-1))
            {
            fileName= fileName+ ".mp3";
            }

        // Keeps the extension and cuts what comes before it to 56 characters; a name whose last
        // dot is at index 60 keeps chars 0 to 55 plus the 4 characters from that dot, for example
        // ".mp3". A name with no dot is never cut.
        if (fileName.lastIndexOf('.')> 56)
        {
            String postfix = fileName.substring(fileName.lastIndexOf('.'), fileName.length());
            fileName = fileName.substring(0, 56) + postfix;
        }
    }

    /**
     * Rebuilds a task from a record made by toString; fields the record lacks keep their defaults.
     */
    public DownloadTask(String str)
    {
        parseRecord(str);
    }

    public final String getSpeed()
    {
        return speedText;
    }

    /**
     * Completed tasks report 100 whatever the byte counts say; otherwise the result is derived
     * from bytesDownloaded against fileSize, with a queue phase first for hash items.
     */
    public final int getProgress()
    {
        // complete
        if (state == 2)
        {
            return 100;
        }
        
        // Hash items report queue progress from 0 to 70 first, and from the moment readPackets
        // sets virtualProgress to 70, byte progress scaled into 70 to 100.
        if (linkType == 1)
        {
            if (virtualProgress == 70)
            {
                if (bytesDownloaded != 0 && fileSize != 0)
                {
                    // Multiplied as a long so that large files do not wrap; 136 bytes with a
                    // 1000-byte file gives 4+70 = 74.
                    return (int)((bytesDownloaded*30L)/fileSize) + 70;
                }
                else
                {
                    // At 70 with no bytes counted yet the result drops to 0 rather than staying at
                    // 70.
                    return 0;
                }
            }
            else
            {
                return virtualProgress;
            }
        }

        // Example for catalog items: 76800 of 153600 bytes gives 50. Zero size or zero bytes gives
        // 0 and avoids dividing by zero.
        if (bytesDownloaded != 0 && fileSize != 0)
        {
            // Multiplied as a long: as an int it wrapped above about 21 MB downloaded.
            return (int)((bytesDownloaded*100L)/fileSize);
        }
        else
        {
            return 0;
        }
    }

    public final String getProgressText()
    {
        // complete
        if (state == 2)
        {
            return "100%";
        }

        // copyrighted
        if (state == 6)
        {
            return "n/a";
        }

        // Before any bytes or queue progress exist, a resource text is shown instead of "0%".
        if (bytesDownloaded > 0 || virtualProgress > 0)
        {
            return "" + getProgress() + "%";
        }
        else
        {
            ResourceStrings.getInstance();
            return ResourceStrings.getString(139);
        }
    }

    public final String getItemName()
    {
        return itemName;
    }

    public final String getFileName()
    {
        Logger.log("Getting short name = " + fileName);
        return fileName;
    }

    public final String getHash()
    {
        return fileHash;
    }

    public final long getQueuedTime()
    {
        return queuedTime;
    }

    public final int getState()
    {
        return state;
    }

    public final void setState(int st)
    {
        state = st;
    }

    public final long getFileSize()
    {
        return fileSize;
    }

    /**
     * Marks the task active and starts the fetch for its link type; catalog items ask for a link
     * through a callback object, hash items start a proxy part thread. Exceptions are only logged,
     * so the state stays 1 after a failure here.
     */
    public final void start()
    {
        try
        {

            // active
            state = 1;

            if (linkType == 2)
            {
                Logger.log("Starting download from catalog : " + source);
                if (source.getCount() == 1)
                {
                    NetworkUtil.requestSongUrl(new ByteArrayHandler(this), fileId);
                }
                else if(source.getCount()==5)
                {
                    NetworkUtil.fetchDownloadLink(new ChunkReceiver(this), fileId, "/upload", "");
                }
                else if (source.getCount() == 6)
                {
                    requestRingtoneLink();
                }
            }
            else
            {
                // The server is chosen once per task; later calls keep it unless
                // handleServerSwitch changes it.
                if (serverName == null)
                {
                    // server hasn't been set yet
                    serverName = SettingsManager.getInstance().getProxyRotator().getCurrentServer().getUrl();
                    serverAddress = SettingsManager.getInstance().getProxyRotator().getCurrentServer().getSubtitle();
                }

                // Recorded only on the first attempt, so the age tested by isStalled counts from
                // then; the queue's saveFiles is called right after, while the new time is set.
                if (lastAttemptTime == -1)
                {
                    lastAttemptTime = Calendar.getInstance(TimeZone.getDefault()).getTime().getTime();
                    DownloadQueue.getInstance().saveFiles();
                }

                attempted = true;

                // Returns at once; the part runs on its own thread and reports through the static
                // helpers below.
                new Thread(new ProxyPartRequest(this)).start();
            }
        }
        catch (Exception e)
        {
            Logger.log("Global exception in download thread : " + e.toString());
        }
    }

    /**
     * Returns false only for a non-catalog item that was attempted, has neither bytes nor queue
     * progress, and whose first attempt is more than 86400000 ms (one day) old; in every other
     * case returns true.
     */
    public final boolean isStalled()
    {
        if (linkType != 2 &&
             attempted &&
             (bytesDownloaded+virtualProgress) == 0 &&
             (Calendar.getInstance(TimeZone.getDefault()).getTime().getTime()-lastAttemptTime) > 86400000)
        {
            return false;
        }

        return true;
    }

    /**
     * Polls the billing lookup every 200 ms with no limit until it returns a non-empty value,
     * blocking the thread that called start; the value is then passed as the last argument of the
     * link request.
     */
    private void requestRingtoneLink()
    {
        do
        {
            String result = BillingManager.getProductField(((Ringtone)source).getSequence());
            try
            {
                Thread.sleep(200);
                Logger.log("Waiting to price to request link");
            }
            catch (InterruptedException e)
            {
                Logger.log("Thread was interrupted ! : " + Thread.currentThread().toString());
            }

            if (!result.equals(""))
            {
                // We've got the price now, ask for a link
                break;
            }
        }
        while(true);

        // The billing field is looked up again for the log and for the request, rather than
        // reusing the polled result.
        Logger.log("Requesting link for ringtone from server, price: " + BillingManager.getProductField(((Ringtone)source).getSequence()));

        NetworkUtil.fetchDownloadLink(new ItemDownloadCallback(this),
                                fileId,
                                "/ringtones",
                                BillingManager.getProductField(((Ringtone)source).getSequence()));
    }

    /**
     * Posts a download packet built from the hash and the given size to the rotator's current
     * server. Any I/O failure or non-200 reply is logged and swallowed, so the caller sees no
     * error; the connection is closed in every case.
     */
    public final void sendInitialRequest(long size)
    {
        Logger.log("Requesting file with hash :" + ByteUtils.encodeHex(hashBytes));

        SettingsManager.getInstance();

        String hashStr = fileHash;
        HttpConnection connection = null;

        try
        {
            String request = PacketBuilder.buildDownloadPacket(hashStr, size);
            String address = "http://" + SettingsManager.getInstance().getProxyRotator().getCurrentServer().getTitle();

            Logger.log("Going to perform initial request for hash: " + hashStr + " ip:port - " + address);

            connection = (HttpConnection)Connector.open(address);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Length", "" + request.getBytes("UTF-8").length);

            DataOutputStream os = connection.openDataOutputStream();
            os.write(request.getBytes("UTF-8"));

            int responseCode = connection.getResponseCode();

            if (responseCode != HttpConnection.HTTP_OK)
            {
                throw new IOException("Wrong responce code: " + responseCode);
            }

            Logger.log("Server responce code in init request: " + responseCode);
        }
        catch (IOException e)
        {
            Logger.log("Error in initial file request: " + e.toString());
        }
        finally
        {
            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (IOException e)
            {
                Logger.log("Can't close connection: " + e.toString());
            }
        }
    }

    public final void setCopyright(Song sg)
    {
        if (copyright == null)
        {
            copyright = sg;
        }
    }

    /**
     * Runs the ranged catalog fetch on a new thread so the network callback that called this
     * returns at once.
     */
    private void startFetch(String link)
    {
        new Thread(new CatalogChunkDownload(this, link)).start();
    }

    /**
     * Reads the proxy reply up to 10 bytes at a time into buffer. Byte 1 of a packet is its type:
     * types 2 and 7 are control packets whose total length is at offset 2, and type 12 starts the
     * file body, with a 4-byte little-endian body size at offsets 6 to 9 and data from offset 10.
     * Control packets are handled and the buffer reset; a body is handed to readBody, which ends
     * the method.
     */
    private void readPackets(InputStream helperInStream, int partNumber)
                                                                throws IOException, CodedException
    {
        int                     bytesRead;
        int                     len = -1;            // length of the current packet
        byte []                 inbuffer = new byte[256];
        boolean                 isForPeerBox = false;
        boolean                 headerReady = false;
        boolean                 packetStarted = false;
        ByteArrayOutputStream   buffer = new ByteArrayOutputStream();

        try
        {
            while (true)
            {
                // With nothing available, sleeps 100 ms and checks for interruption; the
                // interruption check runs only on this path, not while data keeps arriving.
                if ((bytesRead = helperInStream.available()) < 1)
                {
                    // wait a little unless the transfer was interrupted; the read below then
                    // blocks until more data comes or the proxy closes the stream
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                    }

                    if (state == 3)
                    {
                        throw new IOException("HTTP transfer from proxy was interrupted");
                    }
                }

                Logger.log("Received " + bytesRead + "  bytes");
                if (inbuffer.length < bytesRead)
                {
                    inbuffer = new byte[10];
                }

                int actualBytes = helperInStream.read(inbuffer, 0, 10);

                if (actualBytes == -1)
                {
                    throw new IOException("Proxy closed the stream before the packet was complete");
                }

                String str = new String(inbuffer, 0, actualBytes);

                Logger.log("Got string : " + str);
                Logger.log("Got bytes : " + ByteUtils.encodeHex(str.getBytes()));
                
                buffer.write(inbuffer, 0, actualBytes);

                if (buffer.toByteArray()[0] == -86)
                {
                    if (!isForPeerBox)
                    {
                        isForPeerBox = true;
                        Logger.log("Packet is in PeerBox format");
                    }
                }

                // More than 5 bytes means the type byte and the 4-byte length field are both
                // present.
                if ((buffer.size() > 5) && !headerReady)
                {
                    headerReady = true;

                    Logger.log("Header is ready and the code is " + buffer.toByteArray()[1]);
                }
            
                if (headerReady && !packetStarted)
                {
                    if (buffer.toByteArray()[1] == 7 ||
                        buffer.toByteArray()[1] == 2)
                    {
                        Logger.log("This is not a file !");
                        // The packet's total length is the little-endian U32 after its type.
                        len = ByteUtils.readIntLittleEndian(buffer.toByteArray(), 2);
                        packetStarted = true;
                        Logger.log("Packet length is : " + len + " and packet code is " + buffer.toByteArray()[1]);
                    }
                    else if (buffer.toByteArray()[1] == 12)
                    {
                        // A body header is usable only once 10 bytes are in; bytes past offset 9
                        // already belong to the body and go to readBody as its first data. For
                        // example a buffer of 10 with size bytes 16, 39, 0, 0 passes an empty
                        // array and a size of 10000.
                        if (buffer.size()>= 10)
                        {
                            byte[] temp = new byte[buffer.size() -10];
                            byte[] bytesOfFileSize = new byte[4];
                            System.arraycopy(buffer.toByteArray(), 6, bytesOfFileSize, 0, 4);

                            int bufferSize = bytesToInt(bytesOfFileSize);
                            Logger.log("BUFFER SIZE ----------->>>>>>>" + bufferSize);

                            System.arraycopy(buffer.toByteArray(), 10, temp, 0, buffer.size() -10);
                            // Pinning virtualProgress at 70 switches getProgress to its byte-based
                            // 70 to 100 range.
                            virtualProgress = 70;
                            readBody(temp, helperInStream, bufferSize, partNumber);
                            return;
                        }
                    }
                }


                Logger.log("Total bytes received ( current packet ) : " + buffer.size());

                // A control packet is processed only when the buffer holds exactly len bytes.
                if ((buffer.size() == len) && (packetStarted))
                {
                    byte[] data = buffer.toByteArray();
                    
                    Logger.log("Going to parse packet :" + data);


                    switch (data[1])
                    {
                        case 2:
                        {
                            Logger.log("The file is copyrighted !");

                            Song [] parsedContent = (Song [])PeerBoxParser.parsePacket(data);
                            if (parsedContent != null && parsedContent.length != 0)
                            {
                                // copyrighted
                                state = 6;
                                copyright = parsedContent[0];
                            }
                            else
                            {
                                // queued
                                state = 4;
                            }

                            break;
                        }

                        case 7:
                        {
                            Logger.log("Got Orvanta Server Message");

                            // A sixth-byte value of 42 carries queue status: byte 7 is a progress
                            // value, byte 8 a redirect flag and byte 9 the target server id.
                            // Example: byte 7 of 50 gives a virtual progress of 35.
                            if (data[6] == 42)
                            {
                                queuedTime = Calendar.getInstance(TimeZone.getDefault()).getTime().getTime();
                                state = 4;

                                if (data.length > 7)
                                {
                                    // virtual progress, 0-100
                                    virtualProgress = (((int)(data[7]))*70)/100;
                                    Logger.log("Virtual status updated: " + virtualProgress + "%");
                                }

                                if (data.length > 9 && (data[8] == 1))
                                {
                                    currentServerId = SettingsManager.getInstance().getProxyRotator().getCurrentServer().getKind();
                                    redirectServerId = (int)data[9];

                                    // The redirect is taken only when the target server's kind
                                    // differs from the current server's kind; otherwise the task
                                    // stays queued on the current server.
                                    if (!(SettingsManager.getInstance().getProxyRotator().lookup(redirectServerId).getKind() != currentServerId))
                                    {
                                        Logger.log("Redirect unsuccessfull, staying on current server");
                                    }
                                    else
                                    {
                                        redirected = true;

                                        Logger.log("Downloader was redirected to server: " + redirectServerId);
                                        // start restarts the part request in a new thread at
                                        // once; this one ends here on a queued CodedException.
                                        start();
                                        throw new CodedException("Download was redirected ", 4);
                                    }
                                }
                            }
                            else
                            {
                                Logger.log("Server message contains weird code : " +
                                            data[6] + ", putting file back to the queue.");

                                queuedTime = Calendar.getInstance(TimeZone.getDefault()).getTime().getTime();
                                state = 4;
                            }
                        }
                    }

                    // Clearing the buffer and flags lets the next packet be parsed from its first
                    // byte.
                    buffer.reset();

                    packetStarted = false;
                    isForPeerBox = false;
                    headerReady = false;
                    len = -1;

                    if ((state == 4) ||
                        (state == 6))
                    {
                        throw new CodedException("File has inqueue state ", 4);
                    }
                }
            }
        }
        catch (CodedException e)
        {
            // Closes the stream before passing a CodedException on, so the caller need not.
            try
            {
                helperInStream.close();
            }
            catch(IOException e3)
            {
                Logger.log("Can't close InputStream in getChunkedAnswer " + e3.toString());
            }
            throw e;
        }
        catch(SecurityException e)
        {
            Logger.log("Secutity exception : " + e.toString());

            MobilBoom boom = MobilBoom.getInstance();
            ResourceStrings.getInstance();
            ResultScreen sc = new ResultScreen(boom, ResourceStrings.getString(125));
            MobilBoom.getInstance().showForm(sc);
        }
    }

    /**
     * Writes the bytes that came with the header, then copies the stream in 4096-byte reads until
     * size bytes are counted or the stream ends. bytesDownloaded is set absolutely from the part
     * number: part 2 with 4 leading bytes gives 2*153600+4 = 307204.
     */
    private void readBody(byte[] data, InputStream ins, int size, int partNumber)
                                                                    throws IOException, CodedException
    {
        writeToFile(data, data.length, size);
        bytesDownloaded = (int)(partNumber * partSize + data.length);
        int  total = 0;
        int intransfer = 0;
        byte []                 inbuffer = new byte[4096];

        while ((total < size) && (intransfer != -1))
        {
            intransfer = ins.read(inbuffer, 0, 4096);
            total += intransfer;
            bytesDownloaded += intransfer;
            writeToFile(inbuffer, intransfer, size);

            // Checked after each write, so an interrupt stops at most one 4096-byte read later.
            if (state == 3)
            {
                Logger.log("Http transfer of " + itemName + " has been interrupted ");
                ins.close();
                break;
            }
        }
    }

    /**
     * Opens the target file on the first call and keeps the stream in outputStream for later calls
     * until closeOutput clears it. total is the body size from the header and is only used for the
     * free-space check.
     */
    private boolean writeToFile(byte[] data, int len, int total) throws CodedException
    {
        if (outputStream == null)
        {
            try
            {

                String str = SettingsManager.getOutputDirectory() + fileName;

                Logger.log("Target : " + str);

                targetFile = (FileConnection)Connector.open(str, Connector.READ_WRITE);

                // A missing file means any saved progress is gone, so the byte count is reset
                // before the file is made.
                if (!targetFile.exists())
                {
                    try
                    {
                        bytesDownloaded = 0;
                        // A resumed task needs its old file; the code 0 exception thrown here is
                        // caught by the handler below and rethrown as code 2 after the same popup.
                        if (partCount != 0)
                        {
                            throw new CodedException("File doesn't exist !", 0);
                        }
                        targetFile.create();
                    }
                    catch(Exception e2)
                    {
                        Logger.log("Can't create new file !");
                        ResourceStrings.getInstance();
                        MobilBoom.getCurrentForm().showPopup(ResourceStrings.getString(280), null);
                        throw new CodedException("Can't create new file !", 2);
                    }
                }

                // size is the total sent in the body header, compared with free space before
                // anything is written (after the file exists: a file system may report no space
                // for a missing file); too little space sets state 5.
                if (targetFile.availableSize() < total)
                {
                    ResourceStrings.getInstance();
                    MobilBoom.getCurrentForm().showPopup(ResourceStrings.getString(280), null);
                    state = 5;
                    targetFile.close();
                    throw new CodedException("There is not enough space", 2);
                }

                // Resuming opens the stream at the end of the finished parts: partCount 3 gives
                // offset 460800, and a file shorter than that ends with code 0.
                if (partCount > 0)
                {
                    if (targetFile.fileSize() < ((long)partCount)*partSize)
                    {
                        throw new CodedException("File is smaller than expected !", 0);
                    }

                    outputStream = targetFile.openOutputStream(((long)partCount)*partSize);
                }
                else
                {
                    outputStream = targetFile.openOutputStream();
                }

            }
            catch(IOException e)
            {
                Logger.log("Error opening file for writing : " + e.toString());
                throw new CodedException("IO error during file creation/opening", 2);
            }
        }

        try
        {
            // A length of 0 or -1 writes nothing, so the end-of-stream value from a read passes
            // through harmlessly.
            if (len > 0)
            {
                outputStream.write(data, 0, len);
            }
        }
        catch (IOException e2)
        {
            Logger.log("Error writing to file :" + e2.toString());
            throw new CodedException("Error writing to file", 2);
        }

        return true;
    }

    public final ListItem getSource()
    {
        return source;
    }

    public final void setSource(ListItem item)
    {
        source = item;
    }

    public final Song getCopyright()
    {
        return copyright;
    }


    /**
     * Reads four bytes as a little-endian int, treating each byte as 0 to 255: 16, 39, 0, 0 gives
     * 16 + 39*256 = 10000.
     */
    private static int bytesToInt(byte[] array)
    {
        int result = 0;

        for (int i=0;i<4;i++)
        {
            int number =0;

            number = (array[i]<0) ? (256+((int)(array[i]))) : ((int)(array[i]));
            result += number << (i*8);
        }

        return result;
    }

    /* this method checks the server's status to determine, 
       if the file download should be directed to it.
       Calling this method usually indicates 
       a failed communication with the server of the file.
     */
    private void handleServerSwitch(boolean forced)
    {
        // Always puts the task in the queue first, so every caller leaves it in state 4.
        enterQueue();

        // Ringtone, song-list and channel item sources (counts 6, 1 and 5) keep their server,
        // because they are fetched through catalog links.
        if (source.getCount() != 6 && source.getCount() != 1 && source.getCount() != 5)
        {
            // A task on a redirected server goes back to the rotator's current server and clears
            // the redirect and proxy flags; in this case the forced flag has no effect.
            if (!serverName.equalsIgnoreCase(SettingsManager.getInstance().getProxyRotator().getCurrentServer().getUrl()))
            {
                serverName = SettingsManager.getInstance().getProxyRotator().getCurrentServer().getUrl();
                serverAddress = SettingsManager.getInstance().getProxyRotator().getCurrentServer().getSubtitle();

                proxyFallback = false;
                redirected = false;

                Logger.log("Redirected server is problematic. Returning to current server: " +
                                serverName + " - " + serverAddress);

                return;
            }

            // Only a forced call moves the rotator to a proxy and takes that proxy as this task's
            // server.
            if (forced)
            {
                SettingsManager.getInstance().getProxyRotator().switchToProxy();
                serverName = SettingsManager.getInstance().getProxyRotator().getCurrentServer().getUrl();
                serverAddress =SettingsManager.getInstance().getProxyRotator().getCurrentServer().getSubtitle();
                
                Logger.log("Switching download of '" + itemName + "' to Proxy: " + serverName + " - " + serverAddress);
            }
        }
    }

    /**
     * A task already in state 4 keeps its first queuedTime.
     */
    private void enterQueue()
    {
        if (state == 4)
        {
            return;
        }

        Logger.log("The file " + itemName + " is preparing to enter queue ");

        state = 4;
        queuedTime = Calendar.getInstance(TimeZone.getDefault()).getTime().getTime();
    }

    /**
     * While the task is active the file is open for writing, so deletion is deferred to
     * closeOutput; otherwise the file is deleted at once and a failure is only logged.
     */
    public final void deleteFile()
    {
        if (state == 1)
        {
            deleteOnCancel = true;
        }
        else
        {
            try
            {
                String str = SettingsManager.getOutputDirectory() + fileName;
                FileConnection con = (FileConnection)Connector.open(str, Connector.READ_WRITE);
                con.delete();
            }
            catch(IOException e)
            {
                Logger.log("Error deleting file : " + e.toString());
            }
        }
    }

    /**
     * Writes the saved record: rn file name, tp state, cc part count, sr source count, tm first
     * attempt time, then the source's own text. The whole is wrapped as "<htd=N>…</htd>", where N
     * is the length of the inner text.
     */
    public final String toString()
    {
        boolean copy = false;
        if (state == 2)
        {
            copy = true;
        }

        boolean copyr = false;
        if (state == 6)
        {
            copyr = true;
        }

        StringBuffer buf = new StringBuffer();
        
        buf.append("<");
        buf.append("rn");
        buf.append(">");
        buf.append(fileName);
        buf.append("</");
        buf.append("rn");
        buf.append(">");

        buf.append("<");
        buf.append("tp");
        buf.append(">");
        buf.append((copy?2: copyr?6:0));
        buf.append("</");
        buf.append("tp");
        buf.append(">");

        
        buf.append("<");
        buf.append("cc");
        buf.append(">");
        buf.append(partCount);
        buf.append("</");
        buf.append("cc");
        buf.append(">");

        buf.append("<");
        buf.append("sr");
        buf.append(">");
        buf.append(source.getCount());
        buf.append("</");
        buf.append("sr");
        buf.append(">");

        buf.append("<");
        buf.append("tm");
        buf.append(">");
        buf.append(lastAttemptTime);
        buf.append("</");
        buf.append("tm");
        buf.append(">");

        buf.append(source.toString());

        return "<htd=" + buf.toString().length() + ">" + buf.toString() + "</htd>";
    }

    /**
     * Reads the record written by toString, tag by tag, from just past its opening tag until the
     * tag parser returns null.
     */
    private void parseRecord(String str)
    {
        Logger.log("Current item to parse : " + str);

        int startCount=0;
        XmlTag tag;

        // skip the opening tag
        int counter = str.indexOf(">", startCount)+1;

        while ((tag = TagParser.parseTag(str, counter)) != null)
        {
            counter += tag.length;
            Logger.log("Key = " + tag.name + "    Value = " + tag.value);

            if (tag.name.equals("rn"))
            {
                fileName = tag.value;
            }
            else if (tag.name.equals("cc"))
            {
                // Restores progress from the finished parts: cc 2 gives bytesDownloaded 307200,
                // the same offset writeToFile resumes from.
                partCount = Integer.parseInt(tag.value);
                bytesDownloaded = (int)(partCount * partSize);
            }
            else if (tag.name.equals("tp"))
            {
                // Any saved state other than 2 or 6 is reset to 0.
                state = Integer.parseInt(tag.value);

                if (!(state == 2 || state == 6))
                {
                    state = 0;
                }
            }
            else if (tag.name.equals("itm"))
            {
                // createSource switches on sourceKind, so the sr tag must come before the item
                // tag; toString writes sr before the source's text.
                createSource(tag.value);
            }
            else if (tag.name.equals("sr"))
            {
                sourceKind = Integer.parseInt(tag.value);
            }
            else if (tag.name.equals("tm"))
            {
                lastAttemptTime = Long.parseLong(tag.value);
            }
        }
    }

    /**
     * Wraps the saved item body in an itm tag and builds the item class for sourceKind, then sets
     * size, name and link fields the same way the list-item constructor does.
     */
    private void createSource(String body)
    {
        String str = "<itm=0>" + body + "</itm>";
        
        switch (sourceKind)
        {
            case 0:
                source = new MediaItemInfo(str.getBytes());
                break;
            
            case 1:
                source = new SongItem(str.getBytes());
                break;

            case 2:
                source = new SongInfo(str.getBytes());
                break;

            case 5:
                try
                {
                    source = new FeedItem(str.getBytes("UTF-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    source = new FeedItem(str.getBytes());
                }
                break;

            case 6:
                source = new Ringtone(str.getBytes());
                break;
                
            // An unknown kind leaves source unset and returns before size, name and link fields
            // are set.
            default:
                Logger.log("ERROR ! Unknown item source : " + sourceKind);
                return;
        }

        fileSize = source.getSize();
        itemName = source.getDescription();

        if (source.getCount() == 0)
        {
            fileHash = ((MediaItemInfo)source).getHash();
            hashBytes = ByteUtils.decodeHex(fileHash);
            linkType = 1;
        }
        else if (source.getCount() == 1)
        {
            fileId = ((SongItem)source).getId();
            linkType = 2;
        }
        else if(source.getCount() == 5)
        {
            fileId = ((FeedItem)source).getId();
            linkType = 2;
        }
        else if (source.getCount() == 6)
        {
            fileId = ((Ringtone)source).getId();
            linkType = 2;
        }
    }

    /**
     * Handles the catalog link reply: joins the server host with the parsed path, probes it for a
     * 2-byte range to learn the total size, then starts the fetch. Every failure puts the task
     * back in the queue through handleServerSwitch without forcing a proxy switch.
     */
    static void onLinkReceived(DownloadTask downloadTask, byte[] bytes)
    {
        Logger.log("Got URL from the server");

        if (bytes == null)
        {
            Logger.log("Warning ! can't receive link to file with ID : " + downloadTask.fileId);
            downloadTask.handleServerSwitch(false);
            return;
        }

        String link = SettingsManager.serverHost + PeerBoxParser.parsePacket(bytes);

        if (link == null)
        {
            Logger.log("Warning ! can't receive link to file with ID : " + downloadTask.fileId);
            downloadTask.handleServerSwitch(false);
            return;
        }

        Logger.log("The link for this song is : " + link);
        
        // An interrupted task neither probes nor fetches.
        if (downloadTask.state != 3)
        {
            HttpConnection tempCon = null;

            try
            {
                tempCon=(HttpConnection)Connector.open(link);
                tempCon.setRequestMethod(HttpConnection.GET);
                tempCon.setRequestProperty("Range", "bytes=0-1");
                int res = tempCon.getResponseCode();

                // A ranged probe must be answered with 206 Partial Content; a full 200 reply
                // counts as a failure.
                if (res != HttpConnection.HTTP_PARTIAL)
                {
                    Logger.log("Got invalid response code: " + res);
                    downloadTask.handleServerSwitch(false);
                    return;
                }

                String str =  tempCon.getHeaderField("Content-Range");

                if (str == null || str.equals(""))
                {
                    Logger.log("Can't get file size string: " + str);
                    downloadTask.handleServerSwitch(false);
                    return;
                }

                int index = str.indexOf("/");

                if (index == -1)
                {
                    Logger.log("Can't get file size string: " + str);
                    downloadTask.handleServerSwitch(false);
                    return;
                }
                    
                // The total after the slash is the file size: "bytes 0-1/524288" gives 524288.
                long size = Long.parseLong(str.substring(index+1));

                if (size < 1)
                {
                    Logger.log("Can't get file size: " + size);
                    downloadTask.handleServerSwitch(false);
                    return;
                }
                
                downloadTask.fileSize = size;

                downloadTask.startFetch(link);
            }
            catch (Exception e)
            {
                Logger.log("Error in filesize check");
                downloadTask.handleServerSwitch(false);
                return;
            }
            finally
            {
                try
                {
                    if (tempCon != null)
                    {
                        tempCon.close();
                    }
                }
                catch (IOException e)
                {
                    Logger.log("Can't close connection: " + e.toString());
                }
            }
        }
    }

    /**
     * Handles a reply that packs the path and size as "path\size": "/f/a.mp3\1200" gives a size of
     * 1200 and the link host plus "/f/a.mp3".
     */
    static void onSizeReceived(DownloadTask downloadTask, byte[] bytes)
    {
        if (bytes == null)
        {
            Logger.log("Warning ! can't receive link to file with ID : " + downloadTask.fileId);
            downloadTask.handleServerSwitch(false);
            return;
        }

        String sizeLink = (String)PeerBoxParser.parsePacket(bytes);

        String link = sizeLink;

        try
        {
            downloadTask.fileSize = Integer.parseInt(
            sizeLink.substring(sizeLink.indexOf("\\") + 1, sizeLink.length()));

            Logger.log("Got filesize : " + downloadTask.fileSize);

            link = SettingsManager.serverHost +
            sizeLink.substring(0, sizeLink.indexOf("\\"));
        }
        catch (Exception e)
        {
            // keep the link as received
        }

        if (link == null)
        {
            Logger.log("Warning ! can't receive link to file with ID : " + downloadTask.fileId);
            downloadTask.handleServerSwitch(false);
            return;
        }

        Logger.log("The link for this song is : " + link);

        if (downloadTask.state != 3)
        {
            downloadTask.startFetch(link);
        }
        
    }

    /**
     * Fetches one catalog part with an inclusive Range header: part 2 asks for bytes
     * 307200-460800, that is partSize+1 bytes. The 40-second timer covers only connection and
     * response; it is cancelled once the stream is open. On success speedText is updated from this
     * part's bytes and time.
     */
    static void downloadPart(DownloadTask task, String link, int partNumber, OutputStream os, boolean lastPart)
                                                                    throws IOException
    {
        long beginning = partNumber * partSize;
        HttpConnection connection = null;
        
        Logger.log("Going to download part number : " + partNumber);

        connection=(HttpConnection)Connector.open(link);
        connection.setRequestMethod(HttpConnection.GET);
        connection.setRequestProperty("Range",
                        "bytes=" + beginning + "-" + (beginning+partSize));

        task.timer = new Timeout();
        task.timedOut = false;
        task.timer.setListener(new TimeoutTask(task));
        task.timer.schedule(40000);
        long startOfExecution = Calendar.getInstance(TimeZone.getDefault()).getTime().getTime();

        // Anything but 206 closes the connection and throws, so a server that ignores ranges fails
        // the part.
        int respCode = connection.getResponseCode();
        if (respCode != HttpConnection.HTTP_PARTIAL)
        {
            Logger.log("Got invalid responce code ! " + respCode);
            connection.close();
            throw new IOException("Invalid responce code : " + respCode);
        }

        long contentLength = connection.getLength();

        Logger.log("Size of current part is  : " + contentLength);

        DataInputStream ins  = connection.openDataInputStream();
        byte[] inbuf = new byte[4096];
        int intransfer = 0, total = 0;

        // From here on a slow transfer is not timed out; only interruption or a read error ends
        // it.
        task.timer.cancel();
        task.timer = null;
        task.bytesAtPartStart = task.bytesDownloaded; // used to calculate speed

        while (total < contentLength)
        {
            try
            {
                intransfer = ins.read(inbuf, 0, 4096);
            }
            catch (IOException e)
            {
                ins.close();
                connection.close();
                throw e;
            }

            // Cancelling closes the stream and connection and returns at once.
            if (task.state == 3)
            {
                ins.close();
                connection.close();
                return;
            }

            // The counters are updated before the end-of-stream test, so a -1 read is counted once
            // before the throw.
            total += intransfer;
            task.bytesDownloaded += intransfer;

            // A stream that ends before the part is whole fails the part; it is not a finished one.
            if (intransfer == -1)
            {
                ins.close();
                connection.close();
                throw new IOException("Connection closed before the part was complete");
            }

            if (total == contentLength && (!lastPart))
            {
                // the range is inclusive, its last byte starts the next part
                os.write(inbuf, 0, intransfer-1);
            }
            else
            {
                os.write(inbuf, 0, intransfer);
            }
        }

        // Speed is bytes since bytesAtPartStart divided by elapsed seconds and 1024: 153600 bytes
        // over 3 s gives "50.0".
        double tempSpeed = (double)(Calendar.getInstance(TimeZone.getDefault()).getTime().getTime() - startOfExecution);
        tempSpeed = tempSpeed / 1000d;                      // elapsed seconds

        task.speedText = ((double)(task.bytesDownloaded - task.bytesAtPartStart))/
                         tempSpeed/1024 + "";
        
        // Keeps one digit after the point, so 51.234 becomes "51.2".
        if (task.speedText.indexOf(".") != -1)
        {
            task.speedText = task.speedText.substring(0, task.speedText.indexOf(".") +2);
        }

        ins.close();
        connection.close();
    }

    static String peekFileName(DownloadTask task)
    {
        return task.fileName;
    }

    static long peekFileSize(DownloadTask task)
    {
        return task.fileSize;
    }

    static int assignState(DownloadTask task, int state)
    {
        task.state = state;
        return state;
    }

    /**
     * Ignores its argument and always sets and returns 0.
     */
    static int clearBytesDownloaded(DownloadTask task, int bytes)
    {
        bytes = 0;
        task.bytesDownloaded = bytes;
        return bytes;
    }

    /**
     * Ignores its argument and always sets and returns 0.
     */
    static int clearPartCount(DownloadTask task, int count)
    {
        count = 0;
        task.partCount = count;
        return count;
    }

    static int peekPartCount(DownloadTask task)
    {
        return task.partCount;
    }

    static void enterQueueOf(DownloadTask task)
    {
        task.enterQueue();
    }

    static int peekState(DownloadTask task)
    {
        return task.state;
    }

    static boolean peekTimedOut(DownloadTask task)
    {
        return task.timedOut;
    }

    static boolean peekDeleteOnCancel(DownloadTask task)
    {
        return task.deleteOnCancel;
    }

    /**
     * Returns the current part count, then increments it: with partCount 3 it returns 3 and leaves
     * 4.
     */
    static int nextPartIndex(DownloadTask task)
    {
        return task.partCount++;
    }

    static Timeout peekTimer(DownloadTask task)
    {
        return task.timer;
    }

    /**
     * Ignores its argument, clears the task's timer and returns null.
     */
    static Timeout clearTimer(DownloadTask task, Timeout timer)
    {
        timer = null;
        task.timer = null;
        return timer;
    }

    /**
     * Called when the part timer fires; the flag lets downloadPartViaProxy fail the part with code
     * 3, and the task is queued.
     */
    static void markTimedOut(DownloadTask task)
    {
        task.timedOut = true;
        task.enterQueue();
    }

    static boolean peekRedirected(DownloadTask task)
    {
        return task.redirected;
    }

    static boolean peekProxyFallback(DownloadTask task)
    {
        return task.proxyFallback;
    }

    static int peekRedirectServerId(DownloadTask task)
    {
        return task.redirectServerId;
    }

    static String setServerName(DownloadTask task, String server)
    {
        task.serverName = server;
        return server;
    }

    static String setServerAddress(DownloadTask task, String address)
    {
        task.serverAddress = address;
        return address;
    }

    /**
     * Ignores its argument and always sets and returns true.
     */
    static boolean markProxyFallback(DownloadTask task, boolean proxy)
    {
        proxy = true;
        task.proxyFallback = true;
        return proxy;
    }

    static String peekServerName(DownloadTask task)
    {
        return task.serverName;
    }


    /**
     * Posts one part request for a hash item to the proxy script at address, then hands the reply
     * to readPackets. Failures come back as CodedException: code 1 for connection, response and
     * read errors, code 3 for a timeout, and codes passed through from readPackets and
     * writeToFile.
     */
    static void downloadPartViaProxy(DownloadTask task, String address, int partNumber) throws CodedException
    {
        String proxy = "http://" + address + "/cgi-bin/p2http.pl";

        // The range is inclusive like in downloadPart: part 1 asks for bytes 153600-307200.
        long beginning = partNumber * partSize;
        HttpConnection connection = null;
        InputStream ins = null;
        

        Logger.log("Going to download part number : " + partNumber + " from ip: " + proxy);

        try
        {
            connection=(HttpConnection)Connector.open(proxy);
        }
        catch(Exception e)
        {
            Logger.log("Error open connection to proxy " + e.toString());
            // A connection that cannot be opened fails the part as a request error does.
            throw new CodedException("Can't open connection to proxy :" + e.toString(), 1);
        }

        Logger.log("Connection to proxy opened");

        try
        {
            connection.setRequestMethod(HttpConnection.POST);
            
            connection.setRequestProperty("Connection","Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("User-Agent", "MIDP/2.0");
            connection.setRequestProperty("Accept", "*/*");

            connection.setRequestProperty("X-TARGET", "P2P");
            connection.setRequestProperty("X-HASH", task.fileHash);
            connection.setRequestProperty("X-CMD", "GET");
            connection.setRequestProperty("X-USERID", SettingsManager.getInstance().getRegistrationId());
            connection.setRequestProperty("Range",
                            "bytes=" + beginning + "-" + (beginning+partSize));

            if (task.redirected)
            {
                // tell the server which server the request was redirected from
                connection.setRequestProperty("X-REDIRECT-SRC", "" + task.currentServerId);
            }

            // The timer covers the wait for the response; if it fires first, its listener can mark
            // the task timed out before the check below.
            task.timer = new Timeout();
            task.timedOut = false;
            task.timer.setListener(new ReloadAction(task));
            task.timer.schedule(40000);

            long startOfExecution = Calendar.getInstance(TimeZone.getDefault()).getTime().getTime();

            task.bytesAtPartStart = task.bytesDownloaded; // used to calculate speed

            // bytesAtPartStart is taken before the wait, so the speed of this part includes the
            // response time.
            int responseCode = connection.getResponseCode();

            Logger.log("Got response code : " + responseCode);

            if (responseCode != HttpConnection.HTTP_OK)
            {
                Logger.log("Incorrect return code : " + responseCode);

                task.timer.cancel();
                task.timer = null;
                connection.close();
                throw new CodedException("Invalid responce code : " + responseCode, 1);
            }
            
            task.timer.cancel();
            task.timer = null;

            // A response that arrives after the timer fired is dropped and the part fails with
            // code 3.
            if (task.timedOut)
            {
                try
                {
                    connection.close();
                }
                catch (IOException e)
                {
                    Logger.log("Can't close connection in timeout");
                }

                throw new CodedException("Timeout in part request operation ! ", 3);
            }

            ins = connection.openInputStream();

            task.readPackets(ins, partNumber);

            double tempSpeed = (double)(Calendar.getInstance(TimeZone.getDefault()).getTime().getTime() - startOfExecution);

            tempSpeed = tempSpeed / 1000d;                      // elapsed seconds
            task.speedText = ((double)(task.bytesDownloaded - task.bytesAtPartStart))/
                             tempSpeed/1024 + "";

            if (task.speedText.indexOf(".") != -1)
            {
                task.speedText = task.speedText.substring(0, task.speedText.indexOf(".") +2);
            }

            ins.close();
            connection.close();
        }
        catch (IOException e)
        {
            Logger.log("Proxy request error " + e.toString());
            try
            {
                if (ins != null)
                {
                    ins.close();
                }
                connection.close();
            }
            catch (IOException e2)
            {
                Logger.log("Can't close connection: " + e2.toString());
            }
            throw new CodedException("IOError during reading from connection :" + e.toString(), 1);
        }
    }

    /**
     * Closes the file opened by writeToFile, deleting it first if deleteFile asked for that. The
     * fields are cleared even when closing fails, so the next writeToFile opens the file again and
     * seeks to the part offset.
     */
    static void closeOutput(DownloadTask task)
    {
        if (task.outputStream != null)
        {
            try
            {
                if (task.deleteOnCancel)
                {
                    Logger.log("Deleting file on FS");
                    task.targetFile.delete();
                }

                task.outputStream.close();
                task.targetFile.close();
            }
            catch (IOException e)
            {
                Logger.log("Can't close file : " + e.toString());
            }
            finally
            {
                task.targetFile = null;
                task.outputStream = null;
            }
        }
    }

    static String peekItemName(DownloadTask task)
    {
        return task.itemName;
    }

    static String peekHash(DownloadTask task)
    {
        return task.fileHash;
    }

    static String peekServerAddress(DownloadTask task)
    {
        return task.serverAddress;
    }

    static ListItem peekSource(DownloadTask task)
    {
        return task.source;
    }

    /**
     * The forced argument is not read; this always calls handleServerSwitch with true, so a hash
     * item not on a redirected server is moved to a proxy.
     */
    static void updateServer(DownloadTask task, boolean forced)
    {
        task.handleServerSwitch(true);
    }
}
