package com.jalderix.mobile.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.protocol.pojo.FrdQueryPojo;
import com.jalderix.mobile.protocol.pojo.PhotoPojo;
import com.quabevia.framework.network.http.IProviderCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BasePostEntityProviderTest {
	private HttpServer http;
	private volatile String path, contentType, body;

	@Before
	public void setUp() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			path = ex.getRequestURI().getPath();
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			byte[] out = "{\"code\":0,\"msg\":\"ok\",\"frd_uid\":\"13800000005\",\"nickname\":\"孙七\",\"pic\":\"p.png\"}"
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		http.start();
		StandIns.pointAt("http://127.0.0.1:" + http.getAddress().getPort() + "/");
	}

	@After
	public void tearDown() {
		http.stop(0);
	}

	@Test
	public void formPostReachesPathAndPojoReachesOnSuccess() throws Exception {
		Callback<FrdQueryPojo> cb = new Callback<>();
		new QueryFrdProtocol("13800000002", "123456", "13800000005", cb).send();
		StandIns.waitFor(() -> cb.done);

		assertEquals("/" + HttpURLConfig.PATH_FRIEND_QUERY, path);
		assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		Map<String, String> expected = new HashMap<>();
		expected.put("uid", "13800000002");
		expected.put("pwd", "e10adc3949ba59abbe56e057f20f883e");
		expected.put("frd_uid", "13800000005");
		assertEquals(expected, form);
		assertTrue(cb.onMain);
		assertEquals("孙七", cb.pojo.nickname);
		assertEquals("13800000005", cb.pojo.frd_uid);
	}

	@Test
	public void filesGoMultipartWithTheParams() throws Exception {
		File pic = File.createTempFile("head", ".png");
		Files.write(pic.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		Callback<PhotoPojo> cb = new Callback<>();
		new PhotoGroupProtocol("13800000002", "123456", "100001", pic, cb).send();
		StandIns.waitFor(() -> cb.done);

		assertEquals("/" + HttpURLConfig.PATH_GROUP_SETHEAD, path);
		assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
		String boundary = "--" + contentType.substring(contentType.indexOf('=') + 1);
		assertTrue(body, body.contains(boundary + "\r\nContent-Disposition: form-data; name=\"gid\"\r\n\r\n100001\r\n"));
		assertTrue(body, body.contains("name=\"pic\"; filename=\"" + pic.getName() + "\""));
		assertTrue(body, body.contains("\r\n\r\n\u0089PNG\u0001\u0002\u0003\r\n" + boundary + "--"));
		assertEquals("p.png", cb.pojo.pic);
		pic.delete();
	}

	@Test
	public void unreachableServerGivesMinusSixOnMainThread() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		StandIns.pointAt("http://127.0.0.1:" + port + "/");
		Callback<FrdQueryPojo> cb = new Callback<>();
		new QueryFrdProtocol("13800000002", "123456", "13800000005", cb).send();
		StandIns.waitFor(() -> cb.done);

		assertEquals(Integer.valueOf(-6), cb.failed);
		assertTrue(cb.onMain);
	}

	private static class Callback<T> implements IProviderCallback<T> {
		volatile boolean done, onMain;
		T pojo;
		Integer failed;

		@Override
		public void onSuccess(T result) {
			pojo = result;
			finish();
		}

		@Override
		public void onFailed(int code, String msg, Object extra) {
			failed = code;
			finish();
		}

		@Override
		public void onCancel() {
		}

		private void finish() {
			onMain = Looper.myLooper() == Looper.getMainLooper();
			done = true;
		}
	}
}
