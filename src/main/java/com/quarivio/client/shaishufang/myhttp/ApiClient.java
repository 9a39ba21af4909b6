/*
 * Gives screens one shared object whose methods each forward their arguments to a single service
 * call and return that call's Observable unchanged. No method here adds threading, retries or
 * error mapping, so subscribers handle those, including any failure envelope. The service is
 * fetched from ApiServiceHolder on every call rather than kept in a field.
 */
package com.quarivio.client.shaishufang.myhttp;

import com.quarivio.client.shaishufang.corebusiness.entity.OcrResult;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchAllBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchStudyBookResult;
import com.quarivio.client.shaishufang.model.BookAdModel;
import com.quarivio.client.shaishufang.model.BookDigestResultModel;
import com.quarivio.client.shaishufang.model.BookGalleryCard;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BooksListBean;
import com.quarivio.client.shaishufang.model.QRImgModel;
import com.quarivio.client.shaishufang.model.ShareModel;
import com.quarivio.client.shaishufang.model.TotalBean;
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
    /**
     * Created on first use by getInstance and then reused; the client holds no other state.
     */
    private static ApiClient instance;

    public static ApiClient getInstance() {
        if (instance == null) instance = new ApiClient();
        return instance;
    }

    /**
     * The lookup runs on every call, so whatever service ApiServiceHolder returns at that moment
     * is the one used.
     */
    private ShaiShuFangApi api() {
        return ApiServiceHolder.getService();
    }

    public Observable<HttpResult<TrendListResult>> getTrendList(String type, int page, int pageSize) {
        // Always passes null as the second argument, so that parameter of getRecommendedTrends is
        // never set from here.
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

    /**
     * The paging values go through as strings here, unlike getTrendList, which takes ints.
     */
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

    public Observable<HttpResult<BooksListBean>> getBookList(String page, String count) {
        return api().getBookroomBooks(page, count);
    }

    /**
     * The isbn string is passed on unchanged, with no format check made here.
     */
    public Observable<HttpResult<BookModel>> getBookByIsbn(String isbn) {
        return api().scanBook(isbn);
    }

    /**
     * All four values go through unchanged; no argument is checked or trimmed here.
     */
    public Observable<HttpResult<BookDigestResultModel>> addBookDigest(String bid, String content, String quote, String ssfocrid) {
        return api().createExcerpt(bid, content, quote, ssfocrid);
    }

    /**
     * The caller builds both multipart parts, including their form names, and this method only
     * forwards them.
     */
    public Observable<HttpResult<OcrResult>> ocr(MultipartBody.Part deviceType, MultipartBody.Part image) {
        return api().recognizeOcr(deviceType, image);
    }

}
