/*
 * Groups channel, data type, video rate and frame, and network settings as wrapper-typed members.
 */
package com.Player.Source;

final class AskSingleCam{
	RUIMINGINT device_chanel = new  RUIMINGINT();
	RUIMINGINT data_type = new  RUIMINGINT();
	RUIMINGINT videorate = new  RUIMINGINT();
	RUIMINGINT videoframe = new  RUIMINGINT();
	RUIMINGINT nouse = new  RUIMINGINT();
	RUIMINGINT network_type = new  RUIMINGINT();
	RUIMINGINT network_proxy = new  RUIMINGINT();
}
