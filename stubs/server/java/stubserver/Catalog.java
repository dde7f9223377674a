/*
 * Part of the stand-in for the sticker server, which can't be had here (see StickerServer).
 * The server's content: read from stickerserver/data.json, with the pictures and zips made from it.
 */
package stubserver;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packages, stickers, categories, keywords, GIFs, promotion links and ad banners of data.json, and
 * the JSON objects the client parses for each of them. Every picture named in a reply is drawn
 * here at start and kept under its path below /img/.
 */
final class Catalog {

    /** Where the pictures are served: the plain HTTP listener of StickerServer. */
    static final String IMAGE_BASE = "http://api.example:8081/img/";

    private final Map<String, Object> data;
    private final Map<String, Map<String, Object>> packages = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> stickersByGuid = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> stickersByCode = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, String> packageOfSticker = new LinkedHashMap<String, String>();
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

    @SuppressWarnings("unchecked")
    Catalog(String json) {
        data = (Map<String, Object>) Json.parse(json);
        for (Map<String, Object> pkg : maps(data.get("packages"))) {
            String guid = str(pkg, "guid");
            packages.put(guid, pkg);
            Color cover = Images.color(str(pkg, "cover_color"));
            images.put(pkgPath(guid, "cover.png"), Images.png(240, 120, cover, "square"));
            images.put(pkgPath(guid, "recommend.png"), Images.png(320, 160, cover, "diamond"));
            images.put(pkgPath(guid, "chat_icon.png"), Images.png(48, 48, Images.color(str(pkg, "icon_color")), "circle"));
            images.put(pkgPath(guid, "author.png"), Images.png(48, 48, Images.color(str(pkg, "icon_color")), "square"));
            for (Map<String, Object> sticker : maps(pkg.get("stickers"))) {
                stickersByGuid.put(str(sticker, "guid"), sticker);
                stickersByCode.put(str(sticker, "code"), sticker);
                packageOfSticker.put(str(sticker, "guid"), guid);
                Color color = Images.color(str(sticker, "color"));
                String shape = str(sticker, "shape");
                images.put(mainImagePath(sticker, guid), isTrue(sticker, "animated")
                        ? Images.gif(120, 120, color, shape) : Images.png(120, 120, color, shape));
                images.put(pkgPath(guid, "thumb/" + str(sticker, "guid") + ".png"), Images.png(60, 60, color, shape));
            }
        }
        for (Map<String, Object> gif : maps(data.get("gifs"))) {
            String id = str(gif, "id");
            int w = num(gif, "width").intValue();
            int h = num(gif, "height").intValue();
            Color color = Images.color(str(gif, "color"));
            String shape = str(gif, "shape");
            boolean animated = isTrue(gif, "animated");
            String ext = animated ? ".gif" : ".png";
            images.put("/img/gif/" + id + ext, animated ? Images.gif(w, h, color, shape) : Images.png(w, h, color, shape));
            images.put("/img/gif/" + id + "_preview" + ext,
                    animated ? Images.gif(w / 2, h / 2, color, shape) : Images.png(w / 2, h / 2, color, shape));
            images.put("/img/gif/" + id + "_thumb.png", Images.png(w / 2, h / 2, color, shape));
        }
        for (Map<String, Object> promotion : maps(data.get("promotions"))) {
            images.put("/img/promo/" + str(promotion, "code") + ".png",
                    Images.png(48, 48, Images.color(str(promotion, "icon_color")), "circle"));
        }
    }

    /** data.json from the file named by -Dstub.data, or else from the class path. */
    static Catalog load() throws IOException {
        String file = System.getProperty("stub.data");
        InputStream in = file != null ? new FileInputStream(file)
                : Catalog.class.getResourceAsStream("/stickerserver/data.json");
        if (in == null) {
            throw new IOException("stickerserver/data.json is not on the class path (or set -Dstub.data)");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new Catalog(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    // ---- credentials and settings

    int tokenLifetime() {
        return num(data, "token_expires_in").intValue();
    }

    long categoryExpiresIn() {
        return num(data, "category_expires_in").longValue();
    }

    long keywordExpiresIn() {
        return num(data, "keyword_expires_in").longValue();
    }

    boolean isApp(String appId, String secret) {
        for (Map<String, Object> app : maps(data.get("apps"))) {
            if (str(app, "appid").equals(appId) && str(app, "secret").equals(secret)) {
                return true;
            }
        }
        return false;
    }

    Map<String, Object> platform(String platformId, String key) {
        for (Map<String, Object> platform : maps(data.get("platforms"))) {
            if (str(platform, "platform_id").equals(platformId) && str(platform, "n_key").equals(key)) {
                return platform;
            }
        }
        return null;
    }

    // ---- packages and stickers

    boolean hasPackage(String guid) {
        return packages.containsKey(guid);
    }

    /**
     * A package with the keys EmoticonPackage.fromJSON reads; its stickers under "emoticons" only
     * when full (detail and batch replies), not in the summaries inside categories and banners.
     */
    Map<String, Object> packageJson(String guid, boolean full) {
        Map<String, Object> pkg = packages.get(guid);
        if (pkg == null) {
            return null;
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("guid", guid);
        json.put("name", str(pkg, "name"));
        json.put("cover", url(pkgPath(guid, "cover.png")));
        json.put("chatIcon", url(pkgPath(guid, "chat_icon.png")));
        json.put("recommend_pic", url(pkgPath(guid, "recommend.png")));
        json.put("is_emoji", isTrue(pkg, "is_emoji"));
        json.put("description", pkg.get("description"));
        json.put("author_name", pkg.get("author"));
        json.put("author_avatar", pkg.get("author") == null ? null : url(pkgPath(guid, "author.png")));
        if (full) {
            List<Object> emoticons = new ArrayList<Object>();
            for (Map<String, Object> sticker : maps(pkg.get("stickers"))) {
                emoticons.add(emoticonJson(sticker));
            }
            json.put("emoticons", emoticons);
        }
        return json;
    }

    /** The Emoticon shape of the client's emoticon lookups ("thumbail" as it spells it). */
    Map<String, Object> emoticonJson(Map<String, Object> sticker) {
        String guid = str(sticker, "guid");
        String pkg = packageOfSticker.get(guid);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("guid", guid);
        json.put("emo_text", str(sticker, "text"));
        json.put("emo_code", str(sticker, "code"));
        json.put("thumbail", url(pkgPath(pkg, "thumb/" + guid + ".png")));
        json.put("main_image", url(mainImagePath(sticker, pkg)));
        List<Object> tags = new ArrayList<Object>();
        for (Object label : list(sticker.get("tags"))) {
            Map<String, Object> tag = new LinkedHashMap<String, Object>();
            tag.put("guid", "tag-" + label);
            tag.put("label", label);
            tags.add(tag);
        }
        json.put("tags", tags);
        json.put("package_id", pkg);
        json.put("is_emoji", isTrue(packages.get(pkg), "is_emoji"));
        return json;
    }

    Map<String, Object> stickerByCode(String code) {
        return stickersByCode.get(code);
    }

    /** Count and newest time of the packages marked "new", for the new-package badge. */
    Map<String, Object> newPackageTip() {
        int count = 0;
        long newest = 0;
        for (Map<String, Object> pkg : packages.values()) {
            if (isTrue(pkg, "new")) {
                count++;
                newest = Math.max(newest, num(pkg, "updated").longValue());
            }
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("newEmojiCount", count);
        json.put("newEmojiCountTimestamp", String.valueOf(newest));
        return json;
    }

    // ---- categories and banners

    List<Map<String, Object>> categories() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> category : maps(data.get("categories"))) {
            list.add(categoryJson(category));
        }
        return list;
    }

    Map<String, Object> category(String code) {
        for (Map<String, Object> category : maps(data.get("categories"))) {
            if (str(category, "code").equals(code)) {
                return categoryJson(category);
            }
        }
        return null;
    }

    private Map<String, Object> categoryJson(Map<String, Object> category) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("guid", str(category, "guid"));
        json.put("category_name", str(category, "name"));
        json.put("code", str(category, "code"));
        json.put("isActive", isTrue(category, "is_active"));
        if (category.get("region") != null) {
            json.put("region", str(category, "region"));
        }
        json.put("emoticion_packages", packageSummaries(category.get("packages")));
        return json;
    }

    Map<String, Object> adBanner(String code) {
        for (Map<String, Object> banner : maps(data.get("ad_banners"))) {
            if (str(banner, "code").equals(code)) {
                Map<String, Object> json = new LinkedHashMap<String, Object>();
                json.put("guid", str(banner, "guid"));
                json.put("banner_name", str(banner, "banner_name"));
                json.put("code", code);
                json.put("isActive", isTrue(banner, "is_active"));
                json.put("createtime", banner.get("createtime"));
                json.put("updatetime", banner.get("updatetime"));
                json.put("emoticion_packages", packageSummaries(banner.get("packages")));
                return json;
            }
        }
        return null;
    }

    private List<Object> packageSummaries(Object guids) {
        List<Object> list = new ArrayList<Object>();
        for (Object guid : list(guids)) {
            Map<String, Object> pkg = packageJson((String) guid, false);
            if (pkg != null) {
                list.add(pkg);
            }
        }
        return list;
    }

    // ---- keywords

    /**
     * keyword -> [[sticker guid, package guid, code, main image file name], ...] for the keywords
     * changed after the given time; the client builds the image URL as
     * IMAGE_BASE + package + "/mainicon/" + name.
     */
    Map<String, Object> keywordsSince(long since) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map<String, Object> keyword : maps(data.get("keywords"))) {
            if (num(keyword, "updated").longValue() <= since) {
                continue;
            }
            List<Object> entries = new ArrayList<Object>();
            for (Object guid : list(keyword.get("stickers"))) {
                Map<String, Object> sticker = stickersByGuid.get(guid);
                String pkg = packageOfSticker.get(guid);
                String main = mainImagePath(sticker, pkg);
                entries.add(new Object[]{guid, pkg, str(sticker, "code"), main.substring(main.lastIndexOf('/') + 1)});
            }
            map.put(str(keyword, "keyword"), entries);
        }
        return map;
    }

    // ---- GIFs

    /** The GIFs whose text holds the query (any case); all of them for null. */
    List<Map<String, Object>> gifs(String query, boolean trendingOnly) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> gif : maps(data.get("gifs"))) {
            if (trendingOnly && !isTrue(gif, "trending")) {
                continue;
            }
            if (query != null && !str(gif, "text").toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                continue;
            }
            list.add(gifJson(gif));
        }
        return list;
    }

    private Map<String, Object> gifJson(Map<String, Object> gif) {
        String id = str(gif, "id");
        boolean animated = isTrue(gif, "animated");
        String ext = animated ? ".gif" : ".png";
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("md5", id);
        json.put("text", str(gif, "text"));
        json.put("main", url("/img/gif/" + id + ext));
        json.put("gif_thumb", url("/img/gif/" + id + "_preview" + ext));
        json.put("thumb", url("/img/gif/" + id + "_thumb.png"));
        json.put("width", gif.get("width"));
        json.put("height", gif.get("height"));
        json.put("is_animated", animated ? 1 : 0);
        return json;
    }

    // ---- promotion links

    /** The promotion link of a sticker code or GIF id, or null. */
    Map<String, Object> promotion(String code) {
        for (Map<String, Object> promotion : maps(data.get("promotions"))) {
            if (str(promotion, "code").equals(code)) {
                Map<String, Object> json = new LinkedHashMap<String, Object>();
                json.put("code", code);
                json.put("link", str(promotion, "link"));
                json.put("link_type", str(promotion, "link_type"));
                json.put("tip", promotion.get("tip"));
                json.put("icon", url("/img/promo/" + code + ".png"));
                json.put("begin_time", promotion.get("begin_time"));
                json.put("end_time", promotion.get("end_time"));
                return json;
            }
        }
        return null;
    }

    // ---- files

    /** A picture by its path (starting with /img/), or null. */
    byte[] image(String path) {
        return images.get(path);
    }

    /**
     * The package's files in one zip, named as the client's per-file download names them:
     * title_keyboard_icon.png (the tab icon), THUMB_[sticker].png and IMAGE_[sticker].gif (the
     * main image, a PNG inside for a still sticker, as the per-file download stores it).
     * A package marked "damaged_zip" gets only the first half of its zip.
     */
    byte[] zip(String guid) throws IOException {
        Map<String, Object> pkg = packages.get(guid);
        if (pkg == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        addEntry(zip, "title_keyboard_icon.png", images.get(pkgPath(guid, "chat_icon.png")));
        for (Map<String, Object> sticker : maps(pkg.get("stickers"))) {
            String sguid = str(sticker, "guid");
            addEntry(zip, "THUMB_" + sguid + ".png", images.get(pkgPath(guid, "thumb/" + sguid + ".png")));
            addEntry(zip, "IMAGE_" + sguid + ".gif", images.get(mainImagePath(sticker, guid)));
        }
        zip.close();
        byte[] bytes = out.toByteArray();
        // A package marked "damaged_zip" stands for a transfer cut short: half its zip is served.
        return isTrue(pkg, "damaged_zip") ? java.util.Arrays.copyOf(bytes, bytes.length / 2) : bytes;
    }

    private static void addEntry(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    // ---- helpers

    private static String pkgPath(String pkg, String file) {
        return "/img/" + pkg + "/" + file;
    }

    private static String mainImagePath(Map<String, Object> sticker, String pkg) {
        return pkgPath(pkg, "mainicon/" + str(sticker, "guid") + (isTrue(sticker, "animated") ? ".gif" : ".png"));
    }

    private static String url(String path) {
        return IMAGE_BASE + path.substring("/img/".length());
    }

    static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    static Number num(Map<String, Object> map, String key) {
        return (Number) map.get(key);
    }

    static boolean isTrue(Map<String, Object> map, String key) {
        return Boolean.TRUE.equals(map.get(key));
    }

    static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object value) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Object item : list(value)) {
            list.add((Map<String, Object>) item);
        }
        return list;
    }
}
