/*
 * Holds one catalog profile: a link that serves as its title and request key, personal fields, an
 * optional image, rating and download counters, and interests stored as a comma-separated id
 * string. setInterests parses that string through AppDataCache into id and name vectors and a
 * space-joined display string. After interestIds is edited, updateSelection rebuilds the string
 * and the names from the cached interest table. addCommands builds the ProfileDetailsForm that
 * refreshMenu rebuilds, and loadDetails fetches the profile by link. The getters for description,
 * city, about, interests and link return "" in place of null.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Represents an item in the catalog
 */
public final class CatalogItem implements CatalogItem2 {

    private String name;
    /**
     * Written through setGender, which stores 2 when given -1, so setGender(-1) makes getGender()
     * return 2; maritalStatus follows the same rule in setMaritalStatus.
     */
    private int gender;
    private int age;
    private String description;
    private int maritalStatus;
    private String country;
    private String about;
    /**
     * Interest ids joined by commas. setInterests stores the caller's string as given, while
     * updateSelection rewrites it with a comma after every id, e.g. "3,7,".
     */
    private String interests;
    private Image image;
    private int downloads;
    private boolean free;
    private boolean purchased;
    private String link;
    /**
     * Cleared by loadDetails and set only by the static setDetailsLoaded, so it reads false from
     * the start of a fetch until that setter runs.
     */
    private boolean detailsLoaded;
    private int rating;
    /**
     * Display form of the interests: each looked-up name followed by one space, e.g. "Music Sport
     * ".
     */
    private String selectedInterests;
    /**
     * Both vectors are created by parseInterests, so they stay null until setInterests has run.
     * setInterests fills them in step, so element i of interestNames is the name looked up for
     * element i of interestIds.
     */
    private Vector<String> interestIds;
    private Vector<String> interestNames;

    private boolean selected = false;
    private String city;
    private boolean visible = true;
    /**
     * Created by addCommands; while it is null, refreshMenu does nothing.
     */
    private ProfileDetailsForm commandMenu;

    public CatalogItem() {
    }

    /**
     * Rebuilds the details form's content only when addCommands has already created the form.
     */
    public final void refreshMenu(boolean close) {
        if (commandMenu != null) {
            commandMenu.buildContent();
        }
    }

    public final int getType() {
        return 20;
    }

    public final int getCount() {
        return 20;
    }

    public final String getTitle() {
        return getLink();
    }

    /**
     * Joins two resource strings with the numbers. For example, rating 4 and 12 downloads give the
     * first string, "4", a space, the second string and "12".
     */
    public final String getSubtitle() {
        StringBuffer sb = new StringBuffer();
        sb.append(ResourceStrings.getInstance().getString(316));
        sb.append(rating);
        sb.append(" ");
        sb.append(ResourceStrings.getInstance().getString(318));
        sb.append(downloads);
        return sb.toString();
    }

    public final Image getImage() {
        return getImageOrDefault();
    }

    /**
     * Each call replaces any earlier form with a new one for this item. It adds every non-null
     * command (a null array adds none), routes the form's commands to menu and starts the form's
     * background load.
     */
    public final void addCommands(Command[] commands, ActionHandler menu) {
        commandMenu = new ProfileDetailsForm(this);
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                if (commands[i] != null) {
                    commandMenu.addMenuCommand(commands[i]);
                }
            }
        }
        commandMenu.setCommandListenerFor(menu);
        commandMenu.startBackgroundLoad();
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void incrementDownloads() {
        this.downloads++;
    }

    /**
     * Clears detailsLoaded, hands a ConfirmCommandListener6 for this item to the platform's
     * runInBackground, then requests the profile for link together with the IMEI read from
     * RmsStore. ProfileResponseHandler receives this item and the caller's callback.
     */
    public final void loadDetails(Object callback) {
        Logger.log("Downloading profile details");
        detailsLoaded = false;
        MobilBoom platform = MobilBoom.getInstance();
        platform.runInBackground(new ConfirmCommandListener6(this));
        NetworkUtil.fetchProfile(new ProfileResponseHandler(this, callback),
                RmsStore.getInstance().loadVideoImei(), link);
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Returns 0 for every CatalogItem.
     */
    public final long getId() {
        return 0;
    }

    public final int getGender() {
        return gender;
    }

    public final void setGender(int gender) {
        if (gender == -1) {
            gender = 2;
        }
        this.gender = gender;
    }

    public final int getAge() {
        return age;
    }

    public final void setAge(int age) {
        this.age = age;
    }

    public final String getDescription() {
        if (description == null) {
            return "";
        }
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final int getMaritalStatus() {
        return maritalStatus;
    }

    public final void setMaritalStatus(int maritalStatus) {
        if (maritalStatus == -1) {
            maritalStatus = 2;
        }

        this.maritalStatus = maritalStatus;
    }

    public final String getCity() {
        if (city == null) {
            return "";
        }
        return city;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getAbout() {
        if (about == null) {
            return "";
        }
        return about;
    }

    public final void setAbout(String about) {
        this.about = about;
    }

    public final String getInterests() {
        if (interests == null) {
            return "";
        }
        return interests;
    }

    public final Vector getInterestIds() {
        return interestIds;
    }

    /**
     * setInterests must have run first, because both vectors are created there. interestNames is
     * emptied before the table check. If the interest table is not cached, the top canvas layer is
     * popped and interests and selectedInterests keep their old values, but interestNames stays
     * empty.
     */
    public final void updateSelection() {
        StringBuffer interestList = new StringBuffer();
        StringBuffer idList = new StringBuffer();
        interestNames.removeAllElements();
        StringPair table = AppDataCache.getInstance().getInterests();
        if (table == null) {
            FireCanvas.getInstance(null).popLayer();
            return;
        }
        // The loop walks the cached table, so output follows table order rather than the order ids
        // were added, and ids missing from the table are dropped. For example, ids {"7","3"} with
        // table order 3,7 give interests "3,7,".
        for (int i = 0; i < table.first.length; i++) {
            if (interestIds.indexOf(table.first[i]) != -1) {
                interestList.append(table.second[i]);
                interestList.append(" ");

                idList.append(table.first[i]);
                idList.append(",");
                interestNames.addElement(table.second[i]);
            }
        }
        selectedInterests = interestList.toString();
        interests = idList.toString();
    }

    /**
     * Replaces both vectors before anything else, so they come back empty when interests is null.
     * It splits on commas (0x2c); a piece between two adjacent commas is kept as an empty id. For
     * each id it adds the id and the name AppDataCache looks up for it, in the same order. For
     * example, "3,7", where 3 maps to A and 7 to B, returns "A B ".
     */
    private String parseInterests() {
        StringBuffer sb = new StringBuffer();
        interestIds = new Vector<String>();
        interestNames = new Vector<String>();
        if (interests == null) {
            return "";
        }
        int lastIndex = 0;
        try {
            for (int i = 0; i < interests.length(); ++i) {
                char ch = interests.charAt(i);
                if (ch == 0x2c) {
                    String id = interests.substring(lastIndex, i);
                    interestIds.addElement(id);
                    String temp = AppDataCache.getInstance().lookup(id);
                    sb.append(temp);
                    sb.append(" ");
                    interestNames.addElement(temp);
                    lastIndex = i + 1;
                }
            } // parsing ended
            // add last element
            if (lastIndex < interests.length()) {
                String str = AppDataCache.getInstance().lookup(interests.substring(lastIndex));
                sb.append(str);
                interestIds.addElement(interests.substring(lastIndex));
                interestNames.addElement(str);
                sb.append(" ");
            }
        } catch (Exception e) {
            StringBuffer sb2 = new StringBuffer();
            sb2.append("Problem detected in parsing interests: ");
            sb2.append(interests);
            sb2.append(" Exception: ");
            sb2.append(e.toString());
            Logger.log(sb2.toString());
            return "";
        }
        return sb.toString();
    }

    public final String getSelectedInterests() {
        return selectedInterests;
    }

    public final Vector getInterestNames() {
        return interestNames;
    }

    /**
     * Parsing runs at once, so this is the call that creates interestIds and interestNames.
     */
    public final void setInterests(String interests) {
        this.interests = interests;
        this.selectedInterests = parseInterests();
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    /**
     * Falls back to the bundled catalog image, loaded through ImageCache, whenever no image has
     * been set.
     */
    public final Image getImageOrDefault() {
        if (image == null) {
            return ImageCache.getInstance().loadImage("/catalog_image.png");
        }
        return image;
    }

    public final void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public final int getDownloads() {
        return downloads;
    }

    public final void setRating(int rating) {
        this.rating = rating;
    }

    public final int getRating() {
        return rating;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isFree() {
        return free;
    }

    public final void setFree(boolean free) {
        this.free = free;
    }

    public final boolean isPurchased() {
        return purchased;
    }

    public final void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public final String getLink() {
        if (link == null) {
            return "";
        }
        return link;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getCountry() {
        return country;
    }

    /**
     * Returns the raw link, which can be null, whereas getLink turns null into "".
     */
    public final String toString() {
        return link;
    }

    static boolean setDetailsLoaded(CatalogItem item, boolean flag) {
        item.detailsLoaded = true;
        return true;
    }

    static boolean isDetailsLoaded(CatalogItem item) {
        return item.detailsLoaded;
    }

    /**
     * Copies the profile fields and marks overwrite as selected. The image and both vectors are
     * assigned by reference, so later edits to the vectors through either item show in both.
     * visible, detailsLoaded and commandMenu on overwrite are left unchanged.
     */
    static void copyFrom(CatalogItem overwrite, CatalogItem source) {
        overwrite.name = source.name;
        overwrite.gender = source.gender;
        overwrite.age = source.age;
        overwrite.description = source.description;
        overwrite.country = source.country;
        overwrite.maritalStatus = source.maritalStatus;
        overwrite.city = source.city;
        overwrite.about = source.about;
        overwrite.interests = source.interests;
        overwrite.selectedInterests = source.selectedInterests;
        overwrite.image = source.image;
        overwrite.downloads = source.downloads;
        overwrite.rating = source.rating;
        overwrite.free = source.free;
        overwrite.purchased = source.purchased;
        overwrite.link = source.link;
        overwrite.selected = true;
        overwrite.interestIds = source.interestIds;
        overwrite.interestNames = source.interestNames;
    }
}
