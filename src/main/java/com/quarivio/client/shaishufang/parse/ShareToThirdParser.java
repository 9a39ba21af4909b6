/*
 * Parses the reply to sharing with third-party sites into three kinds of result: a failure cause,
 * an image URL for favoriting, and one SNS entry per site holding its fromid and binded values.
 * The handler tracks nesting with state codes in this order: results, then an outer item, then
 * result. Inside result it reads cause, img or inner item elements, and inside each inner item it
 * reads fromid and binded. Each start tag after START opens a new StringBuffer that characters
 * fills, and end tags store the text and step the state back a level.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.SNS;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// 分享到第三方网站的解析类

public class ShareToThirdParser extends BaseSaxParser {

	private String cause;// 如果失败用来解析失败的原因
	private String favoritImage;// 分享成功后可以队该图片进行收藏
	private ArrayList<SNS> syns = new ArrayList<SNS>();

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getFavoritImage() {
		return favoritImage;
	}

	public void setFavoritImage(String favoritImage) {
		this.favoritImage = favoritImage;
	}

	public ArrayList<SNS> getSyns() {
		return syns;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		/**
		 * These codes are only labels that share one state field, so they must differ from each
		 * other and from START.
		 */
		private static final int RESULTS = 5;// results
		private static final int MAIN_ITEM = 3;// item == result
		private static final int CHILED_ITEM = 7;// 同步到一个网站的配置信息 item
		private static final int CHILED_RESULT = 2;// 状态:成功还是失败 result
		private static final int CAUSE = 6;// 失败的原因
		private static final int IMG = 4;// 用于收藏图片url
		private static final int SNS_FROM = 8;// 解析网站类型
		private static final int SNS_BIND = 9;// 解析状态
		private SNS temSNS;
		private StringBuffer buffer = null;
		DefaultHandler userinfo;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case START:
				if ("results".equals(localName)) {
					state = RESULTS;
				}
				break;
			case RESULTS:
				buffer = new StringBuffer();
				if ("item".equals(localName)) {
					state = MAIN_ITEM;
				}
				break;
			case MAIN_ITEM:
				buffer = new StringBuffer();
				if ("result".equals(localName)) {
					state = CHILED_RESULT;
				} else if ("cause".equals(localName)) {
					state = CAUSE;
				} else if ("img".equals(localName)) {
					state = IMG;
				}
				break;
			case CHILED_RESULT:
				buffer = new StringBuffer();

				if ("cause".equals(localName)) {
					state = CAUSE;
				} else if ("img".equals(localName)) {
					state = IMG;
				}else if ("item".equals(localName)) {
					state = CHILED_ITEM;
					temSNS = new SNS();
				}
				break;
			case CHILED_ITEM:
				buffer = new StringBuffer();
				if ("fromid".equals(localName)) {
					state = SNS_FROM;
				}else if ("binded".equals(localName)) {
					state = SNS_BIND;
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (buffer != null) {
				buffer.append(ch, start, length);
			}

		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case CHILED_RESULT:
				if ("result".equals(localName)) {
					state = MAIN_ITEM;
				}
				break;
			// A cause or img opened directly in the outer item also returns to CHILED_RESULT when
			// it closes, not to MAIN_ITEM.
			case IMG:
				if ("img".equals(localName)) {
					state = CHILED_RESULT;
					if (buffer != null) {
						setFavoritImage(buffer.toString());
					}
				}
				break;
			case CAUSE:
				if ("cause".equals(localName)) {
					state = CHILED_RESULT;
					if (buffer != null) {
						setCause(buffer.toString());
					}
				}
				break;
			// End tags in MAIN_ITEM change nothing, so the handler never returns to RESULTS.
			case MAIN_ITEM:

				break;
			// Any end tag seen in this state is taken as the close of the inner item, because
			// fromid and binded close in their own states and return here first. The SNS is then
			// added and the state goes back to CHILED_RESULT.
			case CHILED_ITEM:
				syns.add(temSNS);
				state = CHILED_RESULT;
				break;
			case SNS_BIND:
				if ("binded".equals(localName)) {
					state = CHILED_ITEM;
					if (buffer != null && temSNS != null) {
						temSNS.setBinded(buffer.toString());
					}
				}
				break;
			// For example, <item><fromid>3</fromid><binded>1</binded></item> inside result sets
			// fromid "3" and binded "1" on temSNS, each end tag returning to CHILED_ITEM. The
			// closing </item> then adds temSNS to syns.
			case SNS_FROM:
				if ("fromid".equals(localName)) {
					state = CHILED_ITEM;
					if (buffer != null && temSNS != null) {
						temSNS.setFromid(buffer.toString());
					}
				}
				break;
			}

		}
	}

}
