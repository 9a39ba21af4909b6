package com.quarivio.client.shaishufang.app;

/**
 * Preference Key枚举类型
 */
public enum PreferenceKey {

  LOGINTYPE("logintype"),
  IMGTIPS("imgtips"),
  BOOKHISTORY("bookhistory"),
  BOOKROOMHISTORY("bookroomhistory"),
  TAGHISTORY("taghistory"),
  BOOKNAMEHISTORY("booknamehistory"),
  BOOKENTERHISTORY("bookenterhistory"),
  BOOKSHELFHISTORY("bookshelfhistory"),
  OTHERBOOKROOMHISTORY("otherbookroomhistory"),
  BOOKSEARCHHISTORY("booksearchhistory"),
  HOMEADS("homeads"),

  AUTHORIZATION("authorization"),
  X_Kai_Client("X-Kai-Client"),
  /**
   * The strings are the names actually stored on the device. UID is saved as "NAME", so changing a
   * string orphans existing saved values, while renaming the constant does not.
   */
  UID("NAME"),
  LOGINED("login"),
  PWD("pwd"),
  PASSWORD("PASSWORD"),
  PROVINCE_CODE("province"),
  CITY_CODE("city"),
  DISTRICT_CODE("district"),
  USERNAME("USERNAME"),
  JSON_USERINFO("json_userinfo"),
  AD_CACHE("ad_cache"),
  BOOKS_TOTAL("total_books"),
  DOWNLOAD_APK_PATH("newApkPath"),           //下载的版本更新包的路径
  LAST_UPGRADE_NOTICE_TIME("lastTime"),
  FIRST_TREND("isFirstTrend"),
  DEFAULT_TREND_TYPE("defaultTrendType"),
  SHOW_RATTING_DIALOG("shouldShowRatting"),
  BOOK_REVIEW_DRAFT("BOOK_REVIEW_DRAFT");



  private String key;

  PreferenceKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
