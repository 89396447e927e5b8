// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The web app's search lists (outside mobile.do), asked with a form {keywords, pagesize, pageindex}:
 * {@code search/<list>} answers the search-list screen (NewQuerySelectActivity: searchType, nativeTitle,
 * advancedQueryUrl, itemUrl, layout, totle, data), {@code select/<list>} a page's search dialog
 * (QuerySelectActivity: total, rows); both give one page of the rows whose searched fields contain the
 * keywords. {@code search/<list>/item?id=<id>} shows one row as a page (the list's itemUrl).
 * <p>
 * Data: search_lists.json, {"&lt;list&gt;": {nativeTitle, searchType, advancedQueryUrl, itemUrl, layout,
 * "search": [the fields searched], "rows": [{"id", ...}]}}.
 */
public class WebModule implements OaModule {

    private final OaServer server;
    private final OaData data;

    public WebModule(OaServer server) {
        this.server = server;
        this.data = server.getData();
    }

    @Override
    public void register(Registry r) {
        server.serve("search/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serveList(ex, true);
            }
        });
        server.serve("select/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serveList(ex, false);
            }
        });
    }

    private void serveList(HttpExchange ex, boolean searchList) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> form = Wire.form(new String(Wire.readAll(ex.getRequestBody()), Wire.UTF8));
        String type = "application/json;charset=UTF-8";
        String reply;
        synchronized (server) { // beside the mobile.do handlers
            JSONObject list = data.object("search_lists").getJSONObject(path[3]);
            if (list != null && path.length > 4 && "item".equals(path[4])) {
                type = "text/html;charset=UTF-8";
                JSONObject row = row(list, query == null ? null : Wire.form(query).get("id"));
                reply = row == null ? null : page(list, row);
            } else {
                reply = list == null ? null : page(list, form, searchList).toJSONString();
            }
        }
        if (reply == null) {
            OaServer.send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(Wire.UTF8));
        } else {
            OaServer.send(ex, 200, type, reply.getBytes(Wire.UTF8));
        }
    }

    /** One page of the rows that hold the keywords, in the form the asking screen reads. */
    private static JSONObject page(JSONObject list, Map<String, String> form, boolean searchList) {
        String keywords = form.containsKey("keywords") ? form.get("keywords").trim().toLowerCase() : "";
        int size = Math.max(1, Integer.parseInt(form.getOrDefault("pagesize", "10")));
        int index = Math.max(1, Integer.parseInt(form.getOrDefault("pageindex", "1")));
        JSONArray found = new JSONArray();
        for (Object o : list.getJSONArray("rows")) {
            JSONObject row = (JSONObject) o;
            for (Object field : list.getJSONArray("search")) {
                if (String.valueOf(row.get(field)).toLowerCase().contains(keywords)) {
                    found.add(row);
                    break;
                }
            }
        }
        JSONArray page = new JSONArray();
        for (int i = (index - 1) * size; i < found.size() && i < index * size; i++) {
            page.add(found.get(i));
        }
        JSONObject reply = new JSONObject(true);
        if (searchList) {
            for (String key : new String[] {"searchType", "nativeTitle", "advancedQueryUrl", "itemUrl", "layout"}) {
                reply.put(key, list.get(key));
            }
            reply.put("totle", found.size());
            reply.put("data", page);
        } else {
            reply.put("total", found.size());
            reply.put("rows", page);
        }
        return reply;
    }

    private static JSONObject row(JSONObject list, String id) {
        for (Object o : list.getJSONArray("rows")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The row as a page: each label of the list's layout with its field's value. */
    private static String page(JSONObject list, JSONObject row) {
        List<Object> pairs = new ArrayList<Object>();
        for (Object o : list.getJSONArray("layout")) {
            for (String half : new String[] {"left", "right"}) {
                JSONObject cell = ((JSONObject) o).getJSONObject(half);
                if (cell != null) {
                    pairs.add(cell.getJSONObject("label").getString("labelValue"));
                    pairs.add(row.get(cell.getJSONObject("field").getString("fieldKey")));
                }
            }
        }
        return OaServer.page(list.getString("nativeTitle"), pairs.toArray());
    }
}
