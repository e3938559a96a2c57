/*
 * Shows a list of labels next to a list of games for the selected label. initData reads an
 * optional tag_id extra, creates both adapters and then requests labels. The label response marks
 * the matching label, or the first one when no tag was passed, and then requests that label's
 * games. Tapping another label moves the selected flag from lastIndex to the tapped row and
 * refetches games. Tapping a game posts its id as a sticky bus event and opens
 * GameDetailsActivity.
 */
package com.bellebex.gamebox.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.adapter.GameAdapter;
import com.bellebex.gamebox.adapter.LabelAdapter;
import com.bellebex.gamebox.base.BaseActivity;
import com.bellebex.gamebox.bean.LabelBean;
import com.bellebex.gamebox.bean.LabelGameBean;
import com.bellebex.gamebox.http.CustomObserver;
import com.bellebex.gamebox.http.RetrofitManager;
import com.bellebex.gamebox.utils.Constant;
import com.bellebex.gamebox.utils.FieldMapUtils;
import com.bellebex.gamebox.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 找游戏
 */

public class FindGameActivity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_search;
    private RecyclerView rv_label;
    private RecyclerView rv_game;

    private LabelAdapter labelAdapter;
    private GameAdapter gameAdapter;

    /**
     * Filled once by requestLabel and handed to labelAdapter; the selected flags on its items
     * drive the highlight.
     */
    private List<LabelBean.DataDTO.ListDTO> labels = new ArrayList<>();//标签数据源

    /**
     * Reused for every game response: it is cleared, refilled and passed to gameAdapter again.
     */
    private List<LabelGameBean.DataDTO.ListDTO> games = new ArrayList<>();  //游戏数据源

    /**
     * Index of the label whose flag the click handler clears before setting a new one.
     */
    private int lastIndex = 0;//标签的选择项
    /**
     * "-1" means no tag was passed in, so the first label is chosen once labels arrive.
     */
    private String tag_id = "-1";//传入的标签id

    @Override
    protected void initView() {

        isHideActionBar(true);

        iv_back = findViewById(R.id.iv_back);
        iv_search = findViewById(R.id.iv_search);
        rv_label = findViewById(R.id.rv_label);
        rv_game = findViewById(R.id.rv_game);

        iv_back.setOnClickListener(view -> finish());
        iv_search.setOnClickListener(view -> startActivity(new Intent(this, SearchActivity.class)));

    }

    @Override
    protected void initData() {
        // A missing or empty extra leaves tag_id at "-1".
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("tag_id"))) {
            tag_id = getIntent().getStringExtra("tag_id");
        }

        // The adapters must exist before requestLabel, since its callback calls
        // labelAdapter.setList.
        initAdapter();
        requestLabel();
    }

    private void initAdapter() {
        labelAdapter = new LabelAdapter(R.layout.listitem_category_label);
        LinearLayoutManager labelLayoutManager = new LinearLayoutManager(this);
        labelLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_label.setHasFixedSize(true);
        rv_label.setNestedScrollingEnabled(false);
        rv_label.setAdapter(labelAdapter);
        rv_label.setLayoutManager(labelLayoutManager);
        labelAdapter.setOnItemClickListener((adapter, view, position) -> {
            // A repeat tap on the label that is already selected returns early, so no duplicate
            // request is sent.
            if (lastIndex == position && labels.get(position).isSelected()) {
                return;
            }
            // The old flag is cleared before the new one is set, so one label is flagged at a
            // time; e.g. with lastIndex 2, tapping row 5 unflags 2, flags 5, sets lastIndex to 5
            // and fetches games for label 5's id.
            LabelBean.DataDTO.ListDTO lastLabel = (LabelBean.DataDTO.ListDTO) adapter.getData().get(lastIndex);
            lastLabel.setSelected(false);
            LabelBean.DataDTO.ListDTO currentLabel = (LabelBean.DataDTO.ListDTO) adapter.getData().get(position);
            currentLabel.setSelected(true);
            lastIndex = position;
            // Redraws every row so both the cleared and the new highlight appear.
            adapter.notifyDataSetChanged();
            requestGameByLabel(currentLabel.getId());
        });

        LinearLayoutManager gameLayoutManager = new LinearLayoutManager(this);
        gameLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gameAdapter = new GameAdapter(R.layout.listitem_category_game);
        rv_game.setHasFixedSize(true);
        rv_game.setNestedScrollingEnabled(false);
        rv_game.setLayoutManager(gameLayoutManager);
        rv_game.setAdapter(gameAdapter);
        gameAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Game items are the DTOs from the game response, so the cast gives access to their
            // id.
            BusUtils.postSticky("game_detail_id", ((LabelGameBean.DataDTO.ListDTO) adapter.getItem(position)).getId());
            startActivity(new Intent(this, GameDetailsActivity.class));
        });

    }

    private void requestLabel() {
        // HashMap.clone makes a shallow copy, so keys added for one request do not change the map
        // returned by getNormalParamsMap.
        HashMap normalParamsMap = (HashMap) new Constant(this).getNormalParamsMap().clone();
        HashMap<String, Object> requestBody = FieldMapUtils.getRequestBody(new Constant(this).getAgentCode(), Constant.OBTAIN_LABEL_LIST, normalParamsMap, "");
        RetrofitManager.getInstance().ObtainLabelList(new CustomObserver<LabelBean>() {

            @Override
            public void SpecificHandle(LabelBean bean) {
                if (bean.getRet() == 0) {
                    // labels is appended to, not cleared; requestLabel is called once, from
                    // initData.
                    labels.addAll(bean.getData().getList());
                    if (labels.size() > 0) {
                        labelAdapter.setList(labels);
                        // A passed-in tag_id is still requested even if no label matches it; in
                        // that case no label is highlighted and lastIndex stays 0, and a tap on the
                        // first label still selects it.
                        if (!"-1".equals(tag_id)) {
                            for (int i = 0; i < labels.size(); i++) {
                                // Ids are compared as strings, and the first match wins.
                                if (labels.get(i).getId().equals(tag_id)) {
                                    labels.get(i).setSelected(true);
                                    lastIndex = i;
                                    break;
                                }
                            }
                            requestGameByLabel(tag_id);
                        } else {
                            // With no passed tag, label 0 is flagged, which matches lastIndex's
                            // starting value of 0.
                            labels.get(0).setSelected(true);
                            requestGameByLabel(labels.get(0).getId());
                        }
                    }
                } else {
                    ToastUtil.getInstance().showShort(bean.getMsg());
                }

            }
        }, requestBody);
    }

    /**
     * The parameter shadows the tag_id field, so label taps never change the field.
     */
    private void requestGameByLabel(String tag_id) {
        HashMap normalParamsMap = (HashMap) new Constant(this).getNormalParamsMap().clone();
        // Added only to this request's copied map, keyed as the server field tag_id.
        normalParamsMap.put("tag_id", tag_id);
        HashMap<String, Object> requestBody = FieldMapUtils.getRequestBody(new Constant(this).getAgentCode(), Constant.OBTAIN_LABEL_GAME_LIST, normalParamsMap, "");
        RetrofitManager.getInstance().ObtainLabelGameList(new CustomObserver<LabelGameBean>() {

            @Override
            public void SpecificHandle(LabelGameBean bean) {
                if (bean.getRet() == 0) {
                    // The list is cleared before the size check and the adapter is updated either
                    // way, so an empty result empties the screen's list.
                    games.clear();
                    if (bean.getData().getList().size() > 0) {
                        games.addAll(bean.getData().getList());
                    }
                    // The same games list is passed on every response, so the adapter shows
                    // whatever the last response left in it.
                    gameAdapter.setList(games);
                } else {
                    ToastUtil.getInstance().showShort(bean.getMsg());
                }

            }
        }, requestBody);
    }


    @Override
    protected int initLayoutId() {
        return R.layout.activity_find_game;
    }
}
