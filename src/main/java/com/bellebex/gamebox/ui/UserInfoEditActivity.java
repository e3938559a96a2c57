/*
 * Lets the signed-in user change their nickname and avatar, then save both to the server. Choosing
 * an avatar source on the bottom sheet sets `type` and a permission list, and
 * `checkAndRequestPermission` then opens the camera or the gallery. `onActivityResult` chains each
 * step into the next: the picked image is cropped into `cropFile`, compressed, and uploaded, and
 * the returned image URL is stored in `uploadUrl`. Saving sends the label's nickname and the
 * chosen avatar URL, then updates the cached user info in `BaseApplication` and `SPUtils`.
 * `initData` must run before any click, because it builds the menu and the file paths that later
 * steps read, and `onDestroy` deletes the temporary images.
 */
package com.bellebex.gamebox.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.base.BaseActivity;
import com.bellebex.gamebox.base.BaseApplication;
import com.bellebex.gamebox.bean.BaseBean;
import com.bellebex.gamebox.bean.BottomSheetBean;
import com.bellebex.gamebox.bean.DialogClickBean;
import com.bellebex.gamebox.diafrg.BottomSheetDiaFrg;
import com.bellebex.gamebox.diafrg.EditNickNameDiaFrg;
import com.bellebex.gamebox.helper.CompressHelper;
import com.bellebex.gamebox.http.CustomObserver;
import com.bellebex.gamebox.http.RetrofitManager;
import com.bellebex.gamebox.inter.OnDialogClickCallBack;
import com.bellebex.gamebox.utils.CompatibleUtil;
import com.bellebex.gamebox.utils.Constant;
import com.bellebex.gamebox.utils.FieldMapUtils;
import com.bellebex.gamebox.utils.LogUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack,ivAvatar;
    private View vAvatar;
    private TextView tvTitle,tvNickName;
    private View vNickName;
    private Button btnSave;
    /**
     * Holds the two entries built in initData; the listener in openBottomSheetDialogFrg tells them
     * apart only by comparing their topic text.
     */
    private final ArrayList<BottomSheetBean> mListMenu = new ArrayList<>();
    /**
     * 1 means camera and 2 means album; set when a bottom-sheet item is chosen and read once
     * permissions are resolved, which may be after the asynchronous permission dialog.
     */
    private int type = 1;
    /**
     * The four request codes differ, so onRequestPermissionsResult and onActivityResult can tell
     * which step is returning.
     */
    private final int REQUEST_PERMISSION_CODE = 0x1000;//权限请求码
    private final int REQUEST_CODE_USERINFO_TAKE_PHOTO = 0x2000;//相机requestCode
    private final int REQUEST_CODE_USERINFO_PHOTO_ALBUM = 0x3000;//相册requestCode
    private final int REQUEST_CODE_USERINFO_CROP_PHOTO = 0x4000;//剪裁requestCode
    /**
     * Rebuilt on each bottom-sheet choice; missPermission collects the denied ones and shrinks as
     * grants come back, and both lists are cleared first so a previous choice leaves nothing
     * behind.
     */
    private final ArrayList<String> requestPermissions = new ArrayList<>();//请求的权限
    private final ArrayList<String> missPermission = new ArrayList<>();//缺少的权限
    /**
     * Fixed file names in DCIM/images, so each new photo or crop overwrites the last one.
     */
    private File sourceFile = null;//原图文件
    private File cropFile = null;//剪裁文件
    private Uri sourceUri = null;//原图uri
    /**
     * Built with Uri.fromFile, so it has a file scheme, which compressionPicture relies on when
     * turning it back into a File through java.net.URI.
     */
    private Uri cropUri = null;//剪裁后图uri
    private String imagePath;
    /**
     * Starts as the current avatar URL if one is cached, becomes the server's img value after an
     * upload, and is what requestSave sends; an empty value makes requestSave fall back.
     */
    private String uploadUrl = "";

    @Override
    protected int initLayoutId() {
        return R.layout.activity_user_info_edit;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvTitle = findViewById(R.id.tv_title);
        tvNickName = findViewById(R.id.tv_nickName);
        vNickName = findViewById(R.id.v_nickName);
        vAvatar = findViewById(R.id.v_avatar);
        btnSave = findViewById(R.id.btn_save);

        tvTitle.setText("编辑信息");
        ivBack.setOnClickListener(this);
        vNickName.setOnClickListener(this);
        vAvatar.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        isHideActionBar(true);

        // If any link of the user-info chain is missing, the nickname stays blank, the avatar
        // shows nothing, and uploadUrl stays empty.
        if (BaseApplication.getInstance().getUserInfo() != null && BaseApplication.getInstance().getUserInfo().getData() != null && BaseApplication.getInstance().getUserInfo().getData().getInfo() != null) {
            tvNickName.setText(BaseApplication.getInstance().getUserInfo().getData().getInfo().getNickName());
            uploadUrl = BaseApplication.getInstance().getUserInfo().getData().getInfo().getAvatar();
            Glide.with(UserInfoEditActivity.this).load(BaseApplication.getInstance().getUserInfo().getData().getInfo().getAvatar()).placeholder(R.mipmap.ic_avatar).circleCrop().into(ivAvatar);
        }

        // These topic strings must match the literal checked in the bottom-sheet listener; any
        // other text would be handled as the album choice.
        BottomSheetBean takePhotoItem = new BottomSheetBean();
        takePhotoItem.setTopic("拍照上传");
        BottomSheetBean albumItem = new BottomSheetBean();
        albumItem.setTopic("选择相册");

        mListMenu.add(takePhotoItem);
        mListMenu.add(albumItem);

        //存放原图以及剪裁图片的指定目录
        imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/images";
        // Creates the whole directory path so the camera and crop apps have somewhere to write.
        File fileDir = new File(imagePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        sourceFile = new File(imagePath + "/sourceImage.jpg");
        cropFile = new File(imagePath + "/cropImage.jpg");
        // sourceUri comes from CompatibleUtil because it is handed to the external camera app;
        // cropUri is a plain file Uri because this activity reads it back as a file.
        sourceUri = CompatibleUtil.getInstance(this).UriFromFile(sourceFile);//拍照-->保存原图uri;
        cropUri = Uri.fromFile(cropFile);//剪裁-->保存剪裁图文件
    }

    @Override
    public void onClick(View v) {
        // Ties each clickable view from initView to its action; unknown ids do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.v_avatar:
                openBottomSheetDialogFrg();
                break;
            case R.id.v_nickName:
                openNickNameDialogFrg();
                break;
            case R.id.btn_save:
                requestSave();
                break;
            default:
                break;
        }
    }

    private void openBottomSheetDialogFrg() {
        BottomSheetDiaFrg bottomSheetDiaFrg = new BottomSheetDiaFrg();
        // Only the exact camera topic picks type 1; the camera needs CAMERA plus storage access,
        // while the album needs storage access only.
        bottomSheetDiaFrg.setListMenu(mListMenu).canCancelTouchOutside(true).setListener((bean) -> {
            if (bean.getTopic().equals("拍照上传")) {
                type = 1;
                requestPermissions.clear();
                missPermission.clear();
                requestPermissions.add(Manifest.permission.CAMERA);
                requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                type = 2;
                requestPermissions.clear();
                missPermission.clear();
                requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Opens the camera or album right away if everything is granted, otherwise waits for
            // onRequestPermissionsResult.
            checkAndRequestPermission();
        }).show(getSupportFragmentManager(), "底部弹窗");
    }

    private void openNickNameDialogFrg() {
        EditNickNameDiaFrg editNickNameDiaFrg = new EditNickNameDiaFrg();
        editNickNameDiaFrg.setListener(new OnDialogClickCallBack() {
            @Override
            public void sure(DialogClickBean bean) {
                // Only the label changes here; the new nickname reaches the server when
                // requestSave reads this text.
                tvNickName.setText(bean.getContent());
            }

            @Override
            public void cancel() {

            }
        }).show(getSupportFragmentManager(), "修改昵称弹窗");
    }

    //调用拍照
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//拍照指定的action
        // The camera writes the full image to sourceUri, so the returned Intent is not used on
        // success.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sourceUri);//指定拍照后图片位置
        startActivityForResult(intent, REQUEST_CODE_USERINFO_TAKE_PHOTO);
    }

    //调用相册
    private void photoAlbum() {
        // The picked image's content Uri comes back through data.getData() in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_USERINFO_PHOTO_ALBUM);
    }

    //压缩图片
    private void compressionPicture() {
        //最终压缩的目标文件
        File croppedFile = null;
        try {
            // Works because cropUri has a file scheme; if parsing throws, croppedFile stays null.
            croppedFile = new File(new URI(cropUri.toString()));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Scales the image to fit 1080x720 at JPEG quality 80; the timestamp makes each output a
        // new file under cache/images, and deleteTemp clears that folder.
        CompressHelper mCompressHelper = new CompressHelper.Builder(this)
                .setMaxWidth(1080)
                .setMaxHeight(720)
                .setQuality(80)
                .setFileName("compress" + System.currentTimeMillis()) // 动态设置名称
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                //以应用缓存目录作为目标路径
                .setDestinationDirectoryPath(getApplication().getCacheDir().getPath() + "/images")
                .build();
        File compressedFile = mCompressHelper.compressToFile(croppedFile);
        // The upload runs in the background, so the preview shows the compressed file at once,
        // whatever the upload result turns out to be.
        uploadAvatar(compressedFile);
        Glide.with(this).load(compressedFile).circleCrop().into(ivAvatar);
    }

    //上传头像
    private void uploadAvatar(File file) {
        //上传头像
        RetrofitManager.getInstance().UploadSingleFile("http://upload.example/image/upload_img?flag=houtai", file.getPath(), "image/jpeg").enqueue(new Callback() {
            // OkHttp calls back on a background thread, so every Toast is posted through
            // runOnUiThread.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(UserInfoEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into json, which is parsed here and logged at the end
                // whatever the outcome.
                String json = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // ret 0 means success, and data.img holds the new avatar URL; it is written to
                    // uploadUrl from this background thread and later read by requestSave on the
                    // UI thread.
                    int ret = jsonObject.getInt("ret");
                    if (ret == 0) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        uploadUrl = jsonObjectData.getString("img");
                        runOnUiThread(() -> Toast.makeText(UserInfoEditActivity.this, "上传成功", Toast.LENGTH_SHORT).show());
                    } else {
                        // Any non-zero ret shows the server's msg text; uploadUrl keeps its
                        // previous value.
                        runOnUiThread(() -> {
                            try {
                                Toast.makeText(UserInfoEditActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(UserInfoEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show());
                }
                LogUtils.e(json);
            }
        });
    }

    //裁剪方法
    public void cropPhoto(Uri sourceUri, Uri croppedUri) {
        // The read and write grant flags let the crop app open the content Uri from the camera or
        // gallery and write its output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");//sourceUri的内容
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true); //是否保持原有缩放
        // When the manufacturer string contains HUAWEI a different aspectX/aspectY pair is sent;
        // elsewhere a 1:1 ratio is requested.
        if (Build.MANUFACTURER.contains("HUAWEI")) {
            intent.putExtra("aspectX", 9999);
            intent.putExtra("aspectY", 9998);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // The 480x480 result is written to croppedUri rather than returned in the Intent, which is
        // why compressionPicture reads cropUri.
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//输出文件格式
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CODE_USERINFO_CROP_PHOTO);
    }

    //删除缓存临时文件
    private void deleteTemp() {
        // Removes the DCIM source and crop images and then every file in cache/images, where
        // compressed uploads are stored.
        if (sourceFile.exists()) {
            sourceFile.delete();
        }
        if (cropFile.exists()) {
            cropFile.delete();
        }
        File dir = new File(getCacheDir().getPath() + "/images");
        //判断目录是否存在
        if (dir.exists()) {
            //获取文件夹下的所有文件
            File[] files = dir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    //根据所需的权限检查情况
    private void checkAndRequestPermission() {
        //将需要检查的权限添加到missPermission，之后再统一请求权限
        for (String requestPermission : requestPermissions) {
            // Only the permissions still denied are added, so missPermission lists exactly what
            // must be asked for.
            if (ContextCompat.checkSelfPermission(this, requestPermission) == PackageManager.PERMISSION_DENIED) {
                missPermission.add(requestPermission);
            }
        }
        // Below Android M permissions are granted at install, so the runtime request is skipped
        // and the picker opens directly.
        if (!missPermission.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, missPermission.toArray(new String[missPermission.size()]), REQUEST_PERMISSION_CODE);
        } else {
            if (type == 1) {
                takePhoto();
            } else {
                photoAlbum();
            }
        }
    }
    
    //保存修改
    private void requestSave() {
        // The map is cloned so that adding nick_name and avatar does not change the map returned
        // by Constant.
        HashMap<String, Object> normalParamsMap = (HashMap<String, Object>) new Constant(UserInfoEditActivity.this).getNormalParamsMap().clone();

        normalParamsMap.put("nick_name", tvNickName.getText().toString());
        // Avatar priority: a non-empty uploadUrl is sent, else the cached avatar, else an empty
        // string; for example, with no new upload and an empty uploadUrl, the cached avatar is
        // sent.
        if (TextUtils.isEmpty(uploadUrl))
            if (BaseApplication.getInstance().getUserInfo() != null && BaseApplication.getInstance().getUserInfo().getData().getInfo() != null) {
                normalParamsMap.put("avatar", BaseApplication.getInstance().getUserInfo().getData().getInfo().getAvatar());
            } else {
                normalParamsMap.put("avatar", "");
            }
        else
            normalParamsMap.put("avatar", uploadUrl);

        // Wraps the fields with the agent code and the USER_EDIT action into the body the UserEdit
        // call expects.
        HashMap<String, Object> requestBody = FieldMapUtils.getRequestBody(new Constant(this).getAgentCode(), Constant.USER_EDIT, normalParamsMap, "");
        RetrofitManager.getInstance().UserEdit(new CustomObserver<BaseBean>() {

            @Override
            public void onSubscribe(Disposable d) {
                // Keyed by this activity's toString, the same key onDestroy passes to
                // removeDisposables, so the pending request is dropped when the screen closes.
                addDisposables(UserInfoEditActivity.this.toString(), d);
            }

            @Override
            public void SpecificHandle(BaseBean baseBean) {
                // Any non-zero ret is ignored here, so the activity stays open and the user can
                // try again.
                if (baseBean.getRet() == 0) {
                    Toast.makeText(UserInfoEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    if (BaseApplication.getInstance().getUserInfo() != null && BaseApplication.getInstance().getUserInfo().getData().getInfo() != null) {
                        // The cached user is updated and saved as JSON under the userInfo key, so
                        // the new name and avatar are there after a restart.
                        BaseApplication.getInstance().getUserInfo().getData().getInfo().setAvatar(uploadUrl);
                        BaseApplication.getInstance().getUserInfo().getData().getInfo().setNickName(tvNickName.getText().toString());
                        SPUtils.getInstance().put("userInfo", new Gson().toJson(BaseApplication.getInstance().getUserInfo()));
                    }
                    // RESULT_OK tells the caller that the profile changed.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, requestBody);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        // Each granted permission is removed from missPermission, leaving only the ones the user
        // denied.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {//已授予该权限
                    missPermission.remove(permissions[i]);
                }
            }
        }
        // Opens the camera or album only when every requested permission has been granted;
        // otherwise the Toast asks for them.
        if (missPermission.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (type == 1) {
                takePhoto();
            } else {
                photoAlbum();
            }
        } else {
            Toast.makeText(UserInfoEditActivity.this, "缺少权限，请先授予需要的权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed steps fall through, leaving the current avatar and uploadUrl as they
        // were.
        if (resultCode == Activity.RESULT_OK) {//RESULT_OK = -1 ,RESULT_CANCELED = 0
            // Camera or album results lead to cropping, and a successful crop leads to compression
            // and upload.
            switch (requestCode) {
                //拍照成功
                case REQUEST_CODE_USERINFO_TAKE_PHOTO:
                    // Previews the raw photo before the crop app reads the same sourceUri.
                    Glide.with(this).load(sourceUri).into(ivAvatar);
                    cropPhoto(sourceUri, cropUri);//调用剪裁方法
                    break;
                //选择相册成功
                case REQUEST_CODE_USERINFO_PHOTO_ALBUM:
                    // The gallery returns a content Uri, which is cropped into the same cropUri
                    // that the camera path uses.
                    cropPhoto(data.getData(), cropUri);//调用剪裁方法
                    break;
                //剪裁成功
                case REQUEST_CODE_USERINFO_CROP_PHOTO:
                    //对剪裁后的图片进行压缩
                    compressionPicture();
                    // compressionPicture just ran, reading cropFile and starting the upload.
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Temporary images are deleted first, then the pending request under this activity's key
        // is removed.
        deleteTemp();
        removeDisposables(this.toString());
        super.onDestroy();
    }

}
