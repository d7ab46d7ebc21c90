/*
 * Drives the account screens as a user would. Each test gets a fresh AppHost, launches the app
 * from its start and steps the main looper with run and settle. It then checks the screen in
 * front, the text dialogs, DataManager's stored session, and the stub server's users, mails and
 * files. A login stored with storeLoginWithVehicle decides where launch ends up: with no login it
 * is registration, with a login and a plate it is Home, and with a login but no plate it is the
 * new-vehicle screen. The helpers at the end navigate to Login or the profile, type into fields,
 * click views and read the latest text dialog; tearDown stops the host after every test, whether
 * it passed or failed.
 */
package com.torderia.person2vehicle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torderia.person2vehicle.AppHost;
import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.help.CryptoHelper;
import com.torderia.person2vehicle.ui.activity.HelpActivity;
import com.torderia.person2vehicle.ui.activity.LoginActivity;
import com.torderia.person2vehicle.ui.activity.ModalActivity;
import com.torderia.person2vehicle.ui.activity.RBConfiguracionActivity;
import com.torderia.person2vehicle.ui.activity.RBHomeActivity;
import com.torderia.person2vehicle.ui.activity.RBNewAccountActivity;
import com.torderia.person2vehicle.ui.activity.RBNewVehicleActivity;
import com.torderia.person2vehicle.ui.activity.RBPerfilActivity;
import com.torderia.person2vehicle.ui.fragment.FragmentDialogText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Account and session jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * A new host per test; it holds the stub server, the stack of started activities and the
	 * intents sent outside the app.
	 */
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		// @After runs even when a test fails, so the stub server never outlives its test.
		host.stop();
	}

	// ------------------------------------------------------------ start and auto-login

	@Test
	public void firstStartOpensRegistration() {
		// The same launch, run(1500), settle sequence opens the app throughout; with nothing
		// stored it ends on registration.
		host.launch();
		host.run(1500);
		host.settle();
		assertTrue(host.front() instanceof RBNewAccountActivity);
		// A stack of one shows that the splash screen finished itself instead of staying under
		// registration.
		assertEquals(1, host.stack.size());
	}

	@Test
	public void storedLoginWithVehicleOpensHome() throws Exception {
		// host.home() ends on Home with pepe's login and his plate 1234BCD already loaded into
		// DataManager's vehicle list.
		Activity home = host.home();
		assertTrue(home instanceof RBHomeActivity);
		assertEquals("1234BCD", DataManager.sharedManager().getSelectableVehicleList().get(0).GetRegCode());
		assertEquals(1, host.stack.size());
	}

	@Test
	public void storedLoginWithoutVehicleOpensNewVehicle() throws Exception {
		// A null plate stores the login without a vehicle.
		host.storeLoginWithVehicle("ana", "ana@example.com", null);
		host.launch();
		host.run(1500);
		host.settle();
		Activity front = host.front();
		assertTrue(front instanceof RBNewVehicleActivity);
		// The default of -1 would mean the extra is missing; 0 is what the app passes when the
		// user has no vehicles.
		assertEquals(0, front.getIntent().getIntExtra("has_vehicles", -1));
	}

	@Test
	public void rejectedStoredLoginOpensRegistrationAndForgetsToken() throws Exception {
		host.storeLoginWithVehicle("pepe", "pepe@example.com", "1234BCD");
		// Emptying the server's token table makes the stored token unknown, so the automatic login
		// is refused.
		host.server.tokens.clear();
		host.launch();
		host.run(1500);
		host.settle();
		assertTrue(host.front() instanceof RBNewAccountActivity);
		// A refused login leaves the token as an empty string, not null.
		assertEquals("", DataManager.sharedManager().getToken());
	}

	// ------------------------------------------------------------ register

	@Test
	public void registerOpensNewVehicle() throws Exception {
		Activity reg = firstStart();
		fillRegistration(reg, "luis", "luis@example.com", "secreto", "secreto", true);
		click(reg, R.id.b_register);
		host.settle();
		assertTrue(host.front() instanceof RBNewVehicleActivity);
		JsonObject user = userByEmail("luis@example.com");
		assertNotNull(user);
		assertEquals("luis", user.get("_Alias").getAsString());
		// The server receives the password as its SHA-1 hash, computed with the same CryptoHelper
		// the app uses.
		assertEquals(sha1("secreto"), user.get("_Pass").getAsString());
		assertFalse(DataManager.sharedManager().getToken().isEmpty());
		assertEquals("luis@example.com", DataManager.sharedManager().getLoginUser());
	}

	@Test
	public void registrationRulesAndServerError() throws Exception {
		host.storeLoginWithVehicle("pepe", "pepe@example.com", null);
		DataManager.sharedManager().deleteAll();
		Activity reg = firstStart();
		// Each row is alias, e-mail, password, confirmation, a terms flag (non-empty means
		// checked) and the expected dialog text; only the last row passes the local checks and
		// gets the server's error text.
		String[][] cases = {
				{"", "a@b.com", "secreto", "secreto", "t", reg.getString(R.string.error_alias)},
				{"luis", "a b@c.com", "secreto", "secreto", "t", reg.getString(R.string.error_email)},
				{"luis", "a@b", "secreto", "secreto", "t", reg.getString(R.string.error_email)},
				{"luis", "a@b.com", "abc", "abc", "t", reg.getString(R.string.error_password)},
				{"luis", "a@b.com", "secreto", "secreta", "t", reg.getString(R.string.error_password_not_equal)},
				{"luis", "a@b.com", "secreto", "secreto", "", reg.getString(R.string.error_terms)},
				{"luis", "pepe@example.com", "secreto", "secreto", "t", "E-mail ya registrado"}};
		for (String[] c : cases) {
			fillRegistration(reg, c[0], c[1], c[2], c[3], !c[4].isEmpty());
			click(reg, R.id.b_register);
			host.settle();
			assertEquals(c[5], dialogMessage());
			// Every rejected attempt leaves the same registration activity in front.
			assertTrue(host.front() == reg);
		}
		// Only pepe is left on the server, so none of the seven rows created an account.
		assertEquals(1, host.server.users.size());
	}

	// ------------------------------------------------------------ terms, privacy, FAQ, about

	@Test
	public void termsAndPrivacyFromRegistration() {
		Activity reg = firstStart();
		click(reg, R.id.conditionsText);
		click(reg, R.id.privacyText);
		// host.outside records intents sent outside the app in the order they were sent:
		// conditions first, then privacy.
		assertEquals("http://app.example/?page_id=63", host.outside.get(0).getDataString());
		assertEquals("http://app.example/?page_id=73", host.outside.get(1).getDataString());
		assertEquals(Intent.ACTION_VIEW, host.outside.get(1).getAction());
	}

	@Test
	public void helpAndSettingsTexts() throws Exception {
		Activity home = host.home();
		clickText(home, home.getString(R.string.common_help));
		// run(0) lets the start of HelpActivity go through before the screen in front is read.
		host.run(0);
		Activity help = host.front();
		assertTrue(help instanceof HelpActivity);
		click(help, R.id.b_conditions);
		Activity modal = host.front();
		assertTrue(modal instanceof ModalActivity);
		String conditions = ((TextView) modal.findViewById(R.id.tv_terms)).getText().toString();
		assertFalse(conditions.trim().isEmpty());
		click(modal, R.id.tv_dismiss);
		// Dismissing the modal returns to the same HelpActivity instance.
		assertTrue(host.front() == help);
		click(help, R.id.b_polytics);
		String privacy = ((TextView) host.front().findViewById(R.id.tv_terms)).getText().toString();
		assertFalse(privacy.trim().isEmpty());
		// The privacy text must differ from the conditions text, so the two buttons cannot show
		// the same resource.
		assertFalse(privacy.equals(conditions));
		click(host.front(), R.id.tv_dismiss);
		click(help, R.id.b_about);
		assertEquals(help.getString(R.string.text_about), dialogMessage());

		// Back leaves help; run(0) completes the return to Home before the navigation bar is
		// clicked.
		help.onBackPressed();
		host.run(0);
		// The logo opens the side menu, whose items are looked up on Home's own window.
		click(home, R.id.logoNavBar);
		click(home, R.id.menu_configuracion);
		Activity settings = host.front();
		assertTrue(settings instanceof RBConfiguracionActivity);
		click(settings, R.id.faq);
		click(settings, R.id.condiciones);
		click(settings, R.id.privacidad);
		// The last three outside intents are FAQ, conditions and privacy in click order, all on a
		// different site than the links from registration.
		int n = host.outside.size();
		assertEquals("http://vehicle-site.example/?page_id=31", host.outside.get(n - 3).getDataString());
		assertEquals("http://vehicle-site.example/?page_id=63", host.outside.get(n - 2).getDataString());
		assertEquals("http://vehicle-site.example/?page_id=73", host.outside.get(n - 1).getDataString());
	}

	// ------------------------------------------------------------ log in

	@Test
	public void loginOpensHome() throws Exception {
		host.storeLoginWithVehicle("pepe", "pepe@example.com", "1234BCD");
		DataManager.sharedManager().deleteAll();
		Activity login = toLogin();
		// The e-mail is typed in mixed case, yet the stored login user is lower case.
		type(login, R.id.login_edittext_email, "Pepe@Example.com");
		type(login, R.id.login_edittext_pass, "password");
		click(login, R.id.login_button);
		host.settle();
		assertTrue(host.front() instanceof RBHomeActivity);
		assertEquals(1, host.stack.size());
		assertEquals("pepe@example.com", DataManager.sharedManager().getLoginUser());
		assertFalse(DataManager.sharedManager().getToken().isEmpty());
	}

	@Test
	public void loginButtonNeedsBothFieldsAndWrongPasswordShowsError() throws Exception {
		host.storeLoginWithVehicle("pepe", "pepe@example.com", "1234BCD");
		DataManager.sharedManager().deleteAll();
		Activity login = toLogin();
		type(login, R.id.login_edittext_email, "pepe@example.com");
		// With only the e-mail filled in, the button stays disabled; it turns on once the password
		// is also there.
		assertFalse(login.findViewById(R.id.login_button).isEnabled());
		type(login, R.id.login_edittext_pass, "wrong");
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
		click(login, R.id.login_button);
		host.settle();
		assertTrue(host.front() == login);
		// The wrong password keeps Login in front and shows the server's error text.
		assertEquals("Usuario o contraseña incorrectos", dialogMessage());
	}

	// ------------------------------------------------------------ reset password

	@Test
	public void resetPasswordSendsMail() throws Exception {
		host.storeLoginWithVehicle("pepe", "pepe@example.com", "1234BCD");
		DataManager.sharedManager().deleteAll();
		Activity login = toLogin();
		// With the e-mail field empty, the tap only asks for an e-mail and sends nothing; the mail
		// count below shows that just the second tap reached the server.
		click(login, R.id.tv_forgot);
		host.settle();
		assertEquals(login.getString(R.string.forgot_pass_fill), dialogMessage());
		type(login, R.id.login_edittext_email, "pepe@example.com");
		click(login, R.id.tv_forgot);
		host.settle();
		assertEquals(login.getString(R.string.reset_pass_txt), dialogMessage());
		assertEquals(1, host.server.mails.size());
		// The stub server keeps each mail as text, and the one sent must name the address.
		assertTrue(host.server.mails.get(0).contains("pepe@example.com"));
	}

	// ------------------------------------------------------------ profile and avatar

	@Test
	public void editProfileSaves() throws Exception {
		Activity perfil = toProfile();
		// The profile's fields come filled from pepe's stored user.
		assertEquals("pepe", ((TextView) perfil.findViewById(R.id.et_alias)).getText().toString());
		assertEquals("pepe@example.com", ((TextView) perfil.findViewById(R.id.et_email)).getText().toString());
		type(perfil, R.id.et_email, "jose@example.com");
		type(perfil, R.id.et_phone, "600111222");
		type(perfil, R.id.et_new_pass, "nueva1");
		type(perfil, R.id.et_pass, "nueva1");
		host.stack.get(host.stack.size() - 1).pause().resume(); // out to the picture picker and back: the edits stay
		done(perfil);
		host.settle();
		assertEquals("Usuario actualizado", dialogMessage());
		JsonObject user = userByEmail("jose@example.com");
		assertNotNull(user);
		// The new password is stored on the server as its SHA-1 hash, like at registration.
		assertEquals(sha1("nueva1"), user.get("_Pass").getAsString());
		assertEquals("jose@example.com", DataManager.sharedManager().getUserDto().get_Email());
		assertEquals("600111222", DataManager.sharedManager().getUserXtraDto().get_PhoneNumber());
	}

	@Test
	public void profileRulesAndServerError() throws Exception {
		// Storing ana first leaves her account on the server; toProfile then logs pepe in, and it
		// is his profile that is edited here.
		host.storeLoginWithVehicle("ana", "ana@example.com", null);
		Activity perfil = toProfile();
		// Each row is e-mail, new password, confirmation and expected dialog text; the last row
		// claims ana's e-mail and gets the server's duplicate error.
		String[][] cases = {
				{"", "", "", perfil.getString(R.string.email_empty)},
				{"pepe@example.com", "nueva1", "", perfil.getString(R.string.confirm_pass)},
				{"pepe@example.com", "abcd", "abcd", perfil.getString(R.string.error_password)},
				{"pepe@example.com", "nueva1", "nueva2", perfil.getString(R.string.error_password_not_equal)},
				{"ana@example.com", "", "", "E-mail ya registrado"}};
		for (String[] c : cases) {
			type(perfil, R.id.et_email, c[0]);
			type(perfil, R.id.et_new_pass, c[1]);
			type(perfil, R.id.et_pass, c[2]);
			done(perfil);
			host.settle();
			assertEquals(c[3], dialogMessage());
		}
		// The server's error also shows as a toast, and the progress dialog is gone after the
		// failure.
		assertEquals("E-mail ya registrado", ShadowToast.getTextOfLatestToast());
		assertNull(((FragmentActivity) perfil).getSupportFragmentManager().findFragmentByTag("progress_fragment"));
		// pepe's hash still matches "password", so no rejected row changed it on the server.
		assertEquals(sha1("password"), userByEmail("pepe@example.com").get("_Pass").getAsString());
	}

	@Test
	public void changeAvatarWithCameraUploadsPicture() throws Exception {
		Activity perfil = toProfile();
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(perfil.getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(perfil.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
		click(perfil, R.id.avatar);
		Intent chooser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		// the camera app writes its picture where it was asked to and answers with no data
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF1565C0);
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(perfil).receiveResult(chooser, Activity.RESULT_OK, null);
		// The file count is taken before saving, so the upload must add exactly one file.
		int files = host.server.files.size();
		done(perfil);
		host.settle();
		assertEquals("Usuario actualizado", ShadowToast.getTextOfLatestToast());
		assertTrue(host.front() instanceof RBHomeActivity);
		assertEquals(files + 1, host.server.files.size());
		String avatar = userByEmail("pepe@example.com").get("_AvatarUrl").getAsString();
		assertFalse(avatar.isEmpty());
		// The avatar URL the server saved is the one the app now holds for the user.
		assertEquals(avatar, DataManager.sharedManager().getUserDto().get_AvatarUrl());
	}

	// ------------------------------------------------------------ log out, delete account

	@Test
	public void logoutOpensLogin() throws Exception {
		Activity perfil = toProfile();
		click(perfil, R.id.btnDesconectar);
		host.run(0); // Home opens Login on the result
		assertTrue(host.front() instanceof LoginActivity);
		// Login is left alone on the stack, with the stored user and token cleared.
		assertEquals(1, host.stack.size());
		assertNull(DataManager.sharedManager().getUserDto());
		assertEquals("", DataManager.sharedManager().getToken());
	}

	@Test
	public void deleteAccount() throws Exception {
		Activity perfil = toProfile();
		// The server's user object is kept, so its status can still be read after the e-mail
		// lookup stops finding it.
		JsonObject user = userByEmail("pepe@example.com");
		click(perfil, R.id.btnBorrar);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.dialog_cancel_button).performClick();
		// Cancel closes the confirmation and leaves the account REGISTERED.
		assertFalse(confirm.isShowing());
		assertEquals("REGISTERED", user.get("_UserStatus").getAsString());

		click(perfil, R.id.btnBorrar);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_confirm_button).performClick();
		host.settle();
		assertEquals("DELETED", user.get("_UserStatus").getAsString());
		// After deletion the server marks the same object DELETED, and a lookup by e-mail no
		// longer finds it.
		assertNull(userByEmail("pepe@example.com"));
		assertNull(DataManager.sharedManager().getUserDto());
		assertEquals("", DataManager.sharedManager().getToken());
		Intent last = host.outside.get(host.outside.size() - 1);
		// The last outside intent goes to the launcher's home, while Login ends in front inside
		// the app.
		assertTrue(last.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(host.front() instanceof LoginActivity);
	}

	// ------------------------------------------------------------ exit, 401

	@Test
	public void backOnHomeAsksAndExits() throws Exception {
		Activity home = host.home();
		click(home, R.id.logoNavBar);
		// The dialog count before the first back press shows that closing the menu opens no
		// dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		home.onBackPressed();
		assertFalse(AppManager.menu.isMenuShowing());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// With the menu closed, back asks whether to exit; cancel keeps Home, and confirm finishes
		// it and starts the launcher's home.
		home.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.dialog_exit_app),
				((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
		dialog.findViewById(R.id.dialog_cancel_button).performClick();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_confirm_button).performClick();
		assertTrue(home.isFinishing());
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void expiredTokenReturnsToLogin() throws Exception {
		Activity home = host.home();
		// Clearing the tokens after Home is reached makes the next request, from the contacts
		// button, come back refused.
		host.server.tokens.clear();
		click(home, R.id.contactos);
		host.settle();
		Activity login = host.front();
		assertTrue(login instanceof LoginActivity);
		assertEquals("", DataManager.sharedManager().getToken());
		// The refusal sends the user to Login with the failure_401 text and an empty stored token.
		assertEquals(login.getString(R.string.failure_401), dialogMessage());
	}

	// ------------------------------------------------------------ helpers

	private Activity firstStart() {
		host.launch();
		host.run(1500);
		host.settle();
		return host.front();
	}

	private Activity toLogin() {
		Activity reg = firstStart();
		// From registration, btn_login opens LoginActivity.
		click(reg, R.id.btn_login);
		Activity login = host.front();
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	private Activity toProfile() throws Exception {
		Activity home = host.home();
		// The logo opens the side menu, and menu_perfil starts the profile; settle lets its data
		// load.
		click(home, R.id.logoNavBar);
		click(home, R.id.menu_perfil);
		host.settle();
		Activity perfil = host.front();
		assertTrue(perfil instanceof RBPerfilActivity);
		return perfil;
	}

	/**
	 * The terms checkbox is set on every call, so a checked box from an earlier row never carries
	 * over to the next.
	 */
	private void fillRegistration(Activity a, String alias, String email, String pass, String confirm, boolean terms) {
		type(a, R.id.newAccountEditTextAlias, alias);
		type(a, R.id.newAccountEditTextEmail, email);
		type(a, R.id.newAccountEditTextPass, pass);
		type(a, R.id.newAccountEditTextPassConfirm, confirm);
		((CheckBox) a.findViewById(R.id.newAccountCheckBox1)).setChecked(terms);
	}

	/** The save button of the profile screen (XML onClick onClickDone). */
	private void done(Activity perfil) {
		((RBPerfilActivity) perfil).onClickDone(perfil.findViewById(android.R.id.content));
	}

	/**
	 * setText replaces the whole field, so each row starts from its own text.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		// performClick returns true only when a click listener ran, so a view without one fails
		// here; run(0) then carries out what the click posted.
		assertTrue(v.performClick());
		host.run(0);
	}

	/**
	 * No looper run after the click here; callers run it themselves when they need to.
	 */
	private void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		assertTrue(v.performClick());
	}

	/**
	 * Depth first; returns the first TextView whose text equals the given string, or null.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The message of the last text or error dialog (DialogHelper) shown on the screen in front. */
	private String dialogMessage() {
		// Every FragmentDialogText is read, so the last one in the manager's list wins; the result
		// is null when none is shown.
		String message = null;
		for (Fragment f : ((FragmentActivity) host.front()).getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentDialogText) message = String.valueOf(shadowOf((AlertDialog) ((FragmentDialogText) f).getDialog()).getMessage());
		}
		return message;
	}

	private JsonObject userByEmail(String email) {
		for (JsonObject u : host.server.users.values()) {
			// The e-mail is compared ignoring case, and users without an _Email field are skipped.
			if (u.has("_Email") && email.equalsIgnoreCase(u.get("_Email").getAsString())) return u;
		}
		return null;
	}

	/**
	 * Uses the app's own hash, so the comparison does not depend on how the app encodes the
	 * digest.
	 */
	private static String sha1(String s) throws Exception {
		return CryptoHelper.SHA1(s);
	}
}
