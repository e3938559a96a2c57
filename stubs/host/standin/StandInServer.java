/*
 * Stand-in for the game-box backend, which can't be had here. It is a small HTTP server on
 * 127.0.0.1 that answers the app's requests the way the backend does, over the games, labels and
 * texts in /standin/gamebox.json and over users kept in memory. The app names made-up hosts
 * (api.gamebox.example, upload.example, img.gamebox.example, ...); tests reach this server by
 * setting http.proxyHost/http.proxyPort to 127.0.0.1 and port(), so every request arrives with an
 * absolute URI whose path picks the handler:
 *   /api.php            the API: a form POST of action, param (JSON), sign and t
 *   /image/upload_img   avatar upload (multipart, part "file")
 *   /uploads/           the uploaded images
 *   /images/            any other image: a small PNG of one colour per path
 *   /download/          game and app packages (a few bytes each)
 * It can't send text messages: the SMS code it issues is printed to stdout and kept for codeFor.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class StandInServer {
    private static final String IMAGE_HOST = "http://img.gamebox.example";
    private static final String DOWNLOAD_HOST = "http://download.gamebox.example";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> games = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();
    private final Map<String, Integer> plays = new HashMap<>();
    private final Random random = new Random();
    private int installs;
    private int launches;
    private String agentVersion;
    private String versionUrl;
    private boolean forceUpdate;

    /** A user, known by mobile number once logged in. */
    private static class User {
        final String mobile;
        String nickName;
        String avatar = IMAGE_HOST + "/images/avatar/default.png";
        String token;
        String recommendCode;
        final Set<String> collects = new LinkedHashSet<>();
        final List<String> played = new ArrayList<>();

        User(String mobile) {
            this.mobile = mobile;
            this.nickName = "玩家" + mobile.substring(mobile.length() - 4);
        }
    }

    private StandInServer() throws IOException {
        try (Reader reader = new InputStreamReader(
                StandInServer.class.getResourceAsStream("/standin/gamebox.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement game : data.getAsJsonArray("games")) {
            games.put(str(game.getAsJsonObject(), "id"), game.getAsJsonObject());
        }
        JsonObject version = data.getAsJsonObject("version");
        agentVersion = str(version, "agent_version");
        versionUrl = str(version, "url");
        forceUpdate = "1".equals(str(version, "force"));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/api.php", this::api);
        server.createContext("/image/upload_img", this::upload);
        server.createContext("/uploads/", this::uploaded);
        server.createContext("/images/", this::image);
        server.createContext("/download/", this::download);
    }

    /** Loads the data file and starts serving on 127.0.0.1, on a free port. */
    public static StandInServer start() {
        try {
            StandInServer standIn = new StandInServer();
            standIn.server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last issued for this mobile number and not yet used, or null. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    public synchronized int installs() {
        return installs;
    }

    public synchronized int launches() {
        return launches;
    }

    /** GAME_COUNT reports for a game: game_action "1" is opening its detail, "2" a download. */
    public synchronized int clicks(String gameId, String gameAction) {
        return clicks.getOrDefault(gameId + "/" + gameAction, 0);
    }

    /** Plays of a game recorded with MY_PLAY. */
    public synchronized int plays(String gameId) {
        return plays.getOrDefault(gameId, 0);
    }

    /** Sets the current app version; a check with any other agent_version gets ret 101 with url and force. */
    public synchronized void setVersion(String agentVersion, String url, boolean force) {
        this.agentVersion = agentVersion;
        this.versionUrl = url;
        this.forceUpdate = force;
    }

    /** Adds or replaces a game, given as JSON in the form of the data file's games. */
    public synchronized void addGame(String gameJson) {
        JsonObject game = JsonParser.parseString(gameJson).getAsJsonObject();
        games.put(str(game, "id"), game);
    }

    public synchronized void removeGame(String gameId) {
        games.remove(gameId);
    }

    /** Sets the push service's app key; without one, a key request is refused. */
    public synchronized void setJPushAppKey(String appKey) {
        data.addProperty("jpush_app_key", appKey);
    }

    /** Replaces the labels, given as a JSON list in the form of the data file's labels. */
    public synchronized void setLabels(String labelsJson) {
        data.add("labels", JsonParser.parseString(labelsJson));
    }

    // ---- handlers

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject answer;
        synchronized (this) {
            answer = dispatch(form);
        }
        sendJson(exchange, answer);
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] file = filePart(exchange.getRequestBody().readAllBytes(), exchange.getRequestHeaders().getFirst("Content-Type"));
        JsonObject answer;
        if (file == null || file.length == 0) {
            answer = answer(1, "没有收到上传的文件");
        } else {
            synchronized (this) {
                String name = "avatar_" + (uploads.size() + 1) + ".jpg";
                uploads.put(name, file);
                JsonObject img = new JsonObject();
                img.addProperty("img", IMAGE_HOST + "/uploads/" + name);
                answer = answer(0, "上传成功", img);
            }
        }
        sendJson(exchange, answer);
    }

    private void uploaded(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/uploads/".length());
        byte[] image;
        synchronized (this) {
            image = uploads.get(name);
        }
        if (image == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "image/jpeg", image);
        }
    }

    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        send(exchange, 200, "application/vnd.android.package-archive",
                ("stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8));
    }

    // ---- the API, dispatched on action

    private JsonObject dispatch(Map<String, String> form) {
        String action = form.getOrDefault("action", "");
        String param = form.getOrDefault("param", "");
        if (!md5(action + md5(param) + form.getOrDefault("t", "")).equals(form.get("sign"))) {
            return answer(1, "签名错误");
        }
        JsonObject p;
        try {
            p = JsonParser.parseString(param).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return answer(1, "参数错误");
        }
        switch (action) {
            case "obtain_label_list":
                return listAnswer(data.getAsJsonArray("labels").deepCopy());
            case "obtain_label_game_list":
                return labelGames(str(p, "tag_id"));
            case "game_search":
                return search(str(p, "keyword"));
            case "game_detail":
                return detail(str(p, "game_id"), user(p));
            case "obtain_v_code":
                return sendCode(str(p, "mobile"));
            case "user_login":
                return login(str(p, "mobile"), str(p, "code"));
            case "check_version":
                return checkVersion(str(p, "agent_version"));
            case "obtain_jpush_key": {
                if (str(data, "jpush_app_key").isEmpty()) {
                    return answer(1, "未开通推送服务");
                }
                JsonObject key = new JsonObject();
                key.addProperty("app_key", str(data, "jpush_app_key"));
                return answer(0, "获取成功", key);
            }
            case "obtain_protocol":
                return protocol(str(p, "id"));
            case "get_contact":
                return answer(0, "获取成功", data.getAsJsonObject("contact").deepCopy());
            case "down_load":
                return downLoad(form.getOrDefault("game_id", ""));
            case "install_count":
                installs++;
                return answer(0, "统计成功");
            case "launch_count":
                launches++;
                return answer(0, "统计成功");
            case "game_count":
                clicks.merge(str(p, "game_id") + "/" + str(p, "game_action"), 1, Integer::sum);
                return answer(0, "统计成功");
            case "obtain_user_info":
            case "user_edit":
            case "collect_game":
            case "my_collect":
            case "my_play":
            case "obtain_recommend_code": {
                User user = user(p);
                if (user == null) {
                    return answer(403, "登录已失效，请重新登录");
                }
                return userAction(action, user, p);
            }
            default:
                return answer(1, "未知接口：" + action);
        }
    }

    private JsonObject userAction(String action, User user, JsonObject p) {
        switch (action) {
            case "obtain_user_info": {
                JsonObject info = new JsonObject();
                info.addProperty("avatar", user.avatar);
                info.addProperty("nick_name", user.nickName);
                return answer(0, "获取成功", info);
            }
            case "user_edit":
                if (p.has("nick_name")) {
                    user.nickName = str(p, "nick_name");
                }
                if (p.has("avatar")) {
                    user.avatar = str(p, "avatar");
                }
                return answer(0, "保存成功");
            case "collect_game": {
                String gameId = str(p, "game_id");
                if (!games.containsKey(gameId)) {
                    return answer(1, "游戏不存在");
                }
                if (user.collects.remove(gameId)) {
                    return answer(0, "已取消收藏");
                }
                user.collects.add(gameId);
                return answer(0, "收藏成功");
            }
            case "my_collect":
                return listAnswer(homeItems(user.collects));
            case "my_play": {
                String gameId = str(p, "game_id");
                if (gameId.isEmpty()) {
                    return listAnswer(homeItems(user.played));
                }
                if (!games.containsKey(gameId)) {
                    return answer(1, "游戏不存在");
                }
                user.played.remove(gameId);
                user.played.add(0, gameId);
                plays.merge(gameId, 1, Integer::sum);
                return answer(0, "记录成功");
            }
            default: {
                if (!"117".equals(str(p, "game_id"))) {
                    return answer(1, "该游戏暂无推荐码");
                }
                if (user.recommendCode == null) {
                    user.recommendCode = UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase(Locale.ROOT);
                }
                JsonObject code = new JsonObject();
                code.addProperty("dms_code", user.recommendCode);
                return answer(0, "获取成功", code);
            }
        }
    }

    private JsonObject labelGames(String tagId) {
        JsonArray list = new JsonArray();
        for (JsonObject game : games.values()) {
            if (game.getAsJsonArray("label_ids").contains(new JsonPrimitive(tagId))) {
                JsonObject item = pick(game, "id", "name", "icon", "cover", "open_time", "intro", "discount", "rebate",
                        "type", "zq_fuli", "gift_detail");
                item.addProperty("tag", firstTag(game));
                list.add(item);
            }
        }
        return listAnswer(list);
    }

    private JsonObject search(String keyword) {
        String word = keyword.trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonObject game : games.values()) {
            if (!word.isEmpty() && str(game, "name").toLowerCase(Locale.ROOT).contains(word)) {
                JsonObject item = pick(game, "id", "name", "icon", "open_time", "intro");
                item.addProperty("tag", firstTag(game));
                list.add(item);
            }
        }
        return listAnswer(list);
    }

    private JsonObject detail(String gameId, User user) {
        JsonObject game = games.get(gameId);
        if (game == null) {
            return answer(1, "游戏不存在");
        }
        JsonObject detail = pick(game, "name", "icon", "tag", "open_time", "intro", "discount", "rebate", "type",
                "zq_fuli", "gift_detail", "qq", "wx", "stars", "vip_open", "imgs", "open_close", "video");
        detail.addProperty("collect", user != null && user.collects.contains(gameId) ? 1 : 0);
        JsonObject wrapper = new JsonObject();
        wrapper.add("detail", detail);
        return answer(0, "获取成功", wrapper);
    }

    private JsonObject sendCode(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            return answer(1, "手机号码格式不正确");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("[stand-in] SMS code for " + mobile + ": " + code);
        return answer(0, "验证码已发送");
    }

    private JsonObject login(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) {
            return answer(1, "验证码错误");
        }
        codes.remove(mobile);
        User user = users.computeIfAbsent(mobile, User::new);
        user.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject info = new JsonObject();
        info.addProperty("username", user.mobile);
        info.addProperty("nick_name", user.nickName);
        info.addProperty("avatar", user.avatar);
        JsonObject login = new JsonObject();
        login.add("info", info);
        login.addProperty("token", user.token);
        return answer(0, "登录成功", login);
    }

    private JsonObject checkVersion(String version) {
        if (version.equals(agentVersion)) {
            return answer(100, "已是最新版本");
        }
        JsonObject update = new JsonObject();
        update.addProperty("url", versionUrl);
        update.addProperty("force", forceUpdate ? "1" : "0");
        String msg = versionUrl.isEmpty() ? "新版本" + agentVersion + "正在打包中，请稍候" : "发现新版本" + agentVersion + "，请及时更新";
        return answer(101, msg, update);
    }

    private JsonObject protocol(String id) {
        JsonObject protocols = data.getAsJsonObject("protocols");
        if (!protocols.has(id)) {
            return answer(1, "内容不存在");
        }
        JsonObject content = new JsonObject();
        content.add("content", protocols.getAsJsonObject(id).deepCopy());
        return answer(0, "获取成功", content);
    }

    private JsonObject downLoad(String gameId) {
        JsonObject url = new JsonObject();
        if (!games.containsKey(gameId)) {
            url.addProperty("url", "");
            return answer(1, "游戏不存在", url);
        }
        url.addProperty("url", DOWNLOAD_HOST + "/download/" + gameId + ".apk");
        return answer(0, "获取成功", url);
    }

    // ---- helpers

    //the caller named by username and token in param, or null when the token isn't the user's current one
    private User user(JsonObject p) {
        User user = users.get(str(p, "username"));
        return user != null && user.token.equals(str(p, "token")) ? user : null;
    }

    private JsonArray homeItems(Iterable<String> gameIds) {
        JsonArray list = new JsonArray();
        for (String gameId : gameIds) {
            JsonObject game = games.get(gameId);
            if (game != null) {
                list.add(pick(game, "id", "name", "icon", "intro", "open_time", "gift_detail", "rebate"));
            }
        }
        return list;
    }

    private static String firstTag(JsonObject game) {
        JsonArray tags = game.getAsJsonArray("tag");
        return tags.size() == 0 ? "" : str(tags.get(0).getAsJsonObject(), "name");
    }

    private static JsonObject pick(JsonObject source, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys) {
            if (source.has(key)) {
                picked.add(key, source.get(key).deepCopy());
            }
        }
        return picked;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject answer(int ret, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", ret);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject answer(int ret, String msg, JsonObject data) {
        JsonObject answer = answer(ret, msg);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject listAnswer(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return answer(0, "获取成功", data);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    //the bytes of the multipart part named "file", or null
    private static byte[] filePart(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headStart = at + boundary.length + 2;
            int contentStart = indexOf(body, headEnd, headStart);
            if (contentStart < 0) {
                return null;
            }
            String head = new String(body, headStart, contentStart - headStart, StandardCharsets.UTF_8);
            contentStart += headEnd.length;
            int next = indexOf(body, boundary, contentStart);
            if (next < 0) {
                return null;
            }
            if (head.contains("name=\"file\"")) {
                //the part's content ends with CRLF before the next boundary
                return Arrays.copyOfRange(body, contentStart, next - 2);
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
