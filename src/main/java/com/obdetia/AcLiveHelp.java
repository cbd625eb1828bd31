/*
 * A help overlay explaining the live-video icons. It slides in with the small_map_show animation.
 * The back key plays small_map_hide and finishes the activity only when that animation ends.
 */
package com.obdetia;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

/**
 * 实时视频图标说明的页面
 */
public class AcLiveHelp extends Activity {
  private RelativeLayout rlParent;
  /** {@inheritDoc} */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ac_live_help);
    InitView();
  }
    
  /**
   * 初始化视图
   */
  private void InitView() {
    rlParent = (RelativeLayout) findViewById(R.id.rlParent);
    // Passing null still marks the view clickable in Android, so taps on the panel are consumed
    // with no action.
    rlParent.setOnClickListener(null);        //点击无响应
    rlParent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.small_map_show));
  }
    
  /**
   * 为动画设置监听,使动画结束时能进行关闭的操作
   */
  public class OnAnimation implements Animation.AnimationListener {

    /** {@inheritDoc} */
    public void onAnimationEnd(Animation animation) {
      // Finishing here rather than on the key press lets the hide animation play in full.
      AcLiveHelp.this.finish();
    }
        
    /** {@inheritDoc} */
    public void onAnimationRepeat(Animation animation) {}

    /** {@inheritDoc} */
    public void onAnimationStart(Animation animation) {}        
  }
/** {@inheritDoc} */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    if(keyCode == KeyEvent.KEYCODE_BACK){
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.small_map_hide);
        anim.setAnimationListener(new OnAnimation());
        rlParent.startAnimation(anim);
        // Returning true stops the default back handling from closing the activity before the
        // animation runs.
        return true;
    }
    return super.onKeyDown(keyCode, event);
}
}
