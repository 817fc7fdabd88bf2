package carserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Stand-in for the car server, which can't be had here: it listens on loopback and answers the
 * app's JSON lines ({"sys_head":{"code","tid"},"body":{..}}, one a line) from a data file of trips
 * and the newest app version. A trip in the file gives its day relative to today ("day": 0 today,
 * -1 yesterday), its "start" (HH:mm), "minutes", "km" and "maxspd". Deletes last until it stops.
 */
public class CarServer {
    private final ServerSocket _socket;
    private final JSONObject _app;
    private final List<JSONObject> _trips = new ArrayList<JSONObject>();

    public CarServer(InputStream data, int port) throws IOException, JSONException {
        JSONObject root = new JSONObject(new String(data.readAllBytes(), StandardCharsets.UTF_8));
        _app = root.getJSONObject("app");
        JSONArray trips = root.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject t = trips.getJSONObject(i);
            String[] hm = t.getString("start").split(":");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, t.getInt("day"));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            c.set(Calendar.SECOND, 0);
            long bg = c.getTimeInMillis() / 1000;
            JSONObject trip = new JSONObject();
            trip.put("id", t.getString("id"));
            trip.put("bgtdt", bg);
            trip.put("edtdt", bg + t.getInt("minutes") * 60L);
            trip.put("times", t.getInt("minutes") * 60L);
            trip.put("trip", t.getDouble("km"));
            trip.put("maxspd", t.getInt("maxspd"));
            trip.put("start", t.getString("start"));
            _trips.add(trip);
        }
        _socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread() {
            public void run() {
                while (!_socket.isClosed()) {
                    try (Socket client = _socket.accept()) {
                        String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        OutputStream out = client.getOutputStream();
                        out.write((answer(line) + "\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    } catch (IOException e) {
                        if (!_socket.isClosed())
                            e.printStackTrace();
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return _socket.getLocalPort();
    }

    public void close() throws IOException {
        _socket.close();
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(seconds * 1000));
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    /**
     * HIS_DAY: the day totals of bgdt..eddt (yyyyMMdd); HIS_TRIP: the trips starting in
     * bgdt..eddt (seconds); HIS_DETAIL: the trip starting at bgtdt; HIS_DEL: deletes trip id;
     * APP_VER: the newest app version. sys_head.ret is 0, or 1 with a msg.
     */
    synchronized String answer(String line) {
        JSONObject rsp = new JSONObject();
        try {
            JSONObject req = new JSONObject(line);
            JSONObject head = req.getJSONObject("sys_head");
            JSONObject body = req.optJSONObject("body");
            if (body == null)
                body = new JSONObject();
            JSONObject out = new JSONObject();
            String msg = "";
            switch (head.optString("code")) {
                case "HIS_DAY": {
                    TreeMap<String, JSONObject> days = new TreeMap<String, JSONObject>();
                    for (JSONObject t : _trips) {
                        String d = day(t.getLong("bgtdt"));
                        if (d.compareTo(body.optString("bgdt")) < 0 || d.compareTo(body.optString("eddt")) > 0)
                            continue;
                        JSONObject row = days.get(d);
                        if (row == null) {
                            row = new JSONObject().put("txndate", d).put("times", 0L).put("miles", 0.0).put("maxspd", 0).put("trips", 0);
                            days.put(d, row);
                        }
                        row.put("times", row.getLong("times") + t.getLong("times"));
                        row.put("miles", round(row.getDouble("miles") + t.getDouble("trip")));
                        row.put("maxspd", Math.max(row.getInt("maxspd"), t.getInt("maxspd")));
                        row.put("trips", row.getInt("trips") + 1);
                        row.put("avgspd", round(row.getDouble("miles") * 3600 / row.getLong("times")));
                    }
                    out.put("rows", new JSONArray(days.values()));
                    break;
                }
                case "HIS_TRIP": {
                    JSONArray rows = new JSONArray();
                    for (JSONObject t : _trips) {
                        if (t.getLong("bgtdt") >= body.optLong("bgdt") && t.getLong("bgtdt") < body.optLong("eddt"))
                            rows.put(t);
                    }
                    out.put("rows", rows);
                    break;
                }
                case "HIS_DETAIL": {
                    for (JSONObject t : _trips) {
                        if (t.getLong("bgtdt") == body.optLong("bgtdt") && t.getLong("edtdt") == body.optLong("edtdt")) {
                            out.put("detail", new JSONObject(t.toString()).put("avgspd", round(t.getDouble("trip") * 3600 / t.getLong("times"))));
                        }
                    }
                    if (!out.has("detail"))
                        msg = "no such trip";
                    break;
                }
                case "HIS_DEL": {
                    JSONObject gone = null;
                    for (JSONObject t : _trips) {
                        if (t.getString("id").equals(body.optString("id")))
                            gone = t;
                    }
                    if (gone == null)
                        msg = "no such trip";
                    else
                        _trips.remove(gone);
                    out.put("id", body.optString("id"));
                    break;
                }
                case "APP_VER":
                    out = new JSONObject(_app.toString());
                    break;
                default:
                    msg = "unknown code";
            }
            head.put("ret", msg.isEmpty() ? 0 : 1);
            head.put("msg", msg);
            rsp.put("sys_head", head);
            rsp.put("body", out);
        } catch (JSONException | RuntimeException e) {
            try {
                rsp.put("sys_head", new JSONObject().put("ret", 1).put("msg", "bad request"));
            } catch (JSONException ignored) {
            }
        }
        return rsp.toString();
    }

    /**
     * java carserver.CarServer DATA_FILE PORT
     */
    public static void main(String[] args) throws Exception {
        CarServer server = new CarServer(new FileInputStream(args[0]), Integer.parseInt(args[1]));
        System.out.println("car server on port " + server.port());
        Thread.currentThread().join();
    }
}
