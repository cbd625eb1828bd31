/*
 * Lists the jpeg or mp4 files found under the account's image or video folder from Config. Each
 * row shows the file's name, its folder relative to that root, its modified time, and a thumbnail
 * for images. Edit toggles a delete button on every row. files and items are built and removed in
 * step, so a row's position is also its index in files. Tapping a row opens the detail screen with
 * that index and closes this list; Back returns to the main category.
 */
package com.obdetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 抓拍图像(jpeg)或录像(mp4, extra "isImage"为false时)的列表
 */
public class AcMediaList extends Activity {
	private boolean isImage;
	private boolean isEdit = false;
	private List<String> files;
	private List<MediaListItem> items = new ArrayList<MediaListItem>();
	private Button btnEdit;
	private MediaAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_media_list);
		// With the extra missing, the list shows images.
		isImage = getIntent().getBooleanExtra("isImage", true);
		String dir = isImage ? Config.UserImageDir : Config.UserVideoDir;
		((TextView) findViewById(R.id.tvTitle)).setText(isImage ? R.string.main_category_image
				: R.string.main_category_video);
		OnClick onClick = new OnClick();
		findViewById(R.id.btnBack).setOnClickListener(onClick);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(onClick);

		files = LocalFile.GetMatchExtFiles(dir, isImage ? "jpeg" : "mp4");
		// A null list is shown as storage being unavailable and replaced with an empty one, so the
		// loop and the adapter still work.
		if (files == null) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
			files = new ArrayList<String>();
		} else if (files.size() == 0) {
			Toast.makeText(this, R.string.none_files, Toast.LENGTH_SHORT).show();
		}
		for (String path : files) {
			File file = new File(path);
			MediaListItem item = new MediaListItem();
			item.fileName = file.getName();
			// 所在目录(相对用户目录)和修改时间
			String folder = file.getParent() + "/";
			// Keeps the part of the folder after dir. With dir "/x/image/" and a file at
			// "/x/image/a/b.jpeg", this gives "a/" plus the time; a file directly in dir gives an
			// empty folder part.
			item.description = folder.substring(folder.indexOf(dir) + dir.length()) + " "
					+ DateFormat.format("yyyy-MM-dd kk:mm:ss", file.lastModified());
			// Videos get no thumbnail, so getView shows the category icon for them.
			if (isImage) item.bmp = Utility.GetThumbImage(path, 60, 60);
			items.add(item);
		}
		adapter = new MediaAdapter();
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClick());
	}

	/** 回主目录 */
	public void GoBack() {
		startActivity(new Intent(this, AcMainCategory.class));
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class OnClick implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				GoBack();
				break;
			case R.id.btnEdit:	//切换删除按钮的显示
				isEdit = !isEdit;
				// The flag lives on each item, so rows rebuilt later keep the current mode.
				for (MediaListItem item : items) item.isShowDelete = isEdit;
				btnEdit.setText(isEdit ? R.string.finish : R.string.edit);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/** 打开详情, 传递文件的索引 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent(AcMediaList.this, isImage ? AcImageDetail.class
					: AcVideoDetail.class);
			// position is also the file's index in files, because files and items stay aligned.
			intent.putExtra("index", position);
			startActivity(intent);
			finish();
		}
	}

	class MediaAdapter extends BaseAdapter {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so every row
			// gets a new delete listener bound to its current position.
			View view = LayoutInflater.from(AcMediaList.this).inflate(R.layout.media_list_item, null);
			MediaListItem item = items.get(position);
			ImageView img = (ImageView) view.findViewById(R.id.imgThumb);
			if (item.bmp != null) img.setImageBitmap(item.bmp);
			else img.setImageResource(isImage ? R.drawable.main_category_image
					: R.drawable.main_category_video);
			((TextView) view.findViewById(R.id.tvFileName)).setText(item.fileName);
			((TextView) view.findViewById(R.id.tvDescription)).setText(item.description);
			Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
			btnDelete.setVisibility(item.isShowDelete ? View.VISIBLE : View.GONE);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	//删除文件
					// Both lists are trimmed only when the file was really deleted, which keeps
					// their indexes aligned. notifyDataSetChanged rebuilds the rows so the
					// captured positions match again.
					if (!new File(files.get(position)).delete()) return;
					files.remove(position);
					items.remove(position);
					notifyDataSetChanged();
					Toast.makeText(AcMediaList.this, R.string.delete_success,
							Toast.LENGTH_SHORT).show();
				}
			});
			return view;
		}
	}
}
