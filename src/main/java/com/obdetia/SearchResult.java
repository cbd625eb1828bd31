/*
 * Shows the live-list entries whose text contains a search keyword, and lets the user open a
 * matching group to see its channels or open a channel for playback. ShowShop and ShowChannel both
 * filter the shared AcLiveList.Uitem list into indexs, which maps list rows to Uitem positions.
 * currentLevel tells GoBack which view is showing. A Marquee thread rotates an overlong title
 * every 500 ms and posts each string to MyHandler, which sets it on the UI thread. onStop clears
 * IsRun to end the thread, and onRestart starts a new one.
 */
package com.obdetia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends Activity {

	/**
	 * Row n of lvResult shows AcLiveList.Uitem entry indexs.get(n); ShowShop and ShowChannel clear
	 * and refill it before building a new adapter.
	 */
	private List<Integer> indexs;// 备份的索引表
	private ListView lvResult;
	private LiveAdapter adapter;
	private Button btnLeftSearch;
	private TextView tvSearchTitle;
	public static int currentLevel = 0;// 当前所在的层级,1表示分类,2表示通道
	public static String key = "";// 关键字
	/**
	 * Last text set by ChangeTitle, including the padding suffix for long titles; Marquee reads
	 * its length to decide whether to scroll.
	 */
	public static String currentTitle = "";
	private Thread thread;
	/**
	 * Loop flag for Marquee; volatile so the UI thread's write in onStop is seen by the background
	 * loop.
	 */
	private volatile boolean IsRun = true;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		indexs = new ArrayList<Integer>();
		InitView();
		// InitView must run first, because ShowShop sets its adapter on lvResult.
		AcceptIntent(getIntent());
		ResizeListView();
		// The handler must exist before StartThread, since Marquee posts to it.
		handler = new MyHandler();
		StartThread();
		System.out.println("这是搜索页面");

	}

	/**
	 * 接收启动此Activity时传来的Intent
	 */
	private void AcceptIntent(Intent intent) {
		// The extra must be present, because ShowShop calls toLowerCase on the key.
		key = intent.getStringExtra("key");
		ShowShop(key);
	}

	public void InitView() {
		lvResult = (ListView) findViewById(R.id.lvResult);
		lvResult.setOnItemClickListener(new OnClick());

		btnLeftSearch = (Button) findViewById(R.id.btnLeftSearch);
		btnLeftSearch.setOnClickListener(new OnBack());
		tvSearchTitle = (TextView) findViewById(R.id.tvSearchTitle);
		ChangeTitle(getString(R.string.search_result));
	}

	/* 按关键字判断 */
	public void ShowShop(String key) {
		System.out.println("清除原来的列表");
		indexs.clear();
		for (int i = 0; i < AcLiveList.Uitem.size(); i++) {
			UnitItem item = AcLiveList.Uitem.get(i);
			if (item.isDir) {
				// Groups match on their name with NextChild in parentheses, compared in lower
				// case: a group "Hall" with NextChild 3 gives "hall(3)", so the key "L(3" matches.
				String temp = item.Gitem.name.toLowerCase() + "("
						+ item.Gitem.NextChild + ")";
				if (temp.contains(key.toLowerCase())) {
					indexs.add(i);
				}
			} else {
				String temp = item.Titem.caption.toLowerCase();
				if (temp.contains(key.toLowerCase())) {
					indexs.add(i);
				}
			}
		}
		currentLevel = 1;
		adapter = new LiveAdapter(this, AcLiveList.Uitem, indexs, true);
		lvResult.setAdapter(adapter);
	}

	/* 显示所有的节目号 */
	public void ShowChannel(String pid) {
		indexs.clear();
		for (int i = 0; i < AcLiveList.Uitem.size(); i++) {
			UnitItem item = AcLiveList.Uitem.get(i);
			if (!item.isDir) {
				// Channel view: only non-directory items whose parentid equals the group id are
				// kept, with no keyword filter.
				if (item.Titem.parentid.equals(pid)) {
					indexs.add(i);
				}
			}
		}
		adapter = new LiveAdapter(this, AcLiveList.Uitem, indexs, true);
		lvResult.setAdapter(adapter);
		currentLevel = 2;
	}

	public void GoBack() {
		// At the group level, the broadcast hands AcMain the live list's own level and pid with an
		// empty key; this activity does not finish itself here.
		if (currentLevel == 1) {// 从分类返回
			// 广播通知关闭搜索页面
			Intent intent = new Intent(AcMain.ACTION_SEARCH);
			intent.putExtra("what", AcMain.SEARCH_LIVE);
			intent.putExtra("level", AcLiveList.currentLevel);
			intent.putExtra("key", "");
			intent.putExtra("pid", AcLiveList.currentPid);
			intent.putExtra("from", "search");
			sendBroadcast(intent);

		}
		else {
			// From the channel level, the keyword search is rerun and the result title restored.
			ShowShop(key);
			ChangeTitle(getString(R.string.search_result));
		}
	}

	class OnClick implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked row is translated through indexs to its position in the shared list.
			int index = indexs.get(position);
			UnitItem item = AcLiveList.Uitem.get(index);
			if (item.isDir) {
				ShowChannel(item.Gitem.id);
				ChangeTitle(item.Gitem.name);
			} else {
				// The address is assigned before AcLive starts, and the item's route goes with it
				// as an extra.
				AcLiveList.assginAddress(item.Titem);
				Intent intent = new Intent(SearchResult.this, AcLive.class);
				intent.putExtra("route", item.route);
				startActivityForResult(intent, 1);
			}
		}

	}

	public void ResizeListView() {

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		double sw = metric.widthPixels;// 宽
		double sh = metric.heightPixels;// 高
		// Heights of the bottom and top bars in pixels: 48 dp and 45 dp scaled by density.
		double bottom = 48.0f * density;
		double top = 45.0f * density;
		double magic = 31 * density;
		int TargetValue = 480;
		double listHeight;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			TargetValue = 320;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			TargetValue = 480;
		}
		// At density 1.5 with an 800 px screen: 800 - 72 - 67.5 + 46.5 = 707 px of list height.
		if (density == 1.5) {
			listHeight = sh - bottom - top + magic;
		} else if (density * sh < TargetValue) {
			listHeight = sh - bottom - top - 20;
		} else {
			listHeight = sh - bottom - top;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) sw, (int) listHeight);
		params.addRule(RelativeLayout.BELOW, R.id.rlSearch);
		lvResult.setLayoutParams(params);

	}

	class OnBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			GoBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("SearchResult收到按键" + keyCode);
		// Returning true marks every key as handled, so the default back handling never runs; the
		// user leaves through btnLeftSearch.
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marquee leaves its loop once its current 500 ms sleep ends.
		IsRun = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		StartThread();
		System.out.println("Search:onRestart()");
	}

	public void ChangeTitle(String title) {
		// A long title gets SPACE appended so that, as Marquee rotates it, the gap runs between
		// the title's end and its start.
		if (title.length() > AcLiveList.MAX_LEN) {
			tvSearchTitle.setText(title + AcLiveList.SPACE);
			currentTitle = title + AcLiveList.SPACE;
		} else {
			tvSearchTitle.setText(title);
			currentTitle = title;
		}
		System.out.println(tvSearchTitle.getText());
	}

	class Marquee implements Runnable {

		@Override
		public void run() {
			while (IsRun) {
				try {
					Thread.sleep(500);
				} catch (Exception e0) {
					System.out.println("休眠异常" + e0.getMessage());
				}

				if (currentTitle.length() > AcLiveList.MAX_LEN) {

					if (tvSearchTitle != null) {
						String curTitle = tvSearchTitle.getText().toString();
						int l = curTitle.length();
						// Moves the first character to the end: "abcde" becomes "bcdea".
						String target = curTitle.substring(1, l)
								+ curTitle.substring(0, 1);
						Message message = Message.obtain();
						message.obj = target;
						// The TextView is changed through the handler because views may only be
						// updated on the UI thread.
						handler.sendMessage(message);
						System.out.println("发送：" + message.obj.toString());
					}
				}
			}

		}

	}

	public void StartThread() {
		if (thread != null) {
			// Spins until the previous Marquee has left its loop after onStop cleared IsRun, so an
			// old and a new marquee never run together.
			while (thread.isAlive()) {

			}
			System.out.println("原来的线程已经挂掉");
		}

		thread = new Thread(new Marquee());
		// Set before start so the new loop does not exit at once.
		IsRun = true;
		thread.start();
	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			System.out.println("收到：" + msg.obj.toString());
			// Runs on the main thread, because the handler was created in onCreate.
			tvSearchTitle.setText(msg.obj.toString());
			super.handleMessage(msg);

		}
	}
}
