package com.bellebex.gamebox;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.bellebex.gamebox.fragment.TabDetailFragment;
import com.bellebex.gamebox.ui.GameDetailsActivity;
import com.bellebex.gamebox.ui.HomeActivity;
import com.bellebex.gamebox.ui.LoginActivity;
import com.bellebex.gamebox.ui.TBSWebViewActivity;
import com.google.android.material.tabs.TabLayout;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.jzvd.JzvdStd;

public class GameDetailsTest extends AppTestCase {
    /** The download manager, keeping each cursor it hands out so that a test can see them closed again. */
    @Implements(DownloadManager.class)
    public static class ShadowKeptCursors extends ShadowDownloadManager {
        /**
         * Static, so the test method can read what the shadow recorded; reopeningRestores clears
         * it at its start so that only cursors from its own queries are counted.
         */
        static final List<Cursor> opened = new ArrayList<>();

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Delegates to the stock shadow, so query results are unchanged and the only addition
            // is the record.
            Cursor cursor = super.query(query);
            opened.add(cursor);
            return cursor;
        }
    }

    /**
     * Returns only once the title view reads name, which shows the details have come back from the
     * server and been bound; asserting straight after launch would race that request.
     */
    private GameDetailsActivity open(String gameId, String name) {
        GameDetailsActivity details = launch(new Intent(app, GameDetailsActivity.class).putExtra("game_id", gameId), GameDetailsActivity.class);
        idleUntil(name, () -> name.equals(text(details, R.id.xq_game_title)));
        return details;
    }

    /**
     * The tab, welfare, service and video dialogs all hang below this fragment, so lookups by tag
     * go through its child fragment manager or a child's.
     */
    private static Fragment game(GameDetailsActivity details) {
        return details.getSupportFragmentManager().findFragmentById(R.id.gamed_details_layout);
    }

    private static Fragment tabDetail(GameDetailsActivity details) {
        // get() throws NoSuchElementException when no TabDetailFragment has been added, so that
        // case fails the test instead of yielding null.
        return game(details).getChildFragmentManager().getFragments().stream().filter(f -> f instanceof TabDetailFragment).findFirst().get();
    }

    /** The view of the dialog fragment that the parent shows under this tag. */
    private View dialog(Fragment parent, String tag) {
        // Dialogs appear after a click through a fragment transaction, and some only after a
        // server answer, so the wait comes first; requireView then throws if the dialog has no
        // view.
        idleUntil(tag, () -> parent.getChildFragmentManager().findFragmentByTag(tag) != null);
        return parent.getChildFragmentManager().findFragmentByTag(tag).requireView();
    }

    /**
     * Uses the resource entry name as the failure message, so a failing check names the view, for
     * example btn_recharge, instead of printing an integer id.
     */
    private static void shown(int visibility, GameDetailsActivity details, int... ids) {
        for (int id : ids) {
            assertEquals(details.getResources().getResourceEntryName(id), visibility, details.findViewById(id).getVisibility());
        }
    }

    private static TabLayout tabs(GameDetailsActivity details) {
        return details.findViewById(R.id.gamepg_tab);
    }

    /**
     * The two tab frames exclude each other: given one frame, this asserts it visible and the
     * other gone.
     */
    private static void frameShown(GameDetailsActivity details, int frame) {
        shown(VISIBLE, details, frame);
        shown(GONE, details, frame == R.id.tab_detail_frame ? R.id.tab_price_frame : R.id.tab_detail_frame);
    }

    /**
     * The Banner keeps a ViewPager2 whose first child is its RecyclerView; row from AppTestCase
     * takes the view at the banner's current item rather than at adapter position 0.
     */
    private View firstSlide(GameDetailsActivity details) {
        Banner<?, ?> banner = details.findViewById(R.id.banner_detail);
        return row((RecyclerView) banner.getViewPager2().getChildAt(0), banner.getCurrentItem());
    }

    private void addGame(String id, String name, String vipOpen) {
        // Builds a game whose gift_detail, imgs and video are empty, so the tests can vary
        // vip_open alone; vipOpen is pasted raw inside a JSON string value, so callers pass its
        // inner quotes already escaped.
        server.addGame("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"tag\":[],\"discount\":\"0\",\"rebate\":\"0\",\"type\":\"0\","
                + "\"gift_detail\":\"\",\"stars\":\"1\",\"imgs\":\"\",\"open_close\":\"\",\"video\":\"\",\"vip_open\":\"" + vipOpen + "\"}");
    }

    private ShadowDownloadManager downloads() {
        return shadowOf(app.getSystemService(DownloadManager.class));
    }

    private long downloadId() {
        // Callers first wait for a request count of 1, so the first row of an unfiltered query is
        // that request; try-with-resources closes the cursor, which counts under
        // ShadowKeptCursors.
        try (Cursor cursor = app.getSystemService(DownloadManager.class).query(new DownloadManager.Query())) {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
    }

    private void packageBroadcast(String action, String packageName) {
        // Carries the package name as package: scheme data, the form Android's own package-added
        // and package-removed broadcasts use, then idles so the receivers have run before the
        // caller asserts.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        idle();
    }

    @Test
    public void detailShowsTheGamesInfo() {
        GameDetailsActivity details = open("117", "九州仙剑传");
        assertEquals("仙侠", text(details, R.id.tv_label_one));
        assertEquals("10%", text(details, R.id.tv_welfare));
        assertEquals("返", text(details, R.id.tv_welfare_unit));
        assertTrue(details.findViewById(R.id.star_three).isSelected());
        assertEquals("今日 10:00 开服", text(details, R.id.tv_broadcast));
        assertEquals("御剑飞行，纵横九州，开局即送满级坐骑", text(details, R.id.xq_game_intro));
        shown(VISIBLE, details, R.id.btn_recharge, R.id.gift_round);
        ImageView icon = details.findViewById(R.id.xq_game_icon);
        // The icon loads asynchronously, so the test waits for a BitmapDrawable to arrive instead
        // of asserting at once.
        idleUntil("icon", () -> icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void offerTagStarsAndWelfareDotFollowTheGame() {
        // Game 101 has a discount, shown as a number with its own unit instead of a rebate
        // percentage as for 117; its rating selects star_two but not star_three.
        GameDetailsActivity discount = open("101", "龙城霸业");
        assertEquals("3.5", text(discount, R.id.tv_welfare));
        assertEquals("折", text(discount, R.id.tv_welfare_unit));
        assertTrue(discount.findViewById(R.id.star_two).isSelected());
        assertFalse(discount.findViewById(R.id.star_three).isSelected());
        shown(VISIBLE, discount, R.id.gift_round);

        // Game 102 has no offer, so recharge, welfare value and gift dot all hide; 106 hides only
        // the gift dot and 103 only its first label.
        shown(GONE, open("102", "三国群英志"), R.id.btn_recharge, R.id.tv_welfare, R.id.gift_round);
        shown(GONE, open("106", "热血传奇手游"), R.id.gift_round);
        shown(GONE, open("103", "萌宠消消乐"), R.id.tv_label_one);
    }

    @Test
    public void bothTabsOpenOnTheDetailAndTheFrameFollowsTheSelectedTab() {
        GameDetailsActivity details = open("117", "九州仙剑传");
        TabLayout tabs = tabs(details);
        // Game 117 has both detail content and a VIP table, so it gets both tabs with the detail
        // tab selected first.
        assertEquals(2, tabs.getTabCount());
        assertEquals("VIP价格表", tabs.getTabAt(1).getText());
        assertEquals("详情", tabs.getTabAt(0).getText());
        assertTrue(tabs.getTabAt(0).isSelected());
        frameShown(details, R.id.tab_detail_frame);

        tabs.getTabAt(1).select();
        frameShown(details, R.id.tab_price_frame);
        tabs.getTabAt(0).select();
        frameShown(details, R.id.tab_detail_frame);
    }

    @Test
    public void aGameGetsOnlyTheTabsItHasContentFor() {
        TabLayout detailOnly = tabs(open("102", "三国群英志"));
        assertEquals(1, detailOnly.getTabCount());
        assertEquals("详情", detailOnly.getTabAt(0).getText());

        // After the outer JSON is parsed, vip_open is itself a JSON text holding a single table
        // row.
        addGame("120", "只有价格", "[{\\\"lavel\\\":\\\"VIP1\\\",\\\"price\\\":\\\"1元\\\"}]");
        GameDetailsActivity vipOnly = open("120", "只有价格");
        assertEquals(1, tabs(vipOnly).getTabCount());
        assertEquals("VIP价格表", tabs(vipOnly).getTabAt(0).getText());
        // With no detail tab, the one tab is the price tab, and its frame is the one shown.
        frameShown(vipOnly, R.id.tab_price_frame);

        addGame("121", "没有内容", "[]");
        // An empty table with no other content leaves no tabs at all.
        assertEquals(0, tabs(open("121", "没有内容")).getTabCount());
    }

    @Test
    public void detailTabPlaysTheVideoFromTheFirstSlideAndPriceTabListsTheVipTable() {
        GameDetailsActivity details = open("117", "九州仙剑传");
        Fragment detail = tabDetail(details);
        // The open/close text arrives with the detail tab's own data, so the wait on it comes
        // before the banner is touched.
        idleUntil("open/close text", () -> text(detail.requireView(), R.id.tv_open_close).startsWith("10月20日 10:00 仙剑1服"));
        View first = firstSlide(details);
        assertEquals(VISIBLE, first.findViewById(R.id.iv_video_play).getVisibility());
        // Clicking a slide that shows the play icon adds a dialog fragment tagged for video
        // playback under the detail fragment, and the player's URL is that game's video.
        first.performClick();
        JzvdStd player = dialog(detail, "视频播放").findViewById(R.id.jz_video);
        assertEquals("http://video.gamebox.example/video/117.mp4", player.jzDataSource.getCurrentUrl());

        LinearLayout table = details.findViewById(R.id.ll_vip_price);
        // One child per VIP level, the fourth showing VIP4 and its price.
        assertEquals(4, table.getChildCount());
        assertEquals("VIP4", text(table.getChildAt(3), R.id.rank_txt));
        assertEquals("328元", text(table.getChildAt(3), R.id.price_txt));

        GameDetailsActivity noVideo = open("101", "龙城霸业");
        View slide = firstSlide(noVideo);
        // Game 101 has no video: its first slide shows no play icon, and a click adds no player
        // dialog; idle lets any posted transaction run first, so the null means something.
        assertEquals(GONE, slide.findViewById(R.id.iv_video_play).getVisibility());
        slide.performClick();
        idle();
        assertNull(tabDetail(noVideo).getChildFragmentManager().findFragmentByTag("视频播放"));
    }

    @Test
    public void favouriteAsksForLoginThenTogglesTheGameOnTheServer() {
        GameDetailsActivity details = open("117", "九州仙剑传");
        // Logged out, the heart opens the login screen instead of toggling; follow and login
        // complete it, so a second click is needed for the toggle.
        click(details, R.id.collect_heart);
        login(follow(LoginActivity.class), "13800000001");

        click(details, R.id.collect_heart);
        // The toggle lands when the server answers, and the toast marks that moment.
        idleUntil("collected", () -> "收藏成功".equals(toast()));
        assertTrue(details.findViewById(R.id.collect_heart).isSelected());
        assertEquals("取消收藏", text(details, R.id.tv_collect));

        // A freshly opened screen reads the favourite state back from the server, which shows the
        // toggle was stored there and not only in the view.
        GameDetailsActivity again = open("117", "九州仙剑传");
        assertTrue(again.findViewById(R.id.collect_heart).isSelected());
        assertEquals("取消收藏", text(again, R.id.tv_collect));
        click(again, R.id.collect_heart);
        idleUntil("uncollected", () -> "取消收藏成功".equals(toast()));
        assertEquals("收藏", text(again, R.id.tv_collect));
        assertFalse(open("117", "九州仙剑传").findViewById(R.id.collect_heart).isSelected());
    }

    @Test
    public void welfareOpensTheGamesPageItsGiftsOrTheRecommendCode() {
        // For 101 the welfare button opens a web page with type extra 2 and that game's welfare
        // page URL.
        click(open("101", "龙城霸业"), R.id.detail_gift);
        Intent page = nextIntent(TBSWebViewActivity.class);
        assertEquals(2, page.getIntExtra("type", 0));
        assertEquals("http://h5.gamebox.example/fuli/101.html", page.getStringExtra("url"));

        // Game 107 has gift text, so the same button shows it in a dialog instead of opening a
        // page.
        GameDetailsActivity gifts = open("107", "蜀山剑侠录");
        click(gifts, R.id.detail_gift);
        assertEquals("入门礼包：灵石x500、仙宠蛋x1", text(dialog(game(gifts), "福利弹窗"), R.id.et_welfare_content));

        // Logged in, 117 gives a recommend-code dialog whose code is eight uppercase hex digits;
        // (?s) lets the trailing .* run across line breaks.
        loginFromScratch("13800000003");
        GameDetailsActivity code = open("117", "九州仙剑传");
        click(code, R.id.detail_gift);
        View recommend = dialog(game(code), "推荐码");
        assertEquals("推荐码", text(recommend, R.id.tv_title));
        assertTrue(text(recommend, R.id.et_welfare_content).matches("(?s)你的专属推荐码为: [0-9A-F]{8}\\s+进入游戏.*"));
    }

    @Test
    public void welfareWithNothingToShowOpensNothing() {
        // Neither 106 nor 102 has anything to show; getNextStartedActivity returns starts in
        // order, so a start from either click would surface in the check below.
        click(open("106", "热血传奇手游"), R.id.detail_gift);
        GameDetailsActivity noGift = open("102", "三国群英志");
        click(noGift, R.id.detail_gift);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(game(noGift).getChildFragmentManager().findFragmentByTag("福利弹窗"));
    }

    @Test
    public void serviceShowsTheGamesQqOrWechatElseTheServersContact() {
        // Game 117 has its own QQ number, so the service dialog shows it and hides the WeChat row.
        GameDetailsActivity qq = open("117", "九州仙剑传");
        click(qq, R.id.detail_kefu);
        View card = dialog(game(qq), "客服弹窗");
        assertEquals("QQ：800011170", text(card, R.id.tv_qq));
        assertEquals(GONE, card.findViewById(R.id.tv_wx).getVisibility());

        GameDetailsActivity none = open("107", "蜀山剑侠录");
        // Game 107 has no contact of its own; the recharge button opens the same service dialog
        // filled with the server-wide contact text.
        click(none, R.id.btn_recharge);
        assertEquals("联系客服:\nQQ 800012000 / 微信 gamebox_kf\n\n\n工作时间：\n每天 9:00-22:00",
                text(dialog(game(none), "客服弹窗"), R.id.et_welfare_content));
    }

    @Test
    public void downloadReportsEnqueuesCompletesInstallsAndOpens() {
        loginFromScratch("13800000004");
        launchHome(); // which receives the DownloadManager's broadcasts
        GameDetailsActivity details = open("117", "九州仙剑传");

        // The toast comes at once; the enqueue and one click report for 117 follow the server's
        // reply, and the download button gives way to the progress row.
        click(details, R.id.game_download);
        assertEquals("下载中", toast());
        idleUntil("enqueued", () -> downloads().getRequestCount() == 1);
        assertEquals(1, server.clicks("117", "2"));
        shown(GONE, details, R.id.game_download);
        shown(VISIBLE, details, R.id.rlt_down, R.id.prg_down);
        long id = downloadId();
        // A package added for another app must leave the running download in place.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.other.app");
        shown(VISIBLE, details, R.id.rlt_down);
        DownloadManager.Request request = downloads().getRequest(id);
        assertEquals(Uri.parse("http://download.gamebox.example/download/117.apk"), shadowOf(request).getUri());
        // The request saves under public Downloads in a folder named by the game id, the same path
        // the install URI below points at.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "117/117.apk");

        PackageInfo game = new PackageInfo();
        game.packageName = "com.gamebox.jiuzhou";
        // Registering archive info for the APK path lets the finished file's package name be read;
        // the completion broadcast then shows install and the clean button.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), game);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertEquals("安装", text(details, R.id.game_download));
        shown(GONE, details, R.id.rlt_down);
        shown(VISIBLE, details, R.id.btn_clean);

        click(details, R.id.game_download);
        // Install goes through an ACTION_VIEW intent with the APK MIME type and a FileProvider
        // content URI, not a file URI.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.bellebex.gamebox.fileProvider/download/117/117.apk", install.getData().toString());

        ComponentName main = new ComponentName(game.packageName, game.packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Installing the package and giving it a launcher activity lets the package-added
        // broadcast match the downloaded game and switch the button to open.
        shadowOf(app.getPackageManager()).installPackage(game);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, game.packageName);
        assertEquals("打开", text(details, R.id.game_download));
        shown(GONE, details, R.id.btn_clean);

        click(details, R.id.game_download);
        // Open starts the game's launcher activity and reports a play; a freshly opened screen
        // also shows open, as the state comes from the installed package.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        idleUntil("play recorded", () -> server.plays("117") == 1);
        assertEquals("打开", text(open("117", "九州仙剑传"), R.id.game_download));

        // Removal returns the button to download, and an unrelated package added afterwards leaves
        // it there.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, game.packageName);
        assertEquals("下载", text(details, R.id.game_download));
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.other.app");
        assertEquals("下载", text(details, R.id.game_download));
    }

    @Test
    @Config(shadows = ShadowKeptCursors.class)
    public void reopeningRestoresARunningOrFinishedDownloadAndCleanRemovesIt() {
        // Clears any kept cursors, so the checks at the end cover only this test's queries.
        ShadowKeptCursors.opened.clear();
        click(open("105", "卡牌大作战"), R.id.game_download);
        idleUntil("enqueued", () -> downloads().getRequestCount() == 1);
        DownloadManager.Request request = downloads().getRequest(downloadId());
        // Reopening while the request runs shows the progress row, so the screen restores its
        // state by querying the DownloadManager and not from the earlier activity.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        GameDetailsActivity running = open("105", "卡牌大作战");
        shown(GONE, running, R.id.game_download);
        shown(VISIBLE, running, R.id.rlt_down);

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        GameDetailsActivity done = open("105", "卡牌大作战");
        assertEquals("安装", text(done, R.id.game_download));
        // Clean removes the request, resets the button and empties the value stored under the game
        // id; a fresh screen then also shows download.
        click(done, R.id.btn_clean);
        assertEquals(0, downloads().getRequestCount());
        assertEquals("下载", text(done, R.id.game_download));
        shown(GONE, done, R.id.btn_clean);
        assertEquals("", SPUtils.getInstance().getString("105"));
        assertEquals("下载", text(open("105", "卡牌大作战"), R.id.game_download));
        // Every open and action queried the DownloadManager, and each kept cursor must be closed.
        assertTrue(ShadowKeptCursors.opened.size() > 3);
        assertTrue(ShadowKeptCursors.opened.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void refusalsFromTheServerShowItsMessageAndChangeNothing() {
        // Logged out, 117's welfare button asks the server for a recommend code, and the refusal
        // text is shown as a toast.
        click(open("117", "九州仙剑传"), R.id.detail_gift);
        idleUntil("code needs login", () -> "登录已失效，请重新登录".equals(toast()));

        loginFromScratch("13800000002");
        GameDetailsActivity details = open("109", "星际指挥官");
        // Removing the game after the screen has loaded makes the server refuse both the favourite
        // and the download, and neither the heart nor the request count changes.
        server.removeGame("109");
        click(details, R.id.collect_heart);
        idleUntil("favourite refused", () -> "游戏不存在".equals(toast()));
        assertFalse(details.findViewById(R.id.collect_heart).isSelected());
        assertEquals("收藏", text(details, R.id.tv_collect));

        click(details, R.id.game_download);
        assertEquals("下载中", toast());
        idleUntil("download refused", () -> "游戏不存在".equals(toast()));
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void openingReportsTheClickAndBackStartsHomeOnlyWhenItIsMissing() {
        GameDetailsActivity alone = open("104", "斗罗天下");
        // Opening reports one click for 104; back with no home screen below finishes and starts
        // HomeActivity.
        idleUntil("click report", () -> server.clicks("104", "1") == 1);
        click(alone, R.id.iv_back);
        assertTrue(alone.isFinishing());
        nextIntent(HomeActivity.class);

        // Opened from a home screen, the details screen only finishes on back and starts nothing.
        HomeActivity home = launchHome();
        idleUntil("games", () -> text(home, R.id.tv_recommend_name).length() > 0);
        click(home, R.id.iv_hot_look_detail);
        GameDetailsActivity above = follow(GameDetailsActivity.class);
        click(above, R.id.iv_back);
        assertTrue(above.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
