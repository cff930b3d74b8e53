package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import javax.microedition.lcdui.Display;


/**
 * Trivia category. Only the ID is fixed. Everything else is filled in by setters after parsing. A
 * new category starts unlocked.
 */
public final class Category {
    private final long id;
    private String name;
    private String description;
    private String imageUrl;

    // array of string items included in this category
    private String[] items;

    private int size;

    private int total;

    private int position;

    // if true, the category cannot be opened
    private boolean locked;

    /**
     * Creates a new Category with the given id.
     */
    public Category(final long id) {
        this.id = id;
        this.locked = false;
    }

    /**
     * Shows the Questions screen for this category, unless the category is locked, in which case it displays a popup
     * message.
     *
     * @param backScreen the screen to return when this one is closed
     */
    public void open(final ListScreen backScreen) {
        if (locked) {
            // The popup goes to whichever panel is showing, so there is no need to pass in a
            // screen.
            ListScreen current = FireCanvas.getInstance((Display) null).getCurrentPanel();
            ResourceStrings.getInstance();
            current.showPopup(ResourceStrings.getString(20), null);
        } else {
            TriviaQuestionScreen questionsScreen = new TriviaQuestionScreen(this, backScreen);
            MobilBoom.getInstance().showForm(questionsScreen);
        }
    }

    public void setItems(final String[] items) {
        this.items = items;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public void setTotal(final int total) {
        this.total = total;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getId() {
        return id;
    }

    public String[] getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The argument is ignored. Any call locks the category, and nothing here unlocks it.
     */
    public void lock(final boolean access) {
        locked = true;
    }
}
