/*
 * Declares the client's HTTP endpoints as a Retrofit interface; Retrofit generates the
 * implementation, and each method returns an RxJava 1 Observable whose item is the parsed Result
 * envelope. GET methods and a few POST methods carry their parameters in a query map built by the
 * caller. The remaining POST methods send a RequestBody or MultipartBody the caller prepared.
 * Every path starts with a slash, so it resolves against the host of the base URL and replaces any
 * path that URL has. No request is sent until the Observable is subscribed.
 */
package com.cynono.jtwx.http;

import com.gclibrary.http.model.Result;
import com.cynono.jtwx.entity.AboutEntity;
import com.cynono.jtwx.entity.AddrEntity;
import com.cynono.jtwx.entity.BannerEntity;
import com.cynono.jtwx.entity.BindHouseEntity;
import com.cynono.jtwx.entity.BrandEntity;
import com.cynono.jtwx.entity.BzjEntity;
import com.cynono.jtwx.entity.CartEntity;
import com.cynono.jtwx.entity.CaseEntity;
import com.cynono.jtwx.entity.CashEntity;
import com.cynono.jtwx.entity.ClApplyEntity;
import com.cynono.jtwx.entity.FixOrderEntity;
import com.cynono.jtwx.entity.FixProjectEntity;
import com.cynono.jtwx.entity.FixTypeEntity;
import com.cynono.jtwx.entity.HouseEntity;
import com.cynono.jtwx.entity.NoticeEntity;
import com.cynono.jtwx.entity.OrderEntity;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.entity.SearchHistoryEntity;
import com.cynono.jtwx.entity.ShopEntity;
import com.cynono.jtwx.entity.StoreClEntity;
import com.cynono.jtwx.entity.StoreEntity;
import com.cynono.jtwx.entity.TcjlEntity;
import com.cynono.jtwx.entity.UserEntity;
import com.cynono.jtwx.entity.WxPayEntity;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Each subscription to a returned Observable performs its own HTTP request, so subscribing twice
 * to the same Observable sends the request twice.
 */
public interface ApiUser {

    /**
     * Each map entry becomes one query parameter, its value turned to text with toString, so
     * {"id": 5} gives ?id=5. A null key or value makes Retrofit throw IllegalArgumentException
     * when the request is built, and an empty map adds no parameters.
     */
    @GET("/jdwx/api/user/info")
    Observable<Result<UserEntity>> getUserInfo(@QueryMap Map<String, Object> map);

    /**
     * The body is sent unchanged with the media type it was created with, so the caller chooses
     * JSON or form encoding; the reply is parsed into UserEntity.
     */
    @POST("/jdwx/api/login")
    Observable<Result<UserEntity>> login(@Body RequestBody requestBody);

    /**
     * The MultipartBody is the whole request body, and its content type, including the part
     * boundary, comes from the body itself; the reply carries a string payload.
     */
    @POST("/jdwx/api/common/uploadImage")
    Observable<Result<String>> uploadImage(@Body MultipartBody body);

    @POST("/jdwx/api/user/edit")
    Observable<Result<String>> editUser(@Body RequestBody requestBody);

    @GET("/jdwx/api/common/getBasicConfig")
    Observable<Result<AboutEntity>> getBasicConfig(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/sendSms")
    Observable<Result<String>> sendSms(@QueryMap Map<String, Object> map);

    /**
     * List-typed calls such as this one return the items directly, while PageEntity-typed calls
     * like getCaseList return one page wrapper, so callers unwrap the two differently.
     */
    @GET("/jdwx/api/common/getBannerList")
    Observable<Result<List<BannerEntity>>> getBannerList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/common/getCaseList")
    Observable<Result<PageEntity<CaseEntity>>> getCaseList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/common/getBrandList")
    Observable<Result<PageEntity<BrandEntity>>> getBrandList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/web/getStoreConsumableList")
    Observable<Result<List<StoreClEntity>>> getStoreConsumableList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/user/getBalanceLogList")
    Observable<Result<PageEntity<TcjlEntity>>> getBalanceLogList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/user/getCashOutLogList")
    Observable<Result<PageEntity<CashEntity>>> getCashOutLogList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/user/getPledgeBalanceList")
    Observable<Result<PageEntity<BzjEntity>>> getPledgeBalanceList(@QueryMap Map<String, Object> map);

    @POST("/jdwx/api/user/addFeedback")
    Observable<Result<String>> addFeedback(@Body RequestBody requestBody);

    @GET("/jdwx/api/notice/getNoticeList")
    Observable<Result<PageEntity<NoticeEntity>>> getNoticeList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/vresion/newVersion")
    Observable<Result<String>> newVersion(@QueryMap Map<String, Object> map);

    /**
     * Calls the web-side getNearbyAreaList path and parses pages of StoreEntity; getNearbyAreaList
     * below uses the user-side path with the same last segment and yields HouseEntity instead.
     */
    @GET("/jdwx/api/web/getNearbyAreaList")
    Observable<Result<PageEntity<StoreEntity>>> getNearbyStoreList(@QueryMap Map<String, Object> map);

    @POST("/jdwx/api/web/userCashOutApply")
    Observable<Result<String>> userCashOutApply(@Body RequestBody rb);

    /**
     * Both createOrder and updateOrder return the order as a FixOrderEntity, so the caller gets
     * the server's copy of the order after the write.
     */
    @POST("/jdwx/api/bxOrder/createOrder")
    Observable<Result<FixOrderEntity>> createOrder(@Body RequestBody rb);

    @POST("/jdwx/api/bxOrder/updateOrder")
    Observable<Result<FixOrderEntity>> updateOrder(@Body RequestBody rb);

    @GET("/jdwx/api/bxOrder/bxOrderList")
    Observable<Result<PageEntity<FixOrderEntity>>> bxOrderList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/bxOrder/workOrderList")
    Observable<Result<PageEntity<FixOrderEntity>>> workOrderList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/bxOrder/bxOrderInfo")
    Observable<Result<FixOrderEntity>> bxOrderInfo(@QueryMap Map<String, Object> map);

    /**
     * The payment reply is parsed as a plain string, unlike wxGoPay, which yields structured
     * WxPayEntity fields.
     */
    @GET("/jdwx/api/bxOrder/goPay")
    Observable<Result<String>> goPay(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/user/bindAreaUser")
    Observable<Result<String>> bindAreaUser(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/user/cancelBindAreaUser")
    Observable<Result<String>> cancelBindAreaUser(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/user/getNearbyAreaList")
    Observable<Result<PageEntity<HouseEntity>>> getNearbyAreaList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/user/getUserAddressInfo")
    Observable<Result<AddrEntity>> getUserAddressInfo(@QueryMap Map<String, Object> map);

    @POST("/jdwx/api/user/editUserAddress")
    Observable<Result<String>> editUserAddress(@Body RequestBody rb);

    @GET("/jdwx/api/user/bindMyPromoter")
    Observable<Result<String>> bindMyPromoter(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/user/getMyPromoterList")
    Observable<Result<PageEntity<UserEntity>>> getMyPromoterList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/web/getClassifyList")
    Observable<Result<List<FixTypeEntity>>> getClassifyList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/web/getClassifyProjectList")
    Observable<Result<List<FixProjectEntity>>> getClassifyProjectList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/user/getSearchHistoryList")
    Observable<Result<List<SearchHistoryEntity>>> getSearchHistoryList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/user/getMyBindAreaList")
    Observable<Result<List<BindHouseEntity>>> getMyBindAreaList(@QueryMap Map<String, Object> map);

    @POST("/jdwx/api/bxOrder/bxOrderComment")
    Observable<Result<String>> bxOrderComment(@Body RequestBody rb);

    @GET("/jdwx/api/bxOrder/bxOrderAfterService")
    Observable<Result<String>> bxOrderAfterService(@QueryMap Map<String, Object> map);

    /**
     * Returns a bare list of UserEntity rather than a page, the same type used for the current
     * user in getUserInfo and login.
     */
    @GET("/jdwx/api/bxOrder/bxOrderWorkerUserList")
    Observable<Result<List<UserEntity>>> bxOrderWorkerUserList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/bxOrder/workUserSignInList")
    Observable<Result<PageEntity<FixOrderEntity>>> workUserSignInList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/bxOrder/bxOrderSignIn")
    Observable<Result<String>> bxOrderSignIn(@QueryMap Map<String, Object> map);

    @POST("/jdwx/api/bxOrder/submitFinish")
    Observable<Result<String>> submitFinish(@Body RequestBody rb);

    @POST("/jdwx/api/bxOrder/applyConsumable")
    Observable<Result<String>> applyConsumable(@Body RequestBody rb);

    @GET("/jdwx/api/bxOrder/getOrderApplyConsumableList")
    Observable<Result<List<ClApplyEntity>>> getOrderApplyConsumableList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/bxOrder/delConsumable")
    Observable<Result<String>> delConsumable(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/bxOrder/confirmConsumable")
    Observable<Result<String>> confirmConsumable(@QueryMap Map<String, Object> map);

    /**
     * The WeChat calls return WxPayEntity, whose fields match the parameters a WeChat app payment
     * takes; the Alipay calls below return a single string instead.
     */
    @GET("/jdwx/api/order/wxGoPay")
    Observable<Result<WxPayEntity>> wxGoPay(@QueryMap Map<String, Object> map);

    /**
     * Unlike wxGoPay, the order data travels in the request body rather than in query parameters.
     */
    @POST("/jdwx/api/order/wxBuy")
    Observable<Result<WxPayEntity>> wxBuy(@Body RequestBody rb);

    @GET("/jdwx/api/order/aliGoPay")
    Observable<Result<String>> aliGoPay(@QueryMap Map<String, Object> map);

    @POST("/jdwx/api/order/aliBuy")
    Observable<Result<String>> aliBuy(@Body RequestBody rb);

    @GET("/jdwx/api/order/orderInfo")
    Observable<Result<String>> orderInfo(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/order/orderList")
    Observable<Result<PageEntity<OrderEntity>>> orderList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/goods/getGoodsList")
    Observable<Result<PageEntity<ShopEntity>>> getGoodsList(@QueryMap Map<String, Object> map);

    @GET("/jdwx/api/goods/getGoodsInfo")
    Observable<Result<String>> getGoodsInfo(@QueryMap Map<String, Object> map);

    @POST("/jdwx/api/goods/addCart")
    Observable<Result<String>> addCart(@Body RequestBody rb);

    @GET("/jdwx/api/goods/getCartList")
    Observable<Result<List<CartEntity>>> getCartList(@QueryMap Map<String, Object> map);

    /**
     * A POST with only a query map: the parameters go in the URL and Retrofit sends an empty
     * request body.
     */
    @POST("/jdwx/api/notice/getNoticeNoReadCount")
    Observable<Result<String>> getNoticeNoReadCount(@QueryMap Map<String, Object> map);

    /**
     * Uses the /amf/api prefix instead of /jdwx/api; because the path is absolute it still
     * resolves from the host root of the base URL.
     */
    @POST("/amf/api/user/delUser")
    Observable<Result<String>> delUser(@QueryMap Map<String, Object> map);

    /**
     * Retrofit expands the array into one noticeIds parameter per element, such as
     * noticeIds=3&noticeIds=7 for {3, 7}. An empty array adds none. Unlike the other result-only
     * calls, the response is parsed as UserEntity.
     */
    @POST("/jdwx/api/notice/setNoticeRead")
    Observable<Result<UserEntity>> setNoticeRead(@QueryMap Map<String, Object> map, @Query("noticeIds") int[] noticeIds);

    /**
     * Cancels through a GET with query parameters, so the request carries no body.
     */
    @GET("/jdwx/api/order/cancelOrder")
    Observable<Result<String>> cancelOrder(@QueryMap Map<String, Object> map);

}
