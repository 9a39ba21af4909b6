/*
 * Lets the user pick a picture with the camera or from the gallery, crops it, and returns the
 * cropped file's path to the caller. onCreate checks that external storage is mounted and creates
 * the shaishufang folder. It also fixes two targets: a FileProvider Uri for the camera output and
 * a file Uri for the crop output. Each action first checks its runtime permissions, and
 * onRequestPermissionsResult runs the action again once a permission is granted. Results pass
 * through request code 1 (pick) or 2 (capture) into startCrop, and the code 3 result is read back
 * from cropUri and returned with result code 1000 under the "path" extra.
 */
package com.quarivio.client.shaishufang;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.io.File;

public class BookCoverActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "BookCoverActivity";

	/**
	 * Content Uri given to the camera as EXTRA_OUTPUT, pointing at book_cover.jpg in the
	 * shaishufang folder. Request code 2 carries no image data, so the photo is read from here.
	 */
	private Uri                      photoUri;
	/**
	 * File Uri the crop activity writes to; request code 3 turns it back into an absolute path for
	 * the caller.
	 */
	private Uri                      cropUri ;
	/**
	 * Panel that slides in on open and slides out in onBackPressed. It is assigned only after both
	 * storage checks in onCreate pass.
	 */
	private View                     bgView;
	/**
	 * The "from" extra. The value "avatar" makes startCrop use a square 100 by 100 crop; any other
	 * value, or null, gives the 1.2 by 2 ratio.
	 */
	private String					 fromSource;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Fades the activity in instead of using the default window transition; the panel's own
        // slide starts later in onCreate.
        this.overridePendingTransition(R.anim.abc_fade_in, 0);
        
		setContentView(R.layout.activity_book_cover);

		// 判断是否存在sd卡，不存在则退出
		String sdcard = Environment.getExternalStorageState();
		SSFLog.i(TAG,"sdcard:" + sdcard);
		// The camera output and the crop output both live on external storage, so without it
		// mounted the activity closes.
		if (!sdcard.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		File parent = new File(Environment.getExternalStorageDirectory(), "shaishufang");
		// Both target files go inside this folder, so the activity exits when the folder is
		// missing and cannot be created.
		if (!parent.exists() && !parent.mkdir()) {
			Toast.makeText(this, "SD卡存储异常，请检查SD卡后重试", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		fromSource = getIntent().getStringExtra("from");
		SSFLog.i(TAG, parent.getPath());
		File file = new File(parent, "book_cover.jpg");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdir();
		}
		// The camera app writes through this Uri, so the authority string must match a
		// FileProvider declared for the app, and the folder must be one that provider exposes.
		photoUri = FileProvider.getUriForFile(this, getString(R.string.provider_authority), file);
		SSFLog.i(TAG, "拍照存储的图片：" + photoUri.toString());
		
	    // Unlike photoUri, this is a plain file Uri.
	    cropUri = Uri.fromFile(new File(parent,"book_cover_crop.jpg"));
		SSFLog.i(TAG, "裁剪存储的图片：" + cropUri.toString());

		Animation slideIn = AnimationUtils.loadAnimation(this,R.anim.activity_enter_from_bottom);

		findViewById(R.id.llCapture).setOnClickListener(this);
		findViewById(R.id.llPhoto).setOnClickListener(this);
		bgView = findViewById(R.id.llbg);
		bgView.startAnimation(slideIn);
		
		findViewById(R.id.flBg).setOnClickListener(this);
	}
 
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llCapture:
			capturePhoto();
			break;
		case R.id.llPhoto:
			pickImage();
			break;
		// Tapping the background outside the panel closes it with the same slide-out as the back
		// key.
		case R.id.flBg:
			onBackPressed();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}
	
	
	/*
	 * *********************************************************************
	 * ************图片从相册获取和拍照 *****************************************************
	 * *********************************************************************
	 */
	protected void pickImage() {
		// Gallery picking needs write storage permission. Permission request code 4 routes the
		// answer back here through onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When the system would show a rationale, the request is made at once. Otherwise a
			// notice dialog comes first, and its confirm button makes the same request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE }, 4);
				SSFLog.i(TAG, "location is deny");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.permisson_write_storage_notice));
				builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					@SuppressLint({ "InlinedApi" })
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						ActivityCompat
								.requestPermissions(BookCoverActivity.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										4);
					}

				});
				builder.show();
			}

		} else {
			// Request code 1; the picked image's Uri arrives in the result Intent's data.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		}
	}
	
    
    @Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Codes 0 and 5 come from capturePhoto (camera and storage), and code 4 comes from
		// pickImage. A grant runs the action again, which then checks the next permission or
		// starts the intent. A denial only shows the matching notice, and an empty grantResults
		// does nothing.
		switch (requestCode) {
		case 0:

			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				capturePhoto();
			}

			else if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.permisson_camera_notice));
				builder.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();
			}
			break;
		case 5:

			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				capturePhoto();
			}

			else if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.permisson_camera_notice));
				builder.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();
			}
			break;
		case 4:

			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				pickImage();
			}

			else if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.permisson_write_storage_notice));
				builder.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();
			}
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
    
	protected void capturePhoto() {
		// Camera permission is checked before storage, so one tap can need two rounds. For
		// example, code 0 granted calls capturePhoto again, which requests storage under code 5;
		// that grant calls it a third time and opens the camera.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				ActivityCompat.requestPermissions(
						BookCoverActivity.this,
						new String[] { Manifest.permission.CAMERA }, 0);
				SSFLog.i(TAG, "location is deny");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.permisson_camera_notice));
				builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					@SuppressLint({ "InlinedApi" })
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						ActivityCompat
								.requestPermissions(
										BookCoverActivity.this,
										new String[] { Manifest.permission.CAMERA },
										0);
					}

				});
				builder.show();
			}
		} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat
						.requestPermissions(
								BookCoverActivity.this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								5);
				SSFLog.i(TAG, "location is deny");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.permisson_write_storage_notice));
				builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					@SuppressLint({ "InlinedApi" })
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						ActivityCompat
								.requestPermissions(
										BookCoverActivity.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										5);
					}

				});
				builder.show();
			}

		} 
		else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);		
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			// The camera writes the full photo to photoUri instead of returning it in the result,
			// which comes back as request code 2.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, 2);	
		} //end if else (allow camera_storage && write_external_storage) 
		else {
			Toast.makeText(getApplicationContext(),"请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}// end if else(MEDIA_MOUNTED)
	}
    
	/**
	 * Sends source to the system crop action, which writes a JPEG to cropUri under request code 3.
	 * fromFlag 2 marks a camera photo, whose file is checked before cropping.
	 */
	public void startCrop(Uri source, int fromFlag ) {
		//拍照获取的照片先确认文件存在
		if(fromFlag == 2)
		{
			String path = source.getPath();
			// The file is looked for under the Uri's last path segment inside the shaishufang
			// folder, so the name in the Uri must match the file's name there.
			Uri destination = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/shaishufang/" + source.getLastPathSegment()));
			File file = new File(destination.getPath());	
			SSFLog.d(TAG,"拍照获取:"+destination.toString());
			
			// If the camera saved nothing, the activity closes instead of cropping.
			if(!file.exists())
			{
		        Toast.makeText(this, "文件不存在"+path, Toast.LENGTH_LONG).show();
				onBackPressed();
				return;
			}
		}
	
		SSFLog.i(TAG, "开始裁剪:" + source.toString());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		// The crop app must read source, which may be a content Uri, so it is granted read access.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Avatar crops are square and scaled to 100 by 100 pixels. Other covers use a 1.2 to 2
		// width-to-height ratio with no fixed output size.
		if(fromSource != null && fromSource.equals("avatar"))
		{
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 100);
			intent.putExtra("outputY", 100);			
		}
		else{
			intent.putExtra("aspectX", 1.2);
			intent.putExtra("aspectY", 2);
		}
		intent.putExtra("scale", true);
		 // With return-data false and EXTRA_OUTPUT set, the cropped bitmap stays out of the result
		 // Intent and is read from cropUri instead.
		 intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, 3);
	}
  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SSFLog.i(TAG, "resultCode:" + resultCode);
		// A cancelled step (pick, capture or crop) ends the chain here with a toast and leaves the
		// activity open.
		if (resultCode != RESULT_OK) {
			Toast.makeText(this, "取消操作", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (requestCode) {
		case 1: // 获取图片完成. 裁剪图像. Use data.getData()
			handleImageResult(data, 1);
			break;
		case 2: // 拍完照片. 裁剪图像. 照片存储在photoUri
			if (photoUri == null) {
				Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
				return;
			}						
			startCrop(photoUri,2);
			break;
		case 3: // 裁剪完成. 返回图片路径
			// The caller receives result code 1000 with the absolute path in "path"; onBackPressed
			// then closes the activity with the slide-out.
			String path = PicUtil.getImageAbsolutePath(this,cropUri);
			setResult(1000, new Intent().putExtra("path", path));
			onBackPressed();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Starts the crop for a picked image; a null Intent or null data Uri ends without a toast.
     * requestCode becomes startCrop's fromFlag, so 1 skips the camera-file check.
     */
    private void handleImageResult(Intent data, int requestCode) {
		SSFLog.i(TAG, "REQUEST_CODE_CAPTURE_CAMEIA");
		if (data != null) {
			Uri source = data.getData();
			if (source != null) {
				startCrop(source,requestCode);				
			} 
		}
	}
    

    @Override
    protected void onDestroy() {
		SSFLog.i(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Finishing waits for the end of the animation so the panel can slide out first, and the exit
	 * fade replaces the default close transition. This relies on bgView having been set in
	 * onCreate.
	 */
	@Override
    public void onBackPressed()
    {
		Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.activity_out_from_top);
		slideOut.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						finish();
						BookCoverActivity.this.overridePendingTransition(0, R.anim.abc_fade_out);
					}
		});				
		bgView.clearAnimation();
		bgView.startAnimation(slideOut);			
     	
    }

	
}
