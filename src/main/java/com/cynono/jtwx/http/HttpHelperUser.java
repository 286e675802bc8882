/*
 * Wraps the user-side HTTP calls behind one lazily created singleton. Each public method builds a
 * fresh RequestMap of named parameters, or takes an entity or a list. It passes that to the
 * matching ApiUser method, sometimes after RequestJsonConverter turns it into a body. The
 * resulting Observable then goes to RXJavaUtil.toSubscribe together with the caller's
 * ProgressSubscriber. No method returns data, so results reach the caller through that subscriber.
 * The ApiUser proxy is built once in the private constructor and kept in a static field that every
 * request method uses, so callers must go through getInstance first.
 */
package com.cynono.jtwx.http;

import com.gclibrary.SpUtils;
import com.gclibrary.http.NetWorkCenter;
import com.gclibrary.http.converter.RequestImageConverter;
import com.gclibrary.http.converter.RequestJsonConverter;
import com.gclibrary.http.model.RequestMap;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.http.util.RXJavaUtil;
import com.cynono.jtwx.entity.AddrEntity;
import com.cynono.jtwx.entity.ClApplyEntity;
import com.cynono.jtwx.entity.FixOrderEntity;
import com.cynono.jtwx.entity.OrderEntity;
import com.cynono.jtwx.entity.UserEntity;

import java.util.Arrays;
import java.util.List;

import rx.Observable;

/**
 * 用户端接口
 */
public class HttpHelperUser {

    /**
     * Static, yet assigned only in the instance constructor, so it stays null until getInstance
     * has created the singleton; every request method below dereferences it without a check.
     */
    private static ApiUser mApiUser;

    private HttpHelperUser() {
        // The only place a base address is handed to NetWorkCenter for ApiUser. Every call through
        // mApiUser shares this one proxy, so changing the host means changing just this argument.
        mApiUser = NetWorkCenter.getApi(ApiUser.class, "http://service.example");
    }

    public static HttpHelperUser getInstance() {
        // Reading INSTANCE loads SingletonHolder on the first call only. The JVM runs a class's
        // static initializer once and under its own lock, so threads racing on the first call
        // still get the same instance without explicit synchronization.
        return SingletonHolder.INSTANCE;
    }

    public RequestMap getRequestMap() {
        // A new map on every call, so keys put for one request never carry over into another.
        // Methods that add nothing still pass this empty map's getMap() result to ApiUser.
        RequestMap requestMap = new RequestMap();
        return requestMap;
    }

    /**
     * 上传图片
     */
    public void uploadImage(ProgressSubscriber subscriber, List<String> images) {
        try {
            // Building the multipart body from the paths and creating the Observable both sit
            // inside the try. An exception from either is printed and handed to subscriber.onError
            // instead of being thrown, so the caller sees it on the same callback path as a server
            // error.
            Observable result = mApiUser.uploadImage(new RequestImageConverter().getMultipartBody(images, true));
            RXJavaUtil.toSubscribe(result, subscriber);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * 上传文件
     */
    public void uploadFile(ProgressSubscriber subscriber, String file) {
        try {
            // Wraps the single path in a one-element list and passes false where uploadImage
            // passes true. The request still goes through ApiUser.uploadImage, and errors are
            // routed to the subscriber the same way.
            Observable result = mApiUser.uploadImage(new RequestImageConverter().getMultipartBody(Arrays.asList(file), false));
            RXJavaUtil.toSubscribe(result, subscriber);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }


    /**
     * --------------------------------------------------基础模块--------------------------------------------------
     */

    // 获取基础配置信息
    public void getBasicConfig(ProgressSubscriber subscriber, int type) {
        // Unlike the two upload methods, this and every method below has no try/catch. An
        // exception while building the request reaches the caller directly rather than the
        // subscriber. Example: type 2 puts type=2 before the map is sent.
        RequestMap requestMap = getRequestMap();
        requestMap.put("type", type);
        Observable result = mApiUser.getBasicConfig(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取banner列表
    public void getBannerList(ProgressSubscriber subscriber) {
        RequestMap requestMap = getRequestMap();
        // No key is added, so the call carries only what an empty RequestMap yields.
        Observable result = mApiUser.getBannerList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取品牌列表
    public void getBrandList(ProgressSubscriber subscriber, int isTj, int page, int pageSize) {
        RequestMap requestMap = getRequestMap();
        // Example: getBrandList(s, 1, 2, 10) puts isTj=1, page=2 and pageSize=10. The key strings,
        // not the Java parameter names, decide what is sent, so renaming a key changes the
        // request.
        requestMap.put("isTj", isTj);
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        Observable result = mApiUser.getBrandList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取案例列表
    public void getCaseList(ProgressSubscriber subscriber, int isTj, int page, int pageSize, int type) {
        // Sends the same three keys as getBrandList plus type, passed straight through from the
        // last argument.
        RequestMap requestMap = getRequestMap();
        requestMap.put("isTj", isTj);
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        requestMap.put("type", type);
        Observable result = mApiUser.getCaseList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 检查最新版本信息
    public void newVersion(ProgressSubscriber subscriber) {
        RequestMap requestMap = getRequestMap();
        // The type value is fixed to the string android rather than taken from a parameter, so
        // callers cannot ask about any other platform through this method.
        requestMap.put("type", "android");
        Observable result = mApiUser.newVersion(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }


    /**
     * --------------------------------------------------用户模块--------------------------------------------------
     */

    // 手机号验证码登录
    public void login(ProgressSubscriber subscriber, String phone, String code) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("phone", phone);
        requestMap.put("code", code);
        // Here the map is run through RequestJsonConverter before the call, so ApiUser.login
        // receives the converted body instead of the raw map. The same choice recurs below: some
        // methods convert, others pass getMap() directly, and each must match how its ApiUser
        // method is declared.
        Observable result = mApiUser.login(new RequestJsonConverter().convert(requestMap.getMap()));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 发送短信验证码
    public void sendSms(ProgressSubscriber subscriber, String phone, int type) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("phone", phone);
        // type is an int, so a value must always be given; it is sent beside the phone number as a
        // plain map.
        requestMap.put("type", type);
        Observable result = mApiUser.sendSms(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取消息列表
    public void getNoticeList(ProgressSubscriber subscriber, int page, int pageSize) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        Observable result = mApiUser.getNoticeList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取未读消息数量
    public void getNoticeNoReadCount(ProgressSubscriber subscriber) {
        RequestMap requestMap = getRequestMap();
        Observable result = mApiUser.getNoticeNoReadCount(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 已读消息
    public void setNoticeRead(ProgressSubscriber subscriber, int[] noticeIds) {
        RequestMap requestMap = getRequestMap();
        // The ids are not put into the map but passed to ApiUser as a separate argument next to
        // the empty map. Nothing here checks the array for null or emptiness before the call.
        Observable result = mApiUser.setNoticeRead(requestMap.getMap(), noticeIds);
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 添加意见建议
    public void addFeedback(ProgressSubscriber subscriber, String content) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("content", content);
        // A single content key is converted into a body, the same way login converts its map.
        Observable result = mApiUser.addFeedback(new RequestJsonConverter().convert(requestMap.getMap()));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 编辑用户信息
    public void editUser(ProgressSubscriber subscriber, UserEntity userEntity) {
        // No RequestMap is built. The whole UserEntity goes through the converter, and whatever
        // that produces is the body.
        Observable result = mApiUser.editUser(new RequestJsonConverter().convert(userEntity));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 搜索历史列表
    public void getSearchHistoryList(ProgressSubscriber subscriber) {
        RequestMap requestMap = getRequestMap();
        Observable result = mApiUser.getSearchHistoryList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取用户信息
    public void getUserInfo(ProgressSubscriber subscriber) {
        RequestMap requestMap = getRequestMap();
        Observable result = mApiUser.getUserInfo(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 添加购物车
    public void addCart(ProgressSubscriber subscriber, int goodsId, int goodsNum) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("goodsId", goodsId);
        requestMap.put("goodsNum", goodsNum);
        // goodsId and goodsNum are converted into a body rather than sent as a plain map.
        Observable result = mApiUser.addCart(new RequestJsonConverter().convert(requestMap.getMap()));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取购物车列表
    public void getCartList(ProgressSubscriber subscriber, int page, int pageSize) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        // Only paging keys are sent; which page to fetch is entirely up to the caller.
        Observable result = mApiUser.getCartList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取商品信息
    public void getGoodsInfo(ProgressSubscriber subscriber, int id) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("id", id);
        Observable result = mApiUser.getGoodsInfo(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取商品列表
    public void getGoodsList(ProgressSubscriber subscriber, int page, int pageSize, String keyword) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        // keyword is put whatever its value, null or empty included; what the map does with such a
        // value is left to RequestMap.
        requestMap.put("keyword", keyword);
        Observable result = mApiUser.getGoodsList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取用户地址信息
    public void getUserAddressInfo(ProgressSubscriber subscriber) {
        RequestMap requestMap = getRequestMap();
        Observable result = mApiUser.getUserAddressInfo(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 修改/新增用户地址信息
    public void editUserAddress(ProgressSubscriber subscriber, AddrEntity addrEntity) {
        // Like editUser, the entity itself is converted with no RequestMap in between.
        Observable result = mApiUser.editUserAddress(new RequestJsonConverter().convert(addrEntity));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取押金信息
    public void getPledgeBalanceList(ProgressSubscriber subscriber, int page, int pageSize) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        Observable result = mApiUser.getPledgeBalanceList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取余额提现列表
    public void getCashOutLogList(ProgressSubscriber subscriber, int page, int pageSize, Integer status) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        // status is an Integer, unlike page and pageSize, so a caller may pass null. It is put
        // into the map either way.
        requestMap.put("status", status);
        Observable result = mApiUser.getCashOutLogList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 支付宝下单
    public void aliBuy(ProgressSubscriber subscriber, OrderEntity orderEntity) {
        getRequestMap();
        // The OrderEntity is converted and sent as the body; wxBuy has the same shape but calls
        // its own ApiUser method.
        Observable result = mApiUser.aliBuy(new RequestJsonConverter().convert(orderEntity));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 支付宝支付
    public void aliGoPay(ProgressSubscriber subscriber, String orderNo) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("orderNo", orderNo);
        // Only the order number is sent, as a plain map rather than a converted body.
        Observable result = mApiUser.aliGoPay(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 微信下单
    public void wxBuy(ProgressSubscriber subscriber, OrderEntity orderEntity) {
        getRequestMap();
        Observable result = mApiUser.wxBuy(new RequestJsonConverter().convert(orderEntity));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 微信支付
    public void wxGoPay(ProgressSubscriber subscriber, String orderNo) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("orderNo", orderNo);
        // Same single orderNo key as aliGoPay, but the request goes through ApiUser.wxGoPay.
        Observable result = mApiUser.wxGoPay(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取商城订单列表
    public void orderList(ProgressSubscriber subscriber, int page, int pageSize, Integer status) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        // status is boxed here too, so the caller can pass null for it.
        requestMap.put("status", status);
        Observable result = mApiUser.orderList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取订单详情
    public void orderInfo(ProgressSubscriber subscriber, int id) {
        RequestMap requestMap = getRequestMap();
        // The order is identified only by its int id.
        requestMap.put("id", id);
        Observable result = mApiUser.orderInfo(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 取消订单
    public void cancelOrder(ProgressSubscriber subscriber, int id) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("id", id);
        Observable result = mApiUser.cancelOrder(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取附近地区列表
    public void getNearbyAreaList(ProgressSubscriber subscriber, String keyword, int page, int pageSize) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("keyword", keyword);
        // Latitude and longitude are not parameters. They are read from the SpUtils singleton at
        // call time, so the request uses whatever SpUtils returns at that moment.
        // bxOrderWorkerUserList instead takes them as arguments.
        requestMap.put("latitude", SpUtils.getInstance().getLat());
        requestMap.put("longitude", SpUtils.getInstance().getLog());
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        Observable result = mApiUser.getNearbyAreaList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取绑定关注的地区列表
    public void getMyBindAreaList(ProgressSubscriber subscriber) {
        RequestMap requestMap = getRequestMap();
        Observable result = mApiUser.getMyBindAreaList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 绑定关注的地区
    public void bindAreaUser(ProgressSubscriber subscriber, int areaId) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("areaId", areaId);
        // areaId is the only key. cancelBindAreaUser sends the identical map to a different
        // ApiUser method, so only the method called tells the two requests apart.
        Observable result = mApiUser.bindAreaUser(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 绑定我的推广人
    public void bindMyPromoter(ProgressSubscriber subscriber, String promoter) {
        RequestMap requestMap = getRequestMap();
        // The promoter value is sent as a String exactly as given.
        requestMap.put("promoter", promoter);
        Observable result = mApiUser.bindMyPromoter(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 取消关注的地区
    public void cancelBindAreaUser(ProgressSubscriber subscriber, int areaId) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("areaId", areaId);
        Observable result = mApiUser.cancelBindAreaUser(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取类型列表
    public void getClassifyList(ProgressSubscriber subscriber, int parentId) {
        RequestMap requestMap = getRequestMap();
        // parentId selects which level of the type list is fetched; it is an int, so it cannot be
        // left out.
        requestMap.put("parentId", parentId);
        Observable result = mApiUser.getClassifyList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 用户余额提现申请（提现）
    public void userCashOutApply(ProgressSubscriber subscriber, double amount, String wechatNo, String mobile) {
        RequestMap requestMap = getRequestMap();
        // amount is put as a double, and together with wechatNo and mobile it is converted into a
        // body, as login is.
        requestMap.put("amount", amount);
        requestMap.put("wechatNo", wechatNo);
        requestMap.put("mobile", mobile);
        Observable result = mApiUser.userCashOutApply(new RequestJsonConverter().convert(requestMap.getMap()));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 查询我的推广人列表
    public void getMyPromoterList(ProgressSubscriber subscriber, int page, int pageSize) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        Observable result = mApiUser.getMyPromoterList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取附近门店列表
    public void getNearbyStoreList(ProgressSubscriber subscriber, int page, int pageSize) {
        RequestMap requestMap = getRequestMap();
        // Same SpUtils-sourced position as getNearbyAreaList, plus paging but no keyword.
        requestMap.put("latitude", SpUtils.getInstance().getLat());
        requestMap.put("longitude", SpUtils.getInstance().getLog());
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        Observable result = mApiUser.getNearbyStoreList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取门店耗材列表
    public void getStoreConsumableList(ProgressSubscriber subscriber, String name, int storeId) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("name", name);
        // name and storeId are sent together as a plain map; storeId is an int and always present.
        requestMap.put("storeId", storeId);
        Observable result = mApiUser.getStoreConsumableList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 下单
    public void createOrder(ProgressSubscriber subscriber, FixOrderEntity fixOrderEntity) {
        getRequestMap();
        // createOrder and updateOrder both convert a FixOrderEntity; only the ApiUser method
        // differs. submitFinish uses the same entity type too.
        Observable result = mApiUser.createOrder(new RequestJsonConverter().convert(fixOrderEntity));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 修改订单
    public void updateOrder(ProgressSubscriber subscriber, FixOrderEntity fixOrderEntity) {
        getRequestMap();
        Observable result = mApiUser.updateOrder(new RequestJsonConverter().convert(fixOrderEntity));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 去支付
    public void goPay(ProgressSubscriber subscriber, String orderNo, int type) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("orderNo", orderNo);
        // One method with a type key, whereas aliGoPay and wxGoPay each call their own ApiUser
        // method and send no type.
        requestMap.put("type", type);
        Observable result = mApiUser.goPay(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 维修订单列表
    public void bxOrderList(ProgressSubscriber subscriber, int page, int pageSize, int status, Integer type) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        // status is a required int while type is an Integer that may be null; workOrderList sends
        // the same four keys.
        requestMap.put("status", status);
        requestMap.put("type", type);
        Observable result = mApiUser.bxOrderList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 订单详情
    public void bxOrderInfo(ProgressSubscriber subscriber, int id) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("id", id);
        // Sends the id as a plain map to ApiUser.bxOrderInfo.
        Observable result = mApiUser.bxOrderInfo(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 订单评价
    public void bxOrderComment(ProgressSubscriber subscriber, int orderId, int smsd, int fwtd, int zycd, String content) {
        // Example: bxOrderComment(s, 7, 5, 4, 5, "ok") puts orderId=7, smsd=5, fwtd=4, zycd=5 and
        // content=ok, then sends them as a converted body, not a plain map.
        RequestMap requestMap = getRequestMap();
        requestMap.put("orderId", orderId);
        requestMap.put("smsd", smsd);
        requestMap.put("fwtd", fwtd);
        requestMap.put("zycd", zycd);
        requestMap.put("content", content);
        Observable result = mApiUser.bxOrderComment(new RequestJsonConverter().convert(requestMap.getMap()));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 用户点击售后
    public void bxOrderAfterService(ProgressSubscriber subscriber, int id, String shCon) {
        RequestMap requestMap = getRequestMap();
        // id and shCon go out as a plain map, not converted.
        requestMap.put("id", id);
        requestMap.put("shCon", shCon);
        Observable result = mApiUser.bxOrderAfterService(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 订单签到
    public void bxOrderSignIn(ProgressSubscriber subscriber, int id) {
        RequestMap requestMap = getRequestMap();
        // Only the order id is sent; no position is read from SpUtils here.
        requestMap.put("id", id);
        Observable result = mApiUser.bxOrderSignIn(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 查询工人自己签到列表
    public void workUserSignInList(ProgressSubscriber subscriber, int page, int pageSize) {
        RequestMap requestMap = getRequestMap();
        // Paging keys only.
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        Observable result = mApiUser.workUserSignInList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 分配给工人的订单
    public void workOrderList(ProgressSubscriber subscriber, int page, int pageSize, int status, Integer type) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        // Same keys and types as bxOrderList, but sent to ApiUser.workOrderList.
        requestMap.put("status", status);
        requestMap.put("type", type);
        Observable result = mApiUser.workOrderList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取类型型号列表 根据类型ID
    public void getClassifyProjectList(ProgressSubscriber subscriber, int classifyId) {
        RequestMap requestMap = getRequestMap();
        // classifyId is the one filter key.
        requestMap.put("classifyId", classifyId);
        Observable result = mApiUser.getClassifyProjectList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 工人申请耗材
    public void applyConsumable(ProgressSubscriber subscriber, List<ClApplyEntity> clApplyEntities) {
        // A whole list is converted into one body, so several applications go in a single request.
        // Nothing here rejects an empty or null list.
        Observable result = mApiUser.applyConsumable(new RequestJsonConverter().convert(clApplyEntities));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取订单耗材申请列表
    public void getOrderApplyConsumableList(ProgressSubscriber subscriber, int orderId, Integer status) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("orderId", orderId);
        // status is boxed, so null may be passed alongside the required orderId.
        requestMap.put("status", status);
        Observable result = mApiUser.getOrderApplyConsumableList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 工人提交订单完成
    public void submitFinish(ProgressSubscriber subscriber, FixOrderEntity fixOrderEntity) {
        getRequestMap();
        // The FixOrderEntity is converted directly, as in createOrder.
        Observable result = mApiUser.submitFinish(new RequestJsonConverter().convert(fixOrderEntity));
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取维修订单可以接单的工人列表
    public void bxOrderWorkerUserList(ProgressSubscriber subscriber, double latitude, double longitude) {
        RequestMap requestMap = getRequestMap();
        // Position comes from the arguments here rather than SpUtils, so callers can ask about any
        // point.
        requestMap.put("latitude", latitude);
        requestMap.put("longitude", longitude);
        Observable result = mApiUser.bxOrderWorkerUserList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 获取余额变动记录列表
    public void getBalanceLogList(ProgressSubscriber subscriber, Integer eventType, int page, int pageSize) {
        RequestMap requestMap = getRequestMap();
        // eventType is an Integer and comes first, ahead of the paging keys; a caller may pass
        // null for it.
        requestMap.put("eventType", eventType);
        requestMap.put("page", page);
        requestMap.put("pageSize", pageSize);
        Observable result = mApiUser.getBalanceLogList(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 删除耗材
    public void delConsumable(ProgressSubscriber subscriber, int id) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("id", id);
        // Removes by id; confirmConsumable sends the identical map to a different ApiUser method.
        Observable result = mApiUser.delConsumable(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 确认耗材
    public void confirmConsumable(ProgressSubscriber subscriber, int id) {
        RequestMap requestMap = getRequestMap();
        requestMap.put("id", id);
        // Same single id key as delConsumable.
        Observable result = mApiUser.confirmConsumable(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }

    // 删除用户
    public void delUser(ProgressSubscriber subscriber) {
        RequestMap requestMap = getRequestMap();
        // Sends an empty map; nothing in it names the user, and this method adds no confirmation
        // step of its own.
        Observable result = mApiUser.delUser(requestMap.getMap());
        RXJavaUtil.toSubscribe(result, subscriber);
    }


    /**
     * Exists only to hold INSTANCE, so HttpHelperUser is constructed when getInstance first reads
     * it rather than when the outer class loads.
     */
    private static class SingletonHolder {
        private static final HttpHelperUser INSTANCE = new HttpHelperUser();
    }
}
