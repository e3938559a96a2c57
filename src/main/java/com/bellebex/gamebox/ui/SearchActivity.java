/*
 * Runs a game search screen. initView binds the views, and initData reads the agent code, username
 * and token once from Constant, wires the click, text and keyboard listeners, and builds the list
 * through initGames. A search from the keyboard action or the search icon rejects empty text,
 * hides the keyboard and posts the keyword. A zero ret refills the shared searchs list and hands
 * it to the adapter. The empty view is attached only after the first successful response. Tapping
 * a row or its detail icon posts the game id as a sticky bus event and opens the detail screen.
 */
package com.bellebex.gamebox.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.adapter.SearchGameListAdapter;
import com.bellebex.gamebox.base.BaseActivity;
import com.bellebex.gamebox.bean.ParamBean;
import com.bellebex.gamebox.bean.SearchBean;
import com.bellebex.gamebox.http.CustomObserver;
import com.bellebex.gamebox.http.RetrofitManager;
import com.bellebex.gamebox.utils.Constant;
import com.bellebex.gamebox.utils.FieldMapUtils;
import com.bellebex.gamebox.utils.LogUtils;
import com.bellebex.gamebox.utils.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    // Controls
    private ImageView iv_back;
    private ImageView iv_close;
    private EditText et_search;
    private ImageView iv_search;
    private RecyclerView search_response;
    private String agentCode;
    private String username;
    private String token;
    private TextWatcher mTextWatcher;
    private SearchGameListAdapter searchGameListAdapter;
    /**
     * Makes setEmptyView run only once, on the first successful search, so no placeholder appears
     * before the user has searched.
     */
    private boolean isFirstLoad = true;
    /**
     * Backing list reused across searches; every successful response clears it and refills it.
     */
    private List<SearchBean.DataDTO.ListDTO> searchs = new ArrayList<>();

    @Override
    protected int initLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        isHideActionBar(true);
        // Called before the findViewById calls; what reserveNavigationBarSpace does is defined in BaseActivity.
        reserveNavigationBarSpace();
        iv_back = findViewById(R.id.iv_back);
        iv_close = findViewById(R.id.iv_close);
        et_search = findViewById(R.id.et_search);
        iv_search = findViewById(R.id.iv_search);
        search_response = findViewById(R.id.search_response);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus returns to the search field every time the screen resumes, not only on first
        // launch.
        et_search.requestFocus();
    }

    @Override
    protected void initData() {
        Constant constant = new Constant(this);
        agentCode = constant.getAgentCode();
        HashMap<String, Object> normalParamsMap = constant.getNormalParamsMap();
        // These values, read once here, are reused by every search request this activity instance
        // makes.
        username = (String) normalParamsMap.get("username");
        token = (String) normalParamsMap.get("token");
        //监听
        iv_back.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        //监听搜索框的值的变换
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text. INVISIBLE, rather than GONE,
                // keeps its layout space so the field does not shift.
                if (s.length() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    iv_close.setVisibility(View.INVISIBLE);
                }
            }
        };

        et_search.addTextChangedListener(mTextWatcher);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Other actions return false so
                // their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(et_search.getText().toString())) {
                        ToastUtil.getInstance().showShort("请输入搜索关键字");
                        return true;
                    }
                    et_search.clearFocus();
                    KeyboardUtils.hideSoftInput(SearchActivity.this);
                    requestSearchGames(et_search.getText().toString());
                    return true;
                }
                return false;
            }
        });
        initGames();

    }

    private void requestSearchGames(String name) {
        ParamBean paramBean = new ParamBean();
        paramBean.setAgent_code(agentCode);
        paramBean.setKeyword(name);
        paramBean.setUsername(username);
        paramBean.setToken(token);
        // Built through the ParamBean overload of getRequestBody rather than the cloned-map form
        // used by the other screens.
        HashMap<String, Object> datas = FieldMapUtils.getRequestBody(paramBean, Constant.GAME_SEARCH);
        // Like the login calls, this request is passed to addDisposables, so it is disposed when
        // the activity is destroyed.
        RetrofitManager.getInstance().SearchGames(new CustomObserver<SearchBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposables(SearchActivity.this.toString(), d);
                    }

                    @Override
                    public void SpecificHandle(SearchBean bean) {
                        int ret = bean.getRet();
                        // A non-zero ret is ignored, so the previous results stay on screen.
                        if (ret == 0) {
                            searchs.clear();
                            searchs.addAll(bean.getData().getList());
                            if (isFirstLoad) {
                                searchGameListAdapter.setEmptyView(getEmptyView());
                                isFirstLoad = false;
                            }
                            searchGameListAdapter.setList(searchs);
                        }
                    }

                }
                , datas);
    }


    private void initGames() {
        search_response.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        search_response.setHasFixedSize(true);
        search_response.setNestedScrollingEnabled(true);
        // All rows use one item layout; the two child views registered below are the only
        // clickable targets.
        searchGameListAdapter = new SearchGameListAdapter(R.layout.listitem_reuse_search_collect);
        searchGameListAdapter.setAnimationEnable(true);
        searchGameListAdapter.addChildClickViewIds(R.id.item_search_game);
        searchGameListAdapter.addChildClickViewIds(R.id.iv_look_detail);
        // The row and its detail icon both open the same game; the item at the clicked position is
        // cast to the search list type to read its id.
        searchGameListAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.item_search_game:
                case R.id.iv_look_detail:
                    //跳转游戏详细信息页面
                    SearchBean.DataDTO.ListDTO listDTO = (SearchBean.DataDTO.ListDTO) adapter.getItem(position);
                    startGameActivity(listDTO.getId());
                    break;
            }
        });
        search_response.setAdapter(searchGameListAdapter);
        //用于RecyclerView更平滑
        search_response.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(SearchActivity.this).resumeRequests();
                } else {
                    Glide.with(SearchActivity.this).pauseRequests();
                }
            }
        });
    }

    private View getEmptyView() {
        // Passing the list as parent with attachToRoot false gives the inflated view layout params
        // without adding it; they are then replaced with MATCH_PARENT in both directions.
        RelativeLayout emptyView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_emptyview, search_response, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params);
        LogUtils.e("emptyView.getHeight()=" + emptyView.getHeight());
        TextView tv = emptyView.findViewById(R.id.collect_blank_pg_txt);
        // Replaces the placeholder layout's text with the search-specific message.
        tv.setText(R.string.search_text_pg);
        return emptyView;
    }

    private void startGameActivity(String gameId) {
        // Posted as sticky before startActivity so GameDetailsActivity can still receive the id
        // after it registers for it.
        BusUtils.postSticky("game_detail_id", gameId);
        startActivity(new Intent(SearchActivity.this, GameDetailsActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_close:
                // Setting empty text triggers afterTextChanged, which hides the clear icon.
                et_search.setText("");
                break;
            case R.id.iv_search:
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    ToastUtil.getInstance().showShort("请输入搜索关键字");
                    return;
                } else {
                    et_search.clearFocus();
                    KeyboardUtils.hideSoftInput(SearchActivity.this);
                    requestSearchGames(et_search.getText().toString());
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // The watcher added in initData is detached before the disposables registered under this
        // activity's key are removed.
        et_search.removeTextChangedListener(mTextWatcher);
        removeDisposables(this.toString());
        super.onDestroy();
    }
}
