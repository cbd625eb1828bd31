package com.Player.Source;

/**
 * 返回登陆验证
 * 
 * */
final class ReturnLogin {

	// 返回响应码
	int ResponseCode;
}
