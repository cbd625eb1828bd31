/*
 * An about screen with two buttons. The back button and the hardware back key both open
 * AcMainCategory and finish this activity. The update button starts an UpdateTask.
 */
package com.obdetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class AcAbout extends Activity{
	private Button btnBack,btnUpdate;

	/**
	 * One listener class serves both buttons and switches on the view id. A button missing from
	 * the layout would make findViewById return null and fail at setOnClickListener.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(new OnClick());
	}
	/**捕获返回键按*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(AcAbout.this,AcMainCategory.class);
			AcAbout.this.startActivity(intent);
			AcAbout.this.finish();
			// Returning true consumes the back key, so the default handling does not finish the
			// activity a second time.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**为按钮添加点击监听*/
	public class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnBack:
				Intent intent = new Intent(AcAbout.this,AcMainCategory.class);
				AcAbout.this.startActivity(intent);
				AcAbout.this.finish();
				break;
			case R.id.btnUpdate:	//检测更新
				// The task gets this activity, null and an empty argument array.
				new UpdateTask(AcAbout.this, null).execute(new String[0]);
				break;
			}
		}
	}
}
