package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class UploadListener extends Thread {
  private InputStream input = null;

  private final FileUploader owner;

  public UploadListener(FileUploader owner, InputStream input) {
    this.owner = owner;
    this.input = input;
  }

  /**
   * Reads one PeerBox packet and passes it to the owner. The first byte must be 0xAA, and bytes
   * 2-5 give the total length once more than 5 bytes have arrived.
   */
  public final void run() {
    int expectedLength = -1;
    byte[] chunk = new byte[256];
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    boolean headerReceived = false;
    boolean formatVerified = false;
    boolean lengthProcessed = false;
    try {
      do {
        Logger.log("Starting answer listener...");
        int bytesAvailable;
        // Waits 100 ms while nothing has arrived; the read below then blocks for at least one
        // byte, and gives -1 once the server has closed the stream.
        if ((bytesAvailable = this.input.available()) < 1) {
          Logger.log("Waiting for upload answer");
          try {
            Thread.sleep(100L);
          } catch (InterruptedException itex) {
          }
        }

        Logger.log(new StringBuffer().append("Received ").append(
            bytesAvailable).append("  bytes").toString());
        // The buffer grows to fit the available bytes, so one read takes all of them.
        if (chunk.length < bytesAvailable) {
          chunk = new byte[bytesAvailable];
        }

        int readChunk = this.input.read(chunk, 0, Math.max(bytesAvailable, 1));
        if (readChunk == -1) {
          throw new IOException("The answer ended before a whole packet");
        }
        String chunkText = new String(chunk, 0, readChunk);
        Logger.log(new StringBuffer().append("Got string : ").append(
            chunkText).toString());
        Logger.log(new StringBuffer().append("Got bytes : ").append(
            ByteUtils.encodeHex(chunkText.getBytes())).toString());
        buffer.write(chunk, 0, readChunk);
        // Every PeerBox packet starts with 0xAA
        if (buffer.toByteArray()[0] != -86) {
          Logger
              .log("Packet not in Peerbox format ! Networking problem.");
          throw new IOException("Unknown format");
        } else if (buffer.toByteArray()[0] == -86
            && !formatVerified) {
          formatVerified = true;
          Logger.log("Packet is in PeerBox format");
        }
        if (buffer.size() > 5 && !headerReceived) {
          headerReceived = true;
          Logger.log("Header is ready");
        }
        if (headerReceived && !lengthProcessed) {
          // The packet's total length is the little-endian U32 after its type.
          expectedLength = ByteUtils.readIntLittleEndian(buffer.toByteArray(), 2);
          lengthProcessed = true;
          Logger.log(new StringBuffer().append("Packet length is : ")
              .append(expectedLength).toString());
        }
        Logger.log(new StringBuffer().append(
            "Total bytes received ( current packet ) : ").append(
            buffer.size()).toString());
      } while (buffer.size() != expectedLength || !lengthProcessed);
      FileUploader.notifyResponse(this.owner, buffer.toByteArray());
      buffer.reset();
      if (this.input != null) {
        this.input.close();
      }
      Logger.log("Listener was interrupted and closed");
      return;
    } catch (IOException ioex) {
      Logger.log(new StringBuffer().append("Upload listener exception : ")
          .append(ioex.toString()).toString());
      // no answer: the owner shows the error and tells the store the upload is over
      FileUploader.notifyResponse(this.owner, null);
      try {
        if (this.input != null) {
          this.input.close();
        }
      } catch (IOException ex) {
        Logger.log(new StringBuffer().append(
            "Cant close http incoming socket : ").append(ex.toString())
            .toString());
        return;
      }
    } catch (Exception ex) {
      Logger.log(new StringBuffer().append("Upload listener exception :")
          .append(ex.toString()).toString());
    }
  }
}
