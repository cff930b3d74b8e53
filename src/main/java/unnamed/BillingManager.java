/*
 * Runs the purchase flow for content items. purchase and requestRegistration send a request
 * through NetworkUtil.registerPurchase and then poll lastResult every 50 ms until handleResponse
 * records an outcome. A successful reply is handled in one of three ways: an "http" reply opens an
 * online registration prompt, "0" uses up an update credit, and any other text is sent as an SMS
 * to the number held in products[0]. requestRegistration can instead park the reply as a
 * PostponedPayment in RmsStore, which completePendingPurchase sends later. setProducts must run
 * before any purchase, because every path reads products[0].
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class BillingManager
{
  /**
   * Only slot 0 is ever read or written. Its name is the SMS destination number, its value starts
   * the message text and its code identifies the product.
   */
  private static ParamTable[] products;
  /**
   * -1 means no response yet. handleResponse sets 0 for success, an ErrorInfo code for a server
   * error, or 1 when the response can't be parsed. Each waiting caller resets it to -1 after
   * reading it.
   */
  private static int lastResult;
  /**
   * Text of the last successful server reply. sendPurchaseSms reads it and then clears it to "".
   */
  private static String lastReply;
  /**
   * Payment postponed by requestRegistration, or reloaded from RmsStore when the class loads. It
   * is cleared only after its SMS is sent.
   */
  private static PostponedPayment pendingPurchase;
  private static boolean purchaseDone;

  /**
   * Blocks the calling thread until the server answers. handleResponse is not synchronized, so it
   * can still set lastResult while this method holds the class lock. Empty or null credentials
   * show string 65, report code 0 and return false without any request.
   */
  public static synchronized boolean purchase(
  long productId, int flag,
  int type, String credentials)
  throws ErrorCodeException
  {
    if ((credentials == null) || credentials.equals(""))
    {
    	ResourceStrings.getInstance();
    reportSmsError(
      ResourceStrings.getString(65), 0, true, null);
      return false;
    }
    NetworkUtil.registerPurchase(new DataHandler(), 
    productId, type, products[0].getCode(),
    credentials);
    // There is no timeout, so a response that never arrives keeps this loop running. Interrupts
    // are swallowed.
    while (lastResult == -1)
    {
      try
      {
        Thread.sleep(50L);
      }
      catch (Exception localException)
      {
      }
    }
    int status = lastResult;
    // Resetting to -1 makes the next request wait for its own response rather than reuse this one.
    lastResult = -1;
    if (status == 0)
    {
      return sendPurchaseSms(productId, flag);
    }
    throw new ErrorCodeException(status);
  }

  /**
   * Uses the product field found at the item's level as the code and sends the request with the
   * fixed type 251. On success the reply is stored as a pending payment instead of being sent at
   * once.
   */
  public static synchronized boolean requestRegistration(
  FeedItem item)
  throws ErrorCodeException
  {
    String code;
    if ((code = getProductField(item.getLevel())) != null && !code.equals(""))
    {
      NetworkUtil.registerPurchase(new DataHandler(), 
      item.getId(), 251, products[0].getCode(),
      code);
      while (lastResult == -1)
      {
        try
        {
          Thread.sleep(50L);
        }
        catch (Exception localException)
        {
        }
      }
      int responseCode = lastResult;
      lastResult = -1;
      if (responseCode == 0)
      {
        // A registration link closes the current layer, asks the user to open the link and ends
        // the purchase with code 8.
        if (lastReply.startsWith("http"))
        {
          Logger.
            log("Registration request recived : " + lastReply);
          FireCanvas.getInstance((Display)null).popLayer();
          promptRegistration(lastReply);
          throw new ErrorCodeException(8);
        }
        pendingPurchase = new PostponedPayment();
        pendingPurchase.itemId = item.getId();
        pendingPurchase.payload = lastReply;
        pendingPurchase.itemType = item.getType();
        // purchaseDone stays false, so isIdle keeps reporting true until completePendingPurchase
        // starts sending.
        purchaseDone = false;
        return true;
      }
      throw new ErrorCodeException(responseCode);
    }
    ResourceStrings.getInstance();
    reportSmsError(
      ResourceStrings.getString(65), 0, true, null);
    return false;
  }

  /**
   * Saves the payment before sending, so the stored record survives if sending fails. Both the
   * saved copy and the field are cleared only when sendPurchaseSms returns true. lastReply is
   * restored because sendPurchaseSms takes its message from there. With nothing pending it returns
   * true.
   */
  public static boolean completePendingPurchase()
  throws ErrorCodeException
  {
    if (pendingPurchase == null)
    {
      return true;
    }
    purchaseDone = true;
    RmsStore.getInstance().savePostponedPayment(pendingPurchase);
    lastReply = pendingPurchase.payload;
    if (sendPurchaseSms(pendingPurchase.itemId, pendingPurchase.
      itemType))
    {
      RmsStore.getInstance().savePostponedPayment(null);
      pendingPurchase = null;
      return true;
    }
    return false;
  }

  /**
   * Returns false only while a pending payment exists with purchaseDone true. That happens after a
   * saved payment is loaded at class init, or after completePendingPurchase failed to send.
   */
  public static boolean isIdle()
  {
    if ((pendingPurchase == null) || !purchaseDone)
    {
      return true;
    }
    return false;
  }

  /**
   * Takes the reply from lastReply. The method declares no checked exceptions, so the registration
   * case throws code 8 through sneakyThrow. A product named "free" counts as paid without sending
   * anything.
   */
  private static synchronized boolean sendPurchaseSms(
  long itemId, int itemType)
  {
    String messageText = lastReply;
    lastReply = "";
    // A "0" reply sends no message and lowers the stored update count by one.
    if (messageText.equals("0"))
    {
      SettingsManager.getInstance().
        setUpdateCount(SettingsManager.getInstance().
        getUpdateCount() - 1);
      return true;
    }
    if (messageText.startsWith("http"))
    {
      Logger.log(
      "Registration request recived : " + messageText);
      FireCanvas.getInstance((Display)null).popLayer();
      promptRegistration(messageText);
      throw sneakyThrow(new ErrorCodeException(8));
    }
    MessageConnection connection = null;
    try
    {
      Logger.log("Buy request in Billing Manager");
      if (products[0].getName().equalsIgnoreCase("free"))
      {
        return true;
      }
      // Space-separated fields in a fixed order: product value, registration id, item id, MCC,
      // MNC, product code, item type and the server reply. For item 42 and type 1, the text reads
      // "<value> <regId> 42 <mcc> <mnc> <code> 1 <reply>".
      String smsText = products[0].getValue() + " " + 
      SettingsManager.getInstance().getRegistrationId() + " " + 
      itemId + " "+ 
        SettingsManager.mobileCountryCode + " " + 
        SettingsManager.mobileNetworkCode + " " + 
      products[0].getCode() + " " + itemType + " " + messageText;
      String to = "sms://" + products[0].getName();
      Logger.log("Sending message to : " + to);
      Logger.log("Going to send message : " + smsText);
      connection = (MessageConnection)Connector.open(to);
      TextMessage msg = (TextMessage)connection.newMessage("text");
      msg.setAddress(to);
      msg.setPayloadText(smsText);
      connection.send(msg);
      Logger.log("Message sent");
      // Reports status "2" for a sent message, together with the destination number and the server
      // reply.
      NetworkUtil.reportSms("2", products[0].getName(), messageText);
      return true;
    }
    catch (SecurityException se)
    {
      // A denied SMS permission shows string 30 and reports code 5, then falls through to return
      // false.
      Logger.log(" Billing Manager error : " + se.toString());
      String errMsg = ResourceStrings.getInstance().getString(30);
      reportSmsError(errMsg, 5, true, messageText);
    }
    catch (IOException ex)
    {
      // A connection or sending failure shows string 87 and reports code 6.
      Logger.log(" Billing Manager error : " + ex.toString());
      String errMsg = ResourceStrings.getInstance().getString(87);
      reportSmsError(errMsg, 6, true, messageText);
    }
    finally
    {
      // Closes the connection on every path, including after a successful send. A failed close is
      // only logged.
      try
      {
        if (connection != null)
        {
          connection.close();
        }
      }
      catch (IOException ex)
      {
        Logger.log(
        "Can't close sms connection ! " + ex.toString());
      }
    }
    return false;
  }

  /**
   * The bonus count is stored as a decimal string, so a non-numeric value makes parseInt throw
   * NumberFormatException.
   */
  public static void addBonusPoints(int num)
  {
    int totalPoints = 
    Integer.parseInt(SettingsManager.getInstance().getBonusSongs()) + 
      num;
    SettingsManager.getInstance().setBonusSongs(totalPoints + "");
  }

  /**
   * Decrements and stores the count only when it is above zero, so the count never goes negative
   * here. For a stored value of "3" it saves "2" and returns true.
   */
  public static boolean consumeBonusPoint()
  {
    int bonusPoints = 
    Integer.parseInt(SettingsManager.getInstance().getBonusSongs());
    if (bonusPoints > 0)
    {
      Logger.
        log("Decreasing number of bonus points : " + 
        --bonusPoints);
      SettingsManager.getInstance().setBonusSongs(bonusPoints + "");
      return true;
    }
    return false;
  }

  /**
   * Shows the message on the current panel and reports the error code with the destination number.
   * It needs products to be set, because it reads products[0].
   */
  private static void reportSmsError(
  String errorMessage, int errorCode, boolean hasConnectionError,
  String serverMessage)
  {
    FireCanvas.getInstance((Display)null).getCurrentPanel().
      showPopup(errorMessage, null);
    NetworkUtil.reportSms(errorCode + "", products[0].getName(), 
    serverMessage);
  }

  /**
   * Allocates the array on the first call only. Each call replaces slot 0, so earlier tables are
   * not kept.
   */
  public static void setProducts(ParamTable records)
  {
    if (products == null)
    {
      products = new ParamTable[4];
    }
    int i;
    switch (i = products.length)
    {
    case 0:
      ParamTable[] tempRecords = new ParamTable[i << 1];
      System.arraycopy(products, 0, tempRecords, 0, products.length);
      break;
      
    default:
      
    }
    products[0] = records;
  }

  /**
   * Returns "" when no products are set. The identifier is narrowed to a byte, so values above 127
   * wrap around; for example, 200 becomes -56.
   */
  public static String getProductField(int identifier)
  {
    if ((products == null) || (products.length == 0))
    {
      return "";
    }
    return products[0].find((byte)identifier);
  }

  private static void promptRegistration(String url)
  {
    MobilBoom.getInstance().showAlert(
    "Online registration is required, Proceed ?", null,
    new UrlOpener(url));
  }

  /**
   * Sets lastReply before lastResult, which is the field the waiting loops poll. Any parse
   * exception is logged with the raw payload and recorded as status 1.
   */
  static void handleResponse(byte[] payload)
  {
    try
    {
      Object data;
      if ((data = 
        PeerBoxParser.parsePacket(payload)) == null)
      {
        Logger.
          log("Can't receive purchase info from server. Don't know what to do");
        lastResult = 1;
        return;
      }
      if (!(data instanceof ErrorInfo))
      {
        lastReply = data.toString();
        lastResult = 0;
      }
      else
      {
        lastResult = 
        ((ErrorInfo)data).getCode();
      }
    }
    catch (Exception ex)
    {
      Logger.
        log("Handler panic ! Illegal responce is received :" + 
        new String(payload));
      lastResult = 1;
    }
  }

  // Lets a checked exception leave a method that does not declare it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast is unchecked and erased at runtime, so the original exception object is thrown
    // unchanged.
    throw (T)thrown;
  }

  /**
   * Sets lastResult to -1 so the first request waits for its response. purchaseDone is true, so a
   * payment reloaded from RmsStore makes isIdle return false until completePendingPurchase clears
   * it.
   */
  static
  {
    Integer.parseInt(SettingsManager.getInstance().getBonusSongs());
    lastResult = -1;
    pendingPurchase = RmsStore.getInstance().loadPostponedPayment();
    purchaseDone = true;
  }
}
