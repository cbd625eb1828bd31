// Stand-in for the map SDK com.mapbar.android.maps: the activity that holds a MapView.
package com.mapbar.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
