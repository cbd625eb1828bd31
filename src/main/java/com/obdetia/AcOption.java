/*
 * Settings screen with two actions. Back, by button or key, returns to the main category. Logout
 * opens the login screen with the "logout" extra set to true. Both finish this activity.
 */
package com.obdetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/** 设置: 注销回登录界面, 返回主目录 */
public class AcOption extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_option);
		OnClick onClick = new OnClick();
		findViewById(R.id.btnBack).setOnClickListener(onClick);
		findViewById(R.id.btnLogout).setOnClickListener(onClick);
	}

	public void GoBack() {
		startActivity(new Intent(this, AcMainCategory.class));
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			// The key is consumed so that Back always leads to the main category instead of just
			// closing this screen.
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
			case R.id.btnLogout:	//注销
				Intent intent = new Intent(AcOption.this, AcLogin.class);
				intent.putExtra("logout", true);
				startActivity(intent);
				finish();
				break;
			}
		}
	}
}
