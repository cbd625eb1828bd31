/*
 * Fits a MapView to a set of overlay items. A single point is shown at zoom 15; otherwise
 * ZoomToAllVisible starts at 21 and steps down one level at a time until isAllInMap finds every
 * point inside the padded view. It then recentres on the midpoint of the points' pixel bounding
 * box from GetCenterPoint. Each check reads the map's current projection, so setZoom has to happen
 * before the projection is read.
 */
package com.obdetia;

import android.graphics.Point;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.android.maps.Projection;

import java.util.List;

public class MapUtils {

	/**
	 * 根据所传的坐标数组和地图的高宽，得出合适的地图级别
	 * @param locations 地址数组，凡是地址数组中的地址，都囊括在了地图内
	 * @param m 要设定合适比例尺的地图
	 * @param padding 最外部的点,距离地图边缘的距离
	 * @return 返回合适的比例尺
	 */
	public static int ZoomToAllVisible(List<OverlayItem> locations, MapView m, int padding)
	{
		 // With an empty list isAllInMap returns true at once, the zoom stays at 21, and
		 // GetCenterPoint returns null, so the centre is left unchanged.
		 if(locations.size()==1)
		 {
			 System.out.println("只有一个点时容易过分放大，只放大到适当级就可以了");
			 m.getController().setZoom(15);
			 GeoPoint center = GetCenterPoint(locations, m);
			 if(center!=null)
				 m.getController().setCenter(center);
			 return m.getZoomLevel();
		 }
		 
		 int zoom = 21;
		 m.getController().setZoom(zoom);
		 // Width and height are read once, before the loop; only the projection changes per level.
		 int width = m.getWidth();
		 int height = m.getHeight();
		 boolean isInMap = isAllInMap(m, locations, width, height, padding);
		 while(!isInMap)
		 {
			 // The next level comes from getZoomLevel, so the loop follows the level the
			 // controller actually applied.
			 zoom = m.getZoomLevel()-1;
			 m.getController().setZoom(zoom);
			 isInMap = isAllInMap(m, locations, width, height, padding);
		 }
		 GeoPoint center = GetCenterPoint(locations, m);
		 if(center!=null)
			 m.getController().setCenter(center);
		 return m.getZoomLevel();
	}
	/**
	 * 根据所传的坐标组算出中心点
	 */
	public static GeoPoint GetCenterPoint(List<OverlayItem> locations, MapView m)
	{
		// Empty input gives null; callers check for it before setCenter.
		if(locations.size()>0)
		{
			 Point rightP = new Point();
			 Point leftP = new Point();
			 Projection pro = m.getProjection();
			 Point point = new Point();	
			 GeoPoint p = locations.get(0).getPoint();
 			 pro.toPixels(p, point);
			 CopyPoint(point, rightP);
			 // Both corners start at the first point, so the min and max begin from a real value
			 // instead of zero.
			 CopyPoint(point, leftP);				
			 // rightP keeps the largest x and y, and leftP keeps the smallest x and y. For
			 // example, A(100,50) and B(20,10) give a centre of (60,30).
			 for(int i=0;i<locations.size();i++)
			 {
					p = locations.get(i).getPoint();
					Point point_i = new Point();
					pro.toPixels(p, point_i);
					if(point_i.x>rightP.x)
						rightP.x = point_i.x;
					if(point_i.y>rightP.y)
						rightP.y = point_i.y;
					if(point_i.x<leftP.x)
						leftP.x = point_i.x;
					if(point_i.y<leftP.y)
						leftP.y = point_i.y;					
			 }
			 Point center = new Point();
			 // Integer halving: x values 100 and 21 give 60.
			 center.x = (rightP.x+leftP.x)/2;
			 center.y = (rightP.y+leftP.y)/2;
			 // Converts the pixel midpoint back with the same projection, so this is the centre of
			 // the screen box, not an average of latitudes.
			 return pro.fromPixels(center.x, center.y);
		}
		return null;
	}
	
	public static void CopyPoint(Point source, Point des)
	{
		des.x = source.x;
		des.y = source.y;
	}
	public static boolean isAllInMap(MapView m, List<OverlayItem> locations, int w,  int h, int padding)
	{
		 Point point = new Point();
		 Projection pro = m.getProjection();
		 boolean result = true;
		 for(int i=0;i<locations.size();i++)
		 {
			GeoPoint p = locations.get(i).getPoint();
			pro.toPixels(p, point);
			// Bounds are inclusive: with w = 480 and padding 20, x from 20 to 460 passes.
			if(point.x>=0+padding && point.y>=0+padding && point.y<=h-padding && point.x<=w-padding)
			{
				continue;
			}
			else
		    {
		    	result = false;
		    	// Stops at the first point outside; one miss is enough for false.
		    	break;
		    }
		 }
		 return result;
	}
	public static boolean isSupportMap()
	{
		return true;
	}	
}
