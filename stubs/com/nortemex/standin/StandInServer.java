// Stand-in for the app's backend (the real one is not available). It answers the app's API,
// POST/GET /api/<model>/<method>.json with form-urlencoded UTF-8 or query-string params, from the
// data in Store, and serves /resources/ files and /show/ pages through ResourceHandler.
// Start alone: main(); in tests: StandInServer.start() (idempotent) and StandInServer.reset().
package com.nortemex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

public class StandInServer {
	/** Page size when a request gives neither query.pagesize nor query.top. */
	public static final int DEFAULT_PAGE_SIZE = 5;
	/** news/newest counts the news added within this many days before the latest one. */
	static final int NEWEST_DAYS = 7;
	static final int EMPTY_FAIL = 0, EMPTY_OK = 1, PAGE_STRICT = 2;
	private static StandInServer instance;
	/** While set, every API call drops the connection unanswered, as a network or server failure would. */
	static volatile boolean down;

	final Store store;
	final HttpServer http;

	private StandInServer(Store store, int port) throws IOException {
		this.store = store;
		ResourceHandler resources = new ResourceHandler(store);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("standin.host", "127.0.0.1")), port), 50);
		http.createContext("/", ex -> {
			try {
				if (ex.getRequestURI().getPath().replaceAll("/{2,}", "/").startsWith("/api/")) api(ex);
				else resources.handle(ex);
			} catch (Throwable t) {
				t.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the stand-in once per JVM on 127.0.0.1 (-Dstandin.host) port 80 (-Dstandin.port). */
	public static synchronized StandInServer start() {
		if (instance == null) {
			int port = Integer.getInteger("standin.port", 80);
			try {
				instance = new StandInServer(new Store(Store.findDir()), port);
			} catch (IOException e) {
				throw new IllegalStateException("stand-in cannot listen on port " + port, e);
			}
		}
		return instance;
	}

	/** Puts every table back to the seed and forgets tokens, likes and views. */
	public static void reset() {
		start().store.reset();
		down = false;
	}

	/** Makes the API fail (true) or answer again (false) until the next reset. */
	public static void setDown(boolean value) {
		start();
		down = value;
	}

	public static String tokenFor(String username) {
		return start().store.tokenFor(username);
	}

	public Store store() {
		return store;
	}

	public static void main(String[] args) {
		if (args.length > 0) System.setProperty("standin.port", args[0]);
		if (System.getProperty("standin.log") == null) System.setProperty("standin.log", "true");
		StandInServer s = start();
		System.out.println("stand-in backend on http://127.0.0.1:" + s.http.getAddress().getPort() + " data " + s.store.dir);
	}

	// ---- HTTP

	private void api(HttpExchange ex) throws IOException {
		if (down) return; // the caller's close() drops the connection with no response
		String ep = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").substring("/api/".length());
		if (ep.endsWith(".json")) ep = ep.substring(0, ep.length() - 5);
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.toLowerCase().startsWith("multipart/")) parse(readBody(ex.getRequestBody()), p);
		JSONObject r;
		synchronized (store) {
			r = call(ep, new Req(p));
		}
		int code = r == null ? 404 : 200;
		if (r == null) r = fail("未知接口：" + ep);
		if (Boolean.getBoolean("standin.log"))
			System.out.println(ex.getRequestHeaders().getFirst("Host") + " /api/" + ep + " " + p + " -> " + r.get("status"));
		send(ex, code, "application/json;charset=UTF-8", JSON.toJSONString(r).getBytes(StandardCharsets.UTF_8));
	}

	static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	static void parse(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			if (!k.isEmpty()) into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) ex.getResponseBody().write(body);
	}

	/** Request params; blank values count as absent (the app sends null as ""). */
	static class Req {
		final Map<String, String> p;

		Req(Map<String, String> p) {
			this.p = p;
		}

		String s(String... names) {
			for (String n : names) {
				String v = p.get(n);
				if (v != null && !v.trim().isEmpty()) return v;
			}
			return null;
		}
	}

	// ---- responses

	static JSONObject ok(String msg) {
		JSONObject r = new JSONObject(true);
		r.put("status", 1);
		r.put("msg", msg == null ? "操作成功" : msg);
		return r;
	}

	static JSONObject fail(String msg) {
		JSONObject r = new JSONObject(true);
		r.put("status", 0);
		r.put("msg", msg);
		return r;
	}

	static JSONObject row(Object... kv) {
		JSONObject r = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** page = query.begin (from 1), size = query.pagesize, else query.top, else DEFAULT_PAGE_SIZE. */
	static JSONObject page(Req q, List<JSONObject> rows, String key, int mode) {
		long size = Store.num(q.s("query.pagesize", "query.top"));
		if (size <= 0) size = DEFAULT_PAGE_SIZE;
		long begin = Math.min(1000000, Math.max(1, Store.num(q.s("query.begin"))));
		int total = rows.size();
		int from = (int) Math.min(total, (begin - 1) * size), to = (int) Math.min(total, from + size);
		List<JSONObject> sub = rows.subList(from, to);
		boolean empty = mode == PAGE_STRICT ? sub.isEmpty() : mode == EMPTY_FAIL && total == 0;
		JSONObject r = empty ? fail("暂时没有数据！") : ok(null);
		r.put("total", total);
		r.put("totalPage", (total + size - 1) / size);
		r.put(key, new JSONArray(new ArrayList<Object>(sub)));
		return r;
	}

	static JSONObject all(List<JSONObject> rows, String key) {
		JSONObject r = rows.isEmpty() ? fail("暂时没有数据！") : ok(null);
		r.put("total", rows.size());
		r.put(key, new JSONArray(new ArrayList<Object>(rows)));
		return r;
	}

	// ---- beans

	JSONObject userOut(JSONObject u) {
		JSONObject r = (JSONObject) u.clone();
		r.remove("password");
		r.remove("_seq");
		return r;
	}

	JSONObject commentOut(JSONObject c) {
		JSONObject u = store.byId("users", c.getString("userId"));
		String nick = u == null ? "匿名用户" : blank(u.getString("nickname")) ? u.getString("username") : u.getString("nickname");
		return row("id", c.getString("id"), "content", c.getString("content"), "addTime", c.getString("addTime"),
				"nickname", nick, "userId", c.getString("userId"));
	}

	JSONObject courseOut(JSONObject c, String uid) {
		JSONObject r = (JSONObject) c.clone();
		long all = 0;
		List<JSONObject> chapters = store.where("chapters", "courseId", c.getString("id"));
		for (JSONObject ch : chapters) all += Store.num(ch.getString("totalMin"));
		r.put("allTime", String.valueOf(all));
		r.put("chapterCount", String.valueOf(chapters.size()));
		if (uid != null) r.put("rate", Store.fraction(store.courseRate(uid, c.getString("id"))));
		return r;
	}

	JSONObject chapterOut(JSONObject ch, String uid) {
		JSONObject r = (JSONObject) ch.clone();
		JSONObject c = store.byId("courses", ch.getString("courseId"));
		if (c != null) r.put("course", row("id", c.getString("id"), "title", c.getString("title"), "headPic", c.getString("headPic")));
		r.put("hasQuestion", String.valueOf(!store.where("questions", "chapterId", ch.getString("id")).isEmpty()));
		int likes = 0;
		for (JSONObject u : store.all("users"))
			if (store.marked("like:" + u.getString("id") + ":" + ch.getString("id"))) likes++;
		r.put("likeCount", String.valueOf(likes));
		if (uid != null && store.courseResult(uid, ch.getString("id")) != null)
			r.put("rate", Store.fraction(store.chapterRate(uid, ch.getString("id"))));
		return r;
	}

	JSONObject examOut(JSONObject e, String uid) {
		JSONObject r = (JSONObject) e.clone();
		long score = 0;
		List<JSONObject> qs = store.examQuestions(e);
		for (JSONObject q : qs) score += Store.num(q.getString("score"));
		r.put("questionCount", String.valueOf(qs.size()));
		r.put("score", String.valueOf(score));
		r.put("used", String.valueOf(uid == null ? 0 : store.attempts(uid, e.getString("id")).size()));
		return r;
	}

	List<JSONObject> search(String table, String titleLike, java.util.function.Function<JSONObject, JSONObject> out) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : Store.newest(store.all(table)))
			if (titleLike == null || String.valueOf(o.getString("title")).contains(titleLike.trim())) r.add(out.apply(o));
		return r;
	}

	static String daysBefore(String time, int days) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return f.format(new Date(f.parse(time).getTime() - days * 86400000L));
		} catch (ParseException e) {
			return time;
		}
	}

	// ---- the API: "<model>/<method>"

	JSONObject call(String ep, Req q) {
		JSONObject me = store.userByToken(q.s("accessToken"));
		String uid = me == null ? null : me.getString("id");
		JSONObject needLogin = fail("请先登录");
		String id = q.s("id", "Id");
		switch (ep) {
		case "user/login":
		case "user/signup": {
			String name = q.s("user.username"), pw = q.s("user.password");
			JSONObject u = name == null ? null : store.userByName(name.trim());
			if (ep.equals("user/login")) {
				if (u == null || !u.getString("password").equals(pw)) return fail("用户名或密码错误");
			} else {
				if (name == null || pw == null) return fail("用户名和密码不能为空");
				if (u != null) return fail("用户名已存在");
				u = store.insert("users", row("username", name.trim(), "password", pw, "nickname", "", "photo", "",
						"email", q.s("user.email") == null ? "" : q.s("user.email").trim(), "realname", "",
						"mobile", q.s("user.mobile") == null ? "" : q.s("user.mobile").trim(), "intro", "",
						"male", "true", "birthday", "", "address", "", "accountType", "0"));
			}
			JSONObject r = ok(ep.equals("user/login") ? "登录成功" : "注册成功");
			r.put("accessToken", row("accessToken", store.issueToken(u), "userId", u.getString("id")));
			r.put("user", userOut(u));
			return r;
		}
		case "user/update": {
			if (me == null) return needLogin;
			for (String k : new String[] {"nickname", "intro", "male", "mobile", "email", "birthday", "address"})
				if (q.p.get("user." + k) != null) me.put(k, q.p.get("user." + k).trim());
			return ok("修改成功").fluentPut("user", userOut(me));
		}
		case "user/password": {
			if (me == null) return needLogin;
			if (!me.getString("password").equals(q.s("oldPassword"))) return fail("原密码错误");
			if (q.s("user.password") == null) return fail("新密码不能为空");
			me.put("password", q.s("user.password"));
			return ok("密码修改成功");
		}
		case "user/forgetPassword": {
			JSONObject u = q.s("user.username") == null ? null : store.userByName(q.s("user.username").trim());
			if (u == null) return fail("用户不存在");
			String mail = u.getString("email");
			if (blank(mail) || mail.indexOf('@') < 1) return fail("该用户未绑定邮箱，请联系客服 400-000-0000");
			return ok("重置密码的邮件已发送至 " + mail.charAt(0) + "***" + mail.substring(mail.indexOf('@')));
		}
		case "news/search": {
			boolean pic = "true".equals(q.s("query.hasHeadPic"));
			List<JSONObject> rows = search("news", q.s("query.title"), n -> {
				JSONObject r = (JSONObject) n.clone();
				r.put("commentCount", String.valueOf(store.where("comments", "newsId", n.getString("id")).size()));
				return r;
			});
			if (pic) rows.removeIf(n -> blank(n.getString("headPic")));
			return page(q, rows, "newses", pic ? PAGE_STRICT : EMPTY_FAIL);
		}
		case "news/newest": {
			List<JSONObject> news = Store.newest(store.all("news"));
			int n = 0;
			if (!news.isEmpty()) {
				String since = daysBefore(news.get(0).getString("addTime"), NEWEST_DAYS);
				for (JSONObject o : news) if (o.getString("addTime").compareTo(since) >= 0) n++;
			}
			return ok(null).fluentPut("total", n);
		}
		case "comment/search":
		case "chapter-comment/search": {
			boolean news = ep.startsWith("comment");
			String of = news ? q.s("newsId", "query.newsId", "comment.news.id") : q.s("chapterId", "query.chapterId", "id");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : Store.newest(store.where(news ? "comments" : "chapterComments", news ? "newsId" : "chapterId", of)))
				rows.add(commentOut(c));
			return page(q, rows, news ? "comments" : "chapterComments", EMPTY_OK);
		}
		case "comment/save":
		case "chapter-comment/save": {
			boolean news = ep.startsWith("comment");
			if (me == null) return needLogin;
			String content = q.s(news ? "comment.content" : "courseChapterComment.content");
			String of = news ? q.s("comment.news.id", "newsId") : q.s("courseChapterComment.courseChapter.id", "chapterId");
			if (content == null) return fail("评论内容不能为空");
			if (store.byId(news ? "news" : "chapters", of) == null) return fail(news ? "资讯不存在" : "章节不存在");
			JSONObject c = store.insert(news ? "comments" : "chapterComments",
					row(news ? "newsId" : "chapterId", of, "userId", uid, "content", content.trim()));
			return ok("评论成功").fluentPut("comment", commentOut(c));
		}
		case "course/search":
			return page(q, search("courses", q.s("query.title"), c -> courseOut(c, uid)), "courses", EMPTY_FAIL);
		case "course/newest":
		case "exam/newest": {
			if (me == null) return needLogin;
			boolean course = ep.startsWith("course");
			int n = 0;
			for (JSONObject o : store.all(course ? "courses" : "exams")) {
				String oid = o.getString("id");
				boolean seen = store.marked((course ? "viewCourse:" : "viewExam:") + uid + ":" + oid) || (course
						? store.where("courseResults", "courseId", oid).stream().anyMatch(r -> uid.equals(r.getString("userId")))
						: !store.attempts(uid, oid).isEmpty());
				if (!seen) n++;
			}
			return ok(null).fluentPut("total", n);
		}
		case "course/view":
		case "exam/view": {
			boolean course = ep.startsWith("course");
			JSONObject o = store.byId(course ? "courses" : "exams", id);
			if (o == null) return fail(course ? "课程不存在" : "试卷不存在");
			if (uid != null) store.mark((course ? "viewCourse:" : "viewExam:") + uid + ":" + id);
			if (course) o.put("hitCount", String.valueOf(Store.num(o.getString("hitCount")) + 1));
			return ok(null).fluentPut(course ? "course" : "exam", course ? courseOut(o, uid) : examOut(o, uid));
		}
		case "course-chapter/search": {
			String courseId = q.s("query.courseId", "courseId");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject ch : Store.newest(store.where("chapters", "courseId", courseId))) rows.add(chapterOut(ch, uid));
			return page(q, rows, "courseChapters", PAGE_STRICT);
		}
		case "course-chapter/view":
		case "course-chapter/like":
		case "course-chapter/play": {
			JSONObject ch = store.byId("chapters", id);
			if (ch == null) return fail("章节不存在");
			if (ep.endsWith("view")) {
				ch.put("hitCount", String.valueOf(Store.num(ch.getString("hitCount")) + 1));
				return ok(null).fluentPut("courseChapter", chapterOut(ch, uid));
			}
			if (ep.endsWith("like")) {
				if (me == null) return needLogin;
				if (!store.mark("like:" + uid + ":" + id)) return fail("您已经收藏过该章节");
				return ok("收藏成功").fluentPut("likeCount", chapterOut(ch, uid).getString("likeCount"));
			}
			String limit = ch.getString("userLimitType");
			if ("1".equals(limit) && me == null) return fail("请先登录后观看");
			if ("2".equals(limit) && (me == null || !"1".equals(me.getString("accountType")))) return fail("该章节仅限VIP会员观看");
			return ok(ch.getString("chapterUrl"));
		}
		case "course-result/save": {
			if (me == null) return needLogin;
			JSONObject ch = store.byId("chapters", q.s("courseResult.courseChapter.id", "chapterId"));
			if (ch == null) return fail("章节不存在");
			String cid = ch.getString("id");
			long time = Store.num(q.s("courseResult.time"));
			if (time <= 0) time = Store.num(ch.getString("totalMin"));
			JSONObject r = store.courseResult(uid, cid);
			if (r == null)
				r = store.insert("courseResults", row("userId", uid, "courseId", ch.getString("courseId"), "chapterId", cid, "progress", "0"));
			r.put("progress", String.valueOf(Store.num(r.getString("progress")) + Math.max(0, Store.num(q.s("courseResult.chapterProgress")))));
			r.put("time", String.valueOf(time));
			store.touch(r);
			return ok("学习进度已保存").fluentPut("rate", Store.fraction(store.chapterRate(uid, cid)))
					.fluentPut("courseRate", Store.fraction(store.courseRate(uid, ch.getString("courseId"))));
		}
		case "course-result/search":
		case "course-result/course": {
			if (me == null) return needLogin;
			boolean latest = ep.endsWith("search");
			Map<String, JSONObject> rows = new LinkedHashMap<>();
			for (JSONObject r : Store.newest(store.where("courseResults", "userId", uid))) {
				String courseId = r.getString("courseId");
				if (latest && q.s("query.courseId") != null && !courseId.equals(q.s("query.courseId"))) continue;
				JSONObject c = store.byId("courses", courseId), ch = store.byId("chapters", r.getString("chapterId"));
				String rate = Store.fraction(store.courseRate(uid, courseId));
				if (latest) {
					JSONObject o = row("id", r.getString("id"), "rate", rate, "chapterRate", Store.fraction(store.chapterRate(uid, r.getString("chapterId"))),
							"chapterProgress", r.getString("progress"), "time", r.getString("time"), "addTime", r.getString("addTime"),
							"course", c == null ? null : courseOut(c, uid),
							"courseChapter", ch == null ? null : row("id", ch.getString("id"), "title", ch.getString("title")));
					rows.put(r.getString("id"), o);
				} else {
					JSONObject o = rows.get(courseId);
					if (o == null) rows.put(courseId, o = row("id", courseId, "courseId", courseId, "courseTitle", c == null ? "" : c.getString("title"),
							"headPic", c == null ? "" : c.getString("headPic"), "rate", rate, "time", "0", "addTime", r.getString("addTime")));
					o.put("time", String.valueOf(Store.num(o.getString("time")) + Store.num(r.getString("progress"))));
				}
			}
			return page(q, new ArrayList<>(rows.values()), latest ? "courseResults" : "courses", latest ? EMPTY_OK : EMPTY_FAIL);
		}
		case "question/search": {
			List<JSONObject> rows = new ArrayList<>(store.where("questions", "chapterId", q.s("query.chapterId", "chapterId")));
			rows.sort(Comparator.comparingLong(o -> Store.num(o.getString("id"))));
			return all(rows, "questions");
		}
		case "question/list": {
			JSONObject e = store.byId("exams", q.s("examId", "query.examId", "id"));
			return all(e == null ? new ArrayList<>() : store.examQuestions(e), "questions");
		}
		case "exam/search":
			return page(q, search("exams", q.s("query.title"), e -> examOut(e, uid)), "exams", EMPTY_FAIL);
		case "exam-result/save": {
			if (me == null) return needLogin;
			JSONObject answers = new JSONObject(true);
			String examId = q.s("examId");
			long time = 0;
			try {
				for (Object o : JSON.parseArray(q.s("examAnswers"))) {
					if (!(o instanceof JSONObject)) continue;
					JSONObject a = (JSONObject) o;
					if (examId == null) examId = a.getString("examId");
					if (a.getString("questionId") != null) answers.put(a.getString("questionId"), a.getString("answer") == null ? "" : a.getString("answer"));
					time = Math.max(time, a.getLongValue("time"));
				}
			} catch (RuntimeException ex) {
				return fail("答案数据格式错误");
			}
			JSONObject exam = store.byId("exams", examId);
			if (exam == null) return fail("试卷不存在");
			int used = store.attempts(uid, examId).size();
			if (used >= Store.num(exam.getString("number"))) return fail("您的考试次数已用完");
			JSONObject att = store.insert("examResults", row("userId", uid, "examId", examId, "time", String.valueOf(time), "answers", answers));
			JSONObject r = ok("提交成功");
			r.putAll(store.score(att));
			return r.fluentPut("used", String.valueOf(used + 1)).fluentPut("id", att.getString("id"));
		}
		case "exam-result/search": {
			if (me == null) return needLogin;
			String examId = q.s("query.examId", "examId");
			List<JSONObject> atts = examId == null ? new ArrayList<>() : store.attempts(uid, examId);
			if (atts.isEmpty()) return fail("暂无答题记录");
			JSONObject att = atts.get(0), answers = att.getJSONObject("answers");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject qu : store.examQuestions(store.byId("exams", examId))) {
				String a = answers.getString(qu.getString("id"));
				rows.add(row("question", qu.clone(), "answer", a == null ? "" : a, "rightAnswer", Store.rightText(qu),
						"isRight", String.valueOf(a != null && a.trim().equals(Store.rightText(qu)))));
			}
			JSONObject r = all(rows, "examResults");
			r.putAll(store.score(att));
			return r;
		}
		case "exam-result/exam": {
			if (me == null) return needLogin;
			Map<String, JSONObject> rows = new LinkedHashMap<>();
			for (JSONObject att : store.attempts(uid, null)) {
				String examId = att.getString("examId");
				JSONObject e = store.byId("exams", examId);
				if (rows.containsKey(examId) || e == null) continue;
				JSONObject o = row("id", att.getString("id"), "examId", examId, "examTitle", e.getString("title"), "time", att.getString("time"),
						"addTime", att.getString("addTime"), "used", String.valueOf(store.attempts(uid, examId).size()), "number", e.getString("number"));
				o.putAll(store.score(att));
				rows.put(examId, o);
			}
			return page(q, new ArrayList<>(rows.values()), "exams", EMPTY_FAIL);
		}
		case "feedback/save": {
			if (me == null) return needLogin;
			if (q.s("feedback.content") == null) return fail("反馈内容不能为空");
			store.insert("feedbacks", row("userId", uid, "content", q.s("feedback.content").trim()));
			return ok("感谢您的反馈");
		}
		case "app/search": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : Store.newest(store.all("apps")))
				if (q.s("query.system") == null || q.s("query.system").equals(a.getString("system"))) rows.add(a);
			return all(rows, "apps");
		}
		case "info/search":
			return page(q, search("infos", q.s("query.title"), i -> i), "infos", PAGE_STRICT);
		default:
			return null;
		}
	}
}
