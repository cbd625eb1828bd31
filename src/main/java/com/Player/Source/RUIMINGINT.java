package com.Player.Source;

/**
 * A length-prefixed int field.
 */
final class RUIMINGINT {
	int length;
	int value;
}
