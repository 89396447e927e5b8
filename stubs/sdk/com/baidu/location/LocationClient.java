package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient. There is no positioning: each start() posts one fix
 * to the registered listeners on the main thread, read from system properties (defaults in brackets):
 * kdmoa.location.lat [39.9087], kdmoa.location.lon [116.3975], kdmoa.location.province [北京市],
 * kdmoa.location.city [北京市], kdmoa.location.district [东城区], kdmoa.location.street [东长安街],
 * kdmoa.location.streetNumber [1号], kdmoa.location.describe [在天安门附近],
 * kdmoa.location.poi [天安门; several names separated by '|', empty for none].
 */
public class LocationClient {
    private static final String P = "kdmoa.location.";

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        final BDLocation loc = new BDLocation();
        loc.latitude = Double.parseDouble(System.getProperty(P + "lat", "39.9087"));
        loc.longitude = Double.parseDouble(System.getProperty(P + "lon", "116.3975"));
        if (option.needAddress) {
            loc.province = System.getProperty(P + "province", "北京市");
            loc.city = System.getProperty(P + "city", "北京市");
            loc.district = System.getProperty(P + "district", "东城区");
            loc.street = System.getProperty(P + "street", "东长安街");
            loc.streetNumber = System.getProperty(P + "streetNumber", "1号");
        }
        if (option.needLocationDescribe) {
            loc.locationDescribe = System.getProperty(P + "describe", "在天安门附近");
        }
        if (option.needLocationPoiList) {
            for (String name : System.getProperty(P + "poi", "天安门").split("\\|")) {
                if (name.length() > 0) {
                    loc.poiList.add(new Poi(name));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener l : new ArrayList<BDAbstractLocationListener>(listeners)) {
                    l.onReceiveLocation(loc);
                }
            }
        });
    }

    /** Drops a fix that start() posted and that has not reached the listeners yet. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
