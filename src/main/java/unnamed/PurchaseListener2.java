/*
 * Handles the answer to a purchase confirmation for one item. On the Upload command it buys
 * through BillingManager with the stored token and, on success, queues the item for download via
 * its StoreController.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class PurchaseListener2 implements ActionHandler {
    private final StoreController owner;
    private final FeedItem item;
    private final String token;

    PurchaseListener2(StoreController o, FeedItem itm, String tok) {
        owner = o;
        item = itm;
        token = tok;
    }

    public final void onCommand(Command c, ListItem2 th) {
        // The dialog is popped on every command; only its Yes starts a purchase.
        FireCanvas.getInstance((Display) null).popLayer();
        if( c== CommandRegistry.getInstance().getUploadCommand()) {
            try {
            	BillingManager.purchase(item.getId(), item.getSlot(), item.getType(), token); 
            	// A successful purchase queues the download and returns without any popup.
            	StoreController.addToDownloadQueue(owner, item);
            	return;
            }catch(ErrorCodeException exc) {
            	// Code 7 still queues the download but also shows popup string 23.
            	if( exc.getCode() == 7) {
                    StoreController.addToDownloadQueue(owner, item);
                    FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(
                    		ResourceStrings.getInstance().getString(23), null);
                    return;            		
            	} else
            	if(exc.getCode() == 8) {
            		Logger.log("Online registration is required. Skipping purchase.");
            		return;
            	}
            }
           	
        	// Reached only for error codes other than 7 and 8, since every success path returns
        	// earlier.
        	String msg = ResourceStrings.getInstance().getString(299);
             FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(msg, null);           
        }
    }
}
