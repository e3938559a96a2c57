/*
 * Builds the home screen of a game catalogue: a horizontal strip of tag labels, a featured
 * recommend card, a hot card and a vertical list of further games. On start, initData reports
 * either an install or a launch to a statistics endpoint, sets up both adapters, loads the labels
 * and checks for an app update; pull-to-refresh repeats the label load and the update check. Each
 * label response that carries labels triggers a game request for the first label. That game
 * response is split three ways: game 0 fills the recommend card, game 1 fills the hot card, and
 * games from index 2 onward fill the list. Taps on the cards or on list rows post the game id as a
 * sticky bus event and then open the detail screen.
 */
package com.bellebex.gamebox.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.adapter.HomeGameAdapter;
import com.bellebex.gamebox.adapter.HomeLabelAdapter;
import com.bellebex.gamebox.base.BaseFragment;
import com.bellebex.gamebox.bean.BaseBean;
import com.bellebex.gamebox.bean.LabelBean;
import com.bellebex.gamebox.bean.LabelGameBean;
import com.bellebex.gamebox.bean.ParamBean;
import com.bellebex.gamebox.bean.UpdateVersionBean;
import com.bellebex.gamebox.diafrg.UpdateDiaFrg;
import com.bellebex.gamebox.http.CustomObserver;
import com.bellebex.gamebox.http.RetrofitManager;
import com.bellebex.gamebox.ui.FindGameActivity;
import com.bellebex.gamebox.ui.GameDetailsActivity;
import com.bellebex.gamebox.ui.SearchActivity;
import com.bellebex.gamebox.utils.Constant;
import com.bellebex.gamebox.utils.FieldMapUtils;
import com.bellebex.gamebox.utils.LogUtils;
import com.bellebex.gamebox.utils.ToastUtil;
import com.umeng.commonsdk.utils.UMUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FragmentHome extends BaseFragment implements View.OnClickListener {

    /**
     * Key under which newInstance stores its argument in the fragment's Bundle.
     */
    private static final String tag="home";
    private RecyclerView rv_home_game_list,rv_home_label;
    private View v_recommend_splint_line,v_hot_label_splint_line,v_hot_splint_line;
    private ImageView iv_search,
                        iv_recommend_icon,iv_recommend_detail,iv_recommend_welfare,
                        iv_bottom_layer,
                        iv_hot_cover,iv_hot_icon,iv_hot_welfare,iv_hot_look_detail;
    private HomeLabelAdapter labelAdapter;
    private HomeGameAdapter gameAdapter;
    /**
     * Labels from the last label response, cut to at most six when any arrive; requestGames reads
     * entry 0 of this field for its tag_id, so it must not be empty when that request is built.
     */
    private List<LabelBean.DataDTO.ListDTO> labels=new ArrayList<>();
    /**
     * Backing list for the vertical game list; after each game response it holds either every game
     * of that response or nothing, and the adapter receives only the part from index 2.
     */
    private List<LabelGameBean.DataDTO.ListDTO> games=new ArrayList<>();
    private SmartRefreshLayout srf_refresh;
    private ConstraintLayout clt_hot;
    private TextView tv_recommend_name,tv_recommend_label,tv_recommend_open,tv_recommend_discount,tv_recommend_unit,tv_recommend_content,
                        tv_hot_name,tv_hot_label,tv_hot_open,tv_hot_content,tv_hot_discount,tv_discount_unit;
    /**
     * Filled in initData and read later by the refresh listener and the label response, so neither
     * may run before initData has set it.
     */
    private String agentCode;
    private Disposable mDisposable;
    /**
     * Passed to requestGames each time a label response arrives with labels.
     */
    private final String recType="2";
    /**
     * Creates the fragment with its argument stored under the "home" key; the argument is not read
     * anywhere in this class.
     */
    public static Fragment newInstance(String param) {
        FragmentHome fragment = new FragmentHome();
        Bundle args = new Bundle();
        args.putString(tag, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View v_root) {
        rv_home_game_list=v_root.findViewById(R.id.rv_home_game_list);
        iv_search=v_root.findViewById(R.id.iv_search);
        rv_home_label=v_root.findViewById(R.id.rv_home_label);
        tv_recommend_name= v_root.findViewById(R.id.tv_recommend_name);
        tv_recommend_label= v_root.findViewById(R.id.tv_recommend_label);
        tv_recommend_open= v_root.findViewById(R.id.tv_recommend_open);
        tv_recommend_discount= v_root.findViewById(R.id.tv_recommend_discount);
        tv_recommend_unit= v_root.findViewById(R.id.tv_recommend_unit);
        tv_recommend_content= v_root.findViewById(R.id.tv_recommend_content);
        v_recommend_splint_line= v_root.findViewById(R.id.v_recommend_splint_line);
        iv_recommend_icon= v_root.findViewById(R.id.iv_recommend_icon);
        iv_recommend_detail= v_root.findViewById(R.id.iv_recommend_detail);
        iv_recommend_welfare= v_root.findViewById(R.id.iv_recommend_welfare);

        iv_bottom_layer= v_root.findViewById(R.id.iv_bottom_layer);

        iv_hot_cover= v_root.findViewById(R.id.iv_hot_cover);
        iv_hot_icon= v_root.findViewById(R.id.iv_hot_icon);
        iv_hot_welfare= v_root.findViewById(R.id.iv_hot_welfare);
        iv_hot_look_detail= v_root.findViewById(R.id.iv_hot_look_detail);

        v_hot_label_splint_line= v_root.findViewById(R.id.v_hot_label_splint_line);
        v_hot_splint_line= v_root.findViewById(R.id.v_hot_splint_line);
        tv_hot_name= v_root.findViewById(R.id.tv_hot_name);
        tv_hot_label= v_root.findViewById(R.id.tv_hot_label);
        tv_hot_open= v_root.findViewById(R.id.tv_hot_open);
        tv_hot_content= v_root.findViewById(R.id.tv_hot_content);
        tv_hot_discount= v_root.findViewById(R.id.tv_hot_discount);
        tv_discount_unit= v_root.findViewById(R.id.tv_discount_unit);

        clt_hot= v_root.findViewById(R.id.clt_hot);
        srf_refresh= v_root.findViewById(R.id.srf_refresh);
        // The search icon opens SearchActivity directly and passes no extras.
        iv_search.setOnClickListener(v -> startActivity(new Intent(getContext(), SearchActivity.class)));
        srf_refresh.setEnableAutoLoadMore(false);
        srf_refresh.setEnableRefresh(true);
        // Refresh repeats the update check and the label load, which in turn reloads the games.
        // closeHeaderOrFooter runs right after both requests are issued, so the header closes
        // before the responses arrive, and the views change later when they do.
        srf_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                CheckVersionCode(agentCode);
                requestLabels();
                srf_refresh.closeHeaderOrFooter();
            }
        });
    }

    @Override
    protected void initData() {
        // Must run before CheckVersionCode below and before any refresh, both of which read
        // agentCode.
        agentCode=new Constant(mActivity).getAgentCode();
        // SPUtils returns the default true when "First" was never stored, so a fresh install
        // reports an install. The flag is cleared only when that report comes back with ret 0, so
        // a failed report is sent again as an install on the next start instead of as a launch.
        if (SPUtils.getInstance().getBoolean("First",true)){
            LogUtils.e("第一次开启");
            postAppInstall();
        }
        else{
            LogUtils.e("非第一次开启");
            postAppLauncher();
        }
        // The adapters must exist before requestLabels, because its asynchronous response calls
        // setList on them.
        initAdapter();
        requestLabels();//标签分类
        CheckVersionCode(agentCode);
    }

    private void initAdapter(){
        labelAdapter = new HomeLabelAdapter(R.layout.listitem_home_label);
        LinearLayoutManager labelLayoutManager=new LinearLayoutManager(getContext());
        labelLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rv_home_label.setHasFixedSize(true);
        rv_home_label.setNestedScrollingEnabled(false);
        rv_home_label.setAdapter(labelAdapter);
        rv_home_label.setLayoutManager(labelLayoutManager);
        // Position 0 is skipped because the games of the first label already fill the cards and
        // list on this screen (requestGames uses labels.get(0)). Any other label opens
        // FindGameActivity with that label's id as "tag_id".
        labelAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position !=0){
                Intent intent_find_game=new Intent(getContext(), FindGameActivity.class);
                intent_find_game.putExtra("tag_id",((LabelBean.DataDTO.ListDTO)adapter.getItem(position)).getId());
                startActivity(intent_find_game);
            }
        });

        LinearLayoutManager gameLayoutManager=new LinearLayoutManager(getContext());
        gameLayoutManager.setOrientation(RecyclerView.VERTICAL);
        gameAdapter = new HomeGameAdapter(R.layout.listitem_home_hot_game);
        rv_home_game_list.setHasFixedSize(true);
        rv_home_game_list.setNestedScrollingEnabled(false);
        rv_home_game_list.setLayoutManager(gameLayoutManager);
        rv_home_game_list.setAdapter(gameAdapter);
        gameAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The id is posted as a sticky event before the activity starts, so
            // GameDetailsActivity can still receive it after it registers.
            BusUtils.postSticky("game_detail_id",((LabelGameBean.DataDTO.ListDTO)adapter.getItem(position)).getId());
            startActivity(new Intent(getContext(),GameDetailsActivity.class));
        });
    }

    /**
     * Installation statistics interface
     * 安装统计接口
     */
    private void postAppInstall(){
        // Builds the install report from the agent code and three identifiers from the UMUtils
        // SDK; getRequestBody then wraps them with the INSTALL_COUNT identifier into the final
        // request map.
        HashMap<String, Object> normalParams = new HashMap<>();
        normalParams.put("agent_code",new Constant(getContext()).getAgentCode());
        normalParams.put("imei","");
        normalParams.put("umid", UMUtils.getUMId(getContext()));
        normalParams.put("uuid",UMUtils.getUUIDForZid(getContext()));
        normalParams.put("zid",UMUtils.getZid(getContext()));
        HashMap<String, Object> params = FieldMapUtils.getRequestBody(new Constant(getContext()).getAgentCode(), Constant.INSTALL_COUNT,normalParams,"");
        RetrofitManager.getInstance().installCount(new CustomObserver<BaseBean>() {
            @Override
            public void SpecificHandle(@NonNull BaseBean baseBean) {
                if (baseBean.getRet()==0){
                    LogUtils.e("请求统计成功");
                    SPUtils.getInstance().put("First",false);
                }
                else LogUtils.e(baseBean.getMsg());
            }
        },params);
    }

    /**
     * Launch statistics interface
     * 启动统计接口
     */
    private void postAppLauncher(){
        HashMap<String, Object> normalParams = new HashMap<>();
        normalParams.put("agent_code",new Constant(getContext()).getAgentCode());
        normalParams.put("imei","");
        normalParams.put("umid", UMUtils.getUMId(getContext()));
        normalParams.put("uuid",UMUtils.getUUIDForZid(getContext()));
        normalParams.put("zid",UMUtils.getZid(getContext()));
        // Same body as the install report; only the identifier passed to getRequestBody differs
        // (LAUNCH_COUNT). The request goes through the same installCount call, and a successful
        // reply changes no stored state.
        HashMap<String, Object> params = FieldMapUtils.getRequestBody(new Constant(getContext()).getAgentCode(), Constant.LAUNCH_COUNT,normalParams,"");
        RetrofitManager.getInstance().installCount(new CustomObserver<BaseBean>() {
            @Override
            public void SpecificHandle(@NonNull BaseBean baseBean) {
                if (baseBean.getRet()==0){
                    LogUtils.e("请求统计成功");
                }
                else LogUtils.e(baseBean.getMsg());
            }
        },params);
    }

    /**
     * List of game classifications
     * 游戏分类列表
     */
    public void requestLabels(){
        // The map from getNormalParamsMap is cloned, so keys added to it for a request stay out of
        // the original map.
        HashMap<String, Object> normalParams = (HashMap<String, Object>) new Constant(getContext()).getNormalParamsMap().clone();
        HashMap<String, Object> params = FieldMapUtils.getRequestBody(new Constant(getContext()).getAgentCode(), Constant.OBTAIN_LABEL_LIST,normalParams,"");
        RetrofitManager.getInstance().ObtainLabelList(new CustomObserver<LabelBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // All three requests in this class register under the same key, so the base class
                // can handle them as one group.
                addDisposables(FragmentHome.this.toString(),d);
            }

            @Override
            public void SpecificHandle(@NonNull LabelBean labelBean) {
                // Ret 0 means success. Any other value toasts the server message and leaves the
                // labels, the cards and the list as they were.
                if (labelBean.getRet()==0){
                    // The fresh labels replace the old ones, so a pull-to-refresh shows the
                    // server's current labels.
                    labels=new ArrayList<>(labelBean.getData().getList());
                    // If the list is empty, the field is now empty but the adapter still shows the
                    // previous labels. No game request is made, which also keeps requestGames from
                    // reading entry 0 of an empty list.
                    if (labels.size()>0){
                        // Example: 10 labels arrive, and items 0 to 5 are kept and shown.
                        labels=labels.subList(0,Math.min(6,labels.size()));
                        labelAdapter.setList(labels);
                        // The game request is made only after labels holds at least one entry,
                        // because requestGames reads labels.get(0) for its tag_id.
                        requestGames(recType,agentCode);
                    }
                }
                else ToastUtil.getInstance().showShort(labelBean.getMsg());
            }
        },params);
    }

    /**
     * Get a list of games
     * 获取游戏列表
     */
    public void requestGames(String recType,String agentCode){
        HashMap<String, Object> normalParams = (HashMap<String, Object>) new Constant(getContext()).getNormalParamsMap().clone();
        // The games are always those of the first label in the strip; the caller must ensure
        // labels is not empty.
        normalParams.put("tag_id",labels.get(0).getId());
        HashMap<String, Object> params = FieldMapUtils.getRequestBody(new Constant(getContext()).getAgentCode(), Constant.OBTAIN_LABEL_GAME_LIST,normalParams,"");
        RetrofitManager.getInstance().ObtainLabelGameList(new CustomObserver<LabelGameBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                addDisposables(FragmentHome.this.toString(),d);
            }

            @Override
            public void SpecificHandle(@NonNull LabelGameBean labelGameBean) {
                if (labelGameBean.getRet()==0){
                    // setAttributes reads the full response, including games 0 and 1, before the
                    // list below is rebuilt from index 2.
                    setAttributes(labelGameBean);
                    games.clear();
                    // The first two games are shown in the recommend and hot cards by
                    // setAttributes, so the list adapter gets only games from index 2 onward. With
                    // 5 games, items 2 to 4 go into the list. With 2 or fewer, the list is emptied.
                    if (labelGameBean.getData().getList().size()>2){
                        games.addAll(labelGameBean.getData().getList());
                    }
                    //初始化游戏列表适配器
                    gameAdapter.setList(games.subList(Math.min(2, games.size()), games.size()));
                }
                else ToastUtil.getInstance().showShort(labelGameBean.getMsg());
            }
        },params);
    }

    /**
     * Set the UI value
     *
     * @param labelGameBean 实体类
     */
    private void setAttributes(LabelGameBean labelGameBean){
        // With an empty game list, the recommend card keeps whatever it showed before.
        if (labelGameBean.getData().getList().size()>0){
            LabelGameBean.DataDTO.ListDTO listDTO = labelGameBean.getData().getList().get(0);
            tv_recommend_name.setText(listDTO.getName());
            tv_recommend_open.setText(listDTO.getOpenTime());
            tv_recommend_content.setText(listDTO.getIntro());
            //设置标签
            if (TextUtils.isEmpty(listDTO.getTag())){
                tv_recommend_label.setVisibility(View.GONE);
                v_recommend_splint_line.setVisibility(View.GONE);
                // A new LayoutParams object replaces every earlier constraint on
                // tv_recommend_open, so the three constraints set here are the only ones it keeps.
                ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftToLeft=R.id.tv_recommend_name;
                layoutParams.topToBottom=R.id.tv_recommend_name;
                layoutParams.bottomToTop=R.id.tv_recommend_content;
                tv_recommend_open.setLayoutParams(layoutParams);
            }
            else{
                tv_recommend_label.setVisibility(View.VISIBLE);
                v_recommend_splint_line.setVisibility(View.VISIBLE);
                tv_recommend_label.setText(listDTO.getTag());
                //设置时间布局
                ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
                // With a tag, the open-time text sits right of the separator with a 4dp gap,
                // between the name above and the intro below.
                layoutParams.leftToRight=R.id.v_recommend_splint_line;
                layoutParams.topToBottom=R.id.tv_recommend_name;
                layoutParams.bottomToTop=R.id.tv_recommend_content;
                layoutParams.leftMargin=SizeUtils.dp2px(4);
                tv_recommend_open.setLayoutParams(layoutParams);
            }
            //设置图标
            Glide.with(this).load(listDTO.getIcon()).apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(20)))
                    .override(SizeUtils.dp2px(100))).dontAnimate().into(iv_recommend_icon);
            Glide.with(this).load(listDTO.getCover()).transform(new MultiTransformation<>(
                    new CenterCrop(),new RoundedCorners(SizeUtils.dp2px(20)))).into(iv_bottom_layer);
            //判断福利标签
            judgementWelfareIconWhetherShow(iv_recommend_welfare,listDTO);
            //判断折扣标签
            showDiscountOrRebateByCondition(tv_recommend_discount,tv_recommend_unit,listDTO);

            // Each listener captures this response's game id. Every response sets the listeners
            // again, so a tap always opens the game currently shown.
            iv_recommend_detail.setOnClickListener(v->startGameActivity(listDTO.getId()));
            iv_bottom_layer.setOnClickListener(v->startGameActivity(listDTO.getId()));
        }
        // The hot card is shown only when a second game exists; with zero or one game it is
        // hidden.
        if (labelGameBean.getData().getList().size()>1){
            clt_hot.setVisibility(View.VISIBLE);
            if (labelGameBean.getData().getList().size()>1){
                LabelGameBean.DataDTO.ListDTO listDTO = labelGameBean.getData().getList().get(1);
                // The hot cover rounds only its top corners by 20dp, while the icon below rounds
                // all corners by 10dp.
                Glide.with(this).load(listDTO.getCover())
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(SizeUtils.dp2px(20),0,
                                RoundedCornersTransformation.CornerType.TOP)))
                        .dontAnimate().into(iv_hot_cover);

                Glide.with(this).load(listDTO.getIcon()).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(SizeUtils.dp2px(10),0,
                        RoundedCornersTransformation.CornerType.ALL))).dontAnimate().into(iv_hot_icon);

                tv_hot_name.setText(listDTO.getName());
                tv_hot_open.setText(listDTO.getOpenTime());
                tv_hot_content.setText(listDTO.getIntro());

                // Same tag and open-time layout rule as the recommend card, applied to the hot
                // card's views.
                if (TextUtils.isEmpty(listDTO.getTag())){
                    tv_hot_label.setVisibility(View.GONE);
                    v_hot_label_splint_line.setVisibility(View.GONE);
                    ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftToLeft=R.id.tv_hot_name;
                    layoutParams.topToBottom=R.id.tv_hot_name;
                    layoutParams.bottomToTop=R.id.tv_hot_content;
                    tv_hot_open.setLayoutParams(layoutParams);
                }
                else{
                    tv_hot_label.setVisibility(View.VISIBLE);
                    v_hot_label_splint_line.setVisibility(View.VISIBLE);
                    tv_hot_label.setText(listDTO.getTag());
                    //设置时间布局
                    ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftToRight=R.id.v_hot_label_splint_line;
                    layoutParams.topToBottom=R.id.tv_hot_name;
                    layoutParams.bottomToTop=R.id.tv_hot_content;
                    layoutParams.leftMargin=SizeUtils.dp2px(4);
                    tv_hot_open.setLayoutParams(layoutParams);
                }
                iv_hot_look_detail.setOnClickListener(v->startGameActivity(listDTO.getId()));
                iv_hot_cover.setOnClickListener(v -> startGameActivity(listDTO.getId()));
                //判断福利标签
                judgementWelfareIconWhetherShow(iv_hot_welfare,listDTO);
                //判断折扣标签
                showDiscountOrRebateByCondition(tv_hot_discount,tv_discount_unit,listDTO);
            }
            // The hot card's bottom separator is shown only when a third game exists, which is
            // exactly when the list below gets items. For example, 3 games make it visible and 2
            // games hide it.
            if (labelGameBean.getData().getList().size()>2) v_hot_splint_line.setVisibility(View.VISIBLE);
            else v_hot_splint_line.setVisibility(View.GONE);
        }
        else
            clt_hot.setVisibility(View.GONE);
    }

    /**
     * Judgment Welfare Label
     * @param iv 福利图标
     * @param listDTO 游戏详情
     */
    private void judgementWelfareIconWhetherShow(ImageView iv, LabelGameBean.DataDTO.ListDTO listDTO){
        // Type "1" games show the welfare icon based on getZqFuli; other types use getGiftDetail.
        // The icon is hidden first, so a card reused after a refresh keeps no icon set earlier.
        iv.setVisibility(View.GONE);
        if ("1".equals(listDTO.getType())){
            if (!TextUtils.isEmpty(listDTO.getZqFuli())){
                iv.setVisibility(View.VISIBLE);
            }
        }
        else{
            if (!TextUtils.isEmpty(listDTO.getGiftDetail())){
                iv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Display discounts or rebates accordingly
     * @param tag 折扣或者返利标识
     * @param unit 折扣或者返利单位
     * @param detailsBean 游戏详情实体
     */
    private void showDiscountOrRebateByCondition(TextView tag, TextView unit, LabelGameBean.DataDTO.ListDTO detailsBean) {
        // A discount takes priority over a rebate. A discount that is empty or "0" counts as none.
        // For example, discount "8" shows "8" with unit "折".
        if (!TextUtils.isEmpty(detailsBean.getDiscount())&&!"0".equals(detailsBean.getDiscount())){
            tag.setVisibility(View.VISIBLE);
            unit.setVisibility(View.VISIBLE);
            tag.setText(detailsBean.getDiscount());
            unit.setText("折");
        }
        else{
            tag.setVisibility(View.GONE);
            unit.setVisibility(View.GONE);
            // Reached only without a discount. For example, rebate "5" shows "5%" with unit "返".
            // If the rebate is also empty or "0", both views stay hidden.
            if (!TextUtils.isEmpty(detailsBean.getRebate())&&!"0".equals(detailsBean.getRebate())){
                tag.setVisibility(View.VISIBLE);
                unit.setVisibility(View.VISIBLE);
                tag.setText(detailsBean.getRebate()+"%");
                unit.setText("返");
            }
        }
    }

    /**
     * Check version interface
     * 检测版本壳版本号
     * @param agentCode 壳Agent编号
     */
    public void CheckVersionCode(String agentCode){
        // Without the storage permissions the update check returns silently. No permission is
        // requested here, so the check is skipped on every start and refresh until the permissions
        // have been granted elsewhere.
        boolean storageGranted = PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!storageGranted){
            return;
        }
        // The version sent is the one stored in the app's string resources, so the server compares
        // it against that value.
        String agentVersion = getResources().getString(R.string.agent_version);
        ParamBean paramBean=new ParamBean();
        paramBean.setAgent_code(agentCode);
        paramBean.setAgent_version(agentVersion);
        paramBean.setUsername(Constant.getUserName());
        paramBean.setToken(Constant.getToken());
        // This request uses the getRequestBody overload that takes a ParamBean instead of a
        // parameter map.
        HashMap<String, Object> params = FieldMapUtils.getRequestBody(paramBean, Constant.CHECK_VERSION);
        RetrofitManager.getInstance().CheckUpdateVersion(new CustomObserver<UpdateVersionBean>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // This subscription is registered under this fragment's key so the base class can
                // dispose of it, so a reply arriving after the fragment is gone does not open the
                // dialog.
                addDisposables(FragmentHome.this.toString(),d);
            }

            @Override
            public void SpecificHandle(@NonNull UpdateVersionBean updateVersionBean) {
                // Only ret 101 has an effect. Every other ret value, including errors, is ignored
                // without a message. The dialog gets the server message and the download URL, and
                // it is forced when the data's force field equals "1".
                if (updateVersionBean.getRet()==101){
                    LogUtils.e(updateVersionBean.getMsg());
                    // The dialog is shown through the child fragment manager, so it belongs to
                    // this fragment rather than to the activity.
                    new UpdateDiaFrg().setParams("",updateVersionBean.getMsg(),updateVersionBean.getData().getUrl(),"1".equals(updateVersionBean.getData().getForce())).show(getChildFragmentManager(), "更新弹窗");
                }
            }
        },params);
    }

    @Override
    protected int setView() {
        return R.layout.fragment_home_view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    /**
     * Used by the recommend and hot cards. It follows the same sticky-post-then-start order as a
     * list row click, using mActivity as the context.
     */
    private void startGameActivity(String gameId){
        BusUtils.postSticky("game_detail_id", gameId);
        startActivity(new Intent(mActivity, GameDetailsActivity.class));
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, while the fragment is still attached, because
        // Glide.with(fragment) requires an attached fragment.
        Glide.with(this).onLowMemory();
        super.onDestroy();
    }
}
