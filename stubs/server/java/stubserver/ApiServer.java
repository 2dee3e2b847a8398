// Stand-in for the app's web API (its API, search-suggestion, direct-search and stats hosts, and the
// playlist API that clip cutting asks): a small HTTP server on 127.0.0.1 answering from
// stubs/server/data/catalogue.json.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Stand-in for the app's web API (the API host, the search-suggestion host, the direct-search host
 * and the stats host all answer here, told apart by path). It is a small HTTP/1.1 server on
 * 127.0.0.1 that answers from stubs/server/data/catalogue.json and computes every answer: keywords
 * filter, pages page, channels and types select; follows, history, praise, plays, danmaku,
 * feedback and uploads are stored in memory (uploaded files in a temporary folder) and read back.
 * Images are small placeholder PNGs it draws; media files are bytes it makes up, but the clip
 * cutter's playlists and segments are real media that the machine's ffmpeg makes.
 * It reads raw request lines itself because the app sends some JSON parameters unencoded.
 * Run alone: java -cp ... stubserver.ApiServer [port]
 */
public final class ApiServer {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int PAGE = 10;

	private final ServerSocket socket;
	private final String base;
	private JSONObject cat;
	private final List<JSONObject> clips = new ArrayList<JSONObject>();
	private final List<JSONObject> barrage = new ArrayList<JSONObject>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final Map<String, Integer> loveCounts = new HashMap<String, Integer>();
	private final Map<String, Map<String, JSONObject>> follows = new HashMap<String, Map<String, JSONObject>>();
	private final Map<String, Map<String, JSONObject>> histories = new HashMap<String, Map<String, JSONObject>>();
	private final Map<String, Boolean> accounts = new HashMap<String, Boolean>();
	private final Map<String, List<String>> headlineServed = new HashMap<String, List<String>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final File uploadDir;
	private final File segmentDir;
	private byte[] apk;

	private ApiServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		base = "http://127.0.0.1:" + socket.getLocalPort();
		reset();
		uploadDir = Files.createTempDirectory("stubserver").toFile();
		segmentDir = Files.createTempDirectory("stubserver-ts").toFile();
		Thread accept = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "stubserver");
		accept.setDaemon(true);
		accept.start();
	}

	/** Forgets every change (follows, history, praise, uploads, ...) and reads the catalogue again. */
	public synchronized void reset() {
		try {
			File data = new File(System.getProperty("stubserver.data", "stubs/server/data"), "catalogue.json");
			cat = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), UTF8));
			// the app's update: a package the PackageManager reads, so a whole download reads as whole
			apk = Files.readAllBytes(new File(data.getParentFile(), "update.apk").toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Map<?, ?> state : new Map<?, ?>[] { loveCounts, follows, histories, accounts, headlineServed, files }) {
			state.clear();
		}
		feedback.clear();
		clips.clear();
		barrage.clear();
		for (int i = 0; i < cat.getJSONArray("clips").size(); i++) {
			clips.add(cat.getJSONArray("clips").getJSONObject(i));
		}
		for (int i = 0; i < cat.getJSONArray("barrage").size(); i++) {
			barrage.add(cat.getJSONArray("barrage").getJSONObject(i));
		}
	}

	/** Starts a server on {@code port} (0: a free port). */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	public static void main(String[] args) throws Exception {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in API at " + server.baseUrl() + "  (run the app with -Dvideostore.host=" + server.baseUrl() + ")");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try {
			InputStream in = new BufferedInputStream(client.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.length() == 0) {
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
				}
			}
			String[] parts = requestLine.split(" ");
			String target = parts.length > 1 ? parts[1] : "/";
			byte[] body = new byte[0];
			// The body is read only by Content-Length, so a request body sent in chunked transfer
			// coding, which HTTP/1.1 servers accept, is taken here as empty.
			if (headers.containsKey("content-length")) {
				body = new byte[Integer.parseInt(headers.get("content-length"))];
				int off = 0;
				while (off < body.length) {
					int n = in.read(body, off, body.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
			}
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			if (path.startsWith("http://")) {
				path = path.substring(path.indexOf('/', 7));
			}
			Map<String, String> params = parseQuery(q < 0 ? "" : target.substring(q + 1));
			Response response;
			try {
				response = route(path, params, headers, body);
			} catch (RuntimeException e) {
				e.printStackTrace();
				response = Response.json(envelope(0, e.toString()));
			}
			OutputStream out = client.getOutputStream();
			byte[] bytes = response.body;
			int status = 200;
			String range = headers.get("range");
			String extra = "";
			if (range != null && range.startsWith("bytes=") && !response.contentType.startsWith("application/json")) {
				// Only the first position of a bytes= range is used. The answer runs from it to
				// the last byte, while HTTP/1.1 sends just the span asked for. A start of 0, or
				// one at or past the end, gets the whole body with status 200.
				long from = Long.parseLong(range.substring(6, range.indexOf('-')));
				if (from > 0 && from < bytes.length) {
					extra = "Content-Range: bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length + "\r\n";
					byte[] rest = new byte[(int) (bytes.length - from)];
					System.arraycopy(bytes, (int) from, rest, 0, rest.length);
					bytes = rest;
					status = 206;
				}
			}
			// Every answer carries Connection: close and the socket is shut after it, so each
			// connection serves one request. HTTP/1.1 keeps connections open by default.
			out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Partial Content") + "\r\nContent-Type: "
					+ response.contentType + "\r\nContent-Length: " + bytes.length
					+ "\r\nCache-Control: no-cache\r\nConnection: close\r\n" + extra + "\r\n").getBytes(UTF8));
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), UTF8);
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
		}
		return params;
	}

	private static String decode(String raw) {
		try {
			return URLDecoder.decode(raw, "UTF-8");
		} catch (Exception e) {
			return raw;
		}
	}

	private static final class Response {
		final String contentType;
		final byte[] body;

		Response(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}

		static Response json(Object o) {
			return new Response("application/json; charset=utf-8", JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF8));
		}
	}

	// ---------------------------------------------------------------- routes

	private Response route(String path, Map<String, String> p, Map<String, String> headers, byte[] body) {
		if (path.startsWith("/img/")) {
			return new Response("image/png", Placeholder.png(path.substring(5)));
		}
		if (path.startsWith("/media/")) {
			return media(path.substring(7));
		}
		if (path.startsWith("/upload/")) {
			byte[] kept = files.get(path.substring(8));
			return kept == null ? Response.json(envelope(0, "not found")) : new Response("application/octet-stream", kept);
		}
		synchronized (this) {
			Object data = api(path, p, headers, body);
			return Response.json(data instanceof Answer ? ((Answer) data).body : envelope(1, data));
		}
	}

	/** An answer sent as it is, without the {code, data} envelope. */
	private static final class Answer {
		final Object body;

		Answer(Object body) {
			this.body = body;
		}
	}

	private Object api(String path, Map<String, String> p, Map<String, String> headers, byte[] body) {
		if ("/sys/button".equals(path)) {
			return cat.getJSONObject("button");
		} else if ("/firstPage/findAdImage".equals(path)) {
			int id = cat.getJSONObject("ad").getIntValue("id");
			return obj("update", intParam(p, "id", 0) == id ? 0 : 1, "id", id, "adImage", img("splash_ad_" + id));
		} else if ("/channel/findAllShowSite".equals(path)) {
			JSONArray sites = new JSONArray();
			for (JSONObject s : list("sites")) {
				JSONObject site = copy(s);
				site.put("iconUrl", img("site_" + s.getIntValue("siteId")));
				sites.add(site);
			}
			return sites;
		} else if ("/channel/list".equals(path)) {
			JSONArray out = new JSONArray();
			for (JSONObject c : list("channels")) {
				JSONObject ch = copy(c);
				ch.put("imgUrl", img("channel_" + c.getIntValue("id")));
				ch.put("folderNum", foldersOf(c.getIntValue("id")).size());
				out.add(ch);
			}
			return out;
		} else if ("/channel/findShowPlayRule".equals(path)) {
			return cat.getJSONObject("playRule");
		} else if ("/sexApp/list".equals(path)) {
			return cat.getJSONArray("sexApps");
		} else if ("/app/checkUpdate".equals(path)) {
			JSONObject u = cat.getJSONObject("update");
			boolean newer = u.getIntValue("verCode") > intParam(p, "verCode", 0);
			// the type offered: 1 (may wait) unless the catalogue names another (2: forced)
			return obj("update", newer ? (u.containsKey("type") ? u.getIntValue("type") : 1) : 0, "msg", u.getString("msg"), "url", base + "/media/soku_" + u.getString("verName") + ".apk",
					"verCode", u.getIntValue("verCode"), "verName", u.getString("verName"));
		} else if ("/refollow/list".equals(path)) {
			JSONArray out = new JSONArray();
			for (JSONObject f : byPlays(topics(list("folders")))) {
				if (out.size() < 3 && !followed(p, String.valueOf(f.getIntValue("id")))) {
					out.add(obj("id", f.getIntValue("id"), "name", f.getString("name"), "type", 1001, "vid", firstVid(f),
							"url", img("folder_" + f.getIntValue("id")), "localSite", 1, "createTime", now(), "updateTime", now(),
							"status", 1, "siteId", 14));
				}
			}
			return out;
		} else if ("/headline/getData".equals(path)) {
			return headline(p);
		} else if (path.endsWith("/openapi-wireless/initial")) {
			return obj("time", now());
		} else if ("/app".equals(path)) {
			return obj("received", p.size());
		} else if ("/shortVideo/getData".equals(path) || "/shortVideo/excellentData".equals(path)) {
			return shortVideos(p, "/shortVideo/excellentData".equals(path));
		} else if ("/video/refresh".equals(path)) {
			// the builder sends the count already shown as "group" and the channel as "upDown";
			// the app's default look channel 1, 推荐, takes every channel
			int channel = intParam(p, "upDown", 0), shown = intParam(p, "group", 0);
			List<JSONObject> videos = new ArrayList<JSONObject>();
			for (JSONObject v : byCreated(list("videos"))) {
				if (channel <= 1 || folder(v.getIntValue("folder")).getIntValue("channel") == channel) {
					videos.add(videoItem(v));
				}
			}
			JSONArray datas = new JSONArray();
			for (int i = shown; i < videos.size() && i < shown + PAGE; i++) {
				datas.add(videos.get(i));
			}
			return obj("datas", datas);
		} else if ("/folder/foundList".equals(path)) {
			int channel = intParam(p, "channelId", 0);
			return page(foldersFor(channel == 0 ? list("folders") : foldersOf(channel)), intParam(p, "page", 1), intParam(p, "pageSize", PAGE));
		} else if ("/folder/list".equals(path)) {
			return page(foldersFor(byPlays(list("folders"))), intParam(p, "page", 1), intParam(p, "pageSize", 20));
		} else if ("/folder/videoList".equals(path)) {
			return folderVideos(p);
		} else if ("/video/related".equals(path)) {
			return new Answer(envelope(1, related(p.get("encodeVid"))));
		} else if ("/v2/videos/m3u8.json".equals(path)) {
			// the clip cutter's playlist API: for each definition, a playlist of the video's segments
			JSONObject v = video(String.valueOf(p.get("video_id")));
			if (v == null) {
				return new Answer(envelope(0, "no such video"));
			}
			JSONObject playlists = new JSONObject(true);
			for (String definition : new String[] { "mp4", "hd2", "flv" }) {
				playlists.put(definition, Arrays.asList(base + "/media/" + v.getString("vid") + "_" + definition + ".m3u8"));
			}
			return new Answer(obj("files", playlists));
		} else if ("/video/segInfo".equals(path)) {
			// segment info for offline downloads: two segments, each a /media file of 64 KiB
			JSONObject v = video(String.valueOf(p.get("vid")));
			if (v == null) {
				return new Answer(envelope(0, "no such video"));
			}
			JSONArray segs = new JSONArray();
			for (int i = 1; i <= 2; i++) {
				segs.add(obj("url", base + "/media/" + v.getString("vid") + "_" + i + ".mp4", "fileId", v.getString("vid") + "_" + i,
						"size", 64 * 1024, "seconds", v.getIntValue("seconds") / 2));
			}
			// for the player: the video's length and, for each stream format it has, its two segment addresses
			JSONObject streams = new JSONObject(true);
			for (Object f : v.getJSONArray("formats")) {
				streams.put(String.valueOf(f), Arrays.asList(base + "/media/" + v.getString("vid") + "_f" + f + "_1.mp4",
						base + "/media/" + v.getString("vid") + "_f" + f + "_2.mp4"));
			}
			return obj("title", v.getString("title"), "seconds", v.getIntValue("seconds"), "streams", streams,
					"token", "t", "oip", "127.0.0.1", "sid", p.get("vid"), "segs", segs);
		} else if ("/searches/app/direct/getData".equals(path)) {
			// an unknown key has no entry in result
			JSONObject show = showDetail(p.get("key"));
			return new Answer(obj("result", show == null ? obj() : obj(p.get("key"), show)));
		} else if ("/love/getLoveByPoFoId".equals(path)) {
			Integer n = loveCounts.get(p.get("id"));
			return obj("count", n == null ? 0 : n);
		} else if ("/mylove/add".equals(path) || "/mylove/delete".equals(path)) {
			String id = p.get("folderId");
			Integer n = loveCounts.get(id);
			loveCounts.put(id, Math.max(0, (n == null ? 0 : n) + ("/mylove/add".equals(path) ? 1 : -1)));
			return obj("showDownLoad", 1, "wifiButton", 1, "count", loveCounts.get(id));
		} else if ("/mylove/findMyLoveNewNum".equals(path)) {
			return newNums(JSON.parseArray(p.get("myLoveJson")));
		} else if (path.startsWith("/follow/accfollow_")) {
			return accountStore(follows, path.substring("/follow/accfollow_".length()), p, "followJson", "id", "type");
		} else if (path.startsWith("/accplayhis/accplayhis_")) {
			return accountStore(histories, path.substring("/accplayhis/accplayhis_".length()), p, "playVideoJson", "encodeVid", "folderId");
		} else if (path.endsWith("/by_keyword.json")) {
			return new Answer(suggestions(p.get("keyword") == null ? "" : p.get("keyword").trim()));
		} else if ("/search/searchMerge".equals(path)) {
			return search(p);
		} else if ("/search/hotWords".equals(path)) {
			return byPower();
		} else if ("/search/rank".equals(path)) {
			return ranks();
		} else if ("/tagImage/getTagDetail".equals(path)) {
			return tagDetail(p);
		} else if ("/tagImage/getTagImageList".equals(path)) {
			return pageItems(sortClips(clipsOfTag(intParam(p, "tagId", 0)), intParam(p, "type", 0)), intParam(p, "page", 1), PAGE);
		} else if ("/tagImage/tagList".equals(path)) {
			JSONArray tags = new JSONArray();
			for (JSONObject t : list("tags")) {
				tags.add(obj("id", t.getIntValue("id"), "name", t.getString("name"), "type", 1, "status", 1, "check", 0));
			}
			return obj("tagList", tags, "openStatus", 1);
		} else if ("/photo/addPraise".equals(path) || "/photo/addPlay".equals(path)) {
			JSONObject clip = clip(p.get("imageid"));
			String key = "/photo/addPraise".equals(path) ? "praise" : "playvv";
			if (clip != null) {
				clip.put(key, clip.getIntValue(key) + 1);
			}
			return obj(key, clip == null ? 0 : clip.getIntValue(key));
		} else if ("/photo/remove".equals(path)) {
			JSONObject clip = clip(p.get("imageid"));
			clips.remove(clip);
			return obj("success", clip == null ? 0 : 1);
		} else if ("/photo/update".equals(path)) {
			JSONObject clip = clip(p.get("imageid"));
			if (clip != null && p.containsKey("isshare")) {
				clip.put("isshare", intParam(p, "isshare", 0));
			}
			return obj("success", clip == null ? 0 : 1);
		} else if ("/photo/add".equals(path)) {
			return upload(headers.get("content-type"), body);
		} else if ("/photo/square".equals(path)) {
			List<JSONObject> all = sortClips(new ArrayList<JSONObject>(clips), 1);
			JSONObject pinned = clip(p.get("imageid"));
			if (pinned != null && intParam(p, "page", 1) <= 1) {
				all.remove(pinned);
				all.add(0, pinned);
			}
			return page(photoItems(all), intParam(p, "page", 1), PAGE);
		} else if ("/photo/wall".equals(path)) {
			// showid, cateid and encodeVid narrow the wall when given (cateid 1000 is "no type")
			List<JSONObject> wall = new ArrayList<JSONObject>();
			for (Object o : photoItems(sortClips(new ArrayList<JSONObject>(clips), 0))) {
				JSONObject item = (JSONObject) o;
				if (given(p, "showid", item.getString("showid")) && given(p, "encodeVid", item.getString("encodeVid"))
						&& (given(p, "cateid", item.getString("cateid")) || "1000".equals(p.get("cateid")))) {
					wall.add(item);
				}
			}
			return wall;
		} else if ("/photo/videoClips".equals(path)) {
			List<JSONObject> of = new ArrayList<JSONObject>();
			for (JSONObject c : clips) {
				if (c.getString("encodeVid") != null && c.getString("encodeVid").equals(p.get("encodeVid"))) {
					of.add(c);
				}
			}
			return obj("imageViewList", photoItems(of), "count", of.size(), "tagId", of.isEmpty() ? 0 : of.get(0).getJSONArray("tags").getIntValue(0));
		} else if ("/account/acc_center".equals(path)) {
			return accountCenter(p);
		} else if ("/account/acc_imglist".equals(path)) {
			return pageItems(clipsOf(p.get("account")), intParam(p, "page", 1), intParam(p, "pageSize", PAGE));
		} else if ("/account/img_attr".equals(path)) {
			JSONArray out = new JSONArray();
			for (String id : (p.get("imageIds") == null ? "" : p.get("imageIds")).split(",")) {
				JSONObject c = clip(id);
				if (c != null) {
					JSONObject item = photoItem(c);
					out.add(obj("imageid", id, "praise", c.getIntValue("praise"), "playvv", c.getIntValue("playvv"), "isShow", 1,
							"waterMpsUrl", item.getString("videoUrl"), "waterGifUrl", item.getString("gifUrl")));
				}
			}
			return out;
		} else if ("/barrage/list".equals(path)) {
			JSONArray out = new JSONArray();
			for (JSONObject b : barrage) {
				if (b.getString("imageid").equals(p.get("imageid"))) {
					out.add(b);
				}
			}
			return out;
		} else if ("/barrage/add".equals(path)) {
			JSONObject b = obj("imageid", p.get("imageid"), "context", p.get("context"), "time", longParam(p, "time", 0),
					"color", intParam(p, "color", 16777215));
			barrage.add(b);
			return b;
		} else if ("/comment/list".equals(path)) {
			return comments(p);
		} else if ("/user/channel".equals(path)) {
			return userChannel(p);
		} else if ("/account/acc_login".equals(path)) {
			String key = p.get("platId") + "_" + p.get("account");
			boolean first = !accounts.containsKey(key);
			accounts.put(key, Boolean.TRUE);
			return obj("fisrtLogin", first ? 1 : 0);
		} else if ("/account/acc_update".equals(path)) {
			String info = p.get("accountInto") == null ? "" : p.get("accountInto");
			int sex = info.contains("\"gender\":\"m\"") || info.contains("\"gender\":\"0\"") ? 1
					: info.contains("\"gender\":\"f\"") || info.contains("\"gender\":\"1\"") ? 2 : 0;
			return obj("sex", sex);
		} else if ("/feedback/add".equals(path)) {
			String content = p.get("content");
			if (content == null || content.trim().length() == 0) {
				return new Answer(envelope(0, "empty"));
			}
			feedback.add(obj("content", content, "contact", p.get("contact")));
			return obj("count", feedback.size());
		}
		return new Answer(envelope(0, "unknown path " + path));
	}

	// ---------------------------------------------------------------- answers

	private JSONObject headline(Map<String, String> p) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String curDate = p.get("curDate");
		List<JSONObject> videos = byCreated(list("videos"));
		if (curDate == null || curDate.length() == 0) {
			curDate = videos.get(0).getString("created").substring(0, 10);
		}
		// the newest day not after curDate that has videos
		String shown = null;
		for (JSONObject v : videos) {
			String d = v.getString("created").substring(0, 10);
			if (d.compareTo(curDate) <= 0) {
				shown = d;
				break;
			}
		}
		// today's feed (no curDate) brings each device only what it was not served yet, so a
		// refresh adds the new videos; an older day asked by date comes whole
		List<String> served = new ArrayList<String>();
		if (p.get("curDate") == null || p.get("curDate").length() == 0) {
			String key = p.get("deviceId") + "/" + shown;
			if (!headlineServed.containsKey(key)) {
				headlineServed.put(key, new ArrayList<String>());
			}
			served = headlineServed.get(key);
		}
		JSONArray items = new JSONArray();
		int n = 0;
		for (JSONObject v : videos) {
			if (shown == null || !v.getString("created").startsWith(shown) || served.contains(v.getString("vid"))) {
				continue;
			}
			served.add(v.getString("vid"));
			JSONObject f = folder(v.getIntValue("folder"));
			int showType = n == 0 ? 1 : n % 3 == 1 ? 2 : 3;
			JSONArray logos = new JSONArray();
			logos.add(img(v.getString("vid")));
			if (showType == 3) {
				logos.add(img(v.getString("vid") + "_2"));
				logos.add(img(v.getString("vid") + "_3"));
			}
			items.add(obj("id", 1000 + list("videos").indexOf(v), "title", v.getString("title"), "des", f.getString("description"),
					"logo", logos, "showType", showType, "viewType", showType, "type", 1, "showId", f.getIntValue("id"),
					"showName", f.getString("name"), "vid", v.getString("vid"),
					"playUrl", base + "/media/" + v.getString("vid") + (v.getIntValue("playType") == 2 ? ".html" : ".mp4"),
					"playType", v.containsKey("playType") ? v.getIntValue("playType") : 1, "pusTime", v.getString("created"), "clickNum", v.getIntValue("pv"), "timeLength", v.getIntValue("seconds"),
					"source", f.getString("name"), "sourceId", v.containsKey("site") ? v.getIntValue("site") : f.getIntValue("id"), "vTag", channelName(f.getIntValue("channel")),
					"vTagId", f.getIntValue("channel"), "immediate", 0, "videoSource", 1, "dataSource", 1));
			n++;
		}
		String prev = shown;
		return obj("curDate", shown == null ? curDate : shown, "scene", intParam(p, "scene", 0), "hobby", 0, "weight", 0.5,
				"version", "1", "itemList", items, "prevDate", prev);
	}

	private JSONObject shortVideos(Map<String, String> p, boolean excellent) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject c : sortClips(new ArrayList<JSONObject>(clips), excellent ? 1 : 0)) {
			if (c.getIntValue("imagetype") == 3) {
				JSONObject item = photoItem(c);
				item.put("dataType", 1);
				item.put("state", 1);
				item.put("id", clips.indexOf(c) + 1);
				all.add(item);
			}
		}
		// the builder sends the page number as "upDown" and the direction as "page"
		int page = Math.max(intParam(p, "upDown", 1), 1);
		JSONObject paged = page(all, page, PAGE);
		paged.put("datas", paged.remove("datas"));
		return paged;
	}

	private JSONObject folderVideos(Map<String, String> p) {
		String id = p.containsKey("folerId") ? p.get("folerId") : p.get("folderId");
		JSONObject f = folder(Integer.parseInt(id));
		if (f == null) {
			return obj("videoList", new JSONArray(), "paginator", paginator(1, 0, 0, PAGE));
		}
		List<JSONObject> videos = byCreated(videosOf(f.getIntValue("id")));
		JSONObject out = folderJson(f);
		int page = intParam(p, "page", 1);
		// the video asked for by encodeVid stands apart as curVideo (the player puts it on top)
		String vid = p.get("encodeVid");
		for (JSONObject v : new ArrayList<JSONObject>(videos)) {
			if (page <= 1 && v.getString("vid").equals(vid)) {
				out.put("curVideo", videoItem(v));
				videos.remove(v);
			}
		}
		JSONObject paged = page(videoItems(videos), page, PAGE);
		out.put("videoList", paged.get("datas"));
		out.put("paginator", paged.get("paginator"));
		return out;
	}

	private JSONArray related(String vid) {
		JSONObject self = video(vid);
		JSONArray out = new JSONArray();
		for (JSONObject v : byPlays(list("videos"))) {
			if (self != null && v != self && (v.getIntValue("folder") == self.getIntValue("folder")
					|| folder(v.getIntValue("folder")).getIntValue("channel") == folder(self.getIntValue("folder")).getIntValue("channel"))) {
				out.add(obj("type", "video", "codeId", v.getString("vid"), "title", v.getString("title"), "userId", 1,
						"userName", folder(v.getIntValue("folder")).getString("name"), "picUrl", img(v.getString("vid")),
						"totalTime", v.getIntValue("seconds"), "playAmount", v.getIntValue("pv"), "commentCount", 0,
						"favoriteCount", 0, "upCount", 0, "downCount", 0, "state", 1, "sharestate", 1, "download_limit", 0));
			}
		}
		return out;
	}

	private JSONObject showDetail(String key) {
		JSONObject show = null;
		for (JSONObject s : list("shows")) {
			if (String.valueOf(s.getIntValue("id")).equals(key)) {
				show = s;
			}
		}
		if (show == null) {
			return null;
		}
		JSONObject out = programme(show);
		out.put("pic", img("show_" + key));
		out.put("paid", 0);
		out.put("hd", 1);
		out.put("sitedId", 14);
		return out;
	}

	private JSONArray newNums(JSONArray loves) {
		JSONArray out = new JSONArray();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		for (int i = 0; loves != null && i < loves.size(); i++) {
			JSONObject love = loves.getJSONObject(i);
			JSONObject f = folder(love.getIntValue("folderId"));
			if (f == null) {
				continue;
			}
			List<JSONObject> videos = byCreated(videosOf(f.getIntValue("id")));
			int fresh = 0;
			JSONArray vids = new JSONArray();
			for (JSONObject v : videos) {
				if (time(fmt, v.getString("created")) > love.getLongValue("clientTime")) {
					fresh++;
					vids.add(v.getString("vid"));
				}
			}
			out.add(obj("folderId", f.getIntValue("id"), "type", love.getIntValue("type"), "new_num", fresh,
					"lastVideoTime", time(fmt, videos.get(0).getString("created")), "lastVideoTitle", videos.get(0).getString("title"),
					"siteId", 14, "url", img("folder_" + f.getIntValue("id")), "isOutSite", false, "showDownload", 1, "overFlag", 0,
					"vidIdList", vids));
		}
		return out;
	}

	/** One account's follows or history: "down" pages them, "up" stores, "del" removes. */
	private Object accountStore(Map<String, Map<String, JSONObject>> store, String op, Map<String, String> p, String param,
			String key1, String key2) {
		String account = p.get("platId") + "_" + p.get("account");
		Map<String, JSONObject> items = store.get(account);
		if (items == null) {
			items = new LinkedHashMap<String, JSONObject>();
			store.put(account, items);
		}
		if ("down".equals(op)) {
			return page(new ArrayList<JSONObject>(items.values()), intParam(p, "page", 1), PAGE);
		}
		JSONArray sent = JSON.parseArray(p.get(param));
		for (int i = 0; sent != null && i < sent.size(); i++) {
			JSONObject item = sent.getJSONObject(i);
			String key = item.getString(key1) + "/" + item.getString(key2);
			if ("up".equals(op)) {
				items.put(key, item);
			} else {
				items.remove(key);
			}
		}
		return obj("count", items.size());
	}

	private JSONObject suggestions(String keyword) {
		JSONArray r = new JSONArray();
		if ("~".equals(keyword)) {
			for (Object w : byPower()) {
				r.add(obj("c", ((JSONObject) w).getString("query")));
			}
		} else if (keyword.length() > 0) {
			for (JSONObject v : byPlays(list("videos"))) {
				if (v.getString("title").contains(keyword)) {
					r.add(obj("c", v.getString("title")));
				}
			}
			for (JSONObject s : list("shows")) {
				if (s.getString("name").contains(keyword)) {
					r.add(obj("c", s.getString("name")));
				}
			}
		}
		return obj("q", keyword, "r", r);
	}

	private JSONObject search(Map<String, String> p) {
		String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject v : list("videos")) {
			if (keyword.length() > 0 && (v.getString("title").contains(keyword) || folder(v.getIntValue("folder")).getString("name").contains(keyword))) {
				found.add(v);
			}
		}
		String order = p.get("orderfield");
		if ("total_pv".equals(order)) {
			found = byPlays(found);
		} else if ("createtime".equals(order)) {
			found = byCreated(found);
		}
		int page = Math.max(intParam(p, "curpage", 1), 1);
		JSONObject items = new JSONObject(true);
		int from = (page - 1) * PAGE;
		for (int i = from; i < found.size() && i < from + PAGE; i++) {
			JSONObject v = found.get(i);
			String title = v.getString("title");
			items.put(String.valueOf(i - from), obj("public_type", 0, "vid", list("videos").indexOf(v) + 1, "encodeVid", v.getString("vid"),
					"title", title, "title_hl", title.replace(keyword, "<span class=\"highlight\">" + keyword + "</span>"),
					"logo", "img/" + v.getString("vid") + ".png", "seconds", String.valueOf(v.getIntValue("seconds")),
					"createtime", v.getString("created"), "owner_username", folder(v.getIntValue("folder")).getString("name"),
					"total_pv", v.getIntValue("pv"), "pay_type", 0, "rurl", base + "/media/" + v.getString("vid") + ".mp4"));
		}
		JSONObject ugc = obj("qcStr", "", "suggestion", "", "items", items, "total", found.size(),
				"pages", (found.size() + PAGE - 1) / PAGE);
		JSONObject data = obj("searchUgc", ugc);
		if (intParam(p, "noqc", 0) == 0) {
			JSONArray shows = new JSONArray();
			for (JSONObject s : list("shows")) {
				if (keyword.length() > 0 && s.getString("name").contains(keyword)) {
					shows.add(programme(s));
				}
			}
			JSONArray themes = new JSONArray();
			for (JSONObject f : topics(list("folders"))) {
				if (keyword.length() > 0 && (f.getString("name").contains(keyword) || f.getString("description").contains(keyword))) {
					themes.add(folderJson(f));
				}
			}
			data.put("searchShow", shows);
			data.put("searchApp", themes);
		}
		return data;
	}

	/** Per channel: a hot board, a newest board, then one board per album, each {id, name, videoList[]}. */
	private JSONArray ranks() {
		JSONArray out = new JSONArray();
		for (JSONObject c : list("channels")) {
			List<JSONObject> videos = new ArrayList<JSONObject>();
			JSONArray groups = new JSONArray();
			int id = c.getIntValue("id") * 100;
			for (JSONObject f : foldersOf(c.getIntValue("id"))) {
				videos.addAll(videosOf(f.getIntValue("id")));
			}
			if (videos.isEmpty()) {
				continue;
			}
			groups.add(obj("id", ++id, "name", c.getString("name") + "热播榜", "videoList", videoItems(byPlays(videos))));
			groups.add(obj("id", ++id, "name", c.getString("name") + "最新榜", "videoList", videoItems(byCreated(videos))));
			for (JSONObject f : foldersOf(c.getIntValue("id"))) {
				groups.add(obj("id", f.getIntValue("id"), "name", f.getString("name"), "videoList", videoItems(byPlays(videosOf(f.getIntValue("id"))))));
			}
			out.add(obj("id", c.getIntValue("id"), "name", c.getString("name"), "sort", out.size() + 1, "data", groups));
		}
		return out;
	}

	private JSONObject tagDetail(Map<String, String> p) {
		int tagId = intParam(p, "tagId", 0);
		JSONObject tag = null;
		for (JSONObject t : list("tags")) {
			if (t.getIntValue("id") == tagId || t.getString("name").equals(p.get("tagName"))) {
				tag = t;
			}
		}
		if (tag == null) {
			return obj("topImageList", new JSONArray(), "newImageList", new JSONArray(), "paginator", paginator(1, 0, 0, PAGE));
		}
		List<JSONObject> of = clipsOfTag(tag.getIntValue("id"));
		JSONArray top = photoItems(sortClips(new ArrayList<JSONObject>(of), 1).subList(0, Math.min(3, of.size())));
		JSONObject paged = pageItemsPaged(sortClips(of, intParam(p, "type", 0)), 1, PAGE);
		return obj("topImageList", top, "tagInfo", obj("coverImage", img("tag_" + tag.getIntValue("id")),
				"coverLink", tag.containsKey("link") ? tag.getString("link") : "",
				"des", tag.getString("des"), "name", tag.getString("name"), "id", tag.getIntValue("id"), "title", tag.getString("title"),
				"replaceTags", "[]"), "newImageList", paged.get("datas"), "paginator", paged.get("paginator"));
	}

	private JSONObject upload(String contentType, byte[] body) {
		Map<String, String> fields = new HashMap<String, String>();
		Map<String, byte[]> parts = Multipart.parse(contentType, body, fields);
		String imageid = fields.get("imageid");
		if (imageid == null || !parts.containsKey("file")) {
			return obj("success", 0);
		}
		int type = Integer.parseInt(fields.containsKey("imagetype") ? fields.get("imagetype") : "2");
		String name = imageid + (type == 3 ? ".mp4" : type == 1 ? ".zip" : ".jpg");
		files.put(name, parts.get("file"));
		try {
			FileOutputStream out = new FileOutputStream(new File(uploadDir, name));
			out.write(parts.get("file"));
			out.close();
		} catch (IOException e) {
			return obj("success", 0);
		}
		if (parts.containsKey("coverImgFile")) {
			files.put(imageid + ".jpg", parts.get("coverImgFile"));
		} else if (type == 1 && fields.containsKey("showImage")) {
			// a GIF's cover is its frame that showImage names, in the uploaded zip
			files.put(imageid + ".jpg", entry(parts.get("file"), fields.get("showImage")));
		}
		JSONObject clip = clip(imageid);
		if (clip == null) {
			clip = new JSONObject();
			clips.add(0, clip);
		}
		clip.put("imageid", imageid);
		clip.put("imagetype", type);
		clip.put("title", fields.containsKey("title") ? fields.get("title") : "");
		clip.put("catename", fields.containsKey("catename") ? fields.get("catename") : "");
		clip.put("encodeVid", fields.get("encodeVid"));
		clip.put("user", fields.containsKey("account") ? fields.get("account") : "anonymous");
		clip.put("text", fields.containsKey("text") ? fields.get("text") : fields.get("introduction"));
		clip.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
		clip.put("rate", fields.containsKey("rate") ? Integer.parseInt(fields.get("rate")) : 0);
		clip.put("num", fields.containsKey("sequence") ? fields.get("sequence").split(",").length : 1);
		JSONArray tags = new JSONArray();
		JSONArray sentTags = fields.containsKey("tagInfo") ? JSON.parseArray(fields.get("tagInfo")) : null;
		for (int i = 0; sentTags != null && i < sentTags.size(); i++) {
			tags.add(sentTags.getJSONObject(i).getIntValue("id"));
		}
		clip.put("tags", tags);
		clip.put("uploaded", name);
		return obj("success", 1, "imageUrl", base + "/upload/" + (type == 2 ? name : imageid + ".jpg"));
	}

	private JSONObject accountCenter(Map<String, String> p) {
		List<JSONObject> of = clipsOf(p.get("account"));
		JSONObject paged = pageItemsPaged(of, 1, PAGE);
		long praise = 0, plays = 0;
		for (JSONObject c : of) {
			praise += c.getLongValue("praise");
			plays += c.getLongValue("playvv");
		}
		JSONObject user = user(p.get("account"));
		int ad = cat.getJSONObject("ad").getIntValue("id");
		return obj("adImageView", obj("id", ad, "adName", "banner", "adImage", img("account_banner_" + ad), "adLink", ""),
				"playvv", plays, "praise", praise, "imageViewList", paged.get("datas"), "paginator", paged.get("paginator"),
				"userInfo", obj("nickName", user == null ? p.get("account") : user.getString("nickName"), "avatar", img("avatar_" + p.get("account"))));
	}

	private JSONArray comments(Map<String, String> p) {
		List<JSONObject> of = new ArrayList<JSONObject>();
		for (JSONObject c : list("comments")) {
			if (c.getString("vid").equals(p.get("videoId"))) {
				JSONObject user = user(c.getString("user"));
				of.add(obj("id", c.getString("id"), "message", c.getString("message"), "nickname", user.getString("nickName"),
						"avatar", img("avatar_" + c.getString("user")), "time", c.getLongValue("time")));
			}
		}
		JSONObject paged = page(of, intParam(p, "page", 1), PAGE);
		return paged.getJSONArray("datas");
	}

	private JSONObject userChannel(Map<String, String> p) {
		JSONObject f = folder(intParam(p, "id", 0));
		if (f == null) {
			return obj("datas", new JSONArray(), "paginator", paginator(1, 0, 0, PAGE));
		}
		JSONObject paged = page(byCreated(videosOf(f.getIntValue("id"))), intParam(p, "page", 1), PAGE);
		JSONArray videos = new JSONArray();
		for (Object o : paged.getJSONArray("datas")) {
			JSONObject v = (JSONObject) o;
			videos.add(obj("videoId", v.getString("vid"), "title", v.getString("title"), "logo", img(v.getString("vid")),
					"seconds", v.getIntValue("seconds"), "total_pv", v.getIntValue("pv")));
		}
		JSONArray datas = new JSONArray();
		datas.add(obj("headImage", img("folder_" + f.getIntValue("id")), "screen_name", f.getString("name"),
				"videoTotal", videosOf(f.getIntValue("id")).size(), "videoList", videos));
		return obj("datas", datas, "paginator", paged.get("paginator"));
	}

	private Response media(String name) {
		byte[] kept = files.get(name);
		if (kept != null) {
			return new Response("application/octet-stream", kept);
		}
		String id = name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name;
		if (name.endsWith(".zip")) {
			JSONObject c = clip(id);
			return new Response("application/zip", frames(id, c == null ? 3 : Math.max(1, c.getIntValue("num"))));
		}
		if (name.endsWith(".m3u8")) {
			// the video's length in ten-second segments
			int seconds = video(id.substring(0, id.lastIndexOf('_'))).getIntValue("seconds");
			StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
			for (int s = 0; s < seconds; s += 10) {
				playlist.append("#EXTINF:" + Math.min(10, seconds - s) + ".0,\n" + base + "/media/" + id + "_" + s + "_" + Math.min(10, seconds - s) + ".ts\n");
			}
			return new Response("application/vnd.apple.mpegurl", playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(UTF8));
		}
		if (name.endsWith(".ts")) {
			String[] span = id.split("_");
			return new Response("video/mp2t", segment(name, span[span.length - 2], span[span.length - 1]));
		}
		if (name.endsWith(".gif")) {
			return new Response("image/gif", Placeholder.gif(id));
		}
		if (name.endsWith(".jpg") || name.endsWith(".png")) {
			return new Response("image/png", Placeholder.png(id));
		}
		if (name.endsWith(".apk")) {
			return new Response("application/vnd.android.package-archive", apk);
		}
		// made-up media bytes: 64 KiB that depend on the name
		byte[] bytes = new byte[64 * 1024];
		CRC32 crc = new CRC32();
		crc.update(name.getBytes(UTF8));
		long seed = crc.getValue();
		for (int i = 0; i < bytes.length; i++) {
			seed = seed * 6364136223846793005L + 1442695040888963407L;
			bytes[i] = (byte) (seed >>> 56);
		}
		return new Response("video/mp4", bytes);
	}

	/** An MPEG-TS segment (H.264 test picture, AAC tone) of a video's span, made once by the machine's ffmpeg. */
	private byte[] segment(String name, String from, String seconds) {
		synchronized (segmentDir) {
			File ts = new File(segmentDir, name);
			try {
				if (!ts.exists() && new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x180:rate=10:duration=" + seconds,
						"-f", "lavfi", "-i", "sine=duration=" + seconds, "-output_ts_offset", from, "-c:v", "libx264", "-preset", "ultrafast", "-g", "10",
						"-c:a", "aac", "-f", "mpegts", ts.getPath()).inheritIO().start().waitFor() != 0) {
					ts.delete();
					throw new IllegalStateException("ffmpeg could not make " + name);
				}
				return Files.readAllBytes(ts.toPath());
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The bytes of the zip's entry {@code name}, or null when it has none. */
	private static byte[] entry(byte[] zip, String name) {
		try {
			ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				if (e.getName().equals(name)) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
						bytes.write(buffer, 0, n);
					}
					return bytes.toByteArray();
				}
			}
			return null;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] frames(String id, int count) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.setLevel(Deflater.BEST_SPEED);
			for (int i = 0; i < count; i++) {
				// named as the app names recorded frames: 10, 11, ...
				zip.putNextEntry(new ZipEntry(String.valueOf(10 + i)));
				zip.write(Placeholder.png(id + "_" + i));
				zip.closeEntry();
			}
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- catalogue helpers

	private List<JSONObject> list(String name) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = cat.getJSONArray(name);
		for (int i = 0; i < a.size(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	private JSONObject folder(int id) {
		for (JSONObject f : list("folders")) {
			if (f.getIntValue("id") == id) {
				return f;
			}
		}
		return null;
	}

	private JSONObject video(String vid) {
		for (JSONObject v : list("videos")) {
			if (v.getString("vid").equals(vid)) {
				return v;
			}
		}
		return null;
	}

	private JSONObject user(String account) {
		for (JSONObject u : list("users")) {
			if (u.getString("account").equals(account)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject clip(String imageid) {
		for (JSONObject c : clips) {
			if (c.getString("imageid").equals(imageid)) {
				return c;
			}
		}
		return null;
	}

	private String channelName(int id) {
		for (JSONObject c : list("channels")) {
			if (c.getIntValue("id") == id) {
				return c.getString("name");
			}
		}
		return "";
	}

	private List<JSONObject> foldersOf(int channel) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : list("folders")) {
			if (f.getIntValue("channel") == channel) {
				out.add(f);
			}
		}
		return out;
	}

	private List<JSONObject> videosOf(int folder) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject v : list("videos")) {
			if (v.getIntValue("folder") == folder) {
				out.add(v);
			}
		}
		return out;
	}

	private List<JSONObject> clipsOf(String account) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : clips) {
			if (c.getString("user") != null && c.getString("user").equals(account)) {
				out.add(c);
			}
		}
		return out;
	}

	private List<JSONObject> clipsOfTag(int tag) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : clips) {
			if (c.getJSONArray("tags") != null && c.getJSONArray("tags").contains(tag)) {
				out.add(c);
			}
		}
		return out;
	}

	private boolean followed(Map<String, String> p, String folderId) {
		Map<String, JSONObject> mine = follows.get(p.get("platId") + "_" + p.get("account"));
		return mine != null && mine.containsKey(folderId + "/1001");
	}

	private String firstVid(JSONObject f) {
		List<JSONObject> videos = byCreated(videosOf(f.getIntValue("id")));
		return videos.isEmpty() ? "" : videos.get(0).getString("vid");
	}

	private List<JSONObject> byCreated(List<JSONObject> in) {
		List<JSONObject> out = new ArrayList<JSONObject>(in);
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("created").compareTo(a.getString("created"));
			}
		});
		return out;
	}

	private List<JSONObject> byPlays(List<JSONObject> in) {
		List<JSONObject> out = new ArrayList<JSONObject>(in);
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(plays(b), plays(a));
			}
		});
		return out;
	}

	private long plays(JSONObject o) {
		if (o.containsKey("pv")) {
			return o.getLongValue("pv");
		}
		long sum = 0;
		for (JSONObject v : videosOf(o.getIntValue("id"))) {
			sum += v.getLongValue("pv");
		}
		return sum;
	}

	private JSONArray byPower() {
		List<JSONObject> words = list("hotwords");
		Collections.sort(words, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(b.getDoubleValue("power"), a.getDoubleValue("power"));
			}
		});
		return new JSONArray(new ArrayList<Object>(words));
	}

	/** type 1: most praised first; otherwise newest first. */
	private static List<JSONObject> sortClips(List<JSONObject> in, final int type) {
		Collections.sort(in, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return type == 1 ? Long.compare(b.getLongValue("praise"), a.getLongValue("praise"))
						: String.valueOf(b.getString("created")).compareTo(String.valueOf(a.getString("created")));
			}
		});
		return in;
	}

	/** The folders that are topics: a group of no channel ("没有分组", the test download's) is none. */
	private static List<JSONObject> topics(List<JSONObject> folders) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : folders) {
			if (f.getIntValue("channel") != 0) {
				out.add(f);
			}
		}
		return out;
	}

	private List<JSONObject> foldersFor(List<JSONObject> folders) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : topics(folders)) {
			out.add(folderJson(f));
		}
		return out;
	}

	private JSONObject folderJson(JSONObject f) {
		List<JSONObject> videos = byCreated(videosOf(f.getIntValue("id")));
		JSONArray shown = new JSONArray();
		for (int i = 0; i < videos.size() && i < 2; i++) {
			shown.add(videoItem(videos.get(i)));
		}
		long total = plays(f);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return obj("id", f.getIntValue("id"), "name", f.getString("name"), "headImg", img("folder_" + f.getIntValue("id")),
				"description", f.getString("description"), "updateText", f.getString("updateText"), "updateNum", videos.size(),
				"videoCount", videos.size(), "totalvv", total, "lastVideoTitle", videos.isEmpty() ? "" : videos.get(0).getString("title"),
				"createtime", videos.isEmpty() ? 0 : time(fmt, videos.get(0).getString("created")),
				"showVideo", shown.isEmpty() ? null : shown.get(0), "videoList", shown);
	}

	private List<JSONObject> videoItems(List<JSONObject> videos) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject v : videos) {
			out.add(videoItem(v));
		}
		return out;
	}

	private JSONObject videoItem(JSONObject v) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return obj("encodeVid", v.getString("vid"), "title", v.getString("title"), "total_pv", v.getIntValue("pv"),
				"seconds", v.getIntValue("seconds"), "logo", img(v.getString("vid")), "createtime", time(fmt, v.getString("created")),
				"download_limit", 0, "size", 64 * 1024);
	}

	private JSONObject programme(JSONObject s) {
		JSONArray episodes = new JSONArray();
		// an episode's limit codes (16: not played in the app) from the show's opLimit, by vid
		JSONObject limits = s.containsKey("opLimit") ? s.getJSONObject("opLimit") : new JSONObject();
		int order = 1;
		for (Object o : s.getJSONArray("episodes")) {
			JSONObject v = video((String) o);
			episodes.add(obj("url", base + "/v/show/id_" + v.getString("vid") + ".html", "name", "第" + order + "集 " + v.getString("title"),
					"seconds", v.getIntValue("seconds"), "vid", list("videos").indexOf(v) + 1, "logo", img(v.getString("vid")),
					"opLimit", limits.containsKey(o) ? limits.getJSONArray((String) o) : new JSONArray(), "tagType", 0, "lastUpdate", time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US), v.getString("created")) / 1000,
					"viewOrder", order, "orderStage", order, "orderId", order));
			order++;
		}
		JSONArray performers = new JSONArray();
		for (Object name : s.getJSONArray("performer")) {
			performers.add(obj("name", name));
		}
		JSONArray sites = new JSONArray();
		sites.add(obj("id", 1, "siteId", 14, "paid", 0, "displaystatus", 1, "completed", s.getIntValue("completed"),
				"episodeCollected", episodes.size(), "episode", episodes));
		return obj("id", s.getIntValue("id"), "programmeId", s.getIntValue("id"), "cateId", s.getIntValue("cateId"), "name", s.getString("name"),
				"highlightWords", s.getString("name"), "vpic", img("show_" + s.getIntValue("id")), "genre", s.getJSONArray("genre"),
				"performer", performers, "releaseYear", s.get("year"), "brief", s.getString("brief"), "displaystatus", 1, "paid", 0,
				"updateNotice", s.getIntValue("completed") == 1 ? "已完结" : "更新至" + episodes.size() + "集", "completed", s.getIntValue("completed"),
				"episodeCollected", episodes.size(), "programmeSite", sites);
	}

	private JSONArray photoItems(List<JSONObject> in) {
		JSONArray out = new JSONArray();
		for (JSONObject c : in) {
			out.add(photoItem(c));
		}
		return out;
	}

	private JSONObject photoItem(JSONObject c) {
		String id = c.getString("imageid");
		JSONObject user = user(c.getString("user"));
		JSONArray tagInfo = new JSONArray();
		JSONArray tags = c.getJSONArray("tags");
		for (int i = 0; tags != null && i < tags.size(); i++) {
			for (JSONObject t : list("tags")) {
				if (t.getIntValue("id") == tags.getIntValue(i)) {
					tagInfo.add(obj("id", t.getIntValue("id"), "name", t.getString("name"), "weight", tags.size() - i));
				}
			}
		}
		int type = c.getIntValue("imagetype");
		String uploaded = c.getString("uploaded");
		String media = uploaded != null ? base + "/upload/" + uploaded : base + "/media/" + id + (type == 3 ? ".mp4" : ".zip");
		JSONObject video = video(c.getString("encodeVid"));
		JSONObject f = video == null ? null : folder(video.getIntValue("folder"));
		return obj("imagetype", type, "imageid", id, "cateid", 1001, "showid", f == null ? 0 : f.getIntValue("id"),
				"encodeVid", c.getString("encodeVid"), "catename", c.getString("catename"), "title", c.getString("title"),
				"quality", 1, "createtime", time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US), c.getString("created")),
				"starttime", 0, "endtime", 10000, "text", c.getString("text"), "edited", 0, "limit", 0, "isshare", c.getIntValue("isshare"),
				"imageUrl", uploaded != null && type != 2 ? base + "/upload/" + id + ".jpg" : uploaded != null ? media : img(id),
				"gifUrl", type == 1 ? base + "/media/" + id + ".gif" : "", "zipUrl", type == 1 ? media : "",
				"videoUrl", type == 3 ? media : "", "rate", c.getIntValue("rate"), "num", Math.max(1, c.getIntValue("num")),
				"width", 320, "height", 180, "praise", c.getIntValue("praise"), "playvv", c.getIntValue("playvv"),
				"imageTitle", c.getString("title"), "introduction", c.getString("text"), "hasOriginalVideo", c.getString("encodeVid") != null,
				"waterMpsUrl", type == 3 ? media : "", "waterGifUrl", type == 1 ? base + "/media/" + id + ".gif" : "", "isShow", 1,
				"gifShowImage", img(id), "account", c.getString("user"), "platId", user == null ? 0 : user.getIntValue("platId"),
				"nickName", user == null ? "" : user.getString("nickName"), "avatar", img("avatar_" + c.getString("user")),
				"deviceId", "", "tagInfo", tagInfo.isEmpty() ? null : tagInfo.toJSONString(), "state", 1);
	}

	// ---------------------------------------------------------------- JSON helpers

	private String img(String name) {
		return base + "/img/" + name + ".png";
	}

	private static JSONObject envelope(int code, Object data) {
		return obj("ver", 1, "code", code, "data", data);
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return o;
	}

	private static JSONObject copy(JSONObject o) {
		return new JSONObject(new LinkedHashMap<String, Object>(o));
	}

	/** {datas: one page of items, paginator: {page, total (pages), items, pageSize}}. */
	private static JSONObject page(List<?> items, int page, int pageSize) {
		page = Math.max(page, 1);
		JSONArray datas = new JSONArray();
		for (int i = (page - 1) * pageSize; i < items.size() && i < page * pageSize; i++) {
			datas.add(items.get(i));
		}
		return obj("datas", datas, "paginator", paginator(page, (items.size() + pageSize - 1) / pageSize, items.size(), pageSize));
	}

	private JSONArray pageItems(List<JSONObject> clipList, int page, int pageSize) {
		return pageItemsPaged(clipList, page, pageSize).getJSONArray("datas");
	}

	private JSONObject pageItemsPaged(List<JSONObject> clipList, int page, int pageSize) {
		return page(photoItems(clipList), page, pageSize);
	}

	private static JSONObject paginator(int page, int total, int items, int pageSize) {
		return obj("page", page, "total", total, "items", items, "pageSize", pageSize);
	}

	/** True when the parameter is not given (empty) or equals the value. */
	private static boolean given(Map<String, String> p, String key, String value) {
		return p.get(key) == null || p.get(key).length() == 0 || p.get(key).equals(value);
	}

	private static int intParam(Map<String, String> p, String key, int fallback) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static long longParam(Map<String, String> p, String key, long fallback) {
		try {
			return Long.parseLong(p.get(key).trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static long time(SimpleDateFormat fmt, String when) {
		try {
			return fmt.parse(when).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private static long now() {
		return System.currentTimeMillis();
	}
}
