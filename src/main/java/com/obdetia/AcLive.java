/*
 * Shows one camera's live stream and controls it. onCreate reads the route and the calling
 * activity from the Intent, builds the views, binds a PlayerCore to imgLive using the shared
 * StreamData fields, and starts playback. A background thread polls the player every 500 ms and
 * posts text to MyHandler, which updates labels, buttons and allowed orientation on the UI thread
 * and restarts playback on states 3 and -10. Pan-tilt buttons send a command on press and MD_STOP
 * on release. When opened from AcLiveList, horizontal flings step through that list's cameras and
 * reuse the same player.
 */
package com.obdetia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时视频播放界面
 * 
 */
public class AcLive extends Activity {

	/**
	 * 云台命令，一级变倍-
	 */
	public static final byte ACTION_ZOOMReduce = 0x05;
	/**
	 * 云台命令，一级变倍+
	 */
	public static final byte ACTION_ZOOMADD = 0x06;
	/**
	 * 云台命令，聚焦+
	 */
	public static final byte ACTION_FOCUSADD = 0x07;
	/**
	 * 云台命令，聚焦-
	 */
	public static final byte ACTION_FOCUSReduce = 0x08;
	/**
	 * 云台命令，上
	 */
	public static final byte MD_UP = 0x09;
	/**
	 * 云台命令，下
	 */
	public static final byte MD_DOWN = 0x0A;
	/**
	 * 云台命令，左
	 */
	public static final byte MD_LEFT = 0x0B;
	/**
	 * 云台命令，右
	 */
	public static final byte MD_RIGHT = 0x0C;
	/**
	 * 云台命令，OSD菜单确认
	 */
	public static final byte ACTION_Circle_Add = 0x0D;
	/**
	 * 云台命令，OSD菜单取消
	 */
	public static final byte ACTION_Circle_Reduce = 0x0E;
	/**
	 * 云台命令，停止
	 */
	public static final byte MD_STOP = 0x00;

	/**
	 * Used by both the UI thread and ShowStateInfoThread; onDestroy sets it to null while holding
	 * its lock, and the poll thread checks it again under that same lock.
	 */
	private PlayerCore player;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there. It must exist
	 * before ShowStateInfoThread starts, because every poll calls ShowStateInfo.
	 */
	private MyHandler handler;
	private GestureDetector gd;
	/**
	 * Uses "-" as separator; it is turned into "/" to build the image and video folders and the
	 * favorite key, so a null route makes getCurrentImageDir throw.
	 */
	private String route;
	private String imageDir;
	private String videoDir;
	// 显示界面
	private ImageView imgLive;
	private TextView tvTitle, tvState, tvInfo;
	private Button btnBack;
	private ImageButton btnPlay, btnStop, btnSnap, btnRecord, btnFavorite,
			btnHelp, btnUp, btnDown, btnFar, btnCircleAdd, btnCircleReduce,
			btnZoomIn, btnNear, btnLeft, btnRight, btnZoomOut, btnFull;
	private RelativeLayout rlTitle, rlCloudPanel, rlState;
	private LinearLayout llControlPanel;

	// 信息字段
	private final int SHOW_STATE = 0, SHOW_INFO = 1, SHOW_CONTROL = 2;

	// 状态
	private volatile boolean isShowInfo = true;
	/**
	 * Remembers whether the pan-tilt panel is expanded, so that a return to portrait can restore a
	 * collapsed layout.
	 */
	private boolean isShowCloudPanel = true;

	/**
	 * Class name of the calling activity. Only AcLiveList turns on swipe switching, and only
	 * AcFavorite is started again by Close.
	 */
	private String parent = null;

	/**
	 * Cameras reachable by swiping; built only when parent is AcLiveList, and current indexes into
	 * it.
	 */
	private List<MyTreeItem> treeItems;
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays portrait until MyHandler sees state 1, which then allows sensor rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ac_live);
		route = getIntent().getStringExtra("route");
		// Must be read before InitView, which decides from it whether to attach gestures.
		parent = getIntent().getStringExtra("parent");
		System.out.println("parent------>" + parent);

		InitView();
		// For example, route "a-b" gives Config.UserImageDir + "a/b/".
		imageDir = getCurrentImageDir(this.route);
		videoDir = getCurrentVideoDir(this.route);
		player = new PlayerCore(this);
		player.voicePause = true;// 暂停播放声音
		// The stream settings come from the static StreamData fields, so they must be filled
		// before this activity starts.
		player.InitParam(StreamData.TargetUrl, StreamData.PlayerType,
				StreamData.Devicetype, imgLive);
		player.SetAlbumPath(imageDir);
		player.SetVideoPath(videoDir);
		handler = new MyHandler();
		System.out.println("服务器地址：" + StreamData.ServerAddress);
		System.out.println("用户名：" + StreamData.UserName);
		System.out.println("播放地址：" + StreamData.TargetUrl);
		System.out.println("route:" + this.route);
		// Needs the buttons that InitView has already looked up.
		InitCloudPanel();
		// Started before Play so the state label shows from the first poll; the thread keeps
		// running until onDestroy clears isShowInfo.
		new ShowStateInfoThread().start();
		this.Play();
	}

	public void InitView() {
		imgLive = (ImageView) this.findViewById(R.id.imgLive);
		// Swipe switching needs the list from AcLiveList, so other callers get no gesture
		// handling.
		if (parent != null) {
			if (parent.equals(AcLiveList.class.getName())) {
				this.gd = new GestureDetector(new OnGesture());
				this.imgLive.setOnTouchListener(new OnTouch());
				// Long-clickable makes the view itself claim the down event, so later move and up
				// events keep reaching the detector even though OnGesture.onDown returns false.
				this.imgLive.setLongClickable(true);
				this.InitTreeItemList();
			}
		}
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(StreamData.Caption);
		tvState = (TextView) this.findViewById(R.id.tvState);
		tvInfo = (TextView) this.findViewById(R.id.tvInfo);
		btnFull = (ImageButton) this.findViewById(R.id.btnFull);

		// 云台
		OnCloudClick onCloudClick = new OnCloudClick();
		// One shared listener serves all pan-tilt buttons and picks the command by view id.
		btnUp = (ImageButton) this.findViewById(R.id.btnUp);
		btnUp.setOnTouchListener(onCloudClick);
		btnDown = (ImageButton) this.findViewById(R.id.btnDown);
		btnDown.setOnTouchListener(onCloudClick);
		btnLeft = (ImageButton) this.findViewById(R.id.btnLeft);
		btnLeft.setOnTouchListener(onCloudClick);
		btnRight = (ImageButton) this.findViewById(R.id.btnRight);
		btnRight.setOnTouchListener(onCloudClick);
		btnZoomIn = (ImageButton) this.findViewById(R.id.btnZoomIn);
		btnZoomIn.setOnTouchListener(onCloudClick);
		btnZoomOut = (ImageButton) this.findViewById(R.id.btnZoomOut);
		btnZoomOut.setOnTouchListener(onCloudClick);
		btnNear = (ImageButton) this.findViewById(R.id.btnNear);
		btnNear.setOnTouchListener(onCloudClick);
		btnFar = (ImageButton) this.findViewById(R.id.btnFar);
		btnFar.setOnTouchListener(onCloudClick);
		btnCircleAdd = (ImageButton) this.findViewById(R.id.btnCircleAdd);
		btnCircleAdd.setOnTouchListener(onCloudClick);
		btnCircleReduce = (ImageButton) this.findViewById(R.id.btnCircleReduce);
		btnCircleReduce.setOnTouchListener(onCloudClick);

		// 控制按钮
		OnControlClick onControlClick = new OnControlClick();
		btnPlay = (ImageButton) this.findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(onControlClick);
		btnStop = (ImageButton) this.findViewById(R.id.btnStop);
		btnStop.setOnClickListener(onControlClick);
		btnSnap = (ImageButton) this.findViewById(R.id.btnSnap);
		btnSnap.setOnClickListener(onControlClick);
		btnRecord = (ImageButton) this.findViewById(R.id.btnRecord);
		btnRecord.setOnClickListener(onControlClick);
		btnFavorite = (ImageButton) this.findViewById(R.id.btnFavorite);
		btnFavorite.setOnClickListener(onControlClick);
		btnHelp = (ImageButton) this.findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(onControlClick);
		// btnFull is looked up a second time to attach the click listener; both lookups return the
		// same view.
		btnFull = (ImageButton) this.findViewById(R.id.btnFull);
		btnFull.setOnClickListener(onControlClick);

		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnBackClick());

		rlTitle = (RelativeLayout) this.findViewById(R.id.rlTitle);
		rlCloudPanel = (RelativeLayout) this.findViewById(R.id.rlCloudPanel);
		llControlPanel = (LinearLayout) this.findViewById(R.id.llControlPanel);
		rlState = (RelativeLayout) this.findViewById(R.id.rlState);
	}

	public void InitTreeItemList() {
		// For each position stored in AcLiveList.indexs, it takes the Uitem at that position and
		// keeps its Titem, skipping null nodes. The list can therefore be shorter than indexs, and
		// positions need not line up. current is then set to the camera now playing.
		this.treeItems = new ArrayList<MyTreeItem>();
		for (int i = 0; i < AcLiveList.indexs.size(); i++) {
			MyTreeItem item = AcLiveList.Uitem
					.get(AcLiveList.indexs.get(i).intValue()).Titem;
			if (item != null) {
				this.treeItems.add(item);
			} else {
				System.out.println("节点为空");
			}
		}
		current = GetCurrentIndex(StreamData.TargetUrl);
		System.out.println("当前位置" + current);
	}

	/** 执行云台命令 */
	private void ExcuteCommand(ImageButton btn, int bg0, int bg1, int action,
			byte command) {
		// Any exception from the button or the player is caught and dropped, so a failed command
		// leaves no trace here.
		try {
			// Pressing shows the pressed image and sends the command, and releasing sends
			// MD_STOP. Other actions, such as MOVE, send nothing.
			if (action == MotionEvent.ACTION_DOWN) {
				btn.setBackgroundResource(bg1);
				player.SetPtzEx(command, 0);
			} else if (action == MotionEvent.ACTION_UP) {
				btn.setBackgroundResource(bg0);
				player.SetPtzEx(AcLive.MD_STOP, 0);
			}
			System.out.println("执行了命令：" + command);
		} catch (Exception e) {
		}
	}

	public void Play() {
		// Playback starts only from states 0, 2, 3 or -10 (ready, stopped, connect failed, no data
		// in GetDescription's terms). From other states, such as 4 connecting, nothing happens, so
		// repeated calls do not restart a stream.
		if (player.GetPlayerState() != 1) {
			if (player.GetPlayerState() == 2
					|| player.GetPlayerState() == 0
					|| player.GetPlayerState() == 3
					|| player.GetPlayerState() == -10) {
				btnPlay.setVisibility(View.GONE);
				btnStop.setVisibility(View.VISIBLE);
				player.Play();
				System.out.println("-------------播放-----------------");
			}
		}
	}

	public void Stop() {
		// Skipped when already stopped (state 2). If a recording is running, the toast names the
		// video folder before the stream stops.
		if (player.GetPlayerState() != 2) {
			btnPlay.setVisibility(View.VISIBLE);
			btnStop.setVisibility(View.GONE);
			if (player.GetIsSnapVideo()) {
				Toast.makeText(
						this,
						this.getString(R.string.video_save_in).toString()
								+ this.videoDir, Toast.LENGTH_SHORT).show();
				System.out.println("---------停止录制----------");
			}
			player.Stop();
			System.out.println("-------------停止-----------------");
		}
	}

	/** 帮助 */
	public void Help() {
		Intent intent = new Intent(this, AcLiveHelp.class);
		this.startActivity(intent);
	}

	/** 收藏 */
	public void Favorite() {
		// The file name is built from server, user and password. The key is the route with "/"
		// separators. The value joins URL, PtzRight and yt with "#", for example "url#1#0". Saving
		// the same route again reuses the same key.
		String xmlName = Utility.ToFileName(StreamData.ServerAddress,
				StreamData.UserName, StreamData.Password);
		String key = this.route.replace("-", "/");
		String value = (StreamData.TargetUrl + "#" + StreamData.PtzRight + "#" + StreamData.yt);
		Utility.WriteLocal(this, xmlName, key, value);
		Toast.makeText(this, R.string.add_favorite, Toast.LENGTH_SHORT).show();
	}

	/** 录制开始停止控制 */
	public void RecordControl() {
		// A single button toggles recording, based on the player's current recording flag.
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (player.GetIsSnapVideo()) {
				StopRecord(true);
			} else {
				StartRecord();
			}
		}
	}

	/** 开始录制 */
	public void StartRecord() {
		// Recording needs state 1 and no recording already running. The video folder is created
		// first, and if that fails the method stops with a toast.
		if (player != null && player.GetPlayerState() == 1
				&& !player.GetIsSnapVideo()) {
			if (!LocalFile.CreateDirectory(videoDir)) {
				Toast.makeText(this, R.string.record_fail, Toast.LENGTH_SHORT)
						.show();
			} else {
				player.SetSnapVideo(true);
				Toast.makeText(this, R.string.start_record, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, R.string.only_play_record, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/** 停止录制 */
	public void StopRecord(boolean isReminde) {
		if (player != null && player.GetIsSnapVideo()) {
			player.SetSnapVideo(false);
			// Passing false ends the recording without telling the user.
			if (isReminde) {
				Toast.makeText(
						this,
						this.getString(R.string.video_save_in).toString()
								+ videoDir, Toast.LENGTH_SHORT).show();
			}
			System.out.println("---------停止录制----------");
		}
	}

	/** 快照 */
	public void Snap() {
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Like recording, a snapshot needs state 1 and a folder that can be created.
			if (player != null
					&& player.GetPlayerState() == 1) {
				if (!LocalFile.CreateDirectory(imageDir)) {
					Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT)
							.show();
				} else {
					// Only sets the player's snapshot flag; the toast shows the folder, not a file
					// name.
					player.SetSnapPicture(true);
					Toast.makeText(
							this,
							this.getString(R.string.image_save_in).toString()
									+ imageDir, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.only_play_snap,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void ShowStateInfo(String info, int state, int what) {
		// arg1 carries the raw state so the handler can act on it, obj carries the text, and what
		// picks the label to update.
		Message msg = Message.obtain();
		msg.arg1 = state;
		msg.obj = info;
		msg.what = what;
		handler.sendMessage(msg);
	}

	public String GetDescription(int state) {
		// Default for codes not listed below; for example, state -5 gives the error_code text
		// followed by ":-5".
		String des = this.getString(R.string.error_code).toString() + ":"
				+ state;
		switch (state) {
		case 0:
			des = this.getString(R.string.ready).toString();
			break;
		case 1:
			des = this.getString(R.string.playing).toString();
			break;
		case 2:
			des = this.getString(R.string.stop).toString();
			break;
		case 3:
			des = this.getString(R.string.connect_fail).toString();
			break;
		case 4:
			des = this.getString(R.string.connecting).toString();
			break;
		case 5:
			des = this.getString(R.string.connect_success).toString();
			break;
		case 6:
			des = this.getString(R.string.pause).toString();
			break;
		case 7:
			des = this.getString(R.string.buffering).toString();
			break;
		case -10:
			des = this.getString(R.string.no_data).toString();
			break;
		case -11:// 异常错误
			des = this.getString(R.string.exception_error).toString();
			break;
		case -7:// 未知错误
			des = this.getString(R.string.unknown_error).toString();
			break;
		case -17:// 离线
			des = this.getString(R.string.camera_offline).toString();
			break;
		case -13:// 最大通道
			des = this.getString(R.string.max_channel).toString();
			break;
		case -12:// 不支持设备
			des = this.getString(R.string.unsupport_device).toString();
			break;
		case -8:// 协议错误
			des = this.getString(R.string.protocal_error).toString();
			break;
		case -9:// 网络错误
			des = this.getString(R.string.net_error).toString();
			break;
		}
		return des;
	}

	/** 重新连接 */
	public void Reconnect() {
		// Called from MyHandler on the UI thread, so the 100 ms sleep blocks the UI between Stop
		// and Play. Because polling repeats every 500 ms, a state that stays 3 or -10 triggers
		// another reconnect on every poll.
		if (player != null) {
			this.Stop();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.Play();
			System.out.println("重新连接");
			tvState.setText(R.string.reconnect);
		}
	}

	public void CloudPanelCtontrol() {
		if (isShowCloudPanel) {
			// 关闭云台面板
			this.HideCloudPanel();
		} else {
			// 展开云台面板
			this.ShowCloudPanel();
		}
	}

	public void HideCloudPanel() {
		// Hiding the panel also anchors the control bar below the state bar, so no gap is left.
		// addRule replaces the earlier BELOW anchor, and btnFull switches to the "show" image.
		rlCloudPanel.setVisibility(View.GONE);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) llControlPanel
				.getLayoutParams();
		p.addRule(RelativeLayout.BELOW, R.id.rlState);
		llControlPanel.setLayoutParams(p);
		btnFull.setBackgroundResource(R.drawable.live_show_selector);
		isShowCloudPanel = false;
	}

	public void ShowCloudPanel() {
		// The reverse of HideCloudPanel: the control bar is anchored back under the panel, and
		// btnFull shows the "hide" image.
		rlCloudPanel.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) llControlPanel
				.getLayoutParams();
		p.addRule(RelativeLayout.BELOW, R.id.rlCloudPanel);
		llControlPanel.setLayoutParams(p);
		btnFull.setBackgroundResource(R.drawable.live_hide_selector);
		isShowCloudPanel = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When this callback arrives in landscape, everything except the video is hidden and the
		// picture is stretched with FIT_XY.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 全屏显示，隐藏除视频预览框以外的所有控件。
			rlTitle.setVisibility(View.GONE);
			rlState.setVisibility(View.GONE);
			rlCloudPanel.setVisibility(View.GONE);
			llControlPanel.setVisibility(View.GONE);
			imgLive.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			rlTitle.setVisibility(View.VISIBLE);
			rlState.setVisibility(View.VISIBLE);
			rlCloudPanel.setVisibility(View.VISIBLE);
			llControlPanel.setVisibility(View.VISIBLE);
			imgLive.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// All panels were just made visible, so a panel that was collapsed or absent is hidden
			// again, which also re-anchors the control bar.
			if (!isShowCloudPanel) {
				this.HideCloudPanel();
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	public void InitCloudPanel() {
		// PtzRight 0 means there is no panel at all: it is hidden, and the toggle button is made
		// invisible. HideCloudPanel also sets isShowCloudPanel to false. Otherwise the panel is
		// shown, and yt 0 leaves it visible but disabled.
		if (StreamData.PtzRight == 0) {
			this.HideCloudPanel();
			this.btnFull.setVisibility(View.INVISIBLE);
			System.out.println("云台不存在，将被隐藏");
		} else {
			System.out.println("云台存在，将显示");
			// 云台操作
			this.ShowCloudPanel();
			if (StreamData.yt == 0) {
				this.SetControlPanelEnable(false);
				System.out.println("云台权限不存在");
			} else {
				this.SetControlPanelEnable(true);
				System.out.println("云台权限存在");
			}
			// 打开/关闭云台面板按钮
			this.btnFull.setVisibility(View.VISIBLE);
		}
	}

	public void SetControlPanelEnable(boolean enable) {
		btnUp.setEnabled(enable);
		btnDown.setEnabled(enable);
		btnLeft.setEnabled(enable);
		btnRight.setEnabled(enable);
		btnZoomIn.setEnabled(enable);
		btnZoomOut.setEnabled(enable);
		btnNear.setEnabled(enable);
		btnFar.setEnabled(enable);
		btnCircleAdd.setEnabled(enable);
		btnCircleReduce.setEnabled(enable);
		// 设置背景
		if (!enable) {
			btnUp.setBackgroundResource(R.drawable.up3);
			btnDown.setBackgroundResource(R.drawable.down3);
			btnLeft.setBackgroundResource(R.drawable.left3);
			btnRight.setBackgroundResource(R.drawable.right3);
			btnZoomIn.setBackgroundResource(R.drawable.zoom_in3);
			btnZoomOut.setBackgroundResource(R.drawable.zoom_out3);
			btnNear.setBackgroundResource(R.drawable.near3);
			btnFar.setBackgroundResource(R.drawable.far3);
			btnCircleAdd.setBackgroundResource(R.drawable.circle_add3);
			btnCircleReduce.setBackgroundResource(R.drawable.circle_reduce3);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Clearing isShowInfo ends the poll loop. The 200 ms wait is shorter than the 500 ms
			// poll sleep, so the thread may still be alive. Taking the player's lock before
			// nulling it lets a poll that is already running finish first; the next poll then
			// finds null and skips.
			isShowInfo = false;
			Thread.sleep(200);
			treeItems = null;
			synchronized (player) {
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCurrentImageDir(String sub) {
		String s = (Config.UserImageDir + sub.replace("-", "/") + "/");
		System.out.println("图片地址：" + s);
		return s;
	}

	public String getCurrentVideoDir(String sub) {
		String s = (Config.UserVideoDir + sub.replace("-", "/") + "/");
		System.out.println("录像地址：" + s);
		return s;
	}

	/**
	 * Returns the first index whose address, p2paddress or rtspaddress equals url. It returns 0
	 * when nothing matches or when treeItems is null (the exception is caught), so an unknown URL
	 * starts swiping from the first camera.
	 */
	public int GetCurrentIndex(String url) {
		int result = 0;
		try {
			for (int i = 0; i < treeItems.size(); i++) {
				Log.d("treeItems.get(i).address", String.valueOf(treeItems.get(i).address));
				if ((treeItems.get(i).address != null && treeItems.get(i).address
						.equals(url))) {
					result = i;
					System.out.println("查找到点--->" + result);
					break;
				}else if ((treeItems.get(i).p2paddress != null && treeItems
						.get(i).p2paddress.equals(url))) {
					result = i;
					System.out.println("查找到点--->" + result);
					break;
				}else if ((treeItems.get(i).rtspaddress != null && treeItems
						.get(i).rtspaddress.equals(url))) {
					result = i;
					System.out.println("查找到点--->" + result);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing Back through Close keeps the check that refuses to leave while recording.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Refuses to leave while recording. The player is stopped on a separate thread so finishing is
	 * not held up by Stop. A caller that is AcFavorite is started again by its class name before
	 * finishing; any other caller is simply returned to by finish.
	 */
	public void Close() {
		if (player.GetIsSnapVideo()) {
			Toast.makeText(this, R.string.stop_record_first, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (parent != null && parent.equals(AcFavorite.class.getName())) {
				if (player != null) {
					new Thread(new Runnable() {
						public synchronized void run() {
							player.Stop();
						}
					}).start();
				}
				try {
					startActivity(new Intent(this, Class.forName(parent)));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				AcLive.this.finish();
			} else {
				if (player != null) {
					new Thread(new Runnable() {
						public synchronized void run() {
							player.Stop();
						}
					}).start();
				}
				AcLive.this.finish();
			}
		}
	}

	public class OnBackClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Close();
		}
	}

	public class OnControlClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ids not listed here are ignored.
			switch (v.getId()) {
			case R.id.btnFull:
				// 展开/收起云台面板
				CloudPanelCtontrol();
				break;
			case R.id.btnPlay:
				// 开始播放
				Play();
				break;
			case R.id.btnStop:
				// 停止播放
				Stop();
				break;
			case R.id.btnSnap:
				// 快照
				Snap();
				break;
			case R.id.btnRecord:
				// 录像
				RecordControl();
				break;
			case R.id.btnFavorite:
				// 收藏
				Favorite();
				break;
			case R.id.btnHelp:
				// 帮助
				Help();
				break;
			}
		}
	}

	public class OnCloudClick implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ExcuteCommand acts only on ACTION_DOWN and ACTION_UP; other actions pass through
			// with no effect.
			int action = event.getAction();
			try {
				switch (v.getId()) {
				case R.id.btnUp:
					// 上
					ExcuteCommand(btnUp, R.drawable.up0, R.drawable.up1,
							action, AcLive.MD_UP);
					break;
				case R.id.btnLeft:
					// 左
					ExcuteCommand(btnLeft, R.drawable.left0, R.drawable.left1,
							action, AcLive.MD_LEFT);
					break;
				case R.id.btnZoomIn:
					// 一级变倍+
					ExcuteCommand(btnZoomIn, R.drawable.zoom_in0,
							R.drawable.zoom_in1, action, AcLive.ACTION_ZOOMADD);
					break;
				case R.id.btnNear:
					// 聚焦+（近）
					ExcuteCommand(btnNear, R.drawable.near0, R.drawable.near1,
							action, AcLive.ACTION_FOCUSADD);
					break;
				case R.id.btnCircleAdd:
					// OSD菜单+
					ExcuteCommand(btnCircleAdd, R.drawable.circle_add0,
							R.drawable.circle_add1, action,
							AcLive.ACTION_Circle_Add);
					break;
				case R.id.btnDown:
					// 下
					ExcuteCommand(btnDown, R.drawable.down0, R.drawable.down1,
							action, AcLive.MD_DOWN);
					break;
				case R.id.btnRight:
					// 右
					ExcuteCommand(btnRight, R.drawable.right0,
							R.drawable.right1, action, AcLive.MD_RIGHT);
					break;
				case R.id.btnZoomOut:
					// 一级变倍-
					ExcuteCommand(btnZoomOut, R.drawable.zoom_out0,
							R.drawable.zoom_out1, action,
							AcLive.ACTION_ZOOMReduce);
					break;
				case R.id.btnFar:
					// 聚焦-（远）
					ExcuteCommand(btnFar, R.drawable.far0, R.drawable.far1,
							action, AcLive.ACTION_FOCUSReduce);
					break;
				case R.id.btnCircleReduce:
					// OSD菜单-
					ExcuteCommand(btnCircleReduce, R.drawable.circle_reduce0,
							R.drawable.circle_reduce1, action,
							AcLive.ACTION_Circle_Reduce);
					break;
				}
			} catch (Exception e) {
			}
			// Returning true consumes every touch, so the button's own click and pressed-state
			// handling never run; ExcuteCommand sets the pressed image instead.
			return true;
		}

	}

	class ShowStateInfoThread extends Thread {
		@Override
		public void run() {
			// Polls until onDestroy clears isShowInfo; a single poll reads state, frame rate and
			// bit rate together.
			while (isShowInfo) {
				try {
					// A local copy gives a lock target that cannot become null between the check
					// and the synchronized block.
					PlayerCore p = player;
					if (p != null) {
						synchronized (p) {
							// continue skips the sleep and goes back to the isShowInfo check,
							// which onDestroy has already cleared before nulling the player.
							if (player == null) {
								continue;
							}
							int state = player.GetPlayerState();
							System.out.println("状态码：" + state);
							String frameRate = player.GetPlayFrameRate()
									+ "fps";
							String bitRate = player.GetFrameBitRate()
									+ "kbps";
							String des1 = GetDescription(state);
							// For example, "25fps  512kbps".
							String des2 = frameRate + "  " + bitRate;
							// Each poll sends two messages carrying the same state, one for the
							// state label and one for the rate label.
							ShowStateInfo(des1, state, SHOW_STATE);
							ShowStateInfo(des2, state, SHOW_INFO);
						}
					}
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class MyHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			// Runs on the main thread, which is why the poll thread posts here instead of touching
			// views itself.
			super.dispatchMessage(msg);
			if (msg.what == SHOW_STATE) {
				tvState.setText(msg.obj.toString());
				// 连接断开，-17离线
				if (msg.arg1 == 3 || msg.arg1 == -10
						&& msg.arg1 != -17) {
					Reconnect();
				}
			} else if (msg.what == SHOW_INFO) {
				// When paused (6) or stopped (2), the rate text is cleared instead of showing
				// stale numbers.
				if (msg.arg1 == 6
						|| msg.arg1 == 2) {
					tvInfo.setText("");
				} else {
					tvInfo.setText(msg.obj.toString());
				}
			}
			// Both message kinds update the buttons. Only state 1 shows Stop and allows rotation;
			// every other state shows Play and forces portrait.
			if (msg.arg1 == 1) {
				btnPlay.setVisibility(View.GONE);
				btnStop.setVisibility(View.VISIBLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				btnPlay.setVisibility(View.VISIBLE);
				btnStop.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// The record image follows the player's recording flag, read under the player's lock
			// because onDestroy nulls the player under that lock.
			if (player != null) {
				synchronized (player) {
					if (player.GetIsSnapVideo()) {
						btnRecord
								.setBackgroundResource(R.drawable.live_record_1);
					} else {
						btnRecord
								.setBackgroundResource(R.drawable.live_record_0);
					}
				}
			} else {
				btnRecord.setBackgroundResource(R.drawable.live_record_0);
			}
		}

	}

	public class OnTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns the detector's result for each event to the view.
			return gd.onTouchEvent(event);
		}

	}

	/**
	 * Thresholds for a fling: at least 100 px of horizontal travel and more than 200 px per second
	 * of horizontal speed.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;

	public class OnGesture implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Flings act only while playing (state 1). A left swipe moves to the next camera and a
			// right swipe to the previous one, wrapping around. With 5 items, current 4 swiped
			// left gives (4+1+5)%5 = 0, and current 0 swiped right gives (0-1+5)%5 = 4. current
			// changes at once, but the stream switches only when the animation ends.
			if (player.GetPlayerState() == 1) {
				if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

					if (player.GetIsSnapVideo()) {
						Toast.makeText(AcLive.this,
								R.string.stop_record_first, Toast.LENGTH_SHORT)
								.show();
					} else {
						Animation anim = MyAnimations.outToLeftAnimation();
						anim.setAnimationListener(new OnAnimation());
						imgLive.startAnimation(anim);
						current = (current + 1 + treeItems.size())
								% treeItems.size();
					}

				} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					if (player.GetIsSnapVideo()) {
						Toast.makeText(AcLive.this,
								R.string.stop_record_first, Toast.LENGTH_SHORT)
								.show();
					} else {
						Animation anim = MyAnimations.outToRightAnimation();
						anim.setAnimationListener(new OnAnimation());
						imgLive.startAnimation(anim);
						current = (current - 1 + treeItems.size())
								% treeItems.size();
					}
				}
			}
			return false;
		}

		class OnAnimation implements Animation.AnimationListener {

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					// A black frame covers the last picture of the previous camera while the next
					// one connects. Any exception is printed, and that switch is abandoned.
					imgLive.setImageDrawable(new ColorDrawable(
							getResources().getColor(android.R.color.black)));
					tvTitle.setText(treeItems.get(current).caption);
					PlayeInNewView(treeItems.get(current));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		}

		public void PlayeInNewView(MyTreeItem item) {
			// Order matters here. assginAddress runs before StreamData.TargetUrl and Devicetype
			// are read, Stop releases the current stream before InitParam rebinds imgLive, and
			// Play comes last. The player type is the literal "2", not StreamData.PlayerType.
			AcLiveList.assginAddress(item);
			Stop();
			player.InitParam(StreamData.TargetUrl, "2", StreamData.Devicetype,
					imgLive);
			System.out.println("TargetUrl--->" + StreamData.TargetUrl
					+ "  Devicetype---> " + StreamData.Devicetype);
			Play();

		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

}
