/*
 * Lets the user crop a photo that was written to external storage, after optionally rotating it in
 * 90-degree steps. onCreate decodes the image into originalBitmap, then showBitmapInView hands it
 * to the CropImageView and has CropHelper place a centered crop frame; each rotation rebuilds both
 * the bitmap and the frame. Saving copies the framed region into a new bitmap, stores it in the
 * cache as CROPED_IMAGE.jpg and finishes. When launched with intentFrom 10, the static
 * MyClassActivity.coverAction becomes 11 after a successful save or 12 on back. originalBitmap is
 * shared by every step and is recycled when the activity exits.
 */
package com.quarivio.client.shaishufang;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.view.CropImageView;
import com.quarivio.client.shaishufang.view.HighlightView;

public class CropActivity extends Activity {

	private CropImageView cropImageView;
	private View backButton;
	private View topBar;
	private Bitmap originalBitmap;
	private View rotateLeftButton;
	private View rotateRightButton;
	private View originalButton;
	private View cancelButton;
	private Handler mainHandler = new Handler();
	/**
	 * Set only while saveCrop runs, the same span in which touch on the crop view is disabled.
	 */
	public boolean cropping;
	private boolean rotating;
	private CropHelper cropHelper = new CropHelper();
	/**
	 * Launch source taken from the intent extra, 0 when absent; the value 10 turns on the
	 * coverAction updates on save and back.
	 */
	private int intentFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		
		intentFrom = getIntent().getIntExtra("com.quarivio.client.shaishufang.intentfrom", 0);
		
		// The bitmap must be loaded before initViews and showBitmapInView run; if loading fails
		// the views are still set up and only a toast is shown.
		loadOriginalImage();
		initViews();
		if (originalBitmap != null) {
			showBitmapInView();
		} else {
			Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Skipped when back or a successful save has already recycled and nulled the bitmap.
		if (originalBitmap != null) {
			originalBitmap.recycle();
		}
		
	}
	
	private void loadOriginalImage() {
		// The cached bytes only serve as an existence check; the bitmap is decoded from the file
		// path below, and nothing is decoded when the cache entry is null or empty.
		byte[] imageBytes = PicUtil.loadBytesDataFromCache("ORIGINAL_IMAGE.jpg");
		if (imageBytes != null && imageBytes.length > 0) {		

			
			try {
				originalBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/shaishufang/ORIGINAL_IMAGE.jpg");
				
			} catch (OutOfMemoryError e) {
				
				// On out-of-memory the decode never assigns, so originalBitmap stays null;
				// finish() only schedules closing, so onCreate still runs initViews and shows its
				// failure toast.
				if (originalBitmap != null) {
					originalBitmap.recycle();
					originalBitmap = null;
				}
				
				this.finish();
			}
			
		}
		
		
	}
	

	
	private void initViews() {
		topBar = findViewById(R.id.top_bar);
		ProgressBar progressBar = (ProgressBar) topBar.findViewById(R.id.topbar_progress);
		progressBar.setVisibility(View.GONE);
		TextView titleTextView = (TextView) topBar.findViewById(R.id.center_text);
		titleTextView.setText("图片处理");

		backButton = topBar.findViewById(R.id.back_button);
		backButton.setClickable(true);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});	
		
		cropImageView = (CropImageView) findViewById(R.id.image);
		
		rotateLeftButton = findViewById(R.id.crop_rotate_left);
		rotateRightButton = findViewById(R.id.crop_rotate_right);
		originalButton = findViewById(R.id.crop_original);
		cancelButton = findViewById(R.id.crop_cancel);
		
		rotateLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateBy(-90);
			}
		});
		
		rotateRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateBy(90);
			}
		});
		
		originalButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						saveCrop();
				
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackPressed();
				}
		});	
		
	}
		
	/**
	 * The image swap and the crop-frame setup are both posted to the same main-thread Handler, so
	 * they run in posting order and the bitmap is installed before addCropHighlight reads its
	 * size. Nothing happens once the activity is finishing.
	 */
	private void showBitmapInView() {
		if (!isFinishing()) {
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					cropImageView.setImageBitmapResetBase(originalBitmap, true);
					if (cropImageView.getScale() == 1F) {
						cropImageView.center(true, true);
					}
				}
			});
			
			cropHelper.initCrop();
		}

	}
	
	/**
	 * Returns a copy rotated about the bitmap's center and recycles the input when a new bitmap
	 * was made; for degree 0, a null bitmap or an out-of-memory failure the input comes back
	 * unchanged, so callers must keep the returned reference.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, int degree){
		if (degree != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				// Recycles only when a distinct bitmap came back, since createBitmap may return
				// its source as is.
				if (bitmap != b2) {
					bitmap.recycle();
					System.gc();					
					bitmap = b2;
				}
			} catch (OutOfMemoryError ex) {
			}
		}
		return bitmap;			
	}
	
	/**
	 * Old highlights are dropped before rotating because their frames fit the previous
	 * orientation; showBitmapInView then adds a fresh frame for the rotated size.
	 */
	private void applyRotation(int degree) {
		cropImageView.mHighlightViews.clear();   
		originalBitmap = rotateBitmap(originalBitmap, degree);   

		if (originalBitmap != null) {
			cropImageView.clear();  
			showBitmapInView();
		} else {
			Toast.makeText(this, "originalBmp为null", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Replaces the default back behaviour so the bitmap is recycled and nulled here, which also
	 * keeps onDestroy from recycling it a second time.
	 */
	@Override
	public void onBackPressed() {		
		cropImageView.clear();      
		cropImageView.mHighlightViews.clear();     
		if (intentFrom == 10) {
			MyClassActivity.coverAction = 12;
		}
		
		
        if (originalBitmap != null) {
        	originalBitmap.recycle();
            originalBitmap = null;
		}
        finish();
	}
	
	/**
	 * Ignores a call while another rotation is in progress; the left button passes -90 and the
	 * right +90.
	 */
	private void rotateBy(int delta){
		if (rotating) {
			return;
		}
		rotating = true;
		applyRotation(delta);
		rotating = false;
	}
	
	/**
	 * Does nothing until a crop frame exists; after that it always finishes, whether or not the
	 * crop or the cache write succeeded. originalBitmap is replaced by the cropped result, so
	 * releaseResources recycles the crop once its bytes are saved.
	 */
	private void saveCrop() {
		
		if (cropImageView.mHighlightViews.size() > 0) {
			cropping = true;
			cropImageView.setTouchEnable(false);
			
			originalBitmap = cropHelper.cropBitmap();
			
			if (originalBitmap != null) {
				byte[] cropedBmpData = PicUtil.Bitmap2Bytes(originalBitmap);
				boolean isSaveToCache = PicUtil.saveBytesDataToCache(cropedBmpData, "CROPED_IMAGE.jpg");
				if (isSaveToCache) {
					releaseResources();
					if (intentFrom == 10) {
						MyClassActivity.coverAction = 11;
					}
				} else {
					Toast.makeText(this, "cropedBmpData保存到cache失败", Toast.LENGTH_SHORT).show();
				}
			}

			cropping = false;
			cropImageView.setTouchEnable(true);
			
			finish();
		}
	}
	
	private void releaseResources() {
		cropImageView.clear(); 
		cropImageView.mHighlightViews.clear();    
        if (originalBitmap != null) {
        	originalBitmap.recycle();
			originalBitmap = null;
		}
	}
	
	/**
	 * Holds the highlight that defines the crop and the image matrix the frame was set up against.
	 */
	private class CropHelper {
		private HighlightView cropView;
		private Matrix baseMatrix;
		
		// Adds a centered crop frame with a 3:4 width/height ratio
		private void addCropHighlight() {
			
			HighlightView hv = new HighlightView(cropImageView);      				
			int width = originalBitmap.getWidth();
			int height = originalBitmap.getHeight();
		
			double hwRatio = 0.75;
			
			int finalWidth = 0;
			int FinalHeight = 0;
			Rect imageRect = new Rect(0, 0, width, height);
			
			// Worked examples: 4000x3000 gives a 2250x3000 frame at x=875, y=0; 3000x5000 fails
			// the 0.75 test (3750 > 3000), so the frame becomes 3000x3990 (width times 1.33) at
			// y=505; 3000x3500 gives 2625x3500 at x=187.
			if (width > height) {
				finalWidth = (int)(height * hwRatio);
				FinalHeight = height;
			} else if (width <= height) {
				if (height * hwRatio > width) {
					FinalHeight = (int)(width * 1.33);
					finalWidth = width;
				} else {
					finalWidth = (int)(height * hwRatio);
					FinalHeight = height;
				}
			}
			
			int x = (width - finalWidth) / 2;
			int y = (height - FinalHeight) / 2;

			
			RectF cropRect = new RectF(x , y, x + finalWidth , y + FinalHeight);
			
			
			// The last argument is densityDpi relative to 160 dpi, e.g. 2.0 on a 320 dpi screen.
			hv.setup(baseMatrix, imageRect, cropRect, false, true, getResources().getDisplayMetrics().densityDpi / 160f);
			cropImageView.add(hv);
		}
		
		public void initCrop() {
			// The matrix is read when initCrop is called, before either posted runnable has run.
			baseMatrix = cropImageView.getImageMatrix();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
				    addCropHighlight();
					cropImageView.invalidate();
					// Only a single highlight is focused and kept as cropView; cropBitmap returns
					// null while cropView is unset.
					if (cropImageView.mHighlightViews.size() == 1) {
						cropView = cropImageView.mHighlightViews.get(0);
						cropView.setFocus(true);
					}					
				}
			});
			

		}

		public Bitmap cropBitmap() {
			Bitmap cropedBitmap = null;
			try{
				if (cropView == null) {
					return null;
				}
				Rect r = cropView.getCropRect();
				
				int width = r.width();
				int height = r.height();
				
				Log.i("Test", "【doCrop】cropRect w="+width+" h = "+height);
				Log.i("Test", "【doCrop】originalBmp w="+originalBitmap.getWidth()+" h = "+originalBitmap.getHeight());
				Log.i("Test", "【doCrop】originalBmp = "+PicUtil.Bitmap2Bytes(originalBitmap).length);
				
				
				// Copies the frame region of originalBitmap 1:1 into a new RGB_565 bitmap of the
				// frame's size, so a 2250x3000 frame yields a 2250x3000 result whatever the
				// original's dimensions.
				cropedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(cropedBitmap);
				Rect dstRect = new Rect(0, 0, width, height);
				canvas.drawBitmap(originalBitmap, r, dstRect, null);
			}catch (OutOfMemoryError e){
				
				if (originalBitmap != null) {
					originalBitmap.recycle();
					originalBitmap = null;
				}
				
             CropActivity.this.finish();
			}
			return cropedBitmap;
			
			
		}
			
	}
	
}
