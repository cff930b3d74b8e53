package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Word wrapping of the texts shown in popups and panels. */
public class TextWrapperTest {
    private static TextWrapper wrap(String text, String widestFit, int maxLines) {
        TextWrapper w = new TextWrapper();
        w.setText(text);
        w.layout(w.getStringWidth(widestFit) + 1, maxLines);
        return w;
    }

    @BeforeClass
    public static void phone() throws Exception {
        MidpRuntime.start();
    }

    @Test
    public void wordsFillALineUntilTheNextOneWouldNotFit() {
        TextWrapper w = wrap("mm nn\noo  pp\tqq", "mm nn", 10);
        assertArrayEquals(new String[] {"mm nn", "oo pp", "qq"}, w.getLines());
        assertEquals(w.getStringWidth("mm nn") + 2 * w.getStringWidth("W"), w.getWidth());
    }

    @Test
    public void aWordWiderThanTheLineIsBrokenByCharacter() {
        assertArrayEquals(new String[] {"mmmm", "mmmm", "mm", "nnnn"}, wrap("mmmmmmmmmm nnnn", "mmmm", 10).getLines());
    }

    @Test
    public void theLineLimitDropsTheRest() {
        assertArrayEquals(new String[] {"mmm", "nnn"}, wrap("mmm nnn ooo ppp", "mmm", 2).getLines());
    }

    @Test
    public void aLineNarrowerThanOneLetterHoldsNothing() {
        TextWrapper w = new TextWrapper();
        w.setText("mm");
        w.layout(w.getStringWidth("W") - 1, 5);
        assertEquals(0, w.getLines().length);
        assertEquals(0, w.getWidth());
    }
}
