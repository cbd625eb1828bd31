package com.obdetia;

/* 抽象项,可以是文件夹,也可以是设备 */
final class UnitItem {
	int level;// 当前项所在层级
	boolean isDir;// 是否是DIR
	String route;// 路由
	MyTreeItem Titem;
	GroupItem Gitem;
	boolean isHide;// 额外属性
}
