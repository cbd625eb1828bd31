/*
 * Shows a menu list of app sections. On create it prepares the user directory from StreamData's
 * server and credentials, fills the list, and reads an update result from the Intent extras to
 * decide whether to offer an update. Tapping a row starts the matching screen and finishes this
 * one. Back and the exit button both ask for confirmation before killing the process. Update
 * reminders can be muted per version: the muted version is stored under
 * "UpdateLog"/"NotRemindVersion" and compared in CheckUpdate.
 */
package com.obdetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

public class AcMainCategory extends Activity {
	private ListView lv;
	private MainCategoryAdapter adapter;
	private Button btnExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main_category);
		Config.InitUserDir(StreamData.ServerAddress, StreamData.UserName,
				StreamData.Password);
		InitView();
		UpdateInfo info = new UpdateInfo();
		// Missing extras default to CONNECT_FAIL and version -1000. Only NEED_UPDATE shows a
		// dialog, so a launch without these extras shows none.
		info.State = getIntent().getIntExtra("state", UpdateInfo.CONNECT_FAIL);
		info.Url = getIntent().getStringExtra("url");
		info.Log = getIntent().getStringExtra("log");
		info.Version = getIntent().getIntExtra("version", -1000);
		CheckUpdate(info);
	}

	public void InitView() {
		adapter = new MainCategoryAdapter(this);
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClick());
		btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClick());

	}

	public class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Intent intent = null;
			// Row positions map to screens by index. Any position not listed leaves intent null,
			// so nothing starts.
			switch (position) {
			case 0:
				intent = new Intent(AcMainCategory.this, AcMain.class);
				break;
			case 1:
				// Rows 1 and 2 need the SD card; without it only a toast appears. Row 1 sends
				// isImage=false, while row 2 omits that extra.
				if (!Utility.isSDCardAvaible()) {
					Toast.makeText(AcMainCategory.this,
							R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				intent = new Intent(AcMainCategory.this, AcMediaList.class);
				intent.putExtra("isImage", false);
				break;
			case 2:
				if (!Utility.isSDCardAvaible()) {
					Toast.makeText(AcMainCategory.this,
							R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				intent = new Intent(AcMainCategory.this, AcMediaList.class);
				break;
			case 3:
				intent = new Intent(AcMainCategory.this, AcFavorite.class);
				break;
			case 4:
				intent = new Intent(AcMainCategory.this, AcOption.class);
				break;
			case 5:
				intent = new Intent(AcMainCategory.this, AcMainHelp.class);
				break;
			case 6:
				intent = new Intent(AcMainCategory.this, AcAbout.class);
			default:
				break;
			}
			// Finishing after the start removes this menu from the back stack; screens such as
			// AcMainHelp return by starting it again.
			if (intent != null) {
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDialog();
			return true;
		} else {
			// Keys other than Back return false without calling super.
			return false;
		}
	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ExitDialog();

		}

	}

	/**
	 * Example: stored "12" with server version 12 shows nothing; server 13 shows the dialog. With
	 * no stored value, version is -1, so any NEED_UPDATE result prompts.
	 */
	public void CheckUpdate(UpdateInfo info) {
		String code = Utility.ReadLocal(this, "UpdateLog", "NotRemindVersion");
		int version = code == null ? -1 : Integer.parseInt(code);
		System.out.println("不需要提醒的版本号：" + version);
		System.out.println("服务器版本号：" + info.Version);
		if (info.State == UpdateInfo.NEED_UPDATE && info.Version != version) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.update);
			builder.setMessage(info.Log);
			builder.setPositiveButton(R.string.ok, new OnDialogClick(this,
					info.Url, info.Version));
			// Cancel only dismisses the dialog, so the reminder returns on the next launch.
			builder.setNegativeButton(R.string.cancel, null);
			builder.setNeutralButton(R.string.no_remind, new OnDialogClick(this,
					info.Url, info.Version));
			builder.create().show();
		}
	}

	/**
	 * One listener class serves both OK and the neutral button, told apart by which.
	 */
	class OnDialogClick implements DialogInterface.OnClickListener {

		private Context context;
		private String remoteUrl;
		private int version;

		public OnDialogClick(Context context, String remoteUrl, int version) {
			this.context = context;
			this.remoteUrl = remoteUrl;
			this.version = version;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				new UpdateTask(context, remoteUrl).execute();
			} else if (which == DialogInterface.BUTTON_NEUTRAL) {
				System.out.println("下次不提醒版本号：" + version);
				// Stores the version so CheckUpdate stays quiet until the server reports a
				// different version.
				Utility.WriteLocal(AcMainCategory.this, "UpdateLog",
						"NotRemindVersion", String.valueOf(version));
				Toast.makeText(AcMainCategory.this, R.string.use_in_option,
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getResources().getString(R.string.exit));
		builder.setTitle(this.getResources().getString(R.string.exit_info));
		builder.setPositiveButton(this.getResources().getString(
				R.string.positive), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirming kills the process at once without finishing activities; the negative
				// button only dismisses.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton(this.getResources().getString(
				R.string.negative), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

}
