/*
 * Part of the stand-in backend (see StubServer.java): the plain HTML pages the app opens in its WebViews (party,
 * person card, business post, circle, notice, product, banner, mail, about, invite), computed from the in-memory data.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Pages {

    private static final Pattern WEB = Pattern.compile("^/web/(\\w+)(?:/(\\w+))?(?:/(\\w+))?\\.html$");

    private final Api api;

    Pages(Api api) {
        this.api = api;
    }

    /** The page for a /web/... path, or null when there is none. */
    String page(String path, StubServer.Req r) {
        Matcher m = WEB.matcher(path);
        if (!m.matches()) {
            return null;
        }
        String kind = m.group(1);
        String id = m.group(2) == null ? "" : m.group(2);
        if (kind.equals("party")) {
            return party(r.p("id").isEmpty() ? id : r.p("id"), r.p("uid"));
        }
        if (kind.equals("user") || kind.equals("card")) {
            return user(id);
        }
        if (kind.equals("business")) {
            return business(id, r.p("uid"));
        }
        if (kind.equals("circle")) {
            return circle(id);
        }
        if (kind.equals("notice")) {
            return notice(id);
        }
        if (kind.equals("product")) {
            return product(id);
        }
        if (kind.equals("banner")) {
            return banner(id, m.group(3) == null ? "" : m.group(3));
        }
        if (kind.equals("mail")) {
            return mail(id);
        }
        return null;
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String doc(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String row(String label, String value) {
        return "<p><b>" + esc(label) + "</b> " + esc(value) + "</p>";
    }

    private String img(String path) {
        return path == null || path.isEmpty() ? "" : "<p><img src=\"" + esc(api.abs(path)) + "\" width=\"100%\"></p>";
    }

    private static String s(JsonObject o, String k) {
        return Api.s(o, k);
    }

    private String party(String id, String viewerUid) {
        JsonObject p = api.parties.get(id);
        if (p == null || !api.visible(p)) {
            return doc("派对不存在", "<p>该派对不存在或已删除。</p>");
        }
        if (!s(p, "uid").equals(viewerUid)) {
            Api.put(p, "viewnum", String.valueOf(Integer.parseInt(s(p, "viewnum")) + 1));
        }
        JsonObject host = api.user(s(p, "uid"));
        String[] themes = {"", "喝咖啡", "吃饭", "认识人", "其他"};
        String zhuti = s(p, "zhuti");
        String money = s(p, "playmoney").equals("1") ? "我请客" : s(p, "playmoney").equals("2")
                ? "AA制，每人" + s(p, "money") + "元" : "其他";
        StringBuilder b = new StringBuilder();
        for (String pic : Api.strings(p.get("pics"))) {
            b.append(img(pic));
        }
        b.append(row("主题：", zhuti.matches("[1-4]") ? themes[Integer.parseInt(zhuti)] : ""));
        b.append(row("时间：", s(p, "date")));
        JsonObject city = api.city(s(p, "cityid"));
        b.append(row("地点：", (city == null ? "" : s(city, "name") + " ") + s(p, "address")));
        b.append(row("费用：", money));
        b.append(row("人数：", api.joinCount(id) + "/" + s(p, "number")));
        b.append(row("浏览：", s(p, "viewnum")));
        b.append(row("发起人：", api.displayName(host) + " " + s(host, "company") + " " + s(host, "work")));
        b.append("<p><a href=\"").append(esc(api.cardUrl(s(p, "uid")))).append("\">查看发起人名片</a></p>");
        b.append("<div>").append(s(p, "info")).append("</div>");
        b.append("<h2>已报名</h2><ul>");
        for (JsonObject j : api.signups.values()) {
            if (s(j, "playid").equals(id) && s(j, "status").equals("1")) {
                b.append("<li>").append(esc(s(j, "name"))).append("</li>");
            }
        }
        b.append("</ul><h2>留言</h2><ul>");
        for (JsonObject m : api.partyMsgs.values()) {
            if (s(m, "playid").equals(id)) {
                b.append("<li>").append(esc(api.displayName(api.user(s(m, "uid"))))).append("：")
                        .append(esc(s(m, "content"))).append(" <small>").append(esc(s(m, "ctime")))
                        .append("</small></li>");
            }
        }
        b.append("</ul>");
        JsonObject mine = api.signupOf(id, viewerUid);
        if (mine != null) {
            String st = s(mine, "status");
            b.append(row("我的报名：", st.equals("1") ? "已报名" : st.equals("0") ? "待支付/待确认" : "未通过"));
        }
        return doc(s(p, "title"), b.toString());
    }

    private String user(String uid) {
        JsonObject u = api.user(uid);
        if (u == null) {
            return doc("名片不存在", "<p>该用户不存在。</p>");
        }
        JsonObject out = api.userOut(u);
        StringBuilder b = new StringBuilder();
        b.append(img(s(u, "headpic")));
        b.append(row("公司：", s(u, "company")));
        b.append(row("职位：", s(u, "work")));
        b.append(row("行业：", s(out.getAsJsonObject("industry"), "name")));
        b.append(row("城市：", s(out.getAsJsonObject("address"), "name")));
        b.append(row("业务：", s(u, "business")));
        b.append(row("个人标签：", String.join("，", Api.strings(u.get("tags_person")))));
        b.append(row("需求标签：", String.join("，", Api.strings(u.get("tags_req")))));
        JsonObject last = api.lastParty(uid);
        if (last != null) {
            b.append("<p>最近的派对：<a href=\"").append(esc(api.abs("/web/party.html?id=" + s(last, "id"))))
                    .append("\">").append(esc(s(last, "title"))).append("</a></p>");
        }
        b.append("<h2>产品与公司介绍</h2><ul>");
        for (JsonObject p : api.products.values()) {
            if (s(p, "uid").equals(uid)) {
                b.append("<li><a href=\"").append(esc(api.abs("/web/product/" + s(p, "id") + ".html"))).append("\">")
                        .append(esc(s(p, "title"))).append("</a></li>");
            }
        }
        b.append("</ul>");
        return doc(api.displayName(u) + "的名片", b.toString());
    }

    private String business(String id, String viewerUid) {
        JsonObject b = api.businesses.get(id);
        if (b == null) {
            return doc("商机不存在", "<p>该商机不存在或已删除。</p>");
        }
        JsonObject out = api.bizOut(b, api.user(viewerUid));
        StringBuilder sb = new StringBuilder();
        sb.append(row("发布人：", s(out, "name") + " " + s(out, "company") + " " + s(out, "work")));
        sb.append(row("时间：", s(out, "ptime")));
        sb.append(row("我需要：", s(b, "requires")));
        sb.append(row("我提供：", s(b, "resources")));
        for (String pic : Api.strings(b.get("pic"))) {
            sb.append(img(pic));
        }
        sb.append(row("点赞：", s(out, "like")));
        sb.append("<h2>评论</h2><ul>");
        for (JsonObject c : api.bizComments.values()) {
            if (s(c, "business_id").equals(id)) {
                sb.append("<li>").append(esc(api.displayName(api.user(s(c, "uid"))))).append("：")
                        .append(esc(s(c, "msg"))).append("</li>");
            }
        }
        sb.append("</ul>");
        return doc("商机详情", sb.toString());
    }

    private String circle(String id) {
        JsonObject c = api.circles.get(id);
        if (c == null || s(c, "status").equals("-2")) {
            return doc("圈子不存在", "<p>该圈子不存在或已解散。</p>");
        }
        JsonObject out = api.circleOut(c, null);
        StringBuilder b = new StringBuilder();
        b.append(img(s(c, "circle_logo")));
        b.append(row("城市：", s(c, "address")));
        b.append(row("标签：", s(c, "tag")));
        b.append(row("成员：", s(out, "joinnum") + "人"));
        b.append("<div>").append(esc(s(c, "description"))).append("</div>");
        return doc(s(c, "title"), b.toString());
    }

    private String notice(String id) {
        JsonObject n = api.notices.get(id);
        if (n == null) {
            return doc("公告不存在", "<p>该公告不存在或已删除。</p>");
        }
        return doc(s(n, "title"), row("发布时间：", s(n, "ctime")) + img(s(n, "notice_pic"))
                + "<div>" + esc(s(n, "content")) + "</div>");
    }

    private String product(String id) {
        JsonObject p = api.products.get(id);
        if (p == null) {
            return doc("内容不存在", "<p>该内容不存在或已删除。</p>");
        }
        StringBuilder b = new StringBuilder("<div>" + esc(s(p, "content")) + "</div>");
        for (String pic : Api.strings(p.get("pic"))) {
            b.append(img(pic));
        }
        return doc(s(p, "title"), b.toString());
    }

    private String banner(String type, String index) {
        JsonObject all = api.data.getAsJsonObject("banners");
        if (!all.has(type) || !index.matches("\\d+")) {
            return null;
        }
        JsonArray list = all.getAsJsonArray(type);
        int i = Integer.parseInt(index);
        if (i >= list.size()) {
            return null;
        }
        JsonObject b = list.get(i).getAsJsonObject();
        return doc(s(b, "title"), img(s(b, "ad_pic")) + "<p>" + esc(s(b, "text")) + "</p>");
    }

    private String mail(String id) {
        JsonObject m = api.mails.get(id);
        if (m == null) {
            return null;
        }
        return doc(s(m, "title"), row("时间：", s(m, "ctime")) + "<p>" + esc(s(m, "content")) + "</p>");
    }

    String about(StubServer.Req r) {
        JsonObject a = api.data.getAsJsonObject("about");
        JsonObject v = api.data.getAsJsonObject("version");
        return doc(s(a, "title"), "<p>" + esc(s(a, "text")) + "</p>" + row("最新版本：", s(v, "versioncode")
                + "（" + s(v, "updateTime") + "）"));
    }

    String invite(String uid) {
        JsonObject u = api.user(uid);
        JsonObject inv = api.data.getAsJsonObject("invite");
        String who = u == null ? "" : api.displayName(u);
        return doc(s(inv, "title"), img(s(inv, "picture")) + "<p>" + esc(s(inv, "desc")) + "</p>"
                + (u == null ? "" : row(who + "邀请你加入，注册时填写推荐码：", uid)));
    }
}
