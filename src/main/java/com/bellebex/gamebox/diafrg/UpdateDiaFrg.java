/*
 * Shows an app update dialog. It either downloads and installs a new package or, while no download
 * URL is known, polls the server until one appears. setParams must be called before the view is
 * created, because onCreateView reads versionName, content, url and isMandatoryUpdate to choose
 * the buttons and label. With an empty url, a CountDownTimer calls checkVersionCode every 6 s for
 * up to 10 minutes; a ready URL from the server stops it, and running out exits the app. A confirm
 * tap starts a DownloadManager download, whose progress mHandler polls into a ProgressDialog until
 * the bus event handled by apkDownloadComplete switches the button to install the file.
 */
package com.bellebex.gamebox.diafrg;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.bean.ParamBean;
import com.bellebex.gamebox.bean.UpdateVersionBean;
import com.bellebex.gamebox.http.CustomObserver;
import com.bellebex.gamebox.http.RetrofitManager;
import com.bellebex.gamebox.utils.Constant;
import com.bellebex.gamebox.utils.FieldMapUtils;
import com.bellebex.gamebox.utils.FileUtil;
import com.bellebex.gamebox.utils.LogUtils;
import com.bellebex.gamebox.utils.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;

public class UpdateDiaFrg extends BaseDiaFrg {
    private Display display = null;
    /**
     * Kept false, so back press and outside taps never close the dialog.
     */
    private final Boolean mCanCancelTouchOutSide = false;
    private boolean isMandatoryUpdate = false;//是否强制更新
    /**
     * These default to empty, so url.isEmpty() is well defined even before setParams. An empty url
     * is what selects the polling path.
     */
    private String versionName = "",content = "", url = "";
    private Button btnCancel,btnSure;
    private TextView tvContent;
    /**
     * One check per 6000 ms tick over a 600000 ms (10 minute) window gives about 100 server checks
     * before onFinish runs.
     */
    private long timeInterval = 6000L,timeThreshold = 600000L;//计时器的时间间隔，用于定时轮询后台服务器包是否就绪
    /**
     * Set by apkDownloadComplete or queryApkFromLocal; it decides whether the confirm button
     * installs the file or starts a download.
     */
    private boolean hasInstallPackage = false;
    private long downloadId = 0L;
    private DownloadManager downloadManager;
    private DownloadManager.Query query;
    /**
     * A value of -1 means the size has not been read yet; the total is read once from the first
     * cursor row and reused for every progress calculation.
     */
    private float totalDownSize = -1.0f;
    private ProgressDialog progressDialog;

    /**
     * Downloads go to a "yqwb" folder under the public Downloads directory. The install step
     * rebuilds the file path from this folder plus the name FileUtil derives from url, so both
     * steps depend on the same path.
     */
    private String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separatorChar +"yqwb";
    private File pathFile = new File(path);

    private CountDownTimer mCountDownTimer;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.75f;
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (getDialog() != null) {
            getDialog().setCancelable(mCanCancelTouchOutSide);
            getDialog().setCanceledOnTouchOutside(mCanCancelTouchOutSide);
            getDialog().getWindow().setGravity(Gravity.CENTER);
            // The fixed 310x385 dp size replaces the MATCH_PARENT/WRAP_CONTENT values set on
            // params above.
            getDialog().getWindow().setLayout(SizeUtils.dp2px(310), SizeUtils.dp2px(385));
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets apkDownloadComplete receive the bus event; onDestroy undoes it.
        BusUtils.register(UpdateDiaFrg.this);
        query = new DownloadManager.Query();
        downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

    }

    //下载完成
    @BusUtils.Bus(tag = "app_update_download_complete")
    public void apkDownloadComplete(){
        // Stops the progress polling loop first, then hides the progress dialog and switches to
        // the install label, so the next tap takes the install branch.
        mHandler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();
        hasInstallPackage = true;
        btnSure.setText("立即安装");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View diaLayout = inflater.inflate(R.layout.diafrg_update, null);
        TextView tvNewDesc = diaLayout.findViewById(R.id.tv_new_desc);
        tvContent = diaLayout.findViewById(R.id.tv_content);
        btnCancel = diaLayout.findViewById(R.id.btn_cancel);
        btnSure = diaLayout.findViewById(R.id.btn_sure);

        // In a mandatory update the cancel button is hidden and the confirm button widened to 260
        // dp. Since the dialog is also not cancellable, no way to close it is left.
        if (this.isMandatoryUpdate){
            btnCancel.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnSure.getLayoutParams();
            layoutParams.width = SizeUtils.dp2px(260);
        }
        tvNewDesc.setText("最新版本："+versionName);
        tvContent.setText(content);

        // A non-empty url means the package is ready: the download folder is created up front, and
        // the label depends on whether the file was already downloaded.
        if (!url.isEmpty()){
            if(!pathFile.exists()){
                pathFile.mkdirs();
            }
            if (hasInstallPackage){
                btnSure.setText("立即安装");
            }else {
                btnSure.setText("立即更新");
            }
        }else {
            // An empty url means the server is still packaging. content is shown as a toast, and a
            // version-check request map is built once and reused by every timer tick.
            btnSure.setText("应用正在打包中");
            Toast.makeText(getContext(),content,Toast.LENGTH_SHORT).show();

            Constant constant = new Constant(getContext());
            String agent_code =  constant.getAgentCode();
            String agentVersion = getResources().getString(R.string.agent_version);
            LogUtils.e("agent_code = "+agent_code);
            ParamBean paramBean = new ParamBean();
            paramBean.setAgent_code(agent_code);
            paramBean.setAgent_version(agentVersion);
            paramBean.setUsername(Constant.getUserName());
            paramBean.setToken(Constant.getToken());
            HashMap<String,Object> map = FieldMapUtils.getRequestBody(paramBean,Constant.CHECK_VERSION);
            // Each tick repeats the check. If no ready URL arrives within timeThreshold, onFinish
            // shows a toast and exits the whole app.
            mCountDownTimer = new CountDownTimer(timeThreshold, timeInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    checkVersionCode(map);
                }

                @Override
                public void onFinish() {
                    ToastUtil.getInstance().showShort("服务器未打包完成,请稍后查看");
                    AppUtils.exitApp();
                }
            };
            mCountDownTimer.start();
        }


        btnCancel.setOnClickListener(v->{
            dismissAllowingStateLoss();
        });

        btnSure.setOnClickListener(v ->{
            // The handler tests url on every tap, so until polling fills it a tap only shows a
            // toast.
            if (url.isEmpty()){
                ToastUtil.getInstance().showShort("正在获取最新信息");
            }else {
                if (!hasInstallPackage){
                    if(!pathFile.exists()){
                        pathFile.mkdirs();
                    }
                    String name = FileUtil.getFileName(url);
                    // The returned id is what queryDownloadManagerProcess filters on; sending
                    // message 0 starts its repeating progress loop.
                    downloadId = FileUtil.downApk(getContext(),url,"版本更新","正在下载中...",true,path,name);
                    mHandler.sendEmptyMessage(0);
                    btnSure.setText("正在下载中...");
                }else {
                    // The path is rebuilt exactly as at download time, so it names the file
                    // DownloadManager wrote.
                    File file = new File(path+File.separatorChar+FileUtil.getFileName(url));
                    FileUtil.installApk(getContext(),file);
                }
            }
        });

        return diaLayout;
    }

    /**
     * Returns this for chaining; the values only shape the view if set before onCreateView runs.
     */
    public UpdateDiaFrg setParams(String version,String content,String url,boolean isMandatoryUpdate){
        this.versionName = version;
        this.content = content;
        this.url = url;
        this.isMandatoryUpdate = isMandatoryUpdate;
        return this;
    }

    private void checkVersionCode(HashMap<String,Object> map){
        RetrofitManager.getInstance().CheckUpdateVersion(new CustomObserver<UpdateVersionBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposables(UpdateDiaFrg.this.toString(),d);
            }

            @Override
            public void SpecificHandle(UpdateVersionBean data) {
                // Only ret 101 with a non-empty URL counts as ready. Any other response leaves the
                // timer running, so the next tick asks again.
                if (data.getRet() != 100){
                   if (data.getRet() == 101){
                       if (!TextUtils.isEmpty(data.getData().getUrl())){
                           // Storing the URL switches later confirm taps from the toast to the
                           // download branch, and cancelling the timer stops further checks.
                           url = data.getData().getUrl();
                           tvContent.setText(data.getMsg());
                           if (mCountDownTimer != null){
                               mCountDownTimer.cancel();
                           }
                           if (hasInstallPackage){
                               btnSure.setText("立即安装");
                           }else {
                               btnSure.setText("立即更新");
                           }
                       }
                   }
                }
            }
        },map);
    }

    /**
     * Each message queries progress and re-posts itself after 100 ms. The loop runs until
     * removeCallbacksAndMessages is called in apkDownloadComplete or onDestroy.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            queryDownloadManagerProcess();
            mHandler.sendEmptyMessageDelayed(0,100);
        }
    };

    //获取下载进度
    private void queryDownloadManagerProcess(){
        // Filtering by downloadId limits the cursor to this download; if no row matches, nothing
        // is updated.
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()){
            float bytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            if (totalDownSize == -1){
                totalDownSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
            // Percentage is bytes so far over the total; for example, 3,000,000 of 12,000,000
            // bytes gives round(0.25 * 100) = 25.
            int progress = Math.round(bytes/totalDownSize * 100);
            // The progress dialog is created and shown on the first call that finds a row, and
            // later calls only update its value.
            if (progressDialog == null){
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("更新下载中");
                progressDialog.show();
            }
            progressDialog.setProgress(progress);
        }
        // The cursor is closed on every call, including when no row matched, since this method
        // runs every 100 ms.
        cursor.close();
    }

    /**
     * Scans the download folder, skipping subdirectories, for a file whose name equals the one
     * derived from url, and marks the package as present if one is found.
     */
    private void queryApkFromLocal(){
        if (pathFile.exists()){
            File[] files = pathFile.listFiles();
            String apkName = FileUtil.getFileName(url);

            for (int i = 0; i< files.length;i++){
                if (!files[i].isDirectory()){
                    String fileName = files[i].getName();

                    if (apkName.equals(fileName)){
                        hasInstallPackage = true;
                        break;
                    }else {
                        LogUtils.e("文件名 ： "+fileName);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending requests registered under this fragment's key, stops the poll timer and
        // the progress loop, and unregisters from the bus, so none of them run after the fragment
        // is gone.
        removeDisposables(UpdateDiaFrg.this.toString());
        if (mCountDownTimer != null){
            mCountDownTimer.cancel();
        }

        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        BusUtils.unregister(UpdateDiaFrg.this);
        super.onDestroy();
    }
}
