package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.ScanBook;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * Answer to adding scanned books: result/{scanned, stated, unstated} and each result/books/item.
 */
public class ScanResultParser extends ApiResponse {
	private String scannedCount, statedCount, unstatedCount;
	private ArrayList<ScanBook> books = new ArrayList<ScanBook>();
	private ScanBook current;

	public ArrayList<ScanBook> getBooks() {
		return books;
	}

	public String getScannedCount() {
		return scannedCount;
	}

	public String getStatedCount() {
		return statedCount;
	}

	public String getUnstatedCount() {
		return unstatedCount;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result/books".equals(path) && "item".equals(name))
			current = new ScanBook();
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/result".equals(path)) {
			if ("scanned".equals(name))
				scannedCount = text;
			else if ("stated".equals(name))
				statedCount = text;
			else if ("unstated".equals(name))
				unstatedCount = text;
		} else if ("/result/books/item".equals(path)) {
			if ("in_cart".equals(name))
				current.setIn_cart(text);
			else
				BookListParser2.fill(current, name, text);
		} else if ("/result/books".equals(path) && "item".equals(name)) {
			books.add(current);
		}
	}
}
