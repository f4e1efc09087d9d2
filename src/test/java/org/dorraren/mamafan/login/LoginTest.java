package org.dorraren.mamafan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dorraren.mamafan.AppTestCase;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.IsLoginDialog;
import org.dorraren.mamafan.activity.login.ForgetPwdActivity;
import org.dorraren.mamafan.activity.login.LoginActivity;
import org.dorraren.mamafan.activity.login.NewRegisterActivity;
import org.dorraren.mamafan.activity.login.NewRegisterActivity2;
import org.dorraren.mamafan.activity.login.NewRegisterPhoneActivity;
import org.dorraren.mamafan.activity.login.ReviseActivity;
import org.dorraren.mamafan.activity.login.TouristActivity;
import org.dorraren.mamafan.activity.login.UserActivity;
import org.dorraren.mamafan.utils.MD5andKL;
import org.dorraren.mamafan.utils.SPUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

/** Sign-up, log-in and password jobs, against the server replacement. */
public class LoginTest extends AppTestCase {

	/**
	 * An 11-digit number, which the phone screens accept; the 7-digit "1391234" is refused.
	 */
	private static final String TEL = "13912345678";

	/** A stored user, as sign-up leaves one. */
	private static JsonObject user(String password) {
		// Tests keep the returned object and read the server's changes from it, since password
		// resets land in this same object.
		JsonObject u = new JsonObject();
		u.addProperty("id", "7");
		u.addProperty("userName", TEL);
		u.addProperty("tel", TEL);
		u.addProperty("nickName", "小美");
		u.addProperty("stage", "1");
		u.addProperty("codeState", "0");
		u.addProperty("birthday", String.valueOf(System.currentTimeMillis()));
		// Null for users who log in only by SMS code.
		u.addProperty("password", password);
		server.users.put(TEL, u);
		return u;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The SMS code: asked for with the button, read where the screen keeps what the server sent. */
	private static String code(Activity a, int phone, int button) {
		type(a, phone, TEL);
		a.findViewById(button).performClick();
		// The code arrives asynchronously and is read from the screen's "code" field by
		// reflection, so renaming that field breaks these tests.
		waitFor(() -> ReflectionHelpers.getField(a, "code") != null);
		return ReflectionHelpers.getField(a, "code");
	}

	private static void click(Activity a, String text) {
		find(a.getWindow().getDecorView(), text).performClick();
	}

	private static void clickInDialog(String text) {
		// Acts on the most recently shown dialog only.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	private static void pickToday() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String opened(Activity a) {
		return nextStarted(a).getComponent().getClassName();
	}

	/**
	 * Reaches the login screen the way the app does: through the login prompt over UserActivity.
	 */
	private static LoginActivity loginScreen() {
		Activity from = start(UserActivity.class);
		new IsLoginDialog(from).showLoginDialog();
		clickInDialog("立即登录");
		return start(LoginActivity.class, nextStarted(from));
	}

	/** Fills in the profile of a pregnant user due today, registers and checks the main screen opens. */
	private static void finishPregnant(NewRegisterActivity2 a) {
		// Stage 怀孕中 needs a due date, set to today, before registration opens the main screen.
		a.findViewById(R.id.et_stage).performClick();
		clickInDialog("怀孕中");
		a.findViewById(R.id.rl_ycq).performClick();
		pickToday();
		type(a, R.id.et_nick, "小美");
		a.findViewById(R.id.bt_finish).performClick();
		assertEquals(MainActivity.class.getName(), opened(a));
	}

	@Test
	public void registeredPhoneLogsInWithSmsCode() {
		user(null);
		NewRegisterPhoneActivity a = start(NewRegisterPhoneActivity.class);
		type(a, R.id.et_captcha, code(a, R.id.et_phone, R.id.bt_captcha));
		a.findViewById(R.id.bt_login).performClick();
		assertEquals(MainActivity.class.getName(), opened(a));
		assertEquals("小美", SPUtils.get(app(), "nickname", ""));
		assertEquals(TEL, SPUtils.get(app(), "username", ""));
	}

	@Test
	public void aUserWithoutADueDateLogsIn() {
		JsonObject u = user(null);
		// Stage "0" with an empty birthday must not stop the log-in.
		u.addProperty("stage", "0");
		u.addProperty("birthday", "");
		NewRegisterPhoneActivity a = start(NewRegisterPhoneActivity.class);
		type(a, R.id.et_captcha, code(a, R.id.et_phone, R.id.bt_captcha));
		a.findViewById(R.id.bt_login).performClick();
		assertEquals(MainActivity.class.getName(), opened(a));
	}

	@Test
	public void newPhoneGoesOnToTheProfile() {
		NewRegisterPhoneActivity a = start(NewRegisterPhoneActivity.class);
		String code = code(a, R.id.et_phone, R.id.bt_captcha);
		type(a, R.id.et_captcha, code);
		a.findViewById(R.id.bt_login).performClick();
		Intent next = nextStarted(a);
		assertEquals(NewRegisterActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals(TEL, next.getStringExtra("tel"));
		// The SMS code travels on to the profile screen as "codeM".
		assertEquals(code, next.getStringExtra("codeM"));
	}

	@Test
	public void profileWithAvatarRegistersAndLogsIn() throws Exception {
		// Taking a photo needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewRegisterActivity2 a = start(NewRegisterActivity2.class,
				new Intent(app(), NewRegisterActivity2.class).putExtra("tel", TEL).putExtra("codeM", "1"));
		a.findViewById(R.id.photo).performClick();
		clickInDialog("拍照");
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The file name comes from the screen's timeStamp field plus "faceImage.jpg", so the
		// picture is written where the screen looks for the camera's output.
		File shot = new File(Environment.getExternalStorageDirectory(),
				ReflectionHelpers.getField(a, "timeStamp") + "faceImage.jpg");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The first result stands for the camera having written the file. Handling it starts a
		// second activity, whose result carries the bitmap under "data".
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", picture));
		finishPregnant(a);
		JsonObject stored = server.users.get(TEL);
		// Sign-up by SMS code sends no password.
		assertNull(stored.get("password"));
		assertEquals("小美", stored.get("nickName").getAsString());
		assertEquals("1", stored.get("stage").getAsString());
		assertTrue(stored.get("img").getAsString().startsWith("upload/"));
		// The due date is stored locally as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), SPUtils.get(app(), "ycq", ""));
	}

	@Test
	public void usernameLogInFromTheLoginDialog() {
		user("pw1");
		LoginActivity a = loginScreen();
		type(a, R.id.username, TEL);
		type(a, R.id.password, "pw1");
		click(a, "登录");
		assertEquals(MainActivity.class.getName(), opened(a));
		assertEquals(true, SPUtils.get(app(), "login_status", false));
		// The server keeps the plain password; the app stores only its MD5.
		assertEquals(MD5andKL.MD5("pw1"), SPUtils.get(app(), "password", ""));
	}

	@Test
	public void logInFromTheAlbumQuestionOpensAMainScreenWithItsTabs() {
		user("pw1");
		// Opened without a log-in, as a tourist.
		MainActivity tourist = open(MainActivity.class);
		tourist.findViewById(R.id.rb_main_my).performClick();
		idle();
		tourist.findViewById(R.id.ll_mi_photo).performClick();
		clickInDialog("立即登录");
		LoginActivity a = start(LoginActivity.class, nextStarted(tourist));
		type(a, R.id.username, TEL);
		type(a, R.id.password, "pw1");
		click(a, "登录");
		MainActivity main = follow(a, MainActivity.class);
		// After log-in the main screen is built again with its tabs.
		assertNotNull(main.findViewById(R.id.tv_circle_upper));
		main.findViewById(R.id.rb_main_my).performClick();
		idle();
		assertNotNull(main.findViewById(R.id.ll_mi_photo));
	}

	@Test
	public void registerWithPhoneCodeAndPassword() {
		LoginActivity login = loginScreen();
		click(login, "注册");
		NewRegisterActivity a = start(NewRegisterActivity.class, nextStarted(login));
		a.findViewById(R.id.tv_user).performClick();
		assertEquals(UserActivity.class.getName(), opened(a));
		type(a, R.id.et_captcha, code(a, R.id.et_tel, R.id.bt_captcha));
		type(a, R.id.et_password, "pw1");
		a.findViewById(R.id.ib_collect).performClick();
		Intent next = nextStarted(a);
		assertEquals(NewRegisterActivity2.class.getName(), next.getComponent().getClassName());
		finishPregnant(start(NewRegisterActivity2.class, next));
		assertEquals("pw1", server.users.get(TEL).get("password").getAsString());
		assertEquals(MD5andKL.MD5("pw1"), SPUtils.get(app(), "password", ""));
	}

	@Test
	public void forgottenPasswordIsReset() {
		JsonObject u = user("old1");
		LoginActivity login = loginScreen();
		click(login, "忘记密码");
		ForgetPwdActivity a = start(ForgetPwdActivity.class, nextStarted(login));
		type(a, R.id.et_captcha, code(a, R.id.et_username, R.id.bt_getcode));
		type(a, R.id.et_password, "new1");
		type(a, R.id.et_confirpwd, "new2");
		a.findViewById(R.id.bt_confirm).performClick();
		// A mismatched confirmation is refused before any request is made.
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_confirpwd, "new1");
		a.findViewById(R.id.bt_confirm).performClick();
		waitFor(a::isFinishing);
		assertEquals("new1", u.get("password").getAsString());
	}

	@Test
	public void passwordIsChanged() {
		JsonObject u = user("old1");
		loggedIn(TEL, "7");
		SPUtils.put(app(), "password", MD5andKL.MD5("old1"));
		ReviseActivity a = start(ReviseActivity.class);
		type(a, R.id.et_ymm, "old1");
		type(a, R.id.et_password, "new1");
		type(a, R.id.et_confirpwd, "new1");
		a.findViewById(R.id.bt_confirm).performClick();
		waitFor(a::isFinishing);
		assertEquals("new1", u.get("password").getAsString());
		assertEquals(MD5andKL.MD5("new1"), SPUtils.get(app(), "password", ""));
	}

	@Test
	public void touristBrowsesWithADueDate() {
		LoginActivity login = loginScreen();
		click(login, "游客登录");
		TouristActivity a = start(TouristActivity.class, nextStarted(login));
		a.findViewById(R.id.tv_time).performClick();
		pickToday();
		a.findViewById(R.id.bt_regist).performClick();
		assertEquals(MainActivity.class.getName(), opened(a));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), SPUtils.get(app(), "ycq", ""));
		// A tourist stays logged out even with a due date saved.
		assertEquals(false, SPUtils.get(app(), "login_status", true));
	}

	@Test
	public void qqAndWeChatAreNotAvailable() {
		LoginActivity a = loginScreen();
		a.findViewById(R.id.rl_qq).performClick();
		a.findViewById(R.id.rl_weixin).performClick();
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		// No account is made on the server.
		assertTrue(server.users.isEmpty());
	}

	@Test
	public void badPhoneNumbersAndAWrongCodeAreRefused() {
		EventBus.getDefault().postSticky(true);
		NewRegisterPhoneActivity a = start(NewRegisterPhoneActivity.class);
		a.findViewById(R.id.bt_captcha).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_phone, "1391234");
		a.findViewById(R.id.bt_login).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		String code = code(a, R.id.et_phone, R.id.bt_captcha);
		// Any code other than the one sent; 111111 only if the real code happens to be 000000.
		type(a, R.id.et_captcha, code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.bt_login).performClick();
		assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void wrongResetCodeIsRefusedByTheServer() {
		JsonObject u = user("old1");
		ForgetPwdActivity a = start(ForgetPwdActivity.class);
		String code = code(a, R.id.et_username, R.id.bt_getcode);
		type(a, R.id.et_captcha, code.equals("000000") ? "111111" : "000000");
		type(a, R.id.et_password, "new1");
		type(a, R.id.et_confirpwd, "new1");
		a.findViewById(R.id.bt_confirm).performClick();
		// This refusal comes from the server, so its toast is awaited. The stored password stays
		// unchanged.
		waitFor(() -> "验证码不正确!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("old1", u.get("password").getAsString());
	}
}
