/*
 * Collects a user's home page from an api2/multi answer through the start and end element
 * callbacks of ApiResponse, which give each element's path and name. The request element of a
 * results item decides how the result element after it is read. A "user" result is copied into
 * Profile's field map, while the other results feed the shelves, the wish and same totals and the
 * unstated count. Shelves and their books are built while their item elements are open and are
 * appended when those items close, so the book and group fields hold the object currently being
 * filled.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.BookGroup;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.ScanBook;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user's home page from api2/multi: results/item/request names each part; the "user" result
 * holds the profile, the "bookroom/profile" result the shelves (categories/item with their
 * books), wish/total, same/total and unstated.
 */
public class HomeProfileParser extends ApiResponse {
	private Profile profile;
	/**
	 * Shelves in answer order. getBookGroups and getShelves return this same list.
	 */
	private ArrayList<BookGroup> bookGroups = new ArrayList<BookGroup>();
	private String wantCount, sameCount, unstatedCount;
	/**
	 * Keeps the last request seen across items. It must end before its result starts for the
	 * "user" check at the start of the result to hold.
	 */
	private String request;
	/**
	 * The shelf and book that are open; they are replaced at each new item start.
	 */
	private BookGroup group;
	private ArrayList<ScanBook> groupBooks;
	private ScanBook book;

	public Profile getProfile() {
		return profile;
	}

	public ArrayList<BookGroup> getBookGroups() {
		return bookGroups;
	}

	public ArrayList<BookGroup> getShelves() {
		return bookGroups;
	}

	public String getWantCount() {
		return wantCount;
	}

	public String getSameCount() {
		return sameCount;
	}

	public String getUnstatedCount() {
		return unstatedCount;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		// A Profile is only created when the current request is "user"; the end handler below
		// fills it.
		if ("/results/item".equals(path) && "result".equals(name) && "user".equals(request))
			profile = new Profile();
		else if ("/results/item/result/categories".equals(path) && "item".equals(name)) {
			group = new BookGroup();
			groupBooks = new ArrayList<ScanBook>();
		} else if ("/results/item/result/categories/item/books".equals(path) && "item".equals(name))
			book = new ScanBook();
	}

	@Override
	protected void end(String path, String name, String text) {
		// Request, result children and category children can share a path, so the most specific
		// match must come first in this chain.
		if ("/results/item".equals(path) && "request".equals(name)) {
			request = text;
		} else if ("/results/item/result".equals(path) && "user".equals(request)) {
			// Every child of a user result is stored by element name, and a repeated name keeps
			// the later text.
			profile.fields.put(name, text);
		} else if ("/results/item/result".equals(path) && "unstated".equals(name)) {
			// unstated is read only from results whose request is not "user", since the user
			// branch above takes that path first.
			unstatedCount = text;
		} else if ("/results/item/result/categories/item".equals(path)) {
			if ("shortcategory".equals(name))
				group.setShortCategory(text);
			else if ("categoryname".equals(name))
				group.setName(text);
			else if ("total".equals(name))
				group.setBookCount(text);
			else if ("img".equals(name))
				group.setCoverUrl(text);
		} else if ("/results/item/result/categories/item/books/item".equals(path)) {
			// Each book field closes at the books/item path, before the item itself closes one
			// level up at the books path.
			BookListParser2.fill(book, name, text);
		} else if ("/results/item/result/categories/item/books".equals(path) && "item".equals(name)) {
			// The book goes into its shelf only when its item element closes, after all its fields
			// are filled.
			groupBooks.add(book);
		} else if ("/results/item/result/categories".equals(path) && "item".equals(name)) {
			// The shelf gets its book list and joins the result when its categories item closes.
			group.setBooks(groupBooks);
			bookGroups.add(group);
		} else if ("/results/item/result/wish".equals(path) && "total".equals(name)) {
			wantCount = text;
		} else if ("/results/item/result/same".equals(path) && "total".equals(name)) {
			sameCount = text;
		}
	}

	/** The user part of a home page, read by element name. */
	public static class Profile {
		/**
		 * Package-private so the parser can fill it. Its keys are the element names of the user
		 * result's children, and a missing name gives null from every getter.
		 */
		final HashMap<String, String> fields = new HashMap<String, String>();

		public String getUid() {
			return fields.get("uid");
		}

		/**
		 * Same value as getUid.
		 */
		public String getId() {
			return fields.get("uid");
		}

		public String getName() {
			return fields.get("username");
		}

		public String getEmail() {
			return fields.get("email");
		}

		public String getPassword() {
			return fields.get("password");
		}

		public String getAvatar() {
			return fields.get("headurl");
		}

		public String getProvince() {
			return fields.get("province");
		}

		public String getCity() {
			return fields.get("city");
		}

		public String getCounty() {
			return fields.get("county");
		}

		public String getLocation() {
			return fields.get("location");
		}

		public String getBirthday() {
			return fields.get("birthday");
		}

		public String getStatus() {
			return fields.get("status");
		}

		public String getNickname() {
			return fields.get("username");
		}

		public String getHeadUrl() {
			return fields.get("headurl");
		}

		public String getAvatarUrl() {
			return fields.get("headurl");
		}

		public String getStoreName() {
			return fields.get("storename");
		}

		public String getSignature() {
			return fields.get("signature");
		}

		public String getIntroduction() {
			return fields.get("introduction");
		}

		public String getCategoryCode() {
			return fields.get("category");
		}

		public String getSubCategoryCode() {
			return fields.get("subcategory");
		}

		public String getFallbackCategoryCode() {
			return fields.get("fallbackcategory");
		}

		public String getProvinceCode() {
			return fields.get("province");
		}

		public String getCityCode() {
			return fields.get("city");
		}

		public String getDistrictCode() {
			return fields.get("county");
		}

		/** "1" when the viewer follows this user, else "" (the answer's following is true or false). */
		public String getFollowState() {
			return "true".equals(fields.get("following")) ? "1" : "";
		}

		public String getVipFlag() {
			return fields.get("vip");
		}
	}
}
