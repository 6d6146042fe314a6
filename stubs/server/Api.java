// Endpoint handlers of the stand-in backend (stubs/server): one method per Connector constant,
// each computing its reply from Store's state and the request. For local runs and tests; not the
// real server. Reply shapes follow the client's parsers (see shared spec endpoints.md).
package server;

import java.util.*;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;
import server.BackendServer.Req;
import server.BackendServer.Res;
import server.Store.*;

final class Api {
    static final int PAGE = 10;
    private final Store st;

    Api(Store st) { this.st = st; }

    Res call(String name, Req r) throws Exception {
        switch (name) {
            // account
            case "log_in": return logIn(r);
            case "weixin_login": return weixinLogin(r);
            case "verification_code": return verificationCode(r);
            case "register_new": return registerNew(r);
            case "register_frist": return registerFirst(r);
            case "register": return register(r);
            case "nickname": { String n = r.s("name").trim(); return std(validName(n) && st.userByName(n) == null); }
            case "email": { String e = r.s("email").trim(); String v = validEmail(e) && st.userByEmail(e) == null ? "1" : "0"; return ok(o("standard", v, "email", v)); }
            case "fix_user_message": return fixUserMessage(r);
            case "fix_user_name": return fixUserName(r);
            case "password_adent": return passwordAdent(r);
            case "set_password": return setPassword(r);
            case "remember_password": return rememberPassword(r);
            case "remember_set": return rememberSet(r);
            case "user_exit": { User u = me(r); if (u != null) u.pushId = u.pushChannel = ""; return ok(o("error", "0")); }
            case "user_img_upload": return userImgUpload(r);
            case "personage": return personage(r);
            case "friend_message": return friendMessage(r);
            case "weixin_bind": return weixinBind(r);
            case "weixin_bind_relese": return weixinUnbind(r);
            case "baidu_message": return pushId(r);
            case "get_userid": return getUserid(r);
            // books and reading
            case "archives": return archives(r);
            case "ranking": return bookList(r, false);
            case "booklist": return bookList(r, true);
            case "fiction": return fiction(r);
            case "free_area": return ok(o("city", st.inFreeArea(r.s("mobile").trim()) ? "1" : "0"));
            case "topic_ad": return topicAd(r);
            case "get_special_base": return topic(r);
            case "get_user_works": return userWorks(r);
            case "download": case "download_free": return download(r);
            case "reading": return reading(r);
            case "seek_reci": case "seek_keyword": return hotKeywords();
            case "seek_2": return seek2(r);
            case "seek": return seek(r);
            // people and posts
            case "add_attention": return follow(r);
            case "delete_attention": return unfollow(r);
            case "get_attention_data": return attentionData(r);
            case "mine_new_fans": return newFans(r);
            case "fans_attention_works": return counters(r);
            case "user_penname_attentijon_state": return userCard(r);
            case "rec_user": return recUsers(r);
            case "send_message": return sendMessage(r);
            case "image_upload": return imageUpload(r);
            case "delete_daodao": return deletePost(r);
            case "mine_attention": return timeline(r);
            case "mine_rattle": { User u = me(r); return postList(r, "mycomment", u == null ? null : p -> p.uid == u.id); }
            case "friend_rattle": { User u = st.user(r.s("userid")); return postList(r, "usercomment", u == null ? null : p -> p.uid == u.id); }
            case "mine_mention": return mentions(r);
            case "forwarding_record": return forwardingRecord(r);
            case "bookcomment": return bookComments(r);
            // private letters
            case "private_message": return conversations(r);
            case "get_private_message": return conversation(r);
            case "get_private_new_message": return newMessages(r);
            case "send_private_message": return sendLetter(r);
            case "remore_one_private_message": return deleteConversation(r);
            case "remore_one_private_messages": return deleteLetter(r);
            case "get_message_count": return messageCount(r);
            // misc
            case "help": return articles(r, st.help);
            case "shidian": return articles(r, st.shidian);
            case "opinion": return opinion(r);
            case "version_updating": return version(r);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON object from key/value pairs; scalars become strings, null becomes "". */
    static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.put((String) kv[i], v instanceof JSONObject || v instanceof JSONArray ? v : v == null ? "" : String.valueOf(v));
        }
        return j;
    }
    static Res ok(Object json) { return Res.json(200, json.toString()); }
    static Res std(boolean ok) throws Exception { return ok(o("standard", ok ? "1" : "0")); }
    static Res fail(int status, String msg) throws Exception { return Res.json(status, o("error", msg).toString()); }
    static Res nul() { return Res.json(200, "NULL"); }
    /** A list reply: the literal NULL for an empty first page, else {key:[rows]}. */
    static Res list(String key, List<JSONObject> rows, int page) throws Exception {
        return rows.isEmpty() && page <= 1 ? nul() : ok(o(key, new JSONArray(rows)));
    }
    static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; } }
    static int paging(Req r) { return Math.max(1, num(r.s("paging"))); }
    static <T> List<T> page(List<T> all, int p) {
        int from = (p - 1) * PAGE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }
    static String abs(Req r, String path) { return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : r.base + path; }
    static boolean validMobile(String m) { return m.matches("1\\d{10}"); }
    static boolean validPw(String pw) { return pw.length() >= 6 && pw.length() <= 16; }
    static boolean validEmail(String e) { return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }
    /** Nicknames resolve "@name" links, so they may not hold '@', ':', '#' or blanks. */
    static boolean validName(String n) { return !n.isEmpty() && n.length() <= 20 && !n.equals("null") && !n.matches(".*[@:：#\\s].*"); }
    static boolean pwMatches(User u, String pw) { return !u.pw.isEmpty() && !pw.isEmpty() && (u.pw.equals(Store.hash(pw)) || u.pw.equalsIgnoreCase(pw)); }
    User me(Req r) { return st.user(r.s("xk_login_user_id")); }
    User newUser() {
        User u = new User(); u.id = st.nextUser++; u.created = Store.now(); st.users.put(u.id, u); return u;
    }
    static String gender(String g) { return g.equals("M") || g.equals("F") ? g : ""; }

    JSONObject userJson(Req r, User u, boolean withPassword) throws Exception {
        JSONObject j = o("id", u.id, "avatar", abs(r, u.avatar), "create_time", u.created, "email", u.email, "gender", u.gender,
                "penname", u.penname, "vip", u.vip, "is_writer", u.writer, "username", u.username, "mobile", u.mobile, "openid", u.openid);
        if (withPassword) j.put("password", u.pw);
        return j;
    }
    /** A user row of the people lists; my_attention is the viewer's relation ("" on the viewer's own row:
     *  "-1" means "not logged in" to the client). */
    JSONObject personRow(Req r, User u, User viewer) throws Exception {
        return o("user_id", u.id, "id", u.id, "username", u.username, "penname", u.penname, "avatar", abs(r, u.avatar),
                "fanscount", st.fansCount(u.id), "is_writer", u.writer, "vip", u.vip,
                "my_attention", viewer != null && viewer.id == u.id ? "" : st.rel(viewer, u.id));
    }

    // ---------------------------------------------------------------- account

    Res logIn(Req r) throws Exception {
        String phone = (r.has("userphone") ? r.s("userphone") : r.s("mobile")).trim();
        User u = st.userByMobile(phone);
        if (u == null || !pwMatches(u, r.s("password"))) return ok(o("error", "1"));
        JSONObject j = o("error", "0");
        JSONObject uj = userJson(r, u, false);
        for (Iterator<String> it = uj.keys(); it.hasNext(); ) { String k = it.next(); j.put(k, uj.get(k)); }
        return ok(j);
    }

    Res weixinLogin(Req r) throws Exception {
        String openid = r.s("openid").trim();
        if (openid.isEmpty() || openid.equals("null")) return fail(400, "openid required");
        User u = st.userByOpenid(openid);
        if (u == null) {
            u = newUser();
            u.openid = openid;
            u.gender = gender(r.s("gender"));
            String a = r.s("avatar").trim();
            if (a.startsWith("http")) u.avatar = a;
            String name = r.s("username").trim().replaceAll("[@:：#\\s]", "_");
            if (name.length() > 16) name = name.substring(0, 16);
            if (!validName(name)) name = "书友" + u.id;
            User other = st.userByName(name);
            u.username = other == null || other == u ? name : name + "_" + u.id;
        }
        return ok(userJson(r, u, true));
    }

    Res verificationCode(Req r) throws Exception {
        String m = r.s("mobile").trim();
        if (!validMobile(m)) return ok(o("error", "1", "mes", "请输入正确的手机号"));
        if (st.userByMobile(m) != null) return ok(o("error", "1", "mes", "该手机号已被注册"));
        String c = st.code();
        st.smsCodes.put(m, c);
        BackendServer.outbox.put(m, c);
        return ok(o("error", "0", "mes", "验证码已发送"));
    }

    /** Needs the SMS code sent to the mobile; a refusal is {"error": message} (as REGISTER's), which the client shows. */
    Res registerNew(Req r) throws Exception {
        String m = r.s("mobile").trim(), pw = r.s("password"), name = r.s("username").trim();
        if (!validMobile(m)) return ok(o("error", "手机号格式不正确"));
        if (st.userByMobile(m) != null) return ok(o("error", "该手机号已被注册"));
        if (!r.s("code").trim().equals(st.smsCodes.get(m))) return ok(o("error", "验证码错误"));
        if (!validPw(pw)) return ok(o("error", "密码长度应为6-16位"));
        if (!validName(name)) return ok(o("error", "昵称不能为空或含有特殊字符"));
        if (st.userByName(name) != null) return ok(o("error", "昵称已被使用"));
        User u = newUser();
        u.mobile = m; u.pw = Store.hash(pw); u.username = name;
        st.smsCodes.remove(m);
        return ok(o("user", userJson(r, u, true)));
    }

    /** Legacy registration step 1: a new mobile gets an account without a user name yet (LOG_IN then sends it to UserMessage). */
    Res registerFirst(Req r) throws Exception {
        String m = r.s("mobile").trim(), pw = r.s("password"), e = r.s("email").trim();
        if (validMobile(m) && validPw(pw) && st.userByMobile(m) == null) {
            User u = newUser(); u.mobile = m; u.pw = Store.hash(pw);
            if (validEmail(e) && st.userByEmail(e) == null) u.email = e;
        }
        return ok(o("error", "0"));
    }

    /** Legacy profile completion: updates the logged-in (or mobile+password) user, or creates one. */
    Res register(Req r) throws Exception {
        String name = r.s("username").trim(), email = r.s("email").trim(), m = r.s("mobile").trim(), pw = r.s("password");
        User u = me(r);
        if (u == null && !m.isEmpty() && st.userByMobile(m) != null) {
            u = st.userByMobile(m);
            if (!pwMatches(u, pw)) return ok(o("error", "该手机号已注册，密码不正确"));
        }
        if (!validName(name)) return ok(o("error", "昵称不能为空或含有特殊字符"));
        User other = st.userByName(name);
        if (other != null && other != u) return ok(o("error", "昵称已被使用"));
        if (!email.isEmpty()) {
            if (!validEmail(email)) return ok(o("error", "邮箱格式不正确"));
            other = st.userByEmail(email);
            if (other != null && other != u) return ok(o("error", "邮箱已被使用"));
        }
        if (u == null) {
            if (!validMobile(m)) return ok(o("error", "请输入正确的手机号"));
            if (!validPw(pw)) return ok(o("error", "密码长度应为6-16位"));
            u = newUser(); u.mobile = m; u.pw = Store.hash(pw);
        }
        u.username = name;
        if (!email.isEmpty()) u.email = email;
        if (!gender(r.s("gender")).isEmpty()) u.gender = r.s("gender");
        if (r.file != null && r.file.length > 0) u.avatar = st.saveImage("user/" + u.id + "_", r.file);
        return ok(o("error", "0", "id", u.id));
    }

    /** Updates whichever of mobile/password/penname/gender/email is present (act is only a hint); a new
     *  mobile needs the SMS code sent to it. */
    Res fixUserMessage(Req r) throws Exception {
        User u = me(r);
        if (u == null) return std(false);
        String m = r.s("mobile").trim(), pw = r.s("password"), pn = r.s("penname").trim(), g = r.s("gender"), e = r.s("email").trim();
        boolean any = false;
        if (r.has("mobile")) { User o = st.userByMobile(m); if (!validMobile(m) || (o != null && o != u) || !r.s("code").trim().equals(st.smsCodes.get(m))) return std(false); any = true; }
        if (r.has("password")) { if (!validPw(pw)) return std(false); any = true; }
        if (r.has("penname")) { if (pn.isEmpty() || pn.length() > 20) return std(false); any = true; }
        if (r.has("gender")) { if (gender(g).isEmpty()) return std(false); any = true; }
        if (r.has("email")) { User o = st.userByEmail(e); if (!validEmail(e) || (o != null && o != u)) return std(false); any = true; }
        if (r.has("mobile")) { u.mobile = m; st.smsCodes.remove(m); }
        if (r.has("password")) u.pw = Store.hash(pw);
        if (r.has("penname")) u.penname = pn;
        if (r.has("gender")) u.gender = g;
        if (r.has("email")) u.email = e;
        return std(any);
    }

    Res fixUserName(Req r) throws Exception {
        User u = st.user(r.s("id"));
        String name = r.s("username").trim();
        User other = st.userByName(name);
        boolean ok = u != null && validName(name) && (other == null || other == u);
        if (ok) u.username = name;
        return ok(o("username", ok ? "1" : "0"));
    }

    Res passwordAdent(Req r) throws Exception {
        User u = me(r);
        if (u == null) return ok(o("standard", "用户不存在"));
        if (!validPw(r.s("password"))) return ok(o("standard", "密码长度应为6-16位"));
        u.pw = Store.hash(r.s("password"));
        return std(true);
    }

    Res setPassword(Req r) throws Exception {
        User u = st.user(r.s("id"));
        boolean ok = u != null && validPw(r.s("password"));
        if (ok) u.pw = Store.hash(r.s("password"));
        return ok(o("password", ok ? "1" : "-1"));
    }

    Res rememberPassword(Req r) throws Exception {
        String m = r.s("mobile").trim();
        if (st.userByMobile(m) == null) return ok(o("error", "1"));
        String c = st.code();
        st.resetCodes.put(m, c);
        BackendServer.outbox.put(m, c);
        return ok(o("error", "0", "mes", "验证码已发送"));
    }

    Res rememberSet(Req r) throws Exception {
        String m = r.s("mobile").trim();
        User u = st.userByMobile(m);
        if (u == null) return ok(o("error", "该手机号未注册"));
        String c = st.resetCodes.get(m);
        if (c == null || !c.equals(r.s("code").trim())) return ok(o("error", "验证码错误"));
        st.resetCodes.remove(m);
        return ok(o("error", "0", "xk_login_user_id", u.id));
    }

    Res userImgUpload(Req r) {
        User u = me(r);
        if (u == null || r.file == null || r.file.length == 0) return Res.json(200, "0");
        u.avatar = st.saveImage("user/" + u.id + "_", r.file);
        return Res.json(200, "{\"standard\":" + JSONObject.quote(abs(r, u.avatar)) + "}");
    }

    Res personage(Req r) throws Exception {
        User u = st.user(r.s("userid"));
        if (u == null) u = me(r);
        return ok(o("vip", u == null ? "0" : u.vip, "is_writer", u == null ? "0" : u.writer, "userid", u == null ? "" : u.id));
    }

    Res friendMessage(Req r) throws Exception {
        User u = st.user(r.s("userid")), v = me(r);
        if (u == null) return fail(404, "用户不存在");
        boolean self = v == u;
        return ok(o("username", u.username, "penname", u.penname, "gender", u.gender, "mobile", self ? u.mobile : "",
                "create_time", u.created, "email", self ? u.email : "", "avatar", abs(r, u.avatar), "vip", u.vip, "is_writer", u.writer));
    }

    Res weixinBind(Req r) throws Exception {
        User u = st.user(r.s("id"));
        String openid = r.s("openid").trim();
        String res;
        if (u == null || openid.isEmpty() || openid.equals("null")) res = "2";
        else if (st.userByOpenid(openid) != null && st.userByOpenid(openid) != u) res = "4";
        else if (openid.equals(u.openid)) res = "3";
        else { u.openid = openid; res = "1"; }
        return ok(o("weiapi", res));
    }

    /** Unbinding is refused ("1") when the account could not log in by phone afterwards. */
    Res weixinUnbind(Req r) throws Exception {
        User u = st.user(r.s("id"));
        if (u == null || u.pw.isEmpty() || u.mobile.isEmpty()) return ok(o("relieve", "1"));
        u.openid = "";
        return ok(o("relieve", "0"));
    }

    Res pushId(Req r) throws Exception {
        User u = me(r);
        if (u == null) return ok(o("error", "1"));
        if (!u.pushId.equals(r.s("baidu_userid"))) st.push(u.pushId, "logout"); // signed in on another device
        u.pushId = r.s("baidu_userid"); u.pushChannel = r.s("baidu_channelid");
        return ok(o("error", "0"));
    }

    Res getUserid(Req r) throws Exception {
        String name = r.s("username").trim();
        if (name.isEmpty()) return ok(o("userid", "昵称不能为空!"));
        User u = st.userByName(name);
        return ok(o("userid", u == null ? "昵称不存在" : String.valueOf(u.id)));
    }

    // ---------------------------------------------------------------- books

    JSONObject bookRow(Req r, Book b) throws Exception {
        User a = st.users.get(b.uid);
        return o("id", b.id, "title", b.title, "penname", st.penname(b), "avatar", abs(r, b.cover), "summary", b.summary,
                "is_writer", a == null ? "0" : a.writer, "uid", b.uid, "isfree", b.isfree, "team_type", b.teamType,
                "browse", b.browse, "wordnum", b.detail.length(), "extraname", b.extra, "bookclass", b.cls,
                "vip", "1".equals(b.isfree) ? "0" : "1");
    }
    List<Book> books(Predicate<Book> keep) {
        List<Book> l = new ArrayList<>();
        for (Book b : st.books.values()) if (keep.test(b)) l.add(b);
        l.sort((x, y) -> x.browse != y.browse ? Integer.compare(y.browse, x.browse) : Integer.compare(x.id, y.id));
        return l;
    }
    List<JSONObject> bookRows(Req r, List<Book> l) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (Book b : l) rows.add(bookRow(r, b));
        return rows;
    }

    Res archives(Req r) throws Exception {
        List<Book> l = new ArrayList<>();
        for (int id : st.archives) if (st.books.containsKey(id)) l.add(st.books.get(id));
        return ok(o("recommend", new JSONArray(bookRows(r, l))));
    }

    /** RANKING (by class, most read first) and BOOKLIST (also by secondclass when given). */
    Res bookList(Req r, boolean second) throws Exception {
        int cls = num(r.s("bookclass"));
        String sc = r.s("secondclass").trim();
        List<Book> l = books(b -> (cls < 1 || cls > 3 || b.cls == cls) && (!second || sc.isEmpty() || sc.equals("0") || sc.equals(b.second)));
        return ok(o("books", new JSONArray(bookRows(r, page(l, paging(r))))));
    }

    Res fiction(Req r) throws Exception {
        Book b = st.book(r.s("bookid"));
        if (b == null) return ok(o("error", "1"));
        b.browse++;
        int comments = st.livePosts(p -> p.bid == b.id).size();
        return ok(o("error", "0", "id", b.id, "isfree", b.isfree, "avatar", abs(r, b.cover), "penname", st.penname(b),
                "summary", b.summary, "team_type", b.teamType, "title", b.title, "wordnum", b.detail.length(), "uid", b.uid,
                "is_attention", st.rel(me(r), b.uid), "commentcount", comments, "introduction", b.intro, "extraname", b.extra,
                "introductionauthor", b.introAuthor, "browse", b.browse));
    }

    Res topicAd(Req r) throws Exception {
        JSONArray a = new JSONArray();
        for (Ad ad : st.ads) a.put(o("id", ad.id, "title", ad.title, "hdp_image", abs(r, ad.image), "hdp_href", abs(r, ad.href)));
        return ok(o("adlist", a));
    }

    Res topic(Req r) throws Exception {
        Topic t = null;
        for (Topic x : st.topics) if (String.valueOf(x.id).equals(r.s("id").trim())) t = x;
        if (t == null) return fail(404, "专题不存在");
        JSONArray a = new JSONArray();
        switch (r.s("act")) {
            case "":
                User ed = st.users.get(t.editor);
                return ok(o("id", t.id, "title", t.title, "summary", t.summary, "username", ed == null ? "" : ed.username, "image", abs(r, t.image)));
            case "getralationuser":
                for (int id : t.users) { User u = st.users.get(id); if (u != null) a.put(o("id", u.id, "username", u.username)); }
                return ok(o("topic_relationuser", a));
            case "getbook":
                for (int id : t.books) if (st.books.containsKey(id)) a.put(bookRow(r, st.books.get(id)));
                return ok(o("topic_book", a));
            case "getrelationbook":
                List<Book> l = new ArrayList<>();
                for (int id : t.related) if (st.books.containsKey(id)) l.add(st.books.get(id));
                return ok(o("relationbook", new JSONArray(bookRows(r, page(l, paging(r))))));
            default: return fail(400, "unknown act");
        }
    }

    /** A user's works. The client's parser is missing, so the list goes under several keys. */
    Res userWorks(Req r) throws Exception {
        User u = st.user(r.s("userid"));
        int p = paging(r);
        List<Book> l = books(b -> u != null && b.uid == u.id);
        l.sort((x, y) -> Integer.compare(y.id, x.id));
        List<JSONObject> rows = bookRows(r, page(l, p));
        if (rows.isEmpty() && p == 1) return nul();
        JSONArray a = new JSONArray(rows);
        return ok(o("works", a, "userworks", a, "books", a, "list", a));
    }

    /** DOWNLOAD and DOWNLOAD_free: the full text, for a logged-in user when the book is free, or
     *  the user is VIP, or the user's mobile is in the free area. Refusals use non-2xx statuses. */
    Res download(Req r) throws Exception {
        User u = me(r);
        Book b = st.book(r.s("bookid"));
        if (b == null) return fail(404, "作品不存在");
        if (u == null) return fail(401, "请先登录");
        if (!st.mayRead(u, b)) return fail(403, "该作品需要会员");
        return ok(o("id", b.id, "title", b.title, "introduction", b.intro, "extraname", b.extra, "introductionauthor", b.introAuthor,
                "detail", b.detail, "avatar", abs(r, b.cover), "penname", st.penname(b)));
    }

    Res reading(Req r) throws Exception {
        User u = me(r);
        Book b = st.book(r.s("bookid"));
        if (b == null) return fail(404, "作品不存在");
        if (u == null) return ok(o("error", "1"));
        double v;
        try { v = Double.parseDouble(r.s("viewnum").trim()); } catch (NumberFormatException e) { return ok(o("error", "1")); }
        String key = u.id + ":" + b.id;
        st.reading.merge(key, Math.max(0, v), Math::max);
        return ok(o("error", "0", "viewnum", st.reading.get(key)));
    }

    Res hotKeywords() throws Exception {
        List<Map.Entry<String, Integer>> l = new ArrayList<>(st.keywords.entrySet());
        l.sort((x, y) -> Integer.compare(y.getValue(), x.getValue()));
        JSONArray a = new JSONArray();
        for (int i = 0; i < l.size() && i < 10; i++) a.put(o("keyword", l.get(i).getKey()));
        return ok(o("keyword", a));
    }

    List<Book> findBooks(String q) {
        String k = q.toLowerCase();
        return books(b -> !k.isEmpty() && (b.title.toLowerCase().contains(k) || st.penname(b).toLowerCase().contains(k)));
    }

    Res seek2(Req r) throws Exception {
        String q = r.s("seek").trim();
        User v = me(r);
        List<Book> found = findBooks(q);
        JSONArray people = new JSONArray();
        for (User u : st.users.values()) {
            if (q.isEmpty() || people.length() >= 20) break;
            if (u.username.toLowerCase().contains(q.toLowerCase()) || u.penname.toLowerCase().contains(q.toLowerCase()))
                people.put(o("id", u.id, "username", u.username, "avatar", abs(r, u.avatar), "fanscount", st.fansCount(u.id),
                        "is_attention", st.rel(v, u.id), "is_writer", u.writer, "vip", u.vip, "penname", u.penname));
        }
        if (paging(r) == 1 && q.length() <= 20 && (!found.isEmpty() || people.length() > 0)) st.keywords.merge(q, 1, Integer::sum);
        JSONArray rows = new JSONArray();
        for (Book b : page(found, paging(r))) {
            JSONObject j = bookRow(r, b);
            rows.put(j);
        }
        return ok(o("books_pn_count", found.size(), "books_penname", rows, "books_username", people));
    }

    Res seek(Req r) throws Exception {
        List<Book> found = findBooks(r.s("seek").trim());
        return ok(o("result_count", found.size(), "books", new JSONArray(bookRows(r, page(found, paging(r))))));
    }

    // ---------------------------------------------------------------- follow graph

    Res follow(Req r) throws Exception {
        User me = me(r), t = st.user(r.s("id"));
        if (me == null || t == null || me == t || st.follows(me.id, t.id)) return std(false);
        Follow f = new Follow();
        f.from = me.id; f.to = t.id; f.time = Store.now();
        st.follows.add(f);
        st.push(t.pushId, "fans");
        return ok(o("standard", st.follows(t.id, me.id) ? "2" : "1"));
    }

    Res unfollow(Req r) throws Exception {
        User me = me(r), t = st.user(r.s("id"));
        return std(me != null && t != null && st.follows.removeIf(f -> f.from == me.id && f.to == t.id));
    }

    /** Follow edges, newest first. */
    List<Follow> edges(Predicate<Follow> keep) {
        List<Follow> l = new ArrayList<>();
        for (int i = st.follows.size() - 1; i >= 0; i--) if (keep.test(st.follows.get(i))) l.add(st.follows.get(i));
        return l;
    }

    /** type 1: fans of userid; type 2: whom userid follows. Always under "fans". */
    Res attentionData(Req r) throws Exception {
        User owner = st.user(r.s("userid")), viewer = me(r);
        int p = paging(r);
        if (owner == null) return nul();
        boolean following = r.s("type").trim().equals("2");
        List<JSONObject> rows = new ArrayList<>();
        for (Follow f : page(edges(f -> following ? f.from == owner.id : f.to == owner.id), p)) {
            User u = st.users.get(following ? f.to : f.from);
            JSONObject j = personRow(r, u, viewer);
            j.put("is_attention", st.rel(owner, u.id));
            rows.add(j);
        }
        return list("fans", rows, p);
    }

    Res newFans(Req r) throws Exception {
        User me = me(r);
        if (me == null) return nul();
        List<JSONObject> rows = new ArrayList<>();
        for (Follow f : edges(f -> f.to == me.id && !f.seen)) {
            User u = st.users.get(f.from);
            JSONObject j = personRow(r, u, me);
            j.put("is_attention", st.rel(me, u.id));
            rows.add(j);
            f.seen = true;
        }
        return list("newfanslist", rows, 1);
    }

    Res counters(Req r) throws Exception {
        User u = st.user(r.s("userid"));
        if (u == null) return fail(404, "用户不存在");
        int works = 0;
        for (Book b : st.books.values()) if (b.uid == u.id) works++;
        return ok(o("f", st.fansCount(u.id), "a", st.followingCount(u.id), "w", works, "m", st.livePosts(p -> p.uid == u.id).size()));
    }

    Res userCard(Req r) throws Exception {
        User u = st.user(r.s("userid"));
        if (u == null) return fail(404, "用户不存在");
        return ok(o("user", o("user_id", u.id, "username", u.username, "penname", u.penname.isEmpty() ? u.username : u.penname,
                "avatar", abs(r, u.avatar), "is_attention", st.rel(me(r), u.id), "vip", u.vip, "is_writer", u.writer,
                "gender", u.gender, "fanscount", st.fansCount(u.id))));
    }

    /** Recommended users, 6 a page, cycling through the list; avatars as paths relative to /static/. */
    Res recUsers(Req r) throws Exception {
        List<User> l = new ArrayList<>();
        for (int id : st.recUsers) if (st.users.containsKey(id)) l.add(st.users.get(id));
        JSONArray a = new JSONArray();
        int n = l.size(), size = Math.min(6, n), start = n == 0 ? 0 : ((paging(r) - 1) * 6) % n;
        for (int i = 0; i < size; i++) {
            User u = l.get((start + i) % n);
            String av = u.avatar.startsWith("/static/") ? u.avatar.substring(8) : u.avatar;
            a.put(o("id", u.id, "username", u.username, "vip", u.vip, "is_writer", u.writer, "avatar", av, "fanscount", st.fansCount(u.id)));
        }
        return ok(o("recs", a));
    }

    // ---------------------------------------------------------------- posts

    static int ref(String s) {
        String t = s.trim();
        return t.isEmpty() || t.equals("null") || t.equals("no_id") ? 0 : num(t);
    }

    /** New post (url = comma-joined image URLs), book comment (bid) or repost (rid root, zid direct). */
    Res sendMessage(Req r) throws Exception {
        User me = me(r);
        String text = r.s("comcontent").trim();
        if (me == null || text.isEmpty() || text.length() > 1000) return std(false);
        int bid = ref(r.s("bid")), rid = ref(r.s("rid")), zid = ref(r.s("zid"));
        if (bid != 0 && !st.books.containsKey(bid)) return std(false);
        if (rid != 0) {
            Post root = st.posts.get(rid);
            if (root == null || root.deleted) return std(false);
            if (root.rid != 0) { if (zid == 0) zid = root.id; rid = root.rid; }
        }
        Post z = st.posts.get(zid);
        if (z == null || z.deleted || rid == 0 || zid == rid) zid = 0;
        Post p = new Post();
        p.id = st.nextPost++; p.uid = me.id; p.text = text; p.cdate = Store.now(); p.bid = bid; p.rid = rid; p.zid = zid;
        for (String u : r.s("url").split(","))
            if (!u.trim().isEmpty() && !u.trim().equals("null") && p.urls.size() < 3) p.urls.add(u.trim());
        st.posts.put(p.id, p);
        st.addMentions(p, false);
        return ok(o("standard", "1", "id", p.id));
    }

    Res imageUpload(Req r) throws Exception {
        if (r.file == null || r.file.length == 0) return fail(400, "no file");
        return ok(o("url", abs(r, st.saveImage("upload/", r.file))));
    }

    Res deletePost(Req r) throws Exception {
        User me = me(r);
        Post p = st.posts.get(num(r.s("mid")));
        boolean ok = me != null && p != null && !p.deleted && p.uid == me.id;
        if (ok) p.deleted = true;
        return std(ok);
    }

    JSONArray urls(Req r, Post p) throws Exception {
        JSONArray a = new JSONArray();
        for (String u : p.urls) a.put(o("url", abs(r, u)));
        return a;
    }
    /** The root post of a repost as an object, "0" for no repost, "-1" (not JSON) when deleted. */
    Object original(Req r, Post p) throws Exception {
        if (p.rid == 0) return "0";
        Post o = st.posts.get(p.rid);
        if (o == null || o.deleted) return "-1";
        User a = st.users.get(o.uid);
        return o("id", o.id, "user_id", o.uid, "username", a.username, "avatar", abs(r, a.avatar), "cdate", o.cdate, "vip", a.vip,
                "is_writer", a.writer, "comcontent", o.text, "zf_count", st.reposts(o.id), "bid", o.bid, "urllist", urls(r, o));
    }
    Object bookRef(Post p) throws Exception {
        Book b = st.books.get(p.bid);
        if (b == null) return "0";
        User a = st.users.get(b.uid);
        return o("id", b.id, "title", b.title, "username", a == null ? "" : a.username);
    }
    JSONObject postJson(Req r, Post p) throws Exception {
        User a = st.users.get(p.uid);
        return o("id", p.id, "user_id", p.uid, "username", a.username, "avatar", abs(r, a.avatar), "vip", a.vip, "is_writer", a.writer,
                "zf_count", st.reposts(p.id), "comcontent", p.text, "cdate", p.cdate, "bid", p.bid, "rid", p.rid, "zid", p.zid,
                "original", original(r, p), "book", bookRef(p), "urllist", urls(r, p));
    }

    Res postList(Req r, String key, Predicate<Post> keep) throws Exception {
        int pg = paging(r);
        if (keep == null) return nul();
        List<JSONObject> rows = new ArrayList<>();
        for (Post p : page(st.livePosts(keep), pg)) rows.add(postJson(r, p));
        return list(key, rows, pg);
    }

    /** Posts of the people I follow, and my own. */
    Res timeline(Req r) throws Exception {
        User me = me(r);
        return postList(r, "myattention", me == null ? null : p -> p.uid == me.id || st.follows(me.id, p.uid));
    }

    Res mentions(Req r) throws Exception {
        User me = me(r);
        int pg = paging(r);
        if (me == null) return nul();
        List<Mention> mine = new ArrayList<>();
        for (Mention m : st.mentions) { Post p = st.posts.get(m.post); if (m.user == me.id && p != null && !p.deleted) mine.add(m); }
        mine.sort((x, y) -> Long.compare(st.posts.get(y.post).cdate, st.posts.get(x.post).cdate) != 0
                ? Long.compare(st.posts.get(y.post).cdate, st.posts.get(x.post).cdate) : Integer.compare(y.post, x.post));
        List<JSONObject> rows = new ArrayList<>();
        for (Mention m : page(mine, pg)) {
            Post p = st.posts.get(m.post);
            JSONObject j = postJson(r, p);
            j.put("mdate", String.valueOf(p.cdate));
            rows.add(j);
            m.read = true;
        }
        return list("mentionlist", rows, pg);
    }

    Res forwardingRecord(Req r) throws Exception {
        int id = num(r.s("frist_nvitation_id"));
        JSONArray a = new JSONArray();
        for (Post p : page(st.livePosts(p -> id != 0 && (p.rid == id || p.zid == id)), paging(r))) {
            User u = st.users.get(p.uid);
            a.put(o("nvitation_id", p.id, "id", p.id, "bid", p.bid, "comcontent", p.text, "cdate", p.cdate, "username", u.username, "user_id", u.id,
                    "avatar", abs(r, u.avatar), "vip", u.vip, "is_writer", u.writer, "urllist", urls(r, p)));
        }
        return ok(o("comment", a));
    }

    Res bookComments(Req r) throws Exception {
        Book b = st.book(r.s("bookid"));
        JSONArray a = new JSONArray();
        for (Post p : page(st.livePosts(p -> b != null && p.bid == b.id), paging(r))) {
            User u = st.users.get(p.uid);
            Post f = p.rid == 0 ? null : st.posts.get(p.rid);
            User fu = f == null ? null : st.users.get(f.uid);
            a.put(o("id", p.id, "bid", p.bid, "user_id", u.id, "user_name", u.username, "username", u.username, "avatar", abs(r, u.avatar),
                    "vip", u.vip, "is_writer", u.writer, "comcontent", p.text, "cdate", p.cdate, "zf_count", st.reposts(p.id),
                    "frist_comment_id", f == null ? "" : f.id, "frist_userid", fu == null ? "" : fu.id,
                    "frist_user_name", fu == null ? "" : fu.username, "frist_message", f == null ? "" : f.text,
                    "frist_avatar", fu == null ? "" : abs(r, fu.avatar), "frist_vip", fu == null ? "" : fu.vip,
                    "frist_is_writer", fu == null ? "" : fu.writer, "frist_cdate", f == null ? "" : f.cdate,
                    "unable", p.rid != 0 && (f == null || f.deleted) ? "1" : "0", "urllist", urls(r, p)));
        }
        return ok(o("comment", a));
    }

    // ---------------------------------------------------------------- private letters

    static boolean visible(Msg m, int uid) { return (m.from == uid && !m.delFrom) || (m.to == uid && !m.delTo); }
    static JSONObject letter(Msg m) throws Exception {
        return o("mid", m.id, "senduserid", m.from, "resuserid", m.to, "messages", m.text, "mdate", m.date);
    }
    /** Messages between me and other that I have not deleted, oldest first. */
    List<Msg> between(User me, User other) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : st.msgs)
            if (visible(m, me.id) && ((m.from == me.id && m.to == other.id) || (m.to == me.id && m.from == other.id))) l.add(m);
        return l;
    }

    /** One row per partner (resuserid = the other party), latest conversation first. */
    Res conversations(Req r) throws Exception {
        User me = me(r);
        int pg = paging(r);
        if (me == null) return nul();
        Map<Integer, Msg> last = new LinkedHashMap<>();
        Map<Integer, Integer> unread = new HashMap<>();
        for (Msg m : st.msgs) {
            if (!visible(m, me.id)) continue;
            int other = m.from == me.id ? m.to : m.from;
            last.put(other, m);
            if (m.to == me.id && !m.read) unread.merge(other, 1, Integer::sum);
        }
        List<Msg> l = new ArrayList<>(last.values());
        l.sort((x, y) -> Integer.compare(y.id, x.id));
        List<JSONObject> rows = new ArrayList<>();
        for (Msg m : page(l, pg)) {
            User o = st.users.get(m.from == me.id ? m.to : m.from);
            rows.add(o("resuserid", o.id, "username", o.username, "avatar", abs(r, o.avatar), "vip", o.vip, "is_writer", o.writer,
                    "messages", m.text, "mdate", m.date, "mid", m.id, "senduserid", m.from, "newcount", unread.getOrDefault(o.id, 0)));
        }
        return list("messagelist", rows, pg);
    }

    /** Page 1: the latest messages newest first (the client reverses it); page n>1: the next older
     *  batch oldest first (the client prepends it in array order). Marks the partner's letters read. */
    Res conversation(Req r) throws Exception {
        User me = me(r), other = st.user(r.s("userid"));
        JSONArray a = new JSONArray();
        if (me == null || other == null) return ok(o("messagelist", a));
        List<Msg> l = between(me, other);
        int pg = paging(r), hi = l.size() - (pg - 1) * PAGE, lo = Math.max(0, hi - PAGE);
        List<Msg> batch = hi <= 0 ? new ArrayList<>() : new ArrayList<>(l.subList(lo, hi));
        if (pg == 1) Collections.reverse(batch);
        for (Msg m : batch) a.put(letter(m));
        for (Msg m : l) if (m.to == me.id) m.read = true;
        return ok(o("messagelist", a));
    }

    /** Unread letters from userid to me, oldest first, then marked read. */
    Res newMessages(Req r) throws Exception {
        User me = me(r), other = st.user(r.s("userid"));
        JSONArray a = new JSONArray();
        if (me != null && other != null)
            for (Msg m : between(me, other)) if (m.to == me.id && !m.read) { a.put(letter(m)); m.read = true; }
        return ok(o("messagelist", a));
    }

    Res sendLetter(Req r) throws Exception {
        User me = me(r), to = st.user(r.s("resuserid"));
        String text = r.s("messages");
        if (me == null || to == null || me == to || text.trim().isEmpty()) return ok(o("error", "1"));
        Msg m = new Msg();
        m.id = st.nextMsg++; m.from = me.id; m.to = to.id; m.text = text; m.date = Store.now();
        st.msgs.add(m);
        st.push(to.pushId, "message");
        return ok(o("error", "0", "mid", m.id));
    }

    Res deleteConversation(Req r) throws Exception {
        User me = me(r), other = st.user(r.s("userid"));
        if (me == null || other == null) return std(false);
        for (Msg m : between(me, other)) { if (m.from == me.id) m.delFrom = true; if (m.to == me.id) m.delTo = true; }
        return std(true);
    }

    Res deleteLetter(Req r) throws Exception {
        User me = me(r);
        int mid = num(r.s("mid"));
        for (Msg m : st.msgs) {
            if (m.id != mid || me == null || !visible(m, me.id)) continue;
            if (m.from == me.id) m.delFrom = true; else m.delTo = true;
            return std(true);
        }
        return std(false);
    }

    Res messageCount(Req r) throws Exception {
        User me = me(r);
        int mentions = 0, fans = 0, letters = 0;
        if (me != null) {
            for (Mention m : st.mentions) { Post p = st.posts.get(m.post); if (m.user == me.id && !m.read && p != null && !p.deleted) mentions++; }
            for (Follow f : st.follows) if (f.to == me.id && !f.seen) fans++;
            for (Msg m : st.msgs) if (m.to == me.id && !m.read && !m.delTo) letters++;
        }
        return ok(o("newmentioncount", mentions, "newfanscount", fans, "newmessagecount", letters));
    }

    // ---------------------------------------------------------------- help, 视点, feedback, version, pages

    /** HELP and SHIDIAN: a bare array, newest first; paging 0 (after a refresh) counts as 1. */
    Res articles(Req r, List<Article> all) throws Exception {
        List<Article> l = new ArrayList<>(all);
        l.sort((x, y) -> Long.compare(y.input, x.input));
        JSONArray a = new JSONArray();
        for (Article ar : page(l, paging(r))) {
            User ed = st.users.get(ar.editor);
            a.put(o("id", ar.id, "author", ar.author, "title", ar.title, "subtitle", ar.subtitle, "inputtime", ar.input,
                    "updatetime", ar.update, "username", ed == null ? "" : ed.username, "url", abs(r, ar.pic)));
        }
        return ok(a);
    }

    Res opinion(Req r) throws Exception {
        String text = r.s("content").trim();
        if (text.isEmpty()) return std(false);
        st.feedback.add(o("user", r.s("xk_login_user_id"), "content", text, "time", Store.now()));
        return std(true);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    Res version(Req r) throws Exception {
        String v = r.s("versionscode").trim();
        if (!v.isEmpty() && compareVersions(v, st.versionName) >= 0) return ok(o("is_new", "1", "versionscode", st.versionName));
        return ok(o("is_new", "0", "versionscode", st.versionName, "downurl", abs(r, "/page/download"), "note", st.versionNote));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    static String html(String title, String sub, String meta, String img, List<String> paras, String foot) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>").append(esc(title))
                .append("</title><style>body{font-family:sans-serif;margin:16px;line-height:1.7}img{width:100%}"
                        + ".m{color:#888;font-size:13px}</style></head><body><h2>").append(esc(title)).append("</h2>");
        if (!sub.isEmpty()) b.append("<h4>").append(esc(sub)).append("</h4>");
        if (!meta.isEmpty()) b.append("<p class=\"m\">").append(esc(meta)).append("</p>");
        if (!img.isEmpty()) b.append("<img src=\"").append(esc(img)).append("\" alt=\"\">");
        for (String p : paras) b.append("<p>").append(esc(p)).append("</p>");
        if (!foot.isEmpty()) b.append("<p class=\"m\">").append(esc(foot)).append("</p>");
        return b.append("</body></html>").toString();
    }

    /** The WebView pages: help_detail, shidian_detail, shidian_share (?id=N), and download. */
    Res page(String name, Req r) {
        if (name.equals("download"))
            return Res.html(200, html("醒客 " + st.versionName, "新版本", "", "", List.of(st.versionNote.isEmpty() ? "新版本" : st.versionNote), "本地替身服务器不提供安装包。"));
        List<Article> from = name.equals("help_detail") ? st.help : name.equals("shidian_detail") || name.equals("shidian_share") ? st.shidian : null;
        if (from == null) return Res.html(404, html("页面不存在", "", "", "", List.of(), ""));
        for (Article a : from) {
            if (!String.valueOf(a.id).equals(r.s("id").trim())) continue;
            String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(a.input * 1000));
            boolean share = name.equals("shidian_share");
            return Res.html(200, html(a.title, a.subtitle, a.author + "  " + date, from == st.help ? "" : abs(r, a.pic), a.body,
                    share ? "分享自醒客" : ""));
        }
        return Res.html(404, html("文章不存在", "", "", "", List.of(), "编号 " + r.s("id") + " 没有对应的文章。"));
    }
}
