/*
 * Stand-in for the app's web service, which receives the SaveToken and Revert posts. It keeps each
 * posted body and answers {"success":true}. Start it with
 *   java -cp target/classes webservice.WebService 8080
 * and set the app's "web_service_url" setting to http://127.0.0.1:8080/web-services/index.php.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class WebService {
  private final HttpServer server;
  private final List<String> received = new ArrayList<>();

  public WebService(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  private void handle(HttpExchange exchange) throws IOException {
    byte[] answer = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
    if (!"POST".equals(exchange.getRequestMethod())) {
      exchange.sendResponseHeaders(405, -1);
      exchange.close();
      return;
    }
    try (InputStream in = exchange.getRequestBody()) {
      String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      synchronized (received) {
        received.add(body);
      }
    }
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, answer.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(answer);
    }
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public List<String> getReceived() {
    synchronized (received) {
      return new ArrayList<>(received);
    }
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    WebService service = new WebService(Integer.parseInt(args[0]));
    System.out.println("Web service stand-in on port " + service.getPort());
  }
}
