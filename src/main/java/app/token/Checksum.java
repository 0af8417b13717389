/*
 * Static helpers for a masked string hash, a version string and a uin-with-key encoding. The
 * encoding folds the key into four slots and the uin into four bytes, then writes the eight values
 * out as hex.
 */
package app.token;

/**
 * 哈希与编码算法
 */
public class Checksum {
	private static int majorVersion = 0;
	private static int minorVersion = 0;
	private static int buildNumber = 2000;
	/**
	 * String hash (seed 5381, h * 33 + c), masked to a non-negative int.
	 * Returns 0 for a null string.
	 */
	public static int hashString(String str) {
		if(str == null) {
			return 0;
		}
		int hash = 0x1505;
		int length = str.length();
		for (int i = 0; i < length; i++) {
			hash += (hash << 5) + str.charAt(i);
		}
		return hash & 0x7FFFFFFF;
	}

	public static String versionString() {
		// With the fields as set, this returns "0-0-4001".
		return majorVersion + "-" + minorVersion + "-" +(buildNumber+2001);
	}

	/**
	 * Encodes a uin with a key into a hex-style string.
	 */
	public static String encodeWithKey(String uin, String key) {
		int[] keyBytes = new int[4];
		for (int i = 0; i < key.length(); i++) {
			// Key characters are XORed into four slots in turn, so a key of any length fits.
			keyBytes[i % 4] ^= key.charAt(i);
		}
		String[] pairs = { "EC", "OK" };
		long[] uinBytes = new long[4];
		// A uin that is not a valid long throws NumberFormatException. Only its low 32 bits are
		// used below.
		long number = Long.parseLong(uin);
		uinBytes[0] = ((number >> 24) & 255) ^ pairs[0].charAt(0);
		uinBytes[1] = ((number >> 16) & 255) ^ pairs[0].charAt(1);
		uinBytes[2] = ((number >> 8) & 255) ^ pairs[1].charAt(0);
		uinBytes[3] = (number & 255) ^ pairs[1].charAt(1);
		long[] mixed = new long[8];
		for (int i = 0; i < mixed.length; i++) {
			// Interleaves the values as key slot, uin byte, key slot, uin byte and so on.
			mixed[i] = i % 2 == 0 ? keyBytes[i >> 1] : uinBytes[i >> 1];
		}
		String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"A", "B", "C", "D", "E", "F" };
		String hex = "";
		for (int i = 0; i < mixed.length; i++) {
			// Only the low 8 bits of each value are written, as two hex digits, so the result is
			// always 16 characters.
			hex += hexDigits[(int) ((mixed[i] >> 4) & 0xf)];
			hex += hexDigits[(int) (mixed[i] & 0xf)];
		}
		return hex;
	}
}
