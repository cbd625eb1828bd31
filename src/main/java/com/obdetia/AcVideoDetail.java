/*
 * Plays one MP4 from the user video directory, chosen by the "index" intent extra, shows its name,
 * modification time and path, and lets the user delete it. InitView loads the file list and wires
 * the views once; SetInfo and Delete then share the files list and index field, and the buttons
 * exist only when the list loaded. After a delete, playback moves to the entry that slides into
 * the same slot, wrapping to the first. Back, by button or key, reopens the media list in video
 * mode and finishes.
 */
package com.obdetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AcVideoDetail extends Activity {
	private VideoView vvRecord;
	private TextView tvInfo;
	private Button btnBack, btnDelete;	
	private List<String> files;
	private int index;
	private RelativeLayout rlInfo, rlRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_video_detail);
		InitView();
		// 读取失败时没有可显示的文件信息
		if (files != null) {
			SetInfo(index);
		}
	}

	/** 初始化UI控件 */
	public void InitView() {
		// Defaults to 0 when the extra is absent; the value is used as a list position without a
		// range check.
		index = getIntent().getIntExtra("index", 0);	
		files = LocalFile.GetMatchExtFiles(Config.UserVideoDir, "mp4");
		if (files == null) {
			Toast.makeText(this, "读取SD卡内容失败", Toast.LENGTH_SHORT).show();
		} else {
			MediaController mc = new MediaController(this);
			vvRecord = (VideoView) findViewById(R.id.vvRecord);
			vvRecord.setMediaController(mc);		
			vvRecord.setVideoPath(files.get(index));
			vvRecord.requestFocus();
			vvRecord.start();
			// Passes a synthetic touch-down to the VideoView, as a tap on it would.
			vvRecord.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			
			tvInfo = (TextView) findViewById(R.id.tvInfo);		
			
			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClick());
			btnDelete = (Button) findViewById(R.id.btnDelete);
			btnDelete.setOnClickListener(new OnClick());
			
			rlInfo = (RelativeLayout) findViewById(R.id.rlInfo);
			rlRecord = (RelativeLayout) findViewById(R.id.rlRecord);
		}
	}

	/** 设置视频信息 */
	public void SetInfo(int index) {
		File file = new File(files.get(index));
		// 文件日期
		java.util.Date date = new Date(file.lastModified());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.MONTH counts from 0, hence the +1; fields are not zero-padded, so minute 5
		// prints as "5", not "05".
		String time = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) +
				" " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
		
		// 相对路径不显示根目录
		String fullPath = file.getPath();	
		int k = fullPath.indexOf(Config.UserVideoDir);
		// Keeps what follows the directory prefix; for path "/sd/v/a/b.mp4" and directory "/sd/v",
		// k is 0 and relPath is "/a/b.mp4".
		String relPath = fullPath.substring(k + Config.UserVideoDir.length());
				
		String fileInfo = "";
		fileInfo += "文件名: " + file.getName() + "\n";
		fileInfo += "日期: " + time + "\n";
		fileInfo += "目录: " + relPath;
		tvInfo.setText(fileInfo);
	}
	
	/** 删除视频 */
	public void Delete() {
		// 从SD卡删除
		File f = new File(files.get(index));
		if (!f.delete()) return;
		// The list entry is dropped only once the file is deleted.
		files.remove(index);
		
		// 如果还有文件则播放另一个
		if (!CheckEmpty())
		{		
			// After removal the next file occupies the same position; if the last one was deleted,
			// wrap to the start, e.g. deleting index 2 of 3 leaves size 2 and index 0.
			if (index >= files.size()) {
				index = 0;
			}
			vvRecord.setVideoPath(files.get(index));
			vvRecord.start();
			vvRecord.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			SetInfo(index);			
		}
		
		// Shown whether or not files remain, but not when deletion failed.
		Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
	}
	
	/** 检查文件列表是否为空 */
	public boolean CheckEmpty() {
		boolean empty = false;
		
		// An empty list hides the delete button and both panels, leaving only back.
		if (files.size() == 0) {
			empty = true;
			Toast.makeText(this, R.string.none_files, Toast.LENGTH_SHORT).show();
			btnDelete.setVisibility(View.INVISIBLE);
			rlRecord.setVisibility(View.INVISIBLE);
			rlInfo.setVisibility(View.INVISIBLE);
		}
		
		return empty;
	}

	/** 按钮点击事件 */
	public class OnClick implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				Intent intent = new Intent(AcVideoDetail.this, AcMediaList.class);
				intent.putExtra("isImage", false);
				startActivity(intent);
				finish();
				break;
			case R.id.btnDelete:
				Delete();
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, AcMediaList.class);
			intent.putExtra("isImage", false);
			startActivity(intent);
			finish();
		}
		// The back key still reaches the default handling after finish().
		return super.onKeyDown(keyCode, event);
	}
}
