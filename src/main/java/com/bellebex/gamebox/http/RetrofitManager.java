/*
 * Single shared entry point for backend calls. getInstance lazily builds one OkHttpClient and the
 * Retrofit ApiService on top of it. Each public method passes its params to the matching
 * ApiService method and hands the Observable, with the caller's observer, to toSubscribe.
 * UploadSingleFile skips Retrofit and builds a plain multipart call on the same client.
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
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口。每个接口方法把 FieldMapUtils 生成的表单 POST 给服务器，
 * 在 io 线程请求、在主线程回调观察者；任何错误都先转换成 ApiException 再交给观察者。
 */
public class RetrofitManager {
    //游戏盒子后台地址
    public static final String BASE_URL = "http://api.gamebox.example/";

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile RetrofitManager instance;

    /**
     * Shared by Retrofit and UploadSingleFile, so both use the same default client settings and
     * connection pool.
     */
    private final OkHttpClient okHttpClient;
    private final ApiService apiService;

    private RetrofitManager() {
        okHttpClient = new OkHttpClient.Builder().build();
        // The Gson converter maps response bodies to the declared bean types, and the RxJava2
        // adapter lets ApiService methods return Observable.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public static RetrofitManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from each building one.
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    //io 线程请求，错误转换成 ApiException，主线程回调
    private <T> void toSubscribe(Observable<T> observable, Observer<T> observer) {
        // onErrorResumeNext sits before observeOn, so errors are converted on the background side
        // and the observer's onError receives only ApiException, on the main thread.
        observable.subscribeOn(Schedulers.io())
                .onErrorResumeNext((Throwable e) -> Observable.error(toApiException(e)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private static ApiException toApiException(Throwable e) {
        // Errors that were already converted pass through unchanged.
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof HttpException) {
            // A non-2xx status keeps its number as the code, so a 404 gives code 404 and a message
            // that includes 404.
            int code = ((HttpException) e).code();
            return new ApiException(code, "服务器异常(" + code + ")", e);
        }
        //MalformedJsonException 是 IOException，要在网络错误之前判断
        if (e instanceof JsonParseException || e instanceof MalformedJsonException) {
            return new ApiException(ApiException.PARSE_ERROR, "数据解析错误", e);
        }
        // SocketTimeoutException is also an IOException, so this check must come before the
        // general network check or timeouts would be reported as connection failures.
        if (e instanceof SocketTimeoutException) {
            return new ApiException(ApiException.TIMEOUT_ERROR, "网络连接超时，请稍后重试", e);
        }
        if (e instanceof IOException) {
            return new ApiException(ApiException.NETWORK_ERROR, "网络连接失败，请检查网络", e);
        }
        // Anything else, such as a runtime exception raised inside the chain, becomes UNKNOWN with
        // the original kept as the cause.
        return new ApiException(ApiException.UNKNOWN, "未知错误", e);
    }

    //极光推送 AppKey
    public void ObtainJPushKey(CustomObserver<JPushKeyBean> observer, HashMap<String, Object> params) {
        // Like every call below, this only forwards the observer and params; the action that picks
        // the server operation must already be in params.
        toSubscribe(apiService.obtainJPushKey(params), observer);
    }

    //用户协议、隐私政策
    public void ObtainProtocol(CustomObserver<ProtocolBean> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.obtainProtocol(params), observer);
    }

    //获取短信验证码
    public void ObtainVCode(CustomObserver<BaseBean> observer, HashMap<String, Object> params) {
        // ObtainVCode, UserEdit, installCount and Collected all go through baseRequest and are
        // told apart by the server only through their params.
        toSubscribe(apiService.baseRequest(params), observer);
    }

    //验证码登录
    public void UserLogin(CustomObserver<UserInfoBean> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.userLogin(params), observer);
    }

    //搜索游戏
    public void SearchGames(CustomObserver<SearchBean> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.searchGames(params), observer);
    }

    //游戏分类标签
    public void ObtainLabelList(CustomObserver<LabelBean> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.obtainLabelList(params), observer);
    }

    //标签下的游戏
    public void ObtainLabelGameList(CustomObserver<LabelGameBean> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.obtainLabelGameList(params), observer);
    }

    //我的收藏、我玩过的游戏列表
    public void GamesCollected(Observer<HttpResult<GameBean<HomeItem>>> observer, HashMap<String, Object> params) {
        // Accepts a plain Observer, so the caller handles errors itself, though they still arrive
        // as ApiException on the main thread.
        toSubscribe(apiService.gamesCollected(params), observer);
    }

    //修改昵称、头像
    public void UserEdit(CustomObserver<BaseBean> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.baseRequest(params), observer);
    }

    //检测版本更新
    public void CheckUpdateVersion(CustomObserver<UpdateVersionBean> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.checkUpdateVersion(params), observer);
    }

    //安装、启动统计
    public void installCount(CustomObserver<BaseBean> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.baseRequest(params), observer);
    }

    //游戏点击、下载统计
    public void GameClickCount(Observer<HttpResult<Object>> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.gameClickCount(params), observer);
    }

    //客服信息
    public void AssistantInfo(Observer<HttpResult<AssistantBean>> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.assistantInfo(params), observer);
    }

    //游戏详情
    public void ObtainGameDetail(CustomObserver<GameDetailBean> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.obtainGameDetail(params), observer);
    }

    //收藏/取消收藏、记录游玩
    public void Collected(CustomObserver<BaseBean> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.baseRequest(params), observer);
    }

    //专属推荐码
    public void ObtainRecommendCode(CustomObserver<RecommendCodeBean> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.obtainRecommendCode(params), observer);
    }

    //游戏下载地址
    public void DownLoadGame(Observer<HttpResult<DownLoadBean>> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.downLoadGame(params), observer);
    }

    //个人中心的用户信息
    public void ObtainUserInfo(CustomObserver<UserInfoBeanForRefresh> observer, HashMap<String, Object> params) {
        toSubscribe(apiService.obtainUserInfo(params), observer);
    }

    /**
     * 上传单个文件：以 multipart 表单（字段名 file）POST 到 url。
     *
     * @return 尚未执行的请求，由调用方 enqueue，回调在 OkHttp 的线程
     */
    public Call UploadSingleFile(String url, String filePath, String mimeType) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(mimeType), file))
                .build();
        // url is used as given, not resolved against BASE_URL; OkHttp throws
        // IllegalArgumentException here if it is not a valid http or https URL.
        Request request = new Request.Builder().url(url).post(body).build();
        // The returned Call has not run yet and can be executed or enqueued only once.
        return okHttpClient.newCall(request);
    }
}
