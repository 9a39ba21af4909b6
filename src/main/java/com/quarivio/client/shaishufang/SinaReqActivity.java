/*
 * Receives share results from the Weibo SDK and reports each one with a toast. onCreate creates
 * the share API from the app key. A response is read from the launching Intent only when the
 * activity is being recreated, and from each later Intent in onNewIntent, with onResponse as the
 * callback.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

public class SinaReqActivity extends BaseActivity implements IWeiboHandler.Response{
    /** 微博微博分享接口实例 */
    private IWeiboShareAPI shareApi;
    
    /** 授权回调页，分享出去的网页内容点击后将跳转到此页面 */
    public final String callbackUrl = "http://app.example/index.php/api2/sso/callback";
    
    /** 微博应用的 App Key */
    private final String appKey = "YOUR_WEIBO_APP_KEY";
    /** App 授权时，所需要的权限列表 */
    private final String scope = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write,follow_app_official_microblog";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sina_req);
        
        // 创建微博分享接口实例
        shareApi = WeiboShareSDK.createWeiboAPI(this, appKey);
        // On a fresh launch with no saved state, the starting Intent is not handled here.
        if(savedInstanceState!=null)
        	shareApi.handleWeiboResponse(getIntent(), this);
        System.out.println("onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	System.out.println("onNewIntent");
    	// Needs shareApi, which onCreate creates, before it can handle the Intent.
    	shareApi.handleWeiboResponse(intent, this);
    	super.onNewIntent(intent);
    }
    
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes other than OK, cancel and fail show nothing.
		switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK: // 成功
            Toast.makeText(this, "Sina分享成功  ", Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_CANCEL: // 取消
            Toast.makeText(this, "取消Sina分享  ", Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_FAIL: // 失败
            Toast.makeText(this, "Sina分享失败" + "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            break;
        }
	}
}
