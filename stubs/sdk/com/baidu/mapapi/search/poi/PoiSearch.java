package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Baidu search SDK's PoiSearch. There is no search service: the places come from a
 * UTF-8 JSON file named by the system property {@code kdmoa.poi.file}, an array of
 * {@code {"name","province","address","latitude","longitude"}}. searchNearby keeps those whose name or
 * address contains the keyword and that lie within the radius of the centre, and reports them on the
 * main thread. No file, or no match, gives a RESULT_NOT_FOUND result.
 */
public class PoiSearch {
    public static final String PROP_POI_FILE = "kdmoa.poi.file";

    private OnGetPoiSearchResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        final PoiResult result = new PoiResult();
        String file = System.getProperty(PROP_POI_FILE);
        if (file != null && file.length() > 0) {
            try {
                JSONArray places = new JSONArray(readFile(new File(file)));
                for (int i = 0; i < places.length(); i++) {
                    JSONObject p = places.getJSONObject(i);
                    PoiInfo info = new PoiInfo();
                    info.name = p.optString("name");
                    info.province = p.optString("province");
                    info.address = p.optString("address");
                    info.location = new LatLng(p.optDouble("latitude"), p.optDouble("longitude"));
                    String key = option.keyword == null ? "" : option.keyword;
                    boolean matches = info.name.contains(key) || info.address.contains(key);
                    if (matches && (option.location == null
                            || DistanceUtil.getDistance(option.location, info.location) <= option.radius)) {
                        result.allPoi.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.error = result.allPoi.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /** Forgets the listener, so a result still pending reaches nobody. */
    public void destroy() {
        listener = null;
    }

    private static String readFile(File f) throws Exception {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
