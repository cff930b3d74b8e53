package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * The phone's SMS stand-in, ahead of microemu-jsr-120 (whose Connection opens nothing): every
 * sms:// connection sends, and each message is written to the phone's output.
 */
public class Connection implements MessageConnection, ClosedConnection {
    /** Every message sent, as "sms://number: text", oldest first. */
    public static final java.util.Vector<String> SENT = new java.util.Vector<String>();

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        Sms m = BINARY_MESSAGE.equals(type) ? new BinarySms() : new Sms();
        m.setAddress(to);
        return m;
    }

    public int numberOfSegments(Message m) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("the SMS stand-in receives nothing");
    }

    public void send(Message m) throws IOException {
        String text = m instanceof BinaryMessage
                ? new String(((BinaryMessage) m).getPayloadData(), "ISO-8859-1") : ((TextMessage) m).getPayloadText();
        System.out.println("[phone] SMS to " + m.getAddress() + ": " + text);
        SENT.addElement(m.getAddress() + ": " + text);
    }

    public void setMessageListener(MessageListener l) {
    }

    public void close() {
    }

    static class Sms implements TextMessage {
        private String address;
        private String text;
        private final Date time = new Date();

        public String getAddress() { return address; }
        public void setAddress(String a) { address = a; }
        public Date getTimestamp() { return time; }
        public String getPayloadText() { return text; }
        public void setPayloadText(String t) { text = t; }
    }

    static final class BinarySms extends Sms implements BinaryMessage {
        private byte[] data = new byte[0];

        public byte[] getPayloadData() { return data; }
        public void setPayloadData(byte[] d) { data = d; }
    }
}
