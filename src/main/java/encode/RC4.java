/*
 * Encrypts with RC4 using the key set beforehand; each call schedules the key anew, so every call
 * starts the keystream from its beginning.
 */
package encode;

/** RC4 (ARCFOUR) stream cipher; encrypting twice with the same key decrypts. */
public class RC4 {
	private byte[] key;

	public void setKey(byte[] key) {
		this.key = key;
	}

	public byte[] encrypt(byte[] data) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0, t; i < 256; i++) {
			// Masking with 0xFF reads each key byte as 0 to 255.
			j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
			t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int k = 0, i = 0, j = 0, t; k < data.length; k++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			t = s[i]; s[i] = s[j]; s[j] = t;
			out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xFF]);
		}
		return out;
	}
}
