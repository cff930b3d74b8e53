/*
 * Lets the user write a message and send it by HTTP POST, to recipients picked from a
 * server-supplied list or to one preset recipient, or as a comment on an item when an item id is
 * set. The constructor lays out a recipients line, subject and body; the send command checks body
 * and recipients, shows a progress layer through runInBackground and starts a thread running
 * AsyncTaskRunnable. sendMessage builds the request, stores a copy in MessageInbox and reports the
 * result unless cancelSend has set sendCancelled meanwhile. The static helpers taking a
 * MessageComposer serve the callback objects that fetch recipients and return the user's choice.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;

public final class MessageComposer extends ListScreen implements ActionHandler
{
	/**
	 * Shown by the back command and after a send whose result is reported.
	 */
	private final ListScreen previousScreen;
	private final ImageTextPanel subjectField;
	private final ImageTextPanel bodyField;
	private final PagedMenu form;
	
	private final Command backCommand;
	private final Command sendCommand;
	/**
	 * Cleared before each send or recipients fetch; once cancelSend sets it, sendMessage neither
	 * pops the layer nor shows any result.
	 */
	private boolean sendCancelled;
	
	/**
	 * Null until the first good recipients reply, then kept, so the server is asked only once.
	 */
	private CatalogItem[] recipients;
	/**
	 * Preset to one entry when a channel id is given, otherwise null until a choice is stored
	 * through setSelectedRecipients.
	 */
	private Vector selectedRecipients;
	private MultiSelectForm recipientsList;
	
	/**
	 * 0 sends a plain message; any other value makes sendMessage post a comment on that item.
	 */
	private long itemId = 0;
	
	private final String channelId;
	
	/**
	 * Same as the three-argument constructor with isReply false.
	 */
	public MessageComposer(ListScreen origin, String channelId)
	{
		this(origin, channelId, false);
	}

	public MessageComposer(ListScreen prev, String channelId, boolean isReply)
	{
		setTitle(ResourceStrings.getInstance().getString(253));
		
		previousScreen = prev;
		this.channelId = channelId;
		
		form = new PagedMenu(ResourceStrings.getInstance().getString(296));
		form.setExitFlags(true, false);
		form.setCommandListenerFor(new TagCommandListener( this ));
				
		// Without a channel id the recipients line shows string 164 formatted with 0 and gets the
		// select command for picking; with one, the line shows the id and it becomes the only
		// recipient.
		if (this.channelId == null)
		{
			form.addItem(ResourceStrings.getInstance().getFormattedString(164,
					"0"), null);
			form.setCommand(CommandRegistry.getInstance().getSelectCommand());
		}
		else
		{
			form.addItem(this.channelId, null);
			selectedRecipients = new Vector();
			CatalogItem item = new CatalogItem();
			item.setLink(this.channelId);
			selectedRecipients.addElement(item);
		}
		
		backCommand = CommandRegistry.getInstance().getInfoCommand();
		sendCommand = new Command(ResourceStrings.getInstance().getString(148), Command.BACK, 1);
				
		bodyField = MobilBoom.createTitle(null);
		subjectField = MobilBoom.createTitle(null);
		
		if (isReply)
			subjectField.setText("Re:");
		
		bodyField.setTextWidth(1024);
				
		setCommand(backCommand);
		setCommand(sendCommand);
		
		reset();
		
		addItem(form);
		addItem(new ImageTextPanel(ResourceStrings.getInstance().getString(285)));
		addItem(subjectField);
		addItem(new ImageTextPanel(ResourceStrings.getInstance().getString(169) + ": "));
		addItem(bodyField);
		
		setCommandListenerFor(this);
	}
	
	/**
	 * Null keeps the current subject, such as the "Re:" set for replies.
	 */
	public final void setSubject(String sub)
	{
		if (sub != null)
			this.subjectField.setText(sub);
	}
	
	public final void setItemId(long id)
	{
		this.itemId = id;
	}

	public final void onCommand(Command c, ListItem2 view)
	{
		if (c == backCommand)
		{
			MobilBoom.getInstance().showForm(previousScreen);
		}
		else if (c == sendCommand)
		{
			if (bodyField.getText().equals(""))
			{
				showPopup("Empty message body", null);
				return;
			}
			
			// A message needs a recipient, preset by the channel or picked from the list.
			if (selectedRecipients == null || selectedRecipients.size() == 0)
			{
				showPopup(ResourceStrings.getInstance().getFormattedString(164, "0"), null);
				return;
			}
			
			// Cleared before the progress layer appears, so an earlier cancel does not hide this
			// send's result.
			sendCancelled = false;
			MobilBoom.getInstance().runInBackground(new ProceedActionListener( this ));
			
			Thread messageSender = new Thread(new AsyncTaskRunnable( this ));
			messageSender.start();
		}
	}
	
	/**
	 * Needs recipients filled, which openRecipients and onRecipientsReceived ensure; the form is
	 * built on first use and reused, so choices in it stay across openings.
	 */
	private void showRecipients()
	{
		if (recipientsList == null)
		{
			recipientsList = new MultiSelectForm(ResourceStrings.getInstance().getString(325),
					new SearchResultHandler( this ));
	
			for (int i = 0; i < recipients.length; ++i)
			{
				recipientsList.addProfile(recipients[i]);
			}
			
			recipientsList.show();					
			recipientsList.addCommand(CommandRegistry.getInstance().getBackCommand());
		}
		
		MobilBoom.getInstance().showForm(recipientsList);
	}
	
	static void openRecipients(MessageComposer composer)
	{
		// Recipients are fetched from the server only once
		if (composer.recipients == null)
		{
			composer.sendCancelled = false;
			MobilBoom.getInstance().runInBackground(new DismissHandler2(composer));
			NetworkUtil.fetchRecipients(new RecommendationsHandler(composer), SettingsManager.getInstance().getDeviceId());
			return;
		}
		
		composer.showRecipients();
	}
	
	// Always marks the sending as cancelled, whatever is passed in
	static boolean cancelSend(MessageComposer composer, boolean cancelled)
	{
		composer.sendCancelled = true;
		return true;
	}
	
	static void sendMessage(MessageComposer composer)
	{
		ChatMessage message = new ChatMessage();
		message.setSenderNick(RmsStore.getInstance().loadNick());
		message.setDate(Calendar.getInstance().getTime());
		// The cast keeps only the low 32 bits of the millisecond time, so the id can be negative.
		message.setId((int) message.getDate().getTime());
		message.setRecipients(composer.selectedRecipients);
		message.setType(2);
		message.markRead(true);
		
		StringBuffer users = new StringBuffer();
		
		// Recipients are joined with a trailing comma, for example "a,b,". The last comma is
		// removed below; the send command is refused without recipients, so there is one.
		for (int i = 0; i < composer.selectedRecipients.size(); i++)
		{
			users.append(composer.selectedRecipients.elementAt(i).toString());
			users.append(",");
		}
		
		String host = SettingsManager.serverPath;
		String url;
		
		// An itemId of 0 means a plain message. Any other value posts a comment on that item.
		if (composer.itemId == 0)
		{
			url = "http://" + host + "/Messaging/SendMessage.ashx?"
					+ "ClientVersion=" + 110 + "&AppID=" + 1 + "&Imei="
					+ SettingsManager.getInstance().getRegistrationId() + "&DeviceType=1&MCC="
					+ SettingsManager.mobileCountryCode + "&vimei=" + SettingsManager.getInstance().getDeviceId()
					+ "&Lang=" + SettingsManager.getInstance().getLanguage();
		}
		else
		{
			url = "http://" + host + "/Upload/CommentItem.ashx?"
					+ "ClientVersion=" + 110 + "&AppID=" + 1 + "&Imei="
					+ SettingsManager.getInstance().getRegistrationId() + "&DeviceType=1&MCC="
					+ SettingsManager.mobileCountryCode + "&vimei=" + SettingsManager.getInstance().getDeviceId()
					+ "&ItemId=" + composer.itemId + "&Lang=" + SettingsManager.getInstance().getLanguage();
		}
		
		Logger.log(url);
		
		StringBuffer postData = new StringBuffer();
		postData.append("User=");
		// deleteCharAt drops the trailing comma left by the loop, then the whole list is
		// URL-encoded as one value.
		postData.append(NetworkUtil.urlEncode(users.deleteCharAt(users.length() - 1).toString()));
		postData.append("&Subject=");
		postData.append(NetworkUtil.urlEncode(composer.subjectField.getText()));
		message.setSubject(composer.subjectField.getText());
		postData.append("&Message=");
		postData.append(NetworkUtil.urlEncode(composer.bodyField.getText()));
		// The form body ends in CRLF; for a comment a second ItemId field and CRLF follow, and the
		// item id is in the URL too.
		postData.append("\r\n");
		message.setText(composer.bodyField.getText());
		
		if (composer.itemId != 0)
		{
			postData.append("&ItemId=");
			postData.append(composer.itemId);
			postData.append("\r\n");
		}
		
		// Added before the request is made, so the message is in the inbox even when sending
		// fails.
		MessageInbox.getInstance().add(message);
		
		HttpConnection connection = null;
		
		try
		{
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Both the length and the written body come from getBytes with the default encoding,
			// so they match.
			connection.setRequestProperty("Content-Length", "" + postData.toString().getBytes().length);
			
			DataOutputStream stream = connection.openDataOutputStream();
			stream.write(postData.toString().getBytes());
			
			byte[] answer = NetworkUtil.readPacket(connection.openInputStream(), 0, false);
			
			// When cancelled, the reply is still read but nothing is shown.
			if (!composer.sendCancelled)
			{
				FireCanvas.getInstance(null).popLayer();
				String notice;
				
				// No reply bytes, a non-status reply and a non-zero status code all show string
				// 299; only status code 0 shows string 170.
				if (answer == null)
				{
					Logger.log("Unknown error in sending message");
					notice = ResourceStrings.getInstance().getString(299);
				}
				else
				{
					Object response = PeerBoxParser.parsePacket(answer);
					
					// A reply that parses to anything other than a status object shows the generic
					// error notice.
					if (!(response instanceof ErrorInfo))
					{
						notice = ResourceStrings.getInstance().getString(299);
					}
					else
					{
						ErrorInfo status = (ErrorInfo) response;
						Logger.log("Server answer code : " + status.getCode() + "  Message: " + status.getMessage());
						
						if (status.getCode() == 0)
						{
							notice = ResourceStrings.getInstance().getString(170);
						}
						else
						{
							notice = ResourceStrings.getInstance().getString(299);
						}
					}
				}
				
				// The notice is shown on whichever panel is current after returning to
				// previousScreen.
				MobilBoom.getInstance().showForm(composer.previousScreen);
				FireCanvas.getInstance(null).getCurrentPanel().showPopup(notice, null);
			}
		}
		catch (Exception e)
		{
			Logger.log("Exception in sending message " + e.toString());
			// A network failure is reported on the composer, so the message can be sent again.
			if (!composer.sendCancelled)
			{
				FireCanvas.getInstance(null).popLayer();
				composer.showPopup(ResourceStrings.getInstance().getString(299), null);
			}
		}
		finally
		{
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (Exception e)
				{
					Logger.log("Can't close connection in send message " + e.toString());
				}
			}
		}
	}
	
	/**
	 * On a null or error reply recipients stays null, so the next openRecipients asks the server
	 * again; otherwise the items become the choice list and the form opens.
	 */
	static void onRecipientsReceived(MessageComposer composer, byte[] data)
	{
		Object response = PeerBoxParser.parsePacket(data);
		
		if (response == null)
		{
			Logger.log("Critical error on receiving recipients");
			return;
		}
		
		if (response instanceof ErrorInfo)
		{
			Logger.log("Error message received: " + ((ErrorInfo) response).getMessage());
			return;
		}
		
		composer.recipients = (CatalogItem[]) ((ItemList) response).items;
		composer.showRecipients();
	}
	
	/**
	 * Replaces the recipient set; an empty Vector still makes the send command refuse to send.
	 */
	static Vector setSelectedRecipients(MessageComposer composer, Vector selected)
	{
		composer.selectedRecipients = selected;
		return selected;
	}
	
	static PagedMenu getForm(MessageComposer composer)
	{
		return composer.form;
	}
	
	static Vector getSelectedRecipients(MessageComposer composer)
	{
		return composer.selectedRecipients;
	}
}
