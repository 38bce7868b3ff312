/*
 * Robolectric tests that walk the exam screens: the paged ExamActivity list, ExamSearchActivity,
 * ExamDetialActivity with its countdown and submit, ExamResultActivity, MyExamActivity history and
 * ExamAnswerActivity review, plus the three answer adapters on reused rows. Each screen is built
 * by hand from the intent the previous one recorded. started takes those intents one at a time, so
 * a test must take any it does not check. Timers and the load-more delay are driven with idle.
 * TestSupport.waitForTasks lets the app's requests finish, login stores a token and UserBean, and
 * setServerDown makes requests fail.
 */
package com.nortemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nortemex.activity.ExamActivity;
import com.nortemex.activity.ExamAnswerActivity;
import com.nortemex.activity.ExamDetialActivity;
import com.nortemex.activity.ExamResultActivity;
import com.nortemex.activity.ExamSearchActivity;
import com.nortemex.activity.LoginActivity;
import com.nortemex.activity.MineActivity;
import com.nortemex.activity.MyExamActivity;
import com.nortemex.adapter.AnswerListAdapter;
import com.nortemex.adapter.ExamAnswerListAdapter;
import com.nortemex.adapter.QuestionListAdapter;
import com.nortemex.bean.ExamBean;
import com.nortemex.bean.ListBean;
import com.nortemex.bean.QuestionBean;
import com.nortemex.bean.UserBean;
import com.nortemex.util.SharedPref;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Exams: exam list, exam search, taking an exam, its result, exam history and reviewing answers. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	/**
	 * Option views in A–D order, so option index 0 is A. answerAndSubmit and checked turn an
	 * option number into a view through this table.
	 */
	private static final int[] OPTIONS = { R.id.answerA, R.id.answerB, R.id.answerC, R.id.answerD };

	/** The intent the exam list sent for a result, to hand the exam screen's result back. */
	private Intent sentFromList;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private static void login(String username, String id) {
		// Only id and username are set on the UserBean. The token comes from TestSupport for that
		// username, and "student" and "vip" see different histories.
		SharedPref.setToken(RuntimeEnvironment.getApplication(), TestSupport.tokenFor(username));
		UserBean bean = new UserBean();
		bean.setId(id);
		bean.setUsername(username);
		SharedPref.setUserBean(RuntimeEnvironment.getApplication(), bean);
	}

	private static void idle(int ms) {
		// idleFor moves the main looper clock forward by ms, which fires timers such as the
		// chronometer and the countdown. App tasks are then allowed to complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		TestSupport.waitForTasks();
	}

	/** The row at a list position (headers included), scrolled into view as a user would. */
	private static View row(ListView lv, int position) {
		// setSelection scrolls the position into the laid-out range; otherwise a row far down the
		// list would come back null.
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static boolean checked(View row, int option) {
		return ((CompoundButton) row.findViewById(OPTIONS[option])).isChecked();
	}

	/** Started activities are recorded app-wide, newest first. */
	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static void confirmDialog() {
		// Clicks the positive button of the newest AlertDialog, then idles so work queued by that
		// click runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Loads the list's next page through its load-more footer (with its one-second delay). */
	private static void loadMore(Activity a, int listId) {
		((View) a.findViewById(listId).findViewById(R.id.listview_foot_text).getParent()).performClick();
		// One second of looper time covers the footer's delay before the next page shows.
		idle(1000);
	}

	private static ExamActivity examList() {
		// The first page loads on setup and loadMore fetches the second. The list then holds the
		// eight exams counted in the first test.
		ExamActivity list = Robolectric.buildActivity(ExamActivity.class).setup().get();
		TestSupport.waitForTasks();
		loadMore(list, R.id.lvExam);
		return list;
	}

	/** Taps the exam list row (index in the list of exams), confirms the dialog and opens the exam. */
	private ExamDetialActivity openFromList(ExamActivity list, int index) {
		ListView lv = list.findViewById(R.id.lvExam);
		// Position index + 1 skips the list's header row, both for the row view and for the click
		// position.
		lv.performItemClick(row(lv, index + 1), index + 1, 0);
		confirmDialog();
		// The for-result request is kept in sentFromList so a test can hand the exam's result back
		// to the list with receiveResult.
		ShadowActivity.IntentForResult sent = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ExamActivity.ANSWER_POST_REQUESTCODE, sent.requestCode);
		sentFromList = sent.intent;
		// Taking this intent off the plain queue too means a later started(list) returns only
		// newer intents.
		started(list); // the same intent, from the plain queue
		return openExam(sent.intent);
	}

	private static ExamDetialActivity openExam(Intent intent) {
		ExamDetialActivity detail = Robolectric.buildActivity(ExamDetialActivity.class, intent).setup().get();
		// Robolectric never marks the window visible, and a Chronometer only ticks in a visible window.
		detail.findViewById(R.id.chronometer).dispatchWindowVisibilityChanged(View.VISIBLE);
		TestSupport.waitForTasks();
		return detail;
	}

	/** Ticks the given option (0 = A) of each question in turn, then presses 交卷. */
	private static void answerAndSubmit(ExamDetialActivity detail, int... options) {
		ListView lv = detail.findViewById(R.id.lvQuestions);
		// Question i sits at list position i + 1 because position 0 holds the exam header.
		for (int i = 0; i < options.length; i++)
			row(lv, i + 1).findViewById(OPTIONS[options[i]]).performClick();
		detail.findViewById(R.id.btnSubmit).performClick();
		TestSupport.waitForTasks();
	}

	@Test
	public void examListShowsPagesAndAsksBeforeStarting() {
		ExamActivity list = examList();
		ListView lv = list.findViewById(R.id.lvExam);
		assertEquals("在线考试", text(list, R.id.tvTittle));
		// One header, eight exams and the load-more footer.
		assertEquals(1 + 8 + 1, lv.getAdapter().getCount());
		View first = row(lv, 1);
		assertEquals("模拟考试（综合）", text(first, R.id.title));
		assertEquals("试题数：8题", text(first, R.id.includeQuestions));
		assertEquals("限时：20:00", text(first, R.id.limitTime));
		assertEquals("总次数：5次", text(first, R.id.number));
		assertEquals("已参加：0次", text(first, R.id.used));
		assertEquals("贵金属基础知识测验", text(row(lv, 8), R.id.title));

		// Row 6 is 白银投资测试. It still has two attempts left, so the list asks before starting.
		lv.performItemClick(row(lv, 6), 6, 0);
		assertEquals("您还剩余2次考试机会，现在开始考试吗?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirmDialog();
		ShadowActivity.IntentForResult sent = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ExamDetialActivity.class.getName(), sent.intent.getComponent().getClassName());
		assertEquals(ExamActivity.ANSWER_POST_REQUESTCODE, sent.requestCode);
		assertEquals("白银投资测试", ((ExamBean) sent.intent.getSerializableExtra("examBean")).getTitle());
	}

	@Test
	public void searchListsMatchingExamsAndOpensOne() {
		ExamActivity list = Robolectric.buildActivity(ExamActivity.class).setup().get();
		list.findViewById(R.id.btnRight).performClick();
		Intent toSearch = started(list);
		assertEquals(ExamSearchActivity.class.getName(), toSearch.getComponent().getClassName());
		ExamSearchActivity search = Robolectric.buildActivity(ExamSearchActivity.class, toSearch).setup().get();
		((EditText) search.findViewById(R.id.etSearch)).setText("测验");
		TestSupport.waitForTasks();
		ListView lv = search.findViewById(R.id.lvSearch);
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("风险控制测验", text(row(lv, 0), R.id.title));
		// A search result opens the exam directly, without the list's confirmation dialog.
		lv.performItemClick(row(lv, 3), 3, 0);
		Intent open = started(search);
		assertEquals(ExamDetialActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("贵金属基础知识测验", ((ExamBean) open.getSerializableExtra("examBean")).getTitle());
	}

	@Test
	public void takeExam_guestToLogin_unansweredWarned_submittedAndCounted() {
		ExamActivity list = examList();
		// Index 7 is the last exam, 贵金属基础知识测验. It has three questions and a single attempt, as the
		// refusal further down shows.
		ExamDetialActivity detail = openFromList(list, 7);
		ListView lv = detail.findViewById(R.id.lvQuestions);
		assertEquals("贵金属基础知识测验", text(row(lv, 0), R.id.title));
		assertEquals("国际上黄金的常用计量单位是？", text(row(lv, 1), R.id.title));
		assertEquals("黄金的化学符号是？", text(row(lv, 2), R.id.title));
		assertEquals("以下哪种属于贵金属？", text(row(lv, 3), R.id.title));
		// After 10 seconds the countdown reads 04:50, so this exam's limit is five minutes.
		idle(10000);
		assertEquals("剩余时间    04:50", text(detail, R.id.countTime));

		// Without a login, 交卷 sends the user to LoginActivity instead of submitting.
		detail.findViewById(R.id.btnSubmit).performClick();
		assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());

		login("student", "1");
		// Two of three answered: a toast, and no result screen.
		answerAndSubmit(detail, 0, 1);
		assertEquals("您还有题目没有解答，请仔细检查", ShadowToast.getTextOfLatestToast());
		assertNull(started(detail));

		// All answered: the result screen starts, RESULT_OK is set and the exam finishes so the
		// list can refresh.
		answerAndSubmit(detail, 0, 1, 2);
		assertEquals(ExamResultActivity.class.getName(), started(detail).getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertTrue(detail.isFinishing());

		// Back on the list, which reloads: the attempt is counted and this one-attempt exam is used up.
		shadowOf(list).receiveResult(sentFromList, shadowOf(detail).getResultCode(), null);
		// The list reloads after the result. loadMore brings back the second page, where this exam
		// sits at position 8.
		idle(1000);
		loadMore(list, R.id.lvExam);
		ListView exams = list.findViewById(R.id.lvExam);
		View exam1 = row(exams, 8);
		assertEquals("已参加：1次", text(exam1, R.id.used));
		// A used-up exam is refused with a toast and no dialog.
		exams.performItemClick(exam1, 8, 0);
		assertEquals("您的考试次数已用完!", ShadowToast.getTextOfLatestToast());
		assertNull(started(list));

		// The stand-in scored the posted answers: all three right.
		MyExamActivity history = Robolectric.buildActivity(MyExamActivity.class).setup().get();
		TestSupport.waitForTasks();
		// Position 1 is the first attempt after the header. Three right answers score 30.
		View attempt = row((ListView) history.findViewById(R.id.lvResult), 1);
		assertEquals("贵金属基础知识测验", text(attempt, R.id.title));
		assertEquals("得分：30分", text(attempt, R.id.totalScore));
		assertEquals("3", text(attempt, R.id.rightNumber));
	}

	@Test
	public void resultRightAfterShowsHeaderAndEachAnswer() {
		login("student", "1");
		ExamDetialActivity detail = openFromList(examList(), 7);
		// 65.5 seconds puts the chronometer past one minute, so it reads 01:xx.
		idle(65500);
		String clock = text(detail, R.id.chronometer);
		assertTrue(clock, clock.startsWith("01:"));
		// Options A, B, A. The first two match the all-correct A, B, C used above and the third
		// does not, so two are right.
		answerAndSubmit(detail, 0, 1, 0);
		Intent toResult = started(detail);
		ExamResultActivity result = Robolectric.buildActivity(ExamResultActivity.class, toResult).setup().get();
		TestSupport.waitForTasks();
		assertEquals("考试结果", text(result, R.id.tvTittle));
		ListView lv = result.findViewById(R.id.lvAnswer);
		View head = row(lv, 0);
		assertEquals("试卷标题：贵金属基础知识测验", text(head, R.id.title));
		assertEquals("试题数量：3题", text(head, R.id.includeQuestions));
		// The submit time comes as an extra. The answer time is the chronometer's text at the
		// moment of submit.
		String submitTime = toResult.getStringExtra("sySubmitTime");
		assertTrue(submitTime, submitTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("交卷时间：" + submitTime, text(head, R.id.submitTime));
		assertEquals("答题用时：" + clock, text(head, R.id.answerTime));
		assertEquals("2", text(head, R.id.correctNumber));

		// One header plus the three questions.
		assertEquals(1 + 3, lv.getAdapter().getCount());
		View q1 = row(lv, 1);
		assertEquals("国际上黄金的常用计量单位是？", text(q1, R.id.title));
		assertEquals("正确答案：盎司", text(q1, R.id.answer));
		// Ticks show the user's own choice: question 3 has A ticked even though its correct answer
		// is 铂.
		assertTrue(checked(q1, 0));
		View q3 = row(lv, 3);
		assertEquals("正确答案：铂", text(q3, R.id.answer));
		assertTrue(checked(q3, 0));
		assertFalse(checked(q3, 2));
	}

	@Test
	public void examHistoryFromMine_listsAttempts_orNoData() {
		login("vip", "2");
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		TestSupport.waitForTasks();
		mine.findViewById(R.id.rlMyExam).performClick();
		Intent toHistory = started(mine);
		assertEquals(MyExamActivity.class.getName(), toHistory.getComponent().getClassName());
		MyExamActivity history = Robolectric.buildActivity(MyExamActivity.class, toHistory).setup().get();
		TestSupport.waitForTasks();
		assertEquals("考试评估", text(history, R.id.tvTittle));
		ListView lv = history.findViewById(R.id.lvResult);
		// Header, one attempt and the footer.
		assertEquals(1 + 1 + 1, lv.getAdapter().getCount());
		View attempt = row(lv, 1);
		assertEquals("黄金市场常识", text(attempt, R.id.title));
		assertEquals("用时：03:05", text(attempt, R.id.time));
		assertEquals("得分：40分", text(attempt, R.id.totalScore));
		assertEquals("3", text(attempt, R.id.rightNumber));
		assertEquals("1", text(attempt, R.id.wrongNumber));

		login("student", "1");
		// After switching to student, the same intent shows the no-data message while the progress
		// view stays visible.
		MyExamActivity none = Robolectric.buildActivity(MyExamActivity.class, toHistory).setup().get();
		TestSupport.waitForTasks();
		assertEquals("暂时没有数据！", text(none, R.id.tvLoadMsg));
		assertEquals(View.VISIBLE, none.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void reviewAnswersOfAPastExam() {
		login("vip", "2");
		MyExamActivity history = Robolectric.buildActivity(MyExamActivity.class).setup().get();
		TestSupport.waitForTasks();
		// Position 1 is vip's attempt. Its 查看答案 button passes examID 2.
		row((ListView) history.findViewById(R.id.lvResult), 1).findViewById(R.id.btnCheckAnswer).performClick();
		Intent toAnswers = started(history);
		assertEquals(ExamAnswerActivity.class.getName(), toAnswers.getComponent().getClassName());
		assertEquals("2", toAnswers.getStringExtra("examID"));
		ExamAnswerActivity answers = Robolectric.buildActivity(ExamAnswerActivity.class, toAnswers).setup().get();
		TestSupport.waitForTasks();
		assertEquals("查看答案", text(answers, R.id.tvTittle));
		ListView lv = answers.findViewById(R.id.lvAnswer);
		// Four questions with no header, so position 0 is the first question.
		assertEquals(4, lv.getAdapter().getCount());
		View q1 = row(lv, 0);
		assertEquals("美元走强时，金价通常会？", text(q1, R.id.title));
		assertEquals("正确答案：下跌", text(q1, R.id.answer));
		// The user's choice B is ticked, and a question with only three options hides D.
		assertTrue(checked(q1, 1));
		assertEquals(View.GONE, q1.findViewById(R.id.answerD).getVisibility());
		View q3 = row(lv, 2);
		assertEquals("正确答案：2%至5%", text(q3, R.id.answer));
		assertTrue(checked(q3, 0));
		// Options are disabled, so a review cannot change them.
		assertFalse(q3.findViewById(R.id.answerA).isEnabled());
	}

	@Test
	public void examTimeUp_closesTheExamAndSendsNothing() {
		login("student", "1");
		ExamDetialActivity detail = openFromList(examList(), 7);
		// 301 seconds passes the five-minute limit seen in the countdown test.
		idle(301000);
		assertEquals("时间到，您没有完成本次考试请重新参加!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirmDialog();
		// Confirming closes the exam with RESULT_CANCELED and starts no result screen.
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
		assertNull(started(detail));
	}

	@Test
	public void usedUpExamOpenedFromSearch_isRefusedOnSubmit() {
		login("student", "1");
		ExamActivity list = examList();
		// The first attempt uses the exam's only try. Its result-screen intent is taken off the
		// queue so started(list) next returns the search intent.
		answerAndSubmit(openFromList(list, 7), 0, 1, 2);
		started(list); // the result screen of that first attempt

		list.findViewById(R.id.btnRight).performClick();
		ExamSearchActivity search = Robolectric.buildActivity(ExamSearchActivity.class, started(list)).setup().get();
		((EditText) search.findViewById(R.id.etSearch)).setText("基础知识");
		TestSupport.waitForTasks();
		ListView lv = search.findViewById(R.id.lvSearch);
		// Search opens the exam without the list's attempt check, so the refusal can only come
		// from the submit.
		lv.performItemClick(row(lv, 0), 0, 0);
		ExamDetialActivity again = openExam(started(search));
		answerAndSubmit(again, 0, 1, 2);
		assertEquals("您的考试次数已用完", ShadowToast.getTextOfLatestToast());
		assertNull(started(again));
		// A refused submit leaves the exam open.
		assertFalse(again.isFinishing());
	}

	@Test
	public void failedSubmit_isToldAndKeepsTheAnswers_evenBeforeQuestionsLoad() {
		login("student", "1");
		ExamActivity list = examList();
		ExamDetialActivity detail = openFromList(list, 7);
		// With the server down the submit fails. The toast uses the NoSignalException string, and
		// the exam stays open with its answers.
		TestSupport.setServerDown(true);
		answerAndSubmit(detail, 0, 1, 2);
		assertEquals(list.getString(R.string.NoSignalException), ShadowToast.getTextOfLatestToast());
		assertNull(started(detail));
		assertFalse(detail.isFinishing());
		// an exam whose questions never loaded: 交卷 does nothing
		ExamDetialActivity empty = openFromList(list, 7);
		// This exam was opened while the server was down, so it has no questions to submit.
		empty.findViewById(R.id.btnSubmit).performClick();
		assertNull(started(empty));

		TestSupport.setServerDown(false);
		// Resubmitting without ticking anything again reaches the result screen, which shows the
		// earlier answers were kept.
		detail.findViewById(R.id.btnSubmit).performClick();
		TestSupport.waitForTasks();
		Intent toResult = started(detail);
		// The result screen's own load then fails, and its progress bar must still end up hidden.
		TestSupport.setServerDown(true);
		ExamResultActivity result = Robolectric.buildActivity(ExamResultActivity.class, toResult).setup().get();
		TestSupport.waitForTasks();
		assertEquals(View.GONE, result.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void failedHistoryAndAnswerLoads_endTheirSpinner() {
		login("vip", "2");
		TestSupport.setServerDown(true);
		MyExamActivity history = Robolectric.buildActivity(MyExamActivity.class).setup().get();
		TestSupport.waitForTasks();
		assertEquals(history.getString(R.string.NoSignalException), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, history.findViewById(R.id.progress_bar).getVisibility());
		// Built directly, since a failed history load leaves no row whose button could be clicked.
		Intent toAnswers = new Intent(history, ExamAnswerActivity.class).putExtra("examID", "2");
		ExamAnswerActivity answers = Robolectric.buildActivity(ExamAnswerActivity.class, toAnswers).setup().get();
		TestSupport.waitForTasks();
		// Both screens hide progress_bar after a failed load.
		assertEquals(View.GONE, answers.findViewById(R.id.progress_bar).getVisibility());
	}

	/** A row reused for another question shows only that question's options and choice. */
	@Test
	public void reusedRows_showTheirOwnQuestion_andExerciseAnswersAreCounted() {
		Context app = RuntimeEnvironment.getApplication();
		ListView parent = new ListView(app);
		// A two-option question with answer B and a four-option question with answer D. Empty
		// answerC and answerD strings mark options that are not there.
		String two = "{answerA:'上涨',answerB:'下跌',answerC:'',answerD:'',answerIndex:'answerB'}";
		String four = "{answerA:'盎司',answerB:'千克',answerC:'两',answerD:'磅',answerIndex:'answerD'}";
		QuestionListAdapter exercises = new QuestionListAdapter(app, R.layout.lv_questions_items,
				JSON.parseArray("[" + two + "," + four + "]", QuestionBean.class));
		View row = exercises.getView(0, null, parent);
		row.findViewById(R.id.answerB).performClick();
		// The same row view is reused for question 1. After question 0 hid D, answerD must be
		// visible again.
		row = exercises.getView(1, row, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.answerD).getVisibility());
		row.findViewById(R.id.answerD).performClick();
		// Both picks match answerIndex, so getCorrectNo counts 2.
		exercises.getView(1, row, parent);
		assertEquals(2, exercises.getCorrectNo());

		// The second past answer is an empty string, so no option should be ticked for it.
		List<ListBean> past = JSON.parseArray("[{answer:'下跌',question:" + two + "},{answer:'',question:" + four + "}]",
				ListBean.class);
		AnswerListAdapter review = new AnswerListAdapter(app, past, R.layout.lv_answer_items);
		// Rendering question 1 into question 0's row must not keep option B ticked from question
		// 0.
		assertFalse(checked(review.getView(1, review.getView(0, null, parent), parent), 1));
		// Own choices by question index: 2 (C) for the first question and -1 (none) for the
		// second.
		HashMap<Integer, Integer> own = new HashMap<Integer, Integer>();
		own.put(0, 2);
		own.put(1, -1);
		ExamAnswerListAdapter result = new ExamAnswerListAdapter(app, past, R.layout.lv_answer_items, own);
		// ExamAnswerListAdapter must also clear the reused row's tick when the second question has
		// no choice.
		assertFalse(checked(result.getView(1, result.getView(0, null, parent), parent), 1));
	}
}
