/*
 * Shows a static about screen: it supplies only its layout id, and initView and initData do
 * nothing.
 */
package com.bellebex.gamebox.ui;

import com.bellebex.gamebox.R;
import com.bellebex.gamebox.base.BaseActivity;

/**
 *
 * 关于我们
 */

public class AboutAsActivity extends BaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_about_us;
    }

}
