/*
 * Holds only string constants, so each screen code and action code is spelled in one place for the
 * code that references it. Top-level fields name screens: most carry a "P" followed by six digits,
 * while the last block simply repeats each field's own name. Nested interfaces group action codes
 * by screen area, and Java makes their fields implicitly public, static and final. Most of these
 * values are an "A" followed by eight digits, with a few word-style keys for A/B tests and
 * recommendations. Nothing here computes or checks anything, so keeping each value unique is left
 * to whoever adds one.
 */
package com.quarivio.client.shaishufang.util;

/**
 * Has no constructor or instance members, so every value is reached statically, for example
 * TalkingDataConstants.MainTK.TK_TabHome for a nested key.
 */
public class TalkingDataConstants {

	////---------------------------第一页------------------------------/////

	public static final String HomeFragment = "P020000";
	/** 问题反馈 */
	public static final String MessageBoxActivity = "P180100";
	/** 消息详细 */
	public static final String MessageDetailActivity = "P180200";
	/** 个人信息 */
	public static final String UserInfoActivity = "P140100";
	/** 标签管理 */
	public static final String ManageTagActivity = "P140400";
	/** 添加标签 */
	public static final String AddTagActivity = "P140401";
	/** 搜索标签 */
	public static final String SearchTagActivity = "P140402";
	/** 导入当当的书 */
	public static final String ImportDBBookActivity = "P140300";
	/** 导出书籍 */
	public static final String ExportBookActivity = "P140500";
	/** 关于晒书房 */
	public static final String SetAboutContainerActivity = "P140600";

	////---------------------------第二页------------------------------/////

	/** 图书书摘动态 */
	public static final String TrendDetailActivity = "P160200";
	/** 动态(书摘) 好友动态 */
	public static final String FriendTrendListFragment = "P160100";

	////---------------------------第三页------------------------------/////

	/** 公共评论列表 */
	public static final String BookDetailCommentListActivity = "P070000";
	/** 书籍摘录详细 */
	public static final String DBCommentDetailActivity = "P070100";

	////---------------------------第四页------------------------------/////
	public static final String BookFindPageFragment = "P200100";

	////---------------------------第五页------------------------------/////
	public static final String MyFollowingActivity = "P210102";
	/**
	 * The three follow-related screens share the P2101 prefix with suffixes 01 to 03, and
	 * UserTrendListActivity holds 01 although it is listed last. A new screen in this group has to
	 * skip all three values.
	 */
	public static final String MyFollowerActivity = "P210103";
	public static final String UserTrendListActivity = "P210101";

	//////////////////////------------其它--------------///////////

	/** 密码登陆注册界面 */
	public static final String LoginPasswordActivity = "P010000";
	/** 管理收藏书籍 */
	public static final String ManageFavoriteBookActivity = "P030000";
	/** 生词本 */
	public static final String BookListActivity = "P040000";
	/** 不认识的词 */
	public static final String UnKnowBooksActivity = "P050000";
	/** 书籍详细 */
	public static final String BookDetailActivity = "P060000";

	/** 创建书评 */
	public static final String CreateBookActivity = "P100000";
	/** 扫一扫 */
	public static final String ScanBookFragment = "P110000";
	/**
	 * Uniqueness of the "P" screen codes is kept only by hand. Before adding or changing one,
	 * search every value in this class, because nothing here rejects a duplicate.
	 */
	public static final String ScanResultActivity = "P120000";
	/** 从数字书库搜索书籍 */
	public static final String AddBookBySearchActivity = "P130000";
	/** 发现 最新书籍 */
	public static final String BookAdActivity = "P190100";
	/** 商城 购物车 */
	public static final String BookCartActivity = "P240101";
	/** 添加图书说说 */
	public static final String CreateBookPostActivity = "P220101";
	/** 图书说说详情 */
	public static final String BookPostDetailActivity = "P230101";
	/** 配置界面 */
	public static final String SettingActivity = "P140000";
	/** 学习 我赞过)的书 */
	public static final String StudyFragment = "P150000";

	////-----------------------PIV的取值--------------------///////

	/**
	 * 个人主页-浏览
	 */
	public interface StudyTK {
	
		/** PIV：学习总览 */
		public static final String TK_Study_All = "A03020200";
		/** PIV：个人主页点搜索按钮 */
		public static final String TK_Study_SearchInMyStudy = "A01050000";
		/** PIV：别人主页 - 学习 - H5搜索按钮(别人主页) */
		public static final String TK_Study_SearchInOthersStudy = "A03020702";
		/** PIV：学习-浏览-更换焦点 */
		public static final String TK_Study_SearchStudy = "A03020100";
		/** PIV：学习-浏览-焦点图片 */
		public static final String TK_Study_Focus = "A03020300";
		/** PIV：学习焦点更换领域 */
		public static final String TK_Study_FieldChange = "A03020400";
		/** PIV：学习焦点更换自己 */
		public static final String TK_Study_ChangeStudyField = "A03020500";
		/** PIV：别人主页 - 学习 - 他人主页-浏览 */
		public static final String TK_Study_OtherHome = "A03020700";
		/** PIV：精华界面 - 更改焦点 */
		public static final String TK_Study_ChangeFocus = "A03020703";
		/** PIV：精华界面 - 想看此书 */
		public static final String TK_Study_WantReadBook = "A03020705";
		/** PIV：精华界面 - 同样在读此书 */
		public static final String TK_Study_SameBook = "A03020704";
	}

	/**
	 * 七、有关书的操作
	 */
	public interface AboutBookTK {
	
		/** PIV：加入购物车 */
		public static final String TK_BookBuy_AddCart = "A01110100";
		/**
		 * Values are not kept in blocks by interface. The book-info code A01060103 below sits
		 * between BookDetailTK's A01060102 and A01060104, and SettingSubTK also uses A010601xx
		 * codes, so a new code must be checked against every interface, not only its own.
		 */
		public static final String TK_BookBuy_JD = "A01110200";
		/** PIV：去亚马逊购买 (掌上亚马逊) */
		public static final String TK_BookBuy_Amazon = "A01110300";
	
		/** PIV：扫描ISBN */
		public static final String TK_BookCreate_ScanIsbn = "A01070101";
		/** PIV：创建书评，确定 */
		public static final String TK_BookCreate_CreateBookFinish = "A02040100";
		/** PIV：纠正书籍信息 */
		public static final String TK_BookInfo_CorrectBookMessage = "A01060103";
	}

	/**
	 * 书摘
	 */
	public interface TrendTK {

		/** PIV：新加动态(摘)列表点击拍照 */
		public static final String TK_Excerpt_TakePic = "A11000000";
		/** PIV：点击动态(摘)-摘书封面-OCR识别2 */
		public static final String TK_Excerpt_OCR = "A11010100";
		/** PIV：点击动态(摘)-摘书封面-不使用OCR识别2 */
		public static final String TK_Excerpt_NotOCR = "A11010200";
		/** PIV：点击动态-摘书封面-OCR识别-返回 */
		public static final String TK_Excerpt_OCRBack = "A11020100";
		/** PIV：点击动态-摘书封面-OCR识别-下一步 */
		public static final String TK_Excerpt_OcrNext = "A11020200";
		/** PIV：新加动态(摘)书关联到我的学习图书 */
		public static final String TK_Excerpt_RelateBook = "A06010100";
	
		/** PIV：新加动态-晒书界面-拍照 */
		public static final String TK_SS_TakePic = "A14010000";
		/** PIV：新加动态-晒书界面-发布 */
		public static final String TK_SS_Done = "A14020000";
	
		/* A/B测试 */
		/** 每条动态，点赞，分享，评论，总5个，A、B复合命名，A点赞，B分享，A评论，B总， */
		public static final String TK_TREND_LIKE_A = "test_timeline_like_A";
		/**
		 * Unlike the digit codes, these keys are readable words of the form
		 * test_timeline_<action>_<A or B>. Like, share, comment and detail each come in an A and a
		 * B form, eight keys in all.
		 */
		public static final String TK_TREND_SHARE_A = "test_timeline_share_A";
		public static final String TK_TREND_COMMENT_A = "test_timeline_comment_A";
		/**
		 * Each B key repeats its A key with only the final letter changed, so code choosing a
		 * variant picks one of two constants rather than building the string.
		 */
		public static final String TK_TREND_LIKE_B = "test_timeline_like_B";
		public static final String TK_TREND_SHARE_B = "test_timeline_share_B";
		public static final String TK_TREND_COMMENT_B = "test_timeline_comment_B";
		/**
		 * The detail pair follows the same suffix rule, so the two variants record different
		 * strings for the same opening of a detail view.
		 */
		public static final String TK_TREND_DETAIL_A = "test_timeline_detail_A";
		public static final String TK_TREND_DETAIL_B = "test_timeline_detail_B";
	}

	/**
	 * 十一、主界面扫描及查书
	 */
	public interface MainScanTK {
	
		/** PIV：关闭扫描页面 */
		public static final String TK_CloseScan = "A02010000";
		/** PIV：开关闪光灯 */
		public static final String TK_OpenCloseFlash = "A02020000";
	
		/** PIV：从数字书库添加 */
		public static final String TK_AddBookBySearch = "A02030000";
	
		/** PIV：创建书评 */
		public static final String TK_CreateBook = "A02040000";
	
		/** PIV：（扫码界面）加入学习 */
		public static final String TK_Scan_AddToStudy = "A02050000";
		/** PIV：（查书界面）加入学习 */
		public static final String TK_ScanResult_ToStudy = "A02050200";
		/** PIV：（查书界面）+标签 */
		public static final String TK_ScanResult_AddTag = "A02050100";
	
		/** PIV：信息源-书籍扫描 */
		public static final String TK_MainScan_Book = "A02060200";
		/** PIV：信息源-图片识别(OCR) */
		public static final String TK_MainScan_Ocr = "A02060100";
	}

	/**
	 * 添加晒书
	 */
	public interface ABBSTK {
	
		/** PIV：关闭 */
		public static final String TK_ABBS_Close = "A02030200";
		/** PIV：去创建书评 */
		public static final String TK_ABBS_CreateBook = "A02030300";
		/** PIV：加入我的学习 */
		public static final String TK_ABBS_AddToStudy = "A02030400";
		/** PIV：图书详细信息吗 */
		public static final String TK_ABBS_BookDetail = "A02030500";
	}
	

	/**
	 * 十二、主堆栈-生词本界面
	 */
	public interface BookListTK {
	
		/** PIV：生词本-界面浏览 */
		public static final String TK_BookList = "A01060000";
		/** PIV：单个书籍双击(编辑)  */
		public static final String TK_BookList_Edit = "A01060200";
		/** PIV：生词界面缩小移除按钮 */
		public static final String TK_BookList_Remove = "A01060201";
		/** PIV：单个书加标签  */
		public static final String TK_BookList_AddTag = "A01060202";
	}
	
	/**
	 * 书详细界面
	 */
	public interface BookDetailTK {
	
		/** PIV：书籍详细界面浏览 */
		public static final String TK_BookDetail = "A01060100";
		/** PIV：书籍详细界面-分享此书按钮 */
		public static final String TK_BookDetail_ShareBook = "A01060101";
		/** PIV：书籍详细界面-书籍信息 */
		public static final String TK_BookDetail_BookMessage = "A01060102";
		/** PIV：书籍详细界面-购买信息 */
		public static final String TK_BookDetail_BuyInfo = "A01060104";
		/** PIV：书籍详细界面-最近收录人-点击任意头像 */
		public static final String TK_BookDetail_RecentCollect = "A01060105";
		/** PIV：书籍详细界面-书籍短评列表-浏览 */
		public static final String TK_BookDetail_ShortCommentDetail = "A01060106";
		/** PIV：书籍详细界面-书籍短评列表全部 */
		public static final String TK_BookDetail_AllShortComment = "A01060107";
		/** PIV：书籍详细界面-豆瓣书评列表-浏览 */
		public static final String TK_BookDetail_DBCommentDetail = "A01060108";
		/** PIV：书籍详细界面-豆瓣书评全部  */
		public static final String TK_BookDetail_AllDBComment = "A01060109";
	
		// **************************************************//
		// ----------- {我的学习} PIV -----------//
		// **************************************************//
		/** PIV：书籍详细界面-我的学习-添加想读 */
		public static final String TK_BookDetail_AddWantRead = "A01060110";
		/** PIV：书籍详细界面-我的学习-正在读 */
		public static final String TK_BookDetail_Reading = "A01060129";
		/** PIV：书籍详细界面-我的学习-已读完 */
		public static final String TK_BookDetail_Has_Read = "A01060130";
		/** PIV：书籍详细界面-我的学习-标签 */
		public static final String TK_BookDetail_AddTag = "A01060113";
		/** PIV：书籍详细界面-我的学习-移除 */
		public static final String TK_BookDetail_Remove = "A01060118";
	
		// **************************************************//
		// ----------- {原创} PIV -----------//
		// **************************************************//
		/** PIV：书籍详细界面-原创-写说说入口 */
		public static final String TK_BookDetail_CreateBookPost = "A01060124";
		/** PIV：书籍详细界面-最新一条 */
		public static final String TK_BookDetail_BookPost = "A01060126";
		/** PIV：书籍详细界面-全部 */
		public static final String TK_BookDetail_AllBookPost = "A01060134";
	
		// **************************************************//
		// ----------- {摘 抄} PIV -----------//
		// **************************************************//
		/** PIV：书籍详细界面-摘抄-写摘抄 */
		public static final String TK_BookDetail_CreateBookExcerpt = "A01060128";
		/** PIV：书籍详细界面-最新摘抄列表-浏览 */
		public static final String TK_BookDetail_Excerpt = "A01060132";
		/** PIV：书籍详细界面-最新摘抄 全部 */
		public static final String TK_BookDetail_AllExcerpt = "A01060133";
	
		// **************************************************//
		// ----------- {短评} PIV -----------//
		// **************************************************//
		/** PIV：书籍详细界面-短评 写 */
		public static final String TK_BookDetail_CreateShortComment = "A01060131";
	
		// **************************************************//
		// ----------- {购买} PIV -----------//
		// **************************************************//
		/** PIV：书籍详细界面-购买-加入想买 */
		public static final String TK_BookDetail_AddWantBuy = "A01060116";
	
	}
	

	/**
	 * 设置子界面
	 */
	public interface SettingSubTK {
	
		/** PIV：私信详细界面-发送 */
		public static final String TK_Message_SendMessage = "A03020701";
	
		/** PIV：个人资料保存 */
		public static final String TK_SaveUserInfo = "A01020201";
		/** PIV：个人属花保存 */
		public static final String TK_Personal_SaveSlogan = "A01020202";
	
		/** PIV：我的晒书（导入）确认 */
		public static final String TK_ImportDB_ConfirmImport = "A01020401";
	
		/** PIV：私信列表消息详情 */
		public static final String TK_Message_MessageDetail = "A01010300";
		/** PIV：私信列表清空私信 */
		public static final String TK_Message_ClearMessage = "A01010400";
	
		/** PIV：标签管理-+标签按钮 （加号） */
		public static final String TK_Tag_AddTag = "A01060120";
		/** PIV：新建标签 */
		public static final String TK_Tag_NewTag = "A01020501";
		/** PIV：设置-标签管理- 确认搜索 */
		public static final String TK_Tag_SearchTag = "A01060119";
	
		/** PIV：导出图书按钮 */
		public static final String TK_Setting_ExportBookButton = "A01020701";
	
		/** PIV：设置-收藏设置-关闭(编辑)收藏收藏 */
		public static final String TK_CloseOpenFavorite = "A01040000";
	
		/** PIV：设置-收藏设置-收藏图书 */
		public static final String TK_Book_AddFavorite = "A01030100";
	
		/** PIV：设置-收藏设置-删除收藏图书 */
		public static final String TK_Book_DeleteFavorite = "A01030200";
	
	}

	/**
	 * 主设置界面
	 */
	public interface SettingTK {

		/** PIV:设置界面 */
		public static final String TK_Setting = "A01020000";
	
		/** PIV：设置-新通知 */
		public static final String TK_Setting_NewNotification = "A01010100";
		/** PIV：新互动 */
		public static final String TK_Setting_NewInteraction = "A01010200";
		/** PIV：设置私信 */
		public static final String TK_Setting_MessageBox = "A01010500";
	
		/** PIV：设置-个人信息 */
		public static final String TK_Setting_UserInfo = "A01020100";
		/** PIV：设置-导入当当晒书 */
		public static final String TK_Setting_ImportDBBook = "A01020400";
		/** PIV：设置-标签管理 */
		public static final String TK_Setting_ManageTag = "A01020500";
		/** PIV：设置-清空缓存 */
		public static final String TK_Setting_ClearCache = "A01020600";
		/** PIV：设置-导出图书 */
		public static final String TK_Setting_ExportBook = "A01020700";
		/** PIV：设置-关于晒书房 */
		public static final String TK_Setting_AboutSSF = "A01020800";
		/** PIV：设置-为晒书房评分 */
		public static final String TK_Setting_Rating = "A01020900";
		/** PIV：设置-注销登陆 */
		public static final String TK_Setting_Logout = "A01021000";
	
		/** PIV：设置-推荐朋友阅读-反馈中 */
		public static final String TK_Setting_Bug = "A01021100";
		/** PIV：设置-推荐朋友阅读 */
		public static final String TK_Setting_ShareStudy = "A01021200";
		/** PIV：设置-问题反馈 */
		public static final String TK_Setting_Problem = "A01021300";
	
		/** PIV：设置-我的购物车 */
		public static final String TK_Setting_Cart = "A08010000";
	
		/** PIV：设置-收藏设置-开启/关闭 收藏设置 */
		public static final String TK_Setting_ManageFavorite = "A01030000";

	}

	/**
	 * 主界面
	 */
	public interface MainTK {

		/** PIV：动态列表动态转发按钮（分享） */
		public static final String TK_TrendShare_SNS = "A13010100";
		/** PIV：保存图片 */
		public static final String TK_TrendShare_Save = "A13010200";
	
		/** PIV：书籍详细界面分享按钮 */
		public static final String TK_BookShare_SNS = "A13020100";
		/** PIV：保存图书分享图片 */
		public static final String TK_BookShare_Save = "A13020200";
	
		/** PIV：启动时如果无选择(随机推荐) */
		public static final String TK_TabFind = "A04";
	
		/** PIV：启动时默认选择-动态界面 */
		public static final String TK_TabTrend = "A02";
		/** PIV：启动时默认选择-扫一扫界面 */
		public static final String TK_TabScan = "A03";
		/**
		 * The start-tab keys are only three characters long, A01 to A05 across five tabs. They
		 * cannot equal any of the nine-character action codes, but they must stay distinct from
		 * one another.
		 */
		public static final String TK_TabStudy = "A05";
		/** PIV：启动时默认选择-我的晒书界面 */
		public static final String TK_TabHome = "A01";
	
		/** PIV：登陆-进入QQ登陆 */
		public static final String TK_LoginQQ = "A12020000";
		/** PIV：登陆-进入登陆 微信登陆 */
		public static final String TK_LoginWeChat = "A12040000";
		/** PIV：登陆-进入登陆 新浪登陆 */
		public static final String TK_LoginWeiBo = "A12010000";
		/** PIV：登陆-进入晒书房登陆 */
		public static final String TK_LoginDB = "A12030000";
	
		/** PIV：进入个人主页-搜索按钮 */
		public static final String TK_Search_MainSearch = "A01050100";
	
		/** 猜你喜欢，点击x */
		public static final String TK_recommend_timeline_x = "recommend_timeline_x";
		/** 猜你喜欢，点击喜欢 */
		public static final String TK_recommend_timeline_like = "recommend_timeline_like";
		/** 猜你喜欢，点击不喜欢 */
		public static final String TK_recommend_timeline_dislike = "recommend_timeline_dislike";
	
		/** 猜你喜欢，点击某条动态，进入动态详情页 */
		public static final String TK_RecommendBook_Detail = "recommend_book_detail";
	
		/** 猜你喜欢，点击换一组推荐 */
		public static final String TK_RecommendBook = "recommend_book_reload";
	
		/** 进入他人主页，浏览更多书籍按钮 */
		public static final String TK_timeline_user_morebooks = "timeline_user_morebooks";
		/** 进入他人主页，浏览推荐书籍列表item */
		public static final String TK_timeline_user_booklist = "timeline_user_booklist";

	}

	////---------------------------older screens: pages named by their class------------------------------/////

	public static final String AddFavoriteBooksActivity = "AddFavoriteBooksActivity";
	/**
	 * From here on, each value is exactly its field's own name, spelling included. The string is
	 * what callers receive, so renaming a field leaves the recorded value unchanged, while editing
	 * a literal changes it.
	 */
	public static final String AddIconsSearchActivity = "AddIconsSearchActivity";
	public static final String BookDetailDoubanCommentDetailActivity = "BookDetailDoubanCommentDetailActivity";
	/**
	 * The trailing 2 is part of the stored string, so this key does not match one without the
	 * digit.
	 */
	public static final String CaptureActivity2 = "CaptureActivity2";
	public static final String EditBookActivity = "EditBookActivity";
	public static final String ExportBookListActivity = "ExportBookListActivity";
	public static final String FriendStatusActivity = "FriendStatusActivity";
	public static final String ImportDoubanBookActivity = "ImportDoubanBookActivity";
	public static final String LabelActivity = "LabelActivity";
	public static final String LabelChangeActivity = "LabelChangeActivity";
	public static final String ManualSearchActivity = "ManualSearchActivity";
	/**
	 * The value matches the field name character for character, so any comparison against it must
	 * use this exact spelling.
	 */
	public static final String MyClassActicity = "MyClassActicity";
	public static final String MyFocusActivity = "MyFocusActivity";
	public static final String MyPrivateMessageDetailActivity = "MyPrivateMessageDetailActivity";
	public static final String MyPrivateMessageListActivity = "MyPrivateMessageListActivity";
	public static final String MyStatusActivity = "MyStatusActivity";
	public static final String OthersHomeActivity = "OthersHomeActivity";
	public static final String SetActivity = "SetActivity";
	public static final String SetSyncActivity = "SetSyncActivity";
	public static final String SetUserInfoActivity = "SetUserInfoActivity";
	/**
	 * As with the other names in this block, the literal is taken as written and never normalised,
	 * so equality checks need the identical text.
	 */
	public static final String ShareToThirthPart = "ShareToThirthPart";
	public static final String StatusBookDetailActivity = "StatusBookDetailActivity";
	/**
	 * Distinct from UnKnowBooksActivity above: that field holds P050000 and this one holds its own
	 * name, so the two similar names lead to different values.
	 */
	public static final String UnKownBooksActivity = "UnKownBooksActivity";
	/** 编辑书籍完成 */
	public static final String EVENT_EDIT_BOOK_COMPLETE = "EditBookComplete";
}
