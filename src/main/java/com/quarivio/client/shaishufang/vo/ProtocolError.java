/*
 * Holds the error reply of a protocol call and fills itself from XML through an inner event
 * handler. Its constants give client-side error keys with English and Chinese messages, numeric
 * error IDs from 800 to 870, and dotted string keys whose names pair with those IDs. A caller gets
 * the handler from getErrorParser and feeds it start-tag, text and end-tag events. On each closing
 * tag named request, error, message or nickname, the handler writes the collected text into this
 * object's fields, which the getters then return. Fields with no matching element in the input
 * stay null.
 */
package com.quarivio.client.shaishufang.vo;

import com.quarivio.client.shaishufang.parse.XmlParserInterface;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProtocolError {
	
	/**
	 * Each client-side error has a dotted key plus an English and a Chinese message, and the three
	 * share a name prefix. For example, ERROR_CLIENT_ERROR_TIMEOUT has the variants
	 * ERROR_CLIENT_ERROR_TIMEOUT_MESSAGE_EN and ERROR_CLIENT_ERROR_TIMEOUT_MESSAGE. This lets one
	 * key be shown in either language.
	 */
	public static final String ERROR_CLIENT_ERROR_TIMEOUT = "error.client.timeout";
	public static final String ERROR_CLIENT_ERROR_TIMEOUT_MESSAGE_EN = "connectionless network service";
	public static final String ERROR_CLIENT_ERROR_TIMEOUT_MESSAGE = "网络不通，请设置后尝试手动刷新";
	public static final String ERROR_CLIENT_ERROR_PARSER_MESSAGE_EN = "SAX error";
	public static final String ERROR_CLIENT_ERROR_PARSER_MESSAGE = "SAX未知错误";
	public static final String ERROR_CLIENT_ERROR_PARSER = "error.client.parser";
	public static final String ERROR_CLIENT_ERROR_SOCKETTIMEOUT_MESSAGE_EN = "socket_timeout";
	public static final String ERROR_CLIENT_ERROR_SOCKETTIMEOUT_MESSAGE = "网络连接请求超时";
	public static final String ERROR_CLIENT_ERROR_SOCKETTIMEOUT = "error.client.socket_timeout";
	public static final String ERROR_SERVER_ERROR_MESSAGE_EN = "server error";
	public static final String ERROR_SERVER_ERROR_MESSAGE = "服务器错误";
	/**
	 * Server errors and HTTP response header errors follow the same key-plus-two-messages pattern
	 * as the client errors above.
	 */
	public static final String ERROR_SERVER_ERROR = "error.server.response";
	public static final String ERROR_RESPONSE_ERROR_MESSAGE_EN = "http response header error";
	public static final String ERROR_RESPONSE_ERROR_MESSAGE = "无法和服务器正常通信，这通常是因为你使用的网络有限制，或者需要你确认使用协议等情况造成的。";
	public static final String ERROR_RESPONSE_ERROR = "error.http.response.header";
	
	/**
	 * The numeric IDs run consecutively from 800 to 870 across all the groups below. Each number
	 * is written out literally, so adding a code means picking an unused value by hand; nothing
	 * renumbers the later entries.
	 */
	public static final int ID_ERROR_REQUEST_POST_ONLY = 800;
	public static final int ID_ERROR_REQUEST_NOT_FOUND = 801;
	public static final int ID_ERROR_REQUEST_IP_PROCEEDED_LIMIT = 802;
	public static final int ID_ERROR_REQUEST_USER_PROCEEDED_LIMIT = 803;
	public static final int ID_ERROR_REQUEST_STATUS_UPDATE_PROCEEDED_LIMIT = 804;
	public static final int ID_ERROR_REQUEST_SERVER_ERROR = 805;
	/*
	 * /DirectMessages
	 */
	public static final int ID_ERROR_DIRECT_MESSAGES_INVALID_MSG_ID = 806;

	public static final int ID_ERROR_DIRECT_MESSAGES_MSG_RECEIVER_REQUIRED = 807;

	public static final int ID_ERROR_DIRECT_MESSAGES_MSG_TEXT_REQUIRED = 808;

	public static final int ID_ERROR_DIRECT_MESSAGES_CANNOT_SEND_TO_SELF = 809;

	public static final int ID_ERROR_DIRECT_MESSAGES_MSG_RECEIVER_INVALID = 810;

	public static final int ID_ERROR_DIRECT_MESSAGES_BLOCKED = 811;

	/*
	 * /account
	 */
	public static final int ID_ERROR_ACCOUNT_MOBILE_INVALID = 812;

	public static final int ID_ERROR_ACCOUNT_USER_INVALID = 813;

	public static final int ID_ERROR_USER_AUTH_FAILED = 814;

	public static final int ID_ERROR_ACCOUNT_DUPLICATED = 815;

	public static final int ID_ERROR_ACCOUNT_PASSWORD_INVALID = 816;

	public static final int ID_ERROR_ACCOUNT_EMAIL_INVALID = 817;

	public static final int ID_ERROR_ACCOUNT_EMAIL_NOTCERTIFIED = 818;

	/*
	 * /Statuses
	 */
	public static final int ID_ERROR_STATUSES_STATUS_REQUIRED = 819;

	public static final int ID_ERROR_STATUSES_STATUS_ID_INVALID = 820;

	public static final int ID_ERROR_STATUSES_DELETE_FAILED = 821;

	public static final int ID_ERROR_STATUSES_QUERY_REQUIRED = 822;

	public static final int ID_ERROR_STATUSES_COORDINATE_INVALID = 823;

	public static final int ID_ERROR_STATUSES_USER_NOT_FOUND = 824;

	public static final int ID_ERROR_STATUSES_MUTED = 825;

	public static final int ID_ERROR_STATUSES_BANNED = 826;

	/**
	 * The sub-codes 1000 to 1004 appear only in these names. The constants' own values continue
	 * the 8xx sequence, from 827 to 831.
	 */
	public static final int ID_ERROR_STATUS_UPLOAD_CODE_1000 = 827;

	public static final int ID_ERROR_STATUS_UPLOAD_CODE_1001 = 828;

	public static final int ID_ERROR_STATUS_UPLOAD_CODE_1002 = 829;

	public static final int ID_ERROR_STATUS_UPLOAD_CODE_1003 = 830;

	public static final int ID_ERROR_STATUS_UPLOAD_CODE_1004 = 831;

	/*
	 * /Users
	 */
	public static final int ID_ERROR_USERS_QUERY_REQUIRED = 832;

	public static final int ID_ERROR_USERS_USER_NOT_FOUND = 833;

	/*
	 * /Follwoings
	 */
	public static final int ID_ERROR_FOLLOWINGS_USERNAME_REQUIRED = 834;

	public static final int ID_ERROR_FOLLOWINGS_USER_NOT_FOUND = 835;

	public static final int ID_ERROR_FOLLOWINGS_BLOCKED = 836;

	public static final int ID_ERROR_BLOCKS_USERNAME_REQUIRED = 837;

	public static final int ID_ERROR_BLOCKS_USER_NOT_FOUND = 838;

	public static final int ID_ERROR_FRIENDS_BLOCKED = 839;

	public static final int ID_ERROR_FRIENDS_USERNAME_REQUIRED = 840;

	public static final int ID_ERROR_FRIENDS_USER_NOT_FOUND = 841;

	public static final int ID_ERROR_FRIENDS_PROTECTED = 842;

	public static final int ID_ERROR_FRIENDS_VIEWBLOCKED = 843;

	/*
	 * /Favorites
	 */
	public static final int ID_ERROR_FAVORITES_STATUS_ID_INVALID = 844;

	public static final int ID_ERROR_FAVORITES_STATUS_NOT_FOUND = 845;

	public static final int ID_ERROR_FAVORITES_USER_NOT_FOUND = 846;

	/*
	 * /Location
	 */
	public static final int ID_ERROR_LOCATION_ERROR = 847;

	/*
	 * /Checkin
	 */
	public static final int ID_ERROR_CHECKIN_INVALID_POI = 848;

	/*
	 * /S2S
	 */
	public static final int ID_ERROR_S2S_FORMAT_INVALID = 849;
	
	public static final int ID_ERROR_S2S_STATUS_REQUIRED = 850;

	public static final int ID_ERROR_S2S_USER_AUTH_FAILED = 851;

	public static final int ID_ERROR_S2S_SOURCE_NOT_PERMITTED = 852;

	/**
	 * The sub-codes appear only in the names, as with the status upload codes. The values continue
	 * from 853 to 857.
	 */
	public static final int ID_ERROR_S2S_UPLOAD_CODE_1000 = 853;

	public static final int ID_ERROR_S2S_UPLOAD_CODE_1001 = 854;

	public static final int ID_ERROR_S2S_UPLOAD_CODE_1002 = 855;

	public static final int ID_ERROR_S2S_UPLOAD_CODE_1003 = 856;

	public static final int ID_ERROR_S2S_UPLOAD_CODE_1004 = 857;

	/*
	 * /poi
	 */
	public static final int ID_ERROR_POI_INVALID_POI = 858;

	public static final int ID_ERROR_POI_NOT_FOUND = 859;

	public static final int ID_ERROR_POI_NAME_EXISTS = 860;

	public static final int ID_ERROR_POI_INVALID_NAME = 861;

	public static final int ID_ERROR_POI_WRONG_DATA = 862;

	public static final int ID_ERROR_POI_UPDATE_WRONG_RIGHTS = 863;

	public static final int ID_ERROR_POI_POLL_TIME_TOO_CLOSE = 864;

	public static final int ID_ERROR_POI_TIPS_MUTED = 865;

	/**
	 * digging
	 */
	public static final int ID_ERROR_GAME_DIGGING_INVALID_SINCE_ID = 866;
	public static final int ID_ERROR_GAME_DIGGING_GAMEOVER = 867;
	public static final int ID_ERROR_GAME_DIGGING_TREASUREOVERFLOW = 868;
	public static final int ID_ERROR_GAME_DIGGING_EXCHANGEEXPIRE = 869;
	public static final int ID_ERROR_GAME_DIGGING_NOMORE4EXCHANGE = 870;

	/**
	 * Each dotted string key below shares its name, after the ERROR_ prefix, with one ID above.
	 * For example, ID_ERROR_REQUEST_POST_ONLY (800) pairs with "error.request.post_only". There
	 * are 71 IDs and 71 keys, listed in the same group order.
	 */
	public static final String ERROR_REQUEST_POST_ONLY = "error.request.post_only";

	public static final String ERROR_REQUEST_NOT_FOUND = "error.request.not_found";

	public static final String ERROR_REQUEST_IP_PROCEEDED_LIMIT = "error.request.ip_proceeded_limit";

	public static final String ERROR_REQUEST_USER_PROCEEDED_LIMIT = "error.request.user_proceeded_limit";

	public static final String ERROR_REQUEST_STATUS_UPDATE_PROCEEDED_LIMIT = "error.request.status_update_proceeded_limit";

	public static final String ERROR_REQUEST_SERVER_ERROR = "error.request.server_error";

	/*
	 * /DirectMessages
	 */
	public static final String ERROR_DIRECT_MESSAGES_INVALID_MSG_ID = "error.direct_messages.invalid_msg_id";

	public static final String ERROR_DIRECT_MESSAGES_MSG_RECEIVER_REQUIRED = "error.direct_messages.msg_receiver_required";

	public static final String ERROR_DIRECT_MESSAGES_MSG_TEXT_REQUIRED = "error.direct_messages.msg_text_required";

	public static final String ERROR_DIRECT_MESSAGES_CANNOT_SEND_TO_SELF = "error.direct_messages.cannot_send_to_self";

	public static final String ERROR_DIRECT_MESSAGES_MSG_RECEIVER_INVALID = "error.direct_messages.msg_receiver_invalid";

	public static final String ERROR_DIRECT_MESSAGES_BLOCKED = "error.direct_messages.blocked";

	/*
	 * /account
	 */
	public static final String ERROR_ACCOUNT_MOBILE_INVALID = "error.account.mobile_invalid";

	public static final String ERROR_ACCOUNT_USER_INVALID = "error.account.user_invalid";

	public static final String ERROR_USER_AUTH_FAILED = "error.user.auth_failed";

	public static final String ERROR_ACCOUNT_DUPLICATED = "error.account.duplicated";

	public static final String ERROR_ACCOUNT_PASSWORD_INVALID = "error.account.password_invalid";

	public static final String ERROR_ACCOUNT_EMAIL_INVALID = "error.account.email_invalid";

	public static final String ERROR_ACCOUNT_EMAIL_NOTCERTIFIED = "error.account.email_notcertified";

	/*
	 * /Statuses
	 */
	public static final String ERROR_STATUSES_STATUS_REQUIRED = "error.statuses.status_required";

	public static final String ERROR_STATUSES_STATUS_ID_INVALID = "error.statuses.status_id_invalid";

	public static final String ERROR_STATUSES_DELETE_FAILED = "error.statuses.delete_failed";

	public static final String ERROR_STATUSES_QUERY_REQUIRED = "error.statuses.query_required";

	public static final String ERROR_STATUSES_COORDINATE_INVALID = "error.statuses.coordinate_invalid";

	public static final String ERROR_STATUSES_USER_NOT_FOUND = "error.statuses.user_not_found";

	public static final String ERROR_STATUSES_MUTED = "error.statuses.muted";

	public static final String ERROR_STATUSES_BANNED = "error.statuses.banned";

	public static final String ERROR_STATUS_UPLOAD_CODE_1000 = "error.status.upload.code_1000";

	public static final String ERROR_STATUS_UPLOAD_CODE_1001 = "error.status.upload.code_1001";

	public static final String ERROR_STATUS_UPLOAD_CODE_1002 = "error.status.upload.code_1002";

	public static final String ERROR_STATUS_UPLOAD_CODE_1003 = "error.status.upload.code_1003";

	public static final String ERROR_STATUS_UPLOAD_CODE_1004 = "error.status.upload.code_1004";

	/*
	 * /Users
	 */
	public static final String ERROR_USERS_QUERY_REQUIRED = "error.users.query_required";

	public static final String ERROR_USERS_USER_NOT_FOUND = "error.users.user_not_found";

	/*
	 * /Follwoings
	 */
	public static final String ERROR_FOLLOWINGS_USERNAME_REQUIRED = "error.followings.username_required";

	public static final String ERROR_FOLLOWINGS_USER_NOT_FOUND = "error.followings.user_not_found";

	public static final String ERROR_FOLLOWINGS_BLOCKED = "error.followings.blocked";

	public static final String ERROR_BLOCKS_USERNAME_REQUIRED = "error.blocks.username_required";

	public static final String ERROR_BLOCKS_USER_NOT_FOUND = "error.blocks.user_not_found";

	public static final String ERROR_FRIENDS_BLOCKED = "error.friends.blocked";

	public static final String ERROR_FRIENDS_USERNAME_REQUIRED = "error.friends.username_required";

	public static final String ERROR_FRIENDS_USER_NOT_FOUND = "error.friends.user_not_found";

	public static final String ERROR_FRIENDS_PROTECTED = "error.friends.protected";

	public static final String ERROR_FRIENDS_VIEWBLOCKED = "error.friends.viewblocked";

	/*
	 * /Favorites
	 */
	public static final String ERROR_FAVORITES_STATUS_ID_INVALID = "error.favorites.status_id_invalid";

	public static final String ERROR_FAVORITES_STATUS_NOT_FOUND = "error.favorites.status_not_found";

	public static final String ERROR_FAVORITES_USER_NOT_FOUND = "error.favorites.user_not_found";

	/*
	 * /Location
	 */
	public static final String ERROR_LOCATION_ERROR = "error.location.error";

	/*
	 * /Checkin
	 */
	public static final String ERROR_CHECKIN_INVALID_POI = "error.checkin.invalid_poi";

	/*
	 * /S2S
	 */
	public static final String ERROR_S2S_FORMAT_INVALID = "error.s2s.format_invalid";
	
	public static final String ERROR_S2S_STATUS_REQUIRED = "error.s2s.status_required";

	public static final String ERROR_S2S_USER_AUTH_FAILED = "error.s2s.user_auth_failed";

	public static final String ERROR_S2S_SOURCE_NOT_PERMITTED = "error.s2s.source_not_permitted";

	public static final String ERROR_S2S_UPLOAD_CODE_1000 = "error.s2s.upload.code_1000";

	public static final String ERROR_S2S_UPLOAD_CODE_1001 = "error.s2s.upload.code_1001";

	public static final String ERROR_S2S_UPLOAD_CODE_1002 = "error.s2s.upload.code_1002";

	public static final String ERROR_S2S_UPLOAD_CODE_1003 = "error.s2s.upload.code_1003";

	public static final String ERROR_S2S_UPLOAD_CODE_1004 = "error.s2s.upload.code_1004";

	/**
	 * poi
	 */
	public static final String ERROR_POI_INVALID_POI = "error.poi.invalid_poi";
	public static final String ERROR_POI_NOT_FOUND = "error.poi.not_found";
	public static final String ERROR_POI_NAME_EXISTS = "error.poi.name_exists";
	public static final String ERROR_POI_INVALID_NAME = "error.poi.invalid_name";
	public static final String ERROR_POI_WRONG_DATA = "error.poi.wrong_data";
	public static final String ERROR_POI_UPDATE_WRONG_RIGHTS = "error.poi.update.wrong_rights";
	public static final String ERROR_POI_POLL_TIME_TOO_CLOSE = "error.poi.poll.time_too_close";
	public static final String ERROR_POI_TIPS_MUTED = "error.poi.tips.muted";

	/**
	 * digging
	 */
	public static final String ERROR_GAME_DIGGING_INVALID_SINCE_ID = "error.game.digging.invalid_since_id";
	public static final String ERROR_GAME_DIGGING_GAMEOVER = "error.game.digging.gameover";
	public static final String ERROR_GAME_DIGGING_TREASUREOVERFLOW = "error.game.digging.treasureoverflow";
	public static final String ERROR_GAME_DIGGING_EXCHANGEEXPIRE = "error.game.digging.exchangeexpire";
	public static final String ERROR_GAME_DIGGING_NOMORE4EXCHANGE = "error.game.digging.nomore4exchange";

	/**
	 * Set from the text of the request element. It stays null until such an element closes.
	 */
	private String request;
	/**
	 * Set from the text of the error element. This is the field to compare against the dotted keys
	 * above.
	 */
	private String errorCode;
	/**
	 * Set from the text of the message element. It stays null if the reply has none.
	 */
	private String errorMessage;
	/**
	 * Holds the comma-split contents of a non-empty nickname element. For example, "amy,bob"
	 * becomes {"amy", "bob"}.
	 */
	private String[] recommendNickNames;
	/**
	 * One handler is created with each instance. As an inner class, it writes directly into this
	 * instance's fields rather than building a separate result.
	 */
	private MyXmlParser errorParser = new MyXmlParser();

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Returns the same handler on every call. Parsing a second reply with it overwrites only the
	 * fields that reply contains and keeps the rest from the first.
	 */
	public MyXmlParser getErrorParser() {
		return errorParser;
	}
	
	

	public String[] getRecommendNickNames() {
		return recommendNickNames;
	}

	/**
	 * Stores the array reference as given.
	 */
	public void setRecommendNickNames(String[] recommendNickNames) {
		this.recommendNickNames = recommendNickNames;
	}

	/**
	 * Collects the text of one element at a time. A start tag opens a fresh buffer, text is
	 * appended while a buffer exists, and the end tag copies the text into a field chosen by
	 * element name. The buffer is dropped after every end tag.
	 */
	public class MyXmlParser implements XmlParserInterface {

		/**
		 * Null between elements, so text after a closing tag and before the next opening tag, such
		 * as indentation whitespace, is discarded.
		 */
		private StringBuffer buffer = null;

		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// The buffer is replaced on every start tag. As a result, a parent element's text that
			// comes before a child is lost, and only text after the most recent opening tag is
			// kept.
			buffer = new StringBuffer();
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// A parser may deliver one element's text in several chunks, so each chunk is appended
			// rather than assigned. The null check skips text that arrives while no element buffer
			// is open.
			if (buffer != null)
				buffer.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// Only these four element names are stored. Any other closing tag just clears the
			// buffer, and a reply holding several elements of one name keeps the last one's text.
			if ("request".equals(localName)) {
				setRequest(buffer.toString());
			} else if ("error".equals(localName)) {
				setErrorCode(buffer.toString());
			} else if ("message".equals(localName)) {
				setErrorMessage(buffer.toString());
			} else if ("nickname".equals(localName)) {
				// An empty nickname element leaves recommendNickNames at its previous value, which
				// is null on a new instance.
				String st = buffer.toString();
				// String.split drops trailing empty parts but keeps leading ones. So "amy,bob,"
				// gives two names, while ",amy" gives {"", "amy"}.
				if(st!=null&&!"".equals(st))
					setRecommendNickNames(st.split(","));
			}
			// Clearing the buffer here makes characters ignore text until the next start tag opens
			// a new buffer.
			buffer = null;
		}
	}
	
}
