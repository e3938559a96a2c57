/*
 * Fetches a list of games through RetrofitManager.GamesCollected and shows it under a header
 * title. initData reads the agent code and then the action and title extras, and then starts the
 * request. The request body is built from the agent code, the static username and token, and the
 * action. The observer keeps the returned list only when ret is 0 and binds it in onComplete; a
 * 403 opens LoginActivity instead. Tapping a row or its details button posts the game id as a
 * sticky bus event and then opens GameDetailsActivity.
 */
package com.bellebex.gamebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.adapter.CollectedAdapter;
import com.bellebex.gamebox.base.BaseActivity;
import com.bellebex.gamebox.bean.GameBean;
import com.bellebex.gamebox.bean.HomeItem;
import com.bellebex.gamebox.bean.HttpResult;
import com.bellebex.gamebox.bean.ParamBean;
import com.bellebex.gamebox.http.ApiException;
import com.bellebex.gamebox.http.RetrofitManager;
import com.bellebex.gamebox.utils.Constant;
import com.bellebex.gamebox.utils.FieldMapUtils;
import com.bellebex.gamebox.utils.LogUtils;
import com.bellebex.gamebox.utils.ToastUtil;
import com.bellebex.gamebox.view.BounceScroller;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

/**
 *
 * 已收藏
 *
 */

public class CollectedActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout collected_title;
    private ImageView back;
    private TextView detail_title;
    private BounceScroller collect_bounce;
    private RecyclerView collected_games;
    /**
     * Read once in initData and sent with every request from this screen.
     */
    private String agentCode;
    /**
     * Header text from the "title" extra; it stays null when the activity is started without
     * extras.
     */
    private String title;
    /**
     * Request action from the "action" extra, passed to FieldMapUtils with the params; it stays
     * null without extras.
     */
    private String action;

    @Override
    protected void initView() {

        collected_title = findViewById(R.id.collected_title);

        back = collected_title.findViewById(R.id.back_home);
        detail_title = collected_title.findViewById(R.id.detail_title);

        collected_games = findViewById(R.id.collect_list);
        collect_bounce = findViewById(R.id.collect_bounce);
        collect_bounce.enableFooter(true);
    }

    /**
     * Both extras are read before the request, because requestCollectedGames passes action into the
     * request body and title is shown in the header.
     */
    @Override
    protected void initData() {

        Constant constant = new Constant(this);
        agentCode = constant.getAgentCode();

        Bundle extras = getIntent().getExtras();
        // With no extras bundle, action and title keep their null defaults, and that null action
        // still goes into the request body.
        if (extras != null) {
            action = extras.getString("action", "");
            title = extras.getString("title", "");
        }

        LogUtils.e(action);

        LogUtils.e(title);

        back.setOnClickListener(this);

        detail_title.setText(title);

        requestCollectedGames();

    }

    /**
     * Username and token come from static Constant getters, while the agent code comes from the
     * instance created in initData, so initData must run first.
     */
    private void requestCollectedGames() {

        ParamBean paramBean = new ParamBean();
        paramBean.setAgent_code(agentCode);
        paramBean.setUsername(Constant.getUserName());
        paramBean.setToken(Constant.getToken());

        HashMap<String, Object> params =  FieldMapUtils.getRequestBody(paramBean, action);

        Observer<HttpResult<GameBean<HomeItem>>> observer = new Observer<HttpResult<GameBean<HomeItem>>>() {

            // Belongs to this one observer and stays null unless a response has ret 0 and non-null
            // data, which onComplete then checks.
            private List<HomeItem> homeItems;

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(HttpResult<GameBean<HomeItem>> res) {

                // Only ret 0 and 403 are handled; for any other code homeItems stays null and
                // nothing is bound or shown.
                if (res.getRet() == 0) {
                    GameBean<HomeItem> data = res.getData();
                    if (data != null) {
                        homeItems = data.getList();
                    }
                } else if (res.getRet() == 403) {
                    startActivity(new Intent(CollectedActivity.this, LoginActivity.class));
                }

            }

            @Override
            public void onError(Throwable e) {
                // Expects the error to be an ApiException and toasts its display message.
                ToastUtil.getInstance().showShort(((ApiException) e).getDisplayMessage());
            }

            // The list is bound only on completion, so if onError fires instead the RecyclerView
            // never gets an adapter and no empty view is shown; onError shows the error's message.
            @Override
            public void onComplete() {
                if (homeItems != null) {
                    initGames(collected_games, homeItems);
                }

            }
        };

        RetrofitManager.getInstance().GamesCollected(observer, params);

    }

    /**
     * Runs once per successful load and sets up a vertical layout, the adapter with its empty
     * view, child clicks and a scroll listener; each call adds another scroll listener.
     */
    private void initGames(RecyclerView view, List<HomeItem> homeItems) {

        view.setLayoutManager(new LinearLayoutManager(CollectedActivity.this,
                LinearLayoutManager.VERTICAL, false));
        // Fixed size tells RecyclerView that adapter changes do not change its own size, so it
        // skips relayout for them.
        view.setHasFixedSize(true);
        view.setNestedScrollingEnabled(false);

        CollectedAdapter adapter = new CollectedAdapter(R.layout.colect_item, homeItems);

        // BaseQuickAdapter shows this view in place of rows when homeItems is empty, so a
        // successful but empty response still shows a message.
        adapter.setEmptyView(getEmptyView());

        view.setAdapter(adapter);

        // The child click listener fires only for ids registered here, so both the row layout and
        // the details button must be added.
        adapter.addChildClickViewIds(R.id.game_item_layout);
        adapter.addChildClickViewIds(R.id.item_btn_details);

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.game_item_layout || view.getId() == R.id.item_btn_details) {
                    // homeItems is the list handed to the adapter, so the clicked position indexes
                    // the same item.
                    startGameActivity(homeItems.get(position).getId());
                    LogUtils.e("点击了");
                }
            }
        });

        //滑动的时候停止加载Item,空闲时再执行加载任务
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Any non-idle state, dragging or settling, pauses Glide, and idle resumes it, so
                // images load once the list stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(CollectedActivity.this).resumeRequests();
                } else {
                    Glide.with(CollectedActivity.this).pauseRequests();
                }

            }

        });

    }

    private View getFootView() {
        return LayoutInflater.from(this).inflate(R.layout.txt_nomore, null);
    }

    private View getEmptyView() {

        // Passing the list as parent with attachToRoot false lets the inflater build layout params
        // without attaching the view; they are then replaced with match-parent RelativeLayout
        // params.
        RelativeLayout emptyView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_emptyview,
                collected_games,
                false);

        emptyView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LogUtils.e("emptyView.getHeight()=" + emptyView.getHeight());

        TextView txtEmptyView = emptyView.findViewById(R.id.collect_blank_pg_txt);

        txtEmptyView.setText(R.string.search_text_pg);

        return emptyView;
    }

    private void startGameActivity(String id) {
        // Posted as sticky before startActivity, so a subscriber that registers later in the new
        // screen still receives the id.
        BusUtils.postSticky("game_detail_id", id);
        startActivity(new Intent(this, GameDetailsActivity.class));
    }

    @Override
    public void onClick(View v) {

        // Only the back view has this listener, so the check matches just that id.
        if (v.getId() == R.id.back_home) {
            finish();
        }

    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_collected;
    }

}
