/*
 * Callback for a recipient pick. It always brings the message composer back on screen. When the
 * returned Vector is non-empty, it stores it as the selected recipients and replaces the form's
 * contents with one line reporting their count.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.util.Vector;

final class SearchResultHandler implements Callback {
	private final MessageComposer owner;

	SearchResultHandler(final MessageComposer owner) {
		this.owner = owner;
	}

	public void onResult(final Vector results) {
		MobilBoom.getInstance().showForm(owner);

		if (results != null && results.size() > 0) {
			MessageComposer.setSelectedRecipients(owner, results);

			MessageComposer.getForm(owner).clear();
			MessageComposer.getForm(owner).addItem(ResourceStrings.getInstance().getFormattedString(164,
			        MessageComposer.getSelectedRecipients(owner).size() + ""),
			        null);

			// A null or empty result leaves the earlier selection and form untouched; with 3
			// recipients, the formatted line gets "3".
			owner.layoutItem(MessageComposer.getForm(owner));
		}
	}
}
