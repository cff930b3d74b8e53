package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

/**
 * Friend and vote requests on other users, and the notice shown when the user is not logged in.
 */
final class SocialActions {

    static void showNotLoggedIn(ListScreen owner) {
        owner.showPopup(ResourceStrings.getString(134), null);
    }

    static void addFriend(String nick, ListScreen owner) {
        String deviceId = SettingsManager.getInstance().getDeviceId();
        if (deviceId == null) {
            showNotLoggedIn(owner);
            return;
        }
        MobilBoom.getInstance().runInBackground(new ExitCommandListener3());
        NetworkUtil.addFriend(new ByteResponseHandler(owner), deviceId, nick);
    }

    static void voteForUser(CatalogItem profile, ProfileDetailsForm owner) {
        MobilBoom.getInstance().runInBackground(new ExitCommandListener3());
        NetworkUtil.requestVote(new ResponseHandler2(owner, profile),
                SettingsManager.getInstance().getDeviceId(), profile.getLink());
    }

    /**
     * Shows the server's answer, or the generic error when nothing came back.
     */
    static void onAddFriendResult(byte[] data, ListScreen owner) {
        FireCanvas.getInstance(null).popLayer();
        String message;
        if (data == null) {
            message = ResourceStrings.getString(299);
        } else {
            message = ((ErrorInfo) PeerBoxParser.parsePacket(data)).getMessage();
        }
        owner.showPopup(message, null);
    }

    /**
     * Code 0 counts the vote on the profile, 9 and 8 have their own messages, and the rest get the
     * generic one.
     */
    static void onVoteResult(byte[] data, ListScreen owner, CatalogItem profile) {
        FireCanvas.getInstance(null).popLayer();
        String message;
        if (data == null) {
            message = ResourceStrings.getString(299);
        } else {
            ErrorInfo errorInfo = (ErrorInfo) PeerBoxParser.parsePacket(data);
            if (errorInfo.getCode() == 0) {
                message = ResourceStrings.getString(317);
                profile.incrementDownloads();
                profile.refreshMenu(true);
            } else if (errorInfo.getCode() == 9) {
                message = ResourceStrings.getString(251);
            } else if (errorInfo.getCode() == 8) {
                message = ResourceStrings.getString(78);
            } else {
                message = ResourceStrings.getString(299);
            }
        }
        // The vote is chosen from the profile's options menu: the profile is shown again, with
        // the answer.
        MobilBoom.getInstance().showForm(owner);
        owner.showPopup(message, null);
    }
}
