package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * A chat or inbox message. It is read from, and written to, the "<m=len>...</m>" XML framing
 * produced by toXml.
 */
public final class ChatMessage implements ActionHandler {
  private MessageInbox parentScreen;
  private ListScreen backScreen;
  private CommandListScreen menu;
  private Category task;
  private int type;
  private int id;
  private Date date;
  private int contentType;
  private String imei;
  private String fileName;
  private String hash;
  private int size;
  private int duration;
  private int bitrate;
  private int available;
  private long itemId;
  private String text;
  private String subject;
  private Date expiry;
  private boolean run;
  private boolean isNew = true;
  private ListItem content;
  private String senderNick;
  private String senderUid;
  private Vector recipients;
  private boolean spamReported;
  private boolean unsupported = false;
  private boolean replyDisabled = false;
  private ListScreen screen;

  /**
   * Create new message
   */
  public ChatMessage() {
  }

  /**
   * Parses new message out of the xml packet
   *
   * @param packet
   *          Packet with xml message in it
   * @param offset
   *          Start of xml fragment
   * @param length
   *          Length of xml fragment
   */
  public ChatMessage(byte[] packet, int offset, int length) {
    // Only the first byte of the whole packet is checked, not the byte at offset. Any other format
    // leaves every field at its default.
    if (packet[0] == '<') {
      parse(packet, offset, length);
    } else {
      /* Something else we don't know how to process yet. */
      Logger.log("Message is in unknown format! Skipping...");
    }
  }

  /**
   * Set message recipients to send it to more than one user
   *
   * @param recipients
   *          List of recipients
   */
  public final void setRecipients(Vector recipients) {
    this.recipients = recipients;
  }

  /**
   * Join the recipients list into a string
   *
   * @return recipients, each followed by a space
   */
  public final String joinRecipients() {
    StringBuffer res = new StringBuffer();
    // Throws if the recipients list was never set. Each entry is followed by a space, so the
    // result ends with a trailing space.
    for (int i = 0; i < recipients.size(); i++) {
      res.append(recipients.elementAt(i));
      res.append(" ");
    }
    return res.toString();
  }

  /**
   * Disable replying to this message
   */
  public final void disableReply(boolean isReplyDisabled) {
    // The argument is ignored; this always disables replying.
    this.replyDisabled  = true;
  }

  /**
   * Set message expiry date
   *
   * @param expiry
   *          date when message expires
   */
  public final void setExpiry(Date expiry) {
    this.expiry = expiry;
  }

  /**
   * @return when message expires date
   */
  public final Date getExpiry() {
    return this.expiry;
  }

  /**
   * @return the subject
   */
  public final String getSubject() {
    return subject;
  }

  /**
   * @param subject
   *          the subject to set
   */
  public final void setSubject(String subject) {
    this.subject = subject;
  }

  /**
   * Mark message as run message
   *
   * @param run
   *          true message should run, false otherwise
   */
  public final void setRun(boolean run) {
    this.run = run;
  }

  /**
   * @return true if this message is to run or false otherwise
   */
  public final boolean isRun() {
    return run;
  }

  /**
   * @param senderUid
   *          the senderUid to set
   */
  public final void setSenderUid(String senderUid) {
    this.senderUid = senderUid;
  }

  /**
   * @param senderNick
   *          the senderNick to set
   */
  public final void setSenderNick(String senderNick) {
    this.senderNick = senderNick;
  }

  /**
   * @return the senderNick, or the anonymous user name if there is none
   */
  public final String getSenderNick() {
    // An empty nick counts the same as a missing one.
    if (senderNick == null || senderNick.equals("")) {
      return ResourceStrings.getInstance().getString(25);
    } else {
      return senderNick;
    }
  }

  public final boolean isUnsupported() {
      return unsupported;
  }

  /**
   * Builds profile content if any except message one
   */
  public final void buildContent() {
    // Only type 1 messages get content built.
    if (type != 1) {
      return;
    }
    // When itemId is 0, the content is built from the media fields instead of an item lookup.
    if (itemId != 0) {
      // Content types 5, 10 and 11 become feed items, 6 becomes a ringtone, 7 is flagged
      // unsupported and leaves content null, and any other type becomes a song.
      if (contentType == 5 ||
              contentType == 10 ||
              contentType == 11) {
        FeedItem feeditem = new FeedItem();
        feeditem.setId(itemId);
        feeditem.setContentType(contentType);
        feeditem.setLabel(text);
        content = feeditem;
      } else if (contentType == 6) {
        Ringtone ring = new Ringtone();
        ring.setId(itemId);
        ring.setLabel(text);
        content = ring;
      } else if (contentType == 7) {
        unsupported = true;
        return;
      } else {
        Song song = new Song();
        song.setSongIndex(itemId);
        content = new SongItem(song);
        content.setLabel(text);
      }
    } else {
      MediaItemInfo item = new MediaItemInfo();
      item.setAvailability(available);
      item.setBitrate(bitrate);
      item.setFileName(fileName);
      item.setHash(hash);
      item.setLength(duration);
      item.setSize(size);
      content = item;
    }
  }

  /**
   * @param type
   *          the type to set
   */
  public final void setType(int type) {
    this.type = type;
  }

  /**
   * @param id
   *          the id to set
   */
  public final void setId(int id) {
    this.id = id;
  }

  /**
   * @param date
   *          the date to set
   */
  public final void setDate(Date date) {
    this.date = date;
  }

  /**
   * @param contentType
   *          the contentType to set
   */
  public final void setContentType(int contentType) {
    this.contentType = contentType;
  }

  /**
   * @param imei
   *          the imei to set
   */
  public final void setImei(String imei) {
    this.imei = imei;
  }

  /**
   * @param fileName
   *          the fileName to set
   */
  public final void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * @param hash
   *          the hash to set
   */
  public final void setHash(String hash) {
    this.hash = hash;
  }

  /**
   * @param size
   *          the size to set
   */
  public final void setSize(int size) {
    this.size = size;
  }

  /**
   * @param length
   *          the duration to set
   */
  public final void setDuration(int length) {
    duration = length;
  }

  /**
   * @param bitrate
   *          the bitrate to set
   */
  public final void setBitrate(int bitrate) {
    this.bitrate = bitrate;
  }

  /**
   * @param available
   *          the available to set
   */
  public final void setAvailable(int available) {
    this.available = available;
  }

  /**
   * @param itemId
   *          the itemId to set
   */
  public final void setItemId(long itemId) {
    this.itemId = itemId;
  }

  /**
   * @param text
   *          the text to set
   */
  public final void setText(String text) {
    this.text = text;
  }

  /**
   * Mark message as read
   */
  public final void markRead(boolean isNew) {
    // The argument is ignored; this always marks the message read.
    this.isNew = false;
  }

  /**
   * @return the type
   */
  public final int getType() {
    return type;
  }

  /**
   * @return the date
   */
  public final Date getDate() {
    return date;
  }

  /**
   * @return the contentType
   */
  public final int getContentType() {
    return contentType;
  }

  /**
   * @return the itemId
   */
  public final long getItemId() {
    return itemId;
  }

  /**
   * @return true if message not read yet otherwise false
   */
  public final boolean isNew() {
    return isNew;
  }

  /**
   * @return Profile content or null if message doesn't have one
   */
  public final ListItem getContent() {
    return content;
  }

  private static void openTag(StringBuffer buffer, String tag) {
    buffer.append("<"); //$NON-NLS-1$
    buffer.append(tag);
    buffer.append(">"); //$NON-NLS-1$
  }

  private static void closeTag(StringBuffer buffer, String tag) {
    buffer.append("<"); //$NON-NLS-1$
    buffer.append("/"); //$NON-NLS-1$
    buffer.append(tag);
    buffer.append(">"); //$NON-NLS-1$
  }

  /**
   * Markup characters in text values are escaped, and parse unescapes them. A null date throws.
   */
  public final String toXml() {
    int length;
    StringBuffer xml = new StringBuffer();
    openTag(xml, "tp");
    xml.append(type);
    closeTag(xml, "tp");
    openTag(xml, "id");
    xml.append(id);
    closeTag(xml, "id");
    openTag(xml, "date");
    xml.append(date.getTime());
    closeTag(xml, "date");
    openTag(xml, "ct");
    xml.append(contentType);
    closeTag(xml, "ct");
    // Missing, empty or zero optional fields are left out, and parse then leaves them at their
    // defaults.
    if (imei != null) {
      openTag(xml, "imei");
      xml.append(PacketBuilder.escape(imei));
      closeTag(xml, "imei");
    }
    if (senderUid != null) {
      openTag(xml, "senderuid");
      xml.append(PacketBuilder.escape(senderUid));
      closeTag(xml, "senderuid");
    }
    if (senderNick != null) {
      openTag(xml, "sendernick");
      xml.append(PacketBuilder.escape(senderNick));
      closeTag(xml, "sendernick");
    }
    if (fileName != null && !fileName.equals("")) { //$NON-NLS-1$
      openTag(xml, "fname");
      xml.append(PacketBuilder.escape(fileName));
      closeTag(xml, "fname");
    }
    if (hash != null && !hash.equals("")) { //$NON-NLS-1$
      openTag(xml, "hash");
      xml.append(PacketBuilder.escape(hash));
      closeTag(xml, "hash");
    }
    if (size != 0) {
      openTag(xml, "size");
      xml.append(size);
      closeTag(xml, "size");
    }
    if (duration != 0) {
      openTag(xml, "dur");
      xml.append(duration);
      closeTag(xml, "dur");
    }
    if (bitrate != 0) {
      openTag(xml, "bit");
      xml.append(bitrate);
      closeTag(xml, "bit");
    }
    if (available != 0) {
      openTag(xml, "avail");
      xml.append(available);
      closeTag(xml, "avail");
    }
    if (itemId != 0) {
      openTag(xml, "iid");
      xml.append(itemId);
      closeTag(xml, "iid");
    }
    if (text != null) {
      openTag(xml, "txt");
      xml.append(PacketBuilder.escape(text));
      closeTag(xml, "txt");
    }
    openTag(xml, "new");
    xml.append(isNew);
    closeTag(xml, "new");
    if (subject != null) {
      openTag(xml, "subj");
      xml.append(PacketBuilder.escape(subject));
      closeTag(xml, "subj");
    }
    if (expiry != null) {
      openTag(xml, "expdat");
      xml.append(expiry.getTime());
      closeTag(xml, "expdat");
    }
    openTag(xml, "run");
    xml.append(run);
    closeTag(xml, "run");
    if (recipients != null) {
      openTag(xml, "recip");
      // Each recipient is followed by ';', which is the separator that splitRecipients expects
      // when reading the list back.
      for (int i = 0; i < recipients.size(); i++) {
        xml.append(PacketBuilder.escape(String.valueOf(recipients.elementAt(i))));
        xml.append(";");
      }
      closeTag(xml, "recip");
    }

    /* Let's also calculate the utf-8 length */
    try {
      // The prefix holds the UTF-8 byte length of the body. For example, a body of 100 ASCII
      // characters plus one two-byte character gives "<m=102>". If encoding fails, the character
      // count is used instead.
      length = xml.toString().getBytes("UTF-8").length;
    } catch (Exception e) {
      length = xml.toString().length();
      Logger.log("Error getting UTF size, using ascii");
    }
    // The length prefix is not written in UTF-8 bytes; it is the decimal number only.
    return "<m=" + length + ">" + xml.toString() + "</m>";
  }

  private void parse(byte[] packet, int offset, int len) {
    try {
      String pack = new String(packet, offset, len, "UTF-8");
      int start = 0;
      XmlTag tag;
      // Tags are read in sequence, with no nesting and no attributes.
      while ((tag = TagParser.parseTag(pack, start)) != null) {
        /* Skip both tag names, the value and the tag brackets */
        start = start + (tag.name.length() << 1) + tag.value.length() + 5;
        if (tag.name.equals("tp")) {
          type = Integer.parseInt(tag.value);
        } else if (tag.name.equals("id")) {
          id = Integer.parseInt(tag.value);
        } else if (tag.name.equals("date")) {
          date = new Date(Long.parseLong(tag.value));
        } else if (tag.name.equals("ct")) {
          contentType = Integer.parseInt(tag.value);
        } else if (tag.name.equals("imei")) {
          imei = unescape(tag.value);
        } else if (tag.name.equals("fname")) {
          fileName = unescape(tag.value);
        } else if (tag.name.equals("hash")) {
          hash = unescape(tag.value);
        } else if (tag.name.equals("size")) {
          size = Integer.parseInt(tag.value);
        } else if (tag.name.equals("dur")) {
          duration = Integer.parseInt(tag.value);
        } else if (tag.name.equals("bit")) {
          bitrate = Integer.parseInt(tag.value);
        } else if (tag.name.equals("avail")) {
          available = Integer.parseInt(tag.value);
        } else if (tag.name.equals("iid")) {
          // iid is parsed as an int, so ids outside the int range throw, even though the field is
          // a long.
          itemId = Integer.parseInt(tag.value);
        } else if (tag.name.equals("txt")) {
          text = unescape(tag.value);
        } else if (tag.name.equals("new")) {
          isNew = tag.value.equalsIgnoreCase("true");
        } else if (tag.name.equals("senderuid")) {
          senderUid = unescape(tag.value);
        } else if (tag.name.equals("sendernick")) {
          senderNick = unescape(tag.value);
        } else if (tag.name.equals("subj")) {
          subject = unescape(tag.value);
        } else if (tag.name.equals("run")) {
          run = tag.value.equalsIgnoreCase("true"); //$NON-NLS-1$
        } else if (tag.name.equals("expdat")) {
          expiry = new Date(Long.parseLong(tag.value));
        } else if (tag.name.equals("recip")) {
          recipients = splitRecipients(unescape(tag.value));
        } else {
          Logger.log("Error in xml ! Unknown tag is found : " + tag.name
            + "  - " + tag.value);
        }
      }
      // Content is built only after every tag has been read. Any parse exception skips this, and
      // the message stays partly filled in.
      buildContent();
    } catch (Exception e) {
      Logger.log("Error in message loading " + e.toString());
    }
  }

  /**
   * Reverses PacketBuilder.escape; any other '&' is kept as it is.
   */
  private static String unescape(String value) {
    StringBuffer res = new StringBuffer();
    int i = 0;
    while (i < value.length()) {
      if (value.startsWith("&amp;", i)) { //$NON-NLS-1$
        res.append('&');
        i += 5;
      } else if (value.startsWith("&lt;", i)) { //$NON-NLS-1$
        res.append('<');
        i += 4;
      } else if (value.startsWith("&gt;", i)) { //$NON-NLS-1$
        res.append('>');
        i += 4;
      } else {
        res.append(value.charAt(i));
        i++;
      }
    }
    return res.toString();
  }

  private static Vector splitRecipients(String value) {
    Vector recs = new Vector();
    int cur_pos = 0;
    // Every entry must end with ';'. A final entry without one makes indexOf return -1 and
    // substring throws. A single trailing character is never read.
    while (cur_pos < value.length() - 1) {
      recs.addElement(value.substring(cur_pos, value.indexOf(";", cur_pos)));
      cur_pos = value.indexOf(";", cur_pos) + 1;
    }
    return recs;
  }

  /**
   * Show this message
   *
   * @param backScreen
   *          back screen ready to reload
   * @param allowShow
   *          Allow menu item to show (media) message content
   * @param allowGo
   *          Allow menu item to transfere to the source of this article
   */
  public final void show(MessageInbox parentScreen, boolean allowShow, boolean allowGo,
    ListScreen backScreen) {
    this.parentScreen = parentScreen;
    this.backScreen = backScreen;
    // Types 3 and 4, and type 2 after its nick is forced, open the detail view. Type 1 attaches
    // commands to the content, and type 5 goes through reportSpamRequest. Any other type does
    // nothing.
    if (!(type == 3 || type == 4)) {
      if (type == 1) {
        /* Send message to profile viewer */
        if (itemId != 0L
          && (contentType != 5 && contentType != 10)) {
          content.addCommands(
            new Command[] {
              CommandRegistry.getInstance().getBuyCommand(), /* Buy content */
              allowShow ? parentScreen.getViewCommand() : null,
              allowGo ? parentScreen.getOpenLinkCommand() : null,
              CommandRegistry.getInstance().getBackCommand() },
            new CommandDispatcher(this));
        } else {
          content.addCommands(
            new Command[] {
              CommandRegistry.getInstance().getFreeCommand(), /* Download content */
              allowShow ? parentScreen.getViewCommand() : null,
              allowGo ? parentScreen.getOpenLinkCommand() : null,
              CommandRegistry.getInstance().getBackCommand() },
            new CommandDispatcher(this));
        }
      } else if (type == 2) {
        /* It's from Mobilboom we can't answer that */
        senderNick = "PeerBox";
        showDetail(parentScreen, allowShow, allowGo);
      } else if (type == 5) {
        reportSpamRequest(parentScreen, allowShow, allowGo );
      }
    } else {
      showDetail(parentScreen, allowShow, allowGo );
    }
  }

  public final void onCommand(Command command, ListItem2 item) {
    if (command == CommandRegistry.getInstance().getInfoCommand()) {
      if (backScreen != null) {
        MobilBoom.getInstance().showForm(backScreen);
      } else {
        MobilBoom.getInstance().showForm(parentScreen);
      }
    } else if (command == CommandRegistry.getInstance().getBackCommand()) {
      String senderString;
      String screenTitle;
      // The screen title and the sender label depend on the message type, and unknown types use
      // the same label as type 2.
      switch (type) {
      case 1:
        screenTitle = getSenderNick();
        senderString = ResourceStrings.getInstance().getString(102);
        break;
      case 2: // from mobilboom
        screenTitle = "PeerBox";
        senderString = ResourceStrings.getInstance().getString(292);
        break;
      case 3:
        screenTitle = getSenderNick();
        senderString = ResourceStrings.getInstance().getString(203);
        break;
      case 4:
        screenTitle = getSenderNick();
        senderString = ResourceStrings.getInstance().getString(192);
        break;
      default:
        screenTitle = getSenderNick();
        senderString = ResourceStrings.getInstance().getString(292);
        break;
      }
      Calendar calendar = Calendar.getInstance();
      // The date is shown as day/month/year with a one-based month. Fields are not zero-padded, so
      // 9:05 appears as 9:5.
      calendar.setTime(date);
      FireCanvas.getInstance(null).getCurrentPanel()
        .showPopup(
          ResourceStrings.getInstance().getString(254)
          + " " + screenTitle
          + "\n"
          + ResourceStrings.getInstance().getString(67)
          + ": " + calendar.get(Calendar.DAY_OF_MONTH) + "/"
          + (calendar.get(Calendar.MONTH) + 1) + "/"
          + calendar.get(Calendar.YEAR)
          + "\n"
          + ResourceStrings.getInstance().getString(294)
          + ": " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
          + calendar.get(Calendar.MINUTE) + ":"
          + calendar.get(Calendar.SECOND) + "\n"
          + ResourceStrings.getInstance().getString(75)
          + senderString, null);
    } else if (command == CommandRegistry.getInstance().getMoveCommand()) { // reply
      // The network permission is checked before any reply screen opens.
      if (!SettingsManager.getInstance().canUseNetwork()) {
        /* Warn user about costs */
        MobilBoom.showErrorNotice();
      } else {
        ListScreen last = FireCanvas.getInstance(null).getCurrentPanel();
        String nick = RmsStore.getInstance().loadNick();
        // Replying needs a saved nick. Without one, the login form runs first and its handler
        // replies later.
        if (nick != null) {
          reply(last);
        } else {
          LoginForm form = new LoginForm(new ResultHandler(this, last));
          MobilBoom.getInstance().showForm(form);
        }
      }
    } else if (command == CommandRegistry.getInstance().getDetailsCommand()) { // details
      FireCanvas.getInstance(null).setPanel(menu);
    } else if (command == CommandRegistry.getInstance().getNextCommand()) {
      /* Show warning */
      MobilBoom.getInstance().showAlert(
        ResourceStrings.getInstance().getString(327),
        null, new SpamReportConfirmListener(this));
    } else if (parentScreen != null) {
      parentScreen.onCommand(command, item);
    }
  }

  private void showDetail(MessageInbox parentScreen, boolean allowShow,
    boolean allowGo ) {
    this.parentScreen = parentScreen;
    // The detail screen is built once and reused on later views.
    if (screen != null) {
      MobilBoom.getInstance().showForm(screen);
      return;
    }
    /* Create detail view */
    screen = new ListScreen();
    screen.setTitle(ResourceStrings.getInstance().getString(169));
    // Messages from PeerBox or from the anonymous name get plain sender text instead of a
    // selectable sender link.
    if (getSenderNick().equals("PeerBox")
      || getSenderNick().equals(
        ResourceStrings.getInstance().getString(25))) {
      /* It's from Mobilboom we can't answer that */
      screen.addItem(new ImageTextPanel(ResourceStrings.getInstance()
        .getString(254)
        + " " + getSenderNick()));
    } else {
      /* Normal message add sender link */
      PagedMenu from = new PagedMenu(ResourceStrings.getInstance().getString(254));
      from.setCommand(CommandRegistry.getInstance().getSelectCommand());
      from.addItem(getSenderNick(), null);
      from.setExitFlags(true, true);
      from.setCommandListenerFor(new ActionCommandListener(this));
      screen.addItem(from);
    }
    screen.addItem(new ImageTextPanel(ResourceStrings.getInstance().getString(285)
      + subject));
    ImageTextPanel message = new ImageTextPanel(text);
    message.showSelection(true);
    message.setBackgroundColor(new Integer(0xffffff));
    screen.addItem(message);
    screen.setCommand(CommandRegistry.getInstance().getInfoCommand());
    screen.setCommand(CommandRegistry.getInstance().getDetailsCommand());
    menu = new CommandListScreen();
    // Reply and spam-report commands are offered only when replying is enabled and the sender is
    // not PeerBox.
    if (!replyDisabled && !getSenderNick().equals("PeerBox")) {
      /* Cannot reply if message is from peerbox */
      menu.addCommandItem(CommandRegistry.getInstance().getMoveCommand());
      menu.addCommandItem(CommandRegistry.getInstance().getNextCommand());
    }

    if (allowShow) {
      menu.addCommandItem(parentScreen.getViewCommand());
    }

    if (allowGo) {
      menu.addCommandItem(parentScreen.getOpenLinkCommand());
    }
    menu.addCommandItem(CommandRegistry.getInstance().getBackCommand());

    menu.setCommandListenerFor(this);
    screen.setCommandListenerFor(this);
    MobilBoom.getInstance().showForm(screen);
  }

  static void startConversation(final ChatMessage chatMessage) {
    // senderNick is read directly, not through getSenderNick, so a null nick throws here.
    if (chatMessage.senderNick.equals(ResourceStrings.getInstance().getString(25))) {
      ListScreen last = FireCanvas.getInstance(null).getCurrentPanel();
      last.showPopup(ResourceStrings.getInstance().getString(218),null);
      return;
    }

    chatMessage.spamReported = false;
    Thread t = new Thread(new ProfileCreateTask(chatMessage));
    t.start();

  }//end startConversation

  /**
   * Reply to the message we are viewing
   * @param last
   */
  private void reply(ListScreen last) {
    MessageComposer composer = new MessageComposer(last, getSenderNick(), true);
    composer.setSubject("Re: " + subject);
    MobilBoom.getInstance().showForm(composer);
  }

  /**
   * Show message body for run messages
   *
   * @param allowShow
   *          Allow show in details menu
   * @param allowGo
   *          Allow source of this in details menu
   */
  private void reportSpamRequest(final MessageInbox parentScreen, boolean allowShow,
    boolean allowGo) {
    // The item is fetched only the first time. After a task has been assigned, its result is
    // reused.
    if (task == null) {
      spamReported = false;
      MobilBoom.getInstance().runInBackground(new ExitCommandListener4(this));
      NetworkUtil.downloadTrivia(new TriviaDownloadCallback(this,parentScreen,allowShow,allowGo), itemId);
    } else {
      task.open(parentScreen);
    }
  }

  /**
   * Reports an item for being spam
   */
  static void sendSpamReport(ChatMessage message){
    MobilBoom.getInstance().runInBackground(new BackCommandListener(message));
    // The flag is cleared before posting, so handleSpamResponse shows its popup unless
    // markSpamReported sets the flag first.
    message.spamReported = false;
    NetworkUtil.reportSpam(new SpamReportForwarder(message), "" + message.id);
  }//next

  static void handleSpamResponse(ChatMessage message, byte[] result){
    // Once the flag is set, any late answer is ignored.
    if (!message.spamReported) {
      FireCanvas.getInstance(null).popLayer();
      String errorStr;
      if (result == null) {
        Logger.log("Unknown error in reporting spam");
        errorStr = ResourceStrings.getInstance().getString(299);
      } else {
        ErrorInfo error = (ErrorInfo) PeerBoxParser.parsePacket(result);
        Logger.log("Server answer Code : " + error.getCode() + "  Message: "
          + error.getMessage());
        if (error.getCode() == 0) {
          errorStr = ResourceStrings.getInstance().getString(328);
        } else {
          errorStr = ResourceStrings.getInstance().getString(299);
        }
      }
      FireCanvas.getInstance(null).getCurrentPanel().showPopup(errorStr, null);
    }
  }//end handleSpamResponse

  /* Accessors used by the message's listener classes */

  static ListScreen backScreenOf(ChatMessage message) {
    return message.backScreen;
  }

  static MessageInbox parentScreenOf(ChatMessage message) {
    return message.parentScreen;
  }

  static void replyFrom(ChatMessage message, ListScreen last) {
    message.reply(last);
  }

  static String senderNickOf(ChatMessage message) {
    return message.senderNick;
  }

  static ListScreen screenOf(ChatMessage message) {
    return message.screen;
  }

  /**
   * The reported argument is ignored; this always sets the flag to true.
   */
  static boolean markSpamReported(ChatMessage message, boolean reported) {
    message.spamReported = true;
    return true;
  }

  static Category assignTask(ChatMessage message, Category task) {
    message.task = task;
    return task;
  }

  static long itemIdOf(ChatMessage message) {
    return message.itemId;
  }

  static Category taskOf(ChatMessage message) {
    return message.task;
  }

  static void reportSpamRequestFor(ChatMessage message, MessageInbox parentScreen,
    boolean allowShow, boolean allowGo) {
    message.reportSpamRequest(parentScreen, allowShow, allowGo);
  }

  public final String toString() {
    return subject;
  }
}
