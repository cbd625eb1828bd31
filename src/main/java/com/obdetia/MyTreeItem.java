/*
 * Holds one item parsed by OperateXML; lat and lon count only when hasLat and hasLon are set,
 * which is what IntestingLocations checks.
 */
package com.obdetia;

final class MyTreeItem {
  String caption;
  String address;
  String p2paddress;
  String rtspaddress;
  String comment;
  String linktype;
  String parentid = "";
  String route = "这是路径";
  public double lat;
  public double lon;
  boolean hasLat = false;
  boolean hasLon = false;
  String la;
  String mt;
  String yt;
  String isptz;
  String devicetype;
  String status;
}
