/*
 * A registration and profile-editing screen. It collects an avatar, email, password, user name,
 * store name and a province/city/district place, then either registers a new account or updates
 * the current user, depending on the "shaishufang.update" extra. The avatar is uploaded first to
 * obtain an id, and validation refuses to submit until that id exists. Each network call runs on
 * its own thread and reports back through sendMessage to MessageHandler2 on the main thread. The
 * handler closes the progress dialog, stores the avatar id, or saves the login and finishes. The
 * place is picked on three wheels, built on first use, whose listeners refill the lower wheels.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.parse.UploadResponse2;
import com.quarivio.client.shaishufang.parse.UserResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.HttpManager;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.view.ArrayWheelAdapter;
import com.quarivio.client.shaishufang.view.OnWheelChangedListener;
import com.quarivio.client.shaishufang.view.ProgressDialogSSF;
import com.quarivio.client.shaishufang.view.WheelView;
import com.quarivio.client.shaishufang.vo.Region;
import com.quarivio.client.shaishufang.vo.ResponseError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener for the user-agreement link and as the editor-action listener of
 * the store name field; every other listener is a static nested class holding this activity.
 */
public class LoginRegDialogActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    
	
	/**
	 * Place codes exactly as passed in the intent. They are used only at start-up to build the
	 * place text and to seed province, city and county; choosing on the wheels never changes them.
	 */
	private String provinceCode;
	
	private String cityCode;
	
	private String countyCode;
	
	/**
	 * Both animations are loaded by initWheel, so they stay null until the place wheel is opened
	 * the first time.
	 */
	Animation menuInAnim;
    
    Animation menuOutAnim;
	
	/**
	 * Hidden at start, shown by LocationClickListener, and hidden again only when menuOutAnim
	 * ends.
	 */
	View wheelContainer;
	
	private View cancelWheelButton;
	
	private View submitWheelButton;

	private View backButton;
	
	View emailEdit;
	
	/**
	 * Shown before each background job and dismissed by the handler on every message it receives.
	 */
	ProgressDialogSSF progressDialog;
	
	Bitmap avatarBitmap;
	
	ImageView avatarView;
	
	View storenameEdit;
	
	TextView locationText;
	
	private TextView noticeView;
	
	Thread uploadThread;
	
	/**
	 * Filled by uploadAvatar on a worker thread and read by the handler on message 2, after the
	 * worker has sent that message.
	 */
	UploadResponse2 uploadResult;
	
	/**
	 * Read by the handler on message 3 for the new user's id and password.
	 */
	UserResponse registerResult;
	
	private UserResponse updateResult;
	
	private View registerButton;
	
	private View usernameEdit;
	
	private View passwordEdit;
	
	/**
	 * All three wheels are null until initWheel runs; LocationClickListener uses a null
	 * wheelCountry to decide whether the wheels still have to be built.
	 */
	WheelView wheelCountry;
	
	WheelView wheelCity;
	
	WheelView wheelDistrict;
	
	/**
	 * countryList holds the top-level provinces. cityList is null while a municipality is
	 * selected, and districtList holds the children of either the chosen city or the municipality.
	 */
	ArrayList<Region> countryList;
	
	ArrayList<Region> cityList;
	
	ArrayList<Region> districtList;
	
	/**
	 * The defaults are replaced in onCreate by the intrinsic size of the avatar drawable; the same
	 * size is used as the crop output size and as the scale target.
	 */
	int avatarWidth = 96;
	
	int avatarHeight = 96;
	
	/**
	 * The camera writes to this file. Before cropping it is replaced by a fresh name, so when the
	 * crop result arrives it points at the crop output.
	 */
	Uri photoUri;
	
	boolean pendingFlag = false;
	
	/**
	 * 区别用户是更新信息还是注册
	 */
	boolean isUpdate = false;
	
	/**
	 * The bytes uploaded as "avatar.jpg". They come from the preloaded avatar, the gallery bitmap
	 * or the cropped photo.
	 */
	byte[] avatarData;
	
	String country = "";
	
	/**
	 * 区一级
	 */
	String county = null;
	
	/**
	 * Place codes sent to the server. They are taken from the intent, or set by
	 * SubmitWheelListener when a place is chosen.
	 */
	String city;
	
	String province;
	
	private Toast toast;
	
	/**
	 * Pieces of the initial place text; a piece ends in " , " when another piece follows it.
	 */
	private String provinceText = "";
	
	private String cityText = "";
	
	private String countyText = "";
	
	/**
	 * Copied from the input fields by validateInput just before submit, then read by register or
	 * updateUser on the worker thread.
	 */
	String email;
	
	String password;
	
	String username;
	
	private String storename;
	
	/**
	 * Set by the handler when the upload succeeds; validateInput blocks submitting while avatarId
	 * is null or empty.
	 */
	String avatarId;
	
	String avatarUrl;
	
	/**
	 * Kept in a field so that onEditorAction can open the place wheel through the same listener.
	 */
	View.OnClickListener locationClickListener = new LocationClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_reg_dialog);
		
		// before the avatar thread below starts: its answer is dropped while there is no handler
		handler = new MessageHandler2(this);
		
		noticeView = (TextView) findViewById(R.id.tvNotice);
		
		findViewById(R.id.tvUserProtocol).setOnClickListener(this);
		
		// Defaults to register mode when the extra is absent.
		isUpdate = getIntent().getBooleanExtra("shaishufang.update", false);
		
		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(new BackClickListener3(LoginRegDialogActivity.this));
		// In update mode there is no back button; leaving goes through onBackPressed, which logs
		// out.
		if(isUpdate) {
			backButton.setVisibility(View.GONE);
			((TextView) findViewById(R.id.title)).setText(R.string.fill_userinfo);
			noticeView.setText("点击\"保存\"即表示同意");
		}
		
		wheelContainer = findViewById(R.id.wheel_container);
		wheelContainer.setVisibility(View.GONE);
		
		// 初始化
		avatarHeight = getResources().getDrawable(R.drawable.avatar).getIntrinsicHeight();
		avatarWidth = getResources().getDrawable(R.drawable.avatar).getIntrinsicWidth();
		
		// The single progress dialog shared by the avatar upload and the submit.
		progressDialog = ProgressDialogSSF.createDialog(this);
		
		// 初始化拍照，裁剪地址
		photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + "_shaishufang.jpg"));
		
		// 设置头像
		avatarView = (ImageView) findViewById(R.id.avater);
		// The given avatar URL is displayed at once. Meanwhile AvatarPreloadThread loads the same
		// image synchronously and uploads it to get an id, so an update can be saved without
		// picking a new picture.
		if(getIntent().getStringExtra("shaishufang.avatar") != null && avatarData == null) {
			SSFLog.d("LoginRegDialogActivity", getIntent().getStringExtra("shaishufang.avatar"));
			progressDialog.show();
			imageloader.displayImage(getIntent().getStringExtra("shaishufang.avatar"), avatarView, optionsAvatar);
			new AvatarPreloadThread(LoginRegDialogActivity.this).start();
		}
		
		avatarView.setOnClickListener(new AvatarClickListener(LoginRegDialogActivity.this));
		
		// 设置店名
		storenameEdit = findViewById(R.id.storename);
		((EditText) storenameEdit).setOnEditorActionListener(this);
		if(getIntent().getStringExtra("shaishufang.storename") != null) {
			((EditText) storenameEdit).setText(getIntent().getStringExtra("shaishufang.storename"));
		}
		
		locationText = (TextView) findViewById(R.id.location);
		locationText.setOnClickListener(locationClickListener);
		// Each intent code is stored twice: once to build the text, and once as the value to
		// submit. An update therefore resends the same place unless the wheel changes it.
		if(getIntent().getStringExtra("shaishufang.province") != null) {
			provinceCode = getIntent().getStringExtra("shaishufang.province");
			province = provinceCode;
		}
		if(getIntent().getStringExtra("shaishufang.city") != null) {
			cityCode = getIntent().getStringExtra("shaishufang.city");
			city = cityCode;
		}
		if(getIntent().getStringExtra("shaishufang.county") != null) {
			countyCode = getIntent().getStringExtra("shaishufang.county");
			county = countyCode;
		}
		
		// 根据省、市、区编码拼出地区显示文字
		if(provinceCode != null && !"".equals(provinceCode)) {
			if(provinceCode.equals("0")) {
				provinceText = "全国";
			} else {
				if(cityCode != null && !"".equals(cityCode) && countyCode != null && !"".equals(countyCode)) {
					if(provinceCode.equals(cityCode) && !provinceCode.equals(countyCode)) {
						Region region = PlaceRepository.getInstance(this).getRegion(provinceCode);
						if(region != null && region.getName() != null) {
							provinceText += region.getName() + " , ";
						}
						region = PlaceRepository.getInstance(this).getRegion(countyCode);
						if(region != null && region.getName() != null) {
							countyText = region.getName();
						}
					} else if(provinceCode.equals(countyCode)) {
						Region region = PlaceRepository.getInstance(this).getRegion(provinceCode);
						if(region != null && region.getName() != null) {
							provinceText = region.getName();
						}
					} else if(!provinceCode.equals(cityCode) && cityCode.equals(countyCode)) {
						Region region = PlaceRepository.getInstance(this).getRegion(provinceCode);
						if(region != null && region.getName() != null) {
							provinceText += region.getName() + " , ";
						}
						region = PlaceRepository.getInstance(this).getRegion(cityCode);
						if(region != null && region.getName() != null) {
							cityText = region.getName();
						}
					} else if(!provinceCode.equals(cityCode) && !cityCode.equals(countyCode)
							&& !provinceCode.equals(countyCode)) {
						Region region = PlaceRepository.getInstance(this).getRegion(provinceCode);
						if(region != null && region.getName() != null) {
							provinceText += region.getName() + " , ";
						}
						region = PlaceRepository.getInstance(this).getRegion(cityCode);
						if(region != null && region.getName() != null) {
							cityText = region.getName();
							if(cityText.equals("区") || cityText.equals("县")) {
								cityText = "";
							} else {
								cityText += " , ";
							}
						}
						region = PlaceRepository.getInstance(this).getRegion(countyCode);
						if(region != null && region.getName() != null) {
							countyText = region.getName();
						}
					}
				}
			}
		}
		// An empty text here makes validateInput ask for a place.
		locationText.setText(provinceText + cityText + countyText);
		
		emailEdit = findViewById(R.id.email);
		// A non-empty email passed in is locked. updateUser then leaves it out of the request, and
		// the same holds for the password below.
		if(getIntent().getStringExtra("shaishufang.email") != null) {
			((EditText) emailEdit).setText(getIntent().getStringExtra("shaishufang.email"));
			if(!getIntent().getStringExtra("shaishufang.email").equals("")) {
				((EditText) emailEdit).setEnabled(false);
			}
		}
		
		((EditText) emailEdit).setOnClickListener(new EmailClickListener(LoginRegDialogActivity.this));
		
		passwordEdit = findViewById(R.id.pw);
		
		if(getIntent().getStringExtra("shaishufang.password") != null) {
			((EditText) passwordEdit).setText(getIntent().getStringExtra("shaishufang.password"));
			if(!getIntent().getStringExtra("shaishufang.password").equals("")) {
				((EditText) passwordEdit).setEnabled(false);
			}
		}
		
		usernameEdit = findViewById(R.id.username);
		if(getIntent().getStringExtra("shaishufang.username") != null) {
			((EditText) usernameEdit).setText(getIntent().getStringExtra("shaishufang.username"));
		}
		
		registerButton = findViewById(R.id.reg);
		// In update mode the submit button shows the save image, while the listener stays the
		// same.
		if(isUpdate) {
			((ImageView) registerButton).setImageDrawable(getResources().getDrawable(R.drawable.retrieve_save));
		}
		registerButton.setOnClickListener(new SubmitClickListener(LoginRegDialogActivity.this));
	}
	
	@Override
	public void onActivityResult(int requestCode , int resultCode , Intent data) {
		// Request 10 is a camera shot that still has to be cropped, 11 is a gallery pick cropped
		// by the picker, and 12 is the crop of a camera shot.
		switch(requestCode) {
			// 拍照返回后进入裁剪
			case 10:
				// Kept so that, if no crop activity can be started, the uncropped photo can be
				// used instead.
				Uri takenUri = photoUri;
				try {
					Intent cropIntent = new Intent("com.android.camera.action.CROP");
					cropIntent.setDataAndType(photoUri , "image/*");
					cropIntent.putExtra("aspectX" , 1);
					cropIntent.putExtra("aspectY" , 1);
					cropIntent.putExtra("outputX" , avatarWidth);
					cropIntent.putExtra("outputY" , avatarHeight);
					cropIntent.putExtra("scale" , true);

					// A new file name for the crop output, so that the photo itself is not
					// overwritten.
					photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + "_shaishufang.jpg"));
					
					cropIntent.putExtra(MediaStore.EXTRA_OUTPUT , photoUri);
					cropIntent.putExtra("outputFormat" , Bitmap.CompressFormat.JPEG.toString());
					cropIntent.putExtra("noFaceDetection" , true);
					startActivityForResult(cropIntent , 12);
					return;
				} catch(Exception e) {
					photoUri = takenUri;
					onActivityResult(12 , resultCode , new Intent());
					return;
				}
			case 11:
			case 12:
				// A missing result intent shows "no picture chosen" and keeps the current avatar.
				if(data == null) {
					SSFToast.cancelToast();
					SSFToast.showToast(this.getApplicationContext() , "未选择图片");
					return;
				}
				if(photoUri != null) {
					Bitmap pic = null;
					// The gallery picker was asked for return-data, so the cropped bitmap comes
					// back as the "data" extra.
					if(requestCode == 11) {
						if(data != null) {
							Bundle bundle = data.getExtras();
							if(bundle != null) {
								pic = bundle.getParcelable("data");
							} else {
								SSFToast.cancelToast();
								SSFToast.showToast(getApplicationContext() , "请从相册选择图片");
								return;
							}
						}
					} else {
						// The crop result is read from the file at photoUri; a missing or
						// unreadable file is ignored silently.
						String picPath = photoUri.getPath();
						if(picPath == null) {
							return;
						}
						File tempFile = new File(picPath);
						if(!tempFile.exists() || !tempFile.canRead()) {
							return;
						}
						BufferedInputStream is = null;
						try {
							is = new BufferedInputStream(new FileInputStream(tempFile));
						} catch(FileNotFoundException e) {
							e.printStackTrace();
						}
						// The whole file is read into a buffer sized by the file's length, then
						// decoded and scaled to the avatar size.
						int length = (int) tempFile.length();
						byte[] pictureBuffer = new byte[length];
						if(is != null) {
							try {
								is.read(pictureBuffer);
							} catch(IOException e) {
								progressDialog.dismiss();
								e.printStackTrace();
							}
						}
						Bitmap image = BitmapFactory.decodeByteArray(pictureBuffer , 0, pictureBuffer.length);
						pic = Bitmap.createScaledBitmap(image , avatarWidth , avatarHeight, true);

						if(is != null) {
							try {
								is.close();
							} catch(IOException e) {
								progressDialog.dismiss();
								e.printStackTrace();
							}
						}
					}

					// When a bitmap exists, its bytes replace avatarData, a rounded copy is shown,
					// and an upload thread starts whose id arrives later as message 2.
					try {
						if(pic != null ) {
							 avatarData = PicUtil.Bitmap2Bytes(pic);
						}
						avatarView.setImageBitmap(PicUtil.getRoundedCornerBitmap(pic));
						if(pic != null) {
							progressDialog.show();
							new AvatarUploadThread(LoginRegDialogActivity.this).start();
							break;
						}
						return;
					} catch(Exception e) {
						progressDialog.dismiss();
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Runs on a worker thread. It reads uploadResult straight after the call, so it relies on
	 * upload having filled it by the time it returns. A transport error or a non-empty error
	 * message sends message 1 with its text, while status "0" with data sends message 2. Any other
	 * outcome sends nothing.
	 */
	final void uploadAvatar(){
		uploadResult = new UploadResponse2();
		HashMap<String, String> querys = new HashMap<String, String>();
		String url = "http://203.0.113.10/index.php/api2/account/upload/";
		HttpManager.getInstance(LoginRegDialogActivity.this).upload(url, querys , avatarData , "avatar.jpg" , uploadResult ,"avatar");
		ResponseError err = uploadResult.getError();
		if(err != null) {
			sendMessage(1, err.getMessage());
		} else {
			if(uploadResult.getErrorMessage() != null && !uploadResult.getErrorMessage().equals("")) {
				sendMessage(1, uploadResult.getErrorMessage());
			} else if("0".equals(uploadResult.getStatus())) {
				if(uploadResult.getData() != null) {
					sendMessage(2 , null);
				}
			}
		}
	}
	
	/**
	 * Runs on a worker thread. Email and password are sent only when the intent gave none or an
	 * empty one, which are the cases where the fields stayed editable. The avatar id and URL are
	 * sent together, and the place only when its text is non-empty. A returned user with an id
	 * sends message 4, and errors send message 1.
	 */
	final void updateUser() {
		
		updateResult = new UserResponse();
		
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		if(!getIntent().hasExtra("shaishufang.email") || "".equals(getIntent().getStringExtra("shaishufang.email"))) {
			valuePairs.add(new BasicNameValuePair("email", email));
		}
		if(!getIntent().hasExtra("shaishufang.password") || "".equals(getIntent().getStringExtra("shaishufang.password"))) {
			valuePairs.add(new BasicNameValuePair("password", password));
		}
		valuePairs.add(new BasicNameValuePair("username", username));
		valuePairs.add(new BasicNameValuePair("storename", storename));
		if((avatarId) != null) {
			valuePairs.add(new BasicNameValuePair("avatar_id", avatarId));
			valuePairs.add(new BasicNameValuePair("avatar_url", avatarUrl));
		}
		if(locationText.getText() != null && !locationText.getText().equals("")) {
			valuePairs.add(new BasicNameValuePair("province", province));
			valuePairs.add(new BasicNameValuePair("city", city));
			valuePairs.add(new BasicNameValuePair("county", county));
		}
		
		HttpManager.getInstance(LoginRegDialogActivity.this).post("http://203.0.113.10/index.php/api2/bookroom/updateuser/", valuePairs, updateResult, this);
		ResponseError err = updateResult.getError();
		if(err != null) {
			sendMessage(1, err.getMessage());
		} else {
			if(updateResult.getErrorMessage() != null && !updateResult.getErrorMessage().equals("")) {
				sendMessage(1, updateResult.getErrorMessage());
			} else if(updateResult.getUser() != null) {
				if(updateResult.getUser().getId() != null) {
					sendMessage(4 , null);
				}
			}
		}
	}
	
	/**
	 * Runs on a worker thread and always sends all four text fields. Unlike an update, only the
	 * avatar id is sent, without the URL. A returned user with an id sends message 3, and errors
	 * send message 1.
	 */
	final void register() {
		registerResult = new UserResponse();
		
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("email", email));
		valuePairs.add(new BasicNameValuePair("password", password));
		valuePairs.add(new BasicNameValuePair("username", username));
		valuePairs.add(new BasicNameValuePair("storename", storename));
		if((avatarId) != null) {
			valuePairs.add(new BasicNameValuePair("avatar_id", avatarId));
		}
		
		if(locationText.getText() != null && !locationText.getText().equals("")) {
			valuePairs.add(new BasicNameValuePair("province", province));
			valuePairs.add(new BasicNameValuePair("city", city));
			valuePairs.add(new BasicNameValuePair("county", county));
		}
		
		HttpManager.getInstance(LoginRegDialogActivity.this).post("http://203.0.113.10/index.php/api2/account/register/", valuePairs, registerResult, this);
		ResponseError err = registerResult.getError();
		if(err != null) {
			sendMessage(1, err.getMessage());
		} else {
			if(registerResult.getErrorMessage() != null && !registerResult.getErrorMessage().equals("")) {
				sendMessage(1, registerResult.getErrorMessage());
			} else if(registerResult.getUser() != null) {
				if(registerResult.getUser().getId() != null) {
					sendMessage(3 , null);
				}
			}
		}
	}
	
	/**
	 * Builds the wheels the first time the place is opened, seeds province from the intent code
	 * and then selects the wheel items that match the current place text.
	 */
	final void initWheel() {
		countryList = PlaceRepository.getInstance(LoginRegDialogActivity.this).getChildRegions("86");
		wheelCountry = (WheelView)findViewById(R.id.country);
		wheelCity = (WheelView) findViewById(R.id.city);
		wheelDistrict = (WheelView) findViewById(R.id.distract);
		
		wheelCountry.setVisibleItems(7);
		wheelCity.setVisibleItems(7);
		wheelDistrict.setVisibleItems(7);
		
		// 非高分辨率手机去掉字号
		if(!HttpManager.isHighResolution) {
			wheelCountry.setTextSize(16);
		}
		
		if(provinceCode != null) {
			province = provinceCode;
		}
		
		wheelCountry.initCurrentItem(-1);
		// The change listeners must be attached before restoreWheelSelection. Its city and
		// district lookups read cityList and districtList, which only those listeners fill.
		wheelCity.addChangingListener(new CityChangeListener(LoginRegDialogActivity.this));
		
	
		
		wheelCountry.setAdapter(new ArrayWheelAdapter<Region>(PlaceRepository.toArray(countryList)));
		wheelCountry.addChangingListener(new CountryChangeListener(LoginRegDialogActivity.this));
		
		restoreWheelSelection();
		
		
		menuInAnim = AnimationUtils.loadAnimation(this , R.anim.menu_in);
		menuOutAnim = AnimationUtils.loadAnimation(this , R.anim.menu_out);
		
		// The container is hidden only when the slide-out animation ends, so it stays visible
		// while sliding.
		menuOutAnim.setAnimationListener(new WheelAnimationListener(LoginRegDialogActivity.this));
		
		cancelWheelButton = wheelContainer.findViewById(R.id.cancel_wheel_top_bg);
		cancelWheelButton.setOnClickListener(new CancelWheelListener(LoginRegDialogActivity.this));
		
		submitWheelButton = wheelContainer.findViewById(R.id.submit_wheel_top_bg);
		submitWheelButton.setOnClickListener(new SubmitWheelListener(LoginRegDialogActivity.this));
	}
	
	// 按当前地区文字选中滚轮上对应的项
	private void restoreWheelSelection() {
		// Splits the place text on commas and trims each part; empty text falls back to a default
		// of "北京,东城区". For example, "P , C , D" selects P, then C, then D. Each setCurrentItem may
		// refill the lower lists through the listeners, which is why matching goes top-down. A
		// part with no matching name leaves its wheel unchanged.
		String[] regionArray = locationText.getText().toString().split(",");
		if(locationText.getText().toString().equals("")) {
			regionArray = "北京,东城区".split(",");
		}
		int count = regionArray.length;
		// A municipality has no city level, so its second part is matched against the districts.
		if(!PlaceRepository.isMunicipality(province)) {
			if((count == 1 || count == 2 || count == 3) && countryList != null) {
				for(int i = 0; i < countryList.size(); i++) {
					if(countryList.get(i).getName().equals(regionArray[0].trim())) {
						wheelCountry.setCurrentItem(i);
						break;
					}
				}
			}
			if((count == 2 || count == 3) && cityList != null) {
				for(int i = 0; i < cityList.size(); i++) {
					if(cityList.get(i).getName().equals(regionArray[1].trim())) {
						wheelCity.setCurrentItem(i);
						break;
					}
				}
			}
			if(count == 3 && districtList != null) {
				for(int i = 0; i < districtList.size(); i++ ) {
					if(districtList.get(i).getName().equals(regionArray[2].trim())) {
						wheelDistrict.setCurrentItem(i);
						break;
					}
				}
			} 
		} else {
			if((count == 1 || count == 2) && countryList != null) {
				for(int i = 0; i < countryList.size(); i++) {
					if(countryList.get(i).getName().equals(regionArray[0].trim())) {
						wheelCountry.setCurrentItem(i);
						break;
					}
				}
			}
			if(count == 2 && districtList != null) {
				for(int i = 0; i < districtList.size(); i++) {
					if(districtList.get(i).getName().equals(regionArray[1].trim())) {
						wheelDistrict.setCurrentItem(i);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Checks the inputs in a fixed order and stops at the first failure with a notice: avatar id,
	 * email present and well formed, password present and long enough, user name, store name,
	 * place. As a side effect it stores the field values used by register and updateUser. Only the
	 * email is trimmed.
	 */
	final boolean validateInput() {
		if(avatarId == null || avatarId.equals("")){
			showNotice(getString(R.string.check_avatar_none));
			return false;
		}
		email = ((EditText)findViewById(R.id.email)).getText().toString().trim();
		if(email == null || email.equals("")){
			showNotice(getString(R.string.check_email_none));
			return false;
		}
		if(!RegularValidateUtils.isEmail(email)) {
			showNotice(getString(R.string.check_email_error));
			return false;
		}
		password = ((EditText)findViewById(R.id.pw)).getText().toString();
		if(password == null || password.equals("")){
			showNotice(getString(R.string.check_pw_none));
			return false;
		}
		if(!checkPassword(password)) {
			showNotice(getString(R.string.check_pw_error));
			return false;
		}
		username = ((EditText)findViewById(R.id.username)).getText().toString();
		if(username == null || username.equals("")){
			showNotice(getString(R.string.check_username_none));
			return false;
		}
		storename = ((EditText)findViewById(R.id.storename)).getText().toString();
		if(storename == null || storename.equals("")){
			showNotice(getString(R.string.check_storename_none));
			return false;
		}
		if(locationText.getText() == null || locationText.getText().equals("")){
			showNotice(getString(R.string.check_location_none));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Shows a centred toast with a custom layout. It is kept in the toast field so that
	 * cancelToast can close it early.
	 */
	final void showNotice(String notice) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.notice_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(notice);
		toast = Toast.makeText(this, notice, Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void cancelToast() {
		if(toast != null) {
			toast.cancel();
		}
	}
	
	/**
	 * super is not called, so the back key never closes this screen by itself. In update mode it
	 * logs out, and in register mode it only hides the notice.
	 */
	@Override
	public void onBackPressed() {
		cancelToast();
		if(isUpdate) {
			logOut();
		} 
	}

	/**
	 * "Next" on the store name field opens the place wheel instead of moving focus. The listener
	 * ignores its view argument, so null is passed, and true consumes the action.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
		switch(actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			locationClickListener.onClick(null);
			ret = true;
			break;
		}
		return ret;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvUserProtocol:
			Intent intent = new Intent();
			intent.setClass(LoginRegDialogActivity.this, AgreementActivity.class);
			startActivity(intent);
			break;
		}
		
	}


	/**
	 * Only length is checked: "abc12" fails and "abc123" passes.
	 */
	final boolean checkPassword(String password) {
		return password.length() >= 6;
	}

	/**
	 * Hides the keyboard, builds the wheels on first use, then slides the wheel container in.
	 */
	static class LocationClickListener implements View.OnClickListener {
		private final LoginRegDialogActivity activity;

		LocationClickListener(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			KeyboardUtils.hideKeyboard(activity, activity.locationText);
			if (activity.wheelCountry == null) {
				activity.initWheel();
			}
			activity.wheelContainer.setVisibility(View.VISIBLE);
			activity.wheelContainer.startAnimation(activity.menuInAnim);
		}
	}

	/**
	 * Used only in register mode, since the back button is hidden in update mode.
	 */
	static class BackClickListener3 implements View.OnClickListener {
		private final LoginRegDialogActivity activity;

		BackClickListener3(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.cancelToast();
			activity.finish();
		}
	}

	/** Loads the avatar the screen was given, then uploads it so that it has an id to submit. */
	static class AvatarPreloadThread extends Thread {
		private final LoginRegDialogActivity activity;

		AvatarPreloadThread(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Blocks this thread until the image is loaded; a null result sends the missing-avatar
			// notice as message 1.
			Bitmap avatar = ImageLoader.getInstance().loadImageSync(activity.getIntent().getStringExtra("shaishufang.avatar"));
			if (avatar == null) {
				activity.sendMessage(1, activity.getString(R.string.check_avatar_none));
				return;
			}
			activity.avatarData = PicUtil.Bitmap2Bytes(avatar);
			// The upload runs on this same thread, so the id arrives as message 2 once it
			// finishes.
			activity.uploadAvatar();
		}
	}

	/**
	 * Keeps the network upload of a newly chosen picture off the main thread.
	 */
	static class AvatarUploadThread extends Thread {
		private final LoginRegDialogActivity activity;

		AvatarUploadThread(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.uploadAvatar();
		}
	}

	/** Takes a photo (then crops it) or picks one from the gallery, cropped and returned as data. */
	static class AvatarClickListener implements View.OnClickListener {
		private final LoginRegDialogActivity activity;

		AvatarClickListener(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(activity).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 lets the camera write to photoUri and come back as request 10. The
					// other item asks the gallery to crop to a square of avatar size and return
					// the bitmap as request 11.
					if (which == 0) {
						Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						camera.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
						activity.startActivityForResult(camera, 10);
					} else {
						Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						pick.putExtra("crop", "true");
						pick.putExtra("aspectX", 1);
						pick.putExtra("aspectY", 1);
						pick.putExtra("outputX", activity.avatarWidth);
						pick.putExtra("outputY", activity.avatarHeight);
						pick.putExtra("return-data", true);
						activity.startActivityForResult(pick, 11);
					}
				}
			}).show();
		}
	}

	/**
	 * Clears any notice and shows the cursor when the email field is tapped.
	 */
	static class EmailClickListener implements View.OnClickListener {
		private final LoginRegDialogActivity activity;

		EmailClickListener(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.cancelToast();
			((EditText) v).setCursorVisible(true);
		}
	}

	/**
	 * Validation reads the fields on the main thread, while only the network call runs on the new
	 * thread, which ends in a handler message that closes the dialog.
	 */
	static class SubmitClickListener implements View.OnClickListener {
		private final LoginRegDialogActivity activity;

		SubmitClickListener(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.validateInput()) {
				activity.progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (activity.isUpdate) {
							activity.updateUser();
						} else {
							activity.register();
						}
					}
				}).start();
			}
		}
	}

	/** 1: the error text to show; 2: avatar uploaded; 3: registered; 4: profile saved. */
	static class MessageHandler2 extends Handler {
		private final LoginRegDialogActivity activity;

		MessageHandler2(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so the dialog closes on errors as well as on success.
			activity.progressDialog.dismiss();
			switch (msg.what) {
				case 1:
					activity.showNotice((String) msg.obj);
					break;
				case 2:
					activity.avatarId = activity.uploadResult.getData().getId();
					activity.avatarUrl = activity.uploadResult.getData().getUrl();
					break;
				case 3:
					// The new user's id, the password returned by the server, the user name and a
					// login flag are saved to preferences and to Network before the screen
					// finishes with RESULT_OK.
					String uid = activity.registerResult.getUser().getId();
					HashMap<String, Object> values = new HashMap<String, Object>();
					values.put("NAME", uid);
					values.put("PASSWORD", activity.registerResult.getUser().getPassword());
					values.put("USERNAME", activity.username);
					values.put("login", true);
					AppPrefs.putAll(activity, values);
					Network.setUsername(uid);
					Network.setPassword(activity.registerResult.getUser().getPassword());
					activity.setResult(RESULT_OK);
					activity.finish();
					break;
				case 4:
					activity.setResult(RESULT_OK);
					activity.finish();
					break;
			}
		}
	}

	/**
	 * Refills the lower wheels when the province changes. A municipality hides the city wheel and
	 * lists its districts directly. Other provinces fill the city wheel, select its first city and
	 * list that city's districts. If a province has no cities, it returns and the district wheel
	 * keeps its old items.
	 */
	static class CountryChangeListener implements OnWheelChangedListener {
		private final LoginRegDialogActivity activity;

		CountryChangeListener(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			LoginRegDialogActivity a = activity;
			// Guards against positions outside the list, for example -1 before anything is
			// selected.
			if (a.countryList == null || newValue < 0 || newValue >= a.countryList.size()) return;
			String code = a.countryList.get(newValue).getCode();
			if (PlaceRepository.isMunicipality(code)) {
				a.cityList = null;
				a.wheelCity.setVisibility(View.GONE);
				a.districtList = PlaceRepository.getInstance(a).getChildRegions(code);
			} else {
				a.wheelCity.setVisibility(View.VISIBLE);
				a.cityList = PlaceRepository.getInstance(a).getChildRegions(code);
				if (a.cityList == null || a.cityList.isEmpty()) return;
				a.wheelCity.setAdapter(new ArrayWheelAdapter<Region>(PlaceRepository.toArray(a.cityList)));
				a.wheelCity.setCurrentItem(0);
				a.districtList = PlaceRepository.getInstance(a).getChildRegions(a.cityList.get(0).getCode());
			}
			if (a.districtList != null) {
				a.wheelDistrict.setAdapter(new ArrayWheelAdapter<Region>(PlaceRepository.toArray(a.districtList)));
				a.wheelDistrict.setCurrentItem(0);
			}
		}
	}

	/**
	 * Lists the districts of the newly selected city and selects the first one.
	 */
	static class CityChangeListener implements OnWheelChangedListener {
		private final LoginRegDialogActivity activity;

		CityChangeListener(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			LoginRegDialogActivity a = activity;
			if (a.cityList == null || newValue < 0 || newValue >= a.cityList.size()) return;
			a.districtList = PlaceRepository.getInstance(a).getChildRegions(a.cityList.get(newValue).getCode());
			if (a.districtList != null) {
				a.wheelDistrict.setAdapter(new ArrayWheelAdapter<Region>(PlaceRepository.toArray(a.districtList)));
				a.wheelDistrict.setCurrentItem(0);
			}
		}
	}

	static class WheelAnimationListener implements Animation.AnimationListener {
		private final LoginRegDialogActivity activity;

		WheelAnimationListener(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.wheelContainer.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Slides the wheel out without changing the chosen place.
	 */
	static class CancelWheelListener implements View.OnClickListener {
		private final LoginRegDialogActivity activity;

		CancelWheelListener(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.wheelContainer.startAnimation(activity.menuOutAnim);
		}
	}

	/** Takes the wheels' choice as the place: "province , city , district" (a municipality has no city). */
	static class SubmitWheelListener implements View.OnClickListener {
		private final LoginRegDialogActivity activity;

		SubmitWheelListener(LoginRegDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			LoginRegDialogActivity a = activity;
			if (a.countryList == null || a.countryList.isEmpty()) return;
			// A negative current item is clamped to the first province.
			Region province = a.countryList.get(Math.max(0, a.wheelCountry.getCurrentItem()));
			// A missing level takes the code of the level above. A municipality X with district Y
			// gives province X, city X and county Y, which onCreate reads back as "X , Y". A level
			// with no districts gives county equal to city.
			Region city = a.cityList == null || a.cityList.isEmpty() ? province : a.cityList.get(a.wheelCity.getCurrentItem());
			Region district = a.districtList == null || a.districtList.isEmpty() ? city : a.districtList.get(a.wheelDistrict.getCurrentItem());
			a.province = province.getCode();
			a.city = city.getCode();
			a.county = district.getCode();
			StringBuilder text = new StringBuilder(province.getName());
			// Reference comparison: a level that stood in for a missing one is not repeated in the
			// text.
			if (city != province) text.append(" , ").append(city.getName());
			if (district != city) text.append(" , ").append(district.getName());
			a.locationText.setText(text);
			a.wheelContainer.startAnimation(a.menuOutAnim);
		}
	}
}
