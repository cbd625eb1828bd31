/*
 * Shows the caller's list of FavoriteListItem, one route per row, with a delete button visible
 * only in edit mode. ShowEditState and ShowFinishState set that mode and redraw all rows. A delete
 * removes the row from the shared list and its route key from the preferences file that
 * Utility.ToFileName names for the current server, user and password.
 */
package com.obdetia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/** 收藏列表的适配器, 编辑状态下每行显示删除按钮 */
public class FavoriteAdapter extends BaseAdapter
{
	private List<FavoriteListItem> data;
	private Context context;
	private boolean isEdit = false;

	public FavoriteAdapter(List<FavoriteListItem> data, Context context)
	{
		this.data = data;
		this.context = context;
	}

	public int getCount()
	{
		return data.size();
	}

	public Object getItem(int position)
	{
		return data.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.favorite_list_item, null);
		((TextView)view.findViewById(R.id.tvRoute)).setText(data.get(position).route);
		Button btnDelete = (Button)view.findViewById(R.id.btnDelete);
		btnDelete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		// Each listener keeps the position its row was bound with; the redraw after a delete
		// rebinds every row, so the rows after it shift down by one.
		btnDelete.setOnClickListener(new OnDelete(position));
		return view;
	}

	public void ShowEditState()
	{
		isEdit = true;
		notifyDataSetChanged();
	}

	public void ShowFinishState()
	{
		isEdit = false;
		notifyDataSetChanged();
	}

	/** 从列表和收藏文件中删除 */
	class OnDelete implements View.OnClickListener
	{
		private int position;

		public OnDelete(int position)
		{
			this.position = position;
		}

		public void onClick(View v)
		{
			String xmlName = Utility.ToFileName(StreamData.ServerAddress,
					StreamData.UserName, StreamData.Password);
			context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit()
					.remove(data.remove(position).route).commit();
			notifyDataSetChanged();
		}
	}
}
