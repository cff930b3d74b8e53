package unnamed;

import java.util.Random;

public final class ByteUtils {

	static {
		char[] digits = { '0', '1', '2', '3', '4',
				'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		new Random();
	}

	/**
	 * Reads four bytes from offset, lowest first; bytes 01 00 00 00 give 1. Needs offset+4 <=
	 * length.
	 */
	public static int readIntLittleEndian(byte aBuffer[], int offset) {
		int result = 0;
	
		int mybyte;
	
		for (int i = 0; i < 4; i++) {
			mybyte = aBuffer[i + offset];
			// Adding 256 turns a signed byte into 0..255, so 0xFF adds 255 and not -1.
			if (mybyte < 0)
				mybyte = mybyte + 256;
	
			result += (mybyte << 8 * i);
		}
	
		return result;
	}

	/**
	 * Reads the first four bytes, highest first; bytes 00 00 01 00 give 256.
	 */
	public static int readIntBigEndian(byte aBuffer[]) {
		int result = 0;
	
		int mybyte;
	
		for (int i = 0; i < 4; i++) {
			mybyte = ((byte) aBuffer[i]) & 0xFF;
	
			result += (mybyte << 8 * (3 - i));
		}
	
		return result;
	}

}
