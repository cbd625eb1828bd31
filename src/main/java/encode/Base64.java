package encode;

/** Base64 with the standard alphabet, padded with '='. */
public class Base64 {
	private static final String TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xFF) << 16;
			if (i + 1 < data.length) n |= (data[i + 1] & 0xFF) << 8;
			if (i + 2 < data.length) n |= data[i + 2] & 0xFF;
			for (int k = 0; k < 4; k++) {
				sb.append(i + k - 1 < data.length ? TABLE.charAt((n >> (18 - 6 * k)) & 63) : '=');
			}
		}
		return sb.toString();
	}
}
