/*
 * Builds a map overlay with one marker per tree item and shows a pop-up bubble over whichever
 * marker gets focus. The constructor turns each item into an OverlayItem, inflates a hidden pop-up
 * view and adds it to the map, registers the focus listener, and only then calls populate so the
 * overlay reads createItem and size. When focus changes, OnItemFocus centres the map on the
 * marker, fills and animates the pop-up, and wires its Go button. That button looks the tree item
 * up by route and opens AcLive for it.
 */
package com.obdetia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class IntestingLocations extends ItemizedOverlay<OverlayItem> {
	
	/**
	 * Backing list read by createItem and size; it must be complete before populate runs, which is
	 * why the constructor adds every item first.
	 */
	public List<OverlayItem> locations = new ArrayList<OverlayItem>();
	private Context context;
	private View popView;
	private MapView mapView;
	private List<MyTreeItem> treeItems;
	/**
	 * Base point for items without coordinates; GeoPoint takes ints, so the fraction is dropped
	 * when used.
	 */
	private final double LAT = 23138335.1;
	private final double LON = 113344883.4;
	private Drawable marker;
	
	public IntestingLocations(Context context, List<MyTreeItem> items, MapView mv, Drawable defaultMarker) {
		super(defaultMarker);
		
		this.mapView=mv;
		this.context = context;
		
		// Kept so the Go button can map a snippet route back to its MyTreeItem.
		treeItems = items;
		for(int i=0;i<items.size();i++) {
			addLocation(items.get(i));
		}
		
		//创建弹出的view
		LayoutInflater linf = LayoutInflater.from(context);
	    popView = linf.inflate(R.layout.overlay_pop, null);
	    // Stays hidden until a marker gains focus.
	    popView.setVisibility(View.GONE);
	    // No anchor point yet; OnItemFocus sets p.point on each focus change.
	    MapView.LayoutParams popLp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 81);
		mapView.addView(popView,popLp);
	     
		OnItemFocus f = new OnItemFocus(0);
		marker = defaultMarker;
		setOnFocusChangeListener(f);
		// Must come after every addLocation call, because it makes the overlay query size and
		// createItem.
		populate();
	}
	
	private void addLocation(MyTreeItem item){
	    //没有经纬度时在默认点附近随机生成模拟坐标
	    Random rnd = new Random();
	    double lat = LAT;
	    double lon = LON;
	    // Each axis gets 0 to 9 million added in steps of 1,000,000; for example nextInt returning
	    // 3 gives LAT + 3000000.
	    lat += (rnd.nextInt(10))*1000000;
	    lon += (rnd.nextInt(10))*1000000;

	    GeoPoint point;
	    // Both flags are needed; an item with a lat but no lon still gets the simulated point.
	    if(item.hasLat&&item.hasLon){
	        System.out.println("真实地址：lat-->" + item.lat + "  lon-->" + item.lon);
	        // The casts truncate the double values toward zero.
	        point=new GeoPoint((int)item.lat,(int)item.lon);
	    }else{
	    	System.out.println("模拟地址：lat-->" + lat + "  lon-->" + lon);
	    	point=new GeoPoint((int)lat,(int)lon);
	    }

	    // The route becomes the snippet, which OnItemFocus shows as content text and passes to
	    // OnButtonClick as the lookup key.
	    OverlayItem overlayItem = new OverlayItem(point, item.caption, item.route);
	    locations.add(overlayItem);
		}
	  
	  class OnItemFocus implements OnFocusChangeListener
	  {
		private int position;
		public OnItemFocus(int i)
		{
			position = i;
		}
		
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) 
		{          
			// The previous pop-up is hidden first, so a null focus leaves nothing shown.
			if(popView!=null)
			{
				popView.setVisibility(View.GONE);
				System.out.println("不可见");
			}
			if(newFocus==null)
			{
				System.out.println("空");
			}
			else
			{
				// These are the MapView.LayoutParams given in the constructor, so the cast holds;
				// moving p.point and then calling updateViewLayout anchors the bubble at the
				// marker.
				MapView.LayoutParams p = (MapView.LayoutParams)popView.getLayoutParams();
				mapView.getController().setCenter(newFocus.getPoint());				
		        p.point = newFocus.getPoint();
		        TextView tvTitle = (TextView)popView.findViewById(R.id.tvTitle);
		        TextView tvContent = (TextView)popView.findViewById(R.id.tvContent);
		        Button btnGo = (Button)popView.findViewById(R.id.btnGo);
		        btnGo.setOnClickListener(new OnButtonClick(newFocus.getSnippet()) );
		        tvTitle.setText(newFocus.getTitle());
		        // Snippets longer than 18 characters are cut to their first 18 plus an ellipsis; a
		        // 25-character route shows 18 characters and "…".
		        if(newFocus.getSnippet().length()>18)
		        {
		        	tvContent.setText(newFocus.getSnippet().subSequence(0, 18) + "…");
		        }
		        else
		        	tvContent.setText(newFocus.getSnippet());
		        popView.setVisibility(View.VISIBLE);
		        mapView.updateViewLayout(popView, p);
		        
		        // Tension 2 makes the animation run past its end and settle back; fillAfter false
		        // drops the final transform once it finishes.
		        OvershootInterpolator inter = new OvershootInterpolator(2);
		    	Animation anim = AnimationUtils.loadAnimation(context, R.anim.popu);
				anim.setInterpolator(inter);
				anim.setFillAfter(false);
				popView.startAnimation(anim);
			}
		}
		class OnButtonClick implements View.OnClickListener
		{
			private String route;
			public OnButtonClick(String str)
			{
				route = str;
			}
			public void onClick(View v) 
			{
				MyTreeItem itemtemp = GetTreeItem(route);
				AcLiveList.assginAddress(itemtemp);
				Intent intent = new Intent(context, AcLive.class);
				intent.putExtra("route", itemtemp.route);
				context.startActivity(intent);
			}		
		}
		/**
		 * Linear scan of treeItems: when routes repeat, the first match wins; when none match, it
		 * returns null.
		 */
		public MyTreeItem GetTreeItem(String route)
		{
			for(int i=0;i<treeItems.size();i++)
			{
				if(treeItems.get(i).route.equals(route))
					return treeItems.get(i);
			}
			return null;			
		}
	}

	  @Override
	  public void draw(Canvas canvas, MapView mapView, 
	                   boolean shadow)
	  {
		  // The shadow argument is ignored and false is always passed, so no shadow pass is drawn;
		  // boundCenterBottom then sets the marker's bounds so its bottom centre sits on the
		  // point.
		  super.draw(canvas, mapView, false);		  
		  boundCenterBottom(marker);
	  }
	  @Override
	  protected int getIndexToDraw(int drawingOrder) {
		  return super.getIndexToDraw(drawingOrder);
	  }
	  @Override
	  protected OverlayItem createItem(int i) {
	    // i runs from 0 to size() - 1, in the order addLocation appended items.
	    return locations.get(i);
	  }

	  @Override
	  public int size() {
	    return locations.size();
	  }
	}
