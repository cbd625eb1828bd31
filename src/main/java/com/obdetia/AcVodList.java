/*
 * Vod tree built with the same grouping code as the live list, but kept in vectors of its own.
 * disptchDirection fills these vectors by briefly swapping them into AcLiveList. Show turns one
 * level of Uitem into showList, with indexs mapping each list position back to Uitem. Tapping a
 * group opens its level; tapping a camera sets its address and opens AcLive.
 */
package com.obdetia;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// 点播列表,在AcMain中显示
public class AcVodList extends ListActivity {
	public static Vector<UnitItem> Uitem = new Vector<UnitItem>();
	public static Vector<GroupItem> Gvector = new Vector<GroupItem>();
	public static Vector<MyTreeItem> Lvector = new Vector<MyTreeItem>();
	public static List<String> showList = new ArrayList<String>(); // 要显示的列表
	static Vector<UnitItem> temp = new Vector<UnitItem>();
	static Vector<UnitItem> showitem = new Vector<UnitItem>();
	private List<Integer> indexs = new ArrayList<Integer>();
	private String currentPid = "";
	private TextView tvListTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_live_list);
		findViewById(R.id.btnLiveSearch).setVisibility(View.GONE);
		tvListTitle = (TextView) findViewById(R.id.tvListTitle);
		((Button) findViewById(R.id.btnLiveBack)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the current group id is kept, not the path, so Back from any group goes
				// straight to the top level.
				if (currentPid.length() > 0) {
					Show("", getString(R.string.vod));
				} else {
					startActivity(new Intent(AcVodList.this, AcMainCategory.class));
					finish();
				}
			}
		});
		String pid = getIntent().getStringExtra("pid");
		Show(pid == null ? "" : pid, getString(R.string.vod));
	}

	// 用AcLiveList的分组算法建立点播树
	public static void disptchDirection() {
		Vector<UnitItem> u = AcLiveList.Uitem, t = AcLiveList.temp;
		Vector<GroupItem> g = AcLiveList.Gvector;
		Vector<MyTreeItem> l = AcLiveList.Lvector;
		// AcLiveList.disptchDirection works on its static vectors, so this class's vectors are
		// swapped in and filled in place.
		AcLiveList.Uitem = Uitem;
		AcLiveList.temp = temp;
		AcLiveList.Gvector = Gvector;
		AcLiveList.Lvector = Lvector;
		try {
			AcLiveList.disptchDirection();
		} finally {
			AcLiveList.Uitem = u;
			AcLiveList.temp = t;
			AcLiveList.Gvector = g;
			AcLiveList.Lvector = l;
		}
	}

	// pid为空时显示顶层,否则显示该分组的下级
	private void Show(String pid, String title) {
		currentPid = pid;
		showList.clear();
		indexs.clear();
		for (int i = 0; i < Uitem.size(); i++) {
			UnitItem item = Uitem.get(i);
			String parent = item.isDir ? item.Gitem.parentid : item.Titem.parentid;
			// The top level shows every item that is not hidden; a group shows the items whose
			// parent id equals pid.
			if (pid.length() == 0 ? !item.isHide : pid.equals(parent)) {
				// A group shows its NextChild count in brackets, for example "Area(3)".
				showList.add(item.isDir ? item.Gitem.name + "(" + item.Gitem.NextChild + ")" : item.Titem.caption);
				indexs.add(i);
			}
		}
		tvListTitle.setText(title);
		setListAdapter(new LiveAdapter(this, Uitem, indexs, false));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// indexs turns the visible row back into its index in Uitem.
		UnitItem item = Uitem.get(indexs.get(position));
		if (item.isDir) {
			Show(item.Gitem.id, item.Gitem.name);
		} else {
			// The camera's address is set before AcLive starts.
			AcLiveList.assginAddress(item.Titem);
			Intent intent = new Intent(this, AcLive.class);
			intent.putExtra("route", item.route);
			intent.putExtra("parent", AcVodList.class.getName());
			startActivityForResult(intent, 1);
		}
	}
}
