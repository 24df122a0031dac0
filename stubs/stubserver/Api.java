/*
 * Part of the stand-in backend (see StubServer.java): the in-memory store and the JSON endpoints of the app's
 * backend, one handler per "Controller/action" of /api5.php/<Controller>/<action>.html. Replies use the app's three
 * envelopes: object {code,msg,result{}}, list {code,msg,result[]} and string {code,msg,result""}; 200 = success.
 * Written from the app's callers and /work/shared/api.md.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Api {

    /** A reply: HTTP status, content type, body. */
    static final class Out {
        final int status;
        final String type;
        final byte[] body;

        Out(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by a handler to answer with a non-200 code and a message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        JsonObject run(StubServer.Req r);
    }

    private static final Pattern API = Pattern.compile("^/api5?\\.php/(\\w+)/(\\w+)(/[^?]*)?\\.html$");

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final JsonObject data;
    final String base;
    final int pageSize;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final SecureRandom random = new SecureRandom();
    private final Pages pages;
    private int seq = 1000;

    // ---- the store (one run, in memory); every record is a JsonObject, keys starting with "_" are internal
    final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, JsonObject> parties = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> signups = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> partyMsgs = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> circles = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> members = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> notices = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> friendReqs = new LinkedHashMap<String, JsonObject>();
    final Set<String> friends = new HashSet<String>();
    final Map<String, JsonObject> boardMsgs = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> businesses = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> bizComments = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> products = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> mails = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
    final List<JsonObject> feedback = new ArrayList<JsonObject>();
    final List<JsonObject> reports = new ArrayList<JsonObject>();
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    final Map<String, int[]> imageSizes = new HashMap<String, int[]>();
    /** Reference image paths named in the data file (drawn on first request). */
    private final Map<String, String> refImages = new HashMap<String, String>();

    Api(String dataJson) {
        data = JsonParser.parseString(dataJson).getAsJsonObject();
        String b = s(data, "base_url");
        base = b.endsWith("/") ? b.substring(0, b.length() - 1) : b;
        pageSize = data.has("page_size") ? data.get("page_size").getAsInt() : 10;
        collectImages(data);
        JsonObject sizes = data.has("images") ? data.getAsJsonObject("images") : new JsonObject();
        for (String k : sizes.keySet()) {
            refImages.put(k, sizes.get(k).toString());
        }
        pages = new Pages(this);
        registerUser();
        registerIndex();
        registerPlay();
        registerCircle();
        registerNewapi();
        registerBusiness();
        on("Config/send_feedback", r -> {
            String content = r.p("content");
            if (content.isEmpty()) {
                throw new Fail(400, "请输入反馈内容");
            }
            feedback.add(jo("id", next(), "content", content, "ctime", now()));
            return ok("感谢您的反馈", null);
        });
    }

    private void on(String key, Handler h) {
        handlers.put(key, h);
    }

    // ================================================================ dispatch

    synchronized Out serve(StubServer.Req r) {
        String path = r.path;
        Matcher m = API.matcher(path);
        if (m.matches()) {
            String key = m.group(1) + "/" + m.group(2);
            if (key.equals("User/about")) {
                return html(pages.about(r));
            }
            if (key.equals("User/invite")) {
                String rest = m.group(3) == null ? "" : m.group(3);
                return html(pages.invite(rest.replaceAll("^.*/uid/", "")));
            }
            Handler h = handlers.get(key);
            if (h == null) {
                return json(404, env(404, "接口不存在"));
            }
            JsonObject reply;
            try {
                reply = h.run(r);
            } catch (Fail f) {
                reply = env(f.code, f.getMessage());
            }
            return json(200, reply);
        }
        if (path.startsWith("/Uploads/")) {
            return image(path);
        }
        if (path.startsWith("/web/")) {
            String page = pages.page(path, r);
            if (page != null) {
                return html(page);
            }
        }
        JsonObject version = data.getAsJsonObject("version");
        if (path.equals(s(version, "downloadURL"))) {
            return new Out(200, "application/vnd.android.package-archive", release(version));
        }
        return new Out(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The release the update check hands out: an archive with its version and notes, as no build is held here. */
    private static byte[] release(JsonObject version) {
        // The download is a plain zip holding only version.txt; with no manifest or code in it,
        // Android's package installer cannot install it, although the reply's content type names
        // an Android package.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bo)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((s(version, "versioncode") + "\n" + s(version, "updatedesc") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bo.toByteArray();
    }

    private Out json(int status, JsonObject o) {
        return new Out(status, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Out html(String page) {
        return new Out(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ================================================================ helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject jo(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) {
            o.remove(k);
        } else if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else {
            o.addProperty(k, String.valueOf(v));
        }
    }

    String next() {
        return String.valueOf(++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    static Date parseDate(String s) {
        s = s.trim().replace('/', '-').replaceAll("\\s+", " "); // the party editor's picker writes "yyyy/M/d  H:m"
        String[] forms = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String f : forms) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.ROOT);
                sdf.setLenient(false);
                return sdf.parse(s);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Absolute URL for a path served here. */
    String abs(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return base + (path.startsWith("/") ? "" : "/") + path;
    }

    static JsonObject env(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject ok(String msg, JsonElement result) {
        JsonObject o = env(200, msg);
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }

    /** List envelope with one page (param "page", from 1) of all. */
    JsonObject page(StubServer.Req r, List<JsonObject> all, String msgWhenEmpty) {
        int page = Math.max(1, r.i("page", 1));
        JsonArray arr = new JsonArray();
        for (int i = (page - 1) * pageSize; i < all.size() && i < page * pageSize; i++) {
            arr.add(all.get(i));
        }
        return ok(arr.size() == 0 ? msgWhenEmpty : "获取成功", arr);
    }

    static JsonArray arr(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<String>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        }
        return out;
    }

    static boolean contains(String hay, String needle) {
        return hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    static String need(StubServer.Req r, String name, String msg) {
        String v = r.p(name);
        if (v.isEmpty()) {
            throw new Fail(400, msg);
        }
        return v;
    }

    // ---- users and credentials

    /** The user named by uid+pwd, or null (guests send uid=0 or nothing). */
    JsonObject viewer(StubServer.Req r) {
        JsonObject u = users.get(r.p("uid"));
        if (u != null && s(u, "pwd").equalsIgnoreCase(r.p("pwd")) && !r.p("pwd").isEmpty()) {
            return u;
        }
        return null;
    }

    /** The user named by uid+pwd; a non-200 reply when missing or wrong. */
    JsonObject auth(StubServer.Req r) {
        if (r.p("uid").isEmpty() || r.p("uid").equals("0")) {
            throw new Fail(401, "请先登录");
        }
        JsonObject u = viewer(r);
        if (u == null) {
            throw new Fail(401, "登录信息已失效，请重新登录");
        }
        return u;
    }

    /** The user named by uid alone (the few calls that send no pwd). */
    JsonObject byUid(StubServer.Req r) {
        JsonObject u = users.get(r.p("uid"));
        if (u == null) {
            throw new Fail(401, "用户不存在，请重新登录");
        }
        return u;
    }

    JsonObject byTel(String tel) {
        for (JsonObject u : users.values()) {
            if (s(u, "usertel").equals(tel)) {
                return u;
            }
        }
        return null;
    }

    JsonObject user(String uid) {
        return users.get(uid);
    }

    String displayName(JsonObject u) {
        if (u == null) {
            return "";
        }
        if (!s(u, "name").isEmpty()) {
            return s(u, "name");
        }
        if (!s(u, "nickname").isEmpty()) {
            return s(u, "nickname");
        }
        String tel = s(u, "usertel");
        return "用户" + (tel.length() > 4 ? tel.substring(tel.length() - 4) : tel);
    }

    JsonObject city(String id) {
        for (JsonElement p : data.getAsJsonArray("provinces")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("subregion")) {
                if (s(c.getAsJsonObject(), "id").equals(id)) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A first-level id of the address list (the app's screens also offer these as a city). */
    boolean isProvince(String id) {
        for (JsonElement p : data.getAsJsonArray("provinces")) {
            if (s(p.getAsJsonObject(), "id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    String provinceOfCity(String cityId) {
        for (JsonElement p : data.getAsJsonArray("provinces")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("subregion")) {
                if (s(c.getAsJsonObject(), "id").equals(cityId)) {
                    return s(p.getAsJsonObject(), "id");
                }
            }
        }
        return "";
    }

    List<JsonObject> industries() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement g : data.getAsJsonArray("industry_groups")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("child")) {
                JsonObject i = c.getAsJsonObject();
                out.add(jo("id", s(i, "id"), "name", s(i, "name"), "thumb_icon", abs(s(i, "thumb_icon"))));
            }
        }
        return out;
    }

    JsonObject industry(String id) {
        for (JsonObject i : industries()) {
            if (s(i, "id").equals(id)) {
                return i;
            }
        }
        return null;
    }

    JsonObject template(String id) {
        for (JsonElement t : data.getAsJsonArray("card_templates")) {
            if (s(t.getAsJsonObject(), "id").equals(id)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    int productFlag(String uid, String pid) {
        for (JsonObject p : products.values()) {
            if (s(p, "uid").equals(uid) && s(p, "pid").equals(pid)) {
                return 1;
            }
        }
        return 0;
    }

    boolean profileComplete(JsonObject u) {
        return !s(u, "name").isEmpty() && !s(u, "company").isEmpty() && !s(u, "work").isEmpty();
    }

    String degree(JsonObject u) {
        String[] keys = {"name", "company", "work", "business", "_city", "_industry", "email", "qq", "school",
                "professional", "education", "_headpic_set"};
        int filled = 0;
        for (String k : keys) {
            if (!s(u, k).isEmpty()) {
                filled++;
            }
        }
        int total = keys.length + 2;
        filled += u.getAsJsonArray("tags_person").size() > 0 ? 1 : 0;
        filled += u.getAsJsonArray("tags_req").size() > 0 ? 1 : 0;
        return (filled * 100 / total) + "%";
    }

    String cardUrl(String uid) {
        return abs("/web/user/" + uid + ".html");
    }

    String inviteUrl(String uid) {
        return abs("/api.php/User/invite/uid/" + uid + ".html");
    }

    /** The full user record as the app stores it (UserInfoDTO). */
    JsonObject userOut(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : u.keySet()) {
            if (!k.startsWith("_")) {
                o.add(k, u.get(k).deepCopy());
            }
        }
        String uid = s(u, "uid");
        o.addProperty("headpic", abs(s(u, "headpic")));
        JsonObject c = city(s(u, "_city"));
        o.add("address", jo("id", c == null ? "" : s(c, "id"), "name", c == null ? "" : s(c, "name")));
        JsonObject ind = industry(s(u, "_industry"));
        o.add("industry", jo("id", ind == null ? "" : s(ind, "id"), "name", ind == null ? "" : s(ind, "name")));
        JsonObject inv = data.getAsJsonObject("invite");
        o.add("invite", jo("url", inviteUrl(uid), "title", s(inv, "title"), "desc", s(inv, "desc"),
                "image", abs(s(inv, "image"))));
        o.addProperty("invite1", abs(s(inv, "picture")));
        JsonObject t = template(s(u, "cardtpl"));
        o.addProperty("cardtpl_path", t == null ? "" : abs(s(t, "tpl_path")));
        o.addProperty("degree", degree(u));
        o.addProperty("intact", profileComplete(u) ? 1 : 0);
        o.addProperty("companyinfo", productFlag(uid, "2"));
        o.addProperty("product", productFlag(uid, "1"));
        return o;
    }

    /** Obj envelope for user-related acknowledgements: the updated record and top-level intact. */
    JsonObject userReply(String msg, JsonObject u) {
        JsonObject o = ok(msg, userOut(u));
        o.addProperty("intact", profileComplete(u) ? 1 : 0);
        o.addProperty("uid", s(u, "uid"));
        return o;
    }

    /** The latest party hosted by uid (or null). */
    JsonObject lastParty(String uid) {
        JsonObject last = null;
        for (JsonObject p : parties.values()) {
            if (s(p, "uid").equals(uid) && visible(p)) {
                last = p;
            }
        }
        return last;
    }

    /** A person in people lists (HomeUserDTO). */
    JsonObject personOut(JsonObject u) {
        String uid = s(u, "uid");
        JsonObject c = city(s(u, "_city"));
        JsonObject o = jo("id", uid, "uid", uid, "name", displayName(u), "nickname", s(u, "nickname"),
                "is_showname", s(u, "is_showname"), "headpic", abs(s(u, "headpic")), "work", s(u, "work"),
                "company", s(u, "company"), "business", s(u, "business"), "level", s(u, "level"),
                "url", cardUrl(uid), "user_url", cardUrl(uid), "latitude", s(u, "latitude"),
                "longitude", s(u, "longitude"), "cityname", c == null ? "" : s(c, "name"),
                "address2", s(u, "address2"), "email", s(u, "email"), "qq", s(u, "qq"), "usertel", s(u, "usertel"));
        JsonObject last = lastParty(uid);
        if (last != null) {
            o.add("last_playrecord", jo("playid", s(last, "id"), "title", s(last, "title"),
                    "play_url", abs("/web/party.html")));
        }
        return o;
    }

    /** An applicant/member/sign-up row (SignDTO). */
    JsonObject signOut(JsonObject u, String status, String ctime) {
        String uid = s(u, "uid");
        return jo("uid", uid, "name", displayName(u), "headpic", abs(s(u, "headpic")), "company", s(u, "company"),
                "work", s(u, "work"), "ctime", ctime, "usertel", s(u, "usertel"), "status", status,
                "url", cardUrl(uid));
    }

    void mail(String uid, String title, String content, String url) {
        String id = next();
        mails.put(id, jo("id", id, "uid", uid, "title", title, "content", content, "ctime", now(),
                "url", url == null || url.isEmpty() ? abs("/web/mail/" + id + ".html") : url));
    }

    // ---- images

    private void collectImages(JsonElement e) {
        if (e.isJsonObject()) {
            for (String k : e.getAsJsonObject().keySet()) {
                collectImages(e.getAsJsonObject().get(k));
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collectImages(x);
            }
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("/Uploads/")) {
            refImages.put(e.getAsString(), "");
        }
    }

    /** Stores an uploaded file; returns its path. */
    String saveUpload(byte[] b) {
        String ext = ".png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            ext = ".jpg";
        } else if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            ext = ".gif";
        }
        String path = "/Uploads/u/" + next() + ext;
        images.put(path, b);
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
            if (img != null) {
                imageSizes.put(path, new int[]{img.getWidth(), img.getHeight()});
            }
        } catch (IOException | RuntimeException ignored) {
            // not an image the JDK reads; size unknown
        }
        return path;
    }

    /** Uploaded file parts whose names match prefix+N (pic1, pic2, ...) or prefix itself, in order. */
    List<String> saveUploads(StubServer.Req r, String prefix) {
        List<String> out = new ArrayList<String>();
        for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
            if (e.getKey().equals(prefix) || e.getKey().matches(Pattern.quote(prefix) + "\\d+")) {
                if (e.getValue().length > 0) {
                    out.add(saveUpload(e.getValue()));
                }
            }
        }
        return out;
    }

    private Out image(String path) {
        byte[] b = images.get(path);
        if (b == null && refImages.containsKey(path)) {
            b = drawImage(path, refImages.get(path));
            images.put(path, b);
        }
        if (b == null) {
            return new Out(404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
        }
        String type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".gif") ? "image/gif" : "image/png";
        return new Out(200, type, b);
    }

    /** A plain PNG for a reference image: spec "[w,h,\"#rrggbb\"]" or "" (200x200, colour from the path). */
    private byte[] drawImage(String path, String spec) {
        int w = 200;
        int h = 200;
        Color color = new Color(0x404040 | (path.hashCode() & 0xbfbfbf));
        if (!spec.isEmpty()) {
            JsonArray a = JsonParser.parseString(spec).getAsJsonArray();
            w = a.get(0).getAsInt();
            h = a.get(1).getAsInt();
            color = Color.decode(a.get(2).getAsString());
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.brighter());
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.setColor(color.darker());
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bo);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bo.toByteArray();
    }

    // ================================================================ User

    private String newCode(String purpose, String tel) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(purpose + ":" + tel, code);
        return code;
    }

    private void checkCode(String purpose, String tel, String code) {
        String want = codes.get(purpose + ":" + tel);
        if (want == null || !want.equals(code)) {
            throw new Fail(400, "验证码错误");
        }
    }

    private static void checkTel(String tel) {
        if (!tel.matches("1\\d{10}")) {
            throw new Fail(400, "请输入正确的手机号码");
        }
    }

    private JsonObject codeReply(String purpose, String tel, String type) {
        // Nothing is sent by SMS or voice call here, whatever the reply's message says. The
        // six-digit code (100000 to 999999) is only stored under "purpose:tel" and handed back as
        // the reply's result.
        String code = newCode(purpose, tel);
        JsonObject o = env(200, "2".equals(type) ? "语音验证码已发送，请注意接听" : "验证码已发送");
        o.addProperty("result", code);
        return o;
    }

    private void registerUser() {
        on("User/get_verifily", r -> {
            String tel = r.p("usertel");
            checkTel(tel);
            if (byTel(tel) != null) {
                throw new Fail(400, "该手机号已注册");
            }
            return codeReply("register", tel, r.p("type"));
        });
        on("User/get_verifilys", r -> {
            String tel = r.p("usertel");
            checkTel(tel);
            if (byTel(tel) == null) {
                throw new Fail(400, "该手机号未注册");
            }
            return codeReply("findpwd", tel, r.p("type"));
        });
        on("User/get_upverifilys", r -> {
            String tel = r.p("usertel");
            checkTel(tel);
            if (byTel(tel) != null) {
                throw new Fail(400, "该手机号已被使用");
            }
            return codeReply("newtel", tel, r.p("type"));
        });
        on("User/get_adduser", r -> {
            String tel = r.p("usertel");
            checkTel(tel);
            if (byTel(tel) != null) {
                throw new Fail(400, "该手机号已注册");
            }
            String pwd = need(r, "pwd", "请输入密码");
            checkCode("register", tel, r.p("verifily"));
            codes.remove("register:" + tel);
            String recommend = "";
            if (!r.p("recommend").isEmpty()) {
                JsonObject inviter = users.containsKey(r.p("recommend")) ? users.get(r.p("recommend"))
                        : byTel(r.p("recommend"));
                if (inviter == null) {
                    throw new Fail(400, "推荐人不存在");
                }
                recommend = s(inviter, "uid");
            }
            String uid = next();
            JsonObject u = jo("uid", uid, "pwd", pwd, "usertel", tel, "nickname", "",
                    "name", "", "headpic", s(data, "default_headpic"), "email", "", "company", "", "work", "",
                    "address2", "", "business", "", "school", "", "professional", "", "education", "",
                    "latitude", "0.0", "longitude", "0.0", "logintime", now(), "loginnum", "0", "status", "1",
                    "ctime", now(), "level", "0", "qq", "", "autologin", "1", "mnotice", "1", "snotice", "1",
                    "vnotice", "1", "grade", 0, "gender", "1", "is_showname", "1", "is_allow_company", "1",
                    "is_allow_name", "1", "cardtpl", s(data.getAsJsonArray("card_templates").get(0).getAsJsonObject(), "id"),
                    "tags_person", new JsonArray(), "tags_req", new JsonArray(), "victory", 0,
                    "_city", "", "_industry", "", "_recommend", recommend);
            users.put(uid, u);
            if (!recommend.isEmpty()) {
                mail(recommend, "邀请成功", "您邀请的好友已注册", cardUrl(uid));
            }
            return userReply("注册成功", u);
        });
        on("User/get_login", r -> {
            String tel = need(r, "usertel", "请输入手机号码");
            JsonObject u = byTel(tel);
            if (u == null) {
                throw new Fail(404, "该手机号未注册");
            }
            if (!s(u, "pwd").equalsIgnoreCase(r.p("pwd"))) {
                throw new Fail(401, "密码错误");
            }
            put(u, "logintime", now());
            put(u, "loginnum", String.valueOf(Integer.parseInt(s(u, "loginnum")) + 1));
            return userReply("登录成功", u);
        });
        on("User/get_userinfo", r -> userReply("获取成功", auth(r)));
        on("User/get_updateuser", r -> {
            JsonObject u = auth(r);
            String[] plain = {"name", "company", "work", "business", "nickname", "email", "qq", "school",
                    "professional", "education"};
            boolean changed = false;
            for (String k : plain) {
                if (r.has(k)) {
                    if (k.equals("name") && r.p(k).isEmpty()) {
                        throw new Fail(400, "姓名不能为空");
                    }
                    if (k.equals("business") && r.p(k).length() > 30) {
                        throw new Fail(400, "业务描述不能超过30个字");
                    }
                    put(u, k, r.p(k));
                    changed = true;
                }
            }
            if (r.has("QQ")) {
                put(u, "qq", r.p("QQ"));
                changed = true;
            }
            if (r.has("gender")) {
                if (!r.p("gender").equals("1") && !r.p("gender").equals("0")) {
                    throw new Fail(400, "性别参数错误");
                }
                put(u, "gender", r.p("gender"));
                changed = true;
            }
            if (r.has("industry")) {
                if (industry(r.p("industry")) == null) {
                    throw new Fail(400, "请选择行业");
                }
                put(u, "_industry", r.p("industry"));
                changed = true;
            }
            if (r.has("address")) {
                if (city(r.p("address")) == null) {
                    throw new Fail(400, "请选择城市");
                }
                put(u, "_city", r.p("address"));
                if (r.has("address2")) {
                    put(u, "address2", r.p("address2"));
                }
                if (r.has("latitude")) {
                    put(u, "latitude", r.p("latitude"));
                }
                if (r.has("longitude")) {
                    put(u, "longitude", r.p("longitude"));
                }
                changed = true;
            }
            if (!changed) {
                throw new Fail(400, "没有要修改的内容");
            }
            return userReply("修改成功", u);
        });
        on("User/upload_post", r -> {
            JsonObject u = auth(r);
            byte[] part = r.files.get("headpic");
            if (part == null || part.length == 0) {
                throw new Fail(400, "请选择头像");
            }
            put(u, "headpic", saveUpload(part));
            put(u, "_headpic_set", "1");
            JsonObject o = userReply("头像上传成功", u);
            o.addProperty("headpic", abs(s(u, "headpic")));
            return o;
        });
        on("User/get_taglist", r -> {
            JsonArray a = new JsonArray();
            JsonObject tags = data.getAsJsonObject("tags");
            if (tags.has(r.p("type"))) {
                for (JsonElement t : tags.getAsJsonArray(r.p("type"))) {
                    a.add(jo("tname", t.getAsString()));
                }
            }
            return ok("获取成功", a);
        });
        on("User/get_usersettags", r -> {
            JsonObject u = auth(r);
            String key = r.has("tags_person") ? "tags_person" : r.has("tags_req") ? "tags_req" : null;
            if (key == null) {
                throw new Fail(400, "参数错误");
            }
            JsonArray tags = new JsonArray();
            JsonArray out = new JsonArray();
            for (String t : r.p(key).split(",")) {
                t = t.trim();
                if (!t.isEmpty() && !tags.contains(new JsonPrimitive(t))) {
                    tags.add(t);
                    out.add(jo("tname", t));
                }
            }
            if (tags.size() > 3) {
                throw new Fail(400, "最多选择3个标签");
            }
            u.add(key, tags);
            return ok("保存成功", out);
        });
        on("User/get_addresbus", r -> {
            JsonArray provinces = data.getAsJsonArray("provinces").deepCopy();
            return ok("获取成功", jo("address", provinces, "bus", arr(industries())));
        });
        on("User/get_tx_settings", r -> setSwitch(r, new String[]{"mnotice", "snotice", "vnotice"}, "1", "2"));
        on("User/get_swicth_ifshowname",
                r -> setSwitch(r, new String[]{"is_showname", "is_allow_name", "is_allow_company"}, "1", "0"));
        on("User/get_updatepwd", r -> {
            JsonObject u = auth(r);
            String np = need(r, "newpwd", "请输入新密码");
            put(u, "pwd", np);
            return userReply("密码修改成功", u);
        });
        on("User/get_findpwd", r -> {
            String tel = r.p("usertel");
            JsonObject u = byTel(tel);
            if (u == null) {
                throw new Fail(404, "该手机号未注册");
            }
            String np = need(r, "pwd", "请输入新密码");
            checkCode("findpwd", tel, r.p("verifily"));
            codes.remove("findpwd:" + tel);
            put(u, "pwd", np);
            return userReply("密码已重置，请重新登录", u);
        });
        on("User/get_updatetel", r -> {
            JsonObject u = byTel(r.p("usertel"));
            if (u == null || !s(u, "pwd").equalsIgnoreCase(r.p("pwd"))) {
                throw new Fail(401, "手机号或密码错误");
            }
            String nt = r.p("new_usertel");
            checkTel(nt);
            if (byTel(nt) != null) {
                throw new Fail(400, "该手机号已被使用");
            }
            checkCode("newtel", nt, r.p("verifily"));
            codes.remove("newtel:" + nt);
            put(u, "usertel", nt);
            return userReply("手机号修改成功", u);
        });
        on("User/get_victory", r -> {
            JsonObject u = auth(r);
            String name = need(r, "name", "请输入真实姓名");
            String card = r.p("cardId");
            if (!card.matches("\\d{15}|\\d{17}[\\dXx]")) {
                throw new Fail(400, "身份证号码格式错误");
            }
            byte[] pic = r.files.get("cardPic");
            if (pic == null || pic.length == 0) {
                throw new Fail(400, "请上传身份证照片");
            }
            put(u, "_victory_name", name);
            put(u, "_victory_card", card);
            put(u, "_victory_pic", saveUpload(pic));
            put(u, "victory", 2);
            return userReply("提交成功，请等待审核", u);
        });
        on("User/get_my_invitelist", r -> {
            JsonObject me = auth(r);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject u : users.values()) {
                if (s(u, "_recommend").equals(s(me, "uid"))) {
                    out.add(personOut(u));
                }
            }
            return page(r, out, "暂无邀请的好友");
        });
        on("User/card_share", r -> {
            JsonObject u = auth(r);
            String desc = (s(u, "company") + " " + s(u, "work")).trim();
            return ok("获取成功", jo("title", displayName(u) + "的名片", "desc", desc.isEmpty() ? "聚脉名片" : desc,
                    "share_url", abs("/web/card/" + s(u, "uid") + ".html")));
        });
        on("User/get_cardtpl_list", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement t : data.getAsJsonArray("card_templates")) {
                a.add(jo("id", s(t.getAsJsonObject(), "id"), "tpl_path", abs(s(t.getAsJsonObject(), "tpl_path"))));
            }
            return ok("获取成功", a);
        });
        on("User/get_select_cardtpl", r -> {
            JsonObject u = auth(r);
            if (template(r.p("cardtpl_id")) == null) {
                throw new Fail(400, "模板不存在");
            }
            put(u, "cardtpl", r.p("cardtpl_id"));
            return userReply("设置成功", u);
        });
        on("User/get_user_info", r -> {
            JsonObject u = auth(r);
            String pid = r.p("pid").isEmpty() ? "1" : r.p("pid");
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject p : products.values()) {
                if (s(p, "uid").equals(s(u, "uid")) && s(p, "pid").equals(pid)) {
                    out.add(0, productOut(p));
                }
            }
            return page(r, out, "暂无数据");
        });
        on("User/add_user_info", r -> {
            JsonObject u = byUid(r);
            String title = need(r, "title", "请输入标题");
            String pid = r.p("pid");
            if (!pid.equals("1") && !pid.equals("2")) {
                throw new Fail(400, "类型错误");
            }
            List<String> pics = saveUploads(r, "pic");
            JsonObject p;
            if (!r.p("userinfo_id").isEmpty()) {
                p = products.get(r.p("userinfo_id"));
                if (p == null || !s(p, "uid").equals(s(u, "uid"))) {
                    throw new Fail(404, "内容不存在");
                }
            } else {
                if (pics.isEmpty()) {
                    throw new Fail(400, "请至少上传一张图片");
                }
                String id = next();
                p = jo("id", id, "uid", s(u, "uid"), "ctime", now());
                products.put(id, p);
            }
            put(p, "pid", pid);
            put(p, "title", title);
            put(p, "content", r.p("content"));
            if (!pics.isEmpty()) {
                JsonArray a = new JsonArray();
                for (String x : pics) {
                    a.add(x);
                }
                p.add("pic", a);
            }
            return userReply("保存成功", u);
        });
        on("User/dele_user_info", r -> {
            JsonObject u = auth(r);
            JsonObject p = products.get(r.p("id"));
            if (p == null || !s(p, "uid").equals(s(u, "uid"))) {
                throw new Fail(404, "内容不存在");
            }
            products.remove(r.p("id"));
            return userReply("删除成功", u);
        });
        on("User/get_notice", r -> {
            JsonObject u = auth(r);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject m : mails.values()) {
                if (s(m, "uid").equals(s(u, "uid"))) {
                    out.add(0, jo("id", s(m, "id"), "title", s(m, "title"), "content", s(m, "content"),
                            "ctime", s(m, "ctime"), "url", s(m, "url"), "notice_pic", ""));
                }
            }
            return page(r, out, "暂无消息");
        });
    }

    private JsonObject setSwitch(StubServer.Req r, String[] keys, String on, String off) {
        JsonObject u = auth(r);
        for (String k : keys) {
            if (r.has(k)) {
                if (!r.p(k).equals(on) && !r.p(k).equals(off)) {
                    throw new Fail(400, "参数错误");
                }
                put(u, k, r.p(k));
                return userReply("设置成功", u);
            }
        }
        throw new Fail(400, "参数错误");
    }

    JsonObject productOut(JsonObject p) {
        JsonArray pics = new JsonArray();
        for (String x : strings(p.get("pic"))) {
            pics.add(abs(x));
        }
        return jo("id", s(p, "id"), "title", s(p, "title"), "content", s(p, "content"),
                "image", pics.size() > 0 ? pics.get(0).getAsString() : "", "pic", pics,
                "url", abs("/web/product/" + s(p, "id") + ".html"));
    }

    // ================================================================ Index (people, friends, banners)

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    boolean areFriends(String a, String b) {
        return friends.contains(pair(a, b));
    }

    /** Other users (not the viewer), most recently active first. */
    List<JsonObject> others(JsonObject me) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject u : users.values()) {
            if (me == null || !s(u, "uid").equals(s(me, "uid"))) {
                list.add(u);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return s(b, "logintime").compareTo(s(a, "logintime"));
            }
        });
        return list;
    }

    List<JsonObject> persons(List<JsonObject> us) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : us) {
            out.add(personOut(u));
        }
        return out;
    }

    /** People ranked by how their tags meet mine (my demand vs their skills and back). */
    List<JsonObject> recommended(JsonObject me) {
        final Map<String, Integer> score = new HashMap<String, Integer>();
        List<JsonObject> list = others(me);
        for (JsonObject u : list) {
            int sc = 0;
            if (me != null) {
                for (String t : strings(me.get("tags_req"))) {
                    sc += strings(u.get("tags_person")).contains(t) ? 2 : 0;
                }
                for (String t : strings(me.get("tags_person"))) {
                    sc += strings(u.get("tags_req")).contains(t) ? 1 : 0;
                }
                sc += s(u, "_industry").equals(s(me, "_industry")) && !s(me, "_industry").isEmpty() ? 1 : 0;
            }
            score.put(s(u, "uid"), sc);
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return score.get(s(b, "uid")) - score.get(s(a, "uid"));
            }
        });
        return list;
    }

    JsonObject friendRequest(String from, String to) {
        for (JsonObject q : friendReqs.values()) {
            if (s(q, "uid").equals(from) && s(q, "touid").equals(to)) {
                return q;
            }
        }
        return null;
    }

    private void registerIndex() {
        on("Index/get_slider", r -> {
            JsonObject banners = data.getAsJsonObject("banners");
            JsonArray a = new JsonArray();
            String type = r.p("type").isEmpty() ? "1" : r.p("type");
            if (banners.has(type)) {
                JsonArray list = banners.getAsJsonArray(type);
                for (int i = 0; i < list.size(); i++) {
                    JsonObject b = list.get(i).getAsJsonObject();
                    a.add(jo("ad_pic", abs(s(b, "ad_pic")), "url", abs("/web/banner/" + type + "/" + i + ".html"),
                            "title", s(b, "title"), "updatetime", s(b, "updatetime")));
                }
            }
            return ok("获取成功", a);
        });
        on("Index/get_active_userlist", r -> page(r, persons(others(viewer(r))), "暂无数据"));
        on("Index/get_rec_userlist", r -> page(r, persons(recommended(viewer(r))), "暂无数据"));
        on("Index/get_userlist", r -> {
            JsonObject me = viewer(r);
            String addr = r.p("address");
            String ind = r.p("industry");
            String kw = r.p("keywords");
            boolean filtered = !(addr.isEmpty() || addr.equals("0")) || !(ind.isEmpty() || ind.equals("0"))
                    || !kw.isEmpty();
            List<JsonObject> all = others(me);
            List<JsonObject> hits = new ArrayList<JsonObject>();
            for (JsonObject u : all) {
                if (!(addr.isEmpty() || addr.equals("0")) && !s(u, "_city").equals(addr)
                        && !provinceOfCity(s(u, "_city")).equals(addr)) {
                    continue;
                }
                if (!(ind.isEmpty() || ind.equals("0")) && !s(u, "_industry").equals(ind)) {
                    continue;
                }
                if (!kw.isEmpty()) {
                    boolean m = contains(s(u, "work"), kw) || contains(s(u, "business"), kw)
                            || contains(s(u, "nickname"), kw)
                            || contains(strings(u.get("tags_person")).toString(), kw)
                            || (!s(u, "is_allow_name").equals("0") && contains(s(u, "name"), kw))
                            || (!s(u, "is_allow_company").equals("0") && contains(s(u, "company"), kw));
                    if (!m) {
                        continue;
                    }
                }
                hits.add(u);
            }
            if (filtered && hits.isEmpty() && !all.isEmpty()) {
                JsonObject o = page(r, persons(all), "暂无数据");
                o.addProperty("code", 202);
                o.addProperty("msg", "没有找到完全符合条件的人，为您推荐以下人脉");
                return o;
            }
            return page(r, persons(hits), "暂无数据");
        });
        on("Index/get_userlistinfo", r -> {
            JsonObject u = user(r.p("id"));
            if (u == null) {
                throw new Fail(404, "用户不存在");
            }
            JsonArray pi = new JsonArray();
            JsonArray ci = new JsonArray();
            for (JsonObject p : products.values()) {
                if (s(p, "uid").equals(s(u, "uid"))) {
                    JsonObject po = productOut(p);
                    if (s(p, "pid").equals("1")) {
                        pi.add(jo("image", s(po, "image"), "title", s(po, "title"), "url", s(po, "url")));
                    } else {
                        ci.add(jo("title", s(po, "title"), "url", s(po, "url")));
                    }
                }
            }
            return ok("获取成功", jo("headpic", abs(s(u, "headpic")), "name", displayName(u), "work", s(u, "work"),
                    "company", s(u, "company"), "usertel", s(u, "usertel"), "qq", s(u, "qq"),
                    "email", s(u, "email"), "productinfo", pi, "companyinfo", ci));
        });
        on("Index/get_add_friend", r -> {
            JsonObject me = auth(r);
            String to = r.p("touid");
            if (user(to) == null) {
                throw new Fail(404, "用户不存在");
            }
            if (to.equals(s(me, "uid"))) {
                throw new Fail(400, "不能添加自己为好友");
            }
            if (areFriends(s(me, "uid"), to)) {
                throw new Fail(201, "你们已经是好友了");
            }
            if (r.p("content").length() > 30) {
                throw new Fail(400, "留言不能超过30个字");
            }
            JsonObject q = friendRequest(s(me, "uid"), to);
            if (q == null) {
                String id = next();
                q = jo("id", id, "uid", s(me, "uid"), "touid", to);
                friendReqs.put(id, q);
            }
            put(q, "content", r.p("content"));
            put(q, "ctime", now());
            put(q, "type", "0");
            put(q, "_seen", "0");
            return ok("请求已发送，等待对方同意", jo("id", s(q, "id")));
        });
        on("Index/get_friendrequest_list", r -> {
            JsonObject me = auth(r);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject q : friendReqs.values()) {
                if (s(q, "touid").equals(s(me, "uid"))) {
                    JsonObject from = user(s(q, "uid"));
                    out.add(0, jo("uid", s(q, "uid"), "name", displayName(from), "headpic", abs(s(from, "headpic")),
                            "content", s(q, "content"), "ctime", s(q, "ctime"), "type", s(q, "type"),
                            "user_url", cardUrl(s(q, "uid"))));
                }
            }
            return page(r, out, "暂无好友请求");
        });
        on("Index/get_handle_addfriend", r -> {
            JsonObject me = auth(r);
            String type = r.p("type");
            JsonObject q = friendRequest(r.p("touid"), s(me, "uid"));
            if (q == null) {
                throw new Fail(404, "好友请求不存在");
            }
            if (!type.equals("1") && !type.equals("-1")) {
                throw new Fail(400, "参数错误");
            }
            put(q, "type", type);
            put(q, "_seen", "1");
            if (type.equals("1")) {
                friends.add(pair(s(me, "uid"), r.p("touid")));
                JsonObject back = friendRequest(s(me, "uid"), r.p("touid"));
                if (back != null) {
                    put(back, "type", "1");
                }
                mail(r.p("touid"), "好友请求已通过", displayName(me) + "同意了您的好友请求", cardUrl(s(me, "uid")));
            }
            return ok(type.equals("1") ? "已添加为好友" : "已拒绝", new JsonArray());
        });
        on("Index/get_ismessage", r -> {
            JsonObject me = auth(r);
            int n = 0;
            for (JsonObject q : friendReqs.values()) {
                if (s(q, "touid").equals(s(me, "uid")) && s(q, "_seen").equals("0")) {
                    n++;
                }
            }
            return ok("获取成功", jo("ismessage", n > 0 ? "1" : "0"));
        });
        on("Index/del_ismessage", r -> {
            JsonObject me = auth(r);
            for (JsonObject q : friendReqs.values()) {
                if (s(q, "touid").equals(s(me, "uid"))) {
                    put(q, "_seen", "1");
                }
            }
            return ok("已读", null);
        });
        on("Index/get_friend", r -> {
            JsonObject me = auth(r);
            String kw = r.p("keywords");
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject u : friendsOf(s(me, "uid"))) {
                if (!kw.isEmpty() && !contains(displayName(u), kw) && !contains(s(u, "company"), kw)) {
                    continue;
                }
                int unread = 0;
                for (JsonObject m : boardMsgs.values()) {
                    if (s(m, "uid").equals(s(u, "uid")) && s(m, "touid").equals(s(me, "uid"))
                            && s(m, "_read").equals("0")) {
                        unread++;
                    }
                }
                out.add(jo("touid", s(u, "uid"), "name", displayName(u), "headpic", abs(s(u, "headpic")),
                        "company", s(u, "company"), "messagenum", String.valueOf(unread),
                        "user_url", cardUrl(s(u, "uid"))));
            }
            return page(r, out, "还没有好友");
        });
        on("Index/del_my_friend", r -> {
            JsonObject me = auth(r);
            if (!friends.remove(pair(s(me, "uid"), r.p("touid")))) {
                throw new Fail(404, "对方不是您的好友");
            }
            return ok("删除成功", null);
        });
        on("Index/get_lookmessage", r -> {
            JsonObject me = auth(r);
            String other = r.p("touid");
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject m : boardMsgs.values()) {
                boolean mine = s(m, "uid").equals(s(me, "uid")) && s(m, "touid").equals(other);
                boolean theirs = s(m, "uid").equals(other) && s(m, "touid").equals(s(me, "uid"));
                if (mine || theirs) {
                    if (theirs) {
                        put(m, "_read", "1");
                    }
                    // name and headpic are the other person's: the app shows "我 → name" or "name → 我"
                    JsonObject peer = user(other);
                    out.add(0, jo("id", s(m, "id"), "name", displayName(peer), "headpic", abs(s(peer, "headpic")),
                            "content", s(m, "content"), "ctime", s(m, "ctime"), "tome", mine ? 0 : 1));
                }
            }
            return page(r, out, "暂无留言");
        });
        on("Index/get_addmessage", r -> {
            JsonObject me = auth(r);
            String to = r.p("touid");
            if (user(to) == null) {
                throw new Fail(404, "用户不存在");
            }
            String content = need(r, "content", "请输入留言内容");
            String id = next();
            boardMsgs.put(id, jo("id", id, "uid", s(me, "uid"), "touid", to, "content", content, "ctime", now(),
                    "_read", "0"));
            return ok("留言成功", jo("id", id));
        });
        on("Index/del_friend_message", r -> {
            JsonObject me = auth(r);
            JsonObject m = boardMsgs.get(r.p("id"));
            if (m == null || !(s(m, "uid").equals(s(me, "uid")) || s(m, "touid").equals(s(me, "uid")))) {
                throw new Fail(404, "留言不存在");
            }
            boardMsgs.remove(r.p("id"));
            return ok("删除成功", new JsonArray());
        });
        on("Index/get_message", r -> {
            // information the party editor needs on its first page: the circles a party can be attached to
            JsonObject me = auth(r);
            return ok("获取成功", jo("circlelist", arr(myCircles(s(me, "uid"))), "zhuti",
                    JsonParser.parseString("[\"1\",\"2\",\"3\",\"4\"]")));
        });
    }

    List<JsonObject> friendsOf(String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : users.values()) {
            if (areFriends(uid, s(u, "uid")) && !s(u, "uid").equals(uid)) {
                out.add(u);
            }
        }
        return out;
    }

    // ================================================================ Play (parties)

    boolean visible(JsonObject p) {
        String st = s(p, "status");
        return !s(p, "_draft").equals("1") && (st.equals("1") || st.equals("3"));
    }

    int joinCount(String playid) {
        int n = 0;
        for (JsonObject j : signups.values()) {
            if (s(j, "playid").equals(playid) && s(j, "status").equals("1")) {
                n++;
            }
        }
        return n;
    }

    JsonObject signupOf(String playid, String uid) {
        for (JsonObject j : signups.values()) {
            if (s(j, "playid").equals(playid) && s(j, "uid").equals(uid)) {
                return j;
            }
        }
        return null;
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Distance in metres between two points, or -1 when either is unknown. */
    static double distance(String lat1, String lng1, String lat2, String lng2) {
        double a1 = num(lat1);
        double o1 = num(lng1);
        double a2 = num(lat2);
        double o2 = num(lng2);
        if ((a1 == 0 && o1 == 0) || (a2 == 0 && o2 == 0)) {
            return -1;
        }
        double dLat = Math.toRadians(a2 - a1);
        double dLng = Math.toRadians(o2 - o1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a1))
                * Math.cos(Math.toRadians(a2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** A party as the lists and the editor read it (PartyDTO). */
    JsonObject partyOut(JsonObject p, StubServer.Req r) {
        JsonObject o = new JsonObject();
        for (String k : p.keySet()) {
            if (!k.startsWith("_") && !k.equals("pics")) {
                o.add(k, p.get(k).deepCopy());
            }
        }
        String id = s(p, "id");
        JsonObject host = user(s(p, "uid"));
        List<String> pics = strings(p.get("pics"));
        String cover = abs(pics.isEmpty() ? s(data.getAsJsonObject("party_covers"), s(p, "zhuti")) : pics.get(0));
        int messages = 0;
        int pending = 0;
        for (JsonObject m : partyMsgs.values()) {
            messages += s(m, "playid").equals(id) ? 1 : 0;
        }
        for (JsonObject j : signups.values()) {
            pending += s(j, "playid").equals(id) && s(j, "status").equals("0") && s(j, "_seen").equals("0") ? 1 : 0;
        }
        double d = distance(r.p("latitude"), r.p("longitude"), s(p, "latitude"), s(p, "longitude"));
        String date = s(p, "date");
        put(o, "playid", id);
        put(o, "newdate", date.length() >= 16 ? date.substring(0, 16) : date);
        put(o, "join", String.valueOf(joinCount(id)));
        put(o, "message", String.valueOf(messages));
        put(o, "newjoin", String.valueOf(pending));
        put(o, "away", d < 0 ? "" : d < 1000 ? Math.round(d) + "m" : String.format(Locale.ROOT, "%.1fkm", d / 1000));
        put(o, "url", abs("/web/party.html"));
        put(o, "play_url", abs("/web/party.html"));
        put(o, "cover", cover);
        put(o, "sharepic", cover);
        put(o, "headpic", abs(s(host, "headpic")));
        put(o, "name", displayName(host));
        put(o, "work", s(host, "work"));
        put(o, "company", s(host, "company"));
        put(o, "level", s(host, "level"));
        put(o, "user_url", cardUrl(s(p, "uid")));
        return o;
    }

    boolean expired(JsonObject p) {
        Date d = parseDate(s(p, "date"));
        return d != null && d.before(new Date());
    }

    /** Creates or edits a party from the editor's fields; draft = not yet published. */
    JsonObject saveParty(StubServer.Req r, JsonObject me, boolean draft) {
        JsonObject p;
        if (!r.p("playid").isEmpty()) {
            p = parties.get(r.p("playid"));
            if (p == null || s(p, "status").equals("-2")) {
                throw new Fail(404, "派对不存在");
            }
            if (!s(p, "uid").equals(s(me, "uid"))) {
                throw new Fail(403, "只能修改自己发布的派对");
            }
        } else {
            String id = next();
            p = jo("id", id, "uid", s(me, "uid"), "ctime", now(), "viewnum", "0", "status", "1",
                    "_draft", draft ? "1" : "0", "pics", new JsonArray());
        }
        String title = need(r, "title", "请输入派对主题");
        Date date = parseDate(r.p("date"));
        if (date == null) {
            throw new Fail(400, "请选择派对时间");
        }
        String zhuti = r.p("zhuti").isEmpty() ? "4" : r.p("zhuti");
        if (!zhuti.matches("[1-4]")) {
            throw new Fail(400, "派对类型错误");
        }
        String playmoney = r.p("playmoney").isEmpty() ? "1" : r.p("playmoney");
        if (!playmoney.matches("[1-3]")) {
            throw new Fail(400, "费用类型错误");
        }
        if (playmoney.equals("2") && num(r.p("money")) <= 0) {
            throw new Fail(400, "请输入人均费用");
        }
        String type = r.p("type").equals("2") ? "2" : "1";
        if (type.equals("2")) {
            JsonObject c = circles.get(r.p("circleid"));
            if (c == null || memberStatus(r.p("circleid"), s(me, "uid")) != 1) {
                throw new Fail(400, "请选择您所在的圈子");
            }
        }
        if (!r.p("cityid").isEmpty() && city(r.p("cityid")) == null && !isProvince(r.p("cityid"))) {
            throw new Fail(400, "城市不存在");
        }
        put(p, "title", title);
        put(p, "zhuti", zhuti);
        put(p, "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(date));
        put(p, "address", r.p("address"));
        put(p, "cityid", r.p("cityid"));
        put(p, "number", r.p("number").isEmpty() ? "0" : r.p("number"));
        put(p, "playmoney", playmoney);
        put(p, "money", playmoney.equals("2") ? r.p("money") : "0");
        put(p, "if_online_pay", playmoney.equals("2") && !r.p("if_online_pay").equals("0") && r.has("if_online_pay")
                ? "1" : "0");
        put(p, "info", r.p("info"));
        put(p, "longitude", r.p("longitude").isEmpty() ? "0.0" : r.p("longitude"));
        put(p, "latitude", r.p("latitude").isEmpty() ? "0.0" : r.p("latitude"));
        put(p, "type", type);
        put(p, "circleid", type.equals("2") ? r.p("circleid") : "0");
        String venue = r.p("venue_id");
        if (!venue.isEmpty() || !p.has("venue_name")) { // an edit that picks no venue keeps the party's own
            put(p, "is_cooperation", 0);
            put(p, "venue_name", "");
            for (JsonElement v : data.getAsJsonArray("venues")) {
                if (!venue.isEmpty() && s(v.getAsJsonObject(), "venue_id").equals(venue)) {
                    put(p, "is_cooperation", 1);
                    put(p, "venue_name", s(v.getAsJsonObject(), "venue_name"));
                }
            }
        }
        List<String> pics = saveUploads(r, "pic");
        if (!pics.isEmpty()) {
            JsonArray a = new JsonArray();
            for (String x : pics) {
                a.add(x);
            }
            p.add("pics", a);
        }
        if (r.files.containsKey("poster")) {
            put(p, "poster", abs(saveUpload(r.files.get("poster"))));
        }
        parties.put(s(p, "id"), p);
        return p;
    }

    JsonObject ownParty(StubServer.Req r, JsonObject me, String param) {
        JsonObject p = parties.get(r.p(param));
        if (p == null || s(p, "status").equals("-2")) {
            throw new Fail(404, "派对不存在");
        }
        if (!s(p, "uid").equals(s(me, "uid"))) {
            throw new Fail(403, "这不是您发布的派对");
        }
        return p;
    }

    JsonObject openParty(String id) {
        JsonObject p = parties.get(id);
        if (p == null || !visible(p)) {
            throw new Fail(404, "派对不存在或已删除");
        }
        return p;
    }

    private void registerPlay() {
        on("Play/get_play", r -> {
            final StubServer.Req req = r;
            String addr = r.p("address");
            String kw = r.p("keyword");
            String circleid = r.p("circleid");
            final String type = r.p("type");
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject p : parties.values()) {
                if (!visible(p)) {
                    continue;
                }
                if (!circleid.isEmpty()) {
                    if (!s(p, "circleid").equals(circleid)) {
                        continue;
                    }
                } else if (!s(p, "type").equals("1")) {
                    continue;
                }
                if (!addr.isEmpty() && !addr.equals("0") && !s(p, "cityid").equals(addr)
                        && !provinceOfCity(s(p, "cityid")).equals(addr)) {
                    continue;
                }
                if (!kw.isEmpty() && !contains(s(p, "title"), kw) && !contains(s(p, "info"), kw)
                        && !contains(s(p, "address"), kw)) {
                    continue;
                }
                list.add(p);
            }
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    if (type.equals("3")) {
                        double da = distance(req.p("latitude"), req.p("longitude"), s(a, "latitude"), s(a, "longitude"));
                        double db = distance(req.p("latitude"), req.p("longitude"), s(b, "latitude"), s(b, "longitude"));
                        if (da < 0 || db < 0) {
                            return da < 0 && db < 0 ? 0 : da < 0 ? 1 : -1;
                        }
                        return Double.compare(da, db);
                    }
                    if (type.equals("1")) {
                        if (expired(a) != expired(b)) {
                            return expired(a) ? 1 : -1;
                        }
                        int j = joinCount(s(b, "id")) - joinCount(s(a, "id"));
                        if (j != 0) {
                            return j;
                        }
                    }
                    return s(b, "ctime").compareTo(s(a, "ctime")) != 0 ? s(b, "ctime").compareTo(s(a, "ctime"))
                            : Integer.parseInt(s(b, "id")) - Integer.parseInt(s(a, "id"));
                }
            });
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject p : list) {
                out.add(partyOut(p, r));
            }
            return page(r, out, "暂无派对");
        });
        on("Play/get_playinfo", r -> {
            JsonObject p = openParty(r.p("id").isEmpty() ? r.p("playid") : r.p("id"));
            return ok("获取成功", partyOut(p, r));
        });
        on("Play/get_play_join", r -> {
            JsonObject me = auth(r);
            JsonObject p = openParty(r.p("id"));
            return ok(signUp(me, p, r, false), null);
        });
        on("Play/get_play_message", r -> {
            JsonObject me = auth(r);
            JsonObject p = openParty(r.p("id"));
            String content = need(r, "content", "请输入留言内容");
            if (content.length() > 30) {
                throw new Fail(400, "留言不能超过30个字");
            }
            String id = next();
            partyMsgs.put(id, jo("id", id, "playid", s(p, "id"), "uid", s(me, "uid"), "content", content,
                    "ctime", now()));
            return ok("留言成功", null);
        });
        on("Play/get_my_publish_play", r -> {
            JsonObject me = auth(r);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject p : parties.values()) {
                if (s(p, "uid").equals(s(me, "uid")) && !s(p, "status").equals("-2") && !s(p, "_draft").equals("1")) {
                    out.add(0, partyOut(p, r));
                }
            }
            return page(r, out, "暂无数据");
        });
        on("Play/get_my_join_play", r -> {
            JsonObject me = auth(r);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject j : signups.values()) {
                JsonObject p = parties.get(s(j, "playid"));
                if (s(j, "uid").equals(s(me, "uid")) && p != null && !s(p, "status").equals("-2")) {
                    JsonObject o = partyOut(p, r);
                    put(o, "id", s(j, "id"));
                    put(o, "playid", s(p, "id"));
                    put(o, "status", s(j, "status"));
                    out.add(0, o);
                }
            }
            return page(r, out, "暂无数据");
        });
        on("Play/del_play", r -> {
            JsonObject me = auth(r);
            JsonObject p = ownParty(r, me, "id");
            put(p, "status", "-2");
            for (JsonObject j : signups.values()) {
                if (s(j, "playid").equals(s(p, "id"))) {
                    mail(s(j, "uid"), "派对已取消", "您报名的派对“" + s(p, "title") + "”已被发起人删除", null);
                }
            }
            return ok("删除成功", new JsonArray());
        });
        on("Play/del_myjoin_play", r -> {
            JsonObject me = auth(r);
            JsonObject j = signupOf(r.p("id"), s(me, "uid"));
            if (j == null) {
                throw new Fail(404, "您没有报名这个派对");
            }
            signups.remove(s(j, "id"));
            return ok("已取消报名", new JsonArray());
        });
        on("Play/get_add_play", r -> {
            JsonObject me = auth(r);
            boolean editing = !r.p("playid").isEmpty();
            JsonObject p = saveParty(r, me, false);
            return ok(editing ? "修改成功" : "发布成功", partyOut(p, r));
        });
        on("Play/get_playcheck_list", r -> {
            JsonObject me = auth(r);
            JsonObject p = ownParty(r, me, r.has("playid") ? "playid" : "id");
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject j : signups.values()) {
                if (s(j, "playid").equals(s(p, "id"))) {
                    put(j, "_seen", "1");
                    JsonObject row = signOut(user(s(j, "uid")), s(j, "status"), s(j, "ctime"));
                    put(row, "name", s(j, "name"));
                    put(row, "usertel", s(j, "tel"));
                    out.add(0, row);
                }
            }
            return page(r, out, "暂无报名");
        });
        on("Play/get_palycheck_action", r -> {
            JsonObject me = auth(r);
            JsonObject p = ownParty(r, me, r.has("playid") ? "playid" : "id");
            String who = r.has("userid") ? r.p("userid") : r.p("touid");
            JsonObject j = signupOf(s(p, "id"), who);
            if (j == null) {
                throw new Fail(404, "报名记录不存在");
            }
            String action = r.p("action");
            if (action.equals("1")) {
                put(j, "status", "-1");
            } else if (action.equals("-1")) {
                put(j, "status", s(j, "_paid_needed").equals("1") ? "0" : "1");
            } else if (!action.equals("0")) {
                throw new Fail(400, "参数错误");
            }
            put(j, "_seen", "1");
            return ok("操作成功", null);
        });
    }

    /** Signs a user up for a party; paid=true for the online-payment path (stays pending: nothing is paid). */
    String signUp(JsonObject me, JsonObject p, StubServer.Req r, boolean paid) {
        String uid = s(me, "uid");
        if (s(p, "uid").equals(uid)) {
            throw new Fail(400, "不能报名自己发布的派对");
        }
        if (expired(p)) {
            throw new Fail(400, "派对已结束");
        }
        if (s(p, "type").equals("2") && memberStatus(s(p, "circleid"), uid) != 1) {
            throw new Fail(403, "该派对仅对圈子成员开放");
        }
        boolean online = s(p, "playmoney").equals("2") && s(p, "if_online_pay").equals("1");
        if (online && !paid) {
            throw new Fail(400, "该派对需要在线支付报名");
        }
        JsonObject j = signupOf(s(p, "id"), uid);
        if (j != null && !(paid && s(j, "status").equals("0"))) {
            throw new Fail(400, "您已经报名了");
        }
        int limit = (int) num(s(p, "number"));
        if (limit > 0 && joinCount(s(p, "id")) >= limit) {
            throw new Fail(400, "报名人数已满");
        }
        String name = r.p("signup_name").isEmpty() ? displayName(me) : r.p("signup_name");
        String tel = r.p("signup_tel").isEmpty() ? s(me, "usertel") : r.p("signup_tel");
        if (j == null) {
            String id = next();
            j = jo("id", id, "playid", s(p, "id"), "uid", uid, "ctime", now(), "_seen", "0");
            signups.put(id, j);
        }
        put(j, "name", name);
        put(j, "tel", tel);
        put(j, "status", online ? "0" : "1");
        put(j, "_paid_needed", online ? "1" : "0");
        mail(s(p, "uid"), "新的报名", name + "报名了您的派对“" + s(p, "title") + "”", null);
        return online ? "订单已创建，请完成支付" : "报名成功";
    }

    // ================================================================ Circle

    /** 1 member (or owner), 0 pending, -1 refused, -9 none. */
    int memberStatus(String circleid, String uid) {
        JsonObject c = circles.get(circleid);
        if (c == null) {
            return -9;
        }
        if (s(c, "uid").equals(uid)) {
            return 1;
        }
        JsonObject m = membership(circleid, uid);
        return m == null ? -9 : Integer.parseInt(s(m, "status"));
    }

    JsonObject membership(String circleid, String uid) {
        for (JsonObject m : members.values()) {
            if (s(m, "circleid").equals(circleid) && s(m, "uid").equals(uid)) {
                return m;
            }
        }
        return null;
    }

    List<JsonObject> circleMembers(String circleid, String status) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : members.values()) {
            if (s(m, "circleid").equals(circleid) && (status == null || s(m, "status").equals(status))) {
                out.add(m);
            }
        }
        return out;
    }

    JsonObject circleOut(JsonObject c, JsonObject viewer) {
        String id = s(c, "id");
        List<JsonObject> in = circleMembers(id, "1");
        int pending = 0;
        for (JsonObject m : circleMembers(id, "0")) {
            pending += s(m, "_seen").equals("0") ? 1 : 0;
        }
        JsonArray heads = new JsonArray();
        for (JsonObject m : in) {
            if (heads.size() < 6) {
                heads.add(jo("headpic", abs(s(user(s(m, "uid")), "headpic"))));
            }
        }
        int role = 4;
        if (viewer != null) {
            int st = memberStatus(id, s(viewer, "uid"));
            role = s(c, "uid").equals(s(viewer, "uid")) ? 1 : st == 1 ? 2 : st == 0 ? 3 : st == -1 ? 5 : 4;
        }
        return jo("id", id, "circle_id", id, "uid", s(c, "uid"), "title", s(c, "title"),
                "circle_logo", abs(s(c, "circle_logo")), "description", s(c, "description"),
                "address", s(c, "address"), "tag", s(c, "tag"), "contact", s(c, "contact"),
                "setting", s(c, "setting"), "joinnum", String.valueOf(in.size()), "memberlist", heads,
                "join_status", role, "shareUrl", abs("/web/circle/" + id + ".html"), "status", s(c, "status"),
                "newjoin", String.valueOf(pending), "ctime", s(c, "ctime"));
    }

    JsonObject openCircle(String id) {
        JsonObject c = circles.get(id);
        if (c == null || s(c, "status").equals("-2")) {
            throw new Fail(404, "圈子不存在或已解散");
        }
        return c;
    }

    JsonObject ownCircle(StubServer.Req r, JsonObject me) {
        JsonObject c = openCircle(r.p("circleid"));
        if (!s(c, "uid").equals(s(me, "uid"))) {
            throw new Fail(403, "只有圈主可以操作");
        }
        return c;
    }

    /** Circles the user owns or is a member of. */
    List<JsonObject> myCircles(String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : circles.values()) {
            if (!s(c, "status").equals("-2") && memberStatus(s(c, "id"), uid) == 1) {
                out.add(jo("id", s(c, "id"), "title", s(c, "title")));
            }
        }
        return out;
    }

    private void registerCircle() {
        on("Circle/get_circle", r -> {
            final String type = r.p("type");
            String kw = r.p("keyword");
            String addr = r.p("address");
            JsonObject me = viewer(r);
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject c : circles.values()) {
                if (s(c, "status").equals("-2")) {
                    continue;
                }
                if (!kw.isEmpty() && !contains(s(c, "title"), kw) && !contains(s(c, "tag"), kw)
                        && !contains(s(c, "description"), kw)) {
                    continue;
                }
                if (!addr.isEmpty() && !addr.equals("0") && !contains(s(c, "address"), addr)
                        && !contains(addr, s(c, "address"))) {
                    continue;
                }
                list.add(circleOut(c, me));
            }
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    if (type.equals("1")) {
                        int d = Integer.parseInt(s(b, "joinnum")) - Integer.parseInt(s(a, "joinnum"));
                        if (d != 0) {
                            return d;
                        }
                    }
                    return Integer.parseInt(s(b, "id")) - Integer.parseInt(s(a, "id"));
                }
            });
            return page(r, list, "暂无圈子");
        });
        on("Circle/get_mycircle", r -> {
            JsonObject me = auth(r);
            String uid = s(me, "uid");
            List<JsonObject> out = new ArrayList<JsonObject>();
            if (r.p("type").equals("2")) {
                for (JsonObject m : members.values()) {
                    JsonObject c = circles.get(s(m, "circleid"));
                    if (s(m, "uid").equals(uid) && c != null && !s(c, "status").equals("-2")
                            && !s(c, "uid").equals(uid)) {
                        JsonObject o = circleOut(c, me);
                        put(o, "status", s(m, "status"));
                        out.add(0, o);
                    }
                }
            } else {
                for (JsonObject c : circles.values()) {
                    if (s(c, "uid").equals(uid) && !s(c, "status").equals("-2")) {
                        out.add(0, circleOut(c, me));
                    }
                }
            }
            return page(r, out, "暂无圈子");
        });
        on("Circle/get_circlelist", r -> ok("获取成功", arr(myCircles(s(auth(r), "uid")))));
        on("Circle/get_view_circle", r -> ok("获取成功", circleOut(openCircle(r.p("id")), users.get(r.p("uid")))));
        on("Circle/get_join_circle", r -> {
            JsonObject me = auth(r);
            JsonObject c = openCircle(r.p("circleid"));
            String uid = s(me, "uid");
            JsonObject m = membership(s(c, "id"), uid);
            if (r.p("type").equals("2")) {
                if (s(c, "uid").equals(uid)) {
                    throw new Fail(400, "圈主不能退出圈子，可以解散圈子");
                }
                if (m == null) {
                    throw new Fail(400, "您不是该圈子成员");
                }
                members.remove(s(m, "id"));
                return ok("已退出圈子", null);
            }
            if (s(c, "uid").equals(uid) || (m != null && s(m, "status").equals("1"))) {
                throw new Fail(400, "您已经是圈子成员");
            }
            if (m != null && s(m, "status").equals("0")) {
                throw new Fail(400, "您已申请，请等待审核");
            }
            if (s(c, "setting").equals("3")) {
                throw new Fail(403, "该圈子不允许加入");
            }
            if (m == null) {
                String id = next();
                m = jo("id", id, "circleid", s(c, "id"), "uid", uid);
                members.put(id, m);
            }
            boolean free = s(c, "setting").equals("2");
            put(m, "status", free ? "1" : "0");
            put(m, "ctime", now());
            put(m, "_seen", free ? "1" : "0");
            mail(s(c, "uid"), free ? "新成员加入" : "新的入圈申请",
                    displayName(me) + (free ? "加入了" : "申请加入") + "圈子“" + s(c, "title") + "”", null);
            return ok(free ? "已加入圈子" : "申请已提交，等待圈主审核", null);
        });
        on("Circle/get_report_circle", r -> {
            JsonObject c = openCircle(r.p("circleid"));
            String reason = need(r, "reason", "请填写举报原因");
            JsonObject me = viewer(r);
            reports.add(jo("circleid", s(c, "id"), "uid", me == null ? "0" : s(me, "uid"), "reason", reason,
                    "ctime", now()));
            return ok("举报成功，我们会尽快处理", circleOut(c, me));
        });
        on("Circle/get_disband_circle", r -> {
            JsonObject me = auth(r);
            JsonObject c = ownCircle(r, me);
            put(c, "status", "-2");
            for (JsonObject m : circleMembers(s(c, "id"), "1")) {
                mail(s(m, "uid"), "圈子已解散", "圈子“" + s(c, "title") + "”已被圈主解散", null);
            }
            return ok("圈子已解散", null);
        });
        on("Circle/get_create_circle", r -> {
            JsonObject me = auth(r);
            JsonObject c;
            boolean edit = r.p("type").equals("2");
            if (edit) {
                c = ownCircle(r, me);
            } else {
                String id = next();
                c = jo("id", id, "uid", s(me, "uid"), "ctime", now(), "status", "1",
                        "circle_logo", s(data, "default_circle_logo"));
            }
            String title = need(r, "title", "请输入圈子名称");
            String setting = r.p("setting").isEmpty() ? "1" : r.p("setting");
            if (!setting.matches("[1-3]")) {
                throw new Fail(400, "加入设置错误");
            }
            for (JsonObject o : circles.values()) {
                if (o != c && s(o, "title").equals(title) && !s(o, "status").equals("-2")) {
                    throw new Fail(400, "圈子名称已存在");
                }
            }
            put(c, "title", title);
            put(c, "address", r.p("address"));
            put(c, "tag", r.p("tag"));
            put(c, "description", r.p("description"));
            put(c, "setting", setting);
            put(c, "contact", r.p("contact"));
            byte[] logo = r.files.get("circle_logo");
            if (logo != null && logo.length > 0) {
                put(c, "circle_logo", saveUpload(logo));
            }
            if (!edit) {
                circles.put(s(c, "id"), c);
                String mid = next();
                members.put(mid, jo("id", mid, "circleid", s(c, "id"), "uid", s(me, "uid"), "status", "1",
                        "ctime", now(), "_seen", "1"));
            }
            // the app reads this reply as a user object, whose "address" is an object: only the id goes back
            return ok(edit ? "修改成功" : "创建成功", jo("id", s(c, "id")));
        });
        on("Circle/get_join_list", r -> {
            JsonObject me = auth(r);
            JsonObject c = ownCircle(r, me);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject m : circleMembers(s(c, "id"), null)) {
                if (!s(m, "uid").equals(s(c, "uid"))) {
                    put(m, "_seen", "1");
                    out.add(0, signOut(user(s(m, "uid")), s(m, "status"), s(m, "ctime")));
                }
            }
            return page(r, out, "暂无申请");
        });
        on("Circle/get_join_test", r -> {
            JsonObject me = auth(r);
            JsonObject c = ownCircle(r, me);
            String status = r.p("status");
            if (!status.equals("1") && !status.equals("-1")) {
                throw new Fail(400, "参数错误");
            }
            List<String> ids = new ArrayList<String>();
            String raw = r.p("userid");
            try {
                ids.addAll(strings(JsonParser.parseString(raw)));
            } catch (RuntimeException notJson) {
                // a plain comma list
            }
            if (ids.isEmpty()) {
                for (String x : raw.replaceAll("[\\[\\]\"]", "").split(",")) {
                    if (!x.trim().isEmpty()) {
                        ids.add(x.trim());
                    }
                }
            }
            if (ids.isEmpty()) {
                throw new Fail(400, "请选择申请人");
            }
            for (String uid : ids) {
                JsonObject m = membership(s(c, "id"), uid);
                if (m == null) {
                    throw new Fail(404, "申请不存在");
                }
            }
            for (String uid : ids) {
                JsonObject m = membership(s(c, "id"), uid);
                put(m, "status", status);
                put(m, "_seen", "1");
                mail(uid, "入圈申请结果", "您加入圈子“" + s(c, "title") + "”的申请" + (status.equals("1") ? "已通过" : "被拒绝"),
                        abs("/web/circle/" + s(c, "id") + ".html"));
            }
            return ok(status.equals("1") ? "已同意" : "已拒绝", null);
        });
        on("Circle/get_circle_member", r -> {
            openCircle(r.p("circleid"));
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject m : circleMembers(r.p("circleid"), "1")) {
                out.add(signOut(user(s(m, "uid")), "1", s(m, "ctime")));
            }
            return page(r, out, "暂无成员");
        });
        on("Circle/delMemberByLeader", r -> {
            JsonObject me = auth(r);
            JsonObject c = ownCircle(r, me);
            if (r.p("member_id").equals(s(me, "uid"))) {
                throw new Fail(400, "不能移除自己");
            }
            JsonObject m = membership(s(c, "id"), r.p("member_id"));
            if (m == null || !s(m, "status").equals("1")) {
                throw new Fail(404, "该用户不是圈子成员");
            }
            members.remove(s(m, "id"));
            mail(r.p("member_id"), "已被移出圈子", "您已被移出圈子“" + s(c, "title") + "”", null);
            return ok("已移除", null);
        });
        on("Circle/get_circle_notice", r -> {
            openCircle(r.p("circleid"));
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject n : notices.values()) {
                if (s(n, "circleid").equals(r.p("circleid"))) {
                    out.add(0, noticeOut(n));
                }
            }
            return page(r, out, "暂无公告");
        });
        on("Circle/add_circle_notice", r -> {
            JsonObject me = auth(r);
            JsonObject c = ownCircle(r, me);
            String title = r.p("title");
            String content = r.p("content");
            if (title.length() < 4) {
                throw new Fail(400, "标题不能少于4个字");
            }
            if (content.length() < 15) {
                throw new Fail(400, "内容不能少于15个字");
            }
            JsonObject n;
            if (r.p("type").equals("2")) {
                n = notices.get(r.p("noticeid"));
                if (n == null || !s(n, "circleid").equals(s(c, "id"))) {
                    throw new Fail(404, "公告不存在");
                }
            } else {
                String id = next();
                n = jo("id", id, "circleid", s(c, "id"), "uid", s(me, "uid"), "notice_pic", "");
                notices.put(id, n);
            }
            put(n, "title", title);
            put(n, "content", content);
            put(n, "ctime", now());
            byte[] pic = r.files.get("notice_pic");
            if (pic != null && pic.length > 0) {
                put(n, "notice_pic", saveUpload(pic));
            }
            return ok(r.p("type").equals("2") ? "修改成功" : "发布成功", new JsonArray());
        });
        on("Circle/del_circle_notice", r -> {
            JsonObject me = auth(r);
            JsonObject c = ownCircle(r, me);
            JsonObject n = notices.get(r.p("noticeid"));
            if (n == null || !s(n, "circleid").equals(s(c, "id"))) {
                throw new Fail(404, "公告不存在");
            }
            notices.remove(r.p("noticeid"));
            return ok("删除成功", null);
        });
    }

    JsonObject noticeOut(JsonObject n) {
        return jo("id", s(n, "id"), "title", s(n, "title"), "content", s(n, "content"), "ctime", s(n, "ctime"),
                "url", abs("/web/notice/" + s(n, "id") + ".html"),
                "notice_pic", s(n, "notice_pic").isEmpty() ? "" : abs(s(n, "notice_pic")));
    }

    // ================================================================ Newapi

    private void registerNewapi() {
        on("Newapi/versionUpgrade", r -> {
            JsonObject v = data.getAsJsonObject("version");
            if (r.i("versioncode", 0) >= v.get("versioncode").getAsInt()) {
                throw new Fail(201, "已是最新版本");
            }
            return ok("发现新版本", jo("downloadURL", abs(s(v, "downloadURL")), "updatedesc", s(v, "updatedesc"),
                    "updateTime", s(v, "updateTime")));
        });
        on("Newapi/getIndustryCategories", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement g : data.getAsJsonArray("industry_groups")) {
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("child")) {
                    JsonObject i = c.getAsJsonObject();
                    if (i.has("hot") && i.get("hot").getAsInt() == 1) {
                        a.add(jo("id", s(i, "id"), "name", s(i, "name"), "thumb_icon", abs(s(i, "thumb_icon"))));
                    }
                }
            }
            return ok("获取成功", a);
        });
        on("Newapi/getAllIndustry", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement g : data.getAsJsonArray("industry_groups")) {
                JsonArray child = new JsonArray();
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("child")) {
                    JsonObject i = c.getAsJsonObject();
                    child.add(jo("id", s(i, "id"), "name", s(i, "name"), "thumb_icon", abs(s(i, "thumb_icon"))));
                }
                a.add(jo("industry_name", s(g.getAsJsonObject(), "industry_name"), "child", child));
            }
            return ok("获取成功", a);
        });
        on("Newapi/recommendByTags", r -> {
            List<JsonObject> list = persons(recommended(viewer(r)));
            return ok(list.isEmpty() ? "暂无推荐" : "获取成功", arr(list.subList(0, Math.min(20, list.size()))));
        });
        on("Newapi/getUserFriends", r -> {
            JsonObject me = auth(r);
            String kw = r.p("keywords");
            Map<String, JsonArray> groups = new java.util.TreeMap<String, JsonArray>(new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return a.equals("#") ? (b.equals("#") ? 0 : 1) : b.equals("#") ? -1 : a.compareTo(b);
                }
            });
            for (JsonObject u : friendsOf(s(me, "uid"))) {
                String name = displayName(u);
                if (!kw.isEmpty() && !contains(name, kw) && !contains(s(u, "company"), kw)) {
                    continue;
                }
                char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
                String k = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
                if (!groups.containsKey(k)) {
                    groups.put(k, new JsonArray());
                }
                groups.get(k).add(jo("touid", s(u, "uid"), "name", name, "headpic", abs(s(u, "headpic")),
                        "company", s(u, "company"), "user_url", cardUrl(s(u, "uid"))));
            }
            JsonArray a = new JsonArray();
            for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
                a.add(jo("k", e.getKey(), "v", e.getValue()));
            }
            return ok(a.size() == 0 ? (kw.isEmpty() ? "还没有好友，快去交换名片吧" : "没有找到相关好友") : "获取成功", a);
        });
        on("Newapi/submitSignUp", r -> {
            JsonObject me = byUid(r);
            JsonObject p = openParty(r.p("playid"));
            String payType = r.p("pay_type");
            if (!payType.equals("wxpay") && !payType.equals("alipay")) {
                throw new Fail(400, "请选择支付方式");
            }
            if (!(s(p, "playmoney").equals("2") && s(p, "if_online_pay").equals("1"))) {
                throw new Fail(400, "该派对无需在线支付");
            }
            signUp(me, p, r, true);
            return ok("订单已创建", order(me, payType, s(p, "money"), "party", s(p, "id"), "派对报名：" + s(p, "title")));
        });
        on("Newapi/addOrEditPlay", r -> {
            JsonObject me = auth(r);
            boolean editing = !r.p("playid").isEmpty();
            JsonObject p = saveParty(r, me, true);
            return ok(editing ? "保存成功" : "已保存，请预览后发布", partyOut(p, r));
        });
        on("Newapi/postPlay", r -> {
            JsonObject me = auth(r);
            JsonObject p = ownParty(r, me, "playid");
            put(p, "_draft", "0");
            return ok("发布成功", partyOut(p, r));
        });
        on("Newapi/qrcodeForPlay", r -> {
            JsonObject p = openParty(r.p("playid"));
            JsonObject host = user(s(p, "uid"));
            return ok("获取成功", jo("headpic", abs(s(host, "headpic")), "title", s(p, "title"),
                    "level", s(host, "level"), "name", displayName(host), "work", s(host, "work"),
                    "company", s(host, "company"), "url", abs("/web/party/" + s(p, "id") + ".html")));
        });
        on("Newapi/venueList", r -> {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonElement v : data.getAsJsonArray("venues")) {
                if (r.p("type").isEmpty() || s(v.getAsJsonObject(), "venue_type").equals(r.p("type"))) {
                    out.add(v.getAsJsonObject().deepCopy());
                }
            }
            return page(r, out, "暂无场地");
        });
        on("Newapi/editerUploadImage", r -> {
            byte[] part = r.files.get("image");
            if (part == null || part.length == 0) {
                throw new Fail(400, "请选择图片");
            }
            String url = abs(saveUpload(part));
            JsonObject o = env(200, "上传成功");
            o.addProperty("result", url);
            o.addProperty("img_url", url);
            return o;
        });
    }

    /** A payment order that is created but never paid (status stays "unpaid"). */
    JsonObject order(JsonObject me, String payType, String money, String what, String whatId, String subject) {
        String no = today().replace("-", "") + next();
        String nonce = md5(no + random.nextLong()).substring(0, 16);
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject o = jo("order_no", no, "uid", s(me, "uid"), "pay_type", payType, "money", money, "what", what,
                "what_id", whatId, "subject", subject, "status", "unpaid", "ctime", now());
        orders.put(no, o);
        if (payType.equals("wxpay")) {
            JsonObject w = jo("appid", "stubserver", "partnerid", "stubserver", "prepayid", no,
                    "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "order_no", no, "status", "unpaid");
            // The sign is the uppercased MD5 of the fields in sorted key order alone. WeChat Pay's
            // MD5 signing appends "&key=" and the merchant's API key before hashing, and no key
            // exists here, so this sign only has the right shape.
            put(w, "sign", md5("appid=stubserver&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stubserver"
                    + "&prepayid=" + no + "&timestamp=" + ts).toUpperCase(Locale.ROOT));
            return w;
        }
        // Unlike an order string for Alipay's mobile payment, this one has no partner, seller or
        // notify fields and no sign or sign_type. It names the order but could not start a
        // payment.
        String info = "out_trade_no=\"" + no + "\"&subject=\"" + subject + "\"&total_fee=\"" + money + "\"";
        return jo("orderInfo", info, "order_no", no, "status", "unpaid");
    }

    // ================================================================ Business

    double costMoney() {
        return data.has("business_cost_money") ? data.get("business_cost_money").getAsDouble() : 1.0;
    }

    /** 1 when the user still has a free publish/refresh today. */
    int isFree(JsonObject u) {
        if (u == null) {
            return 1;
        }
        int perDay = data.has("business_free_per_day") ? data.get("business_free_per_day").getAsInt() : 1;
        int used = s(u, "_free_day").equals(today()) ? Integer.parseInt(s(u, "_free_used")) : 0;
        return used < perDay ? 1 : 0;
    }

    JsonObject bizOut(JsonObject b, JsonObject viewer) {
        JsonObject author = user(s(b, "uid"));
        JsonArray pics = new JsonArray();
        List<String> paths = strings(b.get("pic"));
        for (String x : paths) {
            String u = abs(x);
            pics.add(jo("s", u, "m", u, "b", u));
        }
        int[] size = paths.size() == 1 ? imageSizes.get(paths.get(0)) : null;
        List<String> likes = strings(b.get("likes"));
        return jo("id", s(b, "id"), "business_id", s(b, "id"), "uid", s(b, "uid"), "name", displayName(author),
                "headpic", abs(s(author, "headpic")), "work", s(author, "work"), "level", s(author, "level"),
                "company", s(author, "company"), "ptime", s(b, "ptime").isEmpty() ? s(b, "ctime") : s(b, "ptime"),
                "requires", s(b, "requires"), "resources", s(b, "resources"), "pic", pics,
                "size_w", size == null ? "0" : String.valueOf(size[0]),
                "size_h", size == null ? "0" : String.valueOf(size[1]),
                "like", String.valueOf(likes.size()),
                "like_status", viewer != null && likes.contains(s(viewer, "uid")) ? "1" : "0",
                "status", s(b, "status"), "url", abs("/web/business/" + s(b, "id") + ".html"));
    }

    JsonObject bizList(StubServer.Req r, JsonObject me, List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : list) {
            out.add(bizOut(b, me));
        }
        JsonObject o = page(r, out, "暂无商机");
        o.addProperty("isFree", isFree(me));
        o.addProperty("cost_money", costMoney());
        return o;
    }

    JsonObject ownBusiness(StubServer.Req r, JsonObject me) {
        JsonObject b = businesses.get(r.p("business_id"));
        if (b == null) {
            throw new Fail(404, "商机不存在");
        }
        if (!s(b, "uid").equals(s(me, "uid"))) {
            throw new Fail(403, "这不是您发布的商机");
        }
        return b;
    }

    List<JsonObject> published() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject b : businesses.values()) {
            if (s(b, "status").equals("1")) {
                list.add(b);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = s(b, "ptime").compareTo(s(a, "ptime"));
                return c != 0 ? c : Integer.parseInt(s(b, "id")) - Integer.parseInt(s(a, "id"));
            }
        });
        return list;
    }

    private void registerBusiness() {
        on("Business/getBusinessList", r -> {
            JsonObject me = viewer(r);
            String kw = r.p("keywords");
            String field = r.p("sotype");
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject b : published()) {
                if (!kw.isEmpty()) {
                    boolean m = field.equals("resources") ? contains(s(b, "resources"), kw)
                            : field.equals("requires") ? contains(s(b, "requires"), kw)
                            : contains(s(b, "resources"), kw) || contains(s(b, "requires"), kw);
                    if (!m) {
                        continue;
                    }
                }
                list.add(b);
            }
            return bizList(r, me, list);
        });
        on("Business/manageBusinessList", r -> {
            JsonObject me = auth(r);
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject b : businesses.values()) {
                if (s(b, "uid").equals(s(me, "uid"))) {
                    list.add(0, b);
                }
            }
            return bizList(r, me, list);
        });
        on("Business/getLatestBusiness", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject b : published()) {
                if (a.size() < 10) {
                    a.add(jo("resources", s(b, "resources"), "id", s(b, "id")));
                }
            }
            return ok("获取成功", a);
        });
        on("Business/publishBusiness", r -> {
            JsonObject me = auth(r);
            JsonObject b;
            if (!r.p("business_id").isEmpty()) {
                b = ownBusiness(r, me);
            } else {
                String id = next();
                b = jo("id", id, "uid", s(me, "uid"), "ctime", now(), "status", "0", "ptime", "",
                        "likes", new JsonArray(), "pic", new JsonArray());
                businesses.put(id, b);
            }
            String req = r.p("requires");
            String res = r.p("resources");
            if (req.isEmpty() && res.isEmpty()) {
                throw new Fail(400, "请填写需求或资源");
            }
            put(b, "requires", req);
            put(b, "resources", res);
            List<String> pics = saveUploads(r, "pic");
            if (!pics.isEmpty()) {
                JsonArray a = new JsonArray();
                for (String x : pics) {
                    a.add(x);
                }
                b.add("pic", a);
            }
            return ok("保存成功，请预览后发布", bizOut(b, me));
        });
        on("Business/submitOrRefreshBusiness", r -> {
            JsonObject me = auth(r);
            JsonObject b = ownBusiness(r, me);
            if (isFree(me) == 1) {
                boolean refresh = s(b, "status").equals("1");
                int used = s(me, "_free_day").equals(today()) ? Integer.parseInt(s(me, "_free_used")) : 0;
                put(me, "_free_day", today());
                put(me, "_free_used", String.valueOf(used + 1));
                put(b, "status", "1");
                put(b, "ptime", now());
                JsonObject o = env(200, refresh ? "刷新成功" : "发布成功");
                o.addProperty("result", s(b, "id"));
                return o;
            }
            String payType = r.p("pay_type");
            if (!payType.equals("wxpay") && !payType.equals("alipay")) {
                throw new Fail(400, "今日免费次数已用完，请选择支付方式");
            }
            return ok("订单已创建", order(me, payType, String.valueOf(costMoney()), "business", s(b, "id"),
                    "商机发布：" + s(b, "id")));
        });
        on("Business/likedForBusiness", r -> {
            JsonObject me = auth(r);
            JsonObject b = businesses.get(r.p("business_id"));
            if (b == null || !s(b, "status").equals("1")) {
                throw new Fail(404, "商机不存在");
            }
            JsonArray likes = b.getAsJsonArray("likes");
            JsonPrimitive uid = new JsonPrimitive(s(me, "uid"));
            boolean liked = likes.remove(uid);
            if (!liked) {
                likes.add(uid);
            }
            JsonObject o = env(200, liked ? "已取消点赞" : "点赞成功");
            o.addProperty("result", String.valueOf(likes.size()));
            return o;
        });
        on("Business/addMsgForBusiness", r -> {
            JsonObject me = auth(r);
            JsonObject b = businesses.get(r.p("business_id"));
            if (b == null || !s(b, "status").equals("1")) {
                throw new Fail(404, "商机不存在");
            }
            String msg = need(r, "msg", "请输入评论内容");
            String id = next();
            bizComments.put(id, jo("id", id, "business_id", s(b, "id"), "uid", s(me, "uid"), "msg", msg,
                    "ctime", now()));
            JsonObject o = env(200, "评论成功");
            o.addProperty("result", id);
            return o;
        });
        on("Business/delBusiness", r -> {
            JsonObject me = auth(r);
            JsonObject b = ownBusiness(r, me);
            businesses.remove(s(b, "id"));
            JsonObject o = env(200, "删除成功");
            o.addProperty("result", s(b, "id"));
            return o;
        });
    }
}
