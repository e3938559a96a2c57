/*
 * Drives a phone-number and SMS-code sign-in screen. Tapping the code link checks that the phone
 * field is not empty, posts a verification-code request and, on a zero ret, starts a 60-second
 * countdown on that link. Tapping login checks storage permissions, an 11-character phone, a
 * non-empty code and the agreement box, then posts the login request. On success the stored user
 * info is replaced with the response JSON, RESULT_OK is set, a bus event is posted and the screen
 * closes. Both requests register their disposables under this activity's toString key, and
 * onDestroy removes that key after cancelling any countdown.
 */
package com.bellebex.gamebox.ui;

import android.Manifest;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.base.BaseActivity;
import com.bellebex.gamebox.base.BaseApplication;
import com.bellebex.gamebox.bean.BaseBean;
import com.bellebex.gamebox.bean.UserInfoBean;
import com.bellebex.gamebox.http.CustomObserver;
import com.bellebex.gamebox.http.RetrofitManager;
import com.bellebex.gamebox.utils.Constant;
import com.bellebex.gamebox.utils.FieldMapUtils;
import com.bellebex.gamebox.utils.FileUtil;
import com.bellebex.gamebox.utils.LogUtils;
import com.bellebex.gamebox.utils.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvObtainVCode;
    private Button btnLogin;
    private EditText etPhone, etVCode;
    private TextView tvHintUserProtocol, tvHintPrivacyPolicy;
    private CheckBox cbAgree;
    private CountDownTimer mCountDownTimer;
    /**
     * Start point for the resend check in vCodeCountDown; it is final and zero, so the measured
     * interval equals the current wall-clock time in milliseconds.
     */
    private final long lastTime = 0;
    private long timeInterval = 0;
    /**
     * Set when a countdown finishes; vCodeCountDown's idle branch uses it to choose between the
     * "重新获取" and "获取验证码" labels.
     */
    private boolean hasSendVCode = false;
    /**
     * Storage read and write permissions that login requires before it checks any input.
     */
    private final String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private TextView tvTitle;

    // Controls

    private ImageView ivBack;
    /**
     * Reused buffer for the countdown label; onTick empties it after each use.
     */
    private final StringBuilder stringBuilder = new StringBuilder();


    @Override
    protected void initView() {
        tvObtainVCode = findViewById(R.id.tv_obtain_v_code);
        btnLogin = findViewById(R.id.btn_login);
        etPhone = findViewById(R.id.et_phone);
        etVCode = findViewById(R.id.et_v_code);
        tvHintUserProtocol = findViewById(R.id.tv_hint_user_protocol);
        tvHintPrivacyPolicy = findViewById(R.id.tv_hint_privacy_policy);
        cbAgree = findViewById(R.id.cb_agree);
        tvTitle = findViewById(R.id.tv_title);

        ivBack = findViewById(R.id.iv_back);

        tvObtainVCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvHintUserProtocol.setOnClickListener(this);
        tvHintPrivacyPolicy.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        isHideActionBar(true);
    }


    @Override
    protected int initLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        // Routes the five views registered in initView. Both hint links open TBSWebViewActivity
        // with type 1, and that screen maps content type 4352 to protocol id 71 and 8448 to id 72.
        int id = v.getId();
        switch (id) {
            case R.id.tv_obtain_v_code:
                //获取验证码
                obtainVCode();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_hint_user_protocol:
                openContentDetailForWebView(1, 4352);
                break;
            case R.id.tv_hint_privacy_policy:
                openContentDetailForWebView(1, 8448);
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void obtainVCode() {
        // Only emptiness is checked here; the 11-character rule is applied only in login, so a
        // shorter number can still request a code.
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            ToastUtil.getInstance().showShort("请输入正确的手机号码");
            return;
        }
        // Cloning before put keeps the added mobile key off the map object that getNormalParamsMap
        // returns.
        HashMap<String, Object> params = (HashMap<String, Object>) new Constant(this).getNormalParamsMap().clone();
        params.put("mobile", etPhone.getText().toString());
        HashMap<String, Object> datas = FieldMapUtils.getRequestBody(new Constant(this).getAgentCode(), Constant.OBTAIN_V_CODE, params, "");
        RetrofitManager.getInstance().ObtainVCode(new CustomObserver<BaseBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Uses the same toString key that onDestroy passes to removeDisposables, so an
                // in-flight request is disposed with the activity.
                addDisposables(LoginActivity.this.toString(), d);
            }

            @Override
            public void SpecificHandle(BaseBean bean) {
                int ret = bean.getRet();
                // A ret of 0 means the code was sent; any other value shows the server msg and
                // leaves the link clickable with its current text.
                if (ret == 0) {
                    Toast.makeText(LoginActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                    vCodeCountDown();
                } else {
                    ToastUtil.getInstance().showShort(bean.getMsg());
                }
            }
        }, datas);
    }

    private void vCodeCountDown() {
        // The elapsed time since lastTime decides whether a new countdown starts or the link is
        // simply re-enabled with an idle label.
        timeInterval = System.currentTimeMillis() - lastTime;
        if (timeInterval > Constant.Threshold.V_CODE_RESEND_TIME_INTERVAL) {
            tvObtainVCode.setEnabled(false);//设置不可点击
            // Runs for 60 s with 1 s ticks. Each tick shows whole seconds left, so 59500 ms left
            // becomes 59500 / 1000 = 59, shown as "59秒".
            mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    stringBuilder.append(millisUntilFinished / 1000).append("秒");
                    tvObtainVCode.setText(stringBuilder);
                    // Clearing the builder after setText stops the next tick from appending to the
                    // previous label.
                    stringBuilder.delete(0, stringBuilder.length());
                }

                @Override
                public void onFinish() {
                    // Records that a countdown has finished, so a later idle label reads "重新获取"
                    // instead of "获取验证码".
                    hasSendVCode = true;
                    tvObtainVCode.setEnabled(true);//重新获得点击
                    tvObtainVCode.setText("重新获取");
                    this.cancel();
                }
            };
            mCountDownTimer.start();
        } else {
            tvObtainVCode.setEnabled(true);//设置获取验证码按钮可用
            if (hasSendVCode) {
                tvObtainVCode.setText("重新获取");
            } else {
                tvObtainVCode.setText("获取验证码");
            }
        }
    }


    /**
     * 登录
     */
    private void login() {
        // When either permission is missing, login requests it and returns. onGranted does
        // nothing, so after granting the user has to tap login again.
        if (!PermissionUtils.isGranted(permission)) {
            PermissionUtils.permission(permission).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied() {
                    ToastUtil.getInstance().showShort("请先授予应用读写权限");
                }
            }).request();
            return;
        }


        // The length must be exactly 11 characters; the characters themselves are not checked.
        if (etPhone.getText().toString().length() != 11) {
            ToastUtil.getInstance().showShort("请输入正确的手机号码");
            return;
        }

        if (TextUtils.isEmpty(etVCode.getText().toString())) {
            ToastUtil.getInstance().showShort("请输入验证码");
            return;
        }

        // The agreement checkbox is the last check; the request is posted only when all four
        // checks pass.
        if (!cbAgree.isChecked()) {
            ToastUtil.getInstance().showShort("请先勾选并同意《用户协议》和《隐私政策》");
            return;
        }

        requestLogin();
    }

    private void requestLogin() {
        // Starts from a clone of the base params, as in obtainVCode, then adds the phone, the
        // code, the device id from FileUtil and a fixed p of 1.
        HashMap<String, Object> params = (HashMap<String, Object>) new Constant(this).getNormalParamsMap().clone();
        params.put("mobile", etPhone.getText().toString());
        params.put("code", etVCode.getText().toString());
        params.put("imei", FileUtil.getDeviceId());
        params.put("p", 1);
        HashMap<String, Object> datas = FieldMapUtils.getRequestBody(new Constant(this).getAgentCode(), Constant.USER_LOGIN, params, "");
        RetrofitManager.getInstance().UserLogin(new CustomObserver<UserInfoBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposables(LoginActivity.this.toString(), d);
            }

            @Override
            public void SpecificHandle(UserInfoBean bean) {
                int ret = bean.getRet();
                if (ret == 0) {
                    LogUtils.e(bean.getData().getInfo().toString());
                    //1.清空原先的登录信息
                    BaseApplication.getInstance().clearUserInfo(true);
                    //2. 保存新的登录信息
                    SPUtils.getInstance().put("userInfo", new Gson().toJson(bean));
                    ToastUtil.getInstance().showShort("用户登录成功");
                    // Lets a caller that started this screen for a result detect the login; the
                    // bus event tells other listeners to reload user info.
                    setResult(RESULT_OK);
                    BusUtils.post("user_login_info_need_refresh");
                    finish();
                } else {
                    ToastUtil.getInstance().showShort(bean.getMsg());
                }
            }
        }, datas);
    }


    private void openContentDetailForWebView(int type, int contentType) {
        Intent intent = new Intent(LoginActivity.this, TBSWebViewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("contentType", contentType);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from touching this screen's views after
        // it is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        KeyboardUtils.hideSoftInput(this);
        removeDisposables(this.toString());
        super.onDestroy();
    }
}
