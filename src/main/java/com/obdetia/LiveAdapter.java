/*
 * Adapts a filtered view of a UnitItem vector to a list: mIndexs holds positions in mItems, so the
 * row count and every row lookup go through it. getView inflates a fresh row each time, showing
 * groups with their name and NextChild count and leaf items with online or offline icons chosen by
 * status. The map button shows only when maps are supported and mLive is set. Its click handler
 * calls Utility.GetLeafList and then opens AcSmallMap with the row's name as the address.
 */
package com.obdetia;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

public class LiveAdapter extends BaseAdapter
{
	private Context mContext;
	private Vector<UnitItem> mItems;
	/**
	 * Row p shows mItems.get(mIndexs.get(p)); with indexs [4, 7], row 1 shows element 7.
	 */
	private List<Integer> mIndexs;
	private boolean mLive;
	
	public LiveAdapter(Context context, Vector<UnitItem> items, List<Integer> indexs, boolean live)
	{
		mContext = context;
		mItems = items;
		mIndexs = indexs;
		mLive = live;
	}

	public int getCount() 
	{
		return mIndexs.size();
	}

	public Object getItem(int position) 
	{
		// Returns the position itself, not the UnitItem.
		return position;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// convertView is not reused; every call inflates a new row.
		View view = inflater.inflate(R.layout.live_list_item, null);
		ImageView imgCamera = (ImageView)view.findViewById(R.id.imgCamera);
		ImageView imgArrow = (ImageView)view.findViewById(R.id.imgArrow);
		TextView tvCaption = (TextView)view.findViewById(R.id.tvCaption);
		Button btnMap = (Button)view.findViewById(R.id.btnMap);
		// Only the position is captured; the item is resolved through mIndexs at click time.
		btnMap.setOnClickListener(new OnClick(position) );
		int index = mIndexs.get(position);
		UnitItem item = mItems.get(index);
		if(item.isDir)
		{
			imgCamera.setBackgroundResource(R.drawable.camera_online);
			imgArrow.setBackgroundResource(R.drawable.arrow_online);
			tvCaption.setText(item.Gitem.name + "(" + item.Gitem.NextChild + ")");
			// Group rows overwrite the camera icon set above with camera_group; only the online
			// arrow is kept.
			imgCamera.setBackgroundResource(R.drawable.camera_group);
			imgArrow.setVisibility(View.VISIBLE);
		}
		else
		{	
			// "0" means offline, matching OperateXML, which stores "0" for false or 0 status
			// values and "1" for anything else.
			if(item.Titem.status.equals("0"))
			{
				imgCamera.setBackgroundResource(R.drawable.camera_offline);
				imgArrow.setBackgroundResource(R.drawable.arrow_offline);
			}
			else
			{
				imgCamera.setBackgroundResource(R.drawable.camera_online);
				imgArrow.setBackgroundResource(R.drawable.arrow_online);
			}
			imgCamera.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the arrow's space, so leaf captions line up with group captions.
			imgArrow.setVisibility(View.INVISIBLE);
			tvCaption.setText(item.Titem.caption);
		}
		if(MapUtils.isSupportMap())
		{
			if(mLive)
			{
				btnMap.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE keeps the button's width, while GONE below collapses it.
				btnMap.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			btnMap.setVisibility(View.GONE);
		}
		return view;
	}
	public class OnClick implements  View.OnClickListener
	{
		private int position;
		public OnClick(int pos)
		{
			position = pos;
		}
		public void onClick(View v) 
		{
			int index = mIndexs.get(position);
			UnitItem item = mItems.get(index);
			Utility.GetLeafList(mItems, item);
			Intent intent = new Intent(mContext, AcSmallMap.class);
			// Groups pass their name and leaf items their caption under the same "address" extra.
			if(item.isDir)
				intent.putExtra("address",item.Gitem.name );
			else
				intent.putExtra("address",item.Titem.caption);
			mContext.startActivity(intent);			
		}		
	}
}
