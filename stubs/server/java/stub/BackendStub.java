/*
 * Stand-in for the app's PHP backend, which can't be had here. It follows ../shared/protocol.md:
 * every call is a POST whose form field "data" (or multipart part "data") holds Base64 of a JSON
 * object whose values are Base64 too. State is held in memory; files it receives are kept in a
 * temporary folder and served back by GET at the URLs it hands out. Billing is not rebuilt:
 * mall/epayapi.php answers a page that says the order is unpaid, and nothing credits currency.
 * Courses, API entries and honor applications have no maker in the app: addCourse, addApi and
 * addHonor add them. user(account) hands a test the stored record of an account.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub implements HttpHandler
{
	private static final long MAX_SOURCE = 20L * 1024 * 1024;

	private final HttpServer server;
	private final File store;
	private int next = 10000;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, JSONObject> sources = new LinkedHashMap<>();
	private final Map<String, JSONObject> courses = new LinkedHashMap<>();
	private final Map<String, JSONObject> comments = new LinkedHashMap<>();
	private final Map<String, JSONObject> messages = new LinkedHashMap<>();
	private final Map<String, JSONObject> mall = new LinkedHashMap<>();
	private final Map<String, JSONObject> orders = new LinkedHashMap<>();
	private final Map<String, JSONObject> honors = new LinkedHashMap<>();
	private final JSONArray apis = new JSONArray();

	public BackendStub(int port) throws IOException
	{
		store = Files.createTempDirectory("cloud-share-stub").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** host:port, the value Tools.getSwLink() is pointed at. */
	public String link()
	{
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public synchronized JSONObject user(String account)
	{
		for (JSONObject u : users.values())
		{
			if (u.optString("user").equals(account)) return u;
		}
		return null;
	}

	public synchronized void addCourse(String uid, int type, String title, String text) throws JSONException
	{
		String cid = id();
		courses.put(cid, new JSONObject().put("cid", cid).put("uid", uid).put("type", type).put("title", title)
				.put("text", text).put("number", 0).put("time", now()).put("likes", new JSONArray()));
	}

	public synchronized void addApi(String title, String image, String doc) throws JSONException
	{
		apis.put(new JSONObject().put("title", title).put("image", image).put("doc", doc));
	}

	public synchronized void addHonor(String uid, String honor, String text) throws JSONException
	{
		String hid = id();
		honors.put(hid, new JSONObject().put("hid", hid).put("uid", uid).put("honor", honor).put("text", text));
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException
	{
		byte[] answer;
		String type = "text/plain; charset=utf-8";
		int status = 200;
		try
		{
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/store/"))
			{
				File file = new File(store, path.substring(7));
				answer = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				status = file.isFile() ? 200 : 404;
				type = "application/octet-stream";
			}
			else if (path.equals("/pay"))
			{
				answer = "<html><body><h1>订单未支付</h1><p>Billing stand-in: nothing is charged or credited.</p></body></html>".getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			}
			else
			{
				String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				Map<String, Part> parts = contentType.startsWith("multipart/") ? multipart(body, contentType) : form(body);
				answer = String.valueOf(answer(path.substring(1), parts)).getBytes(StandardCharsets.UTF_8);
			}
		}
		catch (Exception e)
		{
			status = 500;
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	private Object answer(String path, Map<String, Part> parts) throws Exception
	{
		if (path.equals("image/upload.php"))
		{
			Part file = parts.get("file");
			return file == null || file.filename == null ? "error" : save(file);
		}
		Part data = parts.get("data");
		String text = data == null ? "{}" : new String(Base64.getDecoder().decode(data.text()), StandardCharsets.UTF_8);
		if (path.equals("msg/read.php"))
		{
			JSONArray read = new JSONArray(text);
			for (int i = 0; i < read.length(); i++)
			{
				JSONObject msg = messages.get(read.getJSONObject(i).getString("mid"));
				if (msg != null) msg.put("status", true);
			}
			return code(1);
		}
		JSONObject raw = new JSONObject(text);
		Map<String, String> in = new HashMap<>();
		for (Iterator<String> keys = raw.keys(); keys.hasNext();)
		{
			String key = keys.next();
			in.put(key, new String(Base64.getDecoder().decode(raw.getString(key)), StandardCharsets.UTF_8));
		}
		switch (path)
		{
			case "users/register.php": return register(in);
			case "users/login.php": return login(in);
			case "users/like.php": return list(1, courseItems(in.get("uid"), true));
			case "users/course.php": return list(1, courseItems(in.get("uid"), false));
			case "users/reward.php": return reward(in);
			case "users/honor_query.php": return honorQuery();
			case "users/honor_change.php": return honorChange(in);
			case "api/query.php": return list(1, apis);
			case "files/query.php": return list(1, sourceItems(""));
			case "files/search.php": return list(1, sourceItems(in.get("keyword")));
			case "files/details.php": return sourceDetails(in);
			case "files/download.php": return download(in);
			case "files/upload.php": return upload(in, parts.get("file"));
			case "comment/send.php": return commentSend(in);
			case "comment/delete.php": return code(comments.remove(String.valueOf(in.get("cid"))) == null ? -1 : 1);
			case "comment/query.php": return list(1, commentItems("uid", in.get("uid")));
			case "course/query.php": return list(1, courseSearch(""));
			case "course/search.php": return list(1, courseSearch(in.get("keyword")));
			case "course/details.php": return courseDetails(in);
			case "course/like.php": return courseLike(in);
			case "course/delete.php": return courseDelete(in);
			case "msg/send.php": return msgSend(in);
			case "msg/query.php": return msgQuery(in);
			case "mall/query.php": return mallQuery(in);
			case "mall/add.php": return mallAdd(in);
			case "mall/buy.php": return mallBuy(in);
			case "mall/epayapi.php": return users.containsKey(in.get("uid")) ? "http://" + link() + "/pay?out_trade_no=" + in.get("out_trade_no") : "error";
			case "mall/order_query.php": return orderQuery(in);
			case "mall/order_confirm.php": return orderConfirm(in);
			default: return code(-1);
		}
	}

	// ------------------------------------------------------------------ users

	private JSONObject register(Map<String, String> in) throws JSONException
	{
		for (String key : new String[]{"user", "pass", "avatar", "email", "username"})
		{
			if (in.get(key) == null || in.get(key).isEmpty()) return code(-2);
		}
		if (user(in.get("user")) != null) return code(-1);
		String uid = id();
		JSONObject u = new JSONObject(in).put("uid", uid).put("honor", "无").put("vip", false).put("currency", 0).put("status", false);
		users.put(uid, u);
		return code(1);
	}

	private JSONObject login(Map<String, String> in) throws JSONException
	{
		JSONObject u = user(String.valueOf(in.get("user")));
		if (u == null || !u.getString("pass").equals(in.get("pass"))) return code(-1);
		return code(1).put("user", userObject(u.getString("uid")));
	}

	/** The user object of protocol.md; code -1 when the user no longer exists. */
	private JSONObject userObject(String uid) throws JSONException
	{
		JSONObject u = users.get(uid);
		if (u == null) return code(-1);
		return code(1).put("uid", uid).put("username", u.getString("username")).put("avatar", u.getString("avatar"))
				.put("honor", u.getString("honor")).put("vip", u.getBoolean("vip"))
				.put("currency", String.valueOf(u.getInt("currency"))).put("status", u.getBoolean("status"));
	}

	private JSONObject reward(Map<String, String> in) throws JSONException
	{
		JSONObject give = users.get(in.get("give"));
		JSONObject charge = users.get(in.get("charge"));
		if (give == null) return code(-1);
		if (charge == null) return code(-3);
		int amount;
		try
		{
			amount = Integer.parseInt(in.get("currency"));
		}
		catch (NumberFormatException e)
		{
			return code(-4);
		}
		if (amount <= 0) return code(-4);
		if (give.getInt("currency") < amount) return code(-2);
		give.put("currency", give.getInt("currency") - amount);
		charge.put("currency", charge.getInt("currency") + amount);
		return code(1);
	}

	private JSONObject honorQuery() throws JSONException
	{
		JSONArray data = new JSONArray();
		for (JSONObject h : honors.values())
		{
			data.put(new JSONObject().put("user", userObject(h.getString("uid"))).put("honor", h.getString("honor"))
					.put("text", h.getString("text")).put("hid", h.getString("hid")));
		}
		return list(1, data);
	}

	private JSONObject honorChange(Map<String, String> in) throws JSONException
	{
		JSONObject h = honors.get(in.get("hid"));
		if (h == null) return code(-1);
		if ("agree".equals(in.get("operation")))
		{
			JSONObject u = users.get(in.get("uid"));
			if (u == null || in.get("honor") == null) return code(-2);
			u.put("honor", in.get("honor"));
		}
		else if (!"refuse".equals(in.get("operation")))
		{
			return code(-1);
		}
		honors.remove(h.getString("hid"));
		return code(1);
	}

	// ---------------------------------------------------------------- sources

	private JSONObject details(JSONObject s) throws JSONException
	{
		return new JSONObject().put("name", s.getString("name")).put("size", s.getLong("size")).put("link", s.getString("link"));
	}

	private JSONArray sourceItems(String keyword) throws JSONException
	{
		JSONArray data = new JSONArray();
		for (JSONObject s : sources.values())
		{
			if (keyword == null || !s.getString("name").contains(keyword)) continue;
			data.put(new JSONObject().put("number", String.valueOf(commentItems("aid", s.getString("fid")).length()))
					.put("download", String.valueOf(s.getInt("download"))).put("fid", s.getString("fid"))
					.put("type", s.getString("type")).put("image", s.getString("image")).put("details", details(s)));
		}
		return data;
	}

	private JSONObject sourceDetails(Map<String, String> in) throws JSONException
	{
		JSONObject s = sources.get(in.get("fid"));
		if (s == null) return code(-1);
		return code(1).put("details", details(s)).put("time", s.getString("time"))
				.put("charge", s.getLong("size") >= 1024 * 1024).put("download", String.valueOf(s.getInt("download")))
				.put("introduce", s.getString("introduce")).put("type", s.getString("type")).put("img", s.getString("img"))
				.put("user_data", userObject(s.getString("uid"))).put("comment", commentItems("aid", s.getString("fid")));
	}

	private JSONObject download(Map<String, String> in) throws JSONException
	{
		JSONObject s = sources.get(in.get("fid"));
		if (s == null) return code(-1);
		if ("2".equals(in.get("type")))
		{
			JSONObject u = users.get(in.get("uid"));
			int price;
			try
			{
				price = Integer.parseInt(in.get("price"));
			}
			catch (NumberFormatException e)
			{
				return code(-2);
			}
			if (u == null || price < 0 || u.getInt("currency") < price) return code(-2);
			u.put("currency", u.getInt("currency") - price);
		}
		else if (!"1".equals(in.get("type")))
		{
			return code(-1);
		}
		s.put("download", s.getInt("download") + 1);
		return code(1);
	}

	private JSONObject upload(Map<String, String> in, Part file) throws Exception
	{
		if (file == null || file.filename == null || !users.containsKey(in.get("uid")) || in.get("name") == null) return code(-1);
		if (file.bytes.length > MAX_SOURCE) return code(-2);
		String fid = id();
		sources.put(fid, new JSONObject().put("fid", fid).put("uid", in.get("uid")).put("name", in.get("name"))
				.put("size", file.bytes.length).put("link", save(file)).put("image", String.valueOf(in.get("image")))
				.put("img", String.valueOf(in.get("img"))).put("type", String.valueOf(in.get("type")))
				.put("introduce", String.valueOf(in.get("introduce"))).put("time", now()).put("download", 0));
		return code(1);
	}

	// --------------------------------------------------------------- comments

	private JSONObject commentSend(Map<String, String> in) throws JSONException
	{
		if (!users.containsKey(in.get("uid")) || in.get("text") == null || in.get("text").isEmpty()) return code(-2);
		Map<String, JSONObject> target = "2".equals(in.get("type")) ? courses : "1".equals(in.get("type")) ? sources : null;
		if (target == null) return code(-3);
		if (!target.containsKey(in.get("aid"))) return code(-1);
		String cid = id();
		comments.put(cid, new JSONObject().put("cid", cid).put("uid", in.get("uid")).put("aid", in.get("aid"))
				.put("text", in.get("text")).put("time", now()).put("type", in.get("type")));
		return code(1);
	}

	/** Comments whose field equals value, oldest first: [{user, text, time, cid}]. */
	private JSONArray commentItems(String field, String value) throws JSONException
	{
		JSONArray data = new JSONArray();
		for (JSONObject c : comments.values())
		{
			if (!c.getString(field).equals(value)) continue;
			data.put(new JSONObject().put("user", userObject(c.getString("uid"))).put("text", c.getString("text"))
					.put("time", c.getString("time")).put("cid", c.getString("cid")));
		}
		return data;
	}

	// ---------------------------------------------------------------- courses

	private JSONObject courseItem(JSONObject c) throws JSONException
	{
		return new JSONObject().put("type", String.valueOf(c.getInt("type"))).put("title", c.getString("title"))
				.put("text", c.getString("text")).put("number", String.valueOf(c.getInt("number"))).put("time", c.getString("time"))
				.put("user_data", userObject(c.getString("uid"))).put("cid", c.getString("cid"))
				.put("number1", String.valueOf(c.getJSONArray("likes").length()));
	}

	private boolean likes(JSONObject c, String uid) throws JSONException
	{
		return c.getJSONArray("likes").toString().contains(JSONObject.quote(uid));
	}

	/** Courses that uid liked (liked) or wrote. */
	private JSONArray courseItems(String uid, boolean liked) throws JSONException
	{
		JSONArray data = new JSONArray();
		for (JSONObject c : courses.values())
		{
			if (liked ? likes(c, String.valueOf(uid)) : c.getString("uid").equals(uid)) data.put(courseItem(c));
		}
		return data;
	}

	private JSONArray courseSearch(String keyword) throws JSONException
	{
		JSONArray data = new JSONArray();
		for (JSONObject c : courses.values())
		{
			if (keyword != null && (c.getString("title").contains(keyword) || c.getString("text").contains(keyword))) data.put(courseItem(c));
		}
		return data;
	}

	private JSONObject courseDetails(Map<String, String> in) throws JSONException
	{
		JSONObject c = courses.get(in.get("cid"));
		if (c == null) return code(-1);
		c.put("number", c.getInt("number") + 1);
		JSONObject out = courseItem(c).put("code", 1).put("like", likes(c, String.valueOf(in.get("uid"))));
		return out.put("comment", commentItems("aid", c.getString("cid")));
	}

	private JSONObject courseLike(Map<String, String> in) throws JSONException
	{
		JSONObject c = courses.get(in.get("cid"));
		String uid = in.get("uid");
		if (c == null || !users.containsKey(uid)) return code(-1);
		JSONArray kept = new JSONArray();
		JSONArray likes = c.getJSONArray("likes");
		for (int i = 0; i < likes.length(); i++)
		{
			if (!likes.getString(i).equals(uid)) kept.put(likes.getString(i));
		}
		boolean like = kept.length() == likes.length();
		if (like) kept.put(uid);
		c.put("likes", kept);
		return code(1).put("like", like);
	}

	private String courseDelete(Map<String, String> in) throws JSONException
	{
		JSONObject c = courses.get(in.get("cid"));
		if (c == null || !c.getString("uid").equals(in.get("uid"))) return "error";
		courses.remove(c.getString("cid"));
		return "ok";
	}

	// --------------------------------------------------------------- messages

	private JSONObject msgSend(Map<String, String> in) throws JSONException
	{
		if (!users.containsKey(in.get("receiver"))) return code(-1);
		String mid = id();
		messages.put(mid, new JSONObject().put("mid", mid).put("sender", in.get("sender")).put("receiver", in.get("receiver"))
				.put("title", String.valueOf(in.get("title"))).put("text", String.valueOf(in.get("text")))
				.put("status", false).put("time", now()));
		return code(1);
	}

	private JSONObject msgQuery(Map<String, String> in) throws JSONException
	{
		if (!users.containsKey(in.get("uid"))) return code(-1);
		JSONArray data = new JSONArray();
		for (JSONObject m : messages.values())
		{
			if (!m.getString("receiver").equals(in.get("uid"))) continue;
			data.put(new JSONObject(m.toString()).put("sender", userObject(m.getString("sender"))));
		}
		return list(1, data);
	}

	// ------------------------------------------------------------------- mall

	private JSONObject mallQuery(Map<String, String> in) throws JSONException
	{
		if (!users.containsKey(in.get("uid"))) return code(-1);
		return list(1, new JSONArray(mall.values())).put("user", userObject(in.get("uid")));
	}

	private JSONObject mallAdd(Map<String, String> in) throws JSONException
	{
		try
		{
			if (Integer.parseInt(in.get("price")) < 0 || Integer.parseInt(in.get("quantity")) < 0 || in.get("title") == null) return code(-1);
		}
		catch (NumberFormatException e)
		{
			return code(-1);
		}
		String mid = id();
		mall.put(mid, new JSONObject().put("mid", mid).put("image", String.valueOf(in.get("image"))).put("title", in.get("title"))
				.put("introduce", String.valueOf(in.get("introduce"))).put("price", in.get("price")).put("quantity", in.get("quantity")));
		return code(1);
	}

	private JSONObject mallBuy(Map<String, String> in) throws JSONException
	{
		JSONObject u = users.get(in.get("uid"));
		JSONObject m = mall.get(in.get("mid"));
		if (u == null) return code(-1);
		if (m == null) return code(-2);
		int quantity = Integer.parseInt(m.getString("quantity"));
		int price = Integer.parseInt(m.getString("price"));
		if (quantity <= 0) return code(-4);
		if (u.getInt("currency") < price) return code(-3);
		u.put("currency", u.getInt("currency") - price);
		m.put("quantity", String.valueOf(quantity - 1));
		String oid = id();
		orders.put(oid, new JSONObject().put("oid", oid).put("uid", u.getString("uid")).put("mid", m.getString("mid"))
				.put("title", m.getString("title")).put("image", m.getString("image")).put("price", m.getString("price")).put("status", false));
		return code(1);
	}

	/** Only the orders of the uid, or the one order of the oid, that the caller sends. */
	private JSONObject orderQuery(Map<String, String> in) throws JSONException
	{
		JSONArray found = new JSONArray();
		for (JSONObject o : orders.values())
		{
			if (o.getString("uid").equals(in.get("uid")) || o.getString("oid").equals(in.get("oid"))) found.put(o);
		}
		return list(1, found);
	}

	private String orderConfirm(Map<String, String> in) throws JSONException
	{
		JSONObject o = orders.get(in.get("oid"));
		if (o == null) return "error";
		o.put("status", true);
		return "ok";
	}

	// ---------------------------------------------------------------- helpers

	private String id()
	{
		return String.valueOf(next++);
	}

	private static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject code(int code) throws JSONException
	{
		return new JSONObject().put("code", code);
	}

	private static JSONObject list(int code, JSONArray data) throws JSONException
	{
		return code(code).put("data", data);
	}

	/** Keeps a received file and answers the URL it is served at. */
	private String save(Part file) throws IOException
	{
		String dir = id();
		File target = new File(new File(store, dir), new File(file.filename).getName());
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), file.bytes);
		return "http://" + link() + "/store/" + dir + "/" + URLEncoder.encode(target.getName(), "UTF-8").replace("+", "%20");
	}

	static class Part
	{
		String filename;
		byte[] bytes;

		Part(String filename, byte[] bytes)
		{
			this.filename = filename;
			this.bytes = bytes;
		}

		String text()
		{
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

	private static Map<String, Part> form(byte[] body) throws IOException
	{
		Map<String, Part> parts = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				parts.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						new Part(null, URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes(StandardCharsets.UTF_8)));
			}
		}
		return parts;
	}

	private static Map<String, Part> multipart(byte[] body, String contentType)
	{
		Map<String, Part> parts = new HashMap<>();
		byte[] delimiter = ("\r\n--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.write('\r');
		all.write('\n');
		all.writeBytes(body);
		byte[] data = all.toByteArray();
		List<Integer> starts = new ArrayList<>();
		for (int i = indexOf(data, delimiter, 0); i >= 0; i = indexOf(data, delimiter, i + delimiter.length))
		{
			starts.add(i);
		}
		for (int k = 0; k + 1 < starts.size(); k++)
		{
			int from = starts.get(k) + delimiter.length + 2;
			int to = starts.get(k + 1);
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
			if (headEnd < 0 || headEnd > to) continue;
			String head = new String(data, from, headEnd - from, StandardCharsets.UTF_8);
			String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			String filename = head.contains("filename=\"") ? head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
			byte[] bytes = new byte[to - headEnd - 4];
			System.arraycopy(data, headEnd + 4, bytes, 0, bytes.length);
			parts.put(name, new Part(filename, bytes));
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = from; i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
