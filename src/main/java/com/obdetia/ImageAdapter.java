/*
 * Feeds a Gallery with thumbnails of the image files whose paths it holds; getItem gives back the
 * path itself.
 */
package com.obdetia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/** 图像详情中缩略图GALLERY的适配器 */
public class ImageAdapter extends BaseAdapter
{
	private final int THUMB_SIZE = 80;
	private Context context;
	private List<String> files;

	public ImageAdapter(Context context, List<String> files)
	{
		this.context = context;
		this.files = files;
	}

	public int getCount()
	{
		return files.size();
	}

	public Object getItem(int position)
	{
		return files.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView img = new ImageView(context);
		// Each call decodes the file afresh through GetThumbImage, which subsamples by powers of
		// two until the picture fits 80 by 80.
		img.setImageBitmap(Utility.GetThumbImage(files.get(position), THUMB_SIZE, THUMB_SIZE));
		// FIT_CENTER keeps the picture's aspect ratio inside the square cell.
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setLayoutParams(new Gallery.LayoutParams(THUMB_SIZE, THUMB_SIZE));
		return img;
	}
}
