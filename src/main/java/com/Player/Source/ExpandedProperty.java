package com.Player.Source;

/**
 * 扩展信息结构定义
 * 
 * */
final class ExpandedProperty {
	short spec_length; // 扩展信息的长度
	byte[] ExpandedData; // 扩展信息
}
