/*
 * A full-screen viewer for the JPEG files in Config.UserImageDir. A Gallery strip of thumbnails
 * drives an ImageSwitcher and a text panel with file details. The shared index field is the
 * current position in the files list. Gallery taps and deletions change it, then SetImage and
 * SetInfo are called again. When the list is empty, CheckEmpty hides the image controls instead.
 */
package com.obdetia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AcImageDetail extends Activity {
  private ImageSwitcher imgDetail;
  private ImageAdapter adapter;
  private List<String> files;
  /**
   * Starts from the "index" intent extra (default 0) and must always be a valid position in files
   * while files is non-empty.
   */
  private int index;        //显示图像的索引
  private final int IMAGE_SIZE = 200;        //缩略图大小
  private Button btnBack, btnDelete;
  private TextView tvInfo;
  private RelativeLayout rlInfo;
  private Gallery gaThumb;
  /** {@inheritDoc} */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ac_image_detail);
    InitView();
  }

  /**
   * 初始化视图
   */
  private void InitView() {
    
    index = getIntent().getIntExtra("index", 0);
    
    //从图像目录读取所有JPEG,如果SD卡不存或者SD卡无法读取时，则返回NULL
    files = LocalFile.GetMatchExtFiles(Config.UserImageDir, "jpeg");        //只取JPEG图像
    // When no file list is returned, only a toast is shown and no view fields are initialised, so
    // the other methods must not run.
    if (files == null) {
      Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
    } else {
      adapter = new ImageAdapter(this, files);
            
      //为GALLERY设置适配器,加载图像
      gaThumb = (Gallery) findViewById(R.id.gaThumb);
      gaThumb.setOnItemClickListener(new OnItemClick());
      gaThumb.setAdapter(adapter);
            
      //初始化图像显示控件
      imgDetail = (ImageSwitcher) findViewById(R.id.imgDetail);
      imgDetail.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
      imgDetail.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
      imgDetail.setFactory(new MyFactory());
      tvInfo = (TextView) findViewById(R.id.tvInfo);
      rlInfo = (RelativeLayout) findViewById(R.id.rlInfo);
            
      btnBack = (Button) findViewById(R.id.btnBack);
      btnBack.setOnClickListener(new OnClick());
            
      btnDelete = (Button) findViewById(R.id.btnDelete);
      btnDelete.setOnClickListener(new OnClick());

      //没有图像时控件已隐藏，不再显示
      if (CheckEmpty()) return;
            
      SetImage(index);            //显示图像
      SetInfo(index);          //显示信息
      gaThumb.setSelection(index);
    }
  }
    

  public void SetImage(int position) {
    // The image is loaded through Utility.GetThumbImage with IMAGE_SIZE for both width and height.
    Bitmap bmp = Utility.GetThumbImage(files.get(position), IMAGE_SIZE, IMAGE_SIZE);
    imgDetail.setImageDrawable(new BitmapDrawable(bmp));
  }
  public void SetInfo(int position) {
    File file = new File(files.get(position));
    Date date = new Date(file.lastModified());
    Calendar cal = Calendar.getInstance();
        
    cal.setTime(date);
    // Calendar months are 0-based, hence the +1. Fields are not zero-padded, so minute 5 and
    // second 7 print as ":5:7".
    String s = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
                   + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":"
                   + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
    String path = file.getPath();
    int k = path.indexOf(Config.UserImageDir);
    String info = "";
    info += getString(R.string.file_name) + ":" + file.getName() + "\n";
    info += getString(R.string.date) + ":" + s + "\n";
    // Shows only the part of the path after the first occurrence of Config.UserImageDir.
    info += getString(R.string.dirctory) + ":" + path.substring(k + Config.UserImageDir.length());
    tvInfo.setText(info);
  }

  public Animation GetAnimation() {
    AccelerateInterpolator inter = new AccelerateInterpolator(2.0f);
    Animation anim = AnimationUtils.loadAnimation(this, R.anim.popu);
    anim.setInterpolator(inter);
    // setFillAfter keeps the view in the animation's end state when it finishes. The interpolator
    // factor 2.0 makes the motion speed up more sharply than the default.
    anim.setFillAfter(true);
    return anim;
  }

  public void Delete() {
    // When File.delete fails, nothing changes and no toast is shown.
    if (!new File(files.get(index)).delete()) return;
    // The list entry is removed only once File.delete succeeds.
    files.remove(index);
    
    if (!CheckEmpty()) {
      // The next file now stands at index; past the end of the shortened list it wraps to 0.
      if (index >= files.size()) {
        index = 0;
      }
      // The adapter is told the list shrank before the gallery selection moves, so the selection
      // uses the new size.
      adapter.notifyDataSetChanged();
      gaThumb.setSelection(index);
      SetImage(index);
      SetInfo(index);
    }
    
    // Also shown when the deleted file was the last one and the controls have just been hidden.
    Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
  }

  /**
   * 检查列表是否为空，为空则隐藏用户界面
   * 
   * @return          true:为空 
   *                   false:不为空
   */
  public boolean CheckEmpty() {
    boolean isEmpty = false;
    //若没有图像，则隐藏控件
    if (files.size() == 0) {
      Toast.makeText(this, R.string.none_files, Toast.LENGTH_SHORT).show();
      btnDelete.setVisibility(ImageView.INVISIBLE);
      imgDetail.setVisibility(ImageView.INVISIBLE);
      gaThumb.setVisibility(ImageView.INVISIBLE);
      rlInfo.setVisibility(ImageView.INVISIBLE);
      isEmpty = true;
    }
    return isEmpty;
  }


  /** {@inheritDoc} */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      startActivity(new Intent(this, AcMediaList.class));
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 为BUTTON添加点击监听
   */
  public class OnClick implements View.OnClickListener {

    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.btnBack:
          startActivity(new Intent(AcImageDetail.this, AcMediaList.class));
          finish();
        break;
      case R.id.btnDelete:        //删除文件
        Delete();
        break;
      }
    }
  }
    
  class OnItemClick implements AdapterView.OnItemClickListener {

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      // The tapped thumbnail becomes the current image, so a later delete removes this file.
      index = position;
      SetImage(index);
      SetInfo(index);
    }
  }
    
  class MyFactory implements ViewSwitcher.ViewFactory {

    /**
     * ImageSwitcher calls this for each child view it creates. Each one fills its frame with a
     * white background and scales the image to fit while keeping its proportions.
     */
    public View makeView() {
      System.out.println("调用了makeView()");
      ImageView i = new ImageView(AcImageDetail.this);

      i.setBackgroundColor(getResources().getColor(android.R.color.white));

      i.setScaleType(ImageView.ScaleType.FIT_CENTER);
      i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                                     FrameLayout.LayoutParams.FILL_PARENT));
      return i;
    }
  }
    
  /**
   * Gives the selected gallery item the popu animation and clears the one on the item selected
   * before it. Any exception from these animation calls is swallowed.
   */
  private class SelectListener implements AdapterView.OnItemSelectedListener {

    private Animation grow = null;
    private View lastView = null;

    public SelectListener() {
      grow = AnimationUtils.loadAnimation(AcImageDetail.this, R.anim.popu);
    }

    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
      try {
        if (lastView != null) {
          lastView.clearAnimation();
        }
      } catch (Exception e) {}
      
      try {
        v.startAnimation(grow);
      } catch (Exception e) {}
      lastView = v;
    }

    public void onNothingSelected(AdapterView<?> parent) {}
  }
}
