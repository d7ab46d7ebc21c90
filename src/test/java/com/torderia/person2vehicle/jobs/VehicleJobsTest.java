/*
 * Drives the vehicle screens end to end under Robolectric against AppHost's stub backend. These
 * are the new-vehicle form, My vehicles and Home's vehicle pager. Assertions read both the UI and
 * the server's vehicle, extra-data and private-data records. A test starts either as a new user
 * who registers through the account form and lands on the new-vehicle screen, or with a stored
 * login whose server records were seeded beforehand. Other backend accounts, created through
 * posts, supply duplicate plates and messages sent to a plate. Every dialog step acts on the
 * latest dialog shown, so click, closeDialog and dialogText must be called while the intended
 * dialog is in front.
 */
package com.torderia.person2vehicle.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torderia.person2vehicle.AppHost;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.fleetdata.MakeDto;
import com.torderia.person2vehicle.data.model.fleetdata.ModelDto;
import com.torderia.person2vehicle.data.model.fleetdata.VersionDto;
import com.torderia.person2vehicle.db.Chat;
import com.torderia.person2vehicle.db.ChatGroupDB;
import com.torderia.person2vehicle.db.Database;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.ui.activity.RBHomeActivity;
import com.torderia.person2vehicle.ui.activity.RBMyVehiclesActivity;
import com.torderia.person2vehicle.ui.activity.RBNewAccountActivity;
import com.torderia.person2vehicle.ui.activity.RBNewVehicleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

import javax.imageio.ImageIO;

/** The my-vehicle jobs, each from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {

	/**
	 * A new host per test; tearDown stops it so no state carries over.
	 */
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void registerFirstVehicle() throws Exception {
		// A freshly registered account with no vehicle yet.
		RBNewVehicleActivity a = newUserOnVehicleScreen();
		ListView types = a.findViewById(R.id.list);
		a.findViewById(R.id.s_type).performClick();
		assertEquals(View.VISIBLE, types.getVisibility());
		// Five rows: a prompt row that picks nothing, plus the selectable types.
		assertEquals(5, types.getAdapter().getCount());
		// Row 3 sets the type shown as MOTO, and picking a row hides the list again.
		types.performItemClick(null, 3, 3);
		assertEquals("MOTO", ((TextView) a.findViewById(R.id.s_type)).getText().toString());
		assertEquals(View.GONE, types.getVisibility());

		EditText plate = a.findViewById(R.id.newVehicleEditTextNumberPlate);
		// Typed in lower case with a space; the server later holds it as 5678DFG.
		plate.setText("5678 dfg");
		// The done action asks the server about the plate and fills in the registration date from
		// the reply.
		plate.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.settle();
		assertEquals("10/11/2005", ((TextView) a.findViewById(R.id.newVehicleEditTextVehicleRegistratioDate)).getText().toString());

		a.findViewById(R.id.b_register_vehicle).performClick();
		click(DialogInterface.BUTTON_NEGATIVE); // the confirm dialog's accept
		host.settle();
		host.run(100);
		assertTrue(host.front() instanceof RBHomeActivity);
		assertEquals(a.getString(R.string.saving_ok), ShadowToast.getTextOfLatestToast());
		// Looked up in its compact upper-case form, which confirms the plate was normalised before
		// saving.
		JsonObject v = host.server.vehicleByPlate("5678DFG");
		assertEquals("MOTO", v.get("_Type").getAsString());
		JsonObject priv = host.server.vehiclePrivate.get(v.get("_VehicleId").getAsLong());
		assertEquals("OWNER", priv.get("_UserVehicleRelation").getAsString());
		// Only the year of the filled-in date is checked in the private data.
		assertEquals(2005, priv.get("_RegDateYear").getAsInt());
		// The new vehicle becomes the current vehicle.
		assertEquals(v.get("_VehicleId").getAsString(), DataManager.sharedManager().getCurrentVehicleKey());
	}

	@Test
	public void claimPlateOfAnother() throws Exception {
		// Another account already owns this plate before the new user types it.
		otherUserWithVehicle("ana", "7777FFF");
		RBNewVehicleActivity a = newUserOnVehicleScreen();
		a.findViewById(R.id.s_type).performClick();
		((ListView) a.findViewById(R.id.list)).performItemClick(null, 1, 1);
		EditText plate = a.findViewById(R.id.newVehicleEditTextNumberPlate);
		plate.setText("7777fff");
		a.findViewById(R.id.b_register_vehicle).performClick(); // no date yet: looks it up
		host.settle();
		// The second click registers, now that the date lookup has run.
		a.findViewById(R.id.b_register_vehicle).performClick();
		click(DialogInterface.BUTTON_NEGATIVE);
		host.settle();
		// The server refuses the duplicate plate, and the dialog offers to claim it.
		assertEquals(a.getString(R.string.regcode_duplicated_desc), dialogText());
		click(DialogInterface.BUTTON_NEGATIVE); // reclamar
		host.run(100);
		// Intents leaving the app are collected in host.outside; the newest one is the mail
		// chooser.
		Intent chooser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The subject ends with the plate in its normalised form.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" 7777FFF"));
		assertTrue(host.front() instanceof RBNewVehicleActivity);
		// The claim only sends mail: the plate's first owner keeps exactly one active vehicle.
		assertEquals(1, vehiclesOf(host.server.vehicleByPlate("7777FFF").get("_UserKey").getAsLong()));
	}

	@Test
	public void viewMyVehicles() throws Exception {
		host.storeLoginWithVehicle("pepe", "pepe@example.com", "1234BCD");
		// Make, model and version ids plus mileage on the stored car let My vehicles preselect all
		// three spinners.
		JsonObject xtra = host.server.vehicleXtras.get(vehicleId("1234BCD"));
		xtra.addProperty("_MakeId", "1");
		xtra.addProperty("_Make", "Seat");
		xtra.addProperty("_ModelId", "101");
		xtra.addProperty("_Model", "Ibiza");
		xtra.addProperty("_VersionId", "10102");
		xtra.addProperty("_Version", "1.6 TDI 95 CV");
		xtra.addProperty("_Mileage", 42000);
		long second = addVehicle("2222CCC");
		host.server.vehicles.get(second).addProperty("_Type", "MOTO");
		// Mileage 0 is stored so that the empty field can be checked later.
		host.server.vehicleXtras.get(second).addProperty("_Mileage", 0);
		RBMyVehiclesActivity a = myVehicles(start()); // opens on Home's current vehicle, the motorbike
		ViewPager pager = a.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("E2222CCC", ((TextView) a.findViewById(R.id.matriculaCoche)).getText().toString());
		Spinner make = a.findViewById(R.id.marca), model = a.findViewById(R.id.modelo), version = a.findViewById(R.id.version);
		assertEquals(3, make.getAdapter().getCount()); // two makes of motorbikes and "choose one"
		// The motorbike has no make stored, so the prompt entry with id -1 stays selected.
		assertEquals("-1", ((MakeDto) make.getSelectedItem()).GetMakeId());

		// Going to page 1 loads the car, and the make list is rebuilt for its type.
		pager.setCurrentItem(1); // swipe
		host.settle();
		assertEquals("E1234BCD", ((TextView) a.findViewById(R.id.matriculaCoche)).getText().toString());
		assertEquals("Seat Ibiza", ((TextView) a.findViewById(R.id.marcaModelo)).getText().toString());
		assertEquals("42000", ((TextView) a.findViewById(R.id.newVehicleEditTextMilage)).getText().toString());
		// The car page has a different number of make entries than the motorbike page, so the list
		// follows the vehicle type.
		assertEquals(7, make.getAdapter().getCount());
		assertEquals("Seat", ((MakeDto) make.getSelectedItem()).GetMake());
		assertEquals("Ibiza", ((ModelDto) model.getSelectedItem()).GetModel());
		assertEquals("1.6 TDI 95 CV", ((VersionDto) version.getSelectedItem()).GetVersion());

		pager.setCurrentItem(0); // back to the motorbike, stored with no mileage
		host.settle();
		// A stored mileage of 0 is shown as an empty field, not "0".
		assertEquals("", ((TextView) a.findViewById(R.id.newVehicleEditTextMilage)).getText().toString());
	}

	@Test
	public void editVehicleData() throws Exception {
		// host.home logs in with one stored vehicle, 1234BCD.
		RBMyVehiclesActivity a = myVehicles(host.home());
		// Edit mode must be on before the spinners and the date button can be used.
		a.findViewById(R.id.btn_edit).performClick();
		Spinner make = a.findViewById(R.id.marca), model = a.findViewById(R.id.modelo), version = a.findViewById(R.id.version);
		assertTrue(make.isEnabled());
		select(make, 2); // Renault
		// Choosing a make fetches its models, and select waits for the reply before this read.
		assertEquals("Clio", ((ModelDto) model.getAdapter().getItem(0)).GetModel());
		select(model, 0);
		assertEquals("TCe 90 CV", ((VersionDto) version.getAdapter().getItem(0)).GetVersion());
		select(version, 0);
		((EditText) a.findViewById(R.id.newVehicleEditTextMilage)).setText("56000");
		((EditText) a.findViewById(R.id.newVehicleEditTextPostalCode)).setText("28001");
		select(a.findViewById(R.id.newVehicleSpinnerInsuranceType), 2);
		select(a.findViewById(R.id.newVehicleEditTextInsuranceName), 4);
		View chooseDate = a.findViewById(R.id.newVehicleInsuranceEndDate);
		assertTrue(chooseDate.isEnabled());
		chooseDate.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero based: 5 is June, shown below as 30/06/31 with a two-digit year.
		picker.updateDate(2031, 5, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(0);
		assertEquals("30/06/31", ((TextView) a.findViewById(R.id.newVehicleEditTextInsuranceRegistratioDate)).getText().toString());

		a.findViewById(R.id.my_vehicles_list_fragment_add_button).performClick(); // save
		host.settle();
		host.run(100);
		assertEquals(a.getString(R.string.saving_ok), ShadowToast.getTextOfLatestToast());
		// Saving finishes this instance and opens a new My vehicles that reloads from the server.
		assertTrue(a.isFinishing());
		assertTrue(host.front() instanceof RBMyVehiclesActivity && host.front() != a);
		long id = vehicleId("1234BCD");
		JsonObject xtra = host.server.vehicleXtras.get(id), priv = host.server.vehiclePrivate.get(id);
		assertEquals("Renault", xtra.get("_Make").getAsString());
		assertEquals("301", xtra.get("_ModelId").getAsString());
		assertEquals("TCe 90 CV", xtra.get("_Version").getAsString());
		// Cc was never typed; it arrives with the chosen version.
		assertEquals(999, xtra.get("_Cc").getAsInt());
		assertEquals(56000, xtra.get("_Mileage").getAsInt());
		assertEquals("28001", xtra.get("_VehicleZone").getAsString());
		// The insurance type is stored as the entry's text, not its position.
		assertEquals("Todo riesgo con franquicia", priv.get("_InsuranceType").getAsString());
		assertEquals("Mapfre", priv.get("_InsuranceName").getAsString());
		// The expiry date goes in the server's "Mon d, yyyy" text form, so only its prefix is
		// compared.
		assertTrue(priv.get("_InsuranceExpirationDate").getAsString().startsWith("Jun 30, 2031"));
		// the reloaded screen shows what was stored
		RBMyVehiclesActivity again = host.front();
		assertEquals("Renault Clio", ((TextView) again.findViewById(R.id.marcaModelo)).getText().toString());
		assertEquals("TCe 90 CV", ((VersionDto) ((Spinner) again.findViewById(R.id.version)).getSelectedItem()).GetVersion());
	}

	@Test
	public void changeVehiclePhoto() throws Exception {
		RBMyVehiclesActivity a = myVehicles(host.home());
		a.findViewById(R.id.btn_edit).performClick();
		ViewPager pager = a.findViewById(R.id.pager);
		// In edit mode, the vehicle picture opens a chooser wrapping an ACTION_GET_CONTENT intent.
		pager.findViewById(R.id.image).performClick();
		host.run(0);
		Intent chooser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File picture = new File(a.getCacheDir(), "car.jpg");
		// A real 40x30 JPEG in the cache directory, so the app can read and upload the Uri it gets
		// back.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(img, "jpg", picture);
		// Delivers the chooser's result to the activity as if the user had picked the file.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		host.run(0);
		assertEquals(Uri.fromFile(picture), a._vehicleAvatar);

		a.findViewById(R.id.my_vehicles_list_fragment_add_button).performClick(); // save
		host.settle();
		host.run(100);
		assertEquals(a.getString(R.string.saving_ok), ShadowToast.getTextOfLatestToast());
		// The avatar URL ends in the server's file id, and the uploaded bytes must match the file
		// exactly.
		String url = host.server.vehicles.get(vehicleId("1234BCD")).get("_VehicleAvatarUrl").getAsString();
		byte[] stored = host.server.files.get(Long.parseLong(url.substring(url.lastIndexOf('/') + 1)));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), stored);
	}

	@Test
	public void deleteVehicle() throws Exception {
		host.storeLoginWithVehicle("pepe", "pepe@example.com", "1234BCD");
		long second = addVehicle("2222CCC");
		RBMyVehiclesActivity a = myVehicles(start());
		assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		// The screen opens on the vehicle added last, which is the one deleted below.
		assertEquals("E2222CCC", ((TextView) a.findViewById(R.id.matriculaCoche)).getText().toString());
		a.findViewById(R.id.btn_edit).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.delete).getVisibility());
		a.findViewById(R.id.delete).performClick();
		// Delete asks for confirmation in a custom dialog, whose confirm button is clicked
		// directly.
		assertEquals(a.getString(R.string.text_dialog_fragment_delete_vehicle), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button).performClick();
		host.settle();
		host.run(100);
		// Deleting marks the vehicle INACTIVE instead of removing it from the server.
		assertEquals("INACTIVE", host.server.vehicles.get(second).get("_Status").getAsString());
		RBMyVehiclesActivity again = host.front();
		assertTrue(again != a && a.isFinishing());
		assertEquals(1, ((ViewPager) again.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("E1234BCD", ((TextView) again.findViewById(R.id.matriculaCoche)).getText().toString());
		// The deleted vehicle was the current one, so the current key and plate are cleared
		// instead of being moved to the car left.
		assertNull(DataManager.sharedManager().getCurrentVehicleKey());
		assertNull(DataManager.sharedManager().getCurrentRegCode());
	}

	@Test
	public void switchActiveVehicleOnHome() throws Exception {
		host.storeLoginWithVehicle("pepe", "pepe@example.com", "1234BCD");
		long car = vehicleId("1234BCD");
		long second = addVehicle("2222CCC");
		// left by an earlier session: an unread chat of the car, an unread group of the second car
		Chat chat = new Chat();
		chat.set_chatKey("77");
		chat.set_leido(0);
		chat.set_userVehicleKey(String.valueOf(car));
		// Written straight into the local database before the app starts, so Home's badges can
		// read these rows.
		Database.saveData(VehwayData.getDbWritable(RuntimeEnvironment.getApplication()), chat);
		ChatGroupDB group = new ChatGroupDB();
		group.set_groupKey("88");
		group.set_read(0);
		group.set_userVehicleKey(String.valueOf(second));
		Database.saveData(VehwayData.getDbWritable(RuntimeEnvironment.getApplication()), group);
		host.server.campaignSeen.put(car, new HashSet<>(host.server.campaigns.keySet())); // the car saw every offer
		RBHomeActivity home = start();
		// Home opens on the vehicle added last.
		assertEquals("2222CCC", ((TextView) home.findViewById(R.id.matriculaCoche)).getText().toString());
		assertEquals(String.valueOf(second), DataManager.sharedManager().getCurrentVehicleKey());
		// With the second car current, its unread group and its unseen offers show badges; the
		// first car's unread chat shows none.
		assertBadges(home, View.GONE, View.VISIBLE, View.VISIBLE);

		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1); // swipe
		// Swiping to page 1 also switches the current vehicle key and plate.
		host.settle();
		assertEquals("1234BCD", ((TextView) home.findViewById(R.id.matriculaCoche)).getText().toString());
		assertEquals(String.valueOf(car), DataManager.sharedManager().getCurrentVehicleKey());
		assertEquals("1234BCD", DataManager.sharedManager().getCurrentRegCode());
		// On the car, only its unread chat shows; it has seen every offer, so the offers badge is
		// hidden.
		assertBadges(home, View.VISIBLE, View.GONE, View.GONE);

		// the page's picture opens this vehicle in My vehicles
		ViewPager pager = home.findViewById(R.id.pager);
		((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.image).performClick();
		// The page fragment is taken from the pager's adapter, so the click hits the picture of
		// the car's page.
		host.run(100);
		host.settle();
		RBMyVehiclesActivity mine = host.front();
		assertEquals("E1234BCD", ((TextView) mine.findViewById(R.id.matriculaCoche)).getText().toString());
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void newVehicleChecksBeforeSaving() throws Exception {
		RBNewVehicleActivity a = newUserOnVehicleScreen();
		View register = a.findViewById(R.id.b_register_vehicle);
		// With nothing filled in, the type is checked first.
		register.performClick();
		host.run(0);
		assertEquals(a.getString(R.string.error_vehicle_type), dialogText());
		closeDialog();
		a.findViewById(R.id.s_type).performClick();
		((ListView) a.findViewById(R.id.list)).performItemClick(null, 0, 0); // the prompt row picks nothing
		register.performClick();
		host.run(0);
		assertEquals(a.getString(R.string.error_vehicle_type), dialogText());
		closeDialog();
		((ListView) a.findViewById(R.id.list)).performItemClick(null, 4, 4);
		register.performClick();
		host.run(0);
		// Once a type is set, the empty plate is reported next.
		assertEquals(a.getString(R.string.error_vehicle_number_plate), dialogText());
		closeDialog();
		EditText plate = a.findViewById(R.id.newVehicleEditTextNumberPlate);
		// This plate fails the app's own format check before any request is made.
		plate.setText("12-AB");
		plate.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.settle();
		assertEquals(a.getString(R.string.error_plate_malformated), dialogText());
		closeDialog();
		plate.setText("XYZ"); // no registry date for it: the server's error is shown
		plate.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.settle();
		assertEquals("Matrícula no encontrada", dialogText());
		closeDialog();
		// The failed lookup leaves the registration date empty.
		assertEquals("", ((TextView) a.findViewById(R.id.newVehicleEditTextVehicleRegistratioDate)).getText().toString());
		// No vehicle was saved for the new user at any step.
		assertEquals(0, vehiclesOf(host.server.userByEmail("luis@example.com").get("_UserId").getAsLong()));
	}

	@Test
	public void anotherVehicleTakesTheChatsSentToItsPlate() throws Exception {
		String ana = otherUserWithVehicle("ana", "7777FFF");
		// A message sent to a plate that no vehicle has yet, with no receiver vehicle id.
		host.post("messagelog/send/", "m", "{\"MessageLog\":{\"_FunctionalityCode\":\"TEXTO-LIBRE\",\"_Message\":{\"_Value\":\"Tus luces\"},"
				+ "\"_ReceiverRegCode\":\"5678DFG\"},\"Chat\":{},\"ReceiverVehicleId\":-1}", ana);
		RBMyVehiclesActivity list = myVehicles(host.home());
		// On My vehicles, the add button opens the new-vehicle screen.
		list.findViewById(R.id.my_vehicles_list_fragment_add_button).performClick();
		host.run(100);
		RBNewVehicleActivity a = host.front();
		// Opened from My vehicles, the screen hides the link back to step 1.
		assertEquals(View.GONE, a.findViewById(R.id.go_to_step_1).getVisibility());
		a.findViewById(R.id.s_type).performClick();
		((ListView) a.findViewById(R.id.list)).performItemClick(null, 1, 1);
		((EditText) a.findViewById(R.id.newVehicleEditTextNumberPlate)).setText("5678DFG");
		a.findViewById(R.id.b_register_vehicle).performClick();
		host.settle();
		a.findViewById(R.id.b_register_vehicle).performClick();
		click(DialogInterface.BUTTON_NEGATIVE);
		host.settle();
		// After saving, the app offers the chats that were already sent to this plate.
		assertEquals(a.getString(R.string.text_dialog_chats_historic), dialogText());
		long id = vehicleId("5678DFG");
		// Those chats are stored locally under the new vehicle's id before the dialog is answered,
		// with the sender's plate.
		Chat chat = VehwayData.getNewChatByVehicle(a, String.valueOf(id));
		assertEquals("Tus luces", chat.get_message());
		assertEquals("7777FFF", chat.get_regCode());
		click(DialogInterface.BUTTON_POSITIVE);
		host.run(100);
		host.settle();
		RBMyVehiclesActivity again = host.front();
		assertTrue(again != list);
		assertEquals("E5678DFG", ((TextView) again.findViewById(R.id.matriculaCoche)).getText().toString());
		// The added vehicle becomes current, and the reloaded My vehicles shows it.
		assertEquals(String.valueOf(id), DataManager.sharedManager().getCurrentVehicleKey());
	}

	@Test
	public void theLastVehicleCannotBeDeleted() throws Exception {
		RBMyVehiclesActivity a = myVehicles(host.home());
		a.findViewById(R.id.btn_edit).performClick();
		// With a single vehicle, delete shows a refusal instead of the confirm dialog.
		a.findViewById(R.id.delete).performClick();
		host.settle();
		assertEquals(a.getString(R.string.one_vehicle_at_least), dialogText());
		assertEquals("ACTIVE", host.server.vehicleByPlate("1234BCD").get("_Status").getAsString());
		assertTrue(host.front() == a);
	}

	@Test
	public void backWhileEditingDropsTheChanges() throws Exception {
		RBMyVehiclesActivity a = myVehicles(host.home());
		a.findViewById(R.id.btn_edit).performClick();
		((EditText) a.findViewById(R.id.newVehicleEditTextPostalCode)).setText("08080");
		// Back while editing rebuilds the screen without saving.
		a.onBackPressed();
		host.run(100);
		host.settle();
		RBMyVehiclesActivity again = host.front();
		assertTrue(again != a && !again.isEditing);
		assertEquals("", ((TextView) again.findViewById(R.id.newVehicleEditTextPostalCode)).getText().toString());
		// The typed postcode never reached the server.
		assertTrue(!host.server.vehicleXtras.get(vehicleId("1234BCD")).has("_VehicleZone"));
	}

	@Test
	public void offersWithMissingDataOpenTheVehicleInEditMode() throws Exception {
		RBHomeActivity home = host.home();
		home.findViewById(R.id.parabrisas).performClick();
		click(DialogInterface.BUTTON_POSITIVE); // "Editar vehículo"
		host.run(100);
		host.settle();
		RBMyVehiclesActivity a = host.front();
		// The intent marks that the screen came from offers and names the vehicle, which then
		// opens directly in edit mode.
		assertTrue(a.getIntent().getBooleanExtra("fromParabrisas", false));
		assertEquals(vehicleId("1234BCD"), a.getIntent().getLongExtra("vehicle_id", 0));
		Button save = a.findViewById(R.id.my_vehicles_list_fragment_add_button);
		// In edit mode, the add button is labelled as save.
		assertEquals(a.getString(R.string.save), save.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.delete).getVisibility());
		EditText postcode = a.findViewById(R.id.newVehicleEditTextPostalCode);
		assertTrue(postcode.isEnabled());
		postcode.setText("41001");
		save.performClick();
		host.settle();
		host.run(100);
		assertEquals("41001", host.server.vehicleXtras.get(vehicleId("1234BCD")).get("_VehicleZone").getAsString());
		// After the save, this screen is no longer in front.
		assertTrue(host.front() != a);
	}

	// ------------------------------------------------------------ helpers

	/** A new user: start, fill in the account form, register → the new-vehicle screen. */
	private RBNewVehicleActivity newUserOnVehicleScreen() {
		// With no stored login, the app starts on the account form.
		host.launch();
		host.run(1500);
		host.settle();
		RBNewAccountActivity account = host.front();
		((EditText) account.findViewById(R.id.newAccountEditTextAlias)).setText("luis");
		((EditText) account.findViewById(R.id.newAccountEditTextEmail)).setText("luis@example.com");
		((EditText) account.findViewById(R.id.newAccountEditTextPass)).setText("secreto");
		((EditText) account.findViewById(R.id.newAccountEditTextPassConfirm)).setText("secreto");
		// The checkbox is ticked before registering.
		account.findViewById(R.id.newAccountCheckBox1).performClick();
		account.findViewById(R.id.b_register).performClick();
		host.settle();
		host.run(100);
		return host.front();
	}

	/** Starts the app with the login stored: Home. */
	private RBHomeActivity start() {
		// Needs a login stored beforehand, for example with storeLoginWithVehicle, to land on
		// Home.
		host.launch();
		host.run(1500);
		host.settle();
		return host.front();
	}

	/** From Home, the side menu's "my vehicles". */
	private RBMyVehiclesActivity myVehicles(RBHomeActivity home) {
		// The nav bar logo opens the side menu.
		home.findViewById(R.id.logoNavBar).performClick();
		home.findViewById(R.id.menu_misvehiculos).performClick();
		host.run(100);
		host.settle();
		return host.front();
	}

	/** Another user of the backend registers a car with this plate; returns the user's token. */
	private String otherUserWithVehicle(String alias, String plate) throws Exception {
		// The JSON is concatenated, and the alias also forms the email, so the alias must not
		// contain quotes.
		String token = host.post("user", "u", "{\"user\":{\"_Alias\":\"" + alias + "\",\"_Email\":\"" + alias + "@example.com\",\"_Pass\":\"x\"},\"userXtra\":{}}", null)
				.get("tokenId").getAsString();
		host.post("vehicle/save", "v", "{\"Vehicle\":{\"_RegCode\":\"" + plate + "\",\"_Type\":\"COCHE\"},\"VehicleXtra\":{},\"VehiclePrivateData\":{}}", token);
		return token;
	}

	private long vehicleId(String plate) {
		return host.server.vehicleByPlate(plate).get("_VehicleId").getAsLong();
	}

	private int vehiclesOf(long user) {
		int n = 0;
		for (JsonObject v : host.server.vehicles.values()) {
			// Counts only ACTIVE vehicles, so one marked INACTIVE by a delete is left out.
			if (v.get("_UserKey").getAsLong() == user && "ACTIVE".equals(v.get("_Status").getAsString())) n++;
		}
		return n;
	}

	/** The text of the dialog in front: an AlertDialog's message or a dialog_layout's text. */
	private static String dialogText() {
		// Takes the latest dialog of any type, and it must still be showing.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		TextView t = d.findViewById(R.id.dialog_text);
		// A custom layout with dialog_text takes precedence; otherwise the dialog is read as an
		// AlertDialog's message.
		if (t != null) return t.getText().toString();
		return String.valueOf(shadowOf((AlertDialog) d).getMessage());
	}

	/** The stored user registers another car through the backend; returns its id. */
	private long addVehicle(String plate) throws Exception {
		// Posted with the stored login's token, so the car belongs to that user.
		host.post("vehicle/save", "v", "{\"Vehicle\":{\"_RegCode\":\"" + plate + "\",\"_Type\":\"COCHE\"},\"VehicleXtra\":{},\"VehiclePrivateData\":{}}",
				DataManager.sharedManager().getToken());
		return vehicleId(plate);
	}

	/** chat, groups and offers badges of Home. */
	private static void assertBadges(Activity home, int chat, int groups, int offers) {
		// Order of the arguments is chat, groups, offers.
		assertEquals(chat, home.findViewById(R.id.home_img_chat).getVisibility());
		assertEquals(groups, home.findViewById(R.id.home_img_grupos).getVisibility());
		assertEquals(offers, home.findViewById(R.id.home_img_parabrisas).getVisibility());
	}

	/** Picks an entry of a spinner as a user does and lets the replies it asks for arrive. */
	private void select(Spinner s, int pos) {
		// setSelection fires the spinner's listener as a user pick would; the run and settle let
		// any dependent list load.
		s.setSelection(pos);
		host.run(100);
		host.settle();
	}

	private void closeDialog() {
		// The error dialogs here close with their positive button.
		click(DialogInterface.BUTTON_POSITIVE);
		host.run(0);
	}

	private static void click(int which) {
		// The cast fails if the dialog in front is not an AlertDialog.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(d);
		d.getButton(which).performClick();
	}
}
