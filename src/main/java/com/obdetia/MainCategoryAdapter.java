/*
 * Supplies a fixed menu of seven entries, each row taking the icon and the string at the same
 * index. getCount reads imageList, so the two arrays are paired by position and an entry added to
 * one must be added to the other at the same index. getItem and getItemId return null and 0, so
 * callers identify a choice by position alone.
 */
package com.obdetia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MainCategoryAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private int[] imageList = new int[]{
			R.drawable.main_category_live, 
			R.drawable.main_category_video, 
			R.drawable.main_category_image, 
			R.drawable.main_category_favorite, 
			R.drawable.main_category_option, 
			R.drawable.main_category_help, 
			R.drawable.main_category_about};
	/**
	 * Same order as imageList; it must be at least as long, or getView fails on the extra rows.
	 */
	private int[] stringList = new int[]{
			R.string.main_category_live, 
			R.string.main_category_video, 
			R.string.main_category_image, 
			R.string.main_category_favorite, 
			R.string.main_category_option, 
			R.string.main_category_help, 
			R.string.main_category_about};
	
	public MainCategoryAdapter(Context context)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	public int getCount()
	{
		return imageList.length;
	}

	public Object getItem(int item)
	{
		return null;
	}

	public long getItemId(int id)
	{
		return 0;
	}

	public View getView(int position, View v, ViewGroup parent)
	{
		// A new row view is inflated on every call; v is never reused.
		View w = inflater.inflate(R.layout.main_category_list_item, null);
		TextView tv = (TextView)w.findViewById(R.id.tv);
		tv.setText(stringList[position]);
		ImageView img = (ImageView)w.findViewById(R.id.img);
		img.setImageResource(imageList[position]);
		
		return w;
	}
}
