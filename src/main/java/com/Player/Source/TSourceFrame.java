package com.Player.Source;

/**
 * One frame from a source. Framekind 1 marks a key frame.
 */
public class TSourceFrame {
	public byte[] iData;
	public int iLen;
	public int iPTS;
	public int EncodeType;
	public int Framekind;
}
