/*
 * Holds one media list entry: file name, description, a bitmap that starts null, and a
 * delete-control flag that starts false.
 */
package com.obdetia;

import android.graphics.Bitmap;

public class MediaListItem 
{
	public String fileName;
	public String description;
	public Bitmap bmp = null;
	public boolean isShowDelete = false;
}
