/*
 * Calls Common's GET, form POST and multipart upload helpers, in both their raw HttpResult and
 * bean forms, and reads back what the server echoes: the fields it received, a list of files with
 * field name, file name and size, and an errorMsg naming the method and query. A second test swaps
 * in a server that answers 503, to show that failures do not carry over to later calls.
 */
package android.osm.shop.shopboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.osm.shop.shopboss.http.HttpCommon;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.util.MD5Util;
import com.util.http.Common;
import com.util.http.json.BaseJson;
import com.util.http.json.HttpResult;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** Common's GET, form POST and upload helpers against the shop server. */
public class HttpHelpersTest extends ShopTestBase {
	private static final String SERVER = "http://api.storeserver.example/AppServer.ashx";

	/**
	 * Writes size zero bytes to a named file in the app's cache dir, so the size the server
	 * reports can be checked exactly; for example, file("b.png", 70) must come back as 70.
	 */
	private File file(String name, int size) throws Exception {
		File f = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	/**
	 * Fails the test with the request's error message if the request failed, otherwise parses the
	 * JSON body into an object.
	 */
	private static JsonObject json(HttpResult r) {
		assertFalse(r.mErrorMsg, r.mIsError);
		return JsonParser.parseString(r.mResultJson).getAsJsonObject();
	}

	/** The server's list of received files, as "field fileName size" strings. */
	private static String files(JsonObject answer) {
		// Each entry becomes field, file name and size joined by spaces and ended by ';', so one
		// file under "file" gives "file a.jpg 1500;", and the order of entries matters.
		StringBuilder s = new StringBuilder();
		JsonArray files = answer.getAsJsonArray("files");
		for (int i = 0; i < files.size(); i++) {
			JsonObject f = files.get(i).getAsJsonObject();
			s.append(f.get("field").getAsString()).append(' ').append(f.get("fileName").getAsString()).append(' ')
					.append(f.get("size").getAsInt()).append(';');
		}
		return s.toString();
	}

	@Test
	public void getPostAndUploadsReachTheServer() throws Exception {
		// GET with the query, form POST with the body
		JsonObject got = json(Common.httpGet(app, SERVER, "shop=md0571001&page=2"));
		assertEquals(1, got.get("state").getAsInt());
		assertEquals("md0571001", got.getAsJsonObject("fields").get("shop").getAsString());
		assertEquals("2", got.getAsJsonObject("fields").get("page").getAsString());
		assertTrue(got.get("errorMsg").getAsString().contains("GET"));
		BaseJson bean = Common.getResultBean(app, SERVER, "shop=md0571001");
		assertEquals(1, bean.state);
		assertTrue(bean.errorMsg, bean.errorMsg.contains("GET") && bean.errorMsg.contains("shop=md0571001"));

		JsonObject posted = json(Common.httpPost(app, "", "name=门店&count=3"));
		assertEquals("门店", posted.getAsJsonObject("fields").get("name").getAsString());
		assertTrue(posted.get("errorMsg").getAsString().contains("POST"));
		bean = Common.postJsonBean(app, "", "count=3", new BaseJson());
		assertEquals(1, bean.state);
		assertTrue(bean.errorMsg, bean.errorMsg.contains("POST") && bean.errorMsg.contains("count=3"));

		// one file with fields, several under one name, several under their own names
		File a = file("a.jpg", 1500);
		File b = file("b.png", 70);
		JsonObject one = json(Common.httpPostFile(app, "/upload", "note=hi", a.getPath()));
		assertEquals("hi", one.getAsJsonObject("fields").get("note").getAsString());
		assertEquals("file a.jpg 1500;", files(one));
		// LinkedHashMap keeps insertion order for the fields and, below, for the named files; the
		// expected "front a.jpg 1500;back b.png 70;" depends on it.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("orderid", "20512");
		// A list of files is sent with every part under the one field name passed last.
		JsonObject list = json(Common.httpPostFiles(app, "/upload", fields, Arrays.asList(a, b), "photos"));
		assertEquals("20512", list.getAsJsonObject("fields").get("orderid").getAsString());
		assertEquals("photos a.jpg 1500;photos b.png 70;", files(list));
		Map<String, File> named = new LinkedHashMap<String, File>();
		named.put("front", a);
		named.put("back", b);
		JsonObject map = json(Common.httpPostFiles(app, "/upload", fields, named));
		assertEquals("front a.jpg 1500;back b.png 70;", files(map));

		// the same through the bean helpers; no file path falls back to the form POST
		bean = Common.postFileJsonBean(app, "/upload", "note=hi", b.getPath(), new BaseJson());
		assertTrue(bean.errorMsg, bean.state == 1 && bean.errorMsg.contains("b.png 70"));
		bean = Common.postFileJsonBean(app, "/upload", "note=hi", "", new BaseJson());
		assertTrue(bean.errorMsg, bean.state == 1 && bean.errorMsg.contains("note=hi") && bean.errorMsg.contains("0 个文件"));
		bean = Common.postFileJsonBean(app, "/upload", fields, named, new BaseJson());
		assertTrue(bean.errorMsg, bean.state == 1 && bean.errorMsg.contains("a.jpg 1500") && bean.errorMsg.contains("orderid=20512"));
		bean = Common.postFileJsonBean(app, "/upload", fields, Arrays.asList(b), new BaseJson(), "photos");
		assertTrue(bean.errorMsg, bean.state == 1 && bean.errorMsg.contains("b.png 70"));

		// a failed request: the bean carries the failure
		HttpResult missing = Common.httpGet(app, "http://api.storeserver.example/none", "");
		assertTrue(missing.mIsError);
		bean = Common.getResultBean(app, "http://api.storeserver.example/none", "");
		assertEquals(-101, bean.state);
		assertEquals(missing.mErrorMsg, bean.errorMsg);
	}

	@Test
	public void serverErrorAnswersLeaveLaterCallsWorking() throws Exception {
		// the shop server, down for maintenance, answers 503 twice and then comes back
		server.stop();
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		busy.createContext("/", ex -> {
			byte[] body = "维护中".getBytes("UTF-8");
			ex.sendResponseHeaders(503, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		busy.start();
		try {
			for (int i = 0; i < 2; i++) {
				// Each login against the 503 answer yields state -1; running it twice shows the
				// first failure leaves nothing that changes the second.
				assertEquals(-1, HttpCommon.login(ADMIN, MD5Util.MD516(PASSWORD)).state);
			}
		} finally {
			// stop(0) ends the busy server without delay, and the finally block frees the port
			// even when an assertion fails.
			busy.stop(0);
		}
		startServer();
		// Once the normal server is back, the same call succeeds with state 1.
		assertEquals(1, HttpCommon.login(ADMIN, MD5Util.MD516(PASSWORD)).state);
	}
}
