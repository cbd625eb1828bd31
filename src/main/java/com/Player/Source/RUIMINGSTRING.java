package com.Player.Source;

/**
 * A length-prefixed 20-byte string field.
 */
final class RUIMINGSTRING {
	int length;
	byte[] value = new byte[20];
}
