/*
 * Shows the VIP price table on the game detail page. The game detail comes from a sticky BusUtils
 * event on tag game_detail, which can arrive before or after the view exists. For that reason both
 * setGameDetail and initData call showVipPrice, each only once the other half (detail or
 * llVipPrice) is ready. Registration in onCreate is undone in onDestroy.
 */
package com.bellebex.gamebox.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.BusUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.adapter.GridItemAdapter;
import com.bellebex.gamebox.base.BaseFragment;
import com.bellebex.gamebox.bean.GameDetailBean;
import com.bellebex.gamebox.bean.VipBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情页的"VIP价格表"标签
 */
public class PriceFragment extends BaseFragment {
    /**
     * Bundle key that newInstance stores its argument under; this class never reads it back.
     */
    private static final String tag = "price";
    private LinearLayout llVipPrice;
    private GameDetailBean.DataDTO.DetailDTO detail;

    public static Fragment newInstance(String param) {
        PriceFragment fragment = new PriceFragment();
        Bundle args = new Bundle();
        args.putString(tag, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusUtils.register(this);
    }

    @Override
    protected int setView() {
        return R.layout.fragment_price;
    }

    @Override
    protected void initView(View view) {
        llVipPrice = view.findViewById(R.id.ll_vip_price);
    }

    @Override
    protected void initData() {
        // Handles the case where the sticky detail reached setGameDetail during onCreate, before
        // initView had set llVipPrice.
        if (detail != null) {
            showVipPrice();
        }
    }

    //FragmentGameDetails 粘性发送的游戏详情，可能早于视图创建到达
    @BusUtils.Bus(tag = "game_detail", sticky = true)
    public void setGameDetail(GameDetailBean.DataDTO.DetailDTO detail) {
        this.detail = detail;
        // llVipPrice is null until initView runs; in that case initData draws the table later.
        if (llVipPrice != null) {
            showVipPrice();
        }
    }

    //vip_open 是 VipBean 列表的 json；表格放在详情页的 NestedScrollView 里，
    //所以逐行添加到 LinearLayout，而不是用会自己滚动、只显示一行高度的 GridView
    private void showVipPrice() {
        List<VipBean> vipBeans = new ArrayList<>();
        // A null or empty vip_open leaves the list empty, so the adapter has no items and the
        // table ends up with no rows.
        if (!TextUtils.isEmpty(detail.getVipOpen())) {
            vipBeans = new Gson().fromJson(detail.getVipOpen(), new TypeToken<List<VipBean>>() {
            }.getType());
        }
        GridItemAdapter adapter = new GridItemAdapter(mActivity, R.layout.item_vip_price, vipBeans);
        // Clears rows from an earlier call, so a repeated detail event replaces the table instead
        // of appending a second copy.
        llVipPrice.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            llVipPrice.addView(adapter.getView(i, null, llVipPrice));
        }
    }

    @Override
    public void onDestroy() {
        BusUtils.unregister(this);
        super.onDestroy();
    }
}
