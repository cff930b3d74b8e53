/*
 * Uploads one local file to the server as a multipart/form-data POST and reports the server's
 * reply to a ResponseHandler3. upload opens the file and builds the URL from the caption, tags,
 * category and device settings. It then streams the file in 4096-byte blocks, feeding percent
 * progress to the form, and runs an UploadListener on the response stream, which reports back
 * through notifyResponse. cancel can be called while upload runs: it closes the output stream and
 * sets a flag that the block loop checks after each write. Network failures end with
 * onResponse(null), while a file that cannot be opened throws CodedException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

import com.dalnotia.peerbox.core.SettingsManager;

public final class FileUploader {
    /**
     * Reset to false at the start of each upload, so a cancel made before upload starts has no
     * effect.
     */
    private boolean cancelled = false;
    /**
     * Kept in a field so that cancel can close the stream upload is writing to.
     */
    private OutputStream os;
    private final ResponseHandler3 listener;

    /**
     * The flag is set only after the close attempt, so upload may hit the closed stream before it
     * sees the flag. An IOException from close is logged, and the flag is still set.
     */
    public final void cancel() {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException ex) {
            Logger.log("Exception in cancelling uplload: " + ex.toString());
        }

        cancelled = true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public FileUploader(final ResponseHandler3 commandListener)
    {
        listener = commandListener;
    }

    /**
     * Throws CodedException with code 0 for a file over the platform-1 size limit and code 2 when
     * the file cannot be opened. Any later IOException or IllegalStateException goes to
     * listener.onResponse(null) instead of being thrown. The HTTP and file connections are closed
     * in finally whatever happens.
     */
    public final void upload(final String fileName,
                             final String fileExt,
                             String caption,
                             final String imei,
                             final String tags,
                             final int category,
                             UploadProgressForm uploadForm, boolean isAvatar)
            throws CodedException
    {

        FileConnection fc = null;
        HttpConnection hc = null;

        // A null caption becomes "avatar", and that caption also forms the part's file name.
        if (caption == null) {
            caption = "avatar";
        }

        String filename = fileName;

        if (filename.toLowerCase().startsWith("file://localhost/") == false) {
            filename = "file://localhost/" + filename;
        }

        cancelled = false;

        try {
            long fileSize;
            InputStream is;

            try {
                Logger.log("Going to open file : " + filename);
                fc = (FileConnection) Connector.open(filename, Connector.READ);
                fileSize = fc.fileSize();

                int deviceType = SettingsManager.getInstance().getPlatformType();

                // On platform 1 files over 512000 bytes are refused with code 0. CodedException is
                // not an Exception, so the catch below does not turn it into code 2.
                if ((deviceType == 1) && (fileSize > 512000)) {
                    throw new CodedException("File size exceeds the limitation", 0);
                }

                is = fc.openInputStream();
            } catch (Exception ex) {
                Logger.log("Can't open file for reading: " + filename);
                throw new CodedException("Can't open file", 2);
            }

            int totalRead = 0;
            // Avatars keep ContentType 250. Otherwise, an extension ending in 3gp or mp4 in any
            // case gives 5 (for example "clip.MP4"), and any other extension gives 10.
            int contentType = 250;

            if (!isAvatar) {
                final String lwrFileExt = fileExt.toLowerCase();

                if (lwrFileExt.endsWith("3gp") || lwrFileExt.endsWith("mp4")) {
                    contentType = 5;
                } else {
                    contentType = 10;
                }
            }

            uploadForm.init();

            // The boundary is 20 dashes followed by the current time in hexadecimal.
            final String boundary = "--------------------" + Long.toString(System.currentTimeMillis(), 16);

            String url =
                    "http://" + SettingsManager.serverPath + "/upload/UploadFile.ashx?vimei=" + imei +
                    "&Title=" + NetworkUtil.urlEncode(caption) +
                    "&Tags=" + NetworkUtil.urlEncode(tags) +
                    "&CategoryID=" + category +
                    "&ClientVersion=" + 110 +
                    "&Imei=" + SettingsManager.getInstance().getRegistrationId() +
                    "&DeviceType=1" +
                    "&AppID=" + 1 +
                    "&MCC=" + SettingsManager.mobileCountryCode +
                    "&MNC=" + SettingsManager.mobileNetworkCode +
                    "&ContentType=" + contentType;

            Logger.log("Upload url: " + url);
            hc = (HttpConnection) Connector.open(url);
            hc.setRequestMethod(HttpConnection.POST);
            hc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            os = hc.openDataOutputStream();

            // Writes the opening delimiter ("--" plus the boundary), then the part headers, then
            // an empty line before the file bytes.
            os.write(dashes);
            os.write(boundary.getBytes());
            os.write(crlf);
            os.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + NetworkUtil.urlEncode(caption) + fileExt + "\"").getBytes());
            os.write(crlf);
            os.write(("Content-Type: video/3gpp").getBytes());
            os.write(crlf);
            os.write(crlf);

            Logger.log("Starting to upload " + fileSize + " bytes ");

            final byte[] block = new byte[4096];
            int bytesRead = 0;

            Logger.log("1---");

            while ((bytesRead = is.read(block)) > 0) {
                os.write(block, 0, bytesRead);
                totalRead += bytesRead;
                // The product is computed as a long so large files cannot overflow int; 30000000
                // bytes times 100 would. For example, 2048 of 8192 bytes gives 25. An empty file
                // never enters the loop, so a fileSize of 0 is never used as a divisor.
                int progress = (int) (((long) totalRead * 100) / fileSize);

                uploadForm.onProgress(progress, fileSize, totalRead);

                if (cancelled) {
                    break;
                }
            }

            is.close();
            fc.close();

            // The closing "--boundary--" line is written only when the upload was not cancelled.
            if (cancelled == false) {
                os.write(crlf);
                os.write(dashes);
                os.write(boundary.getBytes());
                os.write(dashes);
                os.write(crlf);
            }

            Logger.log("File was upload ended!");

            // Reading the response code completes the request. A non-200 code counts as a failure
            // only when the upload was not cancelled.
            int rc = hc.getResponseCode();
            Logger.log("Message : " + hc.getResponseMessage());

            if ((rc != HttpConnection.HTTP_OK) && (cancelled == false)) {
                Logger.log("Error in file sending Code :" + rc);
                throw new IOException();
            }

            if (cancelled == false) {
                // run is called directly, so the reply is read on the thread that called upload.
                UploadListener uploadListener = new UploadListener(this, hc.openInputStream());
                uploadListener.run();
            }
        } catch (IOException ioe) {
            Logger.log("IOException in upload video " + ioe.toString());
            listener.onResponse(null);
        } catch (IllegalStateException ise) {
            Logger.log("IllegalStateException in upload video " + ise.toString());
            listener.onResponse(null);
        } finally {
            try {
                if (hc != null) {
                    hc.close();
                }

                if (fc != null) {
                    fc.close();
                }
            } catch (IOException ioex) {
                Logger.log("Uploader panic ! Can't close connecitons");
            }
            
            System.gc();
        }
    }

    /**
     * Lets code outside this class deliver a response to the private listener.
     */
    static void notifyResponse(FileUploader fileUploader, byte[] data) {
        fileUploader.listener.onResponse(data);
    }

    private static final byte[] crlf = "\r\n".getBytes();
    private static final byte[] dashes = "--".getBytes();
}
