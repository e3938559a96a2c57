package com.bellebex.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.bellebex.gamebox.fragment.FragmentHome;
import com.bellebex.gamebox.ui.AboutAsActivity;
import com.bellebex.gamebox.ui.FindGameActivity;
import com.bellebex.gamebox.ui.GameDetailsActivity;
import com.bellebex.gamebox.ui.HomeActivity;
import com.bellebex.gamebox.ui.SearchActivity;
import com.bellebex.gamebox.ui.ShowGiftWebActivity;
import com.bellebex.gamebox.ui.TBSWebViewActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.jpush.android.ups.JPushUPSManager;

public class HomeScreenTest extends AppTestCase {

    private DialogFragment privacyDialog(HomeActivity home) {
        // The dialog is added by a transaction after launch, so the lookup waits for it before
        // casting.
        idleUntil("privacy dialog", () -> fragment(home, "隐私政策") != null);
        return (DialogFragment) fragment(home, "隐私政策");
    }

    @Test
    public void firstLaunchAcceptedSavesTheChoiceRegistersPushAndAsksForStorage() {
        // Storage is denied before launch, so accepting has to ask for it, seen below as a started
        // UtilsTransActivity.
        shadowOf(app).denyPermissions(STORAGE);
        HomeActivity home = launch(HomeActivity.class);
        View dialog = privacyDialog(home).getView();
        // Nothing registers for push until the dialog is accepted.
        assertNull(JPushUPSManager.getRegisteredAppKey(app));

        dialog.findViewById(R.id.tv_agree).performClick();
        // Registration follows a server answer, so it is awaited.
        idleUntil("push registration", () -> JPushUPSManager.getRegisteredAppKey(app) != null);
        assertEquals("5f3f92926b3bf2ead5dd2e8a", JPushUPSManager.getRegisteredAppKey(app));
        assertFalse(SPUtils.getInstance().getBoolean("firstRun", true));
        assertTrue(nextIntent(com.blankj.utilcode.util.UtilsTransActivity.class).getComponent() != null);

        // With firstRun now false, a second launch shows no dialog.
        HomeActivity again = launch(HomeActivity.class);
        assertNull(fragment(again, "隐私政策"));
    }

    @Test
    public void firstLaunchDeclinedClosesTheApp() {
        HomeActivity home = launch(HomeActivity.class);
        privacyDialog(home).getView().findViewById(R.id.tv_cancel).performClick();
        idle();
        // Declining finishes the activity and leaves firstRun at its default, so the dialog would
        // appear again next launch.
        assertTrue(home.isFinishing());
        assertTrue(SPUtils.getInstance().getBoolean("firstRun", true));
        assertNull(JPushUPSManager.getRegisteredAppKey(app));
    }

    @Test
    public void privacyDialogLinksOpenTheAgreementAndThePolicy() {
        HomeActivity home = launch(HomeActivity.class);
        TextView content = privacyDialog(home).getView().findViewById(R.id.tv_protocol_content);
        Spanned text = (Spanned) content.getText();
        // The two links sit at fixed six-character ranges of the dialog text, 106 to 112 and 113
        // to 119; below, the ClickableSpan in each range is clicked, and each opens a web page
        // with a different contentType extra.
        assertEquals("《用户协议》", text.subSequence(106, 112).toString());
        assertEquals("《隐私政策》", text.subSequence(113, 119).toString());

        text.getSpans(106, 112, ClickableSpan.class)[0].onClick(content);
        assertEquals(4352, nextIntent(TBSWebViewActivity.class).getIntExtra("contentType", 0));
        text.getSpans(113, 119, ClickableSpan.class)[0].onClick(content);
        assertEquals(8448, nextIntent(TBSWebViewActivity.class).getIntExtra("contentType", 0));
    }

    @Test
    public void installIsReportedUntilAcceptedThenLaunchesAre() {
        // firstRun false skips the dialog; with the server stopped, the install report fails, a
        // toast shows, and First stays true so the report is retried on a later launch.
        SPUtils.getInstance().put("firstRun", false);
        server.stop();
        launch(HomeActivity.class);
        idleUntil("failed install report", () -> toast() != null);
        assertTrue(SPUtils.getInstance().getBoolean("First", true));

        // The restarted server listens on a new port, so http.proxyPort is pointed at it again
        // before the next launch.
        server = standin.StandInServer.start();
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        launch(HomeActivity.class);
        idleUntil("install report", () -> server.installs() == 1);
        // The accepted report turns First false, and that same launch makes no launch report.
        idleUntil("install accepted", () -> !SPUtils.getInstance().getBoolean("First", true));
        assertEquals(0, server.launches());

        // The following launch reports a launch and not a second install.
        launch(HomeActivity.class);
        idleUntil("launch report", () -> server.launches() == 1);
        assertEquals(1, server.installs());
    }

    @Test
    public void homeListShowsSixLabelsTheFirstLabelsGamesAndTheirOffers() {
        HomeActivity home = launchHome();
        RecyclerView labels = home.findViewById(R.id.rv_home_label);
        // Six labels, the first selected: drawn larger and with its underline visible, while the
        // others keep the underline INVISIBLE.
        assertEquals(6, labels.getAdapter().getItemCount());
        TextView first = row(labels, 0).findViewById(R.id.tv_home_label);
        TextView second = row(labels, 1).findViewById(R.id.tv_home_label);
        assertEquals("热门推荐", first.getText().toString());
        assertTrue(first.getTextSize() > second.getTextSize());
        assertEquals(View.VISIBLE, row(labels, 0).findViewById(R.id.iv_home_label_under).getVisibility());
        assertEquals(View.INVISIBLE, row(labels, 1).findViewById(R.id.iv_home_label_under).getVisibility());

        // The cards fill from the first label's games after a server answer, so waiting on the
        // recommend name ensures they are bound.
        idleUntil("games", () -> text(home, R.id.tv_recommend_name).length() > 0);
        assertEquals("九州仙剑传", text(home, R.id.tv_recommend_name));
        assertEquals("仙侠", text(home, R.id.tv_recommend_label));
        assertEquals("10%", text(home, R.id.tv_recommend_discount));
        assertEquals("返", text(home, R.id.tv_recommend_unit));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_recommend_welfare).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.clt_hot).getVisibility());
        assertEquals("龙城霸业", text(home, R.id.tv_hot_name));
        assertEquals("3.5", text(home, R.id.tv_hot_discount));
        assertEquals("折", text(home, R.id.tv_discount_unit));

        RecyclerView games = home.findViewById(R.id.rv_home_game_list);
        // The list holds the games left after the recommend and hot cards, two rows here.
        assertEquals(2, games.getAdapter().getItemCount());
        View sanguo = row(games, 0);
        View douluo = row(games, 1);
        assertEquals("三国群英志", text(sanguo, R.id.tv_home_name));
        // A game without an offer hides the discount view in its row.
        assertEquals(View.GONE, sanguo.findViewById(R.id.tv_home_discount).getVisibility());
        assertEquals("斗罗天下", text(douluo, R.id.tv_home_name));
        assertEquals("角色扮演", text(douluo, R.id.tv_home_label));
        assertEquals("15%", text(douluo, R.id.tv_home_discount));
        assertEquals("返", text(douluo, R.id.tv_home_unit));
        assertEquals(View.VISIBLE, douluo.findViewById(R.id.iv_home_welfare).getVisibility());
    }

    @Test
    public void hotCardIsHiddenWithFewerThanTwoGames() {
        // With one game left, the recommend card still fills but the hot card hides.
        for (String id : new String[]{"101", "102", "104"}) {
            server.removeGame(id);
        }
        HomeActivity home = launchHome();
        idleUntil("games", () -> text(home, R.id.tv_recommend_name).length() > 0);
        assertEquals("九州仙剑传", text(home, R.id.tv_recommend_name));
        assertEquals(View.GONE, home.findViewById(R.id.clt_hot).getVisibility());
    }

    @Test
    public void homeListOpensFindGameDetailsAndSearch() {
        HomeActivity home = launchHome();
        RecyclerView labels = home.findViewById(R.id.rv_home_label);
        // Label 0 is already current, so its click starts nothing; label 2 opens find-game with
        // its tag id.
        row(labels, 0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        row(labels, 2).performClick();
        assertEquals("3", nextIntent(FindGameActivity.class).getStringExtra("tag_id"));

        idleUntil("games", () -> text(home, R.id.tv_recommend_name).length() > 0);
        click(home, R.id.iv_recommend_detail);
        GameDetailsActivity details = follow(GameDetailsActivity.class);
        idleUntil("recommended game's details", () -> "九州仙剑传".equals(text(details, R.id.xq_game_title)));

        click(home, R.id.iv_hot_look_detail);
        GameDetailsActivity hot = follow(GameDetailsActivity.class);
        idleUntil("hot game's details", () -> "龙城霸业".equals(text(hot, R.id.xq_game_title)));

        row(home.findViewById(R.id.rv_home_game_list), 1).performClick();
        GameDetailsActivity listed = follow(GameDetailsActivity.class);
        idleUntil("listed game's details", () -> "斗罗天下".equals(text(listed, R.id.xq_game_title)));

        click(home, R.id.iv_search);
        nextIntent(SearchActivity.class);
    }

    private void pullToRefresh(HomeActivity home, String what, BooleanSupplier done) {
        ((SmartRefreshLayout) home.findViewById(R.id.srf_refresh)).autoRefresh(0);
        idleUntil(what, () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return done.getAsBoolean();
        });
    }

    @Test
    public void pullToRefreshShowsTheServersCurrentLabels() {
        HomeActivity home = launchHome();
        // Labels change on the server after the first load, so only a refresh can bring them in;
        // the new first label also brings a different recommended game.
        server.setLabels("[{\"id\":\"8\",\"name\":\"新游首发\"},{\"id\":\"2\",\"name\":\"角色扮演\"}]");
        RecyclerView labels = home.findViewById(R.id.rv_home_label);
        pullToRefresh(home, "fresh labels", () -> labels.getAdapter().getItemCount() == 2);
        assertEquals("新游首发", text(row(labels, 0), R.id.tv_home_label));
        idleUntil("fresh games", () -> "卡牌大作战".equals(text(home, R.id.tv_recommend_name)));
    }

    @Test
    public void pullToRefreshRebindsTheListsRowsAndEmptiesItBelowThreeGames() {
        HomeActivity home = launchHome();
        RecyclerView games = home.findViewById(R.id.rv_home_game_list);
        assertEquals(View.VISIBLE, row(games, 1).findViewById(R.id.iv_home_welfare).getVisibility());
        // Replacing 102 with a game without welfare makes the refresh rebind a reused row, whose
        // welfare icon must then hide.
        server.removeGame("102");
        server.addGame("{\"id\":\"120\",\"name\":\"无福利\",\"label_ids\":[\"1\"],\"tag\":[],\"type\":\"0\",\"gift_detail\":\"\"}");
        pullToRefresh(home, "rebound rows", () -> "无福利".equals(text(row(games, 1), R.id.tv_home_name)));
        assertEquals(View.GONE, row(games, 1).findViewById(R.id.iv_home_welfare).getVisibility());

        server.removeGame("104");
        server.removeGame("120");
        // With two games left, both go on the cards and the list empties.
        pullToRefresh(home, "emptied list", () -> games.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aRefusedPushKeyIsShownAndRegistersNothing() {
        // An empty key makes the push setup refuse; the refusal is shown as a toast and nothing
        // registers.
        server.setJPushAppKey("");
        launchHome();
        idleUntil("refusal", () -> "未开通推送服务".equals(toast()));
        assertNull(JPushUPSManager.getRegisteredAppKey(app));
    }

    @Test
    public void answersArrivingAfterTheHomeScreenClosedChangeNothing() throws InterruptedException {
        // The test passes if nothing throws while answers to requests made before destroy are
        // delivered over about a second of idling.
        HomeActivity home = launchHome();
        ((FragmentHome) fragment(home, "home")).requestLabels(); // as a pull-to-refresh does
        destroy(home);
        for (int i = 0; i < 10; i++) { // the answers, and the games request that the labels start
            Thread.sleep(100);
            idle();
        }
    }

    @Test
    public void bottomTabsSwitchFragmentsAndOpenFindGame() {
        HomeActivity home = launchHome();
        // The tab icon of the section on show is enabled and the other disabled.
        click(home, R.id.tab_wode_layout);
        assertEquals(View.GONE, home.findViewById(R.id.fragment_home).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_customer).getVisibility());
        assertTrue(home.findViewById(R.id.tab_wode).isEnabled());
        assertFalse(home.findViewById(R.id.tab_home).isEnabled());

        click(home, R.id.tab_home_layout);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_home).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fragment_customer).getVisibility());
        assertTrue(home.findViewById(R.id.tab_home).isEnabled());
        assertFalse(home.findViewById(R.id.tab_wode).isEnabled());

        click(home, R.id.tab_find_game_layout);
        // Find-game from the bottom bar carries no tag_id extra, unlike from a label.
        assertNull(follow(FindGameActivity.class).getIntent().getStringExtra("tag_id"));
    }

    @Test
    public void startsVersionCheckShowsTheUpdateDialogOnlyForANewVersion() {
        // With the server's default version no update dialog appears, at either activity or
        // home-fragment level.
        Fragment homeTab = fragment(launchHome(), "home");
        assertNull(fragment(homeTab.requireActivity(), "更新弹窗"));
        assertNull(homeTab.getChildFragmentManager().findFragmentByTag("更新弹窗"));

        // A version set on the server before the next launch makes the home fragment show the
        // update dialog.
        server.setVersion("1.2.0", "http://download.gamebox.example/download/gamebox-agent.apk", false);
        Fragment newer = fragment(launchHome(), "home");
        idleUntil("update dialog", () -> newer.getChildFragmentManager().findFragmentByTag("更新弹窗") != null);
    }

    @Test
    public void aboutAndGiftPagesShowWhenStarted() {
        AboutAsActivity about = launch(AboutAsActivity.class);
        // About shows its content view once started.
        assertTrue(((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0).isShown());

        String url = "http://img.gamebox.example/gift/page.html";
        ShowGiftWebActivity gift = launch(new Intent(app, ShowGiftWebActivity.class).putExtra("url", url), ShowGiftWebActivity.class);
        // The gift page sets its title and loads the URL passed in its url extra.
        assertEquals("福利活动", text(gift, R.id.detail_title));
        WebView web = gift.findViewById(R.id.gift_web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
