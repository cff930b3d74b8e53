/*
 * Static helper that starts server calls on their own threads and reads the server's binary reply
 * packets. Each start, report, fetch or request method creates one new Thread around a task
 * object, so the call returns at once and nothing queues the work. fetchBytes and openConnection
 * both lead into the synchronized fetchConnection, which shares the static connection with
 * cancelRequest and the cancelled flag with markCancelled. readPacket then checks the packet
 * header and returns either the whole packet or just its payload.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetworkUtil {
   /**
    * Kept in a static field so cancelRequest, running on another thread, can close the request
    * that fetchConnection has open; a normal request does not clear it.
    */
   private static HttpConnection connection;
   /**
    * Chunk buffer used only by readPacket's unknown-length branch, filled up to 256 bytes per
    * read.
    */
   private static final byte[] readBuffer = new byte[256];
   /**
    * Set by markCancelled and cleared at the start of each fetchConnection attempt; while it is
    * set, a request goes ahead even when settings forbid network use.
    */
   private static boolean cancelled = false;

   /**
    * Percent-encodes the UTF-8 bytes of s: ASCII letters and digits pass through, and every other
    * byte becomes % plus two lowercase hex digits. Example: "a b" gives "a%20b", and "é" (bytes
    * 0xC3 0xA9) gives "%c3%a9". Null input returns null.
    */
   public static String urlEncode(String s) {
      if(s == null) {
         return null;
      } else {
         StringBuffer encoded = new StringBuffer();

         try {
            byte[] bytes = s.getBytes("UTF-8");

            for(int i = 0; i < bytes.length; ++i) {
               char c;
               // The & 255 maps the signed byte to 0..255; without it, a byte above 127 would
               // become a char such as 0xFFC3 and encode as four hex digits.
               if((c = (char)(bytes[i] & 255)) >= 48 && c <= 57 || c >= 65 && c <= 90 || c >= 97 && c <= 122) {
                  encoded.append(c);
               } else {
                  // Pads values below 16 to two digits, so a newline (10) is written as %0a rather
                  // than %a.
                  if(c < 16) {
                     encoded.append("%0");
                  } else {
                     encoded.append("%");
                  }

                  encoded.append(Integer.toHexString(c));
               }
            }
         } catch (Exception e) {
            // If the charset lookup throws, the result is left empty and is still returned, not
            // null.
            Logger.log("Convert error : " + e.toString());
         }

         Logger.log("Convert result : " + encoded.toString());
         return encoded.toString();
      }
   }

   /**
    * Encodes UTF-16 chars instead of UTF-8 bytes, so 'é' (233) gives %e9, and a char above 255
    * gives more than two hex digits, e.g. 0x4E2D gives %4e2d.
    */
   private static String urlEncodeFallback(String s) {
      if(s != null) {
         StringBuffer encoded = new StringBuffer();
         int i = 0;

         // Runs until charAt goes past the end of the string
         while(true) {
            // The StringIndexOutOfBoundsException from charAt past the end is caught below and
            // returns the text built so far.
            try {
               char c;
               if((c = s.charAt(i++)) >= 48 && c <= 57 || c >= 65 && c <= 90 || c >= 97 && c <= 122) {
                  encoded.append(c);
                  continue;
               }

               encoded.append("%");
               if(c <= 15) {
                  encoded.append("0");
               }

               encoded.append(Integer.toHexString(c));
            } catch (Exception e) {
               return encoded.toString();
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Each call starts a fresh thread; there is no pool or queue, though fetchConnection lets only
    * one fetch run at a time.
    */
   public static void startRegistration(MobilBoom midlet) {
      (new Thread(new RegistrationTask(midlet))).start();
   }

   public static void startVersionCheck(MobilBoom midlet) {
      (new Thread(new VersionChecker(midlet))).start();
   }

   public static void startInviteFriend(String phones) {
      (new Thread(new InviteFriendTask(phones))).start();
   }

   public static void startSongRequest(ResponseHandler3 callback, Song song) {
      (new Thread(new SongRequestTask(song, callback))).start();
   }

   public static void startWishListAdd(Song song) {
      (new Thread(new WishListAdder(song))).start();
   }

   /**
    * Only the title and artist go into the new Song; SimilarSongsTask reads nothing else from it
    * and calls the callback on this new thread.
    */
   public static void startSimilarSongs(ResponseHandler3 callback, String artist, String songName) {
      Song request;
      (request = new Song()).setSongName(songName);
      request.setArtistName(artist);
      (new Thread(new SimilarSongsTask(request, callback))).start();
   }

   public static void requestSongDetails(ResponseHandler3 callback, long itemId) {
      (new Thread(new SongDetailsRequester(itemId, callback))).start();
   }

   public static void requestSongUrl(ResponseHandler3 callback, long songId) {
      (new Thread(new SongUrlTask(songId, callback))).start();
   }

   public static void startSearch(ResponseHandler3 task, String query, int type, String host) {
      (new Thread(new SearchRequest(query, type, host, task))).start();
   }

   public static void reportEd2kAdd(String hash, String size, int sourceCount, String query, String url) {
      (new Thread(new Ed2kAddReporter(sourceCount, hash, size, query, url))).start();
   }

   public static void reportEd2kSearch(String hash, String size, String link, String keywords, int searchType) {
      (new Thread(new Ed2kReporter(hash, size, link, keywords, searchType))).start();
   }

   public static void reportP2P(String name, String artist, Song query, String size, String sourceCount) {
      (new Thread(new P2PReporter(query, name, artist, size, sourceCount))).start();
   }

   public static void sendFeedback(String message) {
      (new Thread(new FeedbackSender(message))).start();
   }

   public static void reportSms(String providerId, String sms) {
      // The two-argument form passes a null phone to SmsReporter.
      reportSms(providerId, sms, null);
   }

   public static void reportSms(String providerId, String sms, String phone) {
      (new Thread(new SmsReporter(providerId, sms, phone))).start();
   }

   public static void recommendFile(ListItem recipient, int msgType, String comment) {
      (new Thread(new FileRecommender(comment, msgType, recipient))).start();
   }

   public static void startRecommend(ListItem3 message, String phone) {
      (new Thread(new RecommendTask(phone, message))).start();
   }

   public static void loadItem(ResponseHandler3 callback, String searchTerm, int itemType) {
      (new Thread(new ItemLoader(itemType, searchTerm, callback))).start();
   }

   public static void requestPreview(ResponseHandler3 callback, long songId) {
      (new Thread(new PreviewDownloadTask(songId, callback))).start();
   }

   public static void fetchMessages(ResponseHandler3 callback) {
      (new Thread(new MessagesFetcher(callback))).start();
   }

   public static void loadList(ResponseHandler3 callback, int listType) {
      (new Thread(new ListLoader(listType, callback))).start();
   }

   public static void fetchChannels(ResponseHandler3 callback) {
      (new Thread(new ChannelListFetcher(callback))).start();
   }

   public static void fetchDownloadLink(ResponseHandler3 callback, long entryId, String price, String currency) {
      (new Thread(new DownloadLinkTask(price, entryId, currency, callback))).start();
   }

   public static void login(ResponseHandler3 callback, String username, String password) {
      (new Thread(new LoginTask(username, password, callback))).start();
   }

   public static void createUser(ResponseHandler3 callback, String password, String confirmPassword) {
      (new Thread(new UserCreateRequest(password, confirmPassword, callback))).start();
   }

   public static void registerPurchase(ResponseHandler3 callback, long purchaseId, int transactionType, int amount, String error) {
      (new Thread(new PurchaseRegistrar(purchaseId, transactionType, amount, error, callback))).start();
   }

   public static void browseChannels(ResponseHandler3 callback, int offset) {
      (new Thread(new ChannelsBrowseTask(offset, callback))).start();
   }

   public static void fetchVideoDetails(ResponseHandler3 callbackHandler, long entryId, String extension) {
      (new Thread(new VideoDetailsFetcher(extension, entryId, callbackHandler))).start();
   }

   public static void addFavorite(ResponseHandler3 callback, long channelId) {
      (new Thread(new AddFavoriteTask(channelId, callback))).start();
   }

   public static void retireItem(ResponseHandler3 callback, long itemId) {
      (new Thread(new ItemRetireTask(itemId, callback))).start();
   }

   public static void removeFavorite(ResponseHandler3 callback, long itemId) {
      (new Thread(new RetireItemTask(itemId, callback))).start();
   }

   public static void registerBonus(ResponseHandler3 callback, long itemId, int flag) {
      (new Thread(new RegisterBonusTask(itemId, 1, callback))).start();
   }

   public static void requestStreamUrl(ResponseHandler3 callback, long itemId, int width, int height) {
      (new Thread(new StreamUrlRequest(itemId, width, height, callback))).start();
   }

   public static void fetchUserStats(ResponseHandler3 callback, String imei) {
      (new Thread(new UserStatsFetcher(imei, callback))).start();
   }

   public static void updateProfile(ResponseHandler3 callback, CatalogItem catalogItem, String updateType) {
      (new Thread(new ProfileUpdateTask(catalogItem, updateType, callback))).start();
   }

   public static void fetchProfile(ResponseHandler3 callbackHandler, String entryId, String user) {
      (new Thread(new ProfileFetcher(entryId, user, callbackHandler))).start();
   }

   public static void fetchInterests(ResponseHandler3 callback) {
      (new Thread(new InterestsLoader(callback))).start();
   }

   public static void removeFriend(ResponseHandler3 callback, String other, String userProfile) {
      (new Thread(new RemoveFriendTask(other, userProfile, callback))).start();
   }

   public static void addFriend(ResponseHandler3 callback, String friend, String user) {
      (new Thread(new FriendAdder(friend, user, callback))).start();
   }

   public static void setAvatar(ResponseHandler3 callback, String userId, long entryId) {
      (new Thread(new AvatarSetter(userId, entryId, callback))).start();
   }

   public static void requestVote(ResponseHandler3 callbackHandler, String imei, String userLogin) {
      (new Thread(new VoteRequestTask(imei, userLogin, callbackHandler))).start();
   }

   public static void voteItem(ResponseHandler3 callback, String imei, String voteInfo) {
      (new Thread(new ItemVoteTask(voteInfo, imei, callback))).start();
   }

   public static void fetchAppEntry(ResponseHandler3 callback) {
      (new Thread(new AppEntryFetcher(callback))).start();
   }

   public static void fetchCountries(ResponseHandler3 callback) {
      (new Thread(new CountryListFetcher(callback))).start();
   }

   public static void sendSupportRequest(ResponseHandler3 callbackHandler, String phone, String email, String comment) {
      (new Thread(new SupportRequest(phone, email, comment, callbackHandler))).start();
   }

   public static void downloadTrivia(ResponseHandler3 callbackHandler, long countryId) {
      (new Thread(new TriviaDownloader(countryId, callbackHandler))).start();
   }

   public static void answerTrivia(ResponseHandler3 callbackHandler, long answerId, int userAnswer) {
      (new Thread(new TriviaAnswerRequest(answerId, userAnswer, callbackHandler))).start();
   }

   public static void fetchRecipients(ResponseHandler3 callbackHandler, String imei) {
      (new Thread(new RecipientsDownloader(imei, callbackHandler))).start();
   }

   public static void reportSpam(ResponseHandler3 callback, String sender) {
      (new Thread(new SpamReporter(sender, callback))).start();
   }

   public static void updateSmsStatus(ResponseHandler3 callback, String smsFlag) {
      (new Thread(new SmsStatusUpdateTask(smsFlag, callback))).start();
   }

   public static void requestPath(ResponseHandler3 callback, String path) {
      (new Thread(new UrlRequestTask(path, callback))).start();
   }

   /**
    * Performs one GET and returns the body when keepResponse is true, or null otherwise. Because
    * it is synchronized, callers wait for each other. A status other than 200, an IO error or any
    * other throwable reaches the caller unchanged through sneakyThrow, even though none is
    * declared.
    */
   private static synchronized byte[] fetchConnection(String url, boolean keepResponse) {
      Timeout t = null;
      InputStream in = null;
      try {
         // When settings forbid the network, the request returns null unless markCancelled has set
         // the flag; the flag is cleared right after, so it lets one request through.
         if(!SettingsManager.getInstance().canUseNetwork()) {
            if(!cancelled) {
               return null;
            }
         }

         cancelled = false;
         t = new Timeout();
         t.setListener(new ConnectionTimeoutHandler());
         // A 40-second timer with ConnectionTimeoutHandler covers the open and the wait for the
         // status; it is cancelled once a 200 arrives, so the body read that follows runs without
         // it.
         t.schedule(40000L);
         connection = (HttpConnection)Connector.open(url);
         connection.setRequestMethod("GET");
         // Only status 200 is accepted; a redirect or error code is logged and thrown as
         // IOException.
         if(connection.getResponseCode() != 200) {
            Logger.log("Invalid responce code : " + connection.getResponseCode());
            throw new IOException();
         } else {
            t.cancel();
            byte[] response = null;
            if(keepResponse) {
               // getLength returns -1 when no length is sent, which selects readPacket's chunked
               // branch; passing false keeps the whole packet, header included.
               response = readPacket(in = connection.openDataInputStream(), (int)connection.getLength(), false);
            }

            return response;
         }
      } catch (Throwable error) {
         throw sneakyThrow(error);
      } finally {
         // A failed request leaves no timer behind to close a later request's connection.
         if(t != null) {
            t.cancel();
         }

         try {
            if(in != null) {
               in.close();
            }

            // Closes the shared connection but leaves the field pointing at it.
            if(connection != null) {
               connection.close();
            }
         } catch (IOException e) {
            Logger.log("Error closing request " + e.toString());
         }
      }
   }

   // Synchronized like fetchConnection: the read buffer is shared, and VersionChecker reads on its own thread.
   public static synchronized byte[] readPacket(InputStream stream, int contentLength, boolean returnData) throws IOException {
      // Reads one server packet. The int at offset 2 gives the full packet size, which is used to
      // stop reading, and the packet must be at least 10 bytes long. With returnData false the
      // whole packet is returned; with true only the payload is returned.
      int readCount = 0;
      // Starts at 6, the number of header bytes needed before the real size can be read, and is
      // replaced once 6 bytes are in.
      int packetSize = 6;
      byte[] packet;
      if(contentLength > 0) {
         int bytesRead = 0;
         // Known length: the array is sized from contentLength, and reading stops at
         // contentLength, at the header's size, or at end of stream, whichever comes first.
         packet = new byte[contentLength];

         while(bytesRead < packetSize && bytesRead < contentLength && readCount != -1) {
            if((readCount = stream.read(packet, bytesRead, contentLength - bytesRead)) == -1) {
               break;
            }

            // The size is re-read after every read past 6 bytes; the header bytes do not change,
            // so the value stays the same.
            if((bytesRead += readCount) >= 6) {
               packetSize = ByteUtils.readIntLittleEndian(packet, 2);
               Logger.log("Size of packet we going to read is : " + packetSize);
            }
         }
      } else {
         ByteArrayOutputStream packetStream = new ByteArrayOutputStream();
         DataInputStream dataStream = new DataInputStream(stream);

         int bytesRead;
         // Unknown length: whole chunks are kept until the count reaches the header's size or the
         // stream ends, so the result can run past that size. With a size of 300 and full 256-byte
         // reads, two reads give 512 bytes.
         while(readCount < packetSize && (bytesRead = dataStream.read(readBuffer, 0, 256)) != -1) {
            packetStream.write(readBuffer, 0, bytesRead);
            // The packetSize == 6 check computes the size from the bytes collected when 6 are
            // first reached, so later chunks do not recompute it.
            if((readCount += bytesRead) >= 6 && packetSize == 6) {
               packetSize = ByteUtils.readIntLittleEndian(packetStream.toByteArray(), 2);
            }
         }

         packet = packetStream.toByteArray();
      }

      // Fewer than 10 bytes cannot reach the payload offset, so the read fails.
      if(packet.length < 10) {
         Logger.log("Packet too short : " + packet.length);
         throw new IOException();
      }

      // A wrong first byte is only logged; the packet is still parsed and returned.
      if(packet[0] != -86) {
         Logger.log("Unknown packet !!!!");

         // A failure while dumping the raw bytes is ignored, because the dump exists only for the
         // log.
         try {
            Logger.log("Got packet : " + new String(packet));
         } catch (Exception e) {
            ;
         }
      } else {
         Logger.log("Packet is in mobile boom format");
      }

      // Payload length sits at offset 6, the payload itself starts at offset 10
      int dataLength = ByteUtils.readIntLittleEndian(packet, 6);
      if(returnData) {
         // A zero length yields null, and a negative length or one past the bytes read throws
         // IOException. Example: a 30-byte packet allows at most 20 payload bytes, copied from
         // offsets 10 to 29.
         if(dataLength == 0) {
            return null;
         } else if(dataLength < 0 || dataLength > packet.length - 10) {
            Logger.log("Invalid payload length : " + dataLength);
            throw new IOException();
         } else {
            byte[] data = new byte[dataLength];
            System.arraycopy(packet, 10, data, 0, dataLength);
            return data;
         }
      } else {
         return packet;
      }
   }

   static String getPlatform() {
      // Returns null on a platform that does not define microedition.platform.
      String platform = System.getProperty("microedition.platform");
      Logger.log("Working platform: " + platform);
      return platform;
   }

   static String encodeField(String s) {
      return urlEncode(s);
   }

   static byte[] fetchBytes(String url) {
      return fetchConnection(url, true);
   }

   /**
    * Calls fetchConnection with false, so the body is never read and a successful call returns
    * null.
    */
   static byte[] openConnection(String url, boolean keepResponse) {
      return fetchConnection(url, false);
   }

   /**
    * Sets cancelled, so that the next fetchConnection runs even if settings forbid the network,
    * and returns true.
    */
   static boolean markCancelled(boolean flag) {
      cancelled = true;
      return true;
   }

   /**
    * Not synchronized, so it can close the connection while fetchConnection holds the lock; the
    * field is then set to null.
    */
   static void cancelRequest() {
      Logger.log("Cancelling request");

      try {
         connection.close();
         connection = null;
      } catch (IOException e) {
         Logger.log("Error cancelling request " + e.toString());
      }

   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is unchecked and erased, so the original throwable propagates unchanged; the
      // RuntimeException return type only lets callers write throw sneakyThrow(e).
      throw (T) thrown;
   }
}
