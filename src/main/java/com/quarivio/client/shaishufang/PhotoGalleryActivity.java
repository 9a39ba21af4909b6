package com.quarivio.client.shaishufang;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.quarivio.client.shaishufang.adapter.PhotoAdapter;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 本地图片选择界面
 */
public class PhotoGalleryActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String logTag = PhotoGalleryActivity.class.getSimpleName();
	
	private PhotoAdapter adapter;//图片列表适配器
	/**
	 * Filled only by the worker thread, and given to the adapter on the UI thread after the cursor
	 * is closed.
	 */
	private ArrayList<String> photoPaths = null;//图片路径list
	
	//退出标识,防止重复退出
	boolean exiting = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.abc_fade_in, 0);
		setContentView(R.layout.activity_photo_gallery);
		
		photoPaths = new ArrayList<String>();
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_enter_from_bottom);
		findViewById(R.id.llBottom).startAnimation(animation);
		
		setupRecycler();
	}
	
	/**
	 * 初始化recycler控件
	 */
	private void setupRecycler() {
		RecyclerView recycler = (RecyclerView) findViewById(R.id.rvPhotos);
		LinearLayoutManager layout = new LinearLayoutManager(this);
		layout.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler.setLayoutManager(layout);
		
		adapter = new PhotoAdapter(this);
		recycler.setAdapter(adapter);
		
		findViewById(R.id.fl).setOnClickListener(this);
		
		//加载图片
		loadPhotos();
	}

	private void loadPhotos() {
		// Without mounted external storage this shows a toast and leaves the list empty, but the
		// screen stays open.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//未安装SD卡
			Toast.makeText(this, "未发现SD卡", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri uri = Media.EXTERNAL_CONTENT_URI;
				ContentResolver resolver = getContentResolver();
				//获取所有的png和jpg类型的图片
				Cursor c = resolver.query(uri, null, Media.MIME_TYPE + "=? or " +
						Media.MIME_TYPE + "=?", new String[]{"image/jpeg","image/png"}, Media.DATE_TAKEN + " desc");
				// count is decremented before each row is used, so rows 1 to 100 pass and the
				// 101st brings it to -1 and stops the loop. Rows later dropped by the extension
				// check still use up the count.
				int count = 100;
				if (c != null) {
					while (c.moveToNext()) {
						//只取前100项
						if (--count < 0) 
							break;
						String name = c.getString(c.getColumnIndex(Media.DATA));
						SSFLog.i(logTag, "DATE:" + c.getString(c.getColumnIndex(Media.DATE_TAKEN)));
						SSFLog.i(logTag, "TITLE:" + name);
						String lowerName = name.toLowerCase(Locale.US);
						if (lowerName.endsWith("jpg") || lowerName.endsWith("jpeg") || lowerName.endsWith("png")) {
							photoPaths.add("file://" + name);
						}
					}
					c.close();
					// Adapter changes must happen on the UI thread, so the finished list is posted
					// there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.setPhotos(photoPaths);
							adapter.notifyDataSetChanged();
						}
					});
				}else{
					// A null cursor shows a toast and leaves through the animated exit; a cursor
					// with no rows instead leaves an empty list on screen.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(PhotoGalleryActivity.this, "未发现图片", Toast.LENGTH_SHORT).show();
							onBackPressed();
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		// exiting is never reset, so the slide-out runs once and further presses during it are
		// ignored.
		if (!exiting) {
			exiting = true;
			//退出动画
			View ll = findViewById(R.id.llBottom);
			// Clears any enter animation still running before the exit animation starts.
			ll.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_out_from_top);
			ll.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// finish waits for the animation to end, so the panel is seen sliding out
					// before the fade.
					finish();
					overridePendingTransition(0, R.anim.abc_fade_out);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		//点击背景,退出该页面
		case R.id.fl:
			// Taps on the background share the animated exit with the back key.
			onBackPressed();
			break;

		default:
			break;
		}
		
	}

}
