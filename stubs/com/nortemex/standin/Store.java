// Stand-in for the app's backend (the real one is not available): the seed data of stubs/seed.json
// and the runtime state (users, tokens, comments, likes, study progress, exam attempts, feedback).
package com.nortemex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

public class Store {
	final File dir;
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>(); // accessToken -> user id
	private final Set<String> marks = new HashSet<>();          // "like:u:chapter", "viewCourse:u:id", "viewExam:u:id"
	private long seq;

	public Store(File dir) {
		this.dir = dir;
		reset();
	}

	/** Locates stubs/ from -Dstandin.dir, else ./stubs or . (whichever holds seed.json). */
	static File findDir() {
		String p = System.getProperty("standin.dir");
		if (p != null) return new File(p);
		File cwd = new File(System.getProperty("user.dir"));
		for (File f : new File[] {new File(cwd, "stubs"), cwd, new File(cwd, "../stubs")})
			if (new File(f, "seed.json").isFile()) return f;
		throw new IllegalStateException("stubs/seed.json not found from " + cwd);
	}

	/** Back to the seed: every table re-read, tokens and marks dropped. */
	public synchronized void reset() {
		JSONObject seed;
		try {
			seed = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
					StandardCharsets.UTF_8), Feature.OrderedField);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read seed.json in " + dir, e);
		}
		tables.clear();
		for (String k : seed.keySet()) {
			if (!(seed.get(k) instanceof JSONArray)) continue;
			List<JSONObject> rows = new ArrayList<>();
			for (Object o : seed.getJSONArray(k)) rows.add((JSONObject) o);
			tables.put(k, rows);
		}
		tokens.clear();
		marks.clear();
	}

	List<JSONObject> all(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : all(table)) if (value != null && value.equals(o.getString(key))) r.add(o);
		return r;
	}

	JSONObject byId(String table, String id) {
		List<JSONObject> r = where(table, "id", id);
		return r.isEmpty() ? null : r.get(0);
	}

	JSONObject insert(String table, JSONObject row) {
		long max = 0;
		for (JSONObject o : all(table)) max = Math.max(max, num(o.getString("id")));
		row.put("id", String.valueOf(max + 1));
		all(table).add(row);
		return touch(row);
	}

	/** Stamps addTime now; _seq orders rows stamped within the same second. */
	JSONObject touch(JSONObject row) {
		row.put("addTime", now());
		row.put("_seq", ++seq);
		return row;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static long num(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Newest first: addTime descending, then the latest stamped, then id descending. */
	static List<JSONObject> newest(List<JSONObject> rows) {
		List<JSONObject> r = new ArrayList<>(rows);
		r.sort((a, b) -> {
			int c = String.valueOf(b.getString("addTime")).compareTo(String.valueOf(a.getString("addTime")));
			if (c == 0) c = Long.compare(b.getLongValue("_seq"), a.getLongValue("_seq"));
			return c != 0 ? c : Long.compare(num(b.getString("id")), num(a.getString("id")));
		});
		return r;
	}

	// ---- users and tokens

	JSONObject userByName(String name) {
		List<JSONObject> r = where("users", "username", name);
		return r.isEmpty() ? null : r.get(0);
	}

	JSONObject userByToken(String token) {
		return token == null ? null : byId("users", tokens.get(token));
	}

	synchronized String issueToken(JSONObject user) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, user.getString("id"));
		return t;
	}

	/** A fresh token for a seeded or signed-up user, for tests that start logged in. */
	public synchronized String tokenFor(String username) {
		JSONObject u = userByName(username);
		if (u == null) throw new IllegalArgumentException("no user " + username);
		return issueToken(u);
	}

	boolean mark(String key) {
		return marks.add(key);
	}

	boolean marked(String key) {
		return marks.contains(key);
	}

	// ---- computed values

	static String fraction(double r) {
		r = Math.max(0, Math.min(1, r));
		return String.valueOf(Math.round(r * 10000) / 10000.0);
	}

	JSONObject courseResult(String userId, String chapterId) {
		for (JSONObject o : all("courseResults"))
			if (o.getString("userId").equals(userId) && o.getString("chapterId").equals(chapterId)) return o;
		return null;
	}

	double chapterRate(String userId, String chapterId) {
		JSONObject r = courseResult(userId, chapterId);
		if (r == null) return 0;
		long time = num(r.getString("time"));
		return time <= 0 ? 1 : Math.min(1, (double) num(r.getString("progress")) / time);
	}

	/** The mean of the chapter rates over all the course's chapters. */
	double courseRate(String userId, String courseId) {
		List<JSONObject> chapters = where("chapters", "courseId", courseId);
		if (chapters.isEmpty()) return 0;
		double sum = 0;
		for (JSONObject ch : chapters) sum += chapterRate(userId, ch.getString("id"));
		return sum / chapters.size();
	}

	List<JSONObject> examQuestions(JSONObject exam) {
		List<JSONObject> r = new ArrayList<>();
		for (String id : String.valueOf(exam.getString("includeQuestions")).split(",")) {
			JSONObject q = byId("questions", id.trim());
			if (q != null) r.add(q);
		}
		return r;
	}

	static String rightText(JSONObject q) {
		String t = q.getString(q.getString("answerIndex"));
		return t == null ? "" : t.trim();
	}

	/** Scores an attempt against each question's answerIndex: totalScore, rightNumber, wrongNumber. */
	JSONObject score(JSONObject attempt) {
		JSONObject exam = byId("exams", attempt.getString("examId"));
		JSONObject answers = attempt.getJSONObject("answers");
		long total = 0, right = 0, wrong = 0;
		for (JSONObject q : exam == null ? Collections.<JSONObject>emptyList() : examQuestions(exam)) {
			String a = answers.getString(q.getString("id"));
			if (a != null && a.trim().equals(rightText(q))) {
				right++;
				total += num(q.getString("score"));
			} else wrong++;
		}
		JSONObject r = new JSONObject();
		r.put("totalScore", String.valueOf(total));
		r.put("rightNumber", String.valueOf(right));
		r.put("wrongNumber", String.valueOf(wrong));
		return r;
	}

	List<JSONObject> attempts(String userId, String examId) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : all("examResults"))
			if (o.getString("userId").equals(userId) && (examId == null || o.getString("examId").equals(examId))) r.add(o);
		return newest(r);
	}
}
