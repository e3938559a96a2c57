/*
 * Retrofit interface that describes each backend call as a form-encoded POST to the same relative
 * path, with the form fields passed in as a map. Each method returns an RxJava Observable that
 * Retrofit's Gson converter fills with the declared response type. RetrofitManager creates the
 * implementation and subscribes to it. Because the path never changes, the action entry in the map
 * decides what the server does, and several RetrofitManager calls share baseRequest for that
 * reason.
 */
package com.bellebex.gamebox.http;

import com.bellebex.gamebox.bean.AssistantBean;
import com.bellebex.gamebox.bean.BaseBean;
import com.bellebex.gamebox.bean.DownLoadBean;
import com.bellebex.gamebox.bean.GameBean;
import com.bellebex.gamebox.bean.GameDetailBean;
import com.bellebex.gamebox.bean.HomeItem;
import com.bellebex.gamebox.bean.HttpResult;
import com.bellebex.gamebox.bean.JPushKeyBean;
import com.bellebex.gamebox.bean.LabelBean;
import com.bellebex.gamebox.bean.LabelGameBean;
import com.bellebex.gamebox.bean.ProtocolBean;
import com.bellebex.gamebox.bean.RecommendCodeBean;
import com.bellebex.gamebox.bean.SearchBean;
import com.bellebex.gamebox.bean.UpdateVersionBean;
import com.bellebex.gamebox.bean.UserInfoBean;
import com.bellebex.gamebox.bean.UserInfoBeanForRefresh;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 游戏盒子接口。所有请求都以表单 POST 到同一个地址，服务器按表单里的 action 分派；
 * 这里每种返回类型一个方法。
 */
public interface ApiService {

    //接口地址，相对于 RetrofitManager.BASE_URL
    String API_PATH = "api.php";

    /**
     * Retrofit turns each map entry into one form field using the value's string form, and fails
     * the call when a key or value is null.
     */
    @FormUrlEncoded
    @POST(API_PATH)
    Observable<JPushKeyBean> obtainJPushKey(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(API_PATH)
    Observable<ProtocolBean> obtainProtocol(@FieldMap Map<String, Object> params);

    /**
     * Shared by every action whose reply only needs the BaseBean fields; the calls differ only in
     * the params they send.
     */
    @FormUrlEncoded
    @POST(API_PATH)
    Observable<BaseBean> baseRequest(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(API_PATH)
    Observable<UserInfoBean> userLogin(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(API_PATH)
    Observable<SearchBean> searchGames(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(API_PATH)
    Observable<LabelBean> obtainLabelList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(API_PATH)
    Observable<LabelGameBean> obtainLabelGameList(@FieldMap Map<String, Object> params);

    /**
     * Unlike most methods here, the reply is read through the generic HttpResult wrapper, with the
     * game list as its payload.
     */
    @FormUrlEncoded
    @POST(API_PATH)
    Observable<HttpResult<GameBean<HomeItem>>> gamesCollected(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(API_PATH)
    Observable<UpdateVersionBean> checkUpdateVersion(@FieldMap Map<String, Object> params);

    /**
     * With Object as the payload type, Gson fills the payload with its default maps, lists,
     * strings, numbers and booleans rather than a specific bean.
     */
    @FormUrlEncoded
    @POST(API_PATH)
    Observable<HttpResult<Object>> gameClickCount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(API_PATH)
    Observable<HttpResult<AssistantBean>> assistantInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(API_PATH)
    Observable<GameDetailBean> obtainGameDetail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(API_PATH)
    Observable<RecommendCodeBean> obtainRecommendCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(API_PATH)
    Observable<HttpResult<DownLoadBean>> downLoadGame(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(API_PATH)
    Observable<UserInfoBeanForRefresh> obtainUserInfo(@FieldMap Map<String, Object> params);
}
