/*
 * Stand-in for the business portal's server that FieldClient calls under /field/api/v1/. The real
 * portal can't be had here; this small HTTP server (the JDK's com.sun.net.httpserver and gson)
 * does the same work on the data of one JSON file (stubs/portal/portal.json): login checks name
 * and password and issues a token that every other call must carry in the "authentication"
 * header; lists page and filter as FieldClient asks; calls that change something change the data
 * it holds. A call without a valid token is answered with HTTP 203, as the app expects. Addresses
 * in the data are written as http://{portal}/... and answered with this server's own address.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PortalServer {

	public static final String PREFIX = "/field/api/v1/";
	public static final Path DATA = Paths.get("stubs", "portal", "portal.json");

	private final HttpServer server;
	final JsonObject data;
	private final Set<String> tokens = new HashSet<String>();

	/** Starts on 127.0.0.1 at the given port (0: a free one) with the data file's contents. */
	public PortalServer(int port) throws IOException {
		try (Reader reader = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PREFIX, this::handle);
		server.createContext("/field/files/", this::file);
		server.start();
	}

	/** host:port, the form the app's server_address2 setting takes. */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** An answer: HTTP status and JSON body. */
	static final class Answer {
		final int status;
		final JsonElement body;

		Answer(int status, JsonElement body) {
			this.status = status;
			this.body = body;
		}
	}

	static Answer ok(JsonElement body) {
		return new Answer(200, body);
	}

	/** {"data": value}, the envelope of the portal's simple answers. */
	static JsonObject wrap(JsonElement value) {
		JsonObject object = new JsonObject();
		object.add("data", value);
		return object;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
			Map<String, String> params = params(exchange);
			String method = exchange.getRequestMethod();
			if (path.equals("device/login")) {
				answer = login(params);
			} else if (path.equals("device/signup")) {
				answer = signup(params);
			} else if (path.equals("device/validator/token")) {
				answer = ok(wrap(new com.google.gson.JsonPrimitive(tokens.contains(exchange.getRequestHeaders().getFirst("authentication")))));
			} else if (path.equals("configuration/IP")) {
				answer = ok(wrap(new com.google.gson.JsonPrimitive("OK")));
			} else if (!tokens.contains(exchange.getRequestHeaders().getFirst("authentication"))) {
				answer = new Answer(203, wrap(new com.google.gson.JsonPrimitive("authentication failed")));
			} else if (path.equals("device/logout")) {
				tokens.remove(exchange.getRequestHeaders().getFirst("authentication"));
				answer = ok(wrap(new com.google.gson.JsonPrimitive("OK")));
			} else {
				answer = route(method, path, params);
			}
		} catch (RuntimeException e) {
			answer = new Answer(500, wrap(new com.google.gson.JsonPrimitive(String.valueOf(e))));
		}
		// Addresses in the data are written as http://{portal}/...: this server's own.
		byte[] body = (answer == null ? "{}" : new Gson().toJson(answer.body).replace("{portal}", address()))
				.getBytes(StandardCharsets.UTF_8);
		int status = answer == null ? 404 : answer.status;
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The portal's files (stubs/portal/files/), as documents link to them. */
	private void file(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/field/files/".length());
		Path file = DATA.resolveSibling("files").resolve(name).normalize();
		byte[] body = file.startsWith(DATA.resolveSibling("files")) && Files.isRegularFile(file)
				? Files.readAllBytes(file) : null;
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	/** Query and form parameters; a JSON body is kept whole under "body". */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String body = read(exchange.getRequestBody());
		// The app sends some bodies as JSON and the rest as a form, whatever its header says.
		if (body.startsWith("[") || body.startsWith("{")) {
			params.put("body", body);
		} else {
			parse(body, params);
		}
		return params;
	}

	private static void parse(String query, Map<String, String> params) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static String read(InputStream in) throws IOException {
		return new String(bytes(in), StandardCharsets.UTF_8);
	}

	private static byte[] bytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	/** The portal's login answer: data.StatusCode OK with the token in data.ChineseMessage. */
	private synchronized Answer login(Map<String, String> params) {
		String name = params.get("name");
		String message = "用户名错误";
		for (JsonElement user : data.getAsJsonArray("users")) {
			JsonObject u = user.getAsJsonObject();
			if (u.get("name").getAsString().equals(name)) {
				message = u.get("password").getAsString().equals(params.get("password")) ? null : "密码错误";
			}
		}
		JsonObject result = new JsonObject();
		if (message == null) {
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			result.addProperty("StatusCode", "OK");
			result.addProperty("ChineseMessage", token);
		} else {
			result.addProperty("StatusCode", "ERROR");
			result.addProperty("ChineseMessage", message);
		}
		return ok(wrap(new com.google.gson.JsonPrimitive(result.toString())));
	}

	/** The third-party account with the given id, as the portal keeps it. */
	public synchronized JsonObject thirdUser(String id) {
		for (JsonElement user : data.getAsJsonArray("thirdUsers")) {
			if (user.getAsJsonObject().get("id").getAsString().equals(id)) {
				return user.getAsJsonObject();
			}
		}
		return null;
	}

	/** The backlog with the given id, as the portal keeps it. */
	public synchronized JsonObject backlog(String id) {
		return find("backlogs", "backlogId", id);
	}

	/** How many backlogs wait for approval: the count backlogs/backlogCount reports. */
	public synchronized long pendingBacklogs() {
		JsonArray counts = backlogCount();
		for (JsonElement count : counts) {
			if (count.getAsJsonObject().get("uri").getAsString().equals("backlogs")) {
				return count.getAsJsonObject().get("newRowNumber").getAsLong();
			}
		}
		return 0;
	}

	/** The link with the given id, as the portal keeps it; null when there is none. */
	public synchronized JsonObject link(String id) {
		for (JsonElement link : data.getAsJsonArray("links")) {
			if (link.getAsJsonObject().get("id").getAsString().equals(id)) {
				return link.getAsJsonObject();
			}
		}
		return null;
	}

	/** The mail with the given id, as the portal keeps it. */
	public synchronized JsonObject mail(String id) {
		return find("mails", "mailId", id);
	}

	/** The sign-in record with the given id, as the portal keeps it. */
	public synchronized JsonObject signInRecord(String id) {
		return find("signIns", "signInId", id);
	}

	/** The uploaded file with the given id. */
	public synchronized JsonObject upload(String id) {
		return find("uploads", "fileId", id);
	}

	/** Forgets every token, as when the portal ends all sessions. */
	public synchronized void expireTokens() {
		tokens.clear();
	}

	private synchronized Answer route(String method, String path, Map<String, String> params) {
		if (path.equals("modules")) {
			return ok(data.getAsJsonArray("modules"));
		} else if (path.equals("backlogs/backlogCount")) {
			return ok(backlogCount());
		} else if (path.equals("update")) {
			return ok(data.getAsJsonObject("update"));
		} else if (path.equals("settings")) {
			return ok(data.getAsJsonArray("thirdUsers"));
		} else if (path.equals("settings/batchSignins")) {
			return saveThirdUsers(JsonParser.parseString(params.get("body")).getAsJsonArray());
		} else if (path.equals("backlogs") || path.equals("backlogs/search")) {
			return ok(page(backlogs(params), params));
		} else if (path.equals("backlogs/batchApproval")) {
			return batchApproval(params.get("body"));
		} else if (path.equals("backlogUsefulExpressions")) {
			return ok(data.getAsJsonArray("usefulExpressions"));
		} else if (path.startsWith("backlogs/")) {
			return ok(find("backlogs", "backlogId", path.substring("backlogs/".length())).getAsJsonArray("form"));
		} else if (path.equals("documents/detailDocument")) {
			return ok(find("documents", "id", params.get("id")));
		} else if (path.equals("documents/search") || path.equals("reports/search")) {
			return ok(page(tree(path.substring(0, path.indexOf('/')), null, params.get("search")), params));
		} else if (path.equals("documents") || path.equals("reports") || path.equals("videos") || path.equals("listViews")) {
			return ok(page(tree(path, params.get("nodeId"), params.get("search")), params));
		} else if (path.startsWith("documents/") || path.startsWith("reports/")) {
			return ok(find(path.substring(0, path.indexOf('/')), "id", path.substring(path.indexOf('/') + 1)));
		} else if (path.equals("addresses")) {
			String search = params.get("search");
			return ok(page(tree(path, search == null || search.isEmpty() ? params.get("nodeId") : null, search), params));
		} else if (path.equals("mails") && method.equals("GET")) {
			return ok(mails(params));
		} else if (path.equals("mails/detail")) {
			return ok(find("mails", "mailId", params.get("mailId")));
		} else if (path.equals("mails") && method.equals("POST")) {
			return sendMail(params);
		} else if (path.equals("link")) {
			return ok(page(data.getAsJsonArray("links"), params));
		} else if (path.equals("link/link") && method.equals("POST")) {
			return addLink(params);
		} else if (path.equals("link/link") && method.equals("DELETE")) {
			data.getAsJsonArray("links").remove(find("links", "id", params.get("id")));
			return ok(wrap(new com.google.gson.JsonPrimitive("OK")));
		} else if (path.equals("webView")) {
			return ok(wrap(find("modules", "id", params.get("moduleId")).get("page")));
		} else if (path.equals("mobilehome/list")) {
			return ok(page(mobileHome(params.get("homeType"), null), params));
		} else if (path.equals("mobilehome/detail")) {
			return mobileHomeDetail(params.get("id"));
		} else if (path.equals("mobilehome/listYear") || path.equals("mobilehome/listMonth")) {
			return ok(page(byDate(params, path.endsWith("Year") ? "yyyy" : "MM"), params));
		} else if (path.equals("settings/system/info")) {
			return ok(data.getAsJsonObject("systemInfo"));
		} else if (path.equals("settings/pushid")) {
			return ok(wrap(new com.google.gson.JsonPrimitive("push-" + params.get("deviceToken"))));
		} else if (path.equals("sign/locations")) {
			return ok(data.getAsJsonArray("signLocations"));
		} else if (path.equals("sign/signins") && method.equals("POST")) {
			return signIn(params);
		} else if (path.equals("sign/signins")) {
			return ok(page(data.getAsJsonArray("signIns"), params));
		} else if (path.equals("sign/signout")) {
			JsonObject record = find("signIns", "signInId", params.get("signInId"));
			record.addProperty("signOutDate", System.currentTimeMillis());
			record.addProperty("signOutComment", params.get("signOutComment"));
			return ok(wrap(new com.google.gson.JsonPrimitive("OK")));
		} else if (path.equals("configuration/colors")) {
			return ok(page(data.getAsJsonArray("colors"), params));
		}
		return null;
	}

	/**
	 * The backlog tree under params' nodeId: its folders, and its items that still wait for
	 * approval; with search, those whose title holds it.
	 */
	private JsonArray backlogs(Map<String, String> params) {
		JsonArray result = new JsonArray();
		String search = params.get("search");
		for (JsonElement element : data.getAsJsonArray("backlogs")) {
			JsonObject backlog = element.getAsJsonObject();
			boolean folder = backlog.get("hasChildren").getAsBoolean();
			if (backlog.get("parentId").getAsString().equals(params.get("nodeId"))
					&& (folder || "PENDING".equals(backlog.get("status").getAsString()))
					&& (search == null || backlog.get("backlogTitle").getAsString().contains(search))) {
				result.add(backlog);
			}
		}
		return result;
	}

	/**
	 * The entries of a tree list (documents, reports, videos, list views) under the node; with
	 * no node, every leaf. A search keeps those whose title holds it.
	 */
	private JsonArray tree(String list, String nodeId, String search) {
		JsonArray result = new JsonArray();
		for (JsonElement element : data.getAsJsonArray(list)) {
			JsonObject entry = element.getAsJsonObject();
			boolean inNode = nodeId == null ? !entry.get("hasChildren").getAsBoolean()
					: entry.get("parentId").getAsString().equals(nodeId);
			if (inNode && (search == null || search.isEmpty() || entry.get("title").getAsString().contains(search))) {
				JsonObject copy = entry.deepCopy();
				copy.add(data.getAsJsonObject("titleKeys").get(list).getAsString(), entry.get("title"));
				result.add(copy);
			}
		}
		return result;
	}

	/** Adds a user who can then log in; a name already taken is refused. */
	private synchronized Answer signup(Map<String, String> params) {
		for (JsonElement user : data.getAsJsonArray("users")) {
			if (user.getAsJsonObject().get("name").getAsString().equals(params.get("name"))) {
				return ok(wrap(new com.google.gson.JsonPrimitive("该设备已注册")));
			}
		}
		JsonObject user = new JsonObject();
		user.addProperty("name", params.get("name"));
		user.addProperty("password", params.get("password"));
		data.getAsJsonArray("users").add(user);
		return ok(wrap(new com.google.gson.JsonPrimitive("OK")));
	}

	/** Keeps a sign-in at a location and answers its id. */
	private Answer signIn(Map<String, String> params) {
		JsonObject record = new JsonObject();
		record.addProperty("signInId", String.valueOf(data.getAsJsonArray("signIns").size() + 1));
		for (String key : new String[] { "signLocationId", "signInType", "signInX", "signInY", "signInComment" }) {
			record.addProperty(key, params.get(key));
		}
		record.addProperty("signInDate", System.currentTimeMillis());
		data.getAsJsonArray("signIns").add(record);
		JsonObject answer = new JsonObject();
		answer.addProperty("signInId", record.get("signInId").getAsString());
		return ok(wrap(answer));
	}

	/**
	 * The upload server of mail attachments, which the app reaches by its own host name on port
	 * 8080: it keeps the file of a multipart upload and answers its id.
	 */
	public HttpServer uploads(int port) throws IOException {
		HttpServer uploads = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		uploads.createContext("/file-upload", exchange -> {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String text = new String(bytes(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
			String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
			int name = text.indexOf("filename=\"");
			int start = text.indexOf("\r\n\r\n", name) + 4;
			int end = text.indexOf("\r\n" + boundary, start);
			JsonObject file = new JsonObject();
			synchronized (this) {
				file.addProperty("fileId", "u" + (data.getAsJsonArray("uploads").size() + 1));
				file.addProperty("fileName", text.substring(name + 10, text.indexOf('"', name + 10)));
				file.addProperty("size", end - start);
				file.addProperty("content", text.substring(start, end));
				data.getAsJsonArray("uploads").add(file);
			}
			byte[] answer = file.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		uploads.start();
		return uploads;
	}

	/** Keeps a new link, numbered after the highest one. */
	private Answer addLink(Map<String, String> params) {
		long id = 0;
		for (JsonElement link : data.getAsJsonArray("links")) {
			id = Math.max(id, link.getAsJsonObject().get("id").getAsLong());
		}
		JsonObject link = new JsonObject();
		link.addProperty("id", id + 1);
		link.addProperty("title", params.get("title"));
		link.addProperty("url", params.get("url"));
		link.addProperty("linkType", Integer.parseInt(params.get("linkType")));
		data.getAsJsonArray("links").add(link);
		return ok(link);
	}

	/**
	 * The mobile home entries of a type (all types when null), newest first; the data gives each
	 * entry's age in days, which becomes its update time. With a year, only that year's entries.
	 */
	private JsonArray mobileHome(String homeType, String year) {
		java.util.List<JsonObject> entries = new java.util.ArrayList<JsonObject>();
		for (JsonElement element : data.getAsJsonArray("mobileHome")) {
			JsonObject entry = element.getAsJsonObject().deepCopy();
			entry.addProperty("updateDate", System.currentTimeMillis() - (long) (entry.get("daysAgo").getAsDouble() * 86400000L));
			if ((homeType == null || entry.get("homeType").getAsString().equals(homeType))
					&& (year == null || format(entry, "yyyy").equals(year))) {
				entries.add(entry);
			}
		}
		entries.sort((a, b) -> Long.compare(b.get("updateDate").getAsLong(), a.get("updateDate").getAsLong()));
		JsonArray result = new JsonArray();
		entries.forEach(result::add);
		return result;
	}

	private static String format(JsonObject entry, String pattern) {
		return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(entry.get("updateDate").getAsLong()));
	}

	/** How many entries of the type each year (or, with a year, each month of it) has. */
	private JsonArray byDate(Map<String, String> params, String pattern) {
		Map<Integer, Integer> counts = new java.util.TreeMap<Integer, Integer>(java.util.Collections.reverseOrder());
		for (JsonElement entry : mobileHome(params.get("homeType"), params.get("year"))) {
			counts.merge(Integer.parseInt(format(entry.getAsJsonObject(), pattern)), 1, Integer::sum);
		}
		JsonArray result = new JsonArray();
		counts.forEach((key, size) -> {
			JsonObject count = new JsonObject();
			count.addProperty("yearOrMonth", key);
			count.addProperty("size", size);
			result.add(count);
		});
		return result;
	}

	/** An entry's full text; an unknown id gets the portal's "cannot get the entity" answer. */
	private Answer mobileHomeDetail(String id) {
		for (JsonElement entry : mobileHome(null, null)) {
			if (entry.getAsJsonObject().get("id").getAsString().equals(id)) {
				return ok(entry);
			}
		}
		return ok(wrap(new com.google.gson.JsonPrimitive("不能得到该实体")));
	}

	/**
	 * The mail folders under the mail module's root node, or the mails of a folder; the mail API
	 * counts its pages from 1.
	 */
	private JsonObject mails(Map<String, String> params) {
		String nodeId = params.get("nodeId");
		JsonArray result = new JsonArray();
		for (JsonElement element : data.getAsJsonArray("mailFolders")) {
			if (element.getAsJsonObject().get("parentId").getAsString().equals(nodeId)) {
				result.add(element);
			}
		}
		for (JsonElement element : data.getAsJsonArray("mails")) {
			if (element.getAsJsonObject().get("folder").getAsString().equals(nodeId)) {
				result.add(element);
			}
		}
		Map<String, String> page = new HashMap<String, String>(params);
		if (params.containsKey("pageNumber")) {
			page.put("pageNumber", String.valueOf(Math.max(0, Integer.parseInt(params.get("pageNumber")) - 1)));
		}
		return page(result, page);
	}

	/** Keeps a sent mail, with its receivers and CC, in the Sent folder. */
	private Answer sendMail(Map<String, String> params) {
		JsonObject mail = new JsonObject();
		mail.addProperty("mailId", "m" + (data.getAsJsonArray("mails").size() + 1));
		mail.addProperty("folder", data.get("sentFolder").getAsString());
		mail.addProperty("subject", params.get("title"));
		mail.addProperty("content", params.get("content"));
		mail.addProperty("sendTime", System.currentTimeMillis());
		mail.addProperty("hasAttachments", false);
		mail.addProperty("senderName", params.get("userName"));
		mail.addProperty("senderAddresses", params.get("userName"));
		people(mail, "receiver", params.get("receiverNames"));
		people(mail, "copyTo", params.get("copyToNames"));
		mail.add("attachFiles", new JsonArray());
		data.getAsJsonArray("mails").add(mail);
		return ok(wrap(new com.google.gson.JsonPrimitive("OK")));
	}

	/** People given as name<address>:name<address> into the mail's NAMEs and ADDRESSes, comma-joined. */
	private static void people(JsonObject mail, String field, String value) {
		StringBuilder names = new StringBuilder();
		StringBuilder addresses = new StringBuilder();
		for (String person : value == null || value.isEmpty() ? new String[0] : value.split(":")) {
			int lt = person.indexOf('<');
			names.append(names.length() > 0 ? "," : "").append(person.substring(0, lt));
			addresses.append(addresses.length() > 0 ? "," : "").append(person.substring(lt + 1, person.length() - 1));
		}
		mail.addProperty(field + "Names", names.toString());
		mail.addProperty(field + "Addresses", addresses.toString());
	}

	/** The object of the named list whose key has the value; an unknown one is a 404. */
	JsonObject find(String list, String key, String value) {
		for (JsonElement element : data.getAsJsonArray(list)) {
			if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
				return element.getAsJsonObject();
			}
		}
		throw new IllegalArgumentException("no " + list + " " + value);
	}

	/**
	 * Approves or rejects the backlogs the app names in its body, which it writes as
	 * {moduleId:M,backlogIds:ID;ID,backlogResult:AGREE|REJECT,backlogComment:TEXT}.
	 */
	private Answer batchApproval(String body) {
		JsonObject approval;
		try {
			approval = JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return new Answer(400, wrap(new com.google.gson.JsonPrimitive("bad approval")));
		}
		String result = approval.get("backlogResult").getAsString();
		for (String id : approval.get("backlogIds").getAsString().split(";")) {
			JsonObject backlog = find("backlogs", "backlogId", id);
			backlog.addProperty("status", result);
			backlog.addProperty("comment", approval.get("backlogComment").getAsString());
		}
		return ok(wrap(new com.google.gson.JsonPrimitive(result)));
	}

	/** Keeps the changed third-party accounts, matched by id. */
	private Answer saveThirdUsers(JsonArray changed) {
		for (JsonElement element : changed) {
			JsonObject user = element.getAsJsonObject();
			for (JsonElement kept : data.getAsJsonArray("thirdUsers")) {
				if (kept.getAsJsonObject().get("id").equals(user.get("id"))) {
					for (String key : new String[] { "name", "password", "sameAccount" }) {
						kept.getAsJsonObject().add(key, user.get(key));
					}
				}
			}
		}
		return ok(wrap(new com.google.gson.JsonPrimitive("Saved " + changed.size() + " account(s)")));
	}

	/** One page of the list: pageNumber from 0, pageSize (all when missing). */
	static JsonObject page(JsonArray all, Map<String, String> params) {
		int size = params.containsKey("pageSize") ? Integer.parseInt(params.get("pageSize")) : Math.max(all.size(), 1);
		int number = params.containsKey("pageNumber") ? Integer.parseInt(params.get("pageNumber")) : 0;
		JsonArray content = new JsonArray();
		for (int i = number * size; i < Math.min(all.size(), (number + 1) * size); i++) {
			content.add(all.get(i));
		}
		int pages = (all.size() + size - 1) / size;
		JsonObject page = new JsonObject();
		page.add("content", content);
		page.addProperty("totalElements", all.size());
		page.addProperty("totalPages", pages);
		page.addProperty("numberOfElements", content.size());
		page.addProperty("firstPage", number == 0);
		page.addProperty("lastPage", number >= pages - 1);
		return page;
	}

	/** Per module, how many of its items wait for the user: the pending backlogs. */
	private JsonArray backlogCount() {
		JsonArray counts = new JsonArray();
		for (JsonElement element : data.getAsJsonArray("modules")) {
			JsonObject module = element.getAsJsonObject();
			JsonObject count = new JsonObject();
			count.addProperty("id", Long.parseLong(module.get("id").getAsString()));
			count.addProperty("uri", module.get("uri").getAsString());
			count.addProperty("name", module.get("name").getAsString());
			long pending = 0;
			if (module.get("uri").getAsString().equals("backlogs")) {
				for (JsonElement backlog : data.getAsJsonArray("backlogs")) {
					JsonObject b = backlog.getAsJsonObject();
					if (!b.get("hasChildren").getAsBoolean() && "PENDING".equals(b.get("status").getAsString())) {
						pending++;
					}
				}
			}
			count.addProperty("newRowNumber", pending);
			counts.add(count);
		}
		return counts;
	}
}
