/*
 * Stand-in for the maps web API's place search (Places autocomplete), started by the tests on loopback.
 * It answers GET place/autocomplete/json?key=&types=&input= from the places a test gave it (addPlace):
 * every place whose name or address holds each typed word, as predictions with the fields the app
 * reads (description = the address, structured_formatting.main_text = the name); none matching gives
 * status ZERO_RESULTS and no predictions, a request without a key REQUEST_DENIED. Unknown paths answer 404.
 *
 * Point the app at it with System.setProperty("itk.maps.url", places.url()) (Constants.MAPS_URL_SETTING).
 */
package com.dalvaza.installer.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesStandIn {
    private final MockWebServer server = new MockWebServer();
    private final List<String[]> places = new ArrayList<>();

    public PlacesStandIn() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (PlacesStandIn.this) {
                    return answer(request.getRequestUrl());
                }
            }
        });
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Base URL ending in "/", for the "itk.maps.url" system property. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Sets the system property the app reads its maps address from. */
    public void pointAppAtThis() {
        System.setProperty("itk.maps.url", url());
    }

    /** A place the search can find: its name (e.g. a town) and its full address. */
    public synchronized void addPlace(String name, String address) {
        places.add(new String[]{name, address});
    }

    private MockResponse answer(HttpUrl url) {
        if (url == null || !url.encodedPath().endsWith("/place/autocomplete/json")) return StandInHttp.message(404, "not found");
        JsonObject body = new JsonObject();
        JsonArray predictions = new JsonArray();
        String key = url.queryParameter("key");
        if (key == null || key.isEmpty()) {
            body.addProperty("status", "REQUEST_DENIED");
            body.add("predictions", predictions);
            return StandInHttp.json(200, body);
        }
        String input = String.valueOf(url.queryParameter("input")).trim().toLowerCase(Locale.ROOT);
        for (String[] place : places) {
            String text = (place[0] + " " + place[1]).toLowerCase(Locale.ROOT);
            boolean all = !input.isEmpty();
            for (String word : input.split("[\\s,]+")) all &= text.contains(word);
            if (!all) continue;
            JsonObject prediction = new JsonObject();
            prediction.addProperty("description", place[1]);
            JsonObject formatting = new JsonObject();
            formatting.addProperty("main_text", place[0]);
            prediction.add("structured_formatting", formatting);
            predictions.add(prediction);
        }
        body.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        body.add("predictions", predictions);
        return StandInHttp.json(200, body);
    }
}
