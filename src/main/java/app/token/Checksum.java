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
		int seed = 0x1505;
		int length = str.length();
		for (int i = 0; i < length; i++) {
			seed += (seed << 5) + str.charAt(i);
		}
		return (int) (seed & 0x7FFFFFFF);
	}

	public static String versionString() {
		return majorVersion + "-" + minorVersion + "-" +(buildNumber+2001);
	}

	/**
	 * Encodes a uin with a key into a hex-style string.
	 */
	public static String encodeWithKey(String strA, String strB) {
		String a = strA + "";
		int[] tmpByte = new int[4];
		for (int i = 0; i < strB.length(); i++) {
			tmpByte[i % 4] ^= strB.charAt(i);
		}
		String[] tmp2 = { "EC", "OK" };
		long[] tmp3 = new long[4];
		long int2 = Long.parseLong(a);
		tmp3[0] = ((int2 >> 24) & 255) ^ tmp2[0].charAt(0);
		tmp3[1] = ((int2 >> 16) & 255) ^ tmp2[0].charAt(1);
		tmp3[2] = ((int2 >> 8) & 255) ^ tmp2[1].charAt(0);
		tmp3[3] = (int2 & 255) ^ tmp2[1].charAt(1);
		long[] tmp4 = new long[8];
		for (int i = 0; i < tmp4.length; i++) {
			tmp4[i] = i % 2 == 0 ? tmpByte[i >> 1] : tmp3[i >> 1];
		}
		String[] posTable = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"A", "B", "C", "D", "E", "F" };
		String ret = "";
		for (int i = 0; i < tmp4.length; i++) {
			ret += posTable[(int) ((tmp4[i] >> 4) & 0xf)];
			ret += posTable[(int) (tmp4[i] & 0xf)];
		}
		return ret;
	}
}
