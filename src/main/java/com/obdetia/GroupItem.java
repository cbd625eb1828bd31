/*
 * GetLeafList links groups through id and parentid; parentid starts empty, not null.
 */
package com.obdetia;

/* 分组,由OperateXML从Group元素填入 */
final class GroupItem {
	String id;
	String name;
	String parentid = "";
	String remark;
	boolean isShop;
	boolean isExpand;
	int NextChild;
	int totalChild;
}
