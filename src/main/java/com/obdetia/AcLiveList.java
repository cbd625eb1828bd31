/*
 * Shows live streams as a tree the user browses one level at a time. disptchDirection flattens the
 * static group list (Gvector) and stream list (Lvector) into Uitem, where each group is followed
 * by its descendants. GetItems then filters Uitem by the current level, parent id and keyword, and
 * records matching positions in indexs for the adapter. Tapping a group drills down; tapping a
 * stream loads StreamData and opens AcLive. A search intent is turned into a broadcast, and a
 * background thread rotates long titles through the handler.
 */
package com.obdetia;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// 直播课程列表
public class AcLiveList extends ListActivity implements android.view.View.OnClickListener{
	
	//申明一个Button类、ListView、TextView等控件
	private ImageButton btnSearch;
	private Button btnLiveBack;
	private TextView tvListTitle;    
	/**
	 * Written on the UI thread by onStop and StartThread and read in the Marquee loop; volatile so
	 * the loop sees the change and exits.
	 */
	private volatile boolean IsRun=true;
	//分组-导航-
	public static Vector<UnitItem> Uitem = new Vector<UnitItem>();
	public static Vector<GroupItem> Gvector=new Vector<GroupItem>();
	public static Vector<MyTreeItem> Lvector=new Vector<MyTreeItem>();
	private LiveAdapter adapter;

	public static  List<String> showList = new ArrayList<String>(); // 要显示的列表
	public static int currentLevel = 1;          // 当前的层次
	/**
	 * Maps a visible list position to its index in Uitem; GetItems replaces it on each refresh.
	 */
	public static List<Integer> indexs;          // 列表和当前真正显示索引的对应
	public static String currentPid = "0";       // 当前节点的ID
	
	/**
	 * Working copy used by disptchDirection: children are inserted into it after their parent,
	 * then Uitem is rebuilt from it.
	 */
	static Vector<UnitItem> temp = new Vector<UnitItem>();    // 暂存
	static Vector<UnitItem> showitem = new Vector<UnitItem>(); // 显示列表
	static Vector<UnitItem> searchItems = new Vector<UnitItem>();// 搜索列表
	public static String currentTitle = "";  // 当前标题
	private Thread thread;
	private Handler handler;
	/**
	 * Appended to titles longer than MAX_LEN so the rotating marquee text has a visible gap
	 * between repeats.
	 */
	public static final String SPACE = "        ";
	public static final int MAX_LEN = 12;  // 最大长度
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_live_list);
		this.setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL); //截获搜索事件

		// 消息句柄
		handler = new MyHandler();
		
		btnSearch = (ImageButton) this.findViewById(R.id.btnLiveSearch);  
        btnSearch.setOnClickListener(new OnSearch());
        
        btnLiveBack =(Button) this.findViewById(R.id.btnLiveBack);
        btnLiveBack.setOnClickListener(new OnBack());
		
		//初始化组件		
		tvListTitle = (TextView) this.findViewById(R.id.tvListTitle);
		 
		tvListTitle.setText(getResources().getString(R.string.live));
		 
		// 获取数据
		AcceptIntent(getIntent());
		System.out.println("Living:OnCreate");
		StartThread();
	}
	
	// @param 解析传入的数据
	private void AcceptIntent(Intent intent) {
		
		String keyWord = intent.getStringExtra("query"); // 关键字
		String action = intent.getAction();              // 动作类型

		String pid = intent.getStringExtra("pid");       // 父ID
		int level = intent.getIntExtra("level", -1);     // 当前层次
		String key = intent.getStringExtra("key");       // 关键字
		
		if(keyWord != null)keyWord = keyWord.trim(); // 去除空格
		System.out.println("keyWord:" + keyWord + "----action:" + action);
		
		// On a search, the current pid, level and keyword are broadcast, with an empty key when
		// nothing matches, and the activity finishes without building a list.
		if(action != null){
			System.out.println("不为空");
			if(action.equals(Intent.ACTION_SEARCH)){
				// 1. 传递关键字给直播列表
				Intent search = new Intent(AcMain.ACTION_SEARCH);
				search.putExtra("pid", currentPid);
				search.putExtra("level", currentLevel);
				search.putExtra("what", AcMain.SEARCH_LIVE);
				// Checks every entry in Uitem regardless of level or parent, so a match anywhere
				// in the tree counts as found.
				if(IsInList(keyWord)){
					// 找到
					search.putExtra("key", keyWord);

				}else{
					// 未找到提示 ,显示父级
					search.putExtra("key", "");
					Toast.makeText(this, getResources().getString(R.string.not_found), Toast.LENGTH_LONG).show(); 
				}

				sendBroadcast(search);
					
				// 2.结束自己
				finish();
				System.out.println("执行了查找");
				return;
				
			}
		}
		if(level > 1){
			btnLiveBack.setText(R.string.Back);
		}else{
			btnLiveBack.setText(R.string.Back);
		}		
		// 修改标题
		ChangeTitle(GetName(pid));
		// 更新列表
		refreshListView(level, pid, key);
	}

	// @param 重新显示当前的列表
	private void refreshListView(int level, String pid, String keyWord) {
		
		// 更新当前状态
		currentLevel = level;
		// currentLevel and currentPid must be updated before anything else reads them: GoBack and
		// the search broadcast use them to know where the user is.
		currentPid = pid;
		// 取当前列表
		showList = GetItems(level, pid, keyWord);

		// The adapter receives the whole Uitem plus indexs, not showList, so indexs decides which
		// entries appear and in what order.
		adapter=new LiveAdapter(this,Uitem, indexs, true);
		this.setListAdapter(adapter);
		// 启动列表动画
		this.getListView().startLayoutAnimation();
	}

	// @param 按钮事件
	@Override
	public void onClick(View v) {
		
		v.getId();
	}
	
	
	//@param 列表选择事件
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// 点击事件处理
		int index = indexs.get(position); // 取出索引位置
		UnitItem item = Uitem.get(index); // 获取当前选择的元素
		
		if(item.isDir){
			// 目录处理 , 这里重新修改两个变量  currentLevel  , currentPid
			ChangeTitle(item.Gitem.name); // 改变标题
			btnLiveBack.setText(R.string.Back);
			// An empty keyword matches everything, because contains("") is true, so the whole
			// child level is shown.
			refreshListView(item.level+1, item.Gitem.id, "");
		}else{
			// 页面跳转
			assginAddress(item.Titem); 

			Intent intent =new Intent(AcLiveList.this,AcLive.class);				

			intent.putExtra("route",item.route);				

			intent.putExtra("parent",AcLiveList.class.getName());
					
			this.startActivityForResult(intent, 1);

		}			
	}
	
	//@param 给StreamData赋值
	public static void assginAddress(MyTreeItem item){
		
		if(item !=null)
		{
			StreamData.Caption=AcLogin.currentCaption = item.caption;
			StreamData.TargetUrl=item.address;
			if(StreamData.TargetUrl.length()<10)StreamData.TargetUrl=item.p2paddress;
			if(StreamData.TargetUrl.length()<10)StreamData.TargetUrl=item.rtspaddress;
			StreamData.Devicetype = item.devicetype;
			StreamData.PlayerType=item.linktype;
			if(StreamData.PlayerType==null)
			{
				StreamData.PlayerType=new String();
				StreamData.PlayerType = "2";	
			}
			if (item.isptz!=null) {
				StreamData.PtzRight =Integer.parseInt(item.isptz);
			}else{
				StreamData.PtzRight =1;
			}
			if (item.yt!=null) {
				StreamData.yt =Integer.parseInt(item.yt);
			}else{
				StreamData.yt =1;
			}			
			System.out.println("是否支持控制："+StreamData.PtzRight);

		}
	}
	// @param 处理分组
	public static void disptchDirection()
	{
		// If there are no groups, each stream becomes a visible top entry (else branch at the
		// end).
		if(Gvector.size()!=0)
		{
			int i;
			//将第一层的目录名添加到  UItem 中
			int gslevel;
			for(i=0;i<Gvector.size();i++)
			{
				for(int j=0;j<Gvector.size();j++)
				{
					// A group becomes a root only if its parentid matches no group id; its
					// parentid is then forced to "0" so root lookups with pid "0" find it.
					if(Gvector.get(i).parentid.equals(Gvector.get(j).id))
					{
						break;
					}
					else if(j==Gvector.size()-1)
					{
						Gvector.get(i).parentid = "0";
						UnitItem uitem =new UnitItem();
						uitem.isDir=true;
						uitem.isHide=false;
						uitem.route=Gvector.get(i).name;
						uitem.Gitem=Gvector.get(i);
						uitem.Gitem.isExpand=true;
						uitem.level=1;
						Uitem.add(uitem);
						AcLiveList.temp.add(uitem);
						System.out.println("111111111111111........."+Gvector.get(i).name );
					}
				}
				System.out.println("分组列表处理Gvector.size() is："+Gvector.size());
			}
			Log.d("Uitem size",""+Uitem.size());
			//将以添加到目录列表的文件去掉
			for(int q=0;q<Uitem.size();q++)
			{
				 Gvector.remove(Uitem.get(q).Gitem);
			}
			
			int lastsize=0,Gsize=0 ;
			
			int size;
			int j,k;
			gslevel=2;
			// Each pass attaches groups exactly one level deeper, because only entries already
			// copied into Uitem are scanned. The loop ends when every group is placed, or when a
			// pass removes none; groups with no reachable parent are then left out.
			while(Gvector.size()!=0)
			{
				Gsize =Gvector.size();
				if(lastsize ==Gsize)
				{
					break;
				}
				else 
				{
					lastsize=Gsize;
				}
				for(k=0;k<Gsize;k++)
				{
					Gvector.get(k).name=""+Gvector.get(k).name;
				}
				 size=AcLiveList.Uitem.size();
			
			
				for( j=0;j<size;j++)
				{
					for(i=0;i<Gvector.size();i++)
					{
						if(Gvector.get(i).parentid.equals(Uitem.get(j).Gitem.id))
						{
							
							UnitItem uitem =new UnitItem();
							uitem.Gitem=Gvector.get(i);
							uitem.isDir=true;
							uitem.isHide=true;	
							uitem.route=Uitem.get(j).route+"-"+Gvector.get(i).name.trim();
							uitem.Gitem.isExpand=true;
							uitem.level=gslevel;
							// Inserts after the parent and all its current descendants. For
							// example, a parent at index 2 with totalChild 3 puts the child at
							// index 6.
							AcLiveList.temp.insertElementAt(uitem, AcLiveList.temp.indexOf(Uitem.get(j))+Uitem.get(j).Gitem.totalChild+1);
							String pid = uitem.Gitem.parentid;
							calculateNextChildNum(pid);
							calculateTotalChildNum(pid);
							Gvector.remove(Gvector.get(i));
						
							// 从头重新扫描
							i=-1;
						}
					}
				}
				Uitem.clear();
				for(i=0;i<AcLiveList.temp.size();i++)
				{
					Uitem.add(AcLiveList.temp.get(i));
					
				}
				gslevel++;
			}
			
			Log.d("获得item","获得item");
			//将直播流归位到正确的分组中
			size=AcLiveList.Uitem.size();
			int lvsize=AcLiveList.Lvector.size();
			for(i=0;i<lvsize;i++)
			{
				for(j=0;j<size;j++)
				{
					if(Lvector.get(i).parentid.equals(Uitem.get(j).Gitem.id))
					{   
						// Groups that hold streams get isExpand false, so ExpandItem does not
						// recurse below them.
						Uitem.get(j).Gitem.isExpand=false;
						UnitItem uitem =new UnitItem();
						uitem.isDir=false;
						uitem.isHide=true;	
						uitem.route=Uitem.get(j).route+"-"+Lvector.get(i).caption.trim();
						uitem.Titem=Lvector.get(i);
						uitem.level=Uitem.get(j).level+1;
						// Uses the same position rule as for groups. A stream whose parentid
						// matches no group is never inserted.
						AcLiveList.temp.insertElementAt(uitem, AcLiveList.temp.indexOf(Uitem.get(j))+Uitem.get(j).Gitem.totalChild+1);
						//更新分组的下级数目
						String pid = uitem.Titem.parentid;
						calculateNextChildNum(pid);
						calculateTotalChildNum(pid);
						break;
					}
				}
				
			}
			
			
			Uitem.clear();
			for(i=0;i<AcLiveList.temp.size();i++)
			{
				AcLiveList.Uitem.add(AcLiveList.temp.get(i));				
			}			
					
		}
		else 
		{
			UnitItem uitem;
			for(int l=0;l<Lvector.size();l++)
			{
				uitem =new UnitItem();
				uitem.isDir=false;
				uitem.isHide=false;	
				uitem.Titem=Lvector.get(l);
				uitem.route=Lvector.get(l).caption;
				Uitem.add(uitem);
			}
		}	
		
	}
	
	// @param 修改父节点的子节点数目
	static void calculateNextChildNum(String pid)
	{
		int u;
		for(u=0;u<Uitem.size();u++)
		{
			if(Uitem.get(u).Gitem.id.equals(pid))
			{
				Uitem.get(u).Gitem.NextChild++;
			}
		}
	}
	
	// @param 更新父节点总子目录数
	static void calculateTotalChildNum(String pid)
	{
		int u;
		for(u=0;u<Uitem.size();u++)
		{
			if(Uitem.get(u).Gitem.id.equals(pid))
			{
				Uitem.get(u).Gitem.totalChild++;
				String spid = Uitem.get(u).Gitem.parentid;
				calculateTotalChildNum(spid);
			}
		}
	}
	
	// @param 获取显示的节点列表
	static void listShow()
	{
		int size=Uitem.size();
		showList.clear();
		for(int m=0;m<size;m++)
		{
			if(Uitem.get(m).isDir==true)
			{
				if(!Uitem.get(m).isHide)
				{
					showList.add(Uitem.get(m).Gitem.name+"("+Uitem.get(m).Gitem.NextChild+")");
				}
			}
			else if(!Uitem.get(m).isHide)
			{
				showList.add(""+Uitem.get(m).Titem.caption);
			}
		}
		showitem.clear();
		for(int i=0;i<size;i++)
		{
			
			if(Uitem.get(i).isHide==false)
			{
				AcLiveList.showitem.add(Uitem.get(i));
			}
		}
	}
	//搜索列表显示
	static void SearchlistShow()
	{
		int size=searchItems.size();
		showList.clear();
		for(int m=0;m<size;m++)
		{
			if(searchItems.get(m).isDir==true)
			{
				if(!searchItems.get(m).isHide)
				{
					showList.add(searchItems.get(m).Gitem.name+"("+searchItems.get(m).Gitem.NextChild+")");
				}
			}
			else if(!searchItems.get(m).isHide)
			{
				showList.add(""+searchItems.get(m).Titem.caption);
			}
		}
		showitem.clear();
		for(int i=0;i<size;i++)
		{
			
			if(searchItems.get(i).isHide==false)
			{
				AcLiveList.showitem.add(searchItems.get(i));
			}
		}
	}
	// @param 展开节点
	static void ExpandItem(String pid)
	{
		for(int i=0;i<Uitem.size();i++)
		{				
			if(Uitem.get(i).isDir)
			{
				if(Uitem.get(i).Gitem.parentid.equals(pid))
				{
					Uitem.get(i).isHide = !Uitem.get(i).isHide;
					String spid = Uitem.get(i).Gitem.id;
					if(Uitem.get(i).Gitem.isExpand)
					{
						ExpandItem(spid);
					}
				}
			}
			else
			{
				if(Uitem.get(i).Titem.parentid.equals(pid))
				{
					Uitem.get(i).isHide = !Uitem.get(i).isHide;
				}
			}
		}
	}
	//@param 获取当前显示的列表目录名,以view的形式(应该是显示列表的形式)显示
	public List<String> GetItems(int level, String pid, String keyWord) {
		
		List<String> list = new ArrayList<String>();

		indexs = new ArrayList<Integer>();

		for(int i=0;i<Uitem.size();i++)
		{
			UnitItem item = Uitem.get(i);
			
			if(item.level == level) // 达到当前显示层次
			{   
				if(item.isDir ) {                             // 目录项
					String showItem = (item.Gitem.name.toLowerCase())+"("+item.Gitem.NextChild+")";
					
					if (item.Gitem.parentid.equalsIgnoreCase(pid)&& showItem.contains(keyWord.toLowerCase())) {
						list.add(item.Gitem.name+"("+item.Gitem.NextChild+")");
						indexs.add(i);
					}
				}
				else{					
					// A stream with a blank parentid is treated as a root, so it appears under pid
					// "0".
					if(item.Titem.parentid.trim().equals("")) {
						item.Titem.parentid = "0";
					}
					
					if(item.Titem.parentid.equalsIgnoreCase(pid) && (item.Titem.caption.toLowerCase().contains(keyWord.toLowerCase()))){
						list.add(item.Titem.caption);
						indexs.add(i);
					}
				}
			}
		}
			
		return list;
	}
	
	
	//@param 每次重新激活这个
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	//手机事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){//可以根据多个按键的code来做出不同的响应
			System.out.println("Living:Back()");
			// The back key is consumed so it moves up a level instead of closing the activity.
			GoBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	//@param 按下返回键
	public void GoBack() {
		if(currentLevel > 1){    // 更换列表
				// GetParent returns "0" for an unknown id, so going back from a broken path lands
				// at the root list.
				String pid = GetParent(currentPid);
				String title = GetName(pid);
				// 先改变标题、再改变列表
				ChangeTitle(title);
				if(currentLevel == 2)
				{
					btnLiveBack.setText(R.string.Back);
				}
				else
				{
					btnLiveBack.setText(R.string.Back);	
				}		
				refreshListView(currentLevel - 1, pid, "");
		}else{
			    // At level 1 or below there is no parent level, so the activity returns to the
			    // category screen.
			    Intent intent = new Intent(AcLiveList.this,AcMainCategory.class);
				startActivity(intent);
				finish();
		}
	}
	
	//@param 获得某一个ID的名称
	public String GetName(String id) {
		// Returns the default live title for id "0" or for an id that matches no group.
		if(!id.equals("0")) 
			for(int i=0;i<Uitem.size();i++)
			{
				UnitItem item = Uitem.get(i);
			    if(item.isDir && item.Gitem.id.equals(id)) {
				  return item.Gitem.name;
			  }
			}
	
		return getString(R.string.live);
	}
	
	
	//@param 获得父类ID
	public static String GetParent(String id) {
		
		for(int i=0;i<Uitem.size();i++)
		{
			UnitItem item = Uitem.get(i);
		  if(item.isDir && item.Gitem.id.equals(id)) {
				return item.Gitem.parentid;
			}
		}
			
		return "0";
	}
	
	//@param	判断是关键字是否在当前列表
	public boolean IsInList(String keyWord) {
		String showItem;
		for(int i=0;i<Uitem.size();i++)
		{
			UnitItem item = Uitem.get(i);
			
			if(item.isDir) {                             // 目录项
				showItem = (item.Gitem.name.toLowerCase())+"("+item.Gitem.NextChild+")";
				if(showItem.contains(keyWord.toLowerCase())) return true;
			}
			else
			{
				if(item.Titem.caption.toLowerCase().contains(keyWord.toLowerCase())) return true;
			}
		}
		return false;
	}
	
	//@param 按钮监听类-查找
	class OnSearch implements android.view.View.OnClickListener {
		
		public void onClick(View v) {
			onSearchRequested();
		
		}
	}
	
	//@param 按钮监听类-返回
	class OnBack implements android.view.View.OnClickListener {
		
		public void onClick(View v) {
			GoBack();
		
		}
	}

	// @param 停止滚动线程
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the marquee loop; the thread exits once its current sleep ends.
		IsRun = false;
	}
	
	//@param 重新恢复
	@Override
	protected void onRestart() {
		super.onRestart();
		StartThread();
	}
	// @param 线程启动
	public void StartThread()
	{
		// Busy-waits until the old thread has seen IsRun false and exited, so that setting IsRun
		// true afterwards cannot revive it.
		if(thread!=null)
		{
			while(thread.isAlive()){}
			System.out.println("原来的线程已经挂掉");
		}
		thread = new Thread(new Marquee());
		IsRun = true;
		thread.start();
	}
	
	// @param 改变标题
	public void ChangeTitle(String title) {
		
		// Only padded titles longer than MAX_LEN get rotated, because Marquee checks
		// currentTitle's length.
		if(title.length() > MAX_LEN) {
			tvListTitle.setText(title+SPACE); // 增加空格
			currentTitle = title+SPACE;
		}
		else
		{						
			tvListTitle.setText(title);
			currentTitle = title;			
		}
	}
	
	
	//@param 滚动函数
	class Marquee implements Runnable{

		@Override
		public void run() {
			// Every 500 ms, moves the first character of the shown title to the end; for example,
			// "abcdef" becomes "bcdefa". The new text is posted to the handler because the
			// TextView can only be updated on the UI thread. Any exception, including an
			// interrupt, is swallowed and the loop continues.
			while(IsRun){
			try{ 
            Thread.sleep(500);
            if(currentTitle.length() > MAX_LEN && tvListTitle != null)
            {
            	String s = tvListTitle.getText().toString();
            	int len = s.length();
            	s = s.substring(1, len) + s.substring(0, 1);
            	
           	 	Message msg = Message.obtain(); 
           	 	msg.obj = s; 
           	 	handler.sendMessage(msg);
            }
			}catch(Exception ex){
				
			}
            
       }
		}
		
		
	}
	
	//@param 消息处理
	class MyHandler extends Handler {

        public MyHandler() {
        }

        // 接受数据
       @Override
        public void handleMessage(Message msg) {
           tvListTitle.setText(msg.obj.toString());
           super.handleMessage(msg);
        }
	}
	
	/**
	 * Starts from the last entry in Uitem and logs its chain of ancestor groups.
	 */
	public void getCategory(){
		
		UnitItem start = Uitem.get(Uitem.size()-1);
		
		getParent(start, Uitem);
	}
	
	/**
	 * Recurses into each group whose id equals the source's parent id, skipping stream entries as
	 * candidates, and stops at a group whose parentid is "0". The result is only logged; the
	 * method returns null.
	 */
	public UnitItem getParent(UnitItem source, Vector<UnitItem> list){
		
		if(source.isDir){
			System.out.println("分组"+source.Gitem.name+"  "+source.Gitem.id);
		}else{
			System.out.println("分组"+source.Titem.caption+"  "+source.route);
		}
		
		if(source.isDir && source.Gitem.parentid.equals("0")){
			System.out.println(source.Gitem.name+" "+source.Gitem.id);
		}else{
			for(int i=0;i<list.size();i++){
				
				System.out.println("执行中。。。");
				
				UnitItem temp = list.get(i);
				
				if(!temp.isDir){continue;} // 去除叶子
				
				if(source.isDir)   // 如果是目录项
				{
					if(source.Gitem.parentid.equals(temp.Gitem.id))
					{
						System.out.println("被查找节点是分组:"+temp.Gitem.id+" "+temp.Gitem.name);
						
						getParent(temp, list);
						
						
					}				
				} //父节点是目录项
				else   // 叶子节点
				{
					if(source.Titem.parentid.equals(temp.Gitem.id))
					{
						System.out.println("被查找节点是叶子:"+temp.Gitem.id+" "+temp.Gitem.name);
						
						getParent(temp, list);
						
					}
				} //父节点是叶子节点
				
				
			}
		}
		return null;
	}
}
