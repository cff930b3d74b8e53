package org.microemu.cldc.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;

/**
 * The phone's file system stand-in: MicroEmulator's file system, but reading "%hh" escapes in file URLs as a phone's JSR-75 does
 * (file URLs are RFC 2396 URLs); MicroEmulator takes them literally. The app escapes the names of
 * the files it uploads.
 */
public class EscapedFileSystem extends FileSystem {
    @Override
    public void registerImplementation(@SuppressWarnings("rawtypes") Map parameters) {
        super.registerImplementation(parameters);
        ImplFactory.registerGCF("file", new FileSystemConnectorImpl((String) parameters.get("fsRoot")) {
            @Override
            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                return super.open(unescape(name), mode, timeouts);
            }
        });
    }

    static String unescape(String url) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            int hex = i + 2 < url.length() && c == '%' ? Character.digit(url.charAt(i + 1), 16) * 16 + Character.digit(url.charAt(i + 2), 16) : -1;
            if (hex >= 0 && Character.digit(url.charAt(i + 2), 16) >= 0) {
                out.write(hex);
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
