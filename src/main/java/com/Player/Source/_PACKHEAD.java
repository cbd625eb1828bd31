package com.Player.Source;

/**
 * Packet header: length, type, subtype.
 */
final class _PACKHEAD {
	int m_Length;
	int m_Type;
	int m_SubType;
}
