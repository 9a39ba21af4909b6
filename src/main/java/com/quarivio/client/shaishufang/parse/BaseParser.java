/*
 * Base for SAX parsers that pull an embedded hash element into an ErrorInfo. BaseHandler's state
 * is 0 outside hash and -1 inside; while inside, events go to the ErrorInfo's own handler.
 * Subclass handlers call super first and switch on the same state, so their cases pause while hash
 * is open.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
* @Description: 所有解析器的基类（根据实际xml结构修改）
 */
public abstract class BaseParser {
	protected ErrorInfo hash;
	
	/**
	 * 创建handler，所有子类必须实现此方法
	 */
	public abstract DefaultHandler createHandler();
	
	/**
	 * 获取解析后的结果
	 */
	public ErrorInfo getHash() {
		return hash;
	}

	/** Same as getHash(). */
	public ErrorInfo getErrorInfo() {
		return hash;
	}

	public void setHash(ErrorInfo hash) {
		this.hash = hash;
	}

	/**
	 * handler基类
	 *
	 */
	protected class BaseHandler extends DefaultHandler {
		protected int state = 0;
		private ErrorInfo currentHash = null;//hash节点

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes)
				throws SAXException {
			switch (state) {
				case 0:
					// Since hash is recognized only in state 0, a subclass whose state has moved
					// on, e.g. inside result, no longer detects it.
					if ("hash".equals(localName)) {
						currentHash = new ErrorInfo();
						state = -1;
					}
					break;
				case -1:
					if (currentHash != null)
						currentHash.getHandler().startElement(
								uri, localName, name, attributes);
					break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
				default:
					break;
				case -1:
					if (currentHash != null)
						currentHash.getHandler().characters(ch, start, length);
					break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
				case -1:
					// currentHash is cleared before the forwarding check, so the closing hash tag
					// is not passed to the ErrorInfo handler.
					if ("hash".equals(localName)) {
						setHash(currentHash);
						currentHash = null;
						state = 0;
					}
					if (currentHash != null)
						currentHash.getHandler().endElement(uri, localName, name
								);
					break;
				default:
					break;
			}
		}
	}

}
