/*
 * Drives the account features of the mine tab end to end under Robolectric against the
 * StandInServer: SMS login and its checks, showing and clearing the stored user, the favourites
 * and played lists, the agreement and policy pages, and the version update. Each test reaches
 * screens the way a user would: it opens the mine tab from a launched home screen, taps a view and
 * then follows the activity the app started. Server answers arrive on other threads, so checks on
 * them go through idleUntil, while idleFor moves the main looper's clock for timers such as the
 * code countdown.
 */
package com.bellebex.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.bellebex.gamebox.bean.UserInfoBean;
import com.bellebex.gamebox.ui.CollectedActivity;
import com.bellebex.gamebox.ui.GameDetailsActivity;
import com.bellebex.gamebox.ui.HomeActivity;
import com.bellebex.gamebox.ui.LoginActivity;
import com.bellebex.gamebox.ui.TBSWebViewActivity;
import com.bellebex.gamebox.view.X5WebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

public class AccountTest extends AppTestCase {
    /**
     * The number used to log in; the tests expect the app to show its last four digits as 玩家5678
     * and to mask it as 138****5678.
     */
    private static final String MOBILE = "13812345678";
    /**
     * The package URL the server advertises for version 1.2.0; its file name, gamebox-agent.apk,
     * is what the install intent's content URI ends with.
     */
    private static final String UPDATE_URL = "http://download.gamebox.example/download/gamebox-agent.apk";

    /**
     * Switches home to the mine tab and returns the view of the fragment tagged customer, which
     * holds the user row and the menu rows the tests tap.
     */
    private View mineTab(HomeActivity home) {
        click(home, R.id.tab_wode_layout);
        return fragment(home, "customer").requireView();
    }

    /**
     * Takes any root view, such as a fragment's or a dialog's, and clicks without asserting that
     * the id was found, so a missing id ends in a NullPointerException.
     */
    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    /**
     * While nobody is logged in, the user row opens the login screen, which is then launched and
     * returned.
     */
    private LoginActivity loginScreen(View mine) {
        tap(mine, R.id.cl_user_info);
        return follow(LoginActivity.class);
    }

    /** The user denies storage in the permission screen the app opened. */
    private void denyInPermissionScreen() {
        UtilsTransActivity asking = follow(UtilsTransActivity.class);
        // The request that utilcode's UtilsTransActivity made; every permission in it is answered
        // as denied, as when the user presses deny.
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Runs the main looper so the denial reaches the app's callback and its toast is shown.
        idle();
    }

    /**
     * Advances the main looper's clock and runs the tasks that fall due, with no real waiting;
     * used for the countdown and the update polls.
     */
    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** -1 once Glide has set the server's picture. */
    private static int avatarResource(View mine) {
        // Gives 0 when no drawable is set, otherwise the resource id Robolectric recorded for the
        // drawable, so the default avatar reads as R.mipmap.ic_avatar.
        ImageView avatar = mine.findViewById(R.id.iv_avatar);
        return avatar.getDrawable() == null ? 0 : shadowOf(avatar.getDrawable()).getCreatedFromResId();
    }

    /**
     * The logged-out look of the tab: the login prompt, no phone, the default avatar, and hidden
     * logout and edit controls.
     */
    private static void assertLoggedOut(View mine) {
        assertEquals("登录/注册", text(mine, R.id.tv_username));
        assertEquals("", text(mine, R.id.tv_userphone));
        assertEquals(R.mipmap.ic_avatar, avatarResource(mine));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_logout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.iv_edit).getVisibility());
    }

    private View updateDialog(View mine) {
        FragmentManager children = fragment((HomeActivity) mine.getContext(), "customer").getChildFragmentManager();
        // The dialog is a DialogFragment in the customer fragment's child manager, tagged 更新弹窗; it
        // appears only after a server answer, which is why the code waits for it.
        idleUntil("update dialog", () -> children.findFragmentByTag("更新弹窗") != null);
        return ((DialogFragment) children.findFragmentByTag("更新弹窗")).requireView();
    }

    @Test
    public void loginSendsACodeCountsDownAndStoresTheUser() {
        View mine = mineTab(launchHome());
        LoginActivity login = loginScreen(mine);
        // The agreement and policy links open the web page screen with contentType 4352 and 8448
        // respectively; these intents are only checked, not launched.
        click(login, R.id.tv_hint_user_protocol);
        assertEquals(4352, nextIntent(TBSWebViewActivity.class).getIntExtra("contentType", 0));
        click(login, R.id.tv_hint_privacy_policy);
        assertEquals(8448, nextIntent(TBSWebViewActivity.class).getIntExtra("contentType", 0));

        TextView codeButton = login.findViewById(R.id.tv_obtain_v_code);
        // With the phone field empty, the request is refused in the app before any call is made.
        codeButton.performClick();
        assertEquals("请输入正确的手机号码", toast());
        type(login, R.id.et_phone, MOBILE);
        codeButton.performClick();
        // The countdown starts only on the server's success, so the test waits for that toast
        // first.
        idleUntil("code sent", () -> "验证码发送成功".equals(toast()));
        assertFalse(codeButton.isEnabled());
        assertEquals("60秒", codeButton.getText().toString());
        // One second moves 60秒 to 59秒; 59 more seconds reach the end, and the button reads 重新获取
        // and is enabled again.
        idleFor(1);
        assertEquals("59秒", codeButton.getText().toString());
        idleFor(59);
        assertEquals("重新获取", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        // server.codeFor gives the code the server issued for this number, as the user would read
        // it from the SMS.
        type(login, R.id.et_v_code, server.codeFor(MOBILE));
        click(login, R.id.cb_agree);
        click(login, R.id.btn_login);
        idleUntil("login", login::isFinishing);
        assertEquals("用户登录成功", toast());
        // The stored user is JSON in SharedPreferences under userInfo; its username is the mobile
        // number and its token is 32 characters long.
        UserInfoBean user = GsonUtils.fromJson(SPUtils.getInstance().getString("userInfo"), UserInfoBean.class);
        assertEquals(MOBILE, user.getData().getInfo().getUsername());
        assertEquals(32, user.getData().getToken().length());
        // The mine tab, still open under the finished login screen, shows the new user without a
        // tab switch.
        idleUntil("mine tab refreshed", () -> "玩家5678".equals(text(mine, R.id.tv_username)));
    }

    @Test
    public void loginChecksPermissionPhoneCodeAndAgreementInOrderAndShowsARefusal() {
        LoginActivity login = loginScreen(mineTab(launchHome()));
        // Storage permission is checked first: with it denied, login opens the permission prompt,
        // and a denial there stops login with a toast.
        shadowOf(app).denyPermissions(STORAGE);
        click(login, R.id.btn_login);
        denyInPermissionScreen();
        assertEquals("请先授予应用读写权限", toast());

        shadowOf(app).grantPermissions(STORAGE);
        // Ten digits are rejected as a phone number; after that an empty code, then an unchecked
        // agreement, are each refused with their own toast, in that order.
        type(login, R.id.et_phone, "1381234567");
        click(login, R.id.btn_login);
        assertEquals("请输入正确的手机号码", toast());
        type(login, R.id.et_phone, MOBILE);
        click(login, R.id.btn_login);
        assertEquals("请输入验证码", toast());
        // No code was requested in this test, so the server refuses 000000 and the login screen
        // stays open.
        type(login, R.id.et_v_code, "000000");
        click(login, R.id.btn_login);
        assertEquals("请先勾选并同意《用户协议》和《隐私政策》", toast());

        click(login, R.id.cb_agree);
        click(login, R.id.btn_login);
        idleUntil("refusal", () -> "验证码错误".equals(toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void mineTabShowsTheUserAfterLoginAndOnEachSwitchUntilLogout() {
        View mine = mineTab(launchHome());
        assertLoggedOut(mine);
        // Before login the version row shows b095c8_1.1.5, and the favourites and played rows lead
        // to the login screen instead of their lists.
        assertEquals("b095c8_1.1.5", text(mine, R.id.tv_version));
        tap(mine, R.id.v_mine_collect);
        nextIntent(LoginActivity.class);
        tap(mine, R.id.v_mine_played);
        nextIntent(LoginActivity.class);

        login(loginScreen(mine), MOBILE);
        //started again, the app shows the stored user when the tab is switched to
        View again = mineTab(launchHome());
        // Glide loads the server's avatar asynchronously, so the wait covers both the name and
        // avatarResource reaching -1.
        idleUntil("user on switch", () -> "玩家5678".equals(text(again, R.id.tv_username)) && avatarResource(again) == -1);
        // The phone keeps its first three and last four digits, with four asterisks between them.
        assertEquals("138****5678", text(again, R.id.tv_userphone));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_logout).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_edit).getVisibility());

        // Logout shows its toast, resets the tab at once and stores an empty string under
        // userInfo.
        tap(again, R.id.tv_logout);
        assertEquals("用户退出登录", toast());
        assertLoggedOut(again);
        assertEquals("", SPUtils.getInstance().getString("userInfo"));
    }

    @Test
    public void favouritesAndPlayedListTheUsersGamesUntilTheServerForgetsTheToken() {
        HomeActivity home = launchHome();
        View mine = mineTab(home);
        login(loginScreen(mine), MOBILE);
        // The recommended game's name fills in once the home data arrives; its detail button and
        // the second row of the home list open the two games to favourite.
        idleUntil("games", () -> text(home, R.id.tv_recommend_name).length() > 0);
        click(home, R.id.iv_recommend_detail);
        collect(follow(GameDetailsActivity.class), "九州仙剑传");
        row(home.findViewById(R.id.rv_home_game_list), 1).performClick();
        collect(follow(GameDetailsActivity.class), "斗罗天下");

        // The favourites list is fetched for the logged-in user and is expected in the order the
        // games were favourited.
        tap(mine, R.id.v_mine_collect);
        CollectedActivity collected = follow(CollectedActivity.class);
        assertEquals("我的收藏", text(collected, R.id.detail_title));
        RecyclerView list = collected.findViewById(R.id.collect_list);
        idleUntil("favourites", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("九州仙剑传", text(row(list, 0), R.id.item_game_title));
        assertEquals("斗罗天下", text(row(list, 1), R.id.item_game_title));
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(0); // as the list reuses a row
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(reused, 1);
        // Binding row 1's game into the holder that showed row 0 checks that the bind itself sets
        // the cashback view to GONE, so a reused row keeps no earlier state.
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.item_cash_raback).getVisibility());
        // A row click opens that row's game, not the first one.
        row(list, 1).performClick();
        GameDetailsActivity details = follow(GameDetailsActivity.class);
        idleUntil("the row's details", () -> "斗罗天下".equals(text(details, R.id.xq_game_title)));

        tap(mine, R.id.v_mine_played);
        CollectedActivity played = follow(CollectedActivity.class);
        assertEquals("我玩过的", text(played, R.id.detail_title));
        RecyclerView playedList = played.findViewById(R.id.collect_list);
        idleUntil("played", () -> playedList.getAdapter() != null);
        // Nothing has been played yet, so the list holds a single row: the empty placeholder.
        assertEquals(1, playedList.getAdapter().getItemCount());
        assertEquals("没有找到相关的游戏", text(row(playedList, 0), R.id.collect_blank_pg_txt));

        // A fresh server knows no tokens, so the stored one is refused: the favourites screen
        // opens the login screen and never sets an adapter.
        server.stop();
        // Assigning the field lets the base class's @After stop this server instead of the old
        // one.
        server = StandInServer.start();
        // The proxy setting still names the stopped server's port; requests reach the new server
        // only after this.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        tap(mine, R.id.v_mine_collect);
        CollectedActivity refused = follow(CollectedActivity.class);
        idleUntil("login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        nextIntent(LoginActivity.class);
        assertNull(((RecyclerView) refused.findViewById(R.id.collect_list)).getAdapter());
    }

    private void collect(GameDetailsActivity details, String name) {
        idleUntil(name, () -> name.equals(text(details, R.id.xq_game_title)));
        click(details, R.id.collect_heart);
        idleUntil("collected " + name, () -> "收藏成功".equals(toast()));
        ShadowToast.reset();
    }

    @Test
    public void agreementAndPolicyRowsShowTheServersTextsOrItsError() throws Exception {
        View mine = mineTab(launchHome());
        // Both rows open the web page screen, whose title and HTML come from the server.
        tap(mine, R.id.v_mine_user_protocol);
        assertPage(follow(TBSWebViewActivity.class), "用户协议", "<h3>游戏盒子用户协议</h3>");
        tap(mine, R.id.v_mine_privacy);
        assertPage(follow(TBSWebViewActivity.class), "隐私政策", "<h3>游戏盒子隐私政策</h3>");

        server.stop();
        // Port 0 lets the system choose a free port; every path gets ret 500 and a message inside
        // an HTTP 200, so the error travels in the JSON body, not the status.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"ret\":500,\"msg\":\"服务器维护中\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        // Routes the app's requests to the failing server through the proxy setting.
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            tap(mine, R.id.v_mine_privacy);
            follow(TBSWebViewActivity.class);
            // The app shows the server's msg as a toast.
            idleUntil("server's error", () -> "服务器维护中".equals(toast()));
        } finally {
            // Stopping in finally frees the port even when the wait times out.
            failing.stop(0);
        }
    }

    private void assertPage(TBSWebViewActivity page, String title, String content) {
        idleUntil(title, () -> title.equals(text(page, R.id.tv_title)));
        ViewGroup root = page.findViewById(R.id.cl_root);
        // The X5WebView is the last child of cl_root; its getView() is cast to
        // android.webkit.WebView so Robolectric's shadow can report the HTML last passed to
        // loadDataWithBaseURL.
        WebView web = (WebView) ((X5WebView) root.getChildAt(root.getChildCount() - 1)).getView();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(content));
    }

    @Test
    public void versionRowAfterPermissionDownloadsAndInstallsANewerApp() {
        View mine = mineTab(launchHome());
        // The version check needs storage first; a denial ends with a toast, and after a grant the
        // server's current version gives the up-to-date toast.
        shadowOf(app).denyPermissions(STORAGE);
        tap(mine, R.id.v_mine_version);
        denyInPermissionScreen();
        assertEquals("请授予应用存储读写数据权限", toast());
        shadowOf(app).grantPermissions(STORAGE);
        tap(mine, R.id.v_mine_version);
        idleUntil("up to date", () -> "已经是最新版本,无需更新.".equals(toast()));

        // setVersion makes the server advertise 1.2.0 at this URL, not mandatory, so the dialog
        // keeps its cancel button.
        server.setVersion("1.2.0", UPDATE_URL, false);
        tap(mine, R.id.v_mine_version);
        View dialog = updateDialog(mine);
        assertEquals("发现新版本1.2.0，请及时更新", text(dialog, R.id.tv_content));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        TextView sure = dialog.findViewById(R.id.btn_sure);
        assertEquals("立即更新", sure.getText().toString());

        // Pressing 立即更新 enqueues the package with DownloadManager and relabels the button at once.
        sure.performClick();
        assertEquals("正在下载中...", sure.getText().toString());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id;
        // The one queued download is the app's; its id links the shadow request to the completion
        // broadcast.
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            assertTrue(cursor.moveToFirst());
            id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals(UPDATE_URL, request.getUri().toString());
        idle();
        // A progress dialog is shown while the download runs.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Marking the request successful and sending ACTION_DOWNLOAD_COMPLETE with its id acts out
        // the system finishing the download; the app then hides the progress and offers to
        // install.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertFalse(progress.isShowing());
        assertEquals("立即安装", sure.getText().toString());
        sure.performClick();
        // Install is an ACTION_VIEW of the APK MIME type on a FileProvider content URI under the
        // download folder, ending in the URL's file name.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.bellebex.gamebox.fileProvider/download/yqwb/gamebox-agent.apk", install.getDataString());
    }

    @Test
    public void mandatoryUpdateHasNoCancelAndAPackageInTheMakingIsPolledUntilReady() {
        View mine = mineTab(launchHome());
        // An empty URL with the mandatory flag means the package isn't ready: there is no cancel
        // button, the button reads 应用正在打包中, and a toast says so.
        server.setVersion("1.2.0", "", true);
        tap(mine, R.id.v_mine_version);
        View dialog = updateDialog(mine);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        TextView sure = dialog.findViewById(R.id.btn_sure);
        assertEquals("应用正在打包中", sure.getText().toString());
        assertEquals("新版本1.2.0正在打包中，请稍候", toast());

        //let the answers of the polls so far arrive before the package is ready
        int[] waits = {0};
        // Six clock seconds come first so that a poll falls due; the counter turns true on its
        // tenth call, so idleUntil idles ten times with nine 20 ms sleeps between them.
        idleFor(6);
        idleUntil("answers", () -> ++waits[0] == 10);
        assertEquals("应用正在打包中", sure.getText().toString());
        // Now the server gives a URL; after another six seconds a poll finds it, and the dialog
        // switches to the normal update text and button.
        server.setVersion("1.2.0", UPDATE_URL, true);
        idleFor(6);
        idleUntil("package ready", () -> "立即更新".equals(sure.getText().toString()));
        assertEquals("发现新版本1.2.0，请及时更新", text(dialog, R.id.tv_content));
    }
}
