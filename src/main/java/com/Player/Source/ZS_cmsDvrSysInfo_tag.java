package com.Player.Source;

/**
 * The device info reply (0x46) as GetZSDeviceInfo reads it.
 */
final class ZS_cmsDvrSysInfo_tag {
	int Version, Builddate, HostId, Flag, MenuVersion;
	short DataPortOld, DataPort, TalkPort, HttpPort, CpuType, MemSize;
	byte DvrType, ChanNum, AudioNum, AlarmInNum, AlarmOutNum, DiskNum, CardIdType, PanelType,
			TelConType, BackBoardType;
}
