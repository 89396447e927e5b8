// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's state: each data file data/&lt;name&gt;.json (UTF-8) is read once into a mutable fastjson
 * tree that handlers read and change; nothing is written back. "${server}" in a file stands for the
 * server's base URL (http://127.0.0.1:&lt;port&gt;/interface/).
 */
public class OaData {

    private final File dir;
    private final String baseUrl;
    private final Map<String, Object> trees = new HashMap<String, Object>();

    public OaData(File dir, String baseUrl) {
        this.dir = dir;
        this.baseUrl = baseUrl;
    }

    public File getDir() {
        return dir;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** data/&lt;name&gt;.json as an array; an empty one (kept) when the file does not exist. */
    public synchronized JSONArray list(String name) {
        Object tree = tree(name);
        if (tree == null) {
            tree = new JSONArray();
            trees.put(name, tree);
        }
        return (JSONArray) tree;
    }

    /** data/&lt;name&gt;.json as an object; an empty one (kept) when the file does not exist. */
    public synchronized JSONObject object(String name) {
        Object tree = tree(name);
        if (tree == null) {
            tree = new JSONObject(true);
            trees.put(name, tree);
        }
        return (JSONObject) tree;
    }

    /** A file under data/web/, or null when there is none (or the path leaves data/web/). */
    public File webFile(String path) throws IOException {
        File root = new File(dir, "web").getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
            return null;
        }
        return f;
    }

    private Object tree(String name) {
        if (trees.containsKey(name)) {
            return trees.get(name);
        }
        File f = new File(dir, name + ".json");
        if (!f.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(f);
            String text;
            try {
                text = new String(Wire.readAll(in), Wire.UTF8);
            } finally {
                in.close();
            }
            Object tree = JSON.parse(text.replace("${server}", baseUrl), Feature.OrderedField);
            trees.put(name, tree);
            return tree;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
    }
}
