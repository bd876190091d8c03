/*
 * Stand-in for the web servers that the libraries call on their *.example hosts, which are not to
 * be had here: the GF charge list (POST billinglist.aspx), MyCard's item list (itemlist.php), its
 * payment services (GetServiceListSv.aspx) and its store-point address (mUrl.aspx). start serves
 * them on this machine and points every http and https address at it; it sees the path and query,
 * not the host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingServers {
  private static final String PORT = "standin.billingServers.port";
  private static final String DOWN = "standin.billingServers.down";

  /** The charge lists of the GF games it knows, in NT$; a test may take one away. */
  public static final Map<String, int[]> GF_GAMES = new HashMap<String, int[]>(Map.of("cat", new int[] {50, 150, 300}));

  /** The item lists of the MyCard games it knows, in NT$. */
  private static final Map<String, int[]> MYCARD_GAMES =
      Map.of("0", new int[] {150, 300, 500}, "SW", new int[] {50, 1000});

  /** Starts the servers once a JVM; each Robolectric sandbox reads the port anew. */
  public static synchronized void start() throws IOException {
    if (System.getProperty(PORT) != null) {
      return;
    }
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", BillingServers::handle);
    server.start();
    System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
    final URL jdkHttp = new URL("http://127.0.0.1/");
    URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL u) throws IOException {
        if (Boolean.getBoolean(DOWN)) {
          throw new ConnectException("Connection refused: " + u);
        }
        return new URL(jdkHttp, "http://127.0.0.1:" + System.getProperty(PORT) + u.getFile()).openConnection();
      }
    });
  }

  /** false makes every connection fail, as with no network. */
  public static void setReachable(boolean reachable) {
    System.setProperty(DOWN, String.valueOf(!reachable));
  }

  private static void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    if (exchange.getRequestMethod().equals("POST")) {
      query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }
    Map<String, String> params = new HashMap<String, String>();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      String[] kv = pair.split("=", 2);
      params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
          kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    String answer = null;
    try {
      String name = path.substring(path.lastIndexOf('/') + 1);
      if (name.equals("billinglist.aspx")) {
        answer = chargeList(params.get("G_Game"));
      } else if (name.equals("itemlist.php")) {
        answer = itemList(params.get("gid"));
      } else if (name.equals("GetServiceListSv.aspx")) {
        answer = serviceList(params.get("price"));
      } else if (name.equals("mUrl.aspx")) {
        answer = storePoint(params);
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }
    byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /** Coins at NT$3 each, as the price labels count them. */
  private static long points(int price) {
    return Math.round(price / 3.0);
  }

  private static String chargeList(String game) throws JSONException {
    if (!GF_GAMES.containsKey(game)) {
      return new JSONObject().put("result",
          new JSONObject().put("Code", 0).put("Message", "unknown game: " + game)).toString();
    }
    JSONArray data = new JSONArray();
    for (int price : GF_GAMES.get(game)) {
      data.put(new JSONObject().put("G_Btnname", points(price) + " coins")
          .put("G_Price", price).put("G_Point", points(price)));
    }
    return new JSONObject().put("result", new JSONObject().put("Code", 1)).put("data", data).toString();
  }

  private static String itemList(String gid) throws JSONException {
    JSONArray items = new JSONArray();
    for (int cost : MYCARD_GAMES.getOrDefault(gid, new int[0])) {
      items.put(new JSONObject().put("desc", points(cost) + " coins NT$" + cost).put("cost", String.valueOf(cost)));
    }
    return items.toString();
  }

  private static String serviceList(String price) throws JSONException {
    JSONArray table = new JSONArray();
    String[][] services = {{"ATM轉帳", "ATM01"}, {"信用卡", "CC01"}, {"MyCard點數卡", "MC01"}};
    for (String[] service : services) {
      table.put(new JSONObject().put("Price", price).put("FactoryName", service[0])
          .put("StoreProductServiceId", service[1]));
    }
    return new JSONObject().put("Table", table).toString();
  }

  private static String storePoint(Map<String, String> params) throws JSONException {
    String member = params.get("userid") + "|" + params.get("product") + "|" + params.get("facextra");
    return new JSONObject()
        .put("authCode", UUID.nameUUIDFromBytes(member.getBytes(StandardCharsets.UTF_8)).toString())
        .put("tradeType", "1")
        .put("hash", Integer.toHexString(member.hashCode()))
        .put("facMemId", params.get("userid"))
        .put("facId", params.get("product"))
        .put("url", "https://payments.example/MyCardPoint/StorePoint.aspx")
        .toString();
  }
}
