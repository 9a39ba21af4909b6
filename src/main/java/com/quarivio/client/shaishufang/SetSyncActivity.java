/*
 * Settings screen that links or unlinks the user's book account with Douban, Sina Weibo, QQ and
 * WeChat. On creation it wires each platform row and starts a background thread that fetches the
 * current bind states. The result comes back through the handler, which stores a 0/1 status per
 * platform and relabels each row. A click then either starts that platform's authorization (an
 * OAuth page, the Weibo SSO handler or the Tencent login) or confirms and runs an unbind request
 * on a worker thread, whose reply triggers a fresh state load. A Weibo account already tied to
 * another user can instead be logged into, which rewrites the stored credentials and returns to
 * the main activity.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.api.ApiClient2;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.model.QQModel;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.LoginResponse;
import com.quarivio.client.shaishufang.parse.PartnerParser;
import com.quarivio.client.shaishufang.parse.SyncResponse;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Partner;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

public class SetSyncActivity extends BaseActivity {
	private View backButton;
	private View douban;
	private View xinlang;
	private View tengxun;
	private ProgressBar progressBar;;
	private SyncResponse syncResponse;  //解除绑定对象
	private PartnerParser partnersResponse; // 判断状态的对象
	private LoginResponse loginResponse; //登录响应状态对象
	// 0表示没有绑定，1表示已经绑定
	private int doubanStatus = -1;
	private int sinaStatus = -1;
	private int qqStatus = -1;
	private String logTag = "SetSyncActivity";
	private AuthInfo mAuthInfo;  //微博验证对象
    private SsoHandler mSsoHandler;
	/**
	 * Set only by loginSina when the login reply carries a non-empty value, and saved under
	 * "doubanapi" by onLoginSuccess; otherwise it stays empty.
	 */
	private String doubanApi = ""; // 豆瓣的api
	private Tencent tencent;    //腾讯api
	/**
	 * Read once by initTencent during onCreate; changing it later does not affect the instance
	 * already created.
	 */
	public String tencentAppId = "YOUR_QQ_APP_ID";
	
	private IWXAPI wxApi;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_sync);
		// The Tencent instance must exist before the QQ row's click can call login on it.
		initTencent(); // 初始化腾讯
		registerWeChat();
		((TextView)findViewById(R.id.include_main_top)
				.findViewById(R.id.center_text)).setText(R.string.setbinditem);
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				 onBackPressed();
			}});
		((ProgressBar)findViewById(R.id.topbar_progress)).setVisibility(View.GONE);
		progressBar = (ProgressBar)findViewById(R.id.topbar_progress2);
		progressBar.setVisibility(View.GONE);
		View wechat = findViewById(R.id.wechat);
		wechat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendWeChatAuth();
			}
		});
		((TextView) wechat.findViewById(R.id.name)).setText(getString(R.string.bindwechat));
		((ImageView) wechat.findViewById(R.id.icon)).setImageDrawable(getResources()
				.getDrawable(R.mipmap.wechat));
		wechat.findViewById(R.id.form).setVisibility(View.VISIBLE);
		((TextView) wechat.findViewById(R.id.form)).setText(getString(R.string.setbinditem));
		
		douban = findViewById(R.id.douban);
		((TextView) douban.findViewById(R.id.name)).setText(getString(R.string.binddouban));
		((ImageView) douban.findViewById(R.id.icon)).setImageDrawable(getResources()
				.getDrawable(R.mipmap.douban));
		douban.findViewById(R.id.form).setVisibility(View.VISIBLE);
		douban.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// Status 0 opens the in-app OAuth page; request code 1 is the code
				// onActivityResult watches to reload states after a successful bind.
				if (doubanStatus == 0) {
					Intent intent = new Intent(
							SetSyncActivity.this,
							BindThirtyPartyWithOAuthActivity.class);
					intent.putExtra("shaishufang.authPage",
							"https://books.example/index.php/api2/setting/index?fromid=douban");
					intent.putExtra("shaishufang.from.id", "douban");
					startActivityForResult(intent, 1);
				} else if (doubanStatus == 1) {
					// Status 1 asks for confirmation first; setCancelable(false) means back or an
					// outside touch cannot dismiss the dialog, only its buttons.
					AlertDialog.Builder builder = new AlertDialog.Builder(SetSyncActivity.this);
					builder.setMessage("您确定要解除同步吗？")
					       .setCancelable(false)
					       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   progressBar.setVisibility(View.VISIBLE);
					        	   // The unbind request blocks, so it runs off the UI thread and
					        	   // reports back through the handler.
					        	   Thread thread = new Thread(){
					   				@Override
					   				public void run() {
					   					unbindPlatform("douban");
					   				}
					   			};
					   			thread.start();
					           }
					       })
					       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					Toast.makeText(SetSyncActivity.this, "请检查网络~", Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		
		// App key, redirect URL and requested scopes shared by every SsoHandler created from the
		// sina row.
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "http://books.example/index.php/api2/sso/callback",
                "all,email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");		
		xinlang = findViewById(R.id.xinlang);
		((TextView) xinlang.findViewById(R.id.name)).setText(getString(R.string.bindsina));
		((ImageView) xinlang.findViewById(R.id.icon)).setImageDrawable(getResources()
				.getDrawable(R.mipmap.xinlang));
		xinlang.findViewById(R.id.form).setVisibility(View.VISIBLE);
		xinlang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (sinaStatus == 0) {
					// A new SsoHandler is made on each click; onActivityResult forwards results to
					// whichever one was created last.
					mSsoHandler = new SsoHandler(SetSyncActivity.this, mAuthInfo);
			        mSsoHandler.authorize(new SsoAuthListener());
				} else if(sinaStatus == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SetSyncActivity.this);
					builder.setMessage("您确定要解除同步吗？")
					       .setCancelable(false)
					       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   progressBar.setVisibility(View.VISIBLE);
					        	   Thread thread = new Thread(){
					   				@Override
					   				public void run() {
					   					unbindPlatform("sina");
					   				}
					   			};
					   			thread.start();
					           }
					       })
					       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					Toast.makeText(SetSyncActivity.this, "请检查网络~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//腾讯QQ
		tengxun = findViewById(R.id.tengxun);
		((TextView) tengxun.findViewById(R.id.name)).setText(getString(R.string.bindtengxun));
		((ImageView) tengxun.findViewById(R.id.icon)).setImageDrawable(getResources()
				.getDrawable(R.mipmap.qq));
		tengxun.findViewById(R.id.form).setVisibility(View.VISIBLE);
		tengxun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginQq();
			}
		});
		
		// Assigned before the first loadPartners thread starts, so that thread's messages already
		// find a handler; it runs on the UI thread, the only place the rows and progress bar are
		// touched.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					// 绑定状态已加载
					for (int i = 0; i < partnersResponse.getPartners().size(); i++) {
						Partner sns = partnersResponse.getPartners().get(i);
						SSFLog.i(logTag, "sns.getFromid():"+sns.getId());
						if ("douban".equals(sns.getId())) {
							if ("0".equals(sns.getStatus())) {
								SetSyncActivity.this.doubanStatus = 0;
								// The Douban state is also copied into the static
								// SetActivity.doubanBindState; the Sina and QQ states are kept
								// only in this activity.
								SetActivity.doubanBindState = 0;
								((TextView) douban.findViewById(R.id.form))
								.setText(SetSyncActivity.this.getString(R.string.setbinditem));
							} else if ("1".equals(sns.getStatus())) {
								SetSyncActivity.this.doubanStatus = 1;
								SetActivity.doubanBindState = 1;
								((TextView) douban.findViewById(R.id.form))
								.setText(SetSyncActivity.this.getString(R.string.unbinditem));
							}
						} else if ("sina".equals(sns.getId())) {
							if ("0".equals(sns.getStatus())) {
								SetSyncActivity.this.sinaStatus = 0;
								((TextView) xinlang.findViewById(R.id.form))
								.setText(SetSyncActivity.this.getString(R.string.setbinditem));
							} else if ("1".equals(sns.getStatus())) {
								SetSyncActivity.this.sinaStatus = 1;
								((TextView) xinlang.findViewById(R.id.form))
								.setText(SetSyncActivity.this.getString(R.string.unbinditem));
							}
						}else if ("qqsns".equals(sns.getId())) {
							if ("0".equals(sns.getStatus())) {
								SetSyncActivity.this.qqStatus = 0;
								((TextView) tengxun.findViewById(R.id.form))
								.setText(SetSyncActivity.this.getString(R.string.setbinditem));
							} else if ("1".equals(sns.getStatus())) {
								SetSyncActivity.this.qqStatus = 1;
								((TextView) tengxun.findViewById(R.id.form))
								.setText(SetSyncActivity.this.getString(R.string.unbinditem));
							}
						}
					}
					progressBar.setVisibility(View.GONE);
					break;
				// Code 4 follows an unbind reply: the server message is shown, then states are
				// reloaded so the row labels reflect the change.
				case 4:
					Toast.makeText(SetSyncActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					SSFLog.i(logTag,(String)msg.obj);
					progressBar.setVisibility(View.VISIBLE);
					Thread thread = new Thread(){
						@Override
						public void run() {
							loadPartners();
						}
					};
					thread.start();
					break;
				}
			}
		};
		// Initial state load; until its reply is handled, every status stays -1.
		Thread thread = new Thread() {
			@Override
			public void run() {
				loadPartners();
			}
		};
		thread.start();
	}
	private void registerWeChat(){
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	}

	private void sendWeChatAuth(){
		SendAuth.Req req = new SendAuth.Req();
		// Requests the WeChat user-info scope; the transaction id is the current time in
		// milliseconds, so each request gets a distinct id.
		req.scope = "snsapi_userinfo";
		req.state = "ea74c803-1a14-1d5f-8e16-993ef94b6d80";
		req.transaction = String.valueOf(System.currentTimeMillis());
		wxApi.sendReq(req);
	}
	
	private void initTencent(){
		// If createInstance throws, the exception is dropped and tencent keeps its previous value,
		// which is null on first creation.
		try {
			tencent = Tencent.createInstance(tencentAppId, this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs on a worker thread; fromid is one of douban, sina or qqsns, the same ids the handler
	 * matches in the partner list.
	 */
	private void unbindPlatform(String fromid) {
		final String SYNCUNBIND_URL = "http://books.example/index.php/api2/setting/disync?fromid="+fromid;
		syncResponse = new SyncResponse();
		Network.getNetwork(SetSyncActivity.this).httpGetUpdate(SYNCUNBIND_URL, syncResponse,SetSyncActivity.this);
		// syncResponse is read right after httpGetUpdate returns, so this relies on that call
		// having filled it before returning.
		final ErrorInfo errorInfo = syncResponse.getError();
		if(errorInfo != null)
			sendMessage(2,errorInfo.getMessage());
		else {
			// Code 4 is sent whether or not result is "1", so the reload always happens; only
			// result "1" resets the stored "have" flag to NO.
			sendMessage(4,syncResponse.getMessage());
			if("1".equals(syncResponse.getResult())) {
				AppPrefs.save(SetSyncActivity.this,"have","NO");
			}
		}
	}
	/**
	 * Runs on worker threads and several can overlap (startup, after bind, after unbind); each
	 * replaces partnersResponse, which the handler reads later when case 3 arrives.
	 */
	private void loadPartners() {
		final String PARTNERS_URL = "https://books.example/index.php/api2/setting/partners?uid="+ BaseActivity.uid;	
		partnersResponse = new PartnerParser();
		Network.getNetwork(SetSyncActivity.this).httpGetUpdate(PARTNERS_URL, partnersResponse,SetSyncActivity.this);
		final ErrorInfo errorInfo = partnersResponse.getError();
		if(errorInfo != null)
			sendMessage(2,errorInfo.getMessage());
		else {
			// A null or empty partner list sends no message, so the progress bar keeps whatever
			// visibility it had.
			if(partnersResponse.getPartners() != null && partnersResponse.getPartners().size() > 0)
				sendMessage(3,null);
		}
	}
	protected void onQqResult(Object response) {
		SSFLog.i(logTag, response.toString());
	        QQModel model = JsonUtils.fromJson(response.toString(), QQModel.class);
	        if(model == null) {
	        	
	        }
	      }  
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// QQ 登录的回调
		if(requestCode == 11101 || requestCode == 10102) {
			  Tencent.onActivityResultData(requestCode, resultCode, intent, tencentListener);
          }
		switch (requestCode) {
		case 1:
			// 绑定成功
			if (resultCode == RESULT_OK) {
				progressBar.setVisibility(View.VISIBLE);
				Thread thread = new Thread() {
					public void run() {
						loadPartners();
					};
				};
				thread.start();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
		// SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }
	}

	/**
	 * Binds the Weibo uid, token and expiry to the current account; the callback reads
	 * loginResponse, the object passed as the last argument to bind, rather than its own response
	 * parameter.
	 */
	private void bindSina(final String tid, final String accessToken, final String expires) {
		loginResponse = new LoginResponse();
		ApiClient2.getInstance().bind(tid, accessToken, expires, new ResponseCallback() {

			@Override
			public void onSuccess(ApiResponse response) {
				// A non-empty name means the bind was accepted; otherwise the Weibo account
				// belongs to another user and the dialog offers to log in as that user instead.
				if (loginResponse.getName() != null
						&& !"".equals(loginResponse.getName())) {
					System.out.println("tid:"+tid);
					System.out.println("expires:"+expires);
					Toast.makeText(SetSyncActivity.this, "设置成功",
							Toast.LENGTH_LONG).show();
					Thread thread = new Thread() {
						public void run() {
							loadPartners();
						};
					};
					thread.start();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SetSyncActivity.this);
					builder.setTitle("账号已被绑定到其他晒书房账号,是否切换");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							// appKey is passed as null on this path.
							loginSina(tid, accessToken, expires, null);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							paramDialogInterface.dismiss();
						}
					});
					builder.show();
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(String strMsg) {
				Toast.makeText(SetSyncActivity.this, strMsg, Toast.LENGTH_SHORT)
						.show();
				progressBar.setVisibility(View.GONE);
			}
		}, loginResponse);
	}
	
	/**
	 * Logs in with the Weibo credentials instead of binding; on a non-empty name the whole stored
	 * session is replaced through onLoginSuccess.
	 */
	private void loginSina(String tid, String accessToken, String expires,String appKey) {
		loginResponse = new LoginResponse();
		ApiClient2.getInstance().login(tid, accessToken, expires, appKey, new ResponseCallback() {

			@Override
			public void onSuccess(ApiResponse response) {
				if (loginResponse.getDoubanApi() != null && !"".equals(loginResponse.getDoubanApi())) {
					doubanApi = loginResponse.getDoubanApi();
				}
				if (loginResponse.getName() != null && !"".equals(loginResponse.getName())) {
					System.out.println(loginResponse.toString());
					// Argument order matters: getName() fills the username parameter and
					// getUsername() fills nickname, so the stored NAME and the global uid come
					// from getName().
					onLoginSuccess(loginResponse.getName(),loginResponse.getPassword(),loginResponse.getUsername(), loginResponse.getAvatar(), loginResponse.getScores());
				} else {
					Toast.makeText(SetSyncActivity.this, "登录失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(String strMsg) {
				Toast.makeText(SetSyncActivity.this, strMsg, Toast.LENGTH_SHORT).show();
			}
		}, loginResponse);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause keep the analytics timing paired for each
		// visible period.
		TCAgent.onPageStart(SetSyncActivity.this, TalkingDataConstants.SetSyncActivity);
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(SetSyncActivity.this, TalkingDataConstants.SetSyncActivity);
	}
	 /**
	  * No-op IUiListener base, so a subclass overrides only the callbacks it needs.
	  */
	 class EmptyUiListener implements IUiListener {

		    public void onComplete(Object obj) {
		    }

		    public void onError(UiError uiError) {
		    }

		    public void onCancel() {
		    }
		}
	  /**
	   * Receives QQ results forwarded by Tencent.onActivityResultData; null results are ignored.
	   */
	  EmptyUiListener tencentListener = new EmptyUiListener() {
		    @Override
		    public void onComplete(Object o) {
		      if(o != null) {
		        onQqResult(o);
		      }
		    }
		  };
	private void loginQq(){
		// Same three-way choice as the other rows: 0 starts QQ login with listener bsl and scope
		// "all", 1 confirms an unbind of qqsns, and any other value means the states never loaded.
		if (qqStatus == 0) {
			tencent.login(SetSyncActivity.this, "all",bsl);
		} else if(qqStatus == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SetSyncActivity.this);
			builder.setMessage(getString(R.string.setbindout_sure))
			       .setCancelable(false)
			       .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   progressBar.setVisibility(View.VISIBLE);
			        	   Thread thread = new Thread(){
			   				@Override
			   				public void run() {
			   					unbindPlatform("qqsns");
			   				}
			   			};
			   			thread.start();
			           }
			       })
			       .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Listener passed to tencent.login; each callback only writes a log line.
	 */
	IUiListener bsl = new IUiListener() {  
		  
        public void onCancel() {
            SSFLog.i(getClass().getName(), "cancel");
        }  
  
        public void onComplete(Object obj) {
            SSFLog.i(getClass().getName(), "onComplete");
        }
  
        public void onError(UiError uiError) {
            SSFLog.i(getClass().getName(), uiError.errorDetail);
        }  
  
    };
    /**
     * Replaces the signed-in identity in order: the global uid, the saved preferences (the Weibo
     * credentials also go under name_sina and pass_sina), the Network credentials, then
     * ApiClient.reset once the new credentials are in place.
     */
    private void onLoginSuccess(String username,String passwd,String nickname, String avatar,String scores) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		BaseActivity.uid = username;
		map.put("NAME", username);
		map.put("PASSWORD", passwd);
		map.put("sinano", true);
		map.put("douban", "sina");
		map.put("have", "NO");
		map.put("doubanapi", doubanApi);
		map.put("name_sina", username);
		map.put("pass_sina", passwd);
		map.put("login", true);
		AppPrefs.save(SetSyncActivity.this,map);
		Network.setUsername(username);
		Network.setPassword(passwd);
		ApiClient.reset();
		AppPrefs.saveUid(SetSyncActivity.this,getUid());
		Intent intent = new Intent(SetSyncActivity.this,SSFMainActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, an SSFMainActivity already in the task is brought forward
		// and the activities above it, including this one, are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     *    该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    private class SsoAuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
        	final String  mUid = values.getString("uid");
        	final String mAccessToken = values.getString("access_token");
            final String mExpires = values.getString("expires_in");
            // The progress bar shown here is hidden again by bindSina's failure path or
            // account-conflict dialog; after a successful bind, the reload's case 3 hides it.
            SetSyncActivity.this.bindSina(mUid, mAccessToken, mExpires);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancel() {
            // Cancel and exception only show a toast; the sina status and row label stay as they
            // were.
            Toast.makeText(getApplicationContext(), 
                    "Auth cancel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(), 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();            
        }
    }
}
