/*
 * Hosts FragmentGameDetails under a fixed title. A non-empty game_id extra is posted as the sticky
 * game_detail_id event, the same event other screens post before opening this one. The back button
 * finishes the activity, first starting HomeActivity when it is not in the stack.
 */
package com.bellebex.gamebox.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BusUtils;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.base.BaseActivity;
import com.bellebex.gamebox.fragment.FragmentGameDetails;

/**
 *
 * 游戏详情
 */

public class GameDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView detail_title;

    @Override
    protected void initView() {

        back = findViewById(R.id.iv_back);
        detail_title = findViewById(R.id.tv_title);

    }

    @Override
    protected void initData() {
        isHideActionBar(true);
        reserveNavigationBarSpace();
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("game_id"))) {
            // Posted before the fragment transaction, so the sticky id is already on the bus when
            // the fragment is created.
            BusUtils.postSticky("game_detail_id", getIntent().getStringExtra("game_id"));
        }
        back.setOnClickListener(this);
        detail_title.setText(getString(R.string.game_tag));

        FragmentGameDetails detailsFragment = new FragmentGameDetails();
        getSupportFragmentManager().beginTransaction().add(R.id.gamed_details_layout, detailsFragment).commit();

    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.iv_back) {
            isHomeExists();
            finish();
        }
    }

    private void isHomeExists() {
        // When this screen was opened without HomeActivity below it, going back starts
        // HomeActivity before finishing.
        if (!ActivityUtils.isActivityExistsInStack(HomeActivity.class)) {
            startActivity(new Intent(this, HomeActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The view fields are cleared after super.onDestroy and are not used again.
        back = null;

        detail_title = null;

    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_detail;
    }

}
