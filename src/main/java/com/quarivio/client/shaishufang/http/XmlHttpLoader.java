/*
 * Runs a request on a new thread, parses the reply as XML with SAX into the given BaseParser, and
 * reports to the HttpCallback from that worker thread. onResult fires only when parsing succeeds
 * and parser.getHash() is null; otherwise the hash's message goes to onError. Any SSFBaseException
 * gives a fixed network message, and any other exception gives a fixed parse message.
 */
package com.quarivio.client.shaishufang.http;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.quarivio.client.shaishufang.bean.RequestParams;
import com.quarivio.client.shaishufang.parse.BaseParser;

/**
 * @desc 异步加载数据类
 * 
 */
public class XmlHttpLoader {

	/**
	 * 异步加载数据
	 * 
	 * @param url
	 *            网址
	 * @param params
	 *            参数
	 * @param method
	 *            方法
	 * @param callback
	 *            回调
	 * @param parser
	 *            解析器
	 */
	public static void loadXmlAsync(final String url,
			final RequestParams params, final String method,
			final HttpCallback callback, final BaseParser parser) {
		if (parser == null && callback != null) {
			callback.onError("SAXParser is null");
		}
		// With no callback nothing is requested and no thread starts.
		if (null == callback) {
			return;
		}
		new Thread() {

			@Override
			public void run() {
				try {
					// 1. 加载数据
					String result = HttpClientHelper.sendRequest(url, method,
							params, params.getValue("file"));
					// 2 . 解析数据
							byte[] data =result.getBytes("UTF-8");
							SAXParserFactory factory = SAXParserFactory.newInstance();
							SAXParser saxParser = factory.newSAXParser();
							XMLReader xr = saxParser.getXMLReader();
							// 不解析外部实体
							try {
								// External entities are turned off where the parser supports it.
								// Parsers without these features still parse.
								xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (SAXException ignored) {
								// 解析器不支持这些特性
							}
							// The content handler and the error handler come from two separate
							// createHandler calls.
							xr.setContentHandler(parser.createHandler());
							xr.setErrorHandler(parser.createHandler());
							InputSource source = new InputSource(
									new ByteArrayInputStream(data));
							// 开始解析
							xr.parse(source);
						// Callbacks run on the worker thread, so callers must move any UI work
						// elsewhere themselves.
						if(parser.getHash() != null){
							callback.onError(parser.getHash().getMessage());
						}else if (callback != null) {
							callback.onResult(parser);
						}
				} catch (SSFBaseException e) {
					// 3. 回调
					if (callback != null) {
						/** 网络问题 */
						callback.onError("网络不通，请设置后尝试手动刷新");
					}
				}catch (Exception e) {
					if (callback != null) {
						callback.onError("SAX Parse Exception");
					}
				}
			}
		}.start();
	}
}
