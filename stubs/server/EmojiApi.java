/* Part of the stand-in (see AppServer): the emoji store's own server, which the store's requests reach unsigned (Auth.OPEN). */
package server;

import static server.AppServer.Auth.OPEN;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The packages of the data file's "emoji_packages" (PackageManager2's sync, DownloadManager's download). Their
 * pictures are served under /images/bqmm/: the cover <guid>_cover.png, each emoji's picture <guid>.gif and
 * thumbnail <guid>_thumb.png. Every answer's data carries the server's time as "timestamp".
 */
final class EmojiApi {
    private EmojiApi() {
    }

    static void register() {
        route("/bqmm/category/detail", OPEN, EmojiApi::categories);
        route("/bqmm/package/detail", OPEN, EmojiApi::details);
    }

    /** app_id -> data {categories [{name, packages [{guid, name, cover}]}]}: the packages by category, in data-file order */
    @SuppressWarnings("unchecked")
    static Map<String, Object> categories(AppServer.Req r) {
        if (r.p("app_id").isEmpty()) return fail("缺少 app_id");
        Map<String, List<Object>> byName = new LinkedHashMap<>();
        for (Object o : r.store.emojiPackages) {
            Map<String, Object> p = (Map<String, Object>) o;
            byName.computeIfAbsent(Store.str(p.get("category")), k -> new ArrayList<>()).add(summary(r, p));
        }
        List<Object> categories = new ArrayList<>();
        byName.forEach((name, packages) -> categories.add(map("name", name, "packages", packages)));
        return ok(map("timestamp", System.currentTimeMillis(), "categories", categories));
    }

    /** app_id, guids (joined with "$") -> data {packages [{guid, name, cover, emojis [{guid, code, text, thumbnail, mainImage}]}]}; unknown guids are left out */
    @SuppressWarnings("unchecked")
    static Map<String, Object> details(AppServer.Req r) {
        if (r.p("app_id").isEmpty()) return fail("缺少 app_id");
        List<String> guids = Arrays.asList(r.p("guids").split("\\$"));
        List<Object> packages = new ArrayList<>();
        for (Object o : r.store.emojiPackages) {
            Map<String, Object> p = (Map<String, Object>) o;
            if (!guids.contains(Store.str(p.get("guid")))) continue;
            Map<String, Object> detail = summary(r, p);
            List<Object> emojis = new ArrayList<>();
            for (Object e : Store.list(p.get("emojis"))) {
                Map<String, Object> emoji = new LinkedHashMap<>((Map<String, Object>) e);
                String path = AppServer.IMAGES + "bqmm/" + emoji.get("guid");
                emoji.put("thumbnail", r.url(path + "_thumb.png"));
                emoji.put("mainImage", r.url(path + ".gif"));
                emojis.add(emoji);
            }
            detail.put("emojis", emojis);
            packages.add(detail);
        }
        return ok(map("timestamp", System.currentTimeMillis(), "packages", packages));
    }

    private static Map<String, Object> summary(AppServer.Req r, Map<String, Object> p) {
        return map("guid", p.get("guid"), "name", p.get("name"), "cover", r.url(AppServer.IMAGES + "bqmm/" + p.get("guid") + "_cover.png"));
    }
}
