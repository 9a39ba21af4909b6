package com.quarivio.client.shaishufang.myhttp;

import com.quarivio.client.shaishufang.corebusiness.entity.BookExtracts;
import com.quarivio.client.shaishufang.corebusiness.entity.OcrResult;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchAllBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchStudyBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.ShortComment;
import com.quarivio.client.shaishufang.corebusiness.entity.StatusChangeResult;
import com.quarivio.client.shaishufang.model.BookAdModel;
import com.quarivio.client.shaishufang.model.BookDigestResultModel;
import com.quarivio.client.shaishufang.model.BookGalleryCard;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BookPostCommentListModel;
import com.quarivio.client.shaishufang.model.BookPostDetailModel;
import com.quarivio.client.shaishufang.model.BookPostLikeListModel;
import com.quarivio.client.shaishufang.model.BooksListBean;
import com.quarivio.client.shaishufang.model.CommentBookReviewResultModel;
import com.quarivio.client.shaishufang.model.QRImgModel;
import com.quarivio.client.shaishufang.model.ShareModel;
import com.quarivio.client.shaishufang.model.TotalBean;
import com.quarivio.client.shaishufang.model.UploadModel;
import com.quarivio.client.shaishufang.social.entity.ShowBookResult;
import com.quarivio.client.shaishufang.social.entity.TrendListResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import rx.Observable;

/**
 * The Retrofit calls that the newer screens make through a client object: each hands on to the
 * ShaiShuFangApi method of its path, on the service of ApiServiceHolder.
 */
public class ApiClient {
    private static ApiClient instance;

    public static ApiClient getInstance() {
        if (instance == null) instance = new ApiClient();
        return instance;
    }

    private ShaiShuFangApi api() {
        return ApiServiceHolder.getService();
    }

    public Observable<HttpResult<TrendListResult>> getTrendList(String type, int page, int pageSize) {
        return api().getRecommendedTrends(type, null, page, pageSize);
    }

    public Observable<HttpResult<QRImgModel>> getQRImg(String type, String uid, String bid) {
        return api().getQrImage(type, uid, bid);
    }

    public Observable<HttpResult<ShareModel>> getShareInfo(Map<String, String> params) {
        return api().getShareInfo(params);
    }

    public Observable<HttpResult<ShowBookResult>> createShowBook(List<MultipartBody.Part> parts) {
        return api().createShowBook(parts);
    }

    public Observable<HttpResult<ArrayList<BookGalleryCard>>> getFindBooks(String src, String page, String pageSize) {
        return api().getGalleryCards(src, page, pageSize);
    }

    public Observable<HttpResult<BookAdModel>> getBookAd(String platform) {
        return api().getStartupAd(platform);
    }

    public Observable<HttpResult<TotalBean>> getCartTotal() {
        return api().getCartNumber();
    }

    public Observable<HttpResult<SearchAllBookResult>> searchAllBooks(String keyword, String page, String pageSize) {
        return api().searchBooks(keyword, page, pageSize);
    }

    public Observable<HttpResult<SearchStudyBookResult>> searchStudyBooks(String uid, String keyword, String page, String pageSize) {
        return api().searchStudyBooks(uid, keyword, page, pageSize);
    }

    public Observable<HttpResult<BookExtracts>> getBookExtracts(String bid, String pageSize, String page) {
        return api().getBookExcerpts(bid, pageSize, page);
    }

    public Observable<HttpResult<ShortComment>> getBookComments(String bid, String pageSize, String page) {
        return api().getShortComments(bid, pageSize, page);
    }

    public Observable<HttpResult<BooksListBean>> getBookList(String page, String count) {
        return api().getBookroomBooks(page, count);
    }

    public Observable<HttpResult<BookModel>> getBookByIsbn(String isbn) {
        return api().scanBook(isbn);
    }

    public Observable<HttpResult<BookDigestResultModel>> addBookDigest(String bid, String content, String quote, String ssfocrid) {
        return api().createExcerpt(bid, content, quote, ssfocrid);
    }

    public Observable<HttpResult<UploadModel>> upload(MultipartBody.Part file) {
        return api().uploadCommentImage(file);
    }

    public Observable<HttpResult<StatusChangeResult>> submitComment(String bid, String status, String content, String score, String photos) {
        return api().createShortComment(bid, status, content, score, photos);
    }

    public Observable<HttpResult<OcrResult>> ocr(MultipartBody.Part deviceType, MultipartBody.Part image) {
        return api().recognizeOcr(deviceType, image);
    }

    public Observable<HttpResult<BookPostDetailModel>> getBookPostDetail(String id) {
        return api().getBookPostDetail(id);
    }

    public Observable<HttpResult<BookPostCommentListModel>> getComments(String id, int page, int pageSize) {
        return api().getBookPostComments(id, page, pageSize);
    }

    public Observable<HttpResult<BookPostLikeListModel>> getLikeUsers(String id, int page, int pageSize) {
        return api().getBookPostLikeUsers(id, page, pageSize);
    }

    public Observable<HttpResult<CommentBookReviewResultModel>> sendComment(String bookPostId, String toUid, String text) {
        return api().commentBookPost(bookPostId, toUid, text);
    }

    public Observable<HttpResult<Object>> deleteComment(String id) {
        return api().deleteBookPostComment(id);
    }

    /** action: praise or delpraise */
    public Observable<HttpResult<Object>> updatePraise(String action, String bookPostId) {
        return api().praiseBookPost(action, bookPostId);
    }

    public Observable<HttpResult<Object>> reportPost(String id, String type) {
        return api().createReport(id, type);
    }

    public Observable<HttpResult<Object>> deletePost(String id, String type) {
        return api().deleteBookPost(id, type);
    }
}
