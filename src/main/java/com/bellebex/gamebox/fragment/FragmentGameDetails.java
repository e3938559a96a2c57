/*
 * Shows the detail screen for one game and runs its download, install and open button. A sticky
 * bus event supplies gameId, and each onResume fetches the game's detail from the server. The
 * first successful response fills the header, stars, welfare badge and tabs. Later responses only
 * resync the collect heart. The button's state is kept as its own text ("下载", "安装", "打开") and as a
 * GameDownloadBean stored as JSON in SPUtils under the game id. DownloadManager cursor queries, a
 * 100 ms Handler polling loop, a download-complete bus event and package add/remove broadcasts all
 * move the button between those states.
 */
package com.bellebex.gamebox.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.base.BaseApplication;
import com.bellebex.gamebox.base.BaseFragment;
import com.bellebex.gamebox.bean.AssistantBean;
import com.bellebex.gamebox.bean.BaseBean;
import com.bellebex.gamebox.bean.DownLoadBean;
import com.bellebex.gamebox.bean.GameDetailBean;
import com.bellebex.gamebox.bean.GameDownloadBean;
import com.bellebex.gamebox.bean.HomeItem;
import com.bellebex.gamebox.bean.HttpResult;
import com.bellebex.gamebox.bean.ParamBean;
import com.bellebex.gamebox.bean.RecommendCodeBean;
import com.bellebex.gamebox.bean.VipBean;
import com.bellebex.gamebox.diafrg.CustomerDiaFrg;
import com.bellebex.gamebox.diafrg.WelfareDiaFrg;
import com.bellebex.gamebox.diafrg.WelfareOrCustomerDiaFrg;
import com.bellebex.gamebox.http.ApiException;
import com.bellebex.gamebox.http.CustomObserver;
import com.bellebex.gamebox.http.RetrofitManager;
import com.bellebex.gamebox.http.UpdateVersion;
import com.bellebex.gamebox.ui.LoginActivity;
import com.bellebex.gamebox.ui.TBSWebViewActivity;
import com.bellebex.gamebox.utils.Constant;
import com.bellebex.gamebox.utils.DialogUtils;
import com.bellebex.gamebox.utils.FieldMapUtils;
import com.bellebex.gamebox.utils.FileUtil;
import com.bellebex.gamebox.utils.LogUtils;
import com.bellebex.gamebox.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

//游戏详情
public class FragmentGameDetails extends BaseFragment implements View.OnClickListener {
    /**
     * Action code that SendGameInfo reports when a download starts; initData reports "1" for
     * simply viewing the game.
     */
    private final String GAME_DOWNLOAD = "2";
    private Constant constant;
    private GameDownloadBean gameDownloadBean;
    private File downloadGameFile;
    private HomeItem homeItem;
    /**
     * Set by getGameId from the sticky bus event. It is the SPUtils key for this game's download
     * record and is sent in every request, so initData and requestGameDetail need it to be set
     * already.
     */
    private String gameId = "";
    /**
     * Registered in onStart and unregistered in onDestroy, so install and uninstall broadcasts can
     * change the button while this screen exists.
     */
    private final MyIntentReceiver receiver = new MyIntentReceiver();

    private String tag;
    private String type;
    /**
     * Stays null until the first successful detail response; onClick ignores every click while it
     * is null.
     */
    private GameDetailBean.DataDTO.DetailDTO detailGameBean;
    private String agent_code;
    /**
     * False makes the next detail response render the whole screen. initDataForDetails sets it to
     * true, so later onResume refreshes only update the heart and do not add tabs and child
     * fragments a second time.
     */
    private boolean onlyRefreshUserCollect = false;
    private String giftDetailStr;
    private File downLoadfile;
    private File pathFile;
    private FrameLayout tab_detail;
    private FrameLayout tab_price;
    private TabLayout tablayout;
    private Button btn_download;
    private Button btn_clean;
    private ProgressBar prg_down;
    private RelativeLayout rlt_down;
    private TextView tv_down_process;
    private RelativeLayout detail_gift;
    private RelativeLayout detail_kefu;
    private ImageView xq_game_icon;
    private TextView xq_game_title;
    private TextView xq_game_intro;
    private TextView tv_label_one;
    private View v_label_splint_line;
    private TextView tv_label_two;
    private TextView tv_welfare;
    private TextView tv_welfare_unit;
    private TextView tv_broadcast;
    private ImageView iv_rebate_bg;
    //评价星级
    private ImageView star_one;
    private ImageView star_two;
    private ImageView star_three;
    private TextView kefu_round;
    private TextView gift_round;
    private ImageView collect_heart;
    private Button btn_recharge;
    //收藏
    private TextView tv_collect;
    /**
     * Index i holds the view for star i+1, so initDataForDetails can select the first N entries
     * for a rating of N.
     */
    private final List<View> starViews = new ArrayList<>();
    /**
     * -1 means the total size has not been read yet. queryDownloadManagerProcess caches the first
     * real value for this fragment instance.
     */
    private float totalDownSize = -1;//文件总大小
    /**
     * Comes from the stored record in initData or from the download started in requestDownUrl. The
     * progress and status queries filter on it.
     */
    private long downloadId = 0;//下载任务id
    //下载管理器
    private DownloadManager downloadManager;
    /**
     * One Query object is reused by every cursor lookup, and each lookup resets its id filter just
     * before it queries.
     */
    private DownloadManager.Query query;



    @Override
    protected int setView() {
        return R.layout.fragemnt_game_details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate lets the sticky game_detail_id event set gameId early, before
        // the data loading that depends on it.
        BusUtils.register(this);
    }

    @Override
    protected void initView(View view) {
        tab_detail = view.findViewById(R.id.tab_detail_frame);
        tab_price = view.findViewById(R.id.tab_price_frame);
        tablayout = view.findViewById(R.id.gamepg_tab);
        btn_download = view.findViewById(R.id.game_download);
        btn_recharge = view.findViewById(R.id.btn_recharge);
        btn_clean = view.findViewById(R.id.btn_clean);
        prg_down = view.findViewById(R.id.prg_down);
        rlt_down = view.findViewById(R.id.rlt_down);
        tv_down_process = view.findViewById(R.id.tv_down_process);
        detail_gift = view.findViewById(R.id.detail_gift);
        detail_kefu = view.findViewById(R.id.detail_kefu);
        xq_game_icon = view.findViewById(R.id.xq_game_icon);
        xq_game_title = view.findViewById(R.id.xq_game_title);
        xq_game_intro = view.findViewById(R.id.xq_game_intro);
        tv_label_one = view.findViewById(R.id.tv_label_one);
        tv_label_two = view.findViewById(R.id.tv_label_two);
        tv_welfare = view.findViewById(R.id.tv_welfare);
        tv_welfare_unit = view.findViewById(R.id.tv_welfare_unit);
        tv_broadcast = view.findViewById(R.id.tv_broadcast);
        iv_rebate_bg = view.findViewById(R.id.iv_rebate_bg);
        v_label_splint_line = view.findViewById(R.id.v_label_splint_line);
        star_one = view.findViewById(R.id.star_one);
        star_two = view.findViewById(R.id.star_two);
        star_three = view.findViewById(R.id.star_three);
        kefu_round = view.findViewById(R.id.kefu_round);
        gift_round = view.findViewById(R.id.gift_round);
        collect_heart = view.findViewById(R.id.collect_heart);
        tv_collect = view.findViewById(R.id.tv_collect);
        // This fragment handles all six clickable views in onClick, telling them apart by view id.
        detail_kefu.setOnClickListener(this);
        detail_gift.setOnClickListener(this);
        collect_heart.setOnClickListener(this);
        btn_download.setOnClickListener(this);
        btn_clean.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        //评价星星集合
        starViews.add(star_one);
        starViews.add(star_two);
        starViews.add(star_three);
    }

    @Override
    protected void initData() {
        constant = new Constant(mActivity);
        agent_code = constant.getAgentCode();
        query = new DownloadManager.Query();
        downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty string means this game has no stored download record, so the button keeps its
        // layout text.
        String gameDownloadBeanStr = SPUtils.getInstance().getString(gameId);
        if (!TextUtils.isEmpty(gameDownloadBeanStr)) {
            gameDownloadBean = GsonUtils.fromJson(gameDownloadBeanStr, GameDownloadBean.class);
            downloadId = gameDownloadBean.getDownloadId();
            // If the stored package is installed, the button offers to open the game and the
            // download state is not checked.
            if (constant.isAppInstalled(gameDownloadBean.getPkgName())) {
                btn_download.setText("打开");
            } else {
                // The status query uses the downloadId just restored from the record.
                if (queryDownloadManagerStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                    // A download that finished while this screen was closed has no package name
                    // yet, so the name is read from the APK and saved before the installed check.
                    if (TextUtils.isEmpty(gameDownloadBean.getPkgName())) {
                        String pkgName = queryDownloadManagerPkgName(gameDownloadBean.getDownloadId());
                        gameDownloadBean.setPkgName(pkgName);
                        SPUtils.getInstance().put(gameId, GsonUtils.toJson(gameDownloadBean));
                        if (constant.isAppInstalled(gameDownloadBean.getPkgName())) {
                            btn_download.setText("打开");
                        } else {
                            btn_download.setText("安装");
                            btn_clean.setVisibility(View.VISIBLE);
                        }
                    } else {
                        btn_download.setText("安装");
                        btn_clean.setVisibility(View.VISIBLE);
                    }
                } else if (queryDownloadManagerStatus() == DownloadManager.STATUS_RUNNING) {
                    mHandler.sendEmptyMessage(1);
                    btn_download.setVisibility(View.GONE);
                    rlt_down.setVisibility(View.VISIBLE);
                }
            }


        }
        // Reports that the game was viewed.
        SendGameInfo("1");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume means a return from LoginActivity or another screen updates
        // the collect state.
        requestGameDetail();
    }

    @BusUtils.Bus(tag = "game_detail_id", sticky = true)
    public void getGameId(String gameId) {
        this.gameId = gameId;
    }

    //点击统计
    private void SendGameInfo(String action) {
        // Statistics call only: the result is logged, errors are ignored and the subscription is
        // not tracked.
        ParamBean mGameClickBean = new ParamBean();
        mGameClickBean.setAgent_code(agent_code);
        mGameClickBean.setGame_id(gameId);
        mGameClickBean.setUsername(Constant.getUserName());
        mGameClickBean.setToken(Constant.getToken());
        mGameClickBean.setGame_action(action);
        HashMap<String, Object> params = FieldMapUtils.getRequestBody(mGameClickBean, Constant.GAME_COUNT);
        RetrofitManager.getInstance().GameClickCount(new Observer<HttpResult<Object>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(HttpResult<Object> result) {
                int ret = result.getRet();
                LogUtils.e(result.getMsg() + ret);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, params);
    }

    //获取客服信息
    public void requestAssistant(String agent_code) {
        ParamBean mParamBean = new ParamBean();
        mParamBean.setAgent_code(agent_code);
        HashMap<String, Object> params = FieldMapUtils.getRequestBody(mParamBean, Constant.GET_CONTACT);
        RetrofitManager.getInstance().AssistantInfo(new Observer<HttpResult<AssistantBean>>() {

            private AssistantBean assistantBean;
            private View dialogView;

            @Override
            public void onSubscribe(Disposable d) {
                // Tracked under this fragment's string key so the base class can dispose it
                // together with the other requests.
                addDisposables(FragmentGameDetails.this.toString(), d);
            }

            @Override
            public void onNext(HttpResult<AssistantBean> result) {
                assistantBean = result.getData();
            }

            @Override
            public void onError(Throwable e) {
                ApiException apiException = (ApiException) e;
                LogUtils.e(apiException.getCode() + apiException.getDisplayMessage());
            }

            // The dialog is built only in onComplete. Under the RxJava contract a request that
            // ends in onError never reaches onComplete, so failures show no dialog.
            @Override
            public void onComplete() {
                dialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_layout, null);
                // The dialog text is HTML, and "<br>" separates the contact number from the
                // working hours.
                new WelfareOrCustomerDiaFrg().setWelFareContent("联系客服:<br>" + assistantBean.getKf_number() +
                        "<br><br><br>工作时间：<br>" + assistantBean.getKf_time()).show(getChildFragmentManager(), "客服弹窗");

            }
        }, params);
    }

    //请求游戏详情
    private void requestGameDetail() {
        // Cloning lets game_id be added without writing into the map that getNormalParamsMap
        // returns.
        HashMap<String, Object> normalParams = (HashMap<String, Object>) new Constant(getContext()).getNormalParamsMap().clone();
        normalParams.put("game_id", gameId);
        HashMap<String, Object> params = FieldMapUtils.getRequestBody(new Constant(getContext()).getAgentCode(), Constant.GAME_DETAIL, normalParams, "");

        RetrofitManager.getInstance().ObtainGameDetail(new CustomObserver<GameDetailBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposables(FragmentGameDetails.this.toString(), d);
            }

            @Override
            public void SpecificHandle(GameDetailBean bean) {
                // A ret of 0 means success; any other value shows the server's message as a toast.
                if (bean.getRet() == 0) {
                    detailGameBean = bean.getData().getDetail();
                    if (detailGameBean != null) {
                        // The first detail renders the full screen; later ones only set the heart
                        // from the collect flag.
                        if (!onlyRefreshUserCollect) {
                            initDataForDetails(detailGameBean);
                        } else {
                            boolean currentGameIsCollect = detailGameBean.getCollect() != 0;
                            collect_heart.setSelected(currentGameIsCollect);
                        }
                    }
                } else {
                    ToastUtil.getInstance().showShort(bean.getMsg());
                }
            }
        }, params);

    }

    private void initDataForDetails(GameDetailBean.DataDTO.DetailDTO detailGameBean) {
        // Set before anything else so that every later detail response takes the light refresh
        // path.
        onlyRefreshUserCollect = true;
        String rebate = detailGameBean.getRebate();
        String discount = detailGameBean.getDiscount();
        type = detailGameBean.getType();
        giftDetailStr = detailGameBean.getGiftDetail();
        LogUtils.e("gift" + giftDetailStr);

        // Any nonzero collect value counts as collected; the heart is selected and the label then
        // offers to cancel.
        boolean currentGameIsCollect = detailGameBean.getCollect() != 0;
        collect_heart.setSelected(currentGameIsCollect);
        tv_collect.setText(currentGameIsCollect ? "取消收藏" : "收藏");

        String vipOpen = detailGameBean.getVipOpen();


        // The rating is expected to be 0 to 3, one view per star. For example, "2" selects
        // star_one and star_two and leaves star_three unselected.
        int stars = Integer.parseInt(detailGameBean.getStars());
        for (int i = 0; i < stars; i++) {
            starViews.get(i).setSelected(true);
        }
        List<VipBean> vipBeans = null;
        // vipOpen is a JSON array of VipBean; only its first element is used later to decide the
        // VIP tab.
        if (!vipOpen.isEmpty()) {
            vipBeans = new Gson().fromJson(vipOpen, new TypeToken<List<VipBean>>() {
            }.getType());

        }
        xq_game_title.setText(detailGameBean.getName());
        // With no tags, the first label and divider are hidden and label two is anchored under the
        // title at its left edge. Otherwise label two sits right of the divider with a 4dp margin.
        if (detailGameBean.getTag().size() <= 0) {
            tv_label_one.setVisibility(View.GONE);
            v_label_splint_line.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftToLeft = R.id.xq_game_title;
            layoutParams.topToBottom = R.id.xq_game_title;
            layoutParams.bottomToTop = R.id.xq_game_intro;
            tv_label_two.setLayoutParams(layoutParams);
        } else {
            tv_label_one.setVisibility(View.VISIBLE);
            v_label_splint_line.setVisibility(View.VISIBLE);
            tv_label_one.setText(detailGameBean.getTag().get(0).getName());
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftToRight = R.id.v_label_splint_line;
            layoutParams.topToBottom = R.id.xq_game_title;
            layoutParams.bottomToTop = R.id.xq_game_intro;
            layoutParams.leftMargin = SizeUtils.dp2px(4f);
            tv_label_two.setLayoutParams(layoutParams);
        }

        // A discount takes priority over a rebate, and empty or "0" means none. Discount "8" shows
        // "8" with "折"; rebate "30" shows "30%" with "返".
        boolean vipWelfareOpen = false;
        if (!TextUtils.isEmpty(discount) && !"0".equals(discount)) {
            tv_welfare.setText(discount);
            tv_welfare_unit.setText("折");
            vipWelfareOpen = true;
        } else if (!TextUtils.isEmpty(rebate) && !"0".equals(rebate)) {
            tv_welfare.setText(rebate + "%");
            tv_welfare_unit.setText("返");
            vipWelfareOpen = true;
        }
        // With neither welfare value, the badge, label two and the recharge button are all hidden.
        if (!vipWelfareOpen) {
            tv_label_two.setVisibility(View.GONE);
            iv_rebate_bg.setVisibility(View.GONE);
            tv_welfare.setVisibility(View.GONE);
            tv_welfare_unit.setVisibility(View.GONE);
            btn_recharge.setVisibility(View.GONE);
        } else {
            tv_label_two.setVisibility(View.VISIBLE);
            iv_rebate_bg.setVisibility(View.VISIBLE);
            tv_welfare.setVisibility(View.VISIBLE);
            tv_welfare_unit.setVisibility(View.VISIBLE);
            btn_recharge.setVisibility(View.VISIBLE);
        }
        tv_broadcast.setText(detailGameBean.getOpenTime());
        xq_game_intro.setText(detailGameBean.getIntro());
        //根据type显示福利礼包提示
        if ("1".equals(type)) {
            if (!TextUtils.isEmpty(detailGameBean.getZqFuli())) {
                gift_round.setVisibility(View.VISIBLE);
            }
        } else {
            if (!giftDetailStr.isEmpty()) {
                gift_round.setVisibility(View.VISIBLE);
            }
        }

        // Glide's RoundedCorners radius is in pixels, so the icon corners are 40 px whatever the
        // screen density.
        Glide.with(this).load(detailGameBean.getIcon()).apply(RequestOptions.bitmapTransform(new RoundedCorners(40))).into(xq_game_icon);
        // Posted sticky, so a subscriber that registers after this call still receives the detail.
        BusUtils.postSticky("game_detail", detailGameBean);
        VipBean vipBean = null;
        if (vipBeans != null && !vipBeans.isEmpty()) {
            vipBean = vipBeans.get(0);
        }
        // Passes the first VIP entry, or null when the list is missing or empty.
        initFragment(detailGameBean.getImgs(), vipBean, detailGameBean.getOpenClose());
    }


    //初始化Fragment
    private void initFragment(String imgs, VipBean vipBean, String openClose) {
        // Both child fragments are always added to their own frames; frame visibility alone
        // decides which one shows.
        Fragment vipFragment = PriceFragment.newInstance("price");
        Fragment tabDetailFragment = TabDetailFragment.newInstance("detail");
        ArrayList<String> titles = new ArrayList<>();
        titles.clear();
        // The detail tab appears when there are images or open/close text. The VIP tab appears
        // when the first VIP entry has a level. When both appear, the second block briefly shows
        // the price frame.
        if (!imgs.isEmpty() || !openClose.isEmpty()) {
            titles.add(getString(R.string.detail));
            tablayout.addTab(tablayout.newTab().setText(R.string.detail));
            tab_detail.setVisibility(View.VISIBLE);
            tab_price.setVisibility(View.GONE);
        }
        if (vipBean != null && !vipBean.getLavel().isEmpty()) {
            titles.add(getString(R.string.VIP_form));
            tablayout.addTab(tablayout.newTab().setText(R.string.VIP_form));
            tab_detail.setVisibility(View.GONE);
            tab_price.setVisibility(View.VISIBLE);
        }
        FragmentTransaction childFragmentTransaction = getChildFragmentManager().beginTransaction();
        //开启一个事务
        if (childFragmentTransaction != null) {

            childFragmentTransaction.add(R.id.tab_detail_frame, tabDetailFragment);
            childFragmentTransaction.add(R.id.tab_price_frame, vipFragment);
            childFragmentTransaction.commit();
        }
        // TabLayout selects the first tab added. With both tabs present, tab 0 is the detail tab,
        // so this check switches back to the detail frame. With no tabs, tab is null and the
        // frames keep their visibility.
        TabLayout.Tab tab = tablayout.getTabAt(0);
        if (tab != null && tab.isSelected() && Objects.equals(tab.getText(), getString(R.string.detail))) {
            tab_detail.setVisibility(View.VISIBLE);
            tab_price.setVisibility(View.GONE);
        }
        if (tab != null && tab.isSelected() && Objects.equals(tab.getText(), getString(R.string.VIP_form))) {
            tab_detail.setVisibility(View.GONE);
            tab_price.setVisibility(View.VISIBLE);
        }
        // Tabs are matched by their literal titles, so these strings must equal the text of
        // R.string.detail and R.string.VIP_form for switching to work.
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (Objects.equals(tab.getText(), "详情")) {
                    tab_detail.setVisibility(View.VISIBLE);
                    tab_price.setVisibility(View.GONE);
                }
                if (tab.getText().equals("VIP价格表")) {
                    tab_detail.setVisibility(View.GONE);
                    tab_price.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (Objects.equals(tab.getText(), "详情")) {
                    tab_detail.setVisibility(View.GONE);
                }
                if (tab.getText().equals("VIP价格表")) {
                    tab_price.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (Objects.equals(tab.getText(), "详情")) {
                    tab_detail.setVisibility(View.VISIBLE);
                    tab_price.setVisibility(View.GONE);
                }
                if (tab.getText().equals("VIP价格表")) {
                    tab_detail.setVisibility(View.GONE);
                    tab_price.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (detailGameBean == null) {
            return;
        }
        switch (v.getId()) {
            // The recharge and customer-service views act the same way. With neither QQ nor WeChat
            // on the game, the agent's contact details are fetched from the server; otherwise the
            // game's own contacts are shown.
            case R.id.btn_recharge:
                if (TextUtils.isEmpty(detailGameBean.getQq()) && TextUtils.isEmpty(detailGameBean.getWx())) {
                    requestAssistant(agent_code);
                } else {
                    new CustomerDiaFrg().setParam(detailGameBean.getQq(), detailGameBean.getWx(), "").show(getChildFragmentManager(), "客服弹窗");
                }
                break;
            case R.id.btn_clean:
                // DownloadManager.remove also deletes any downloaded file. The stored record is
                // then dropped, so the next initData finds nothing for this game.
                downloadManager.remove(gameDownloadBean.getDownloadId());
                SPUtils.getInstance().remove(gameId);
                btn_clean.setVisibility(View.GONE);
                btn_download.setText("下载");
                break;
            case R.id.detail_kefu:
                if (TextUtils.isEmpty(detailGameBean.getQq()) && TextUtils.isEmpty(detailGameBean.getWx())) {
                    requestAssistant(agent_code);
                } else {
                    new CustomerDiaFrg().setParam(detailGameBean.getQq(), detailGameBean.getWx(), "").show(getChildFragmentManager(), "客服弹窗");
                }
                break;
            case R.id.detail_gift:
                // For game id "117", the gift view shows a recommendation code instead of gift
                // content.
                if ("117".equals(gameId)) {
                    requestRecommendCode();
                    return;
                }
                if ("1".equals(type)) {
                    // For type "1", the welfare link opens in TBSWebViewActivity; other types show
                    // the gift text in a dialog.
                    if (!TextUtils.isEmpty(detailGameBean.getZqFuli())) {
                        String zqFuli = detailGameBean.getZqFuli();
                        if (!zqFuli.isEmpty()) {
                            Intent intent = new Intent(mActivity, TBSWebViewActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("title", "福利活动");
                            intent.putExtra("url", zqFuli);
                            startActivity(intent);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(giftDetailStr)) {
                        new WelfareDiaFrg().setWelFareContent(giftDetailStr).show(getChildFragmentManager(), "福利弹窗");
                    }
                }


                break;
            case R.id.collect_heart:
                // A non-empty user name is the login check. Without it, the heart opens
                // LoginActivity and no request is sent.
                if (!Constant.getUserName().isEmpty()) {
                    requestService(agent_code, gameId, Constant.COLLECT_GAME, true);
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
                break;
            case R.id.game_download:
                initBtnText();
                break;
        }
    }

    //初始化下载按钮文字
    private void initBtnText() {
        // The button's current text is the only state consulted here, and each text has its own
        // branch.
        if (btn_download.getText().equals("打开")) {
            // Re-reads the stored record, because the receiver and the completion handler may have
            // updated its package name since it was loaded.
            gameDownloadBean = GsonUtils.fromJson(SPUtils.getInstance().getString(gameId), GameDownloadBean.class);
            if (constant.isAppInstalled(gameDownloadBean.getPkgName())) {
                try {
                    // Any exception from building or starting the launch intent is caught and
                    // shown as a toast.
                    Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage(gameDownloadBean.getPkgName());
                    mActivity.startActivity(launchIntent);
                    // The play record is sent only when user info with data exists.
                    if (BaseApplication.getInstance().getUserInfo() != null && BaseApplication.getInstance().getUserInfo().getData() != null) {
                        requestService(agent_code, gameId, Constant.MY_PLAY, false);
                    }

                } catch (Exception e) {
                    Toast.makeText(mActivity, "请先安装app", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (downLoadfile != null) {
                    UpdateVersion.installApk(mActivity, downLoadfile);
                } else {
                    btn_download.setText("下载");
                }
            }
        } else if (btn_download.getText().equals("下载")) {
            // Reports the download action, swaps the button for the progress row, and then asks
            // the server for the URL.
            SendGameInfo(GAME_DOWNLOAD);
            Toast.makeText(mActivity, "下载中", Toast.LENGTH_SHORT).show();
            btn_download.setVisibility(View.GONE);
            rlt_down.setVisibility(View.VISIBLE);
            requestDownUrl();
        } else if (btn_download.getText().equals("安装")) {
            long downloadId = gameDownloadBean.getDownloadId();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                String uriStr = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String filePath = uriStr.replace("file://", "");
                File file = new File(filePath);

                FileUtil.installApk(getContext(), file);


            } else {
                btn_download.setText("下载");
            }
            cursor.close();
        }
    }

    //收藏&&我的游玩记录
    private void requestService(String agent_code, String game_id, String serviceType, boolean type) {
        // Shared by the collect toggle (type true) and the play record (type false); the UI
        // changes only for the collect toggle.
        HashMap<String, Object> normalParams = (HashMap<String, Object>) new Constant(getContext()).getNormalParamsMap().clone();
        normalParams.put("game_id", game_id);
        HashMap<String, Object> params = FieldMapUtils.getRequestBody(new Constant(getContext()).getAgentCode(), serviceType, normalParams, "");

        RetrofitManager.getInstance().Collected(new CustomObserver<BaseBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposables(FragmentGameDetails.this.toString(), d);
            }

            @Override
            public void SpecificHandle(BaseBean bean) {
                if (bean.getRet() == 0) {
                    if (type) {
                        // On success the heart is flipped locally instead of being read back from
                        // the server; the next detail refresh resyncs it.
                        collect_heart.setSelected(!collect_heart.isSelected());
                        String toastMsg = collect_heart.isSelected() ? "收藏成功" : "取消收藏成功";
                        tv_collect.setText(collect_heart.isSelected() ? "取消收藏" : "收藏");
                        ToastUtil.getInstance().showShort(toastMsg);
                    }

                } else {
                    ToastUtil.getInstance().showShort(bean.getMsg());
                }
            }
        }, params);
    }

    //获取推荐码
    private void requestRecommendCode() {
        // Always requests the code for game 117, the only game that reaches this method from
        // onClick.
        HashMap<String, Object> normalParams = (HashMap<String, Object>) new Constant(getContext()).getNormalParamsMap().clone();
        normalParams.put("game_id", "117");
        HashMap<String, Object> params = FieldMapUtils.getRequestBody(new Constant(getContext()).getAgentCode(), Constant.OBTAIN_RECOMMEND_CODE, normalParams, "");
        RetrofitManager.getInstance().ObtainRecommendCode(new CustomObserver<RecommendCodeBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposables(FragmentGameDetails.this.toString(), d);

            }

            @Override
            public void SpecificHandle(RecommendCodeBean bean) {
                if (bean.getRet() == 0) {
                    // The dialog shows the returned code, and the "<br>" breaks separate it from
                    // the offer text.
                    String content = "你的专属推荐码为: " + bean.getData().getDmsCode() + "<br><br><br>进入游戏输入推荐码,可获得价值188元超值礼物";

                    new WelfareDiaFrg().setWelFareContent(content).setTitle("推荐码").show(getChildFragmentManager(), "推荐码");
                } else {
                    ToastUtil.getInstance().showShort(bean.getMsg());
                }

            }
        }, params);

    }

    //注册监听安装或卸载
    @Override
    public void onStart() {
        super.onStart();
        // Package broadcasts carry a "package:" URI, so the filter must declare that data scheme
        // or it matches nothing.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        mActivity.registerReceiver(receiver, filter);
    }

    //内部类，监听应用安装或卸载的广播
    class MyIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no download record there is no package to compare against, so the broadcast is
            // ignored.
            if (gameDownloadBean == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String dataString = intent.getDataString();
                // The broadcast data looks like "package:<name>". It is matched by containment
                // against the stored name, so a record without a name never matches.
                if (!TextUtils.isEmpty(gameDownloadBean.getPkgName()) && dataString.contains(gameDownloadBean.getPkgName())) {
                    btn_download.setText("打开");
                    btn_clean.setVisibility(View.GONE);
                    // Stores the name without the "package:" prefix, so later isAppInstalled
                    // checks get a bare package name.
                    gameDownloadBean.setPkgName(dataString.replace("package:", ""));
                    SPUtils.getInstance().put(gameId, GsonUtils.toJson(gameDownloadBean));
                    LogUtils.e("安装了" + dataString);
                }
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String dataString = intent.getDataString();
                if (!TextUtils.isEmpty(gameDownloadBean.getPkgName()) && dataString.contains(gameDownloadBean.getPkgName())) {
                    btn_download.setText("下载");
                    btn_clean.setVisibility(View.GONE);
                    // Clearing the name keeps the download id but stops the record from counting
                    // as installed.
                    gameDownloadBean.setPkgName("");
                    SPUtils.getInstance().put(gameId, GsonUtils.toJson(gameDownloadBean));
                    LogUtils.e("卸载了" + dataString);
                }
            }
        }
    }

    public void requestDownUrl() {
        ParamBean mParamBean = new ParamBean();
        mParamBean.setAgent_code(agent_code);
        mParamBean.setGame_id(gameId);
        // The game type from the detail response is sent along with the game and agent ids.
        mParamBean.setType(type);
        HashMap<String, Object> params = FieldMapUtils.getRequestBody(mParamBean, Constant.DOWN_LOAD);
        RetrofitManager.getInstance().DownLoadGame(new Observer<HttpResult<DownLoadBean>>() {

            // These fields carry the response from onNext to onComplete, where the download is
            // started.
            private String msg;
            private String url;
            private DownLoadBean resultData;

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(HttpResult<DownLoadBean> result) {

                msg = result.getMsg();
                url = result.getData().getString();
            }

            @Override
            public void onError(Throwable e) {
                ApiException apiException = (ApiException) e;
                LogUtils.e(apiException.getCode() + apiException.getDisplayMessage());
            }

            @Override
            public void onComplete() {
                // A non-empty URL downloads into Downloads/<gameId>, and the folder is created
                // when missing. Otherwise the server's message is shown as a toast.
                if (url != null && !url.isEmpty()) {
                    String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                            + File.separatorChar + gameId;
                    pathFile = new File(folderPath);
                    if (!pathFile.exists()) {
                        pathFile.mkdirs();
                    }
                    String fileName = FileUtil.getFileName(url);
                    downloadGameFile = new File(folderPath + File.separatorChar + fileName);
                    LogUtils.e("##############################" + downloadGameFile.getAbsolutePath());
                    // Starts the progress loop; each tick queries whatever downloadId holds at
                    // that moment.
                    mHandler.sendEmptyMessage(1);
                    //系统下载
                    downloadId = FileUtil.downApk(getContext(), url, detailGameBean.getName(), detailGameBean.getName() + "正在下载中....", true, folderPath, fileName);

                    // Every started download id is added to a shared "downloading" list in
                    // SPUtils.
                    String downloadingListString = SPUtils.getInstance().getString("downloading");
                    ArrayList<Long> arrayList;
                    if (!TextUtils.isEmpty(downloadingListString)) {
                        arrayList = GsonUtils.fromJson(downloadingListString, ArrayList.class);
                    } else {
                        arrayList = new ArrayList<>();
                    }
                    arrayList.add(downloadId);
                    SPUtils.getInstance().put("downloading", GsonUtils.toJson(arrayList));
                    // A new record replaces any earlier one for this game. It holds only the id
                    // until completion fills in the package name.
                    gameDownloadBean = new GameDownloadBean();
                    gameDownloadBean.setDownloadId(downloadId);
                    SPUtils.getInstance().put(gameId, GsonUtils.toJson(gameDownloadBean));
                } else {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }

            }
        }, params);
    }

    //根据消息通知修改下载完成状态
    @BusUtils.Bus(tag = "game_download_complete")
    public void apkDownloadComplete(long receiveDownloadId) {
        // Completion events for downloads other than this game's stored one are ignored.
        if (gameDownloadBean == null) {
            return;
        }
        if (gameDownloadBean.getDownloadId() == receiveDownloadId) {
            // Stops the progress loop before the progress row is hidden.
            mHandler.removeCallbacksAndMessages(null);
            rlt_down.setVisibility(View.GONE);
            // Reads the package name from the finished APK and saves it, so the receiver and
            // initData can match it later.
            String pkgName = queryDownloadManagerPkgName(gameDownloadBean.getDownloadId());
            gameDownloadBean.setPkgName(pkgName);
            SPUtils.getInstance().put(gameId, GsonUtils.toJson(gameDownloadBean));
            // An already installed package makes the button offer "打开"; otherwise it offers "安装"
            // and shows the clean button.
            if (constant.isAppInstalled(gameDownloadBean.getPkgName())) {
                btn_download.setText("打开");
                btn_download.setVisibility(View.VISIBLE);

            } else {
                btn_download.setText("安装");
                btn_download.setVisibility(View.VISIBLE);
                btn_clean.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Message 1 runs a self-rescheduling loop. Each tick queries progress and posts itself again
     * 100 ms later, until removeCallbacksAndMessages runs on completion or in onDestroy.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                queryDownloadManagerProcess();
                mHandler.sendEmptyMessageDelayed(1, 100);
                LogUtils.e("刷新");
            }
        }
    };

    //获取下载进度
    private void queryDownloadManagerProcess() {
        // The percentage is the downloaded bytes over the cached total, rounded. For example,
        // 5,242,880 of 20,971,520 bytes gives 0.25 × 100 = 25, shown as "25%". With no matching
        // row, nothing changes.
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            float currentSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            // DownloadManager reports a total of -1 while the size is unknown, so the cache stays
            // -1 and is read again on the next tick.
            if (totalDownSize == -1) {
                totalDownSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
            int percentage = Math.round(currentSize / totalDownSize * 100);
            prg_down.setProgress(percentage);
            tv_down_process.setText(percentage + "%");
        }
        cursor.close();
    }

    //获取下载状态
    private int queryDownloadManagerStatus() {
        // Returns the DownloadManager status of downloadId, or 0 when no row matches; 0 equals
        // none of the STATUS_* constants.
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            cursor.close();
            return status;
        }
        cursor.close();
        return 0;
    }

    //获取包名
    private String queryDownloadManagerPkgName(long downloadId) {
        // Takes an explicit id rather than the field and returns "" when DownloadManager has no
        // row for it.
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            String uriStr = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            cursor.close();
            String filePath = uriStr.replace("file://", "");
            File file = new File(filePath);
            return FileUtil.getPkgName(getContext(), file);
        } else {
            cursor.close();
            return "";
        }
    }


    @Override
    public void onDestroy() {
        // Stopping the polling loop keeps it from querying and updating views after the fragment
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        BusUtils.unregister(this);
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void showGiftHtml(String giftDetail) {
        // Shows the HTML gift text in a WebView dialog, and only when the text is non-empty.
        if (!giftDetail.isEmpty()) {
            View content = LayoutInflater.from(mActivity).inflate(R.layout.activity_webview, null);
            DialogUtils.showHtmlDialog(mActivity, content, giftDetail);
        }
    }

}
