/*
 * Stand-in for the Baidu search SDK's GeoCoder (com.baidu.mapapi.search.geocode), replacing the
 * vendor's search library (not served; it asks the vendor's web service). A reverse geocode
 * answers the address of the nearest place in a small place table, the text file
 * stubs/com/baidu/places.txt (lines "latitude,longitude,address"; another file can be named with
 * the system property stub.places.file). No place table, or an empty one, gives a null address.
 * As with the SDK, the answer comes later through the main looper, to the listener set at that
 * time: the app sets its listener after asking, so the answer waits for a listener.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    public static final String PROP_PLACES_FILE = "stub.places.file";
    private static final String DEFAULT_PLACES_FILE = "stubs/com/baidu/places.txt";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ReverseGeoCodeResult> pending = new ArrayList<ReverseGeoCodeResult>();
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
        deliverPending();
    }

    /** Asks for the address of a point; returns false when the option has no point. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.getLocation() == null) {
            return false;
        }
        LatLng point = option.getLocation();
        synchronized (pending) {
            pending.add(new ReverseGeoCodeResult(nearestAddress(point), point));
        }
        deliverPending();
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        synchronized (pending) {
            pending.clear();
        }
    }

    private void deliverPending() {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener current = listener;
                if (current == null) {
                    return;
                }
                List<ReverseGeoCodeResult> results;
                synchronized (pending) {
                    results = new ArrayList<ReverseGeoCodeResult>(pending);
                    pending.clear();
                }
                for (ReverseGeoCodeResult result : results) {
                    current.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    /** Address of the place nearest to point, or null when the table has no place. */
    static String nearestAddress(LatLng point) {
        String best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] place : readPlaces()) {
            double lat = Double.parseDouble(place[0]);
            double lng = Double.parseDouble(place[1]);
            double distance = distanceMetres(point.latitude, point.longitude, lat, lng);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place[2];
            }
        }
        return best;
    }

    private static List<String[]> readPlaces() {
        List<String[]> places = new ArrayList<String[]>();
        File file = new File(System.getProperty(PROP_PLACES_FILE, DEFAULT_PLACES_FILE));
        if (!file.isFile()) {
            return places;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split(",", 3);
                if (parts.length < 3) {
                    continue;
                }
                try {
                    Double.parseDouble(parts[0].trim());
                    Double.parseDouble(parts[1].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                places.add(new String[]{parts[0].trim(), parts[1].trim(), parts[2].trim()});
            }
        } catch (IOException e) {
            // An unreadable table counts as an empty one.
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return places;
    }

    /** Great-circle distance in metres. */
    private static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000d;
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = Math.toRadians(lat2 - lat1);
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
