/*
 * Groups device address, port, name, channel and channel name as wrapper-typed members.
 */
package com.Player.Source;

final class AskProxy{
	RUIMINGSTRING device_address = new  RUIMINGSTRING();
	RUIMINGINT device_port = new  RUIMINGINT();
	RUIMINGSTRING device_name = new  RUIMINGSTRING();
	RUIMINGINT device_chanel = new  RUIMINGINT();
	RUIMINGSTRING device_chanel_name = new  RUIMINGSTRING();
}
