// Stand-in for the app's backend (the real one is not available): serves GET /resources/<path> from
// stubs/resources on every host name (with "//" collapsed), and the HTML pages the app opens in a
// WebView (/show/*.jsp and the others named by an info's "page" in stubs/seed.json).
package com.nortemex.standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class ResourceHandler {
	private final Store store;

	ResourceHandler(Store store) {
		this.store = store;
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
		String method = ex.getRequestMethod().toUpperCase();
		byte[] body = null;
		String type = "text/html;charset=UTF-8";
		if (!method.equals("GET") && !method.equals("HEAD")) {
			StandInServer.send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.startsWith("/resources/") && !path.contains("..")) {
			File f = new File(store.dir, path.substring(1));
			if (f.isFile()) {
				body = Files.readAllBytes(f.toPath());
				type = type(f.getName());
			}
		} else {
			synchronized (store) {
				for (JSONObject info : store.all("infos"))
					if (path.equals(info.getString("page")))
						body = ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + info.getString("title")
								+ "</title></head><body>" + info.getString("content") + "</body></html>").getBytes(StandardCharsets.UTF_8);
			}
		}
		if (Boolean.getBoolean("standin.log"))
			System.out.println(ex.getRequestHeaders().getFirst("Host") + " " + method + " " + path + " -> " + (body == null ? 404 : 200));
		if (body == null) StandInServer.send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		else StandInServer.send(ex, 200, type, body);
	}

	static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html;charset=UTF-8";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}
}
