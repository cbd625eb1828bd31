/*
 * Login screen that fills its fields from a saved XML config and from static StreamData values,
 * checks the server address, then on a worker thread checks for an update, saves the entered
 * settings and downloads the live and on-demand lists into the static collections of AcLiveList
 * and AcVodList. User name, password, domain and IMSI are each RC4-encrypted with one fixed key
 * and Base64-encoded into the query string of both list requests. A Handler created with the
 * activity gets the result code: -1 gives an account error, -2 a network error, and anything else
 * opens AcMainCategory. StreamData.oldurl and oldvodurl hold the last request URLs, so a repeated
 * identical request skips its download; they are cleared on failure, stop and destroy.
 */
package com.obdetia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import encode.Base64;
import encode.RC4;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class AcLogin extends Activity{
	
	private static final String LOG_TAG = "Settings";	
	public static String currentCaption;
	public static String currentChannelIndex;
	public static String currentDeviceID;
	public static String currentIP;
	public static String currentPort;
	private EditText txtAddress = null;
	private EditText txtUserName = null;
	private EditText txtPassword = null;
	//获得手机imsi
	private String imsi = null;
	private TextView tvVersion = null;
	private TextView IMSI_Text = null;
	private CheckBox cbRemeber =null;
	private Button mLogin;
	private Button mCancel;
	/**
	 * Set only by the cancel button; onPause reads it to choose between restoring the startup
	 * values and saving the form.
	 */
	private boolean isCancel = false;
	private EditText txtDomain ;
	/**
	 * Values taken from StreamData in onCreate; onPause writes the user name and password back
	 * after a cancel.
	 */
	private String mAddress;
    private String mUserID;  
    private String mPassword;
    private String mDomain;
    
	OperateXML oXml ;
	Download download;
	/**
	 * Static so the download methods and the handler can all dismiss the same dialog, whichever
	 * method hits an error.
	 */
	static ProgressDialog progressDialog;
	/**
	 * Stops Login from starting a second worker thread while one is still running; the handler and
	 * onStop clear it.
	 */
	boolean Islogining = false;
	private UpdateInfo info = null;
	/**
	 * Same key for every value encrypted into both list URLs.
	 */
	static final String decode_key = "RC4_KEY_PLACEHOLDER" ;
	@Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.ac_login);  
 		
        isCancel = false;	
        txtAddress = (EditText) findViewById(R.id.tvAddress);  
        txtUserName = (EditText) findViewById(R.id.userid);       
        txtPassword = (EditText) findViewById(R.id.password); 
        IMSI_Text = (TextView) findViewById(R.id.imsi);      
        cbRemeber = (CheckBox)findViewById(R.id.cbRemeber);
        
        tvVersion = (TextView)findViewById(R.id.tvVersion);
        tvVersion.setText(getString(R.string.version) + ":" + Utility.GetVersionName(this));
        txtDomain = (EditText)findViewById(R.id.txtDomain);       
        
        //读取登录配置文件,并自动填入
        ConfigXml tmpXml  = new ConfigXml() ;
        // If the config file is missing or fails to parse, StreamData keeps its current values; a
        // parse error part way through leaves the fields before it already assigned.
        try{
	        File file = new File(StreamData.ConfigXmlname);
	        if(file.exists()){				       
	        	String xml = tmpXml.getXml(StreamData.ConfigXmlname);
	        	tmpXml.parseXml(xml);	        	
	        	StreamData.ServerAddress = tmpXml.server;
	        	StreamData.UserName = tmpXml.username;
	        	StreamData.Password = tmpXml.password;	        	
	        	StreamData.Domain = tmpXml.domain;
	        	cbRemeber.setChecked(tmpXml.rememberPassword);	    
	        }
        }catch(Exception ex){
        	 ex.printStackTrace();
        }
         
        //设置服务器，用户名及密码                
        mAddress = StreamData.ServerAddress;
		mUserID = StreamData.UserName ;			
		mPassword = StreamData.Password ;	
		mDomain = StreamData.Domain ;
		txtUserName.setText(mUserID);
		txtPassword.setText(mPassword);
		txtDomain.setText(mDomain);
		
        
        mLogin = (Button)findViewById(R.id.btn_login);  
        mCancel = (Button)findViewById(R.id.cancel);  
        txtAddress.setText(mAddress);	        
        // Only the first instance is stored; later instances reuse that context for the telephony
        // lookup.
        if(StreamData.mContext == null){
        	StreamData.mContext = this ;
        }
       
		TelephonyManager mTelephonyMgr = (TelephonyManager)StreamData.mContext.getSystemService
		(Context.TELEPHONY_SERVICE);
		imsi = mTelephonyMgr.getSubscriberId();//取得IMSI，国际移动用户识别码
		// getSubscriberId can return null, for example with no SIM; the fixed string keeps the i
		// parameter present in the list URLs.
		if(imsi == null){
			imsi = "000000000000";
		}
		if(IMSI_Text != null){
			IMSI_Text.setText("IMSI:"+imsi);
		}
		
        
        mLogin.setOnClickListener(new View.OnClickListener(){
             	public void onClick(View arg0){
           		     Login();             		     
             	}    
        });
        
        mCancel.setOnClickListener(new View.OnClickListener(){				
			@Override
			public void onClick(View v) {
				isCancel = true;
				finish();				
				Log.i(LOG_TAG, "postfinish");
			}        	
        });     
        // Runs after the fields are filled, so an unchecked box blanks only the shown password,
        // not StreamData.Password; CheckIsCall runs last and may overwrite every field and log in
        // at once.
        CheckRemeberPassword(); 
        Intent intent  = this.getIntent();
        CheckLogout(intent);
        CheckIsCall();
	}
	
	/**
	 * Acts only when some view has focus; otherwise there is no window token to hide the keyboard
	 * from.
	 */
	private void HideSoftInput(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if(view != null){
			imm.showSoftInput(view,  0);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * The on-demand list is fetched only when the live result is 0 or more, so a live failure code
	 * is returned unchanged. If the live URL equals the cached one and this activity never built
	 * an OperateXML, readLiveXml returns its initial -1.
	 */
	private int downloadData() {
		int ret;
		try {
			// 下载并且读取直播xml内容
			ret = readLiveXml();
			if (ret >= 0) {
				// 下载并且读取点播xml内容
				ret = readVodXml();
			}
		} catch (Exception e) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			e.printStackTrace();
			ret = -2;
		}	
		return ret;
	}

	/**
	 * Returns null when the key is null or encryption throws, because the exception is swallowed.
	 */
	public static byte[] getRC4(byte[] content, String key) {
		byte[] bs = null;
		if (key != null)
			try {
				RC4 temprc4 = new RC4();
				temprc4.setKey(key.getBytes());
				bs = temprc4.encrypt(content);
			} catch (Exception localException) {
			}
		return bs;
	}
   
	private int readLiveXml() throws IOException {
		int result = -1;
		try {
			// 实例化上下文对像
			if (StreamData.mContext == null) {
				StreamData.mContext = this;
			}

			// 设置在线地址等信息
			StreamData.ServerAddress = txtAddress.getText().toString().trim();
			String url = "http://" + StreamData.ServerAddress + "/list.aspx?s=";
			url += Base64.encode(getRC4(StreamData.UserName.getBytes(),
					decode_key));
			url += "&v=";
			url += Base64.encode(getRC4(StreamData.Password.getBytes(),
					decode_key));
			url += "&e=";
			url += Base64.encode(getRC4(StreamData.Domain.getBytes(),
					decode_key));

			if (imsi != null) {
				url += "&i=";
				url += Base64.encode(getRC4(imsi.getBytes(), decode_key));
			}

			System.out.println("请求直播列表的URL：" + url);

			if (!url.equals(StreamData.oldurl)) {
				StreamData.oldurl = url;// 保存旧的URL信息
				// All six collections are cleared together, but only when Uitem holds something,
				// so the new parse starts from empty vectors.
				if (!AcLiveList.Uitem.isEmpty()) {
					AcLiveList.Uitem.clear();
					AcLiveList.Gvector.clear();
					AcLiveList.Lvector.clear();
					AcLiveList.showList.clear();
					AcLiveList.temp.clear();
					AcLiveList.showitem.clear();
				}
				download = new Download();
				oXml = new OperateXML(AcLiveList.Gvector, AcLiveList.Lvector);
				byte[] data = download.BeginToDown(url);
				String content = new String(data);
				System.out.println(content);
				if (data == null) {
					return -2;
				}
				oXml.read(data, 1);
				// Statuses -1 and -2 mean failure; on any other status the directory tree is
				// built, offline items are marked and shops are flagged.
				if (oXml.status != -1 && oXml.status != -2) {
					AcLiveList.disptchDirection();

					int length = AcLiveList.Uitem.size();
					for (int index = 0; index < length; index++) {
						// A non-directory item whose Titem.status is "0" gets the offline suffix
						// added to its caption.
						if (!AcLiveList.Uitem.get(index).isDir
								&& AcLiveList.Uitem.get(index).Titem.status
										.equals("0")) {
							AcLiveList.Uitem.get(index).Titem.caption += "(离线)";
						}
					}

					SetShop(AcLiveList.Uitem); // 初始化商店
				}
			}
			if (oXml != null) {
				result = oXml.status;
			}
		} catch (Exception e) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			System.out.println("登陆错误信息------>" + e.getMessage());
			e.printStackTrace();
			// Failure becomes -2 and the cached URL is emptied, so the next attempt downloads
			// again instead of reusing the cache.
			oXml.status = -2;
			StreamData.oldurl = "";// 把旧的URL置空
			result = oXml.status;
		}
		return result;
	}
  
   /**
    * Mirrors readLiveXml against vod.aspx, using the ServerAddress that readLiveXml already
    * stored. Only status -1 skips building directories, and no offline marking or shop flags are
    * applied. When the download returns null, read is skipped and the status is whatever the new
    * OperateXML holds.
    */
   private int readVodXml() throws IOException{
	   int result = -1;
	   try{
			if(StreamData.mContext == null){
				 StreamData.mContext = this;
			}
		
		   //用户读取vod
		   
	        String url = "http://"+ StreamData.ServerAddress+"/vod.aspx?s=";
	        url += Base64.encode(getRC4(StreamData.UserName.getBytes(), decode_key)); 
	        url+="&v=";
	        url += Base64.encode(getRC4(StreamData.Password.getBytes(), decode_key));
	        
	        url += "&e=";
	        url += Base64.encode(getRC4(StreamData.Domain.getBytes(), decode_key));     
	             
			if((imsi != null)){
	        	url += "&i=";
	        	url += Base64.encode(getRC4(imsi.getBytes(), decode_key));
			}	       

	        System.out.println("请求点播列表的URL：" + url);
		  	         

		  	if(!url.equals(StreamData.oldvodurl)){		  		  			
  			    StreamData.oldvodurl = url;
  			  Log.d("StreamData.oldvodurl11111", "oldvodurl is:"+StreamData.oldvodurl);
	  			if(!AcVodList.Uitem.isEmpty()){
	  				AcVodList.Uitem.clear();
	  				AcVodList.Gvector.clear();
	  				AcVodList.Lvector.clear();
	  				AcVodList.showList.clear();
	  				AcVodList.temp.clear();
	  				AcVodList.showitem.clear();
	  			}  		  			
	  		    download=new Download ();
	  		    oXml = new OperateXML (AcVodList.Gvector,AcVodList.Lvector);
	  		    
	  		  byte[] data =  download.BeginToDown(url);	  			   
	  			   if(data != null){
	  		       oXml.read(data , 1); 
	  			   }
	  		      Log.d("StreamData.oldvodur2222",  "oldvodurl is:"+StreamData.oldvodurl);
	              if (oXml.status != -1){
	            	  
				  	  AcVodList.disptchDirection();
		
					   int length = AcVodList.Uitem.size();	
					   Log.d("StreamData.oldvodur333", "oldvodurl is:"+ StreamData.oldvodurl+"length is:"+length);	
	              }else {
	            	  Log.d("Titem.caption", "Titem.caption is:erro");	
	                  }
		     }else {  	
		    	 Log.d("StreamData.oldvodurl", "oldvodurl is:"+ StreamData.oldvodurl);                      
	            }
	            if (oXml != null){
				result = oXml.status;
	         }
	   }catch(Exception e){
		   if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
		   }
		   e.printStackTrace(); 
		   oXml.status = -2;
		   StreamData.oldvodurl = ""; //把旧的URL置空
		   result = oXml.status;
	   }
		return result;
   }
    
    @Override
    protected void onDestroy(){
   	    super.onDestroy();
   	    // Clears both caches so a new login screen always downloads both lists again.
   	    StreamData.oldurl = "";
   	    StreamData.oldvodurl = "";
    }
    
    
    /**
     * Copies the form into StreamData and writes a single Item element. The password attribute is
     * empty unless the remember box is checked.
     */
    private void SaveLoginInfotoXml(){
    	 //把服务器地址、用户名、密码(仅在记住密码时)、domain及是否记住密码存入配置文件
    	 StreamData.UserName = txtUserName.getText().toString();
         StreamData.Password = txtPassword.getText().toString();
         StreamData.Domain = txtDomain.getText().toString();         
         
         StreamData.STR_URL = StreamData.ServerAddress;
         // htmlEncode escapes quotes and ampersands, so a user name like a"b is stored as a&quot;b
         // and cannot break the attribute.
         String xmlStr = "<root>\n" +
    		 	"<Item server=\""+TextUtils.htmlEncode(StreamData.ServerAddress)+"\" username=\""+TextUtils.htmlEncode(StreamData.UserName) +"\" password=\""+TextUtils.htmlEncode(cbRemeber.isChecked() ? StreamData.Password : "") +
    		 	"\" domain=\""+TextUtils.htmlEncode(StreamData.Domain) +"\" remember=\""+cbRemeber.isChecked()+"\"/>\n" +
    		 	"</root>";
    	 
    	 try{
	    	 File file = new File(StreamData.ConfigXmlname);  

	    	 // RandomAccessFile writes from offset 0 without truncating, so the old file is
	    	 // deleted first; otherwise a shorter new XML would leave old bytes at its end.
	    	 if(file.exists()){
	    	    	file.delete();
	    	 }
	    	 file.createNewFile();
	    	 RandomAccessFile randomFile = new  RandomAccessFile(file, "rw");  	
	    	 try{
	    		 randomFile.write(xmlStr.getBytes(), 0,  xmlStr.getBytes().length);
	    	 }finally{
	    		 randomFile.close();
	    	 }
    	 }catch(Exception ex){    		 
    		 	ex.printStackTrace();
    	 }
    }
    
    /**
     * Runs every time the screen leaves the foreground, including just before the next activity
     * starts, so the form is saved on most exits.
     */
    @Override
    protected void onPause(){
    	super.onPause();
    	Log.i(LOG_TAG, "onPause");
    	if(isCancel){//点了取消按钮，则保存原来的数据
    		StreamData.UserName = mUserID; 
  		    StreamData.Password = mPassword;
		    StreamData.STR_URL = StreamData.ServerAddress;
    	}else{
    		//保存用户名和密码(记住密码时)到xml
    		SaveLoginInfotoXml();
    	}    
    }
        
    /**
     * Clears only the text box; StreamData.Password still holds the loaded value.
     */
    private void CheckRemeberPassword(){
    	if(!cbRemeber.isChecked()){
    		txtPassword.setText("");
    	}    
    }
    
    private void CheckLogout(Intent intent){
    	intent.getBooleanExtra("logout", false);
    }
    
    @Override
    public boolean onSearchRequested(){
    	//不响应搜索
    	return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){  
    	// Saves the form first, because killing the process skips onPause and the later lifecycle
    	// callbacks.
    	if(keyCode == KeyEvent.KEYCODE_BACK){  
    		//back键退出程序
    		SaveLoginInfotoXml();
    		android.os.Process.killProcess(android.os.Process.myPid());
    		finish(); 
    		return true;
    	}  		    	
    	return super.onKeyDown(keyCode, event);       
    }  
    
    public boolean CheckInput(){    	
    	boolean valid = false;
    	Resources res = this.getResources();    	
    	String message;
    	//1.判断服务器地址是什么形式
    	//可能是IP也有可能是主机名
    	//去掉前后的空格
    	txtAddress.setText(txtAddress.getText().toString().trim());
    	//去掉用户名的空格
    	txtUserName.setText(txtUserName.getText().toString().trim());
    	txtDomain.setText(txtDomain.getText().toString().trim());
    	if(txtAddress.getText().toString().trim().equals("")){//服务器地址是空    	
    		message = res.getString(R.string.enter_server_address);
    		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    		return valid;
    	}    	
    	
    	if(!IsContainLetter(txtAddress.getText().toString().trim())){   
    		System.out.println("纯粹数字,断定为IP地址");
    		if(IsIllegalIPAddress(txtAddress.getText().toString().trim())){//格式错误
        		message = res.getString(R.string.malformat_address);
        		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        		return valid;
        	}
    	}
    	valid = true;
    	return valid;
    }
    
    public boolean IsIllegalIPAddress(String ip){
    	boolean result = false; //默认是对的
    	if(!ip.contains(":")){//当成ip地址处理
    		if(Utility.isValidIP(ip)){//是个正确的ip地址
    			result = false;
    		}else{
    			result = true;
    		} 
    	}else{//当成服务器:端口这种形式
    		String[] tmp = ip.split(":");
    		if(tmp.length > 1 && Utility.isValidIP(tmp[0]) && Utility.isValidNumber(tmp[1])){
    			result = false;
    		}else{
    			result = true;
    		}
    	}
    	return result;
    }
       
    /**
     * Only ASCII a to z count after lowercasing, so digits, dots and colons never make an address
     * a host name.
     */
    public boolean IsContainLetter(String s){
    	//看看是否包含过字母，如果有字母则当成主机名来处理
    	s = s.toLowerCase();
    	for(int i = 0; i < s.length(); i++){
    		if(s.charAt(i) >= 'a' && s.charAt(i) <= 'z')
    			return true;
    	}
    	return false;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    //监听新的Intent, 当中间被终止后，再次执行newIntent
    	System.out.println("Settings中的onNewIntent");
    	// Replacing the intent lets CheckIsCall read the new extras, since it calls getIntent.
    	this.setIntent(intent);
    	CheckLogout(intent);
    	CheckIsCall();    
        super.onNewIntent(intent);
    }
    
    //静态函数，按id查找分类
	public static GroupItem GetGroupItem(Vector<UnitItem> items, String id){
	    for(int i= 0; i < items.size(); i++){
		    UnitItem unit = items.get(i);
			if(unit.isDir){
				if(unit.Gitem.id.equals(id)){
					//找到了
					return unit.Gitem;
				}
			}
		}
		return null;
	}
	
	/**
	 * Flags a group as a shop when at least one non-directory item names it as parent. A group
	 * holding only subgroups is not flagged. Each item starts a fresh search, so the cost grows
	 * with the square of the list size.
	 */
	public static void SetShop(Vector<UnitItem> items){//设置是或者不是商店
		
		for(int i = 0; i < items.size(); i++){
			UnitItem item = items.get(i);
			if(!item.isDir){//不是分类信息
				GroupItem g = GetGroupItem(items, item.Titem.parentid);
				if(g != null){
					g.isShop = true;
				}
			}
		}
	}
	
	/**
	 * Prints the names of flagged groups to standard output.
	 */
	public static void PrintlnAllShop(Vector<UnitItem> items){
		for(int i = 0; i < items.size(); i++){
			UnitItem item = items.get(i);
			if(item.isDir){
				if(item.Gitem.isShop){
					System.out.println(item.Gitem.name);
				}
			}
		}
	}
	
    /**
     * An isCall extra fills every field from the intent extras and logs in without waiting for the
     * user.
     */
    public void CheckIsCall(){
    	Intent intent = this.getIntent();
    	boolean isCall = intent.getBooleanExtra("isCall", false);
    	System.out.println("isCall-->"+isCall);
    	if(isCall){
    		txtAddress.setText(intent.getStringExtra("address"));	
    		txtUserName.setText(intent.getStringExtra("user"));
    		txtPassword.setText(intent.getStringExtra("password"));
    		txtDomain.setText(intent.getStringExtra("domain"));     
    		Login();
    	}
    }
    
    public void Login() 
    {
           // Input is checked before the flag, so an invalid form shows its message and never sets
           // Islogining.
           if (CheckInput() && !Islogining) {
	                Islogining = true;  
	                StreamData.ServerAddress = txtAddress.getText().toString();
				    // Not cancelable, so the user cannot dismiss it; only the handler or an error
				    // in a download method can.
				    progressDialog = ProgressDialog.show(this,
						getText(R.string.loading),
						getText(R.string.loadingText), true, false); 
					new Thread() {
						public void run() { 
							info = Utility.IsUpdate(AcLogin.this);  //判断是否有更新
							// 在线登录前存储xml
							SaveLoginInfotoXml();	
							int ret = downloadData();
							// Only -1 and -2 count as failure; every other code, including other
							// statuses from OperateXML, is sent as success.
							if(ret == -1){
								handler.sendEmptyMessage(-1);
								return ;
							}else if(ret == -2){
								handler.sendEmptyMessage(-2);
								return ;
							}      
							handler.sendEmptyMessage(0);                //转到显示模式
						}
					}.start();
			}
			
    }
    
	private Handler handler = new Handler() { 
		public void handleMessage(Message msg) {
		// Every message dismisses the dialog first, so it closes on success and on both failure
		// codes.
		progressDialog.dismiss();
		Resources res = getResources();   
		if (msg.what == -1) {
			Toast.makeText(AcLogin.this,
					res.getString(R.string.account_error),
					Toast.LENGTH_SHORT).show();
			Islogining = false;
			// Clearing the live cache makes a retry with the same credentials download again.
			StreamData.oldurl = "";// 把旧的URL置空
		} else if (msg.what == -2) {
			Toast.makeText(AcLogin.this,
					res.getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
			Islogining = false;
			StreamData.oldurl = "";// 把旧的URL置空
		} else {
			// 成功建立链接，跳转到下一个界面
			Intent intent = new Intent(AcLogin.this, AcMainCategory.class);
			// The update details from Utility.IsUpdate go to AcMainCategory as extras.
			intent.putExtra("url", info.Url);
			intent.putExtra("state", info.State);
			intent.putExtra("version", info.Version);
			intent.putExtra("log", info.Log);
			System.out.println("info.log" + info.Log);

			startActivityForResult(intent, 1);
			Islogining = false;
			// The login screen closes after starting the next screen, so Back from there does not
			// return here.
			finish();// 关闭当前会话
		}
		}
	};
	
	@Override
	protected void onStop() {
		// Resets the flag and the live cache, so returning to this screen allows a new login that
		// downloads the live list again.
		super.onStop();
	    Islogining = false;   
	    StreamData.oldurl = "";
	}

}
