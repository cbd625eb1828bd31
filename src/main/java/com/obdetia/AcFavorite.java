/*
 * Lists the favourites stored in a per-account SharedPreferences file and opens the chosen one in
 * AcLive. GetData turns each preference entry into a FavoriteListItem. FavoriteAdapter shows the
 * items, and the edit button switches it between edit and finish states. A tap copies the item's
 * fields into the static StreamData fields before AcLive is started. The "parent" extra decides
 * whether this activity stays in the back stack.
 */
package com.obdetia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AcFavorite extends Activity{
	private Button btnBack,btnEdit;
	private TextView tvTitle;
	private FavoriteAdapter adapter;
	private List<FavoriteListItem> data = null;
	private ListView list;	//收藏列表
	private final int INIT_LIST=8888; //初始化列表
	private final int CREATE_FAILE=8889; //初始化列表失败
	/**
	 * True when the launching intent carried a "parent" extra, whatever its value.
	 */
	private boolean isInContainer;	//是否在容器中
	/**
	 * Tracks which state the adapter shows, so the edit button toggles between the two and sets
	 * its label to match.
	 */
	private boolean isEdit = false;	//是否显示编辑图标
	private Handler handler;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_media_list);
		//获取之前的ACTIVITY：主目录
		String mainClassName=getIntent().getStringExtra("parent");
		if(mainClassName!=null) isInContainer=true;
		else isInContainer=false;
		
		// Loaded once, before the adapter is built. The adapter and the item-click handler share
		// this same list, so positions match.
		data = GetData();	//获得收藏信息
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.main_category_favorite);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new OnClick());
		
		//初始化适配器
		adapter = new FavoriteAdapter(data,this);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClick());
	}
	
	
	
	/**得到收藏信息的列表*/
	public List<FavoriteListItem> GetData(){
		List<FavoriteListItem> temp = new ArrayList<FavoriteListItem>();
		// The preference file name comes from the current server address, user name and password,
		// so each account reads its own favourites.
		String xmlName = Utility.ToFileName(StreamData.ServerAddress,
				  StreamData.UserName, StreamData.Password);
	  SharedPreferences pref = getSharedPreferences(xmlName, MODE_PRIVATE);
	  Map<String,?> map = pref.getAll();
	  // Keys and values are taken as two arrays from the same map and paired by index. This relies
	  // on the map listing keys and values in the same order.
	  Object[] keySet = map.keySet().toArray();
	  Object[] valueSet = map.values().toArray();
	  
		for(int i= 0 ; i < keySet.length ; i++){
			FavoriteListItem item = new FavoriteListItem();
			item.route = keySet[i].toString();
			// Each value is "url#ptz#yt". For example, "a#1#3" gives url "a", PtzRight 1 and yt 3.
			// A value with fewer than three parts, or a non-numeric number field, throws here.
			String all[] = valueSet[i].toString().split("#");
			item.url = all[0];//这个是对应的URL路径，关键嘛
			item.PtzRight = Integer.parseInt(all[1]);//是否有PTZ的权限
			item.yt = Integer.parseInt(all[2]);//云台视频编号
			temp.add(item);
		}
		return temp;
	}
	/**去主目录*/
	public void GoBack(){
		Intent intent = new Intent(this,AcMainCategory.class);
		AcFavorite.this.startActivity(intent);
		AcFavorite.this.finish();
	}
	/**捕获返回键按*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			GoBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**为按钮添加点击监听*/
	public class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnBack:
				GoBack();
				break;
			case R.id.btnEdit:	//编辑监听
				if(isEdit){	//显示完成状态
					adapter.ShowFinishState();
					btnEdit.setText(R.string.edit);
					isEdit = false;
				}else{	//显示编辑状态
					adapter.ShowEditState();
					btnEdit.setText(R.string.finish);
					isEdit = true;
				}
				break;
			}
		}
	}
	/**监听列表单击项*/
	class OnItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			//传递的是路口的名称
			String route = data.get(position).route.replace('/', '-');
			StreamData.TargetUrl = data.get(position).url;
			int k=data.get(position).route.lastIndexOf('/');
			StreamData.Caption = data.get(position).route.substring(k+1);
			StreamData.PtzRight = data.get(position).PtzRight;
			StreamData.yt = data.get(position).yt;
			Intent intent = new Intent(AcFavorite.this,AcLive.class);
			intent.putExtra("route",route);	//传递路线名称到AcLive中，这个路线名称相当关键
			// Opened on its own, this activity finishes and names itself as AcLive's parent.
			// Opened from the container, it stays alive and names AcMain as the parent.
			if(!isInContainer){
				intent.putExtra("parent",AcFavorite.class.getName());
				AcFavorite.this.startActivity(intent);
				AcFavorite.this.finish();
			}else{
				intent.putExtra("parent",AcMain.class.getName());
				AcFavorite.this.startActivity(intent);
			}
		}
	}
	
}
