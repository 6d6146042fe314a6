// In-memory state of the stand-in backend (stubs/server), loaded from seed.json beside it.
// For local runs and tests; not the real server. Every reply is computed from this state.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.*;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
    static final String SALT = "@4!@#$%@";

    static final class User {
        int id; long created;
        String mobile = "", pw = "", username = "", penname = "", gender = "", email = "", avatar = "",
               vip = "0", writer = "0", openid = "", pushId = "", pushChannel = "";
    }
    static final class Book {
        int id, uid, cls, browse;
        String title, second, teamType, isfree, summary, extra, intro, introAuthor, detail, cover;
    }
    /** A post: plain post, book comment (bid) and repost (rid = root, zid = reposted repost) alike. */
    static final class Post {
        int id, uid, bid, rid, zid; long cdate; String text; boolean deleted;
        List<String> urls = new ArrayList<>();
    }
    static final class Msg { int id, from, to; long date; String text; boolean read, delFrom, delTo; }
    static final class Follow { int from, to; long time; boolean seen; }
    static final class Mention { int post, user; boolean read; }
    static final class Article { int id, editor; long input, update; String title, subtitle, author, pic; List<String> body = new ArrayList<>(); }
    static final class Topic { int id, editor; String title, summary, image; List<Integer> users, books, related; }
    static final class Ad { int id; String title, image, href; }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Book> books = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Mention> mentions = new ArrayList<>();
    final List<Article> shidian = new ArrayList<>(), help = new ArrayList<>();
    final List<Topic> topics = new ArrayList<>();
    final List<Ad> ads = new ArrayList<>();
    final Map<String, Integer> keywords = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(), resetCodes = new HashMap<>();
    final Map<String, Double> reading = new HashMap<>();
    final List<JSONObject> feedback = new ArrayList<>(), crashes = new ArrayList<>();
    /** Pushes waiting for the push stand-in (stubs/com/igexin), by registered push id. */
    final Map<String, List<String>> pushes = new HashMap<>();
    /** Images: uploaded bytes, and placeholder squares (path -> {rgb, w, h}) drawn on first request. */
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, int[]> placeholders = new HashMap<>();
    List<Integer> archives = new ArrayList<>(), recUsers = new ArrayList<>();
    List<String> freePrefixes = new ArrayList<>();
    String versionName = "1.0.0", versionNote = "";
    int nextUser = 1, nextPost = 1, nextMsg = 1, nextImage = 1;
    final Random random = new Random();

    static long now() { return System.currentTimeMillis() / 1000; }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
    static String hash(String plain) { return md5(plain + SALT); }

    // ---------------------------------------------------------------- seed

    static JSONObject readSeed() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/server/seed.json")) {
            byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(Path.of("stubs/server/seed.json"));
            return new JSONObject(new String(b, StandardCharsets.UTF_8));
        } catch (IOException e) { throw new UncheckedIOException("seed.json not found", e); }
        catch (org.json.JSONException e) { throw new IllegalStateException("bad seed.json", e); }
    }

    Store() {
        try { load(readSeed()); } catch (org.json.JSONException e) { throw new IllegalStateException("bad seed.json", e); }
    }

    private static List<Integer> ints(JSONArray a) throws org.json.JSONException {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getInt(i));
        return l;
    }
    private static List<String> strs(JSONArray a) throws org.json.JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getString(i));
        return l;
    }
    private static int rgb(String hex) { return Integer.parseInt(hex, 16); }

    private void load(JSONObject s) throws org.json.JSONException {
        long t = now();
        JSONArray a = s.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            u.id = o.getInt("id"); u.mobile = o.optString("mobile"); u.pw = hash(o.getString("password"));
            u.username = o.getString("username"); u.penname = o.optString("penname"); u.gender = o.optString("gender");
            u.email = o.optString("email"); u.vip = o.optString("vip", "0"); u.writer = o.optString("is_writer", "0");
            u.created = t - o.optLong("ago");
            u.avatar = "/static/user/" + u.id + "_0.png";
            placeholders.put(u.avatar, new int[]{rgb(o.optString("color", "888888")), 96, 96});
            users.put(u.id, u); nextUser = Math.max(nextUser, u.id + 1);
        }
        a = s.getJSONArray("follows");
        for (int i = 0; i < a.length(); i++) {
            Follow f = new Follow(); f.from = a.getJSONArray(i).getInt(0); f.to = a.getJSONArray(i).getInt(1);
            f.time = t - 86400L * (a.length() - i); f.seen = true; follows.add(f);
        }
        JSONObject fa = s.getJSONObject("free_area");
        freePrefixes = strs(fa.getJSONArray("prefixes"));
        versionName = s.getJSONObject("version").getString("name");
        versionNote = s.getJSONObject("version").optString("note");
        archives = ints(s.getJSONArray("archives"));
        recUsers = ints(s.getJSONArray("rec_users"));
        a = s.getJSONArray("keywords");
        for (int i = 0; i < a.length(); i++) keywords.put(a.getJSONArray(i).getString(0), a.getJSONArray(i).getInt(1));
        List<String> links = strs(s.getJSONArray("links")), scenes = strs(s.getJSONArray("scenes"));
        a = s.getJSONArray("books");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Book b = new Book();
            b.id = o.getInt("id"); b.uid = o.getInt("uid"); b.cls = o.getInt("bookclass"); b.browse = o.optInt("browse");
            b.title = o.getString("title"); b.second = o.optString("secondclass"); b.teamType = o.getString("team_type");
            b.isfree = o.getString("isfree"); b.summary = o.getString("summary"); b.extra = o.optString("extraname");
            b.intro = o.optString("introduction"); b.introAuthor = o.optString("introductionauthor");
            b.detail = buildText(strs(o.getJSONArray("text")), scenes, links, b.id);
            b.cover = "/static/cover/" + b.id + ".png";
            placeholders.put(b.cover, new int[]{rgb(o.optString("color", "777777")), 120, 160});
            books.put(b.id, b);
        }
        a = s.getJSONArray("topics");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Topic tp = new Topic();
            tp.id = o.getInt("id"); tp.editor = o.getInt("editor"); tp.title = o.getString("title"); tp.summary = o.getString("summary");
            tp.users = ints(o.getJSONArray("users")); tp.books = ints(o.getJSONArray("books")); tp.related = ints(o.getJSONArray("related"));
            tp.image = "/static/topic/" + tp.id + ".png";
            placeholders.put(tp.image, new int[]{rgb(o.optString("color", "999999")), 400, 100});
            topics.add(tp);
        }
        a = s.getJSONArray("ads");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Ad ad = new Ad(); ad.id = o.getInt("id"); ad.title = o.getString("title"); ad.href = o.getString("href");
            ad.image = "/static/ad/" + ad.id + ".png";
            placeholders.put(ad.image, new int[]{rgb(o.optString("color", "999999")), 480, 80});
            ads.add(ad);
        }
        loadArticles(s.getJSONArray("shidian"), shidian, "shidian", t);
        loadArticles(s.getJSONArray("help"), help, "help", t);
        placeholders.put("/static/shidian/logoz.jpg", new int[]{0x4a7c59, 96, 96});
        a = s.getJSONArray("posts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Post p = new Post();
            p.id = o.getInt("id"); p.uid = o.getInt("uid"); p.bid = o.optInt("bid"); p.rid = o.optInt("rid"); p.zid = o.optInt("zid");
            p.text = o.getString("text"); p.cdate = t - o.optLong("ago");
            posts.put(p.id, p); nextPost = Math.max(nextPost, p.id + 1);
            addMentions(p, true);
        }
        a = s.getJSONArray("messages");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Msg m = new Msg(); m.id = nextMsg++; m.from = o.getInt("from"); m.to = o.getInt("to");
            m.text = o.getString("text"); m.date = t - o.optLong("ago"); m.read = true; msgs.add(m);
        }
    }

    private void loadArticles(JSONArray a, List<Article> into, String kind, long t) throws org.json.JSONException {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Article ar = new Article();
            ar.id = o.getInt("id"); ar.editor = o.optInt("editor"); ar.title = o.getString("title");
            ar.subtitle = o.optString("subtitle"); ar.author = o.optString("author");
            ar.input = t - o.optLong("ago"); ar.update = ar.input + 3600; ar.body = strs(o.getJSONArray("body"));
            ar.pic = "/static/" + kind + "/" + ar.id + ".png";
            placeholders.put(ar.pic, new int[]{rgb(o.optString("color", "999999")), 160, 120});
            into.add(ar);
        }
    }

    /** A long reader text (about 6000 characters): twelve chapters whose paragraphs weave a book's
     *  own sentences, in a shuffled order fixed by the book id, with shared scene sentences. */
    static String buildText(List<String> own, List<String> scenes, List<String> links, int seed) {
        Random rnd = new Random(seed);
        StringBuilder sb = new StringBuilder();
        Deque<String> queue = new ArrayDeque<>();
        for (int c = 1; c <= 12; c++) {
            sb.append("第").append(cn(c)).append("章\n");
            for (int p = 0; p < 4; p++) {
                sb.append("\u3000\u3000").append(links.get(rnd.nextInt(links.size())));
                for (int k = 0; k < 3; k++) {
                    if (queue.isEmpty()) { List<String> l = new ArrayList<>(own); Collections.shuffle(l, rnd); queue.addAll(l); }
                    sb.append(queue.poll());
                    if (k == 1) sb.append(scenes.get(rnd.nextInt(scenes.size())));
                }
                sb.append('\n');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
    static String cn(int n) {
        String d = "零一二三四五六七八九";
        if (n < 10) return "" + d.charAt(n);
        return (n / 10 > 1 ? "" + d.charAt(n / 10) : "") + "十" + (n % 10 > 0 ? "" + d.charAt(n % 10) : "");
    }

    // ---------------------------------------------------------------- lookups and rules

    User user(String id) {
        try { return users.get(Integer.parseInt(id.trim())); } catch (RuntimeException e) { return null; }
    }
    User userByName(String name) {
        for (User u : users.values()) if (!name.isEmpty() && u.username.equals(name)) return u;
        return null;
    }
    User userByMobile(String m) {
        for (User u : users.values()) if (!m.isEmpty() && u.mobile.equals(m)) return u;
        return null;
    }
    User userByOpenid(String o) {
        for (User u : users.values()) if (!o.isEmpty() && u.openid.equals(o)) return u;
        return null;
    }
    User userByEmail(String e) {
        for (User u : users.values()) if (!e.isEmpty() && u.email.equalsIgnoreCase(e)) return u;
        return null;
    }
    Book book(String id) {
        try { return books.get(Integer.parseInt(id.trim())); } catch (RuntimeException e) { return null; }
    }

    boolean follows(int a, int b) {
        for (Follow f : follows) if (f.from == a && f.to == b) return true;
        return false;
    }
    /** Relation of a to b: "0" none, "1" a follows b, "2" both follow each other. */
    String rel(User a, int b) {
        if (a == null || !follows(a.id, b)) return "0";
        return follows(b, a.id) ? "2" : "1";
    }
    int fansCount(int u) { int n = 0; for (Follow f : follows) if (f.to == u) n++; return n; }
    int followingCount(int u) { int n = 0; for (Follow f : follows) if (f.from == u) n++; return n; }

    boolean inFreeArea(String mobile) {
        for (String p : freePrefixes) if (mobile != null && mobile.matches("1\\d{10}") && mobile.startsWith(p)) return true;
        return false;
    }
    boolean mayRead(User u, Book b) {
        return u != null && b != null && ("1".equals(b.isfree) || "1".equals(u.vip) || inFreeArea(u.mobile));
    }
    String penname(Book b) {
        User a = users.get(b.uid);
        return a == null ? "" : a.penname.isEmpty() ? a.username : a.penname;
    }

    /** Posts live (not deleted), newest first. */
    List<Post> livePosts(java.util.function.Predicate<Post> keep) {
        List<Post> l = new ArrayList<>();
        for (Post p : posts.values()) if (!p.deleted && keep.test(p)) l.add(p);
        l.sort((x, y) -> x.cdate != y.cdate ? Long.compare(y.cdate, x.cdate) : Integer.compare(y.id, x.id));
        return l;
    }
    int reposts(int id) { return livePosts(p -> p.rid == id || p.zid == id).size(); }

    /** Mentions: "@name" ended by ':' or ' ' (as the client's StringLink.getAT cuts them). */
    /** Holds a push for a push id (a user's BAIDU_MESSAGE registration); none without one. */
    void push(String pushId, String text) {
        if (!pushId.isEmpty()) pushes.computeIfAbsent(pushId, k -> new ArrayList<>()).add(text);
    }

    void addMentions(Post p, boolean read) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("@([^: ]*)").matcher(p.text);
        Set<Integer> done = new HashSet<>();
        while (m.find()) {
            String name = m.group(1).split("[：，,。\\s]", 2)[0];
            User u = userByName(name);
            if (u == null) u = userByName(m.group(1));
            if (u != null && u.id != p.uid && done.add(u.id)) {
                Mention x = new Mention(); x.post = p.id; x.user = u.id; x.read = read; mentions.add(x);
                if (!read) push(u.pushId, "mention");
            }
        }
    }

    String code() { return String.format("%06d", random.nextInt(1_000_000)); }

    // ---------------------------------------------------------------- images

    /** Keeps uploaded bytes under a new path "/static/" + prefix + n + ext (a new URL every time). */
    String saveImage(String prefix, byte[] data) {
        boolean jpg = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        String path = "/static/" + prefix + (nextImage++) + (jpg ? ".jpg" : ".png");
        images.put(path, data);
        return path;
    }
    byte[] image(String path) {
        byte[] b = images.get(path);
        if (b != null) return b;
        int[] ph = placeholders.get(path);
        if (ph == null) return null;
        BufferedImage img = new BufferedImage(ph[1], ph[2], BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < ph[2]; y++) for (int x = 0; x < ph[1]; x++) img.setRGB(x, y, ph[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        images.put(path, out.toByteArray());
        return images.get(path);
    }
}
