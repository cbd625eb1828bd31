package com.Player.Source;

/**
 * One acquisition device of a login reply: its id and channel count.
 */
final class ACQID_t {
	int ACQID;
	byte cChannelNum;
}
