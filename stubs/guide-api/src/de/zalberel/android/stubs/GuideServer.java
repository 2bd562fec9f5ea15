// Stand-in for the guide API and the outside hosts it serves: a local HTTP server that answers from data.json.
package de.zalberel.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Local stand-in for the guide API (guide-api.example/api/...), the offline packages, the image
 * hosts, the HAFAS trip planner and the Google directions service. The app reaches it as its http
 * proxy (http.proxyHost/http.proxyPort) and it answers by the host asked for, from a data file.
 */
public class GuideServer implements HttpHandler {
    private static final String API = "guide-api.example";
    private static final Set<String> IMAGE_HOSTS = new HashSet<>(Arrays.asList(
            "www.city-guide.example", "media.city-guide.example", "www.share-media.example"));
    private static final String WWW = "http://www.city-guide.example/";
    private static final String MEDIA = "http://media.city-guide.example/";
    private static final String OFFLINE = "http://" + API + "/offline/";
    private static final Map<String, String> EN_WORDS = new HashMap<>();

    static {
        String[] w = {"Mo", "Mon", "Di", "Tue", "Mi", "Wed", "Do", "Thu", "Fr", "Fri", "Sa", "Sat",
                "So", "Sun", "täglich", "daily", "frei", "free", "Spende", "donation"};
        for (int i = 0; i < w.length; i += 2) {
            EN_WORDS.put(w[i], w[i + 1]);
        }
    }

    private final Map<String, Object> data;
    private final List<Place> places = new ArrayList<>();
    private final Map<Long, Place> byId = new HashMap<>();
    private final Map<Long, String> quarters = new LinkedHashMap<>();
    private final Map<Long, Set<String>> likedBy = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> stamps = new HashMap<>();
    private final byte[] image;
    private HttpServer server;
    private ExecutorService executor;

    private static class Place {
        Map<String, Object> p;
        Map<String, Object> list;
        Map<String, Object> cat;
        int rank;
        long de;
        long en;
    }

    @SuppressWarnings("unchecked")
    public GuideServer(File dataFile) throws IOException {
        data = (Map<String, Object>)Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        for (Object q : l(data.get("quarters"))) {
            quarters.put(n(m(q).get("tid")), s(m(q).get("name")));
        }
        for (Object c : l(data.get("categories"))) {
            for (Object li : l(m(c).get("lists"))) {
                int rank = 0;
                for (Object o : l(m(li).get("places"))) {
                    Place p = new Place();
                    p.p = m(o);
                    p.list = m(li);
                    p.cat = m(c);
                    p.rank = ++rank;
                    p.de = n(l(p.p.get("vid")).get(0));
                    p.en = n(l(p.p.get("vid")).get(1));
                    places.add(p);
                    byId.put(p.de, p);
                    byId.put(p.en, p);
                }
            }
        }
        File dir = dataFile.getAbsoluteFile().getParentFile();
        image = Files.readAllBytes(new File(dir, s(data.get("image_file"))).toPath());
        File map = new File(dir, s(data.get("map_file")));
        files.put("berlin.mbtiles", Files.readAllBytes(map.toPath()));
        stamps.put("map", iso(map.lastModified()));
        stamps.put("data", iso(dataFile.lastModified()));
        for (String lang : new String[] {"de", "en"}) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put(lang + "_info.json", bytes(info(lang)));
            for (Object c : l(data.get("categories"))) {
                entries.put(lang + "_category_" + m(c).get("tid") + ".json", bytes(category(n(m(c).get("tid")), lang)));
                for (Object li : l(m(c).get("lists"))) {
                    entries.put(lang + "_list_" + m(li).get("tid") + ".json", bytes(list(n(m(li).get("tid")), lang)));
                }
            }
            files.put(lang + "_data.zip", zip(entries));
        }
        Map<String, byte[]> images = new LinkedHashMap<>();
        for (String url : imageUrls()) {
            if (url.startsWith(WWW)) {
                images.put(url.substring(WWW.length()), image);
            } else if (url.startsWith(MEDIA + "system/")) {
                images.put(url.substring(MEDIA.length()), image);
            }
        }
        files.put("images.zip", zip(images));
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "guide-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        GuideServer s = new GuideServer(new File(args.length > 0 ? args[0] : "stubs/guide-api/data.json"));
        System.out.println("Guide server on 127.0.0.1:" + s.start() + " (use it as http proxy)");
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            }
            String path = uri.getPath();
            Map<String, List<String>> q = query(uri.getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (IMAGE_HOSTS.contains(host) && path.matches("(?i).+\\.(png|jpe?g|gif)")) {
                send(ex, 200, "image/png", image);
                return;
            }
            Object json = null;
            if (path.endsWith("/trip") && (host.equals(API) || host.equals("demo.hafas.de"))) {
                json = trip(q);
            } else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/directions/json")) {
                json = directions(q);
            } else if (host.equals(API) && path.startsWith("/offline/") && files.containsKey(path.substring(9))) {
                send(ex, 200, "application/octet-stream", files.get(path.substring(9)));
                return;
            } else if (host.equals(API) && path.startsWith("/api/")) {
                json = api(path.substring(5), "en".equals(p(q, "lang")) ? "en" : "de", q, body);
            }
            if (json == null) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", bytes(json));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    private static Map<String, List<String>> query(String raw) throws IOException {
        Map<String, List<String>> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String k = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                    if (!q.containsKey(k)) {
                        q.put(k, new ArrayList<String>());
                    }
                    q.get(k).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static String p(Map<String, List<String>> q, String key) {
        return q.containsKey(key) ? q.get(key).get(0) : null;
    }

    // ---------------------------------------------------------------- guide API

    private synchronized Object api(String path, String lang, Map<String, List<String>> q, String body) {
        String[] parts = path.split("/");
        long id = parts.length == 2 && parts[1].matches("\\d+") ? Long.parseLong(parts[1]) : -1;
        switch (parts[0]) {
            case "info":
                return info(lang);
            case "quarter":
                Map<String, Object> qs = new LinkedHashMap<>();
                int w = 0;
                for (Map.Entry<Long, String> e : quarters.entrySet()) {
                    qs.put("" + e.getKey(), obj("tid", e.getKey(), "name", e.getValue(), "weight", w++));
                }
                return obj("data", qs);
            case "category":
                return category(id, lang);
            case "list":
                return list(id, lang);
            case "node":
                return byId.containsKey(id) ? obj("data", node(byId.get(id), lang)) : null;
            case "search":
            case "around":
            case "inspirations":
                return search(lang, q, parts[0].equals("search"));
            case "hotspots":
                return hotspots(lang);
            case "config":
                return config(lang);
            case "likes":
            case "like":
            case "unlike":
                return likes(parts[0], m(Json.parse(body)));
            case "register":
                Map<String, Object> reg = m(Json.parse(body));
                boolean ok = reg.get("token") != null && !s(reg.get("token")).isEmpty();
                if (ok) {
                    tokens.put(s(reg.get("uid")), s(reg.get("token")));
                }
                return obj("success", ok);
            default:
                return null;
        }
    }

    private Map<String, Object> info(String lang) {
        Map<String, Object> cats = new LinkedHashMap<>();
        for (Object c : l(data.get("categories"))) {
            cats.put(s(m(c).get("tid")), categoryJson(m(c), lang));
        }
        return obj("data", cats);
    }

    private Map<String, Object> category(long id, String lang) {
        for (Object o : l(data.get("categories"))) {
            Map<String, Object> c = m(o);
            if (n(c.get("tid")) == id) {
                Map<String, Object> lists = new LinkedHashMap<>();
                for (Object li : l(c.get("lists"))) {
                    lists.put(s(m(li).get("tid")), listJson(m(li), c, lang));
                }
                return obj("data", obj("category", categoryJson(c, lang), "lists", lists));
            }
        }
        return null;
    }

    private Map<String, Object> list(long id, String lang) {
        Map<String, Object> nodes = new LinkedHashMap<>();
        Place first = null;
        for (Place p : places) {
            if (n(p.list.get("tid")) == id) {
                first = first == null ? p : first;
                Map<String, Object> node = node(p, lang);
                nodes.put(s(node.get("vid")), node);
            }
        }
        return first == null ? null : obj("data", obj("list", listJson(first.list, first.cat, lang), "node", nodes));
    }

    private Object search(String lang, Map<String, List<String>> q, boolean facets) {
        String what = p(q, "q");
        String where = p(q, "loc_name");
        final double[] loc = p(q, "loc_lat") == null ? null
                : new double[] {Double.parseDouble(p(q, "loc_lat")), Double.parseDouble(p(q, "loc_lon"))};
        Map<String, Long> fq = new HashMap<>();
        if (q.containsKey("fq[]")) {
            for (String f : q.get("fq[]")) {
                fq.put(f.substring(0, f.indexOf(':')), Long.parseLong(f.substring(f.indexOf(':') + 1)));
            }
        }
        List<Place> hits = new ArrayList<>();
        for (Place p : places) {
            if ((what == null || fold(title(p, lang)).contains(fold(what)))
                    && (where == null || fold(quarterName(p)).contains(fold(where)))
                    && (!fq.containsKey("is_field_top10_location_category") || fq.get("is_field_top10_location_category") == n(p.cat.get("tid")))
                    && (!fq.containsKey("is_field_top10_location_quarter") || fq.get("is_field_top10_location_quarter") == n(p.p.get("q")))
                    && (loc == null || p(q, "loc_distance") == null || km(loc, geo(p)) <= Double.parseDouble(p(q, "loc_distance")))) {
                hits.add(p);
            }
        }
        if (loc != null) {
            Collections.sort(hits, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(km(loc, geo(a)), km(loc, geo(b)));
                }
            });
        }
        int start = p(q, "start") == null ? 0 : Integer.parseInt(p(q, "start"));
        int rows = p(q, "rows") == null ? 10 : Integer.parseInt(p(q, "rows"));
        List<Object> docs = new ArrayList<>();
        for (int i = start; i < Math.min(hits.size(), start + rows); i++) {
            docs.add(doc(hits.get(i), lang));
        }
        Map<String, Object> res = obj("response", obj("numFound", hits.size(), "start", start, "docs", docs));
        if (facets) {
            Map<String, Object> byCat = new LinkedHashMap<>();
            Map<String, Object> byQuarter = new LinkedHashMap<>();
            for (Object c : l(data.get("categories"))) {
                byCat.put(s(m(c).get("tid")), 0);
            }
            for (Long qid : quarters.keySet()) {
                byQuarter.put("" + qid, 0);
            }
            for (Place p : hits) {
                byCat.put(s(p.cat.get("tid")), (Integer)byCat.get(s(p.cat.get("tid"))) + 1);
                byQuarter.put(s(p.p.get("q")), (Integer)byQuarter.get(s(p.p.get("q"))) + 1);
            }
            res.put("facet_counts", obj("facet_fields", obj("is_field_top10_location_category", byCat,
                    "is_field_top10_location_quarter", byQuarter)));
        }
        return res;
    }

    private Object hotspots(String lang) {
        List<Place> liked = new ArrayList<>();
        for (Place p : places) {
            if (likeCount(p) > 0) {
                liked.add(p);
            }
        }
        Collections.sort(liked, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Long.compare(likeCount(b), likeCount(a));
            }
        });
        List<Object> nodes = new ArrayList<>();
        Map<String, Object> likes = new LinkedHashMap<>();
        for (Place p : liked.subList(0, Math.min(10, liked.size()))) {
            nodes.add(node(p, lang));
            likes.put("" + p.de, obj("likes", likeCount(p)));
        }
        return obj("data", obj("nodes", nodes, "likes", likes));
    }

    private Object likes(String action, Map<String, Object> req) {
        String device = s(req.get("device"));
        Map<String, Object> counts = new LinkedHashMap<>();
        for (Object o : l(req.get("node"))) {
            Place p = byId.get(n(o));
            if (p == null) {
                continue;
            }
            if (!likedBy.containsKey(p.de)) {
                likedBy.put(p.de, new HashSet<String>());
            }
            if (action.equals("like")) {
                likedBy.get(p.de).add(device);
            } else if (action.equals("unlike")) {
                likedBy.get(p.de).remove(device);
            }
            counts.put(s(o), obj("likes", likeCount(p), "liked", likedBy.get(p.de).contains(device)));
        }
        return action.equals("likes") ? obj("data", obj("likes_count", counts)) : obj("success", true);
    }

    private long likeCount(Place p) {
        return (p.p.containsKey("likes") ? n(p.p.get("likes")) : 0)
                + (likedBy.containsKey(p.de) ? likedBy.get(p.de).size() : 0);
    }

    private Object config(String lang) {
        List<Object> extras = new ArrayList<>();
        for (Object o : l(data.get("extra"))) {
            List<Object> t = l(m(o).get(lang));
            extras.add(obj("id", m(o).get("id"), "name", t.get(0), "title", t.get(1), "description", t.get(2),
                    "icon", m(o).get("icon"), "image", m(o).get("image")));
        }
        Map<String, Object> pages = new LinkedHashMap<>();
        for (Object o : l(data.get("info_pages"))) {
            List<Object> t = l(m(o).get(lang));
            pages.put("" + (pages.size() + 1), obj("title", t.get(0), "body", t.get(1)));
        }
        List<Object> packages = new ArrayList<>();
        packages.add(pkg("data", lang + "_data.zip", "data"));
        packages.add(pkg("images", "images.zip", "data"));
        packages.add(pkg("map", "berlin.mbtiles", "map"));
        return obj("data", obj("config", obj("app_version", 1,
                "vbb_base_url", "http://" + API + "/hafas/trip?accessId=local",
                "taxi_url", data.get("taxi_url"), "additional_categories", extras,
                "info_pages", pages, "offline_packages", packages)));
    }

    private Object pkg(String id, String file, String stamp) {
        return obj("id", id, "timestamp", stamps.get(stamp), "url", OFFLINE + file, "size", files.get(file).length);
    }

    // ---------------------------------------------------------------- JSON shapes

    private Map<String, Object> categoryJson(Map<String, Object> c, String lang) {
        List<Object> t = l(c.get(lang));
        return obj("tid", c.get("tid"), "name", t.get(0), "description", t.get(1),
                "weight", l(data.get("categories")).indexOf(c),
                "top10_category_share_url", WWW + lang + "/category/" + c.get("tid"),
                "field_top10_category_image", und(img(url(c.get("image")), t.get(0))),
                "field_app_icon", und(img(url(c.get("icon")), t.get(0))));
    }

    private Map<String, Object> listJson(Map<String, Object> li, Map<String, Object> c, String lang) {
        List<Object> t = l(li.get(lang));
        int weight = l(c.get("lists")).indexOf(li);
        Map<String, Object> j = obj("tid", li.get("tid"), "name", t.get(0), "description", t.get(1), "weight", weight,
                "top10_category_parent", und(obj("tid", c.get("tid"))),
                "field_top10_list_image", und(img(url(li.get("image")), t.get(0))),
                "field_top10_list_published", und(obj("value", 1)),
                "field_top10_list_promoted", und(obj("value", weight == 0 ? 1 : 0)),
                "top10_list_share_url", WWW + lang + "/list/" + li.get("tid"));
        for (int i = 1; i <= 4; i++) {
            j.put("top10_rating_label_" + i, und(obj("value", t.get(i + 1))));
        }
        return j;
    }

    private Map<String, Object> node(Place pl, String lang) {
        Map<String, Object> p = pl.p;
        boolean en = lang.equals("en");
        String title = title(pl, lang);
        String body = s(p.get(lang));
        String text = body.replaceAll("<[^>]*>", "");
        List<Object> imgs = new ArrayList<>();
        for (Object o : l(p.get("img"))) {
            imgs.add(img(url(o), title));
        }
        Map<String, Object> j = obj("vid", en ? pl.en : pl.de, "nid", en ? pl.en : pl.de, "tnid", en ? pl.de : pl.en,
                "language", lang, "title", title, "top10_rank", pl.rank,
                "top10_location_share_url", WWW + lang + "/node/" + (en ? pl.en : pl.de),
                "body", und(obj("value", body)),
                "field_top10_seo_page_description", und(obj("value", text.substring(0, text.indexOf('.') + 1))),
                "field_top10_location_address", und(obj("value", p.get("addr"))),
                "field_top10_location_phone", und(obj("value", p.get("tel"))),
                "field_top10_location_email", und(obj("value", p.get("mail"))),
                "field_top10_location_www", und(obj("value", p.get("www"))),
                "field_top10_location_rating", und(obj("value", p.get("rating"))));
        for (int i = 1; i <= 4; i++) {
            j.put("field_top10_location_rating_" + i, und(obj("value", l(p.get("r")).get(i - 1))));
        }
        j.put("list_related", listJson(pl.list, pl.cat, lang));
        j.put("field_top10_location_lists", und(obj("tid", pl.list.get("tid"))));
        j.put("field_geoloc", und(obj("lat", geo(pl)[0], "lon", geo(pl)[1])));
        j.put("field_top10_location_category", und(obj("tid", pl.cat.get("tid"))));
        j.put("field_top10_location_quarter", und(obj("tid", p.get("q"))));
        j.put("field_top10_location_image", obj("und", imgs));
        j.put("field_top10_location_image_main", und(imgs.get(0)));
        if (p.containsKey("price")) {
            j.put("field_top10_location_infos_l", und(obj("value", en ? "Price" : "Preis")));
            j.put("field_top10_location_infos_v", und(obj("value", word(s(p.get("price")), en))));
        }
        List<Object> hl = new ArrayList<>();
        List<Object> hv = new ArrayList<>();
        for (Object h : l(p.get("hours"))) {
            hl.add(obj("value", word(s(l(h).get(0)), en)));
            hv.add(obj("value", s(l(h).get(1))));
        }
        j.put("field_top10_location_op_hours_l", obj("und", hl));
        j.put("field_top10_location_op_hours_v", obj("und", hv));
        if (p.containsKey("booking")) {
            Map<String, Object> b = m(p.get("booking"));
            List<Object> t = l(b.get(lang));
            j.put("field_sponsored_link_integration", und(obj("node", obj("title", t.get(0),
                    "field_beschreibung", und(obj("value", t.get(1))),
                    "field_logo", und(img(url("booking/partner-logo.png"), t.get(0))),
                    "field_link", und(obj("url", b.get("url")))))));
        }
        return j;
    }

    private Map<String, Object> doc(Place p, String lang) {
        List<Object> t = l(p.list.get(lang));
        return obj("item_id", lang.equals("en") ? p.en : p.de, "tm_title", Arrays.asList(title(p, lang)),
                "fs_field_top10_location_rating", p.p.get("rating"),
                "tm_field_top10_location_category$name", Arrays.asList(l(p.cat.get(lang)).get(0)),
                "is_field_top10_location_category", p.cat.get("tid"),
                "tm_field_top10_location_quarter$name", Arrays.asList(quarterName(p)),
                "is_field_top10_location_quarter", p.p.get("q"),
                "tm_field_top10_location_lists$name", Arrays.asList(t.get(0)),
                "tm_field_top10_location_image_main$file$url", Arrays.asList(url(l(p.p.get("img")).get(0))),
                "locs_field_geoloc$latlon", geo(p)[0] + "," + geo(p)[1]);
    }

    private List<String> imageUrls() {
        Set<String> urls = new LinkedHashSet<>();
        urls.add(url("booking/partner-logo.png"));
        for (Object o : l(data.get("extra"))) {
            urls.add(s(m(o).get("icon")));
            urls.add(s(m(o).get("image")));
        }
        for (Object c : l(data.get("categories"))) {
            urls.add(url(m(c).get("image")));
            urls.add(url(m(c).get("icon")));
            for (Object li : l(m(c).get("lists"))) {
                urls.add(url(m(li).get("image")));
            }
        }
        for (Place p : places) {
            for (Object o : l(p.p.get("img"))) {
                urls.add(url(o));
            }
        }
        return new ArrayList<>(urls);
    }

    // ---------------------------------------------------------------- trip planner and directions

    private Object trip(Map<String, List<String>> q) {
        // In this stub, trips are made up, unlike the HAFAS trip service, which plans from
        // timetable data. The stop nearest each end is joined by one shared line or through one
        // transfer stop. Departures fall on a fixed grid of every 5 minutes for U lines and every
        // 10 for others. Ride times come from straight-line distance and a fixed speed per
        // category, and ServiceDays is always empty. Query parameters other than the coordinates,
        // date and time are ignored.
        double[] from = {Double.parseDouble(p(q, "originCoordLat")), Double.parseDouble(p(q, "originCoordLong"))};
        double[] to = {Double.parseDouble(p(q, "destCoordLat")), Double.parseDouble(p(q, "destCoordLong"))};
        LocalDateTime time = LocalDateTime.parse(p(q, "date") + "T" + p(q, "time"));
        Map<String, Object> a = nearestStop(from);
        Map<String, Object> b = nearestStop(to);
        List<Object[]> rides = new ArrayList<>();
        // Ends under 1.2 km apart, or sharing the same nearest stop, get no ride: the loop below
        // then builds a single trip that only walks.
        if (km(from, to) > 1.2 && a != b) {
            String direct = commonLine(a, b);
            if (direct != null) {
                rides.add(new Object[] {a, b, direct});
            } else {
                Map<String, Object> best = null;
                for (Object o : l(data.get("stops"))) {
                    Map<String, Object> c = m(o);
                    if (c != a && c != b && commonLine(a, c) != null && commonLine(c, b) != null
                            && (best == null || km(geo(a), geo(c)) + km(geo(c), geo(b)) < km(geo(a), geo(best)) + km(geo(best), geo(b)))) {
                        best = c;
                    }
                }
                if (best != null) {
                    rides.add(new Object[] {a, best, commonLine(a, best)});
                    rides.add(new Object[] {best, b, commonLine(best, b)});
                }
            }
        }
        List<Object> trips = new ArrayList<>();
        for (int k = 0; k < (rides.isEmpty() ? 1 : 4); k++) {
            List<Object> legs = new ArrayList<>();
            Map<String, Object> at = place(from);
            LocalDateTime t = time;
            for (Object[] r : rides) {
                Map<String, Object> stop = m(r[0]);
                int walk = km(geo(at), geo(stop)) < 0.03 ? 0 : walkMinutes(geo(at), geo(stop));
                String line = s(r[2]);
                String cat = s(m(data.get("lines")).get(line));
                int headway = cat.equals("U") ? 5 : 10;
                // Each line and stop pair gets a fixed minute offset within its headway, and dep
                // is rounded up to the next grid minute. For example, a U line with offset 2 runs
                // at :02, :07 and so on, so a dep of 10:04 gives (604 − 2) % 5 = 2 and moves on 3
                // minutes to 10:07.
                int offset = Math.abs((line + stop.get("name")).hashCode()) % headway;
                LocalDateTime dep = t.plusMinutes(walk + (legs.isEmpty() ? 0 : 1));
                int mod = ((dep.getHour() * 60 + dep.getMinute() - offset) % headway + headway) % headway;
                dep = dep.plusMinutes(mod == 0 ? 0 : headway - mod);
                if (walk > 0) {
                    legs.add(leg("WALK", null, null, at, dep.minusMinutes(walk), stop, dep));
                }
                Map<String, Object> end = m(r[1]);
                double speed = cat.equals("S") ? 40 : cat.equals("U") ? 31 : cat.endsWith("T") ? 18 : 15;
                LocalDateTime arr = dep.plusMinutes(1 + (long)Math.ceil(km(geo(stop), geo(end)) * 1.3 / speed * 60));
                legs.add(leg("JNY", cat, line, stop, dep, end, arr));
                at = end;
                t = arr;
            }
            Map<String, Object> dest = place(to);
            legs.add(leg("WALK", null, null, at, t, dest, t.plusMinutes(walkMinutes(geo(at), to))));
            trips.add(obj("ServiceDays", new ArrayList<Object>(), "LegList", obj("Leg", legs)));
            // The next trip is planned from one minute after the previous trip's first leg starts.
            // Its first departure is therefore always later than the one before.
            time = LocalDateTime.parse(s(m(m(legs.get(0)).get("Origin")).get("date")) + "T"
                    + s(m(m(legs.get(0)).get("Origin")).get("time"))).plusMinutes(1);
        }
        return obj("Trip", trips);
    }

    private Map<String, Object> leg(String type, String cat, String line, Map<String, Object> from, LocalDateTime dep,
            Map<String, Object> to, LocalDateTime arr) {
        Map<String, Object> j = obj("type", type);
        if (line != null) {
            j.put("category", cat);
            j.put("name", line);
        } else {
            j.put("dist", Math.round(km(geo(from), geo(to)) * 1250));
        }
        j.put("Origin", stopJson(from, dep));
        j.put("Destination", stopJson(to, arr));
        return j;
    }

    private static Map<String, Object> stopJson(Map<String, Object> stop, LocalDateTime t) {
        return obj("name", stop.get("name"), "lat", geo(stop)[0], "lon", geo(stop)[1],
                "date", t.toLocalDate().toString(), "time", t.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
    }

    private Map<String, Object> nearestStop(double[] g) {
        Map<String, Object> best = null;
        for (Object o : l(data.get("stops"))) {
            if (best == null || km(g, geo(m(o))) < km(g, geo(best))) {
                best = m(o);
            }
        }
        return best;
    }

    /** A named point for a coordinate: the place there, or the coordinate itself. */
    private Map<String, Object> place(double[] g) {
        String name = String.format(Locale.ROOT, "%.5f, %.5f", g[0], g[1]);
        for (Place p : places) {
            if (km(g, geo(p)) < 0.06) {
                name = s(p.p.get("name"));
            }
        }
        return obj("name", name, "geo", Arrays.asList((Object)g[0], g[1]));
    }

    private static String commonLine(Map<String, Object> a, Map<String, Object> b) {
        for (Object line : l(a.get("lines"))) {
            if (l(b.get("lines")).contains(line)) {
                return s(line);
            }
        }
        return null;
    }

    private static int walkMinutes(double[] a, double[] b) {
        return Math.max(1, (int)Math.ceil(km(a, b) * 1.25 / 4.8 * 60));
    }

    private Object directions(Map<String, List<String>> q) {
        // In this stub, the single route is an L-shaped line, unlike the Google Directions
        // service, which routes along roads for the requested mode. Points 0 to 5 move only in
        // latitude from origin to destination, and points 6 to 10 move only in longitude. The
        // distance is the length of those two straight pieces. Origin and destination must be
        // lat,lng pairs here, while the real service also accepts addresses. Mode only becomes the
        // summary, status is always OK, and no duration or steps are returned.
        String[] o = p(q, "origin").split(",");
        String[] d = p(q, "destination").split(",");
        double[] a = {Double.parseDouble(o[0]), Double.parseDouble(o[1])};
        double[] b = {Double.parseDouble(d[0]), Double.parseDouble(d[1])};
        StringBuilder enc = new StringBuilder();
        long[] last = {0, 0};
        for (int i = 0; i <= 10; i++) {
            double f = Math.min(1, i / 5.0);
            double g = Math.max(0, i / 5.0 - 1);
            long[] pt = {Math.round((a[0] + (b[0] - a[0]) * f) * 1e5), Math.round((a[1] + (b[1] - a[1]) * g) * 1e5)};
            for (int k = 0; k < 2; k++) {
                long v = pt[k] - last[k];
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    enc.append((char)((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                enc.append((char)(v + 63));
            }
            last = pt;
        }
        double meters = (km(a, new double[] {b[0], a[1]}) + km(new double[] {b[0], a[1]}, b)) * 1000;
        return obj("status", "OK", "routes", Arrays.asList((Object)obj("summary", p(q, "mode"),
                "legs", Arrays.asList((Object)obj("distance", obj("value", Math.round(meters)))),
                "overview_polyline", obj("points", enc.toString()))));
    }

    // ---------------------------------------------------------------- helpers

    private String title(Place p, String lang) {
        return s(p.p.get(lang.equals("en") && p.p.containsKey("name_en") ? "name_en" : "name"));
    }

    private String quarterName(Place p) {
        String name = quarters.get(n(p.p.get("q")));
        return name == null ? "" : name;
    }

    private static String fold(String text) {
        return Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private String url(Object path) {
        return s(path).startsWith("http") ? s(path) : s(data.get("image_base")) + path;
    }

    private static String word(String text, boolean en) {
        if (!en) {
            return text;
        }
        StringBuilder b = new StringBuilder();
        for (String w : text.split("-")) {
            b.append(b.length() > 0 ? "-" : "").append(EN_WORDS.containsKey(w) ? EN_WORDS.get(w) : w);
        }
        return b.toString();
    }

    private static double[] geo(Place p) {
        return geo(p.p);
    }

    private static double[] geo(Map<String, Object> o) {
        List<Object> g = l(o.get("geo"));
        return new double[] {((Number)g.get(0)).doubleValue(), ((Number)g.get(1)).doubleValue()};
    }

    private static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String)kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> und(Object item) {
        return obj("und", Arrays.asList(item));
    }

    private static Map<String, Object> img(String url, Object title) {
        return obj("url", url, "title", title, "alt", title);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> m(Object o) {
        return (Map<String, Object>)o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> l(Object o) {
        return o == null ? new ArrayList<Object>() : (List<Object>)o;
    }

    private static String s(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private static long n(Object o) {
        return o instanceof Number ? ((Number)o).longValue() : Long.parseLong(String.valueOf(o));
    }

    private static String iso(long millis) {
        return Instant.ofEpochMilli(millis / 1000 * 1000).toString();
    }

    private static byte[] bytes(Object json) {
        return Json.write(json).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            zip.putNextEntry(new ZipEntry(e.getKey()));
            zip.write(e.getValue());
            zip.closeEntry();
        }
        zip.close();
        return out.toByteArray();
    }
}
