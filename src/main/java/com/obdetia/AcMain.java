/*
 * Hosts child screens inside the rlContainer layout through the local activity manager. It swaps
 * in a list, search, favorites or map screen when a toolbar tab is tapped, when a "search"
 * broadcast arrives, or when Back is pressed. Each swap empties the container, starts the child
 * under a string id, adds the child window's decor view, and usually highlights the matching tab.
 * The static CurrentView records which screen is showing and decides what Back does. The receiver
 * is registered in onCreate and onRestart and unregistered in onStop, so broadcasts are handled
 * only while the activity is started.
 */
package com.obdetia;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

public class AcMain extends ActivityGroup {
	/**
	 * Reset to -1 in each onStart.
	 */
	public static int SHOW_VIEW = -1;
	/**
	 * Screen code of the child now showing: LIVE, VOD, FAVORITE, MAP or SEARCH_LIVE. It is static,
	 * so it outlives this instance, and onKeyDown branches on it.
	 */
	public static int CurrentView = 0;

	/**
	 * Tab codes share CurrentView with SEARCH_LIVE (4), so they must stay distinct from it.
	 */
	private static final int LIVE = 0;
	private static final int VOD = 1;
	private static final int OPTION = 2;
	private static final int MAP = 3;
	private static final int FAVORITE = 11;
	private static final int SEARCH = 10;

	/**
	 * Values of the "what" extra in an ACTION_SEARCH broadcast. MyReceiver acts on SEARCH_LIVE,
	 * SEARCH_VOD, RESET_LIVE and RESET_VOD and ignores the others.
	 */
	public static final int SEARCH_LIVE = 4;
	public static final int SEARCH_VOD = 5;
	public static final int RESET_LIVE = 6;
	public static final int RESET_VOD = 7;
	public static final int SHOW_OPTION = 8;
	public static final int SHOW_ABOUT = 9;
	public static final String ACTION_SEARCH = "search";
	private TextView tvLive;
	private TextView tvVod;
	private TextView tvFavorite;
	private TextView tvMap;
	public int SearchSource = -1;
	private MyReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_main);
		InitView();
		RegisterReceiver();
		// Starts at level 1 under parent id "0" when the top-level live items include a directory,
		// otherwise at level 0.
		if (isHasParent(AcLiveList.Uitem)) {
			ShowListActivity("SearchLive", AcLiveList.class, "0", 1, "",
					tvLive);
			System.out.println("有父节点");
		} else {
			ShowListActivity("SearchLive", AcLiveList.class, "0", 0, "",
					tvLive);
			System.out.println("没有有父节点");
		}
		System.out.println("ActivityContainer：Create");
	}

	/**
	 * A new MyReceiver replaces the field each time, so onStop must unregister the old one before
	 * onRestart calls this again.
	 */
	private void RegisterReceiver() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter(ACTION_SEARCH);
		registerReceiver(receiver, filter);
	}

	/**
	 * Blacks out every tab, shows the child, then greys only tv. Unlike ShowListActivity, it
	 * neither calls SelectButton nor updates CurrentView.
	 */
	private void ResetView(String id, Class<?> c, TextView tv) {
		ResetBackground();
		ShowActivity(id, c, null);
		Drawable dr = getResources().getDrawable(
				R.drawable.toolbox_gray_background);
		tv.setBackgroundDrawable(dr);
	}

	private void InitView() {
		tvLive = (TextView) findViewById(R.id.tvLive);
		tvVod = (TextView) findViewById(R.id.tvVod);
		tvFavorite = (TextView) findViewById(R.id.tvFavorite);
		tvMap = (TextView) findViewById(R.id.tvMap);
		tvLive.setOnClickListener(new OnToolBoxClick(LIVE));
		tvVod.setOnClickListener(new OnToolBoxClick(VOD));
		tvFavorite.setOnClickListener(new OnToolBoxClick(FAVORITE));
		tvMap.setOnClickListener(new OnToolBoxClick(MAP));
		// GONE rather than INVISIBLE, so the hidden Map tab takes no toolbar space.
		if (MapUtils.isSupportMap()) {
			tvMap.setVisibility(View.VISIBLE);
		} else {
			tvMap.setVisibility(View.GONE);
		}
	}

	/**
	 * One listener per tab, each carrying the tab code that is written to CurrentView before the
	 * screen switches.
	 */
	class OnToolBoxClick implements View.OnClickListener {
		private int action = -1;

		public OnToolBoxClick(int act) {
			action = act;
		}

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			String id;
			CurrentView = action;
			switch (action) {
			case LIVE:
				if (isHasParent(AcLiveList.Uitem)) {
					ShowListActivity("SearchLive", AcLiveList.class, "0", 1,
							"", tvLive);
					System.out.println("有父节点");
				} else {
					ShowListActivity("SearchLive", AcLiveList.class, "0", 0,
							"", tvLive);
					System.out.println("没有有父节点");
				}
				break;
			case VOD:
				ShowListActivity("SearchLive", AcVodList.class, "", 0, "", tvVod);
				break;

			// Favorites receives this class's name as its "parent" extra; the map screen gets no
			// parent.
			case FAVORITE:
				id = "AcFavorite";
				ShowActivity(id, AcFavorite.class, AcMain.class.getName());
				break;
			case MAP:
				id = "AcBigMap";
				ShowActivity(id, AcBigMap.class, null);
				break;
			}
			// Runs for every tab once the child is showing. For Live and Vod it repeats the
			// highlight that ShowListActivity already applied.
			SelectButton(tv);

		}
	}

	/**
	 * With CLEAR_TOP, starting under an id already in use replaces that child with a fresh one, so
	 * new extras take effect.
	 */
	private void ShowActivity(String id, Class<?> target, String parent) {
		Intent intent = new Intent(this, target);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (parent != null) {
			intent.putExtra("parent", parent);
		}
		RelativeLayout container = (RelativeLayout) findViewById(R.id.rlContainer);
		// Emptying first keeps only the newest child's decor view in the container; otherwise the
		// views would pile up.
		container.removeAllViews();
		Window win = getLocalActivityManager().startActivity(id, intent);

		container.addView(win.getDecorView());
	}

	/**
	 * Passes pid, level and key as extras to the list child. Live and Vod tab lists share the id
	 * "SearchLive" with search results, so each replaces the other.
	 */
	private void ShowListActivity(String id, Class<?> target, String pid,
			int level, String key, TextView tv) {

		Intent intent = new Intent(this, target);
		intent.putExtra("pid", pid);
		intent.putExtra("level", level);
		intent.putExtra("key", key);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		RelativeLayout container = (RelativeLayout) findViewById(R.id.rlContainer);
		container.removeAllViews();
		Window win = getLocalActivityManager().startActivity(id, intent);
		container.addView(win.getDecorView());

		ResetBackground();
		SelectButton(tv);

		// Only the Live and Vod tabs set CurrentView here; any other tv leaves it unchanged.
		if (tv == tvLive) {
			CurrentView = LIVE;
		} else if (tv == tvVod) {
			CurrentView = VOD;
		}
	}

	/**
	 * Leaves tab highlighting and CurrentView alone, so callers must set CurrentView themselves.
	 */
	private void ShowSearchActivity(String id, Class<?> target, String key) {
		Intent intent = new Intent(this, target);
		intent.putExtra("key", key);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		RelativeLayout container = (RelativeLayout) findViewById(R.id.rlContainer);
		container.removeAllViews();
		Window win = getLocalActivityManager().startActivity(id, intent);
		container.addView(win.getDecorView());
	}

	/**
	 * A single Drawable instance is shared by all four tabs.
	 */
	private void ResetBackground() {
		Drawable dr = getResources().getDrawable(
				R.drawable.toolbox_black_background);

		tvLive.setBackgroundDrawable(dr);
		tvVod.setBackgroundDrawable(dr);
		tvFavorite.setBackgroundDrawable(dr);
		tvMap.setBackgroundDrawable(dr);
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "what" yields -1, which matches no case, so the broadcast does nothing.
			int what = intent.getIntExtra("what", -1);
			String pid = intent.getStringExtra("pid");
			String key = intent.getStringExtra("key");
			int level = intent.getIntExtra("level", -1);
			intent.getStringExtra("from");
			System.out.println("收到：" + what);
			switch (what) {
			case SEARCH_LIVE:
				// key must be non-null here because equals is called on it. An empty key reopens
				// the live list at pid and level; any other key shows search results for it.
				if (key.equals("")) {
					ShowListActivity("SearchLive", AcLiveList.class, pid,
							level, key, tvLive);
				} else {
					ShowSearchActivity("SearchLive", SearchResult.class, key);
					// Set after the call because ShowSearchActivity does not touch CurrentView;
					// Back then follows the search branch.
					CurrentView = SEARCH_LIVE;
				}
				break;
			case SEARCH_VOD:
				ShowListActivity("SearchVod", AcVodList.class, pid, level, key,
						tvVod);
				break;
			case RESET_LIVE:
				// Always returns to root "0" at level 1 without checking isHasParent. It uses the
				// id "living" rather than the tab's "SearchLive".
				ShowListActivity("living", AcLiveList.class, "0", 1, "", tvLive);
				System.out.println("RESET_LIVE");
				break;
			case RESET_VOD:
				ResetView("vod", AcVodList.class, tvVod);
			}

		}
	}

	/**
	 * Back is always consumed (returns true), whatever CurrentView holds; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bInter = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("ActivityContainer我收到返回键");
			if (CurrentView == LIVE) {
				// Example: at level 3 with currentPid p, Back shows GetParent(p) at level 2. At
				// level 1 or 0 it asks to exit instead.
				if (AcLiveList.currentLevel > 1) {
					ShowListActivity("SearchLive", AcLiveList.class,
							AcLiveList.GetParent(AcLiveList.currentPid),
							AcLiveList.currentLevel - 1, "", tvLive);
				} else {
					Utility.ShowConfirmDialog(this);
				}
			} else if (CurrentView == VOD) {
				System.out.println("ActivityContainer我收到返回键,正在处理VOD");
				// While AcVodList.showList holds fewer items than AcVodList.Uitem, Back reloads
				// the Vod list with an empty pid and level 0. Once the sizes match, it asks to
				// exit.
				if (AcVodList.showList.size() < AcVodList.Uitem.size()) {
					ShowListActivity("SearchVod", AcVodList.class, "", 0, "",
							tvVod);
				} else {
					Utility.ShowConfirmDialog(this);
				}
			} else if (CurrentView == OPTION || CurrentView == FAVORITE) {
				Utility.ShowConfirmDialog(this);
			} else if (CurrentView == MAP) {
				// Map leaves this group entirely by starting AcMainCategory and finishing.
				Intent intent = new Intent(this, AcMainCategory.class);
				startActivity(intent);
				finish();
			} else if (CurrentView == SEARCH_LIVE) {
				// Search level 2 returns to the result list for the stored key. Any other level
				// reopens the live list at AcLiveList's current pid and level.
				if (SearchResult.currentLevel == 2) {
					ShowSearchActivity("SearchLive", SearchResult.class,
							SearchResult.key);
				} else {
					ShowListActivity("SearchLive", AcLiveList.class,
							AcLiveList.currentPid,
							AcLiveList.currentLevel, "", tvLive);
				}

			}

			bInter = true;
		} else {
			bInter = super.onKeyDown(keyCode, event);
		}
		return bInter;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		getResources().getDrawable(R.drawable.toolbox_gray_background);
		SHOW_VIEW = -1;
		System.out.println("恢复为被始化值");
		super.onStart();
	}

	@Override
	protected void onStop() {
		System.out.println("ActivityContainer：Stop在这个事件中取消注册");
		// Pairs with the registration in onCreate or onRestart.
		unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		System.out.println("ActivityContainer：onRestart在这个事件中重新注册");
		RegisterReceiver();
		super.onRestart();
	}

	/**
	 * Returns true at the first entry whose isDir is set; an empty list gives false.
	 */
	public boolean isHasParent(Vector<UnitItem> list) {
		boolean bHasParent = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isDir == true) {
				bHasParent = true;
				break;
			}
		}
		return bHasParent;
	}

	/**
	 * Overload taking Button. Clicks and list loads pass TextView, so they resolve to the TextView
	 * overload below.
	 */
	public void SelectButton(Button btn) {
		// Has no visible effect for any button.
		if (btn.equals(tvLive) || btn.equals(tvVod)) {
		} else if (btn.equals(tvMap)) {
		}
	}

	/**
	 * Puts resId as the top compound icon and clears the background.
	 */
	private void ResetTextView(TextView tv, int resId) {
		Drawable d = getResources().getDrawable(resId);
		tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		tv.setBackgroundDrawable(null);
	}

	/**
	 * Gives every tab its "_0" icon with no background.
	 */
	private void ResetAll() {
		ResetTextView(tvLive, R.drawable.main_live_0);
		ResetTextView(tvVod, R.drawable.main_vod_0);
		ResetTextView(tvFavorite, R.drawable.main_favorite_0);
		ResetTextView(tvMap, R.drawable.main_map_0);
	}

	/**
	 * Resets all tabs, then gives the chosen one its "_1" icon and grey background. A view that is
	 * none of the four leaves every tab reset.
	 */
	private void SelectButton(TextView tv) {
		ResetAll();
		if (tv.equals(tvLive)) {
			tvLive.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(
							R.drawable.main_live_1), null, null);

			tvLive.setBackgroundResource(R.drawable.toolbox_gray_background);
		} else if (tv.equals(tvVod)) {
			tvVod.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(
							R.drawable.main_vod_1),
					null, null);
			tvVod.setBackgroundResource(R.drawable.toolbox_gray_background);
		} else if (tv.equals(tvFavorite)) {
			tvFavorite.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(
							R.drawable.main_favorite_1),
					null, null);
			tvFavorite.setBackgroundResource(R.drawable.toolbox_gray_background);
		} else if (tv.equals(tvMap)) {
			tvMap.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(
							R.drawable.main_map_1),
					null, null);
			tvMap.setBackgroundResource(R.drawable.toolbox_gray_background);
		}
	}
}
