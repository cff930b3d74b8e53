/*
 * Decodes binary response packets held in a byte array into model objects and settings for the
 * client. parsePacket reads a header (a marker byte, a type byte and a four-byte length), then
 * hands the same DataInputStream to one parse method chosen by type; each reads its fields in a
 * fixed order, and some read further headers and nested sub-packets. Every read helper shares one
 * static scratch buffer and one reusable ByteSlice, so one parse must finish before another
 * starts, and image bytes must be used before the next read. Several parsers write straight into
 * SettingsManager and BillingManager as well as returning objects. Most declared lengths and
 * counts pass through checkCount, which rejects any larger than the bytes left in the packet.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.dalnotia.peerbox.core.SettingsManager;

/**
 * All members are static and parsePacket is the only public one, so every parse starts there and
 * runs on the shared buffers below.
 */
public final class PeerBoxParser
{
	/**
	 * Scratch buffer for every read helper. A length larger than it replaces it with a bigger
	 * array, and it is never shrunk, so after a large string or image it keeps that size. Strings
	 * are copied out by new String, but image bytes are handed out by reference into this array.
	 */
	private static byte[] parseBuffer = new byte[1400];
		
	/**
	 * One ByteSlice reused by every readImageBytes call and repointed at parseBuffer each time, so
	 * a returned slice is valid only until the next read by any helper; every caller turns it into
	 * an Image at once for that reason.
	 */
	private static final ByteSlice imageSlice = new ByteSlice(null);
	
	/**
	 * Returns null for a null buffer, a bad header or an unknown type; otherwise the result's
	 * class depends on the type (type 2 gives Song[], type 14 a Vector of ChatMessage, type 16 a
	 * bare Object), so callers must cast by type. The header's declared length is not consulted;
	 * each parser reads its own field layout from what follows.
	 */
	public static Object parsePacket(byte[] buffer) {
		if( buffer == null ) return null;
		
		Object res = null;
		
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
		
		final ValueHolder header = readPacketHeader(in);
		
		if (null == header)
			return null;
				
		switch (header.getValue())
		{
			case 1:
				res = parseAllCatalogs(in);
				break;
			case 2:
				res = parseSongs(in);
				break;
			case 12:
				res = parseBufferString(in);
				break;
			case 7:
				res = parseErrorMessage(in);
				break;
			case 5:
				res = parseListData(in);
				break;
			case 6:
				res = parseAlbum(in);
				break;
			case 10:
				res = parseAlbumArtists(in);
				break;
			case 14:
				res = parseMessages(in);
				break;
			case 34:
				res = parseVideoList(in);
				break;
			case 33:
				res = parseBrowseList(in);
				break;
			case 36:
				res = parseRating(in);
				break;
			case 32:
				res = parseChannelsRoot(in);
				break;
			case 49:
				res = parseRingtoneRoot(in);
				break;
			case 50:
				res = parseRingtoneList(in);
				break;
			case 16:
				res = parseAppEntry(in);
				break;
			case 37:
				res = parseUserProfiles(in);
				break;
			case 17:
				res = parseInterests(in);
				break;
			case 18:
				res = parseStringPairs(in);
				break;
			case 38:
				res = parseUserStats(in);
				break;
			case 66:
				res = parseTrivia(in);
				break;
			// An unknown type leaves res null, which is what gets returned.
			default:
		}
		
		// A failure to close is only logged; the parsed result is returned regardless.
		try {
			in.close();
		} catch (final Exception e) {
			Logger.log("exception in closing stream");
		}
		return res;
	}

	/**
	 * Layout: id, size, one byte each for total and position, then a string count and that many
	 * strings. A count below 4 gives null because at least one item must follow the three fixed
	 * strings; a count of 6 gives name, description, image URL and 3 items. A short packet also
	 * gives null.
	 */
	private static Category parseTrivia(final DataInputStream in) {
		try {
			final Category result = new Category((int) readUInt32(in));
			result.setSize((int) readUInt32(in));
			result.setTotal(in.readByte());
			result.setPosition(in.readByte());
			final int stringsCount = checkCount(in, readUInt32(in));
			if(stringsCount < 4) {
				Logger.log("Trivia contains less than 4 strings !");
				return null;
			}
			// three fixed strings, the rest are items
			result.setName(readString(in));
			result.setDescription(readString(in));
			result.setImageUrl(readString(in));
			
			final String[] items = new String[stringsCount - 3];
			for(int i = 0; i < stringsCount - 3; ++i) {
				items[i] = readString(in);
			}
			result.setItems(items);
			return result;
		} catch (final IOException e) {
			Logger.log("Error in parsing trivia question");
		}
		return null;
	}

	/**
	 * Strings alternate name, value, name, value. Both arrays use itemCount, which checkCount has
	 * bounded in the first allocation. Any IOException, including a short read part-way through,
	 * discards the pairs and returns null.
	 */
	private static StringPairs parseStringPairs(final DataInputStream in) {
		final StringPairs result = new StringPairs();
		
		try {
			final int itemCount = (int) readUInt32(in);
			result.values = new String[checkCount(in, itemCount)];
			result.names = new String[itemCount];
			
			for(int i = 0; i < itemCount; ++i) {
				result.names[i] = readString(in);
				result.values[i] = readString(in);
			}
		} catch (final IOException e) {
			return null;
		}
		
		return result;
	}
	
	/**
	 * Expects a size word, then exactly two sub-packets of type 8 (config files, stored in
	 * SettingsManager) or 65 (config entries), then three type-12 strings (country code, network
	 * code, and one read and dropped), then a type-67 block of client settings. Settings are
	 * stored as they are parsed, so a failure part-way leaves the earlier ones applied. Returns a
	 * new Object as a non-null success marker, and null on any exception.
	 */
	private static Object parseAppEntry(final DataInputStream in) {
		try {
			readUInt32(in); // size, unused
			for (int i = 0; i < 2; ++i)
			{
				// A null header makes getValue throw NullPointerException, which the outer catch
				// turns into a null result; a type other than 8 or 65 leaves its body unread, so
				// the next header is read from inside it.
				final ValueHolder header = readPacketHeader(in);				
				switch (header.getValue())
				{
					case 8:{
						final LabelValue[] config_files = parseConfigFiles(in);
						SettingsManager.getInstance().setFiles(config_files);
					} break;
					case 65:{
						parseConfigEntries(in);
					} break;
				}
			}
			
			ValueHolder header = readPacketHeader(in);
			if (12 != header.getValue()) {
				Logger.log("Incorrect packet type is received. Buffer is expected ");
				throw new IOException();
			}
			// parseBufferString returns null on a read error, and trim on null throws; that and a
			// non-numeric string both end in the outer catch and a null result.
			final String mobileCountryCode = parseBufferString(in);
			SettingsManager.mobileCountryCode = Integer.parseInt(mobileCountryCode.trim());
			
			header = readPacketHeader(in);
			if (12 != header.getValue()) {
				Logger.log("Incorrect packet type is received. Buffer is expected ");
				throw new IOException();
			}
			final String mobileNetworkCode = parseBufferString(in);
			SettingsManager.mobileNetworkCode = Integer.parseInt(mobileNetworkCode.trim());
			
			header = readPacketHeader(in);
			if (12 != header.getValue()) {
				Logger.log("Incorrect packet type is received. Buffer is expected ");
				throw new IOException();
			}
			parseBufferString(in);
			
			header = readPacketHeader(in);
			if (67 != header.getValue()) {
				Logger.log("Incorrect packet type is received. PBClientConfig is expected ");
				throw new IOException();
			}

			final int channelId = (int) readUInt32(in);
			SettingsManager.getInstance().channelId = channelId;
			// One byte is read only to move past it to the update count.
			in.readByte();
			final int updateCount = (int) readUInt32(in);
			SettingsManager.getInstance().setUpdateCount(updateCount);
			SettingsManager.maxResults = (int) readUInt32(in); 
			// Only EOFException is tolerated here: if the packet ends before a URL's four-byte
			// length, URLs already read stay applied and the rest keep their current values. A
			// length that is present but exceeds the bytes left makes checkCount throw a plain
			// IOException, which the outer catch turns into a null result.
			try {
				// following three urls are optional
				final String backendUrl = readString(in);
				if (!backendUrl.equals("")) {
					Logger.log("New backend url is received: " + backendUrl);
					SettingsManager.serverPath = backendUrl;
				} else 
					Logger.log("No backend url in packet. Using the default one.");
				final String downloadUrl = readString(in);
				if (!downloadUrl.equals("")) {
					Logger.log("New download url is received: " + downloadUrl);
					SettingsManager.serverHost = downloadUrl;
				} else 
					Logger.log("No download url in packet. Using the default one.");
				final String streamUrl = readString(in);
				if (!streamUrl.equals("")) {
					Logger.log("New stream url is received: " + streamUrl);
					SettingsManager.streamUrl = streamUrl;
				} else 
					Logger.log("No stream url in packet. Using the default one.");				
			} catch (final EOFException e) {		
				Logger.log("No all urls in packet. Using the defaults.");
			}
		} catch (final Exception e) {
			Logger.log("Problem in parsing AppEntry handler: " + e.toString());
			return null;
		} finally {
			// notify waiting thread
			synchronized(SettingsManager.lock) {
				// This runs from the finally block, so a thread waiting on this lock is woken
				// whether parsing succeeded or failed; notifyAll requires holding the monitor,
				// hence the synchronized block.
				SettingsManager.lock.notifyAll();
			}
		}
		return new Object();
	}
	
	/**
	 * Same alternating layout as parseStringPairs, stored in first and second; this one catches
	 * every Exception, not only IOException, and returns null for any.
	 */
	private static StringPair parseInterests(final DataInputStream in) {
		final StringPair result = new StringPair();
		try {
			final int itemCount = (int) readUInt32(in);
			result.first = new String[checkCount(in, itemCount)];
			result.second = new String[itemCount];
			for( int i = 0; i < itemCount; ++i ) {
				result.first[i] = readString(in);
				result.second[i] = readString(in);
			}
		} catch(final Exception e) {
			Logger.log("Critical error in parsing interests");
			return null;
		}
		return result;
	}
	
	/**
	 * The first word goes to count, the second is the number of profiles actually encoded after
	 * it. Per profile: seven strings, downloads and rating words, an icon flag with optional
	 * image, gender, age and marital status bytes, free and purchased flags, and one trailing
	 * byte. Any IOException returns null.
	 */
	private static ItemList parseUserProfiles(final DataInputStream in) {
		ItemList result = null;
		
		try {
			result = new ItemList();
			result.count = (int) readUInt32(in);
			
			// Parse item list itself
    		final int itemCount = (int) readUInt32(in);
			result.items = new CatalogItem[checkCount(in, itemCount)];
			for( int i = 0; i < itemCount; ++i ) {
				final CatalogItem profile = new CatalogItem();
				final DataInputStream dataIn = in;
				
				profile.setName(readString(dataIn));
				profile.setLink(readString(dataIn));
				profile.setCity(readString(dataIn));
				profile.setCountry(readString(dataIn));
				profile.setDescription(readString(dataIn));
				profile.setAbout(readString(dataIn));
				profile.setInterests(readString(dataIn));			
				profile.setDownloads((int)readUInt32(dataIn));
				profile.setRating((int)readUInt32(dataIn));
				// Only the exact value 1 means an image block follows; any other value reads no
				// image bytes.
				final int isIcon = dataIn.readByte();
				if (isIcon == 1) {
					final ByteSlice data = readImageBytes(dataIn);
					// The Image is built before the next read because the slice points into the
					// shared buffer, which later reads overwrite.
					profile.setImage(Image.createImage(data.data, 0, data.length));
				}
				
				// in and dataIn are the same stream, so mixing them keeps a single read position.
				profile.setGender(in.readByte());
				profile.setAge(in.readByte());
				profile.setMaritalStatus(in.readByte());
				profile.setFree((dataIn.readByte() == 1 ? true : false));
				profile.setPurchased((dataIn.readByte() == 1 ? true : false));
				// Every parsed profile is marked selected whatever the data says.
				profile.setSelected(true);
				dataIn.readByte(); // an additional byte
				
				result.items[i] = profile;
			}
		} catch(final IOException e) {
			Logger.log("IOError in parsing user profiles : " + e.toString());
			return null;
		}
		
		return result;
	}
	
	/**
	 * Five consecutive words, each cast to int, so values above 2147483647 come out negative; a
	 * short packet returns null rather than a partial array.
	 */
	private static int[] parseUserStats(final DataInputStream in) {
		int[] result = new int[5];
		try {
			for( int i = 0; i < 5; ++i ) {
				result[i] = (int) readUInt32(in);
			}
		} catch(final IOException e) {
			Logger.log("Error in parsing user stats");
			return null;
		}
		
		return result;
	}
	
	/**
	 * Per ringtone: id word, sequence byte, six date bytes, rank, selected, new and rank-value
	 * bytes, then duration seconds, size, title, artist and a second duration word.
	 */
	private static ItemList parseRingtoneList(final DataInputStream in) {
		ItemList result = null;
		
		try {
			result = new ItemList();
			result.count = (int) readUInt32(in);
			// Parse item list itself
    		final int itemCount = (int) readUInt32(in);
			final Ringtone[] ringtones = new Ringtone[checkCount(in, itemCount)];
			
			for( int i = 0; i < itemCount; ++i ) {
				final Ringtone ringtone = new Ringtone();
				final DataInputStream dataIn = in;
				
				ringtone.setId(readUInt32(dataIn));
				ringtone.setSequence(dataIn.readByte());
				// date and time as text
				final StringBuffer textBuilder = new StringBuffer();
				textBuilder.append(dataIn.readByte());
				textBuilder.append('/');
				textBuilder.append(dataIn.readByte());
				textBuilder.append('/');
				textBuilder.append(dataIn.readByte());
				textBuilder.append(' ');
				textBuilder.append(dataIn.readByte());
				textBuilder.append(':');
				textBuilder.append(dataIn.readByte());
				textBuilder.append(':');
				textBuilder.append(dataIn.readByte());
				ringtone.setSourceUrl(textBuilder.toString());
				
				ringtone.setRank(dataIn.readByte());
				ringtone.setSelected(dataIn.readByte() != 0);
				ringtone.setNewFlag((dataIn.readByte() != 0));
				ringtone.setRankValue(dataIn.readByte());
				ringtone.setDurationSeconds((int)readUInt32(dataIn));
				
				ringtone.setSize(readUInt32(dataIn));
				ringtone.setTitle(readString(dataIn));
				ringtone.setArtist(readString(dataIn));
				ringtone.setDuration((int) readUInt32(dataIn));
				
				ringtones[i] = ringtone;
				ringtones[i].markDetailsLoaded(true);
			}
			result.items = ringtones;
			
		} catch(final IOException e) {
			Logger.log("Error in ringtone list parsing");
			return null;
		}
		
		return result;
	}
	
	/**
	 * Two words in order; a short packet returns null.
	 */
	private static int[] parseRating(final DataInputStream in) {
		final int[] result = new int[2];
		
		try {
			result[0] = (int) readUInt32(in);
		
			result[1] = (int) readUInt32(in);
			
		} catch(final IOException e) {
			Logger.log("Error in rating packet parsing");
			return null;
		}
		
		return result;
	}
	
	/**
	 * A leading word is passed over, then per item: id, one byte, six date bytes, name, two
	 * strings and an optional icon. Only id, name and icon are kept; the rest is read to advance
	 * past it. A short packet returns null.
	 */
	private static ListItem3[] parseBrowseList(final DataInputStream in) {
		ListItem3[] result = null;
		
		try {
			readUInt32(in); // not used by client
			
			final int itemCount = (int) readUInt32(in);
			
			result = new ListItem3[checkCount(in, itemCount)];
			for( int i = 0; i < itemCount; ++i ) {
				final ListItem3 feedItem = new ListItem3();
				final DataInputStream dataIn = in;
				
				feedItem.setId((int) readUInt32(dataIn));
				dataIn.readByte();
				
				final StringBuffer textBuilder = new StringBuffer(); // date text, unused
				textBuilder.append(dataIn.readByte());
				textBuilder.append('/');
				textBuilder.append(dataIn.readByte());
				textBuilder.append('/');
				textBuilder.append(dataIn.readByte());
				textBuilder.append(' ');
				textBuilder.append(dataIn.readByte());
				textBuilder.append(':');
				textBuilder.append(dataIn.readByte());
				textBuilder.append(':');
				textBuilder.append(dataIn.readByte());
				textBuilder.toString();
				
				feedItem.setName(readString(dataIn));
				
				readString(dataIn);
				readString(dataIn);
				
				final int isIcon = dataIn.readByte();
				if (isIcon == 1) {
					final ByteSlice data = readImageBytes(dataIn);
					feedItem.setIcon(Image.createImage(data.data, 0, data.length));
				}
				
				result[i] = feedItem;
			}
			
		} catch(final IOException e) {
			Logger.log("Error in browse parsing");
			return null;
		}
		
		return result;
	}
	
	/**
	 * Code word then message string; the pair is logged before returning, and a short packet
	 * returns null.
	 */
	private static ErrorInfo parseErrorMessage(final DataInputStream in) {
		ErrorInfo result = null;
		
		try {			
			result = new ErrorInfo();
			result.setCode((int) readUInt32(in));
			result.setMessage(readString(in));
			Logger.log("Server message text: " +result.getMessage() + " Code: " + result.getCode());
		} catch(final IOException e) {
			Logger.log("Error in parsing erro message");
			return null;
		}
		return result;
	}
	

	/**
	 * Per item: id, six date bytes, count, big-endian duration and size, hits, a byte, rating and
	 * content type, title, link and word text, optional image, two flags, slot, level, kind,
	 * priority, note, status and a length-prefixed description. A short packet returns null.
	 */
	private static ItemList parseVideoList(final DataInputStream in) {
		ItemList result = null;
		
		try {
			result = new ItemList();
			result.count = (int) readUInt32(in);
			
			// Parse item list itself
    		final int itemCount = (int) readUInt32(in);
			final FeedItem[] feedItems = new FeedItem[checkCount(in, itemCount)];
			for( int i = 0; i < itemCount; ++i ) {
				final FeedItem feedItem = new FeedItem();
				final DataInputStream dataIn = in;
				
				feedItem.setId(readUInt32(dataIn));
				final StringBuffer textBuilder = new StringBuffer(); // date text
				// readByte yields -128..127, so year is always below 2000 and always gets 2000
				// added: byte 24 gives 2024.
				int year = dataIn.readByte(); // year
				if (year < 2000)
					year += 2000;
				final byte month = dataIn.readByte();
				// The third byte comes first in the text, then month, then the full year, then two
				// time bytes; the sixth byte is read and dropped. Bytes 24, 3, 15, 10, 5, 30 give
				// "15/3/2024 10:5", which is stored as the author.
				textBuilder.append(dataIn.readByte());
				textBuilder.append('/');
				textBuilder.append(month);
				textBuilder.append('/');
				textBuilder.append(year);
				textBuilder.append(' ');
				textBuilder.append(dataIn.readByte());
				textBuilder.append(':');
				textBuilder.append(dataIn.readByte());
				dataIn.readByte();
				feedItem.setAuthor(textBuilder.toString());
				
				feedItem.setCount((int) readUInt32(dataIn));
				// Duration and size go through readInt32, big-endian, while the other words are
				// little-endian; the (long) (int) cast on size keeps only the low 32 bits,
				// sign-extended.
				feedItem.setDuration((int) readInt32(dataIn));
				feedItem.setSize((long) (int) readInt32(dataIn));
				feedItem.setHits((int) readUInt32(dataIn));
				dataIn.readByte();
				feedItem.setRating(dataIn.readByte()); // rating
				feedItem.setContentType((int) dataIn.readByte());
				
				feedItem.setTitle(readString(dataIn)); // title
				feedItem.setLink(readString(dataIn));
				feedItem.splitWords(readString(dataIn));

				final int isImage = dataIn.readByte(); // is there an image?
				// Any non-zero flag means an image follows, unlike the profile parser, which needs
				// exactly 1.
				if( isImage != 0 ) {
					final ByteSlice data = readImageBytes(dataIn);
					feedItem.setImage((Image) Image.createImage(data.data, 0, data.length));
				}
				
				feedItem.setFlagged((dataIn.readByte() == 1));
				feedItem.setStarred((dataIn.readByte() == 1));
				feedItem.setSlot((int) readUInt32(dataIn));
				feedItem.setLevel((int) readUInt32(dataIn));
				feedItem.setKind(dataIn.readByte());
				feedItem.setPriority((int) readUInt32(dataIn));
				feedItem.setNote(readString(dataIn));
				feedItem.setStatus(dataIn.readByte());
				
				// The description is kept as raw bytes; its length is bounded by checkCount before
				// the array is allocated.
				final byte[] contentDescription = new byte[checkCount(dataIn, readUInt32(dataIn))];
				dataIn.readFully(contentDescription,0,contentDescription.length);
				feedItem.setDescriptionBytes(contentDescription);
				feedItems[i] = feedItem;
				feedItems[i].setDetailsLoaded(true);
			}
			result.items = feedItems;
		} catch(final IOException e) {
			Logger.log("Error in video list parsing");
			return null;
		}
		
		return result;
	}
	
	/**
	 * Two leading strings are passed over, then a selected id and the categories. Every category
	 * whose id equals selectedId is marked, so none are marked when nothing matches and several
	 * when ids repeat. On a read error the array is dropped and null returned.
	 */
	private static ListEntry[] parseChannelsRoot(final DataInputStream in) {
		ListEntry[] filters = null;
		try {
			// two leading strings, unused
			readString(in);
			readString(in);
			final int selectedId = (int) readUInt32(in);
			final int categoryCount = checkCount(in, readUInt32(in));
			filters = new ListEntry[categoryCount];
			for (int i = 0; i < filters.length; ++i)
			{
				filters[i] = parseCategory(in);
				if (filters[i].getId() == selectedId)
					filters[i].setSelected(true);
			}
			
		} catch (final IOException e) {
			Logger.log("Error in parsing channels root header");
			filters = null;
		}
		return filters;
	}
	
	/**
	 * Reads a category list, then root entries of id, name, description and optional icon, each
	 * wrapped in a MenuEntry. A read error prints the stack trace and returns null, so both lists
	 * are lost.
	 */
	private static VectorPair parseRingtoneRoot(final DataInputStream in) {
		Vector categories;
		Vector rootEntries;
		
		Logger.log("Starting to parse Ringtone root packet");
		try {
			// Parse categories
			int itemCount = (int) readUInt32(in);
			categories = new Vector(checkCount(in, itemCount));
			for( int i = 0; i < itemCount; ++i ) {
				categories.addElement(parseCategory(in));
				Logger.log("Category has been added");
			}
			
			// Parse root items themselves
			itemCount = (int) readUInt32(in);
			rootEntries = new Vector(checkCount(in, itemCount));
			for( int i = 0; i < itemCount; ++i ) {
				final DataInputStream dataIn = in;
				final int id = (int) readUInt32(in); // id
				final String name = readString(dataIn);
				final String description = readString(dataIn);
				final byte hasIcon = dataIn.readByte();
				Image icon = null;
				if( hasIcon != 0 ) {
					final ByteSlice data = readImageBytes(dataIn);
					icon = Image.createImage(data.data, 0, data.length);
				}
				
				rootEntries.addElement(new MenuEntry(id, name, description, icon));
				Logger.log("Root entry has been added");
			}
		} catch (final IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		
		return new VectorPair(categories, rootEntries);
		
	}
	
	/**
	 * Shared by the channels and ringtone root parsers: an id word then a name.
	 */
	private static ListEntry parseCategory(final DataInputStream in) throws IOException {
		
		final int id = (int) readUInt32(in); //ID
		final String name = readString(in); //name
		return new ListEntry(id, name);
	}
	
	
	/**
	 * Always returns a Vector: on a read error it holds every message fully parsed before it. The
	 * message count is only a loop bound, so a count larger than the data ends in an IOException
	 * after the last complete message, which is kept.
	 */
	private static Vector parseMessages(final DataInputStream in) {
		final Vector result = new Vector();
		
		// Offset of the current zone from GMT+2, only logged
		final int serverGMTOffset = TimeZone.getTimeZone("GMT+2").getRawOffset();
		final long timeOffset = Calendar.getInstance().getTimeZone().getRawOffset() - serverGMTOffset;
		Logger.log("Fix for current zone is: " + timeOffset);
				
		try {
			// Get messages count
			final long messagesCount = readUInt32(in);
			
			// Parse messages themselves
			for( int i = 0; i < messagesCount; ++i ) {
				ChatMessage message = null;
				
				final DataInputStream dataIn = in;
				message = new ChatMessage();
				// entrySize counts the whole entry including its own four bytes: those four plus
				// id 4, date 6, type 1 and content type 1 make the 16 subtracted in the skip
				// below.
				final int entrySize =(int) readUInt32(dataIn);
				
				message.setId((int) readUInt32(dataIn));
				
				// Parse date
				final Calendar date = Calendar.getInstance();
				date.set(Calendar.YEAR, 2000 + dataIn.readByte());
				date.set(Calendar.MONTH, dataIn.readByte() - 1);
				date.set(Calendar.DATE, dataIn.readByte());
				date.set(Calendar.HOUR_OF_DAY, dataIn.readByte());
				date.set(Calendar.MINUTE, dataIn.readByte());
				date.set(Calendar.SECOND, dataIn.readByte());
				
				message.setDate(date.getTime());

				Logger.log("Date of message is " + message.getDate().toString());
				message.setType(dataIn.readByte());
				message.setContentType(dataIn.readByte());
				
				if (message.getContentType() > 11 ){
					Logger.log("Skipping message with unknown content type: " + message.getContentType());
					
					// An entrySize of 100 skips 84 bytes, which lands on the next entry's size
					// word; setting message to null keeps it out of the result.
					int skipSize = entrySize - 16;
					dataIn.skipBytes(skipSize);
					message = null;
				}else{
					// The (long) (int) cast makes item ids above 2147483647 negative.
					message.setItemId((long) (int) readUInt32(dataIn));
					message.setImei(readString(dataIn));
					message.setSenderUid(readString(dataIn));
					message.setSenderNick(readString(dataIn));
					message.setText(readString(dataIn));
					
					message.setFileName(readString(dataIn));
					message.setHash(readString(dataIn));
					message.setSize((int) readUInt32(dataIn));
					message.setDuration((int) readUInt32(dataIn));
					message.setBitrate((int) readUInt32(dataIn));
					message.setAvailable((int) readUInt32(dataIn));
					final Calendar expiryDate = Calendar.getInstance();
					expiryDate.set(Calendar.YEAR, 2000 + dataIn.readByte());
					expiryDate.set(Calendar.MONTH, dataIn.readByte() - 1);
					expiryDate.set(Calendar.DATE, dataIn.readByte());
					expiryDate.set(Calendar.HOUR_OF_DAY, dataIn.readByte());
					expiryDate.set(Calendar.MINUTE, dataIn.readByte());
					expiryDate.set(Calendar.SECOND, dataIn.readByte());
					// 2 * 3600 * 1000 is 7200000 ms, which fits in an int, subtracted from the
					// parsed local time.
					message.setExpiry(new Date(expiryDate.getTime().getTime() - 2 * 3600 * 1000)); // Should be 2 hours earlier
					message.setSubject(readString(dataIn));
					dataIn.readByte(); // skip
					message.setRun(dataIn.readByte() == 1);
					dataIn.readByte();
					
					message.buildContent();
				}
				
				if (message != null)
					result.addElement(message);
			}
			Logger.log("");	
		} catch(final IOException e) {
			Logger.log("Error parsing messages : " + e.toString());
		}
		
		return result;
	}
	
	/**
	 * Returns null on a read error instead of throwing, so callers that parse the result as a
	 * number get NumberFormatException (Integer.parseInt) or NullPointerException (trim) rather
	 * than IOException.
	 */
	private static String parseBufferString(final DataInputStream in) {
		Logger.log("parsing Buffer");
		
		String bufferData = null;
		
		try
		{
			bufferData = readString(in);
			Logger.log("bufferData " + bufferData);
		} catch (final IOException e)
		{
			Logger.log("Error in parsing Buffer." + e.toString());
		}
		
		return bufferData;
	}

	/**
	 * Layout: name, song count, item id, icon flag with optional image, then the songs. The album
	 * is returned even after an IOException, partly filled, and is never null. Its songs take the
	 * album's name and carry no icon, unlike those from parseSongs.
	 */
	private static CatalogItem4 parseAlbum(final DataInputStream in) {
		Logger.log("parsing Album");
		
		final CatalogItem4 result = new CatalogItem4();
		
		try
		{
			result.setName(readString(in));
			result.setSongsCount(readUInt32(in));
			result.setItemId(readUInt32(in));
			result.setIsIcon(in.readUnsignedByte());
			if (result.getIsIcon() != 0) {
				final ByteSlice data = readImageBytes(in);
				result.setImageData(Image.createImage(data.data, 0, data.length));
			}
			
			final Song[] children = new Song[checkCount(in, result.getSongsCount())];
			
			for (int i = 0; i < result.getSongsCount(); ++i) {
				children[i] = new Song();
				children[i].setAlbumName(result.getName());
				children[i].setUseIcon(0);
				children[i].setImageData((Image) null);
				children[i].setSongIndex(readUInt32(in));
				children[i].setSongName(readString(in));
				children[i].setArtistName(readString(in));
				children[i].setYear(readUInt32(in));
				children[i].setPriceStr(readShortString(in));	
				children[i].setFileSize(readUInt32(in));
				children[i].setDuration(readUInt32(in));
				children[i].setBitrate(readUInt32(in));
				children[i].setParental(in.readUnsignedByte());
				children[i].setUrl(readString(in));
			}
			result.setChildren(children);
			
			if (ScreenController.debugEnabled) {
				Logger.log("album: " + result.toString());
			}
		} catch (final IOException e)
		{
			Logger.log("Error in parsing Album.");
		}
		
		return result;
	}

	/**
	 * Returns null if the count cannot be read or is out of range, or an array with trailing nulls
	 * if a later entry fails.
	 */
	private static IdName[] parseListData(final DataInputStream in) {
		if (ScreenController.debugEnabled) {
			Logger.log("parsing List Data Array");
		}
		IdName[] result = null;
		
		try
		{
			final long entriesCount = readUInt32(in);
			Logger.log("entriesCount " + entriesCount);
			
			result = new IdName[checkCount(in, entriesCount)];
			for (int i = 0; i < entriesCount; ++i) {
				result[i] = new IdName();
				result[i].setId(readUInt32(in));
				result[i].setName(readString(in));
				Logger.log("list data = " + result.toString());
			}
		} catch (final IOException e)
		{
			Logger.log("Error in parsing List Data Array.");
		}
		return result;
	}

	/**
	 * Each entry holds two type/id/name triples, a promo byte and an image flag with optional
	 * image; errors give null or a partly filled array as in parseListData.
	 */
	private static CatalogItem3[] parseAlbumArtists(final DataInputStream in) {
		if (ScreenController.debugEnabled) {
			Logger.log("parsing Album And Artist Array");
		}
		CatalogItem3[] result = null;
		
		try
		{
			final long entriesCount = readUInt32(in);
			Logger.log("entriesCount " + entriesCount);
			
			result = new CatalogItem3[checkCount(in, entriesCount)];
			for (int i = 0; i < entriesCount; ++i) {
				result[i] = new CatalogItem3();
				result[i].setType(in.readUnsignedByte());
				result[i].setId(readUInt32(in));
				result[i].setName(readString(in));
				result[i].setType2(in.readUnsignedByte());
				result[i].setId2(readUInt32(in));
				result[i].setName2(readString(in));
				result[i].setPromo(in.readUnsignedByte());
				result[i].setImageYes(in.readUnsignedByte());
				if (result[i].getImageYes() != 0) {
					final ByteSlice data = readImageBytes(in);
					result[i].setImageData(Image.createImage(data.data, 0, data.length));
				}
				if (ScreenController.debugEnabled) {
					Logger.log("custom Array: "
							+ result[i].toString());
				}
			}
		} catch (final IOException e)
		{
			Logger.log("Error in parsing Album And Artist Array. " + e);
		}
		return result;
	}
	
	/**
	 * Reads a batch id and a sub-packet count, then that many nested packets; only type 4 adds to
	 * the entries. The batch is returned even after an error.
	 */
	private static ResultBatch parseAllCatalogs(final DataInputStream in) {
		if (ScreenController.debugEnabled) {
			Logger.log("parsing All Catalogs");
		}
		
		final ResultBatch result = new ResultBatch();
		
		try
		{
			result.setBatchId(readUInt32(in));
			
			final long catalogsCount = readUInt32(in);
			if (ScreenController.debugEnabled) {
				Logger.log("waiting catalogs count " + catalogsCount);
			}
			
			int i = 0;
			final Vector entries = new Vector();
			// The post-increment runs the body catalogsCount times: a count of 3 runs with i at 0,
			// 1 and 2.
			while (i++ < catalogsCount) {
				final ValueHolder header = readPacketHeader(in);
				// A header that fails to read ends the loop; entries already parsed are kept.
				if (null == header) {
					break;
				}
				switch (header.getValue()) {
				case 4:{
					entries.addElement(parseRootArrays(in));
					break;
				}
				case 8: {
					// Types 8 and 2 are parsed only to move past their bodies; their results are
					// not kept here.
					parseConfigFiles(in);
					break;
				}
				case 2: {
					parseSongs(in);
					break;
				}
				case 9: {
					// Type 9 has no body read here.
					break;
				}
				case 12: {
					final DataInputStream in1 = in;
					try {
						// The first type-12 string sets mobileCountryCode and raises mobileCountryCodeSet;
						// any later ones set mobileNetworkCode. So the order of these sub-packets matters.
						if (!SettingsManager.mobileCountryCodeSet) {
							SettingsManager.mobileCountryCode = Integer.parseInt(parseBufferString(in1));
							SettingsManager.mobileCountryCodeSet = true;
						} else
							SettingsManager.mobileNetworkCode = Integer.parseInt(parseBufferString(in1));
					} catch (NumberFormatException e1) {
						Logger.log("Can't parse MCC/MNC value");
					}
					break;
				}
				case 65: {
					parseConfigEntries(in);
					break;
				}
				// An unknown type's body is left in the stream and the header length is not used
				// to skip it, so the next header is read from inside that body.
				default: {
					Logger.log("Error in parsing AllCatalogs handler ! Unknown packet is inside :" + header.getValue());
				}
				}
				
			}
			if (ScreenController.debugEnabled) {
				Logger.log("size " + entries.size());
			}
			result.setEntries(entries);
		} catch (final IOException e)
		{
			Logger.log("Error in parsing all catalogs.");
		}
		return result;
	}
	
	/**
	 * Each parameter becomes one ParamTable handed to BillingManager.setProducts at once, one call
	 * per parameter. Per parameter: code, a word, two bytes and a string passed over, name,
	 * default value, then indexed values. Read errors propagate to the caller.
	 */
	private static void parseConfigEntries(final DataInputStream in) throws IOException {
		final int paramsCount = (int) readUInt32(in);
		for(int idx = 0; idx < paramsCount; ++idx) {
			final DataInputStream dataIn = in;
			
			final ParamTable t = new ParamTable();
			t.setCode((int) readUInt32(dataIn));
			readUInt32(dataIn);
			
			dataIn.readByte();
			dataIn.readByte();
			
			readString(dataIn);
			
			final String keycode = readString(dataIn);
			t.setName(keycode);
			
			final String defaultValue = readString(dataIn);
			t.setValue(defaultValue);
			
			final int valuescount = (int) readUInt32(dataIn);
			for(int j = 0; j < valuescount; ++j) {
				// The index is a signed byte, so it ranges -128..127.
				final byte innerIndex = dataIn.readByte(); // index
				final String value = readString(dataIn);
				t.add(innerIndex, value);
			}
			BillingManager.setProducts(t);
		}
	}

	/**
	 * The content type is only logged. rootsCount nested packets follow: type 3 adds an EntryBatch
	 * to the secondary list and type 11 an ItemInfo to the primary one; other types still count
	 * toward rootsCount but their bodies stay unread. The registry is returned even after an
	 * error.
	 */
	private static ItemRegistry parseRootArrays(final DataInputStream in) {
		if (ScreenController.debugEnabled) {
			Logger.log("parsing Root Arrays");
		}

		final ItemRegistry result = new ItemRegistry();
		
		try
		{
			final int contentType = in.readUnsignedByte();
			if (ScreenController.debugEnabled) {
				Logger.log("content type " + contentType);
			}
			
			final long rootsCount = readUInt32(in);
			if (ScreenController.debugEnabled) {
				Logger.log("roots count " + rootsCount);
			}
			
			int i = 0;
			final Vector primaryItems = new Vector();
			final Vector secondaryItems = new Vector();
			while (i < rootsCount) {
				final ValueHolder header = readPacketHeader(in);
				if (null == header) {
					break;
				}
				switch (header.getValue()) {
				case 3:
					secondaryItems.addElement(parseRootArray(in));
					break;
				case 11:
					primaryItems.addElement(parseSection(in));
					break;
				default:
				}
				
				++i;
			}
			result.setSecondaryItems(secondaryItems);
			result.setPrimaryItems(primaryItems);
		} catch (final IOException e)
		{
			Logger.log("Error in parsing Root Arrays.");
		}
	
		return result;
	}

	/**
	 * Unlike album songs, each entry here carries its own album name and ends with an icon flag
	 * and optional image. Returns null if the count fails, else a possibly partly filled array.
	 */
	private static Song[] parseSongs(final DataInputStream in) {
		if (ScreenController.debugEnabled) {
			Logger.log("parsing Songs Array");
		}

		Song[] result = null;
		
		try
		{
			final long songsCount = readUInt32(in);
			result = new Song[checkCount(in, songsCount)];
			if (ScreenController.debugEnabled) {
				Logger.log("songs count " + songsCount);
			}
			
			for (int i = 0; i < songsCount; ++i) {
				result[i] = new Song();
				result[i].setSongIndex(readUInt32(in));
				result[i].setSongName(readString(in));
				result[i].setArtistName(readString(in));
				result[i].setAlbumName(readString(in));
				result[i].setYear(readUInt32(in));
				result[i].setPriceStr(readShortString(in));	
				result[i].setFileSize(readUInt32(in));
				result[i].setDuration(readUInt32(in));
				result[i].setBitrate(readUInt32(in));
				result[i].setParental(in.readUnsignedByte());
				result[i].setUrl(readString(in));
				result[i].setUseIcon(in.readUnsignedByte());
				// The image is present only when the useIcon byte read just before is non-zero; the
				// parental byte does not control it.
				if (result[i].getUseIcon() != 0) {
					final ByteSlice data = readImageBytes(in);
					result[i].setImageData(Image.createImage(data.data, 0, data.length));
				}
				if (ScreenController.debugEnabled) {
					Logger.log("song: " + result[i].toString());
				}
			}
		} catch (final IOException e)
		{
			Logger.log("Error in parsing Songs Array.");
		}
		
		return result;
	}

	/**
	 * The count is an unsigned byte, 0..255; names use a one-byte length and contents a four-byte
	 * one. On error the partly filled array is returned.
	 */
	private static LabelValue[] parseConfigFiles(final DataInputStream in) {
		Logger.log("parsing Config Files");
		
		LabelValue[] result = null;
		
		try
		{
			final int itemsCount = in.readUnsignedByte();
			result = new LabelValue[itemsCount];
			
			for (int i = 0; i < itemsCount; ++i) {
				result[i] = new LabelValue();
				final String fileName = readShortString(in);
				Logger.log("fileName " + fileName);
				result[i].setTitle(fileName);
				final String fileContent = readString(in);
				Logger.log("fileContent " + fileContent);
				result[i].setDescription(fileContent);
			}
		} catch (final IOException e)
		{
			Logger.log("Error in parsing Config Files.");
		}
		
		return result;
	}
	
	/**
	 * An id followed by a tag list; tags are null when the list's flag byte is 0.
	 */
	private static ItemInfo parseSection(final DataInputStream in) {
		if (ScreenController.debugEnabled) {
			Logger.log("parsing Section");
		}
		
		final ItemInfo result = new ItemInfo();
		
		try
		{
			final long catalogId = readUInt32(in);
						
			if (ScreenController.debugEnabled) {
				Logger.log("catalog id " + catalogId);
			}
			result.setItemId(catalogId);
			
			final String[] criteria = readStringList(in);
			result.setTags(criteria);
			
		} catch (final IOException e)
		{
			Logger.log("Error in parsing Section.");
		}
		return result;
	}
	
	/**
	 * Catalog id, entry count, then per entry a size word, a short title and a word list.
	 */
	private static EntryBatch parseRootArray(final DataInputStream in) {
		if (ScreenController.debugEnabled) {
			Logger.log("parsing Root Array");
		}
		
		final EntryBatch result = new EntryBatch();
		
		try
		{
			final long catalogId = readUInt32(in);
						
			if (ScreenController.debugEnabled) {
				Logger.log("catalog id " + catalogId);
			}
			result.setCatalogId(catalogId);
			
			final long rootNumber = readUInt32(in);
			if (ScreenController.debugEnabled) {
				Logger.log("root Number " + rootNumber);
			}
			
			final ItemInfo2[] rootArray = new ItemInfo2[checkCount(in, rootNumber)];
			
			for (int j = 0; j < rootNumber; ++j) {
				rootArray[j] = new ItemInfo2();
				
					final long criterianSize = readUInt32(in);
					if (ScreenController.debugEnabled) {
						Logger.log("criterian Id " + criterianSize);
					}
					rootArray[j].setSize(criterianSize);
					
					String criterianName = readShortString(in);
					if (ScreenController.debugEnabled) {
						Logger.log("criterian name " + criterianName);
					}
					rootArray[j].setTitle(criterianName);
					String[] criteria = readStringList(in);
					rootArray[j].setWords(criteria);
			}
			result.setEntries(rootArray);
		} catch (final IOException e)
		{
			Logger.log("Error in parsing Root Array.");
		}
		return result;
	}
	
	/**
	 * The length is one unsigned byte, 0..255. The buffer starts at 1400 bytes and is only ever
	 * replaced by a larger array, so the growth branch here does not run. new String copies the
	 * bytes out, so reusing the buffer afterwards is harmless; the length counts UTF-8 bytes, not
	 * characters.
	 */
	private static String readShortString(final DataInputStream in) throws IOException {
		final int len = in.readUnsignedByte();
		if (null == parseBuffer || parseBuffer.length < len) {
			Logger.log("Extending parse buffer to: " + len);
			parseBuffer = new byte[len];
		}
		in.readFully(parseBuffer, 0, len);
		return new String(parseBuffer, 0, len, "UTF-8");
	}
	
	/**
	 * The four-byte length is bounded by checkCount, so the buffer grows only as far as the bytes
	 * left in the packet.
	 */
	private static String readString(final DataInputStream in) throws IOException {
		final int len = checkCount(in, readUInt32(in));
		if (null == parseBuffer || parseBuffer.length < len) {
			Logger.log("Extending parse buffer to: " + len);
			parseBuffer = new byte[len];
		}
		in.readFully(parseBuffer, 0, len);
		return new String(parseBuffer, 0, len, "UTF-8");
	}
	
	/**
	 * Returns the shared imageSlice pointing into parseBuffer, not a copy; the next read of any
	 * kind overwrites those bytes.
	 */
	private static ByteSlice readImageBytes(final DataInputStream in) throws IOException {
		final int len = checkCount(in, readUInt32(in));
		if (null == parseBuffer || parseBuffer.length < len) {
			Logger.log("Extending parse buffer to: " + len);
			parseBuffer = new byte[len];
		}
		imageSlice.data = parseBuffer;
		imageSlice.length = len;
		in.readFully(parseBuffer, 0, len);
		return imageSlice;
	}
	
	/**
	 * A flag byte of 0 gives null; otherwise a count and that many short strings follow, and a
	 * count of 0 gives an empty array.
	 */
	private static String[] readStringList(final DataInputStream in) throws IOException {
		final int isPages = in.readUnsignedByte();
		if (ScreenController.debugEnabled) {
			Logger.log("is pages " + isPages);
		}
		if (isPages != 0) {
			final long pagesNumber = readUInt32(in);

			if (ScreenController.debugEnabled) {
				Logger.log("pages Number " + pagesNumber);
			}
			final String[] criteria = new String[checkCount(in, pagesNumber)];
			for ( int j = 0; j < pagesNumber; j++ ) {
					final String pageName = readShortString(in);
					if (ScreenController.debugEnabled) {
						Logger.log("page name = " + pageName);
					}
					criteria[j] = pageName;
			}
			return criteria;
		}
		
		return null;
	}

	/**
	 * The marker byte must be 170, followed by type and length. The marker is consumed even when
	 * wrong, and both a wrong marker and a short read return null.
	 */
	private static ValueHolder readPacketHeader(final DataInputStream in) {
		try {
			final int packetConst = in.readUnsignedByte();
			if (packetConst != 170 ) {
				Logger.log("Not a PeerBox packet");
				return null;
			}
			final int packetType = in.readUnsignedByte();
			if (ScreenController.debugEnabled) {
				Logger.log("packet type = " + Integer.toHexString(packetType));
			}
			
			final long packetLength = readUInt32(in);
			if (ScreenController.debugEnabled) {
				Logger.log("packet length = " + packetLength);
			}
			
			return new ValueHolder(packetType, packetLength);
		} catch (final IOException e)
		{
			Logger.log(e.getMessage());
		}
		return null;
	}
	
	
	
	private static long readUInt32(final DataInputStream istream) throws IOException {
		if ( null == parseBuffer || parseBuffer.length < 4)
    	{
			Logger.log("Extending parse buffer to: " + 4);
    		parseBuffer = new byte[4];
    	}
		istream.readFully(parseBuffer,0,4);
		// Not a variable-length integer: it always consumes exactly four
		// bytes and assembles them little-endian, so bytes 01 02 00 00 give 0x0201 = 513. The
		// result is unsigned and lies in 0..4294967295, which is why it is a long; casting it to
		// int turns values above 2147483647 negative.
		return ((((long) parseBuffer[3] & 0xFFL)<<24) | (((long) parseBuffer[2] & 0xFFL)<<16) | (((long) parseBuffer[1] & 0xFFL)<<8) | (((long) parseBuffer[0] & 0xFFL)));
	}
	
	/**
	 * Rejects a count that is negative or larger than the bytes left: 5000 with 200 bytes
	 * remaining throws. A count cast to int first, such as 0xFFFFFFFF becoming -1, is also
	 * rejected. available here reports the bytes remaining in the underlying byte array.
	 */
	private static int checkCount(final DataInputStream in, final long count) throws IOException {
		if (count < 0 || count > in.available()) {
			throw new IOException("Declared size exceeds packet data: " + count);
		}
		return (int) count;
	}
	
	private static long readInt32(final DataInputStream in) throws IOException {
		if ( null == parseBuffer || parseBuffer.length < 4) {
			Logger.log("Extending parse buffer to: " + 4);
    		parseBuffer = new byte[4];
    	}
		
		in.readFully(parseBuffer, 0, 4);
		
		// Unlike readUInt32, this field is big-endian: the same bytes 01 02 00 00 here give
		// 0x01020000. Both read four bytes, so swapping one for the other keeps the stream aligned
		// but yields a different value.
		return ByteUtils.readIntBigEndian(parseBuffer);
	}
}
