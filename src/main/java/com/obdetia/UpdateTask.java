/*
 * Downloads a new APK to a fixed path under /sdcard while a horizontal ProgressDialog shows
 * progress, then opens the file. With no URL given, Utility.IsUpdate first decides whether an
 * update exists; with a URL, the download starts directly. Negative codes sent through
 * publishProgress set the dialog's message and bar, and the code returned by doInBackground
 * decides what onPostExecute does. Cancelling the dialog sets isCancel, which the copy loop checks
 * before each write.
 */
package com.obdetia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateTask extends AsyncTask<String, Integer, Integer> {

	/**
	 * Codes used both as publishProgress tags and as the task result; TOTAL_LENGTH and
	 * UPDATE_PROGRESS are followed by a number.
	 */
	private final int CHECK_UPDATE=-1;
	private final int UPDATE_FAILE=-2;
	private final int UPDATE_SUCCESS=-3;
	private final int NO_NEED_UPDATE=-4;
	private final int CREATE_DIR_FAILE=-5;
	private final int START_UPDATE=-6;
	private final int UPDATE_PROGRESS=-7;
	private final int CANCEL=-8;
	private final int TOTAL_LENGTH=-9;
	
	private Context context;
	private ProgressDialog dlg;
	private String remoteUrl;
	/**
	 * Volatile because OnCancel writes it on the UI thread while the download loop reads it in the
	 * background.
	 */
	private volatile boolean isCancel=false;
	
	public UpdateTask(Context c,String remoteUrl)
	{
		context=c;
		this.remoteUrl=remoteUrl;
	}
	
	protected void onPreExecute()
	{
		super.onPreExecute();
		dlg=new ProgressDialog(context);
		dlg.setTitle(R.string.update);		
		dlg.setMessage(context.getString(R.string.check_update));
		dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlg.setOnCancelListener(new OnCancel());
		dlg.show();
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		publishProgress(CHECK_UPDATE);		
		UpdateInfo latest=null;
		if(remoteUrl==null)
		{
			latest=Utility.IsUpdate(context);
			// Any other state, such as NEED_UPDATE, falls through to download from latest.Url.
			if(latest.State==UpdateInfo.LATEST_VERSTION)//最新版本，不需要更新
			{
				return NO_NEED_UPDATE;//返回不需要更新
			}else if(latest.State==UpdateInfo.CONNECT_FAIL){//连接不上，返回更新失败
				return UPDATE_FAILE;
			}
		}else {
			latest=new UpdateInfo();
			latest.State=UpdateInfo.NEED_UPDATE;
			latest.Url=remoteUrl;		
		}
		if(!LocalFile.CreateDirectory("/sdcard/MEyeHKS/UpdateAPK/"))
		{
			return CREATE_DIR_FAILE;//创建文件失败，返回创建文件夹失败
		}
		publishProgress(START_UPDATE);
		FileOutputStream fos=null;//将要写入的本地文件
		InputStream nis=null;//服务器流
		int len;//每次读取的长度
		byte[] buf=new byte[10240];
			try {
				// The file is created before connecting, so a failed connection still leaves
				// update.apk behind; only the CANCEL path deletes it.
				fos=new FileOutputStream("/sdcard/MEyeHKS/UpdateAPK/update.apk");
				URL url=new URL(latest.Url);
				System.out.println("url"+latest.Url);
				HttpURLConnection httpconnection=(HttpURLConnection)url.openConnection();
				httpconnection.setReadTimeout(20000);
				httpconnection.setConnectTimeout(20000);
				nis=httpconnection.getInputStream();
				publishProgress(TOTAL_LENGTH,httpconnection.getContentLength());//获取总长度
				len=nis.read(buf);
				// Each read fills up to 10240 bytes, and each chunk is written and then added to
				// the bar: a 25000-byte file might arrive as 10240, 10240 and 4520.
				while(len!=-1)
				{
					if(!isCancel)
					{
					fos.write(buf, 0, len);
					publishProgress(UPDATE_PROGRESS,len);	
					System.out.println("下载长度："+len);
					len=nis.read(buf);	
					}else {
						System.out.println("取消下载");
						// Returning from inside try still runs the finally block, so both streams
						// are closed.
						return CANCEL;//取消下载
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("获取更新失败");
				return UPDATE_FAILE;
			}finally
			{
				if(fos!=null)
				{
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}				
				if(nis!=null)
				{
					try {
						nis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}								
				System.out.println("finally执行到这里");
			}
			System.out.println("return执行到这里");
			// Reached only after read returns -1, that is, when the whole body has been written.
			return UPDATE_SUCCESS;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(values[0]==CHECK_UPDATE)
		{
			dlg.setMessage(context.getString(R.string.check_updating));
		}else if(values[0]==START_UPDATE)
		{
			dlg.setMessage(context.getString(R.string.download_new_version));
		}else if(values[0]==UPDATE_PROGRESS)
		{
			dlg.incrementProgressBy(values[1]);
		}else if(values[0]==TOTAL_LENGTH)
		{
			dlg.setMax(values[1]);
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		// After the no-update, fail and directory results, the dialog stays open with its message;
		// only success and cancel dismiss it.
		if(result==NO_NEED_UPDATE)//不需要更新
		{
			dlg.setMessage(context.getString(R.string.no_need_update));			
		}else if(result==UPDATE_FAILE)//更新失败
		{
			dlg.setMessage(context.getString(R.string.update_fail));
		}else if(result==UPDATE_SUCCESS)//更新成功			
		{
			dlg.setMessage(context.getString(R.string.update_success));
			dlg.dismiss();
			Utility.OpenAPKFile("/sdcard/MEyeHKS/UpdateAPK/update.apk",context);
		}else if(result==CREATE_DIR_FAILE)//创建文件夹失败
		{
			dlg.setMessage(context.getString(R.string.create_dir_fail));
		}else if(result==CANCEL)
		{
			dlg.dismiss();
			Toast.makeText(context, R.string.cancel_update, Toast.LENGTH_SHORT).show();
			//删除复制的部分文件
			File temp=new File("/sdcard/MEyeHKS/UpdateAPK/update.apk");
			if(temp.exists())
			{
				temp.delete();
			}
		}
	}
	
	private class OnCancel implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog) {
			// Only sets the flag; the download stops when the loop next checks it, after the
			// current read.
			isCancel=true;			
		}
	}	
}
