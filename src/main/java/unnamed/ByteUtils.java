/*
 * Static byte helpers: zlib inflation into an array, hex encoding and decoding, file-name cleanup,
 * nearest-neighbour pixel scaling, and packing and unpacking of four-byte integers in both byte
 * orders.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

public final class ByteUtils {

	private static final char[] digits = { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	static {
		new Random();
	}

	/**
	 * Inflates a zlib stream to its end.
	 */
	static byte[] decompress(byte[] data) throws IOException {
		InflatingInputStream in = new InflatingInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each read fills at most the chunk.
		byte[] chunk = new byte[64];
		int n;
		// Reads until the stream returns -1, and appends only the n bytes that each read filled.
		while ((n = in.read(chunk, 0, chunk.length)) != -1) {
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Two upper-case hex digits per byte.
	 */
	static String encodeHex(byte[] data) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The mask after the shift drops sign extension: byte -1 (0xFF) shifts to -1, and &
			// 0x0F gives 15, so "FF" is written.
			hex.append(digits[(data[i] >> 4) & 0x0F]).append(digits[data[i] & 0x0F]);
		}
		return hex.toString();
	}

	static byte[] decodeHex(String hex) {
		// An odd-length string loses its last character, so "ABC" gives one byte, and a non-hex
		// pair makes parseInt throw.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// The cast wraps values above 127, so "FF" parses to 255 and is stored as -1.
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	/**
	 * Replaces the characters a file name may not hold with '_'.
	 */
	static String sanitizeName(String name) {
		StringBuffer clean = new StringBuffer(name);
		for (int i = 0; i < clean.length(); i++) {
			if ("\\/:*?\"<>|".indexOf(clean.charAt(i)) != -1) {
				clean.setCharAt(i, '_');
			}
		}
		return clean.toString();
	}

	/**
	 * Scales sw x sh pixels to dw x dh by nearest neighbour.
	 */
	static int[] scaleRgb(int[] src, int sw, int sh, int dw, int dh) {
		int[] dst = new int[dw * dh];
		for (int y = 0; y < dh; y++) {
			// The source row comes from integer scaling: with sh 4 and dh 2, y 1 reads source row
			// 2. src must hold at least sw*sh pixels.
			int row = (y * sh / dh) * sw;
			for (int x = 0; x < dw; x++) {
				dst[y * dw + x] = src[row + x * sw / dw];
			}
		}
		return dst;
	}

	/**
	 * Four bytes, highest first.
	 */
	static byte[] toBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8),
				(byte) value };
	}

	public static int readIntLittleEndian(byte aBuffer[], int offset) {
		int result = 0;
	
		int mybyte;
	
		for (int i = 0; i < 4; i++) {
			// Reads bytes offset to offset+3, lowest first, and adds 256 to each negative byte, so
			// {1,0,0,0} gives 1.
			mybyte = aBuffer[i + offset];
			if (mybyte < 0)
				mybyte = mybyte + 256;
	
			result += (mybyte << 8 * i);
		}
	
		return result;
	}

	public static int readIntBigEndian(byte aBuffer[]) {
		int result = 0;
	
		int mybyte;
	
		for (int i = 0; i < 4; i++) {
			// Reads only the first four bytes, with no offset, so {1,0,0,0} gives 16777216.
			mybyte = aBuffer[i] & 0xFF;
	
			result += (mybyte << 8 * (3 - i));
		}
	
		return result;
	}

}
