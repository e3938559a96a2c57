/*
 * Tests the game-finding screen and the search screen against the StandInServer, with a recording
 * proxy placed between the app and the server. The base class's @Before points the HTTP proxy at
 * the server. This class's @Before, which JUnit runs after it, starts the recorder and points the
 * proxy there instead, and the recorder forwards every request to the server. Tests check what the
 * app showed and, through paths and calls, what it asked for: which label's games, which keyword
 * and which user. Helpers wait for lists by count and first name before checking each row.
 */
package com.bellebex.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.gamebox.base.BaseApplication;
import com.bellebex.gamebox.ui.FindGameActivity;
import com.bellebex.gamebox.ui.GameDetailsActivity;
import com.bellebex.gamebox.ui.SearchActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class FindAndSearchTest extends AppTestCase {
    /**
     * The search test logs in with this number and expects it as the username sent with the
     * search.
     */
    private static final String MOBILE = "13912345678";
    /** Paths the app asked for, and the param of each API call ("action" added), in order. */
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    /**
     * Both lists are synchronized because the recorder adds to them on the HTTP server's threads
     * while the test thread reads them.
     */
    private final List<JsonObject> calls = Collections.synchronizedList(new ArrayList<>());
    private HttpServer recorder;

    /** Puts a recording proxy between the app and the stand-in server. */
    @Before
    public void recordRequests() throws IOException {
        // Port 0 picks a free port for the recorder.
        recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            // Only the API endpoint's form body is decoded into a call; other paths, such as
            // images, are recorded by path alone.
            if (path.equals("/api.php")) {
                calls.add(param(new String(body, StandardCharsets.UTF_8)));
            }
            // The forward goes straight to the server with Proxy.NO_PROXY; through the default
            // proxy setting, which now names the recorder, it would loop back to the recorder
            // itself.
            HttpURLConnection out = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection(Proxy.NO_PROXY);
            out.setRequestMethod(exchange.getRequestMethod());
            // setDoOutput is set only when there is a body, so a GET stays a GET;
            // HttpURLConnection sends a GET with output as a POST.
            if (body.length > 0) {
                out.setDoOutput(true);
                out.getOutputStream().write(body);
            }
            byte[] answer = out.getInputStream().readAllBytes();
            // The server's status, content type and body are passed back, so the app gets the
            // server's answers.
            exchange.getResponseHeaders().set("Content-Type", out.getContentType());
            exchange.sendResponseHeaders(out.getResponseCode(), answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        recorder.start();
        System.setProperty("http.proxyPort", String.valueOf(recorder.getAddress().getPort()));
    }

    @After
    public void stopRecorder() {
        recorder.stop(0);
    }

    /**
     * Splits the form on & and each pair on its first =, URL-decodes the param value as a JSON
     * object and adds the action to it undecoded; e.g.
     * action=game_search&param=%7B%22keyword%22%3A%22x%22%7D gives {keyword:x,
     * action:game_search}. Without a param pair the result holds only action, and without an
     * action pair action is an empty string.
     */
    private static JsonObject param(String form) {
        JsonObject param = new JsonObject();
        String action = "";
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("param")) {
                param = JsonParser.parseString(URLDecoder.decode(kv[1], StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (kv[0].equals("action")) {
                action = kv[1];
            }
        }
        param.addProperty("action", action);
        return param;
    }

    private List<JsonObject> calls(String action) {
        // A stream over a synchronized list isn't locked by the list, so the lock is taken by hand
        // against the recorder's adds.
        synchronized (calls) {
            return calls.stream().filter(c -> c.get("action").getAsString().equals(action)).collect(Collectors.toList());
        }
    }

    /**
     * Launches the find screen, adding tag_id only when one is given, and waits until all eight
     * labels are listed, which the tests take as the screen being ready.
     */
    private FindGameActivity findGame(String tagId) {
        Intent intent = new Intent(app, FindGameActivity.class);
        if (tagId != null) {
            intent.putExtra("tag_id", tagId);
        }
        FindGameActivity find = launch(intent, FindGameActivity.class);
        RecyclerView labels = find.findViewById(R.id.rv_label);
        idleUntil("labels", () -> labels.getAdapter().getItemCount() == 8);
        return find;
    }

    /** Waits for the list to show these names (in the view nameId of each row), in order. */
    private void assertNames(RecyclerView list, int nameId, String... names) {
        // Checking the first name as well as the count keeps the wait from passing on the previous
        // label's list when both have the same number of rows.
        idleUntil("rows " + String.join(",", names), () -> list.getAdapter().getItemCount() == names.length
                && text(row(list, 0), nameId).equals(names[0]));
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(list, i), nameId));
        }
    }

    private void assertGames(RecyclerView games, String... names) {
        assertNames(games, R.id.tv_game_title, names);
    }

    private void assertResults(SearchActivity search, String... names) {
        assertNames(search.findViewById(R.id.search_response), R.id.tv_game_name, names);
    }

    /** Exactly the label at this position is highlighted: white, with its line and larger text. */
    private void assertSelected(RecyclerView labels, int selected) {
        // The background is compared with the white color resource; big holds the selected label's
        // text size, which must exceed that of another label (position 1 when 0 is selected, else
        // 0).
        int white = ContextCompat.getColor(app, R.color.white);
        float big = 0;
        for (int i = 0; i < labels.getAdapter().getItemCount(); i++) {
            View label = row(labels, i);
            assertEquals("line of label " + i, i == selected ? View.VISIBLE : View.GONE, label.findViewById(R.id.v_line).getVisibility());
            assertEquals("background of label " + i, i == selected, ((ColorDrawable) label.getBackground()).getColor() == white);
            big = i == selected ? ((TextView) label.findViewById(R.id.tv_label)).getTextSize() : big;
        }
        int other = selected == 0 ? 1 : 0;
        assertTrue(big > ((TextView) row(labels, other).findViewById(R.id.tv_label)).getTextSize());
    }

    @Test
    public void findGameWithoutATagSelectsTheFirstLabelAndShowsItsGames() {
        FindGameActivity find = findGame(null);
        RecyclerView labels = find.findViewById(R.id.rv_label);
        // With no tag_id, the first label, 热门推荐, is selected and its games are listed.
        assertEquals("热门推荐", text(row(labels, 0), R.id.tv_label));
        assertSelected(labels, 0);

        RecyclerView games = find.findViewById(R.id.rv_game);
        assertGames(games, "九州仙剑传", "龙城霸业", "三国群英志", "斗罗天下");
        View jiuzhou = row(games, 0);
        // Row 0 shows its tag with the separator line, its open time, its description and a
        // discount of 10% with 返; row 1 shows 3.5 with 折, and row 2 hides both.
        assertEquals("仙侠", text(jiuzhou, R.id.tv_label));
        assertEquals(View.VISIBLE, jiuzhou.findViewById(R.id.v_label_line).getVisibility());
        assertEquals("今日 10:00 开服", text(jiuzhou, R.id.tv_game_open));
        assertEquals("御剑飞行，纵横九州，开局即送满级坐骑", text(jiuzhou, R.id.tv_content));
        assertEquals("10%", text(jiuzhou, R.id.tv_discount));
        assertEquals("返", text(jiuzhou, R.id.tv_unit));
        assertEquals("3.5", text(row(games, 1), R.id.tv_discount));
        assertEquals("折", text(row(games, 1), R.id.tv_unit));
        assertEquals(View.GONE, row(games, 2).findViewById(R.id.tv_discount).getVisibility());
        assertEquals(View.GONE, row(games, 2).findViewById(R.id.tv_unit).getVisibility());

        ImageView icon = jiuzhou.findViewById(R.id.iv_game_icon);
        idleUntil("icon", () -> icon.getDrawable() != null);
        // The icon loads through the proxy, so the recorder saw its image path; the first list
        // request asked for tag 1.
        assertTrue(paths.contains("/images/icon/117.png"));
        assertEquals("1", calls("obtain_label_game_list").get(0).get("tag_id").getAsString());
    }

    @Test
    public void findGameWithATagSelectsThatLabelAndShowsItsGames() {
        // tag_id 3 selects the label at position 2, and only one list request is made, not an
        // extra one for the first label.
        FindGameActivity find = findGame("3");
        assertGames(find.findViewById(R.id.rv_game), "九州仙剑传", "蜀山剑侠录");
        assertSelected(find.findViewById(R.id.rv_label), 2);
        assertEquals(1, calls("obtain_label_game_list").size());
    }

    @Test
    public void labelsSwitchTheListAndTheScreenOpensDetailsSearchAndGoesBack() {
        FindGameActivity find = findGame(null);
        RecyclerView labels = find.findViewById(R.id.rv_label);
        RecyclerView games = find.findViewById(R.id.rv_game);
        assertGames(games, "九州仙剑传", "龙城霸业", "三国群英志", "斗罗天下");

        row(labels, 3).performClick();
        assertGames(games, "三国群英志", "卡牌大作战");
        assertSelected(labels, 3);
        row(labels, 3).performClick();
        row(labels, 6).performClick();
        assertGames(games, "萌宠消消乐");
        assertSelected(labels, 6);
        // A game without a tag hides both the tag text and its line.
        assertEquals(View.GONE, row(games, 0).findViewById(R.id.tv_label).getVisibility());
        assertEquals(View.GONE, row(games, 0).findViewById(R.id.v_label_line).getVisibility());
        // Positions 0, 3 and 6 ask for tags 1, 4 and 7; clicking the already selected label 3
        // again sends nothing, so exactly three requests are recorded.
        assertEquals("[1, 4, 7]", calls("obtain_label_game_list").stream()
                .map(c -> c.get("tag_id").getAsString()).collect(Collectors.toList()).toString());

        row(games, 0).performClick();
        GameDetailsActivity details = follow(GameDetailsActivity.class);
        idleUntil("details", () -> "萌宠消消乐".equals(text(details, R.id.xq_game_title)));
        // After the server drops a game, label 3's list is unchanged, while label 6, fetched
        // again, comes back empty.
        server.removeGame("103");
        row(labels, 3).performClick();
        assertGames(games, "三国群英志", "卡牌大作战");
        row(labels, 6).performClick();
        idleUntil("no games", () -> games.getAdapter().getItemCount() == 0);

        // The search icon starts SearchActivity, checked by intent only, and back finishes the
        // screen.
        click(find, R.id.iv_search);
        nextIntent(SearchActivity.class);
        click(find, R.id.iv_back);
        assertTrue(find.isFinishing());
    }

    @Test
    public void keyboardSearchListsMatchingGamesSentWithTheLoggedInUser() {
        // Logging in first stores a user, whose username and token the search request must carry.
        loginFromScratch(MOBILE);
        click(findGame(null), R.id.iv_search);
        SearchActivity search = follow(SearchActivity.class);
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key.
        type(search, R.id.et_search, "剑");
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertResults(search, "九州仙剑传", "蜀山剑侠录");
        View first = row(search.findViewById(R.id.search_response), 0);
        assertEquals("仙侠", text(first, R.id.tv_game_label));
        assertEquals("今日 10:00 开服", text(first, R.id.tv_open));
        assertEquals("御剑飞行，纵横九州，开局即送满级坐骑", text(first, R.id.tv_game_desc));

        // The recorded param of the first game_search call holds the keyword, the mobile number as
        // username and the stored token, which must be non-empty.
        JsonObject sent = calls("game_search").get(0);
        assertEquals("剑", sent.get("keyword").getAsString());
        assertEquals(MOBILE, sent.get("username").getAsString());
        String token = BaseApplication.getInstance().getUserInfo().getData().getToken();
        assertFalse(token.isEmpty());
        assertEquals(token, sent.get("token").getAsString());
    }

    @Test
    public void iconSearchReplacesTheResultsAndANoMatchShowsTheEmptyView() {
        SearchActivity search = launch(SearchActivity.class);
        RecyclerView list = search.findViewById(R.id.search_response);
        type(search, R.id.et_search, "剑");
        click(search, R.id.iv_search);
        assertResults(search, "九州仙剑传", "蜀山剑侠录");
        // When logged out, username and token are still sent, as empty strings.
        assertEquals("", calls("game_search").get(0).get("username").getAsString());
        assertEquals("", calls("game_search").get(0).get("token").getAsString());

        type(search, R.id.et_search, "萌宠");
        click(search, R.id.iv_search);
        assertResults(search, "萌宠消消乐");
        // A second search replaces the results; 萌宠消消乐 has no tag, so its tag view is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_game_label).getVisibility());

        type(search, R.id.et_search, "不存在的游戏");
        click(search, R.id.iv_search);
        // No match gives one row, the placeholder with the search_text_pg string, rather than an
        // empty list.
        idleUntil("no results", () -> list.getAdapter().getItemCount() == 1 && row(list, 0).findViewById(R.id.collect_blank_pg_txt) != null);
        assertEquals(app.getString(R.string.search_text_pg), text(row(list, 0), R.id.collect_blank_pg_txt));
    }

    @Test
    public void anEmptyKeywordOnlyShowsTheToastAndSendsNothing() {
        SearchActivity search = launch(SearchActivity.class);
        EditText box = search.findViewById(R.id.et_search);
        // An empty box is refused from both the keyboard and the icon, each time with a toast: two
        // toasts in all.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", toast());
        click(search, R.id.iv_search);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请输入搜索关键字", toast());

        type(search, R.id.et_search, "三国");
        click(search, R.id.iv_search);
        assertResults(search, "三国群英志", "王者三国");
        // Only the 三国 search reached the server, so neither empty attempt sent a request.
        assertEquals(1, calls("game_search").size());
    }

    @Test
    public void clearButtonFollowsTheTextAndResultsOpenTheirGame() {
        SearchActivity search = launch(SearchActivity.class);
        View clear = search.findViewById(R.id.iv_close);
        // The clear button is INVISIBLE, not GONE, while the box is empty, and it becomes visible
        // once text is typed; pressing it empties the box and hides it again.
        assertEquals(View.INVISIBLE, clear.getVisibility());
        type(search, R.id.et_search, "三国");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", text(search, R.id.et_search));
        assertEquals(View.INVISIBLE, clear.getVisibility());

        type(search, R.id.et_search, "三国");
        click(search, R.id.iv_search);
        assertResults(search, "三国群英志", "王者三国");
        RecyclerView list = search.findViewById(R.id.search_response);
        // A row click and the row's detail icon each open their own game: row 1 gives 王者三国, and
        // row 0's icon gives 三国群英志.
        row(list, 1).performClick();
        GameDetailsActivity byRow = follow(GameDetailsActivity.class);
        idleUntil("row's game", () -> "王者三国".equals(text(byRow, R.id.xq_game_title)));
        row(list, 0).findViewById(R.id.iv_look_detail).performClick();
        GameDetailsActivity byIcon = follow(GameDetailsActivity.class);
        idleUntil("icon's game", () -> "三国群英志".equals(text(byIcon, R.id.xq_game_title)));
    }
}
