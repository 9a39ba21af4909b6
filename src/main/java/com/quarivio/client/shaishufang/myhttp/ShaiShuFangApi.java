/*
 * Describes the app's HTTP calls to its book, social, account and mall backends as a Retrofit
 * service interface: Retrofit builds an implementation in which each method sends one request and
 * emits the converted response through an RxJava 1 Observable. Most results arrive wrapped in
 * HttpResult, while the few calls that reach outside services, download raw bytes or initialise
 * recommendations get a bare body type. Relative paths resolve against the base URL given to the
 * Retrofit builder, and an absolute path or an @Url argument replaces that base for that call.
 * Several endpoints share one path template and choose the server operation through a {function}
 * segment that the caller fills in. The interface keeps no state, so calls need no order here and
 * each subscription builds its own request.
 */
package com.quarivio.client.shaishufang.myhttp;

import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;

import com.quarivio.client.shaishufang.corebusiness.entity.AddBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.BookCollectUser;
import com.quarivio.client.shaishufang.corebusiness.entity.BookComment;
import com.quarivio.client.shaishufang.corebusiness.entity.BookDBComment;
import com.quarivio.client.shaishufang.corebusiness.entity.BookExtracts;
import com.quarivio.client.shaishufang.corebusiness.entity.BookListResult;
import com.quarivio.client.shaishufang.corebusiness.entity.BookSellerInfo;
import com.quarivio.client.shaishufang.corebusiness.entity.BookTrendResult;
import com.quarivio.client.shaishufang.corebusiness.entity.CategoryBookList;
import com.quarivio.client.shaishufang.corebusiness.entity.FavoriteBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.ListOperationCommonResult;
import com.quarivio.client.shaishufang.corebusiness.entity.NewScanResult;
import com.quarivio.client.shaishufang.corebusiness.entity.OcrResult;
import com.quarivio.client.shaishufang.corebusiness.entity.RemoveBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.ScannedBook;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchAllBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchStudyBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.ShortComment;
import com.quarivio.client.shaishufang.corebusiness.entity.SimilarBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.StatusChangeResult;
import com.quarivio.client.shaishufang.mall.entity.AddBookToCartResult;
import com.quarivio.client.shaishufang.mall.entity.AddUpdateAddressResult;
import com.quarivio.client.shaishufang.mall.entity.CreateOrderResult;
import com.quarivio.client.shaishufang.mall.entity.LocationResult;
import com.quarivio.client.shaishufang.mall.entity.MallCartInfo;
import com.quarivio.client.shaishufang.mall.entity.MallHomeAd;
import com.quarivio.client.shaishufang.mall.entity.MallHomeInfo;
import com.quarivio.client.shaishufang.mall.entity.OrderDetail;
import com.quarivio.client.shaishufang.mall.entity.OrderListResult;
import com.quarivio.client.shaishufang.model.BookAdModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.CartListModel;
import com.quarivio.client.shaishufang.model.CodeMsgBean;
import com.quarivio.client.shaishufang.model.CountModel;
import com.quarivio.client.shaishufang.model.FocusModel;
import com.quarivio.client.shaishufang.model.FriendsResult;
import com.quarivio.client.shaishufang.model.IsNewUserBean;
import com.quarivio.client.shaishufang.model.LoginMsg;
import com.quarivio.client.shaishufang.model.MsgLimitBean;
import com.quarivio.client.shaishufang.model.QRImgModel;
import com.quarivio.client.shaishufang.model.RattingResult;
import com.quarivio.client.shaishufang.model.RecentBooksList;
import com.quarivio.client.shaishufang.model.RowModel;
import com.quarivio.client.shaishufang.model.SMSCheckBean;
import com.quarivio.client.shaishufang.model.SSOLoginBean;
import com.quarivio.client.shaishufang.model.StatusModel;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.model.UpgradeBean;
import com.quarivio.client.shaishufang.model.UploadModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.model.WXAccessTokenBean;
import com.quarivio.client.shaishufang.parse.UserNoticeList;
import com.quarivio.client.shaishufang.personal.entity.AddFavoriteResult;
import com.quarivio.client.shaishufang.personal.entity.InteractionItem;
import com.quarivio.client.shaishufang.personal.entity.LoverSearchResult;
import com.quarivio.client.shaishufang.personal.entity.NotifyItem;
import com.quarivio.client.shaishufang.personal.entity.PrivateMessage;
import com.quarivio.client.shaishufang.personal.entity.RegisterResult;
import com.quarivio.client.shaishufang.personal.entity.RemoveFavoriteResult;
import com.quarivio.client.shaishufang.personal.entity.SuccessResult;
import com.quarivio.client.shaishufang.personal.entity.TagsItem;
import com.quarivio.client.shaishufang.personal.entity.UnReadCountResult;
import com.quarivio.client.shaishufang.personal.entity.UpdateUserInfo;
import com.quarivio.client.shaishufang.social.entity.BookScore;
import com.quarivio.client.shaishufang.social.entity.BookTrendList;
import com.quarivio.client.shaishufang.social.entity.CommentResult;
import com.quarivio.client.shaishufang.social.entity.SearchStudyResult;
import com.quarivio.client.shaishufang.social.entity.SendCommentResult;
import com.quarivio.client.shaishufang.social.entity.StudyResult;
import com.quarivio.client.shaishufang.social.entity.TagChangeResult;
import com.quarivio.client.shaishufang.social.entity.TagsForChoose;
import com.quarivio.client.shaishufang.social.entity.TrendBookResult;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.social.entity.TrendListResult;
import com.quarivio.client.shaishufang.social.entity.TrendTagResult;
import com.quarivio.client.shaishufang.social.entity.UserTrendListResult;
import com.quarivio.client.shaishufang.suggest.entity.DiscoverPageInfo;
import com.quarivio.client.shaishufang.suggest.entity.RecommendBookResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface ShaiShuFangApi {

//    验证账号凭据
    @FormUrlEncoded
    @POST("api2/account/verify_credentials")
    Observable<HttpResult<LoginMsg>> verifyCredentials(@FieldMap Map<String, String> map);
//    设置email
    @FormUrlEncoded
    @POST("api2/email/set")
    Observable<HttpResult<CodeMsgBean>> setEmail(@Field("email") String email);


    //获取商城商品
    @GET("api2/mall/goods")
    Observable<HttpResult<MallHomeInfo>> getMallGoods(@QueryMap Map<String, String> map);
    //获取商城推广广告
    @GET("api2/mall/goods/promodisplay?newversion=1")
    Observable<HttpResult<MallHomeAd>> getPromoDisplay();
    //获取书籍详情
    @GET("api2/book/view")
    Observable<HttpResult<BookModel>> getBookDetail(@Query("bid") String bid);
    //添加至购物车
    @FormUrlEncoded
    @POST("api2/mall/cart/add")
    Observable<HttpResult<AddBookToCartResult>> addBookToCart(@Field("bid") String bid);
    //获取购物车书籍
    @GET("api2/cart/index")
    Observable<HttpResult<CartListModel>> getCartList(@Query("page_index") String page_index,
                                                      @Query("page_size") String page_size);

    //根据isbn获取书籍信息
    @GET("api2/book/scan")
    Observable<HttpResult<BookModel>> scanBook(@Query("isbn") String isbn);

    //判断是否新用户
    @GET("api2/account/isnew")
    Observable<HttpResult<IsNewUserBean>> checkNewUser(@Query("m") String m);

    //    提交书籍信息及图片
    @Multipart
    @POST("api2/book/{function}")
    Observable<HttpResult<BookModel>> submitBookForm(@Path("function") String function, @Part List<MultipartBody.Part> parts);

//    获取书籍的标签
    @GET("api2/tags/books/tag")
    Observable<HttpResult<List<TagModel>>> getBookTags(@Query("bid") String bid);

//    书籍状态切换
    @FormUrlEncoded
    @POST("api2/book/statuschange2")
    Observable<HttpResult<StatusChangeResult>> changeBookStatus(@Field("bid") String bid,
                                                                 @Field("status") int status,
                                                                 @Field("star") int star);

    /**
     * Deletes messages through a GET request that carries only the other user's uid in the query
     * string. The server's reply is read as a CountModel.
     */
    @GET("api2/message/remove")
    Observable<HttpResult<CountModel>> removeMessage(@Query("uid") String uid);

//    为书本添加标签(可一次多本)
    @GET("api2/tags/books/add")
    Observable<HttpResult<CountModel>> addTagsToBooks(@Query("bids") String bids, @Query("tags") String tag);


//    移除书本的标签(可一次多本)
    @GET("api2/tags/books/remove")
    Observable<HttpResult<CountModel>> removeTagsFromBooks(@Query("bids") String bids, @Query("tags") String tag);
//    获取标签列表
    @GET("api2/tags/list")
    Observable<HttpResult<ArrayList<TagsItem>>> getTagList(@Query("page_index") String page_index,
                                                                              @Query("page_size") String page_size);

    //书籍信息
    //获取书籍信息点评
    @GET("api2/bookpost/list")
    Observable<HttpResult<BookComment>> getBookComments(@Query("bid") String bid,
                                                        @Query("page_size") String page_size,
                                                        @Query("page_index") String page_index);

    //链接到这里的人
    @GET("api2/book/recent")
    Observable<HttpResult<BookCollectUser>> getRecentBookReaders(@Query("bid") String bid,
                                                                 @Query("friends") String friends,
                                                                 @Query("page_size") String page_size,
                                                                 @Query("page_index") String page_index);
    //获取豆瓣书评
    @GET("http://api.douban.com/book/subject/isbn/{isbn}/reviews")
    Observable<BookDBComment> getDoubanReviews(@Path("isbn") String isbn,
                                                         @Query("start-index") String page_index,
                                                         @Query("max-results") String page_size,
                                                         @Query("apikey") String apikey,
                                                         @Query("alt") String json);

    //获取短评
    @GET("api2/comments/short2")
    Observable<HttpResult<ShortComment>> getShortComments(@Query("bid") String bid,
                                                          @Query("page_size") String page_size,
                                                          @Query("page_index") String page_index);

    //获取书籍相关的动态
    @GET("api3/dynamic/bookinfo")
    Observable<HttpResult<BookTrendResult>> getBookTrendInfo(@Query("bid") String bid,
                                                             @Query("self") String self,
                                                             @Query("type") String type,
                                                             @Query("page_index") int page_index,
                                                             @Query("page_size") int page_size);
    //书籍信息
    //获取书籍摘录
    @GET("api2/excerpt/list")
    Observable<HttpResult<BookExtracts>> getBookExcerpts(@Query("bid") String bid,
                                                         @Query("page_size") String page_size,
                                                         @Query("page_index") String page_index);
    //    批量更新书籍状态
    @FormUrlEncoded
    @POST("api2/book/markbatch")
    Observable<HttpResult<StatusModel>> markBooksStatus(@Field("bids") String bids, @Field("status") String status);

//    取消评论
    @FormUrlEncoded
    @POST("api2/timeline/uncomment")
    Observable<HttpResult<Object>> uncomment(@Field("id") int id);

//    时间线操作
    @FormUrlEncoded
    @POST("api2/timeline/{function}")
    Observable<HttpResult<Object>> operateTimeline(@Path("function") String function, @Field("id") String id);

    /**
     * Posts a timeline comment as a form body. When reply_uid or commentId is null, Retrofit
     * leaves that field out, so a plain comment needs only id and content; a reply also fills
     * those two fields.
     */
    @FormUrlEncoded
    @POST("api2/timeline/comment")
    Observable<HttpResult<SendCommentResult>> postComment(@Field("id") String id,
                                                         @Field("content") String content,
                                                         @Field("reply_uid") String reply_uid,
                                                         @Field("commentId") String commentId);

    //购物车结算
    @FormUrlEncoded
    @POST("api3/order/calcpricefront")
    Observable<HttpResult<MallCartInfo>> calculateCartPrice(@Field("bids") String bids);

    /**
     * Deletes a mall order named by orderNumber, sent as a form field. The data part is typed
     * Object, so callers can rely only on the HttpResult wrapper and not on any shape of the
     * payload.
     */
    @FormUrlEncoded
    @POST("api2/mall/order/delete")
    Observable<HttpResult<Object>> deleteOrder(@Field("orderNumber") String orderNumber);

    //修改订单收货地址
    @FormUrlEncoded
    @POST("api2/mall/order/address")
    Observable<HttpResult<OrderDetail>> updateOrderAddress(@Field("orderNumber") String orderNumber,
                                                           @FieldMap ArrayMap<String, String> map);

    //预付订单支付
    @FormUrlEncoded
    @POST("api2/mall/order/payforpre")
    Observable<HttpResult<CreateOrderResult>> payPreOrder(@Field("orderNumber") String orderNumber,
                                                          @Field("payWay") String payWay);

//    收货地址
    @FormUrlEncoded
    @POST("api2/mall/address/{function}")
    Observable<HttpResult<AddUpdateAddressResult>> manageAddress(@Path("function") String function, @FieldMap ArrayMap<String, String> map);

//    根据省市编码获取地址信息
    @GET("api2/mall/address/location")
    Observable<HttpResult<LocationResult>> getLocation(@Query("provinceCode") int provinceCode, @Query("cityCode") int cityCode);
//    分类获取书籍
    @GET("api2/bookroom/newProfile")
    Observable<HttpResult<CategoryBookList>> getBookRoomProfile(@Query("uid") String uid,
                                                                @Query("show") String show,
                                                                @Query("page_size") int page_size);
    //动态
    @GET("api3/dynamic/view")
    Observable<HttpResult<TrendItem>> getTrendItem(@Query("tid") String tid);
    /**
     * Fetches the score data for one book, selected by bid, from the api3 dynamic service, and
     * parses it into BookScore.
     */
    @GET("api3/dynamic/score")
    Observable<HttpResult<BookScore>> getBookScore(@Query("bid") String bid);
    /**
     * Gets the recommendation tags attached to one dynamic, selected by its tid in the query
     * string.
     */
    @GET("api3/recommendation/dynamictags")
    Observable<HttpResult<TrendTagResult>> getTrendTags(@Query("tid") String tid);
    /**
     * Pages through the comments on one dynamic. With page_index 1 and page_size 20 the query
     * becomes tid=…&page_index=1&page_size=20.
     */
    @GET("api3/dynamic/comments")
    Observable<HttpResult<CommentResult>> getTrendComments(@Query("tid") String tid,
                                                           @Query("page_index") int page_index,
                                                           @Query("page_size") int page_size);
    /**
     * Lists the dynamics that belong to one book, selected by bid, with no paging parameters, so
     * the server decides how many items come back.
     */
    @GET("api3/books/dynamics")
    Observable<HttpResult<BookTrendList>> getBookTrends(@Query("bid") String bid);
    //推荐动态列表
    @GET("api3/recommendation/dynamics")
    Observable<HttpResult<TrendListResult>> getRecommendedTrends(@Query("type") String type,
                                                                 @Query("action") String action,
                                                                 @Query("page_index") int page_index,
                                                                 @Query("page_size") int page_size);
    //发布动态
    @Multipart
    @POST("api3/dynamic/create")
    Observable<HttpResult<TrendItem>> createTrend(@Part List<MultipartBody.Part> parts);

    //通知消息
    @GET("api2/alert/newlist?category=notify")
    Observable<HttpResult<ArrayList<NotifyItem>>> getNotifyList(@Query("page_index") int page_index,
                                                     @Query("page_size") int page_size);
    /**
     * The category is fixed in the path's query string, and Retrofit appends the paging values
     * after it. For example, page 1 of size 10 requests
     * newlist?category=interaction&page_index=1&page_size=10, using the same endpoint as the
     * notify list.
     */
    @GET("api2/alert/newlist?category=interaction")
    Observable<HttpResult<ArrayList<InteractionItem>>> getInteractionList(@Query("page_index") int page_index,
                                                                   @Query("page_size") int page_size);
    /**
     * The caller's category fills the first path segment, so "message" requests
     * api2/message/count. Each category therefore reaches a different server endpoint that returns
     * the same UnReadCountResult shape.
     */
    @GET("api2/{unReadCategory}/count")
    Observable<HttpResult<UnReadCountResult>> getUnreadCount(@Path("unReadCategory") String unReadCategory);

    //二维码登录
    @GET("https://bookshelf.example/api2/account/loginwithqrcode?type=login")
    Observable<HttpResult<SuccessResult>> loginWithQrCode(@Query("k") String key);

    //下载图片
    @GET
    Observable<Bitmap> downloadImage(@Url String url);

    //获取验证码
    @GET("api2/sms/send")
    Observable<HttpResult<Object>> sendSmsCode(@Query("mobile") String mobile, @Query("action") String action);

    //绑定手机
    @FormUrlEncoded
    @POST("api2/user/bindphone")
    Observable<HttpResult<Object>> bindPhone(@Field("uid") String uid,
                                                      @Field("token") String token,
                                                      @Field("platform") String platform,
                                                      @Field("action") String action);
    /**
     * The friend flag is written as the text true or false. cityid and the String paging values
     * are copied into the query as given, and any null one is omitted.
     */
    @GET("api2/bookrooms/near")
    Observable<HttpResult<StudyResult>> getNearbyStudyRooms(@Query("friend") boolean friend,
                                                       @Query("cityid") String cityid,
                                                       @Query("page_index") String page_index,
                                                       @Query("page_size") String page_size);
    /**
     * Every entry in the map becomes its own query parameter, so the search criteria are whatever
     * keys the caller puts in. An empty map sends a bare request to searchRoom.
     */
    @GET("api2/bookroom/searchRoom")
    Observable<HttpResult<SearchStudyResult>> searchStudyRoom(@QueryMap ArrayMap<String, String> map);



    //扫一扫
    //扫描条码
    @GET("api2/book/scan/isbn/{isbnCode}")
    Observable<HttpResult<ScannedBook>> scanIsbn(@Path("isbnCode") String isbnCode);
    /**
     * Unlike most calls, the response is not wrapped in HttpResult and is typed as Object.
     * Subscribers receive whatever the configured converter makes of the body, so they cannot rely
     * on a particular class.
     */
    @GET("api3/recommendation/init")
    Observable<Object> initRecommendation();

    //服务器注册相关
    @FormUrlEncoded
    @POST("api2/account/register3")
    Observable<HttpResult<RegisterResult>> register(@Field("m") String m,
                                                    @Field("nickname") String nickname,
                                                    @Field("password") String password);

    //重置密码
    @FormUrlEncoded
    @POST("api2/account/resetpasswd")
    Observable<HttpResult<CodeMsgBean>> resetPassword(@Field("mobile") String mobile, @Field("password") String password);
    //使用email找回账号
    @GET("api2/account/findbyemail")
    Observable<HttpResult<CodeMsgBean>> findAccountByEmail(@Query("email") String email);
    //使用验证码登录接口
    @GET("api2/account/loginwithcode")
    Observable<HttpResult<LoginMsg>> loginWithSmsCode(@Query("mobile") String mobile, @Query("code") String code);


    /**
     * Takes no arguments and reads the private-message limit information into MsgLimitBean.
     */
    @GET("api2/message/limit")
    Observable<HttpResult<MsgLimitBean>> getMessageLimit();
    /**
     * Asks the server for a randomly generated username. The reply reuses the SMSCheckBean shape
     * that the other account checks return.
     */
    @GET("api2/account/randusername")
    Observable<HttpResult<SMSCheckBean>> getRandomUsername();
    /**
     * Checks whether a username is still free by sending it as the username query parameter. The
     * verdict comes back in SMSCheckBean.
     */
    @GET("api2/account/isnewusername")
    Observable<HttpResult<SMSCheckBean>> checkUsernameAvailable(@Query("username") String username);
    /**
     * Links a third-party identity to a user. uid names the local account, t_id the external
     * identity and type the kind of account; unbindAccount takes the same three values on a
     * different path.
     */
    @GET("api2/user/bind")
    Observable<HttpResult<SMSCheckBean>> bindAccount(@Query("uid") String uid,
                                                     @Query("t_id") String t_id,
                                                     @Query("type") String type);
    /**
     * Mirrors bindAccount on the cancelbind path, so the same uid, t_id and type triple that
     * created a link identifies the link to remove.
     */
    @GET("api2/user/cancelbind")
    Observable<HttpResult<SMSCheckBean>> unbindAccount(@Query("uid") String uid,
                                                     @Query("t_id") String t_id,
                                                     @Query("type") String type);
    /**
     * Binds through SMS in one request: the mobile number, the received code, the local uid and
     * the third-party t_id and type all travel together in the query string.
     */
    @GET("api2/sms/bind")
    Observable<HttpResult<SMSCheckBean>> bindSmsCode(@Query("mobile") String mobile,
                                                     @Query("uid") String uid,
                                                     @Query("code") String code,
                                                     @Query("t_id") String t_id,
                                                     @Query("type") String type);
    /**
     * Sends a mobile number and the code entered for it. The server's verdict is parsed into
     * SMSCheckBean.
     */
    @GET("api2/sms/check")
    Observable<HttpResult<SMSCheckBean>> checkSmsCode(@Query("mobile") String mobile,
                                                      @Query("code") String code);
    /**
     * Signs in with an external token: t_id, access_token, expires_in and target are passed in the
     * query string, and the answer is read as SSOLoginBean.
     */
    @GET("api2/sso")
    Observable<HttpResult<SSOLoginBean>> ssoLogin(@Query("t_id") String t_id,
                                                  @Query("access_token") String access_token,
                                                  @Query("expires_in") String expires_in,
                                                  @Query("target") String target);
    /**
     * The absolute URL bypasses the Retrofit base URL, and the third-party service returns its own
     * JSON. The body is therefore read directly as WXAccessTokenBean with no HttpResult wrapper.
     * appid, secret, code and grant_type all travel in the query string exactly as the caller
     * passes them.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<WXAccessTokenBean> getWeixinAccessToken(@Query("appid") String appid,
                                                       @Query("secret") String secret,
                                                       @Query("code") String code,
                                                       @Query("grant_type") String grant_type);
    /**
     * setPassword and setMobile post as form fields, as resetPassword above does.
     */
    @FormUrlEncoded
    @POST("api2/user/setpassword")
    Observable<HttpResult<CodeMsgBean>> setPassword(@Field("password") String password);

    /**
     * Sends both the new mobile number and its verification code in one form body, so the server
     * receives them as a single change request.
     */
    @FormUrlEncoded
    @POST("api2/user/setmobile")
    Observable<HttpResult<CodeMsgBean>> setMobile(@Field("mobile") String mobile, @Field("code") String code);

    /**
     * Requests a QR image description. type selects the kind of code, and uid or bid identify the
     * subject; a null value is left out of the URL, so only the relevant id needs to be set.
     */
    @GET("api2/qr/image")
    Observable<HttpResult<QRImgModel>> getQrImage(@Query("type") String type,
                                                          @Query("uid") String uid,
                                                          @Query("bid") String bid);
    @Multipart
    @POST("api2/account/upload")
    Observable<HttpResult<UploadModel>> uploadAvatar(@Part MultipartBody.Part part);

    /**
     * The function segment chooses the friendship action on the server, and the target user's id
     * goes in the form body. Every action's reply is parsed into FocusModel.
     */
    @FormUrlEncoded
    @POST("api2/friendships/{function}")
    Observable<HttpResult<FocusModel>> manageFriendship(@Path("function") String function, @Field("id") String id);
    //关注界面
    @GET("api2/friendships/{listType}")
    Observable<HttpResult<FriendsResult>> getFriendList(@Path("listType") String listType,
                                                        @Query("uid") String uid,
                                                        @Query("page_index") int page_index,
                                                        @Query("page_size") int page_size);
//    获取用户基本信息
    @GET("api2/user/profile")
    Observable<HttpResult<UserModel>> getUserProfile(@Query("uid") String uid);
//    修改基本信息
    @FormUrlEncoded
    @POST("api2/bookroom/updateuserbase")
    Observable<HttpResult<UpdateUserInfo>> updateUserBase(@FieldMap ArrayMap<String, String> params);

//    private message
    @GET("api2/message/list")
    Observable<HttpResult<ArrayList<PrivateMessage>>> getPrivateMessages(@Query("uid") String uid,
                                                                               @Query("page_index") String page_index,
                                                                               @Query("page_size") String page_size);
    /**
     * Sends a private message with a GET request. Both the recipient uid and the message content
     * travel URL-encoded in the query string, so the text's length counts toward the URL.
     */
    @GET("api2/message/create")
    Observable<HttpResult<PrivateMessage>> sendPrivateMessage(@Query("uid") String uid,
                                                              @Query("content") String content);


    /**
     * Searches by name with paging passed as Strings, and reads matches into LoverSearchResult.
     */
    @GET("api2/bookroom/lover/search")
    Observable<HttpResult<LoverSearchResult>> searchLovers(@Query("name") String name,
                                                           @Query("page_index") String page_index,
                                                           @Query("page_size") String page_size);


    //支付订单
    @FormUrlEncoded
    @POST("api3/order/pay")
    Observable<HttpResult<CreateOrderResult> > payOrder(@Field("token") String token );

//    获取商品详情
    @GET("api2/mall/goods/view")
    Observable<HttpResult<BookModel> > getGoodsDetail(@Query("bid") String bid );
//    下载文件
    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String url);

    //上传图片进行文字识别
    @Multipart
    @POST("api2/backendocr/ocr")
    Observable<HttpResult<OcrResult>> recognizeOcr(@Part MultipartBody.Part part,
                                                    @Part MultipartBody.Part image);
    //购物车
    @GET("api2/cart/gallery")
    Observable<HttpResult<ArrayList<BookModel> >> getCartGallery(@Query("src") String src,
                                                   @Query("page_index") int page_index,
                                                   @Query("page_size") int page_size);

    /**
     * Takes no arguments, so the order list is neither paged nor filtered through this method.
     */
    @GET("api3/order/orderlist")
    Observable<HttpResult<OrderListResult>> getOrderList();

    /**
     * The api3 order endpoints name the field order_number, whereas the api2 mall endpoints use
     * orderNumber. Each form field must keep its own endpoint's spelling for the server to find
     * it.
     */
    @FormUrlEncoded
    @POST("api3/order/orderdetail")
    Observable<HttpResult<OrderDetail>> getOrderDetail(@Field("order_number") String orderNumber, @Field("uid") String uid);

    /**
     * Fetches package details for an order using only its order_number form field. The reply
     * reuses the OrderDetail type.
     */
    @FormUrlEncoded
    @POST("api3/order/packagedetail")
    Observable<HttpResult<OrderDetail>> getOrderPackageDetail(@Field("order_number") String orderNumber);
//导入
    @FormUrlEncoded
    @POST("api2/book/addtostorebysid")
    Observable<HttpResult<AddBookResult>> addBookToStoreBySid(@Field("sid") String sid);

    /**
     * Posts an order number and receives the data part as a List of BookModel, parsed straight
     * from the response.
     */
    @FormUrlEncoded
    @POST("api2/book/ordertostore")
    Observable<HttpResult<List<BookModel>>> getStoreBooksForOrder(@Field("order_number") String order_number);

    /**
     * Looks up books similar to the given name and author with int paging. A null name or author
     * is left out of the query.
     */
    @GET("api2/book/prompts")
    Observable<HttpResult<SimilarBookResult>> getSimilarBooks(@Query("name") String name,
                                                              @Query("author") String author,
                                                              @Query("page_index") int page_index,
                                                              @Query("page_size") int page_size);

    /**
     * The Java parameter is named category, but it is sent as the form field data, so the server
     * sees data=<value>.
     */
    @FormUrlEncoded
    @POST("api2/entrance")
    Observable<HttpResult<BookListResult>> getBookListEntrance(@Field("data") String category);

    /**
     * A POST with no parameters and no form encoding, so Retrofit sends an empty request body. The
     * server's reply is read as RattingResult.
     */
    @POST("api2/system/evaluation")
    Observable<HttpResult<RattingResult>> submitRating();

    /**
     * Searches within one user's study books: uid selects the owner, name the text to match, and
     * the two String values set the paging.
     */
    @GET("api2/bookroom/search")
    Observable<HttpResult<SearchStudyBookResult>> searchStudyBooks(@Query("uid") String uid,
                                                                   @Query("name") String name,
                                                                   @Query("page_index") String page_index,
                                                                   @Query("page_size") String page_size);
    /**
     * The function segment picks the tag operation. The new name is sent as the query parameter
     * new, because new is a Java keyword and cannot be the parameter name. When new_tag is null,
     * only tag is sent.
     */
    @GET("api2/tags/{function}")
    Observable<HttpResult<TagChangeResult>> changeTag(@Path("function") String function,@Query("tag") String tag, @Query("new") String new_tag);

    /**
     * Takes no arguments and loads the discover page content into DiscoverPageInfo.
     */
    @GET("api2/cart/discoveries")
    Observable<HttpResult<DiscoverPageInfo>> getDiscoveries();

    /**
     * Takes no arguments and returns the recommended books as RecommendBookResult.
     */
    @GET("api3/recommendation/books")
    Observable<HttpResult<RecommendBookResult>> getRecommendedBooks();

    /**
     * Each array element becomes a separate tags[] form field, so {3, 5} is sent as two fields
     * with the same name. An empty array sends none, and a null array omits the field.
     */
    @FormUrlEncoded
    @POST("api3/recommendation/tagsoperation")
    Observable<HttpResult<SuccessResult>> operateTags(@Field("operation") String operation, @Field("tags[]")int[] tagIds, @Field("tid") String tid);

    /**
     * Fetches the tags a user can choose from; takes no arguments.
     */
    @GET("api3/recommendation/tagsforchoice")
    Observable<HttpResult<TagsForChoose>> getTagsForChoice();

    /**
     * Pages through one user's dynamics; type narrows which kind is returned.
     */
    @GET("api3/dynamic/user")
    Observable<HttpResult<UserTrendListResult>> getUserTrends(@Query("uid") String uid,
                                                              @Query("type") String type,
                                                              @Query("page_index") int page_index,
                                                              @Query("page_size") int page_size);

    /**
     * Pages through the books linked to the current user's dynamics; no uid is passed here.
     */
    @GET("api3/dynamic/userbooks")
    Observable<HttpResult<TrendBookResult>> getUserTrendBooks(@Query("page_index") int page_index,
                                                              @Query("page_size") int page_size);

    /**
     * The parameter order is page_size then page_index, the reverse of getUserTrendBooks. Because
     * Java arguments are positional, swapping them silently requests the wrong page. The data part
     * is the nested DynamicBooksBean, not the full TrendBookResult.
     */
    @GET("api3/dynamic/userbooksearch")
    Observable<HttpResult<TrendBookResult.DynamicBooksBean>> searchUserTrendBooks(@Query("keywords") String keywords,
                                                                                  @Query("page_size") int page_size,
                                                                                  @Query("page_index") int page_index);

    /**
     * Pages through recent books, with paging given as Strings.
     */
    @GET("api3/dynamic/recentbooks")
    Observable<HttpResult<RecentBooksList>> getRecentBooks(@Query("page_index") String page_index,
                                                                 @Query("page_size") String page_size);

    /**
     * Sends the edited dynamic as a list of multipart parts, the same shape createTrend uses. The
     * reply is parsed into TrendItem.
     */
    @Multipart
    @POST("api3/dynamic/update")
    Observable<HttpResult<TrendItem>> updateTrend(@Part List<MultipartBody.Part> parts);

    /**
     * Reports a piece of content: id names the item and type tells the server what kind of item it
     * is. The reply payload is untyped.
     */
    @FormUrlEncoded
    @POST("api2/report/create")
    Observable<HttpResult<Object>> createReport(@Field("id") String id, @Field("type") String type);

    /**
     * Lists one user's favourite books, selected by uid.
     */
    @GET("api2/bookroom/lover/list")
    Observable<HttpResult<FavoriteBookResult>> getFavoriteBooks(@Query("uid") String uid);

    /**
     * Adds a book to favourites with a GET request keyed by bid.
     */
    @GET("api2/bookroom/lover/add")
    Observable<HttpResult<AddFavoriteResult>> addFavoriteBook(@Query("bid") String bid);

    /**
     * Removes a book from favourites with a GET request keyed by bid, the counterpart of
     * addFavoriteBook.
     */
    @GET("api2/bookroom/lover/remove")
    Observable<HttpResult<RemoveFavoriteResult>> removeFavoriteBook(@Query("bid") String bid);

    /**
     * action chooses the privacy change, and bids is sent unchanged as a single form field, so any
     * list formatting is the caller's job.
     */
    @FormUrlEncoded
    @POST("api2/book/private")
    Observable<HttpResult<RowModel>> setBooksPrivate(@Field("action") String action, @Field("bids")String bids);

    /**
     * Adds a book to the study by its ISBN, whereas removeStudyBook identifies the book by bid. A
     * caller must therefore keep the bid from the add result to undo it.
     */
    @GET("api2/bookroom/add")
    Observable<HttpResult<NewScanResult>> addStudyBook(@Query("isbn") String isbn);

    /**
     * Removes a study book by bid.
     */
    @GET("api2/bookroom/remove")
    Observable<HttpResult<RemoveBookResult>> removeStudyBook(@Query("bid") String bid);

    /**
     * Deletes a timeline item whose id is sent as a form field. The reply payload is untyped.
     */
    @FormUrlEncoded
    @POST("api2/timeline/destroy")
    Observable<HttpResult<Object>> deleteTimelineItem(@Field("id") String id);

    /**
     * Posts an email address as a form field, and the server's code and message come back in
     * CodeMsgBean.
     */
    @FormUrlEncoded
    @POST("api2/account/emails")
    Observable<HttpResult<CodeMsgBean>> sendEmailVerification(@Field("email") String email);

    /**
     * Fetches seller or promotion information for a book selected by bid.
     */
    @GET("api2/book/promo")
    Observable<HttpResult<BookSellerInfo>> getBookPromo(@Query("bid") String bid);

    /**
     * Full-text book search: text is the query, and paging is given as Strings.
     */
    @GET("api2/books/search")
    Observable<HttpResult<SearchAllBookResult>> searchBooks(@Query("text") String text,
                                                            @Query("page_index") String page_index,
                                                            @Query("page_size") String page_size);

    //搜索联想词
    @GET("api2/suggest")
    Observable<HttpResult<ArrayList<String>>> getSuggestions(@Query("text") String text);

    /**
     * The Java parameter is named operation but fills the {function} segment. For example, an
     * operation value of remove posts to api2/cart/remove with the bids field. Every operation
     * shares the ListOperationCommonResult reply type.
     */
    @FormUrlEncoded
    @POST("api2/cart/{function}")
    Observable<HttpResult<ListOperationCommonResult>> operateCart(@Path("function") String operation,
                                                                  @Field("bids") String bids);

    /**
     * Sends platform, version and versionCode as query text, and the server's upgrade decision
     * comes back in UpgradeBean.
     */
    @GET("api2/system/upgrade")
    Observable<HttpResult<UpgradeBean>> checkUpgrade(@Query("platform") String platform,
                                                         @Query("version") String version,
                                                         @Query("versionCode") String versionCode);

    /**
     * Fetches the startup promotion for the given platform.
     */
    @GET("api2/promotion/startup")
    Observable<HttpResult<BookAdModel>> getStartupAd(@Query("platform") String platform);

    /**
     * Takes no arguments and reads the user notice list into UserNoticeList.
     */
    @GET("api2/publictimeline/usernotice")
    Observable<HttpResult<UserNoticeList>> getUserNotices();

    /**
     * Uses a fixed path with no parameters. The raw HttpResult type leaves the data part untyped,
     * so callers must cast whatever the converter produces.
     */
    @GET("api2/publictimeline/userconsolenotice/nid/1")
    Observable<HttpResult> getUserConsoleNotice();

    // book detail: short comments with photos, and book posts (long comments)
    @Multipart
    @POST("api2/comments/upload")
    Observable<HttpResult<com.quarivio.client.shaishufang.model.UploadModel>> uploadCommentImage(@Part MultipartBody.Part file);

    /**
     * Every value, including score, is sent as a String form field. photos is one field, so all
     * photo references for the comment must be packed into that single string by the caller.
     */
    @FormUrlEncoded
    @POST("api2/comments/create")
    Observable<HttpResult<StatusChangeResult>> createShortComment(@Field("bid") String bid, @Field("status") String status,
                                                                  @Field("content") String content, @Field("score") String score,
                                                                  @Field("photos") String photos);

    /**
     * Loads one book post by id into BookPostDetailModel.
     */
    @GET("api2/bookpost")
    Observable<HttpResult<com.quarivio.client.shaishufang.model.BookPostDetailModel>> getBookPostDetail(@Query("id") String id);

    /**
     * Pages through the comments on a book post selected by id.
     */
    @GET("api2/bookpost/commentlist")
    Observable<HttpResult<com.quarivio.client.shaishufang.model.BookPostCommentListModel>> getBookPostComments(@Query("id") String id,
                                                                                                             @Query("page_index") int page_index,
                                                                                                             @Query("page_size") int page_size);

    /**
     * Pages through the users who liked a book post.
     */
    @GET("api2/bookpost/praiselist")
    Observable<HttpResult<com.quarivio.client.shaishufang.model.BookPostLikeListModel>> getBookPostLikeUsers(@Query("id") String id,
                                                                                                           @Query("page_index") int page_index,
                                                                                                           @Query("page_size") int page_size);

    /**
     * Posts a comment on a book post. to_id names the comment or user being answered, and a null
     * to_id leaves the field out.
     */
    @FormUrlEncoded
    @POST("api2/bookpost/comment")
    Observable<HttpResult<com.quarivio.client.shaishufang.model.CommentBookReviewResultModel>> commentBookPost(@Field("book_post_id") String book_post_id,
                                                                                                             @Field("to_id") String to_id,
                                                                                                             @Field("content") String content);

    /**
     * Deletes a book post comment by its id.
     */
    @FormUrlEncoded
    @POST("api2/bookpost/delcomment")
    Observable<HttpResult<Object>> deleteBookPostComment(@Field("id") String id);

    /** function is "praise" or "delpraise". */
    @FormUrlEncoded
    @POST("api2/bookpost/{function}")
    Observable<HttpResult<Object>> praiseBookPost(@Path("function") String function, @Field("book_post_id") String book_post_id);

    /**
     * Deletes a book post. Both id and type are sent as form fields, so the server can tell which
     * kind of post the id refers to.
     */
    @FormUrlEncoded
    @POST("api2/bookpost/delete")
    Observable<HttpResult<Object>> deleteBookPost(@Field("id") String id, @Field("type") String type);

    // ---- paths that myhttp.ApiClient calls and this interface lacked ----
    // (cart/gallery again: ApiClient's callers read the cards as BookGalleryCard)
    @GET("api2/cart/gallery")
    Observable<HttpResult<ArrayList<com.quarivio.client.shaishufang.model.BookGalleryCard>>> getGalleryCards(@Query("src") String src,
                                                   @Query("page_index") String page_index,
                                                   @Query("page_size") String page_size);

    /**
     * Takes no arguments and returns the cart count as TotalBean.
     */
    @GET("api2/cart/number")
    Observable<HttpResult<com.quarivio.client.shaishufang.model.TotalBean>> getCartNumber();

    /**
     * Every map entry becomes a query parameter, so the share target is described entirely by the
     * keys the caller supplies.
     */
    @GET("api2/share/info")
    Observable<HttpResult<com.quarivio.client.shaishufang.model.ShareModel>> getShareInfo(@QueryMap Map<String, String> map);

    /**
     * Posts the show-book content as a list of multipart parts, and the reply is read as
     * ShowBookResult.
     */
    @Multipart
    @POST("api2/showbook/create")
    Observable<HttpResult<com.quarivio.client.shaishufang.social.entity.ShowBookResult>> createShowBook(@Part List<MultipartBody.Part> parts);

    /**
     * Pages through study books with String paging values and returns BooksListBean.
     */
    @GET("api2/bookroom/books")
    Observable<HttpResult<com.quarivio.client.shaishufang.model.BooksListBean>> getBookroomBooks(@Query("page_index") String page_index,
                                                                       @Query("page_size") String page_size);

    /**
     * Creates an excerpt for a book from its content and quote. ssfocrid is sent as its own form
     * field and is left out when null.
     */
    @FormUrlEncoded
    @POST("api2/excerpt/create")
    Observable<HttpResult<com.quarivio.client.shaishufang.model.BookDigestResultModel>> createExcerpt(@Field("bid") String bid,
                                                                        @Field("content") String content,
                                                                        @Field("quote") String quote,
                                                                        @Field("ssfocrid") String ssfocrid);

}
