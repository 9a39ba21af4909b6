/*
 * Plain string constants with no logic; the values, not the field names, are what gets reported,
 * so changing a value starts a new name in the reports.
 */
package com.quarivio.client.shaishufang.util;

/** Page and event names of the older screens, as sent to the analytics service. */
public class PageNames {
    public static final String HOME = "HomePage";
    public static final String login = "LoginPage";
    public static final String BOOK_DETAIL = "BookDetailPage";
    public static final String SCAN_PAGE = "ScanPage";
    public static final String CREATE_NOTE = "CreateNotePage";
    public static final String friendStatus = "FriendStatusPage";
    public static final String ADD_BOOK_EVENT = "AddBook";
    public static final String CREATE_NOTE_EVENT = "CreateNote";
    public static final String EVENT_ADD_NOTE = "AddNote";
}
