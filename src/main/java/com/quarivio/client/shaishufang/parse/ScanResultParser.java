/*
 * Adds scan totals to BookListParser2's book list. scanned, stated and unstated are kept as text
 * from result, and every other tag is passed up so the books are read as usual.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * Answer to adding scanned books: result/{scanned, stated, unstated} and each result/books/item
 * (read as BookListParser2 reads them, with in_cart).
 */
public class ScanResultParser extends BookListParser2 {
	private String scannedCount, statedCount, unstatedCount;

	public String getScannedCount() {
		return scannedCount;
	}

	public String getStatedCount() {
		return statedCount;
	}

	public String getUnstatedCount() {
		return unstatedCount;
	}

	@Override
	protected void end(String path, String name, String text) {
		// current is BookListParser2's book in progress. in_cart is caught here, before super, so
		// it is not also handed up.
		if ("/result".equals(path) && "scanned".equals(name))
			scannedCount = text;
		else if ("/result".equals(path) && "stated".equals(name))
			statedCount = text;
		else if ("/result".equals(path) && "unstated".equals(name))
			unstatedCount = text;
		else if ("/result/books/item".equals(path) && "in_cart".equals(name))
			current.setIn_cart(text);
		else
			super.end(path, name, text);
	}
}
