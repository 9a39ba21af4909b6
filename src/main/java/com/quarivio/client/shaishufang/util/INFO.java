package com.quarivio.client.shaishufang.util;

import com.quarivio.client.shaishufang.myhttp.ServerSetting;

public class INFO {
	/**
	 * while openLog is true, all the log can be printed, or not
	 */
	public static boolean openLog = true;
	public static final String START_WEB_SHEME = "shaishufang";
	public final static String HEAD_VERSION = "3.9.7";
	public static final int ITEMS_PER_PAGE = 15;
	public static final String APPNAME = "shaishufang";
	/**
	 * getAbsoluteUrl joins SCHEME, "://" and HOST_IP; both come from the server setting (HOST_IP
	 * then carries the port).
	 */
	public static final String SCHEME = ServerSetting.scheme("https");
	public static final String HOST_IP = ServerSetting.host("books.example");
	
	public static int HOST_PORT = 80;

}
