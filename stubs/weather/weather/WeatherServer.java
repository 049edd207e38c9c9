/*
 * Stand-in for the two services WeatherClient calls by fixed host names, which can't be had
 * here: the map service's reverse geocoding (maps.googleapis.com/maps/api/geocode/json) and the
 * weather service (m.weather.com.cn/data/CODE.html). The JVM hosts file stubs/weather/hosts
 * points both names at 127.0.0.1, where this server listens on port 80. Answers are computed
 * from stubs/weather/weather.json: the place nearest to the asked coordinates, and the weather
 * kept for a city code.
 */
package weather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class WeatherServer {

	private final HttpServer server;
	private final JsonObject data;

	public WeatherServer(int port) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "weather", "weather.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/maps/api/geocode/json", this::geocode);
		server.createContext("/data/", this::weather);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** latlng=LAT,LNG: the nearest place's names, as address components. */
	private void geocode(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String[] latlng = query.replaceAll(".*latlng=([^&]*).*", "$1").split(",");
		double lat = Double.parseDouble(latlng[0]);
		double lng = Double.parseDouble(latlng[1]);
		JsonObject nearest = null;
		double best = Double.MAX_VALUE;
		for (JsonElement element : data.getAsJsonArray("places")) {
			JsonObject place = element.getAsJsonObject();
			double d = Math.pow(place.get("lat").getAsDouble() - lat, 2) + Math.pow(place.get("lng").getAsDouble() - lng, 2);
			if (d < best) {
				best = d;
				nearest = place;
			}
		}
		// Each component carries only long_name, unlike the map service, whose address components
		// also hold short_name and types. Status is always OK here, while the real service can
		// answer ZERO_RESULTS.
		JsonArray components = new JsonArray();
		for (JsonElement name : nearest.getAsJsonArray("names")) {
			JsonObject component = new JsonObject();
			component.add("long_name", name);
			components.add(component);
		}
		JsonObject result = new JsonObject();
		result.add("address_components", components);
		JsonArray results = new JsonArray();
		results.add(result);
		JsonObject answer = new JsonObject();
		answer.add("results", results);
		answer.addProperty("status", "OK");
		send(exchange, 200, answer.toString());
	}

	/** /data/CODE.html: the city's weather, or 404 for a code it doesn't know. */
	private void weather(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String code = path.substring("/data/".length(), path.length() - ".html".length());
		JsonElement weather = data.getAsJsonObject("weather").get(code);
		if (weather == null) {
			send(exchange, 404, "{}");
			return;
		}
		JsonObject answer = new JsonObject();
		answer.add("weatherinfo", weather);
		send(exchange, 200, answer.toString());
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
