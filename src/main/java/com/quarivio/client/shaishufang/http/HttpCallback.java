package com.quarivio.client.shaishufang.http;

import com.quarivio.client.shaishufang.parse.BaseParser;

/**
 * call back for http 
 *
 */
public interface HttpCallback {

	/**
	 * 调用成功，处理结果
	 * @param result
	 * 			connect的result
	 */
	void onResult(BaseParser result);
	
	/**
	 * 调用失败 处理报错
	 * @param message
	 * 			http返回的错误信息
	 */
	void onError(String message);
	
}
