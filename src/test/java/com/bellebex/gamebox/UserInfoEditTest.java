package com.bellebex.gamebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.bellebex.gamebox.diafrg.BottomSheetDiaFrg;
import com.bellebex.gamebox.diafrg.EditNickNameDiaFrg;
import com.bellebex.gamebox.ui.HomeActivity;
import com.bellebex.gamebox.ui.UserInfoEditActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class UserInfoEditTest extends AppTestCase {
    private static final String MOBILE = "13812345678";
    private static final String STORED_AVATAR = "http://img.gamebox.example/images/avatar/default.png";
    /**
     * StandInServer names the first upload it stores avatar_1.jpg, using the count of stored
     * uploads plus one, so this holds for the first upload a fresh server receives.
     */
    private static final String UPLOADED = "http://img.gamebox.example/uploads/avatar_1.jpg";
    private static final String CROP = "com.android.camera.action.CROP";
    /** The model of the last picture Glide loaded (or failed to load) into each view. */
    private final Map<View, Object> shown = new ConcurrentHashMap<>();
    private HomeActivity home;
    private Intent editIntent;

    @Before
    public void recordPictures() {
        // Returning false from both callbacks leaves Glide's own handling in place, so the view is
        // still updated or shows its error state. The cast assumes that every request in these
        // tests loads into a view.
        Glide.init(app, new GlideBuilder().addGlobalRequestListener(new RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean first) {
                shown.put(((ViewTarget<?, ?>) target).getView(), model);
                return false;
            }

            @Override
            public boolean onResourceReady(Object r, Object model, Target<Object> target, DataSource source, boolean first) {
                shown.put(((ViewTarget<?, ?>) target).getView(), model);
                return false;
            }
        }));
    }

    /** Logs in, opens the mine tab and its user area, and starts the edit screen the app asked for. */
    private UserInfoEditActivity openEditScreen() {
        loginFromScratch(MOBILE);
        home = launchHome();
        click(home, R.id.tab_wode_layout);
        // StandInServer names a new user "玩家" plus the last four digits of the mobile number, so
        // 13812345678 gives 玩家5678.
        idleUntil("mine tab's user", () -> "玩家5678".equals(text(home, R.id.tv_username)));
        click(home, R.id.cl_user_info);
        // The intent is kept so that a test can later hand the edit screen's result back to home
        // through the same request.
        editIntent = nextIntent(UserInfoEditActivity.class);
        return launch(editIntent, UserInfoEditActivity.class);
    }

    /**
     * The expected value is whatever model the app passed to Glide: a URL string for a server
     * picture, or a File for the local compressed one.
     */
    private void shownIn(Activity activity, int id, Object expected) {
        View view = activity.findViewById(id);
        idleUntil("picture " + expected, () -> expected.equals(shown.get(view)));
    }

    /**
     * The dialog is found by its fragment tag. Whichever button is pressed, confirm or cancel, the
     * dialog must be gone afterwards.
     */
    private void rename(UserInfoEditActivity edit, String name, int button) {
        click(edit, R.id.v_nickName);
        idle();
        assertTrue(fragment(edit, "修改昵称弹窗") instanceof EditNickNameDiaFrg);
        View dialog = fragment(edit, "修改昵称弹窗").getView();
        ((EditText) dialog.findViewById(R.id.et_nick_name)).setText(name);
        dialog.findViewById(button).performClick();
        idle();
        assertNull(fragment(edit, "修改昵称弹窗"));
    }

    private RecyclerView avatarMenu(UserInfoEditActivity edit) {
        click(edit, R.id.v_avatar);
        idle();
        // Row 0 is the camera entry and row 1 the album entry, as the camera test asserts.
        return ((BottomSheetDiaFrg) fragment(edit, "底部弹窗")).getView().findViewById(R.id.rv_bottom_sheet);
    }

    private void choose(UserInfoEditActivity edit, int position) {
        row(avatarMenu(edit), position).performClick();
        idle();
    }

    /** The system's permission dialog, which the screen must have started for these; the user grants some. */
    private void answerPermissions(UserInfoEditActivity edit, String[] asked, String... granted) {
        // Under Robolectric, requestPermissions shows up as a started activity with this action,
        // and the names are carried in the extra read below.
        Intent dialog = started("android.content.pm.action.REQUEST_PERMISSIONS");
        String[] names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The order of the names must match the order in which the app asked for them.
        assertArrayEquals(asked, names);
        shadowOf(app).grantPermissions(granted);
        // Each result is read back from checkSelfPermission after granting. Any asked permission
        // that was not held already and is not in granted therefore reports PERMISSION_DENIED.
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app.checkSelfPermission(names[i]);
        }
        // The answer is delivered as the result of that same intent, which is how the platform
        // returns the dialog's answer to the activity.
        shadowOf(edit).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    private Intent started(String action) {
        // Each call takes the next intent from the queue, so calls must follow the order in which
        // the app started activities.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + action, intent);
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static void writeJpeg(OutputStream out, int width, int height) throws IOException {
        // The picture is all black, since only its size matters to the assertions. The stream is
        // flushed but not closed, which leaves closing to the caller.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        out.flush();
    }

    /** As the crop activity: writes its 480 x 480 picture to the output it was given and returns OK. */
    private void crop(UserInfoEditActivity edit, Intent crop) throws IOException {
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory("DCIM"), "images/cropImage.jpg").getPath(), output.getPath());
        // Reading with a default of 0 makes a missing outputX fail the assertion instead of
        // passing silently.
        assertEquals(480, crop.getIntExtra("outputX", 0));
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            writeJpeg(out, 480, 480);
        }
        // The result carries no data, so the app must read the crop from the output file it named.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        // "上传成功" is the message StandInServer's upload handler returns on success.
        idleUntil("upload", () -> "上传成功".equals(toast()));
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private void save(UserInfoEditActivity edit) {
        click(edit, R.id.btn_save);
        // The screen finishing is what marks a successful save. A failed save leaves it open, as
        // the last test checks.
        idleUntil("saved", edit::isFinishing);
    }

    private static JsonObject storedInfo() {
        return JsonParser.parseString(SPUtils.getInstance().getString("userInfo")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("info");
    }

    @Test
    public void editScreenShowsTheStoredNameAndAvatarAndTakesAConfirmedNickName() {
        UserInfoEditActivity edit = openEditScreen();
        assertEquals("玩家5678", text(edit, R.id.tv_nickName));
        shownIn(edit, R.id.iv_avatar, STORED_AVATAR);

        rename(edit, "云中客", R.id.tv_sure);
        assertEquals("云中客", text(edit, R.id.tv_nickName));
    }

    @Test
    public void cameraPictureIsCroppedCompressedAndUploadedAsTheAvatar() throws Exception {
        UserInfoEditActivity edit = openEditScreen();
        RecyclerView menu = avatarMenu(edit);
        assertEquals("拍照上传", text(row(menu, 0), R.id.tv_topic));
        assertEquals("选择相册", text(row(menu, 1), R.id.tv_topic));
        row(menu, 0).performClick();
        idle();
        // Only CAMERA is asked for here, so the storage permissions must already be held in this
        // setup.
        answerPermissions(edit, new String[]{Manifest.permission.CAMERA}, Manifest.permission.CAMERA);
        Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri source = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.bellebex.gamebox.fileProvider/dcim_images/sourceImage.jpg", source.toString());
        // As the camera, through the uri. (Robolectric can't close a provider's descriptor on this JDK
        // without --add-opens java.base/java.io, so these streams are flushed and left open.)
        writeJpeg(app.getContentResolver().openOutputStream(source), 640, 480);
        // The camera returns no data, so the picture exists only at the provider uri written
        // above.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = started(CROP);
        assertEquals(source, crop.getData());
        // The crop activity reads the app's own content uri, so it needs the read grant flag.
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A width of 640 shows that the crop input is the camera's 640 x 480 picture.
        assertEquals(640, ImageIO.read(app.getContentResolver().openInputStream(crop.getData())).getWidth());
        crop(edit, crop);

        File[] compressed = new File(app.getCacheDir(), "images").listFiles();
        // Exactly one compress<digits>.jpg file in the cache's images folder is the compressed
        // copy that was uploaded.
        assertEquals(1, compressed.length);
        assertTrue(compressed[0].getName().matches("compress\\d+\\.jpg"));
        byte[] uploaded = fetch(UPLOADED);
        // The server received the compressed file byte for byte. A height of 480 below shows that
        // compression kept the crop's size.
        assertArrayEquals(Files.readAllBytes(compressed[0].toPath()), uploaded);
        assertEquals(480, ImageIO.read(new ByteArrayInputStream(uploaded)).getHeight());
        // After the upload, the avatar view shows the local compressed file rather than the server
        // URL.
        shownIn(edit, R.id.iv_avatar, compressed[0]);

        save(edit);
        assertEquals(UPLOADED, storedInfo().get("avatar").getAsString());
    }

    @Test
    public void savingSendsTheNameAndPickedAvatarAndTheMineTabShowsThem() throws Exception {
        UserInfoEditActivity edit = openEditScreen();
        rename(edit, "云中客", R.id.tv_sure);
        choose(edit, 1);
        Intent picker = started(Intent.ACTION_PICK);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        assertEquals("image/*", picker.getType());
        // The test never reads this uri, because crop() writes its own picture to the crop output.
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = started(CROP);
        assertEquals(picked, crop.getData());
        crop(edit, crop);

        save(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject stored = storedInfo();
        assertEquals("云中客", stored.get("nick_name").getAsString());
        assertEquals(UPLOADED, stored.get("avatar").getAsString());

        // This hands home the edit screen's result through the intent home used to start it, as
        // the platform would.
        shadowOf(home).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idleUntil("new name on the mine tab", () -> "云中客".equals(text(home, R.id.tv_username)));
        shownIn(home, R.id.iv_avatar, UPLOADED);
    }

    @Test
    public void missingPermissionsAreAskedForAndRefusedOrCancelledStepsChangeNothing() throws Exception {
        UserInfoEditActivity edit = openEditScreen();
        String camera = Manifest.permission.CAMERA;
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Storage permissions are denied first so that both menu entries must ask for them.
        shadowOf(app).denyPermissions(STORAGE);
        int toasts = ShadowToast.shownToastCount();
        choose(edit, 0);
        // Nothing is granted, so the camera entry asks for camera, read and write in that order
        // and is refused.
        answerPermissions(edit, new String[]{camera, read, write});
        assertEquals("缺少权限，请先授予需要的权限", toast());
        choose(edit, 1);
        // Only write is granted, so read is still missing and the album entry is refused too. That
        // makes two refusal toasts in all.
        answerPermissions(edit, new String[]{write, read}, write);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());

        choose(edit, 1);
        // Write was granted above, so the album entry now asks for read alone.
        answerPermissions(edit, new String[]{read}, read);
        shadowOf(edit).receiveResult(started(Intent.ACTION_PICK), Activity.RESULT_CANCELED, null);
        choose(edit, 0);
        // Read and write are now held, so the camera entry asks for camera alone.
        answerPermissions(edit, new String[]{camera}, camera);
        shadowOf(edit).receiveResult(started(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        choose(edit, 0);
        // Every permission is held now, so no dialog comes first and the capture intent is the
        // next one started.
        shadowOf(edit).receiveResult(started(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        shadowOf(edit).receiveResult(started(CROP), Activity.RESULT_CANCELED, null);

        // Cancel must leave the shown name unchanged. The save below must then store the original
        // name and default avatar.
        rename(edit, "云中客", R.id.tv_cancel);
        assertEquals("玩家5678", text(edit, R.id.tv_nickName));
        save(edit);
        assertEquals("玩家5678", storedInfo().get("nick_name").getAsString());
        assertEquals(STORED_AVATAR, storedInfo().get("avatar").getAsString());
    }

    @Test
    public void failedSaveKeepsTheScreenOpenAndTheStoredInfo() {
        UserInfoEditActivity edit = openEditScreen();
        rename(edit, "云中客", R.id.tv_sure);
        String stored = SPUtils.getInstance().getString("userInfo");
        // Stopping the server makes the save request fail.
        server.stop();
        click(edit, R.id.btn_save);
        idleUntil("failure", () -> "网络连接失败，请检查网络".equals(toast()));
        assertFalse(edit.isFinishing());
        // RESULT_CANCELED is the result code until the activity sets one, so this shows that the
        // failed save set none.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertEquals(stored, SPUtils.getInstance().getString("userInfo"));
        assertEquals("云中客", text(edit, R.id.tv_nickName));
    }
}
