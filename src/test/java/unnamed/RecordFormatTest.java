package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

/** The tag records the phone keeps in its record stores: the inbox's <m=len> and the queue's <htd=len>/<itm=len>. */
public class RecordFormatTest {
    @Test
    public void parseTagReadsOneTagAndStopsAtAClosingOne() {
        XmlTag itm = TagParser.parseTag("<htd=40><itm=12><id>7</id></itm>", 8);
        assertEquals("itm", itm.name);
        assertEquals("<id>7</id>", itm.value);
        XmlTag id = TagParser.parseTag("<itm=12><id>7</id></itm>", 8);
        assertEquals("id", id.name);
        assertEquals("7", id.value);
        assertEquals("<id>7</id>".length(), id.length);
        assertNull(TagParser.parseTag("<id>7</id></itm>", 10));
        assertNull(TagParser.parseTag("<id>7", 0).value);
    }

    @Test
    public void aStoredMessageComesBackWithItsFileSenderAndRecipients() throws Exception {
        ChatMessage m = new ChatMessage();
        m.setType(1);
        m.setId(42);
        m.setDate(new Date(1715941800000L));
        m.setSenderNick("Zoë");
        m.setSenderUid("uid-1");
        m.setImei("r1");
        m.setFileName("Café.mp3");
        m.setHash("00112233445566778899AABBCCDDEEFF");
        m.setSize(307201);
        m.setSubject("für dich");
        m.setRun(true);
        Vector to = new Vector();
        to.addElement("ann");
        to.addElement("bob");
        m.setRecipients(to);
        String xml = m.toXml();
        byte[] bytes = xml.getBytes("UTF-8");
        int start = xml.indexOf('>') + 1;
        int length = Integer.parseInt(xml.substring(3, start - 1));
        assertEquals(bytes.length - start - "</m>".length(), length); // the UTF-8 byte length, not chars
        ChatMessage back = new ChatMessage(bytes, start, length);
        assertEquals(1715941800000L, back.getDate().getTime());
        assertEquals("Zoë", back.getSenderNick());
        assertEquals("für dich", back.getSubject());
        assertTrue(back.isRun());
        assertEquals("ann bob ", back.joinRecipients());
        MediaItemInfo file = (MediaItemInfo) back.getContent();
        assertEquals("Café.mp3", file.getDescription());
        assertEquals("00112233445566778899AABBCCDDEEFF", file.getHash());
        assertEquals(307201, file.getSize());
    }

    private static ChatMessage reloaded(ChatMessage m) throws Exception {
        String xml = m.toXml();
        int start = xml.indexOf('>') + 1;
        return new ChatMessage(xml.getBytes("UTF-8"), start, Integer.parseInt(xml.substring(3, start - 1)));
    }

    @Test
    public void aStoredMessageQuotingTagsComesBackAsWritten() throws Exception {
        ChatMessage m = new ChatMessage();
        m.setType(1);
        m.setDate(new Date(1715941800000L));
        m.setSenderNick("bob");
        m.setFileName("Tom & Jerry <live>.mp3");
        m.setHash("00112233445566778899AABBCCDDEEFF");
        m.setSubject("Re: <3");
        m.setText("In the inbox file a text ends with </txt>, then <new>false</new> follows");
        ChatMessage back = reloaded(m);
        assertEquals("In the inbox file a text ends with </txt>, then <new>false</new> follows", Phone.field(back, "text"));
        assertEquals("Re: <3", back.getSubject());
        assertTrue(back.isNew());
        assertEquals("Tom & Jerry <live>.mp3", ((MediaItemInfo) back.getContent()).getDescription());
    }

    @Test
    public void aStoredMessageWithoutASenderStaysAnonymous() throws Exception {
        ChatMessage m = new ChatMessage();
        m.setType(2);
        m.setDate(new Date(1715941800000L));
        m.setSubject("Hello");
        ChatMessage back = reloaded(m);
        // left unset, so getSenderNick gives the anonymous name
        assertNull(Phone.field(back, "senderNick"));
        assertNull(Phone.field(back, "senderUid"));
        assertNull(Phone.field(back, "imei"));
        assertEquals("Hello", back.getSubject());
    }

    @Test
    public void anUnfinishedVideoInTheQueueResumesAfterItsWholeParts() {
        FeedItem video = new FeedItem(("<itm=0><titl>Big clip</titl><siz>40000000</siz><id>7</id><contt>5</contt></itm>").getBytes());
        DownloadTask t = new DownloadTask("<htd=0><rn>Big clip.3gp</rn><tp>1</tp><cc>150</cc><sr>5</sr><tm>5</tm>"
                + video + "</htd>");
        assertEquals(0, t.getState()); // any stored state but done (2) and copyrighted (6) starts again
        assertEquals("Big clip.3gp", t.getFileName());
        assertEquals(40000000, t.getFileSize());
        // 150 whole parts of 153600 bytes = 23,040,000 of 40,000,000 bytes
        assertEquals(57, t.getProgress());
        DownloadTask again = new DownloadTask(t.toString());
        assertEquals(57, again.getProgress());
        assertEquals("Big clip", again.getItemName());
    }
}
