/*
 * A full-screen map showing one marker overlay for the entries that Utility.GetLeafList returns
 * for AcLiveList.Uitem. The view starts at zoom level 8. A background thread posts a delayed
 * message to a handler created on the UI thread. When the message is handled, the map is zoomed to
 * fit every overlay location. Back navigation always goes to AcMainCategory.
 */
package com.obdetia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapView;

public class AcBigMap extends MapActivity{
	private MapView mapView;//地图
	private Button btnBack;
	private IntestingLocations locationLayer;//可自定义图层  
	/**
	 * Created in InitView on the UI thread, so its messages are handled there even though MyThread
	 * sends them.
	 */
	private Handler handler;//用于延时0.5秒再调用方法
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ac_big_map);
		InitView();
	}	
	private void InitView() {
		mapView=(MapView)findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(false);
		mapView.getController().setZoom(8);
        // The marker bounds are set to the drawable's own size before the overlay uses it for each
        // location.
        Drawable drawable = this.getResources().getDrawable(R.drawable.marker);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        locationLayer = new IntestingLocations(this,Utility.GetLeafList(AcLiveList.Uitem,null), mapView,drawable);
        mapView.getOverlays().add(locationLayer);
        // Built-in zoom controls are switched off while the view is set up and turned back on once
        // the overlay has been added.
        mapView.setBuiltInZoomControls(true);
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
		
		// The handler must be assigned before the thread starts, because the thread reads this
		// field.
		handler=new MyHandler();
		new MyThread().start();
	}
	
	class MyThread extends Thread{
		public void run()
		{
			super.run();
			// The 500 ms delay gives the map time to lay out before the zoom-to-fit runs.
			handler.sendEmptyMessageDelayed(0,500);
		}
	}
	
	class MyHandler extends Handler{
		/**
		 * Overriding dispatchMessage means any message, whatever its what value, triggers the zoom
		 * after normal dispatch.
		 */
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			// Uses the overlay's location list and passes 3 to MapUtils.ZoomToAllVisible.
			MapUtils.ZoomToAllVisible(locationLayer.locations, mapView, 3);
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {  
        return true;  
	}
	
	class OnClick implements View.OnClickListener{//按钮监听
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.btnBack:
				Intent intent = new Intent(AcBigMap.this,AcMainCategory.class);
				AcBigMap.this.startActivity(intent);
				AcBigMap.this.finish();
				break;
			}
		}		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(AcBigMap.this, AcMainCategory.class);
			AcBigMap.this.startActivity(intent);
			AcBigMap.this.finish();
			return true;
		} return super.onKeyDown(keyCode, event);
	}
}
