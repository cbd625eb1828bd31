/*
 * Groups the login fields as wrapper-typed members: user, password and two flags.
 */
package com.Player.Source;

final class AskLogin{
	RUIMINGSTRING login_user = new  RUIMINGSTRING();
	RUIMINGSTRING login_password = new  RUIMINGSTRING();
	RUIMINGSTRING user_flag = new  RUIMINGSTRING();
	RUIMINGINT pre_flag = new RUIMINGINT();
}
