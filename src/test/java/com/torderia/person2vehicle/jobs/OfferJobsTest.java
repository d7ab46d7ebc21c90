package com.torderia.person2vehicle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;

import com.google.gson.JsonObject;
import com.torderia.person2vehicle.AppHost;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.data.model.campaign.CampaignDto;
import com.torderia.person2vehicle.db.Database;
import com.torderia.person2vehicle.db.HiddenCampaigns;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.ui.activity.RBHomeActivity;
import com.torderia.person2vehicle.ui.activity.RBParabrisasActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Offer jobs and the new-offer push, each from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OfferJobsTest {

	private AppHost host;
	private RBHomeActivity home;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Home's offers button asks to complete the vehicle data; "Ir al parabrisas" lists the offers; the filter narrows them. */
	@Test
	public void browseOffersWithFilter() throws Exception {
		RBParabrisasActivity offers = openOffers();
		assertEquals(host.server.campaigns.size(), offers.list.getAdapter().getCount());

		offers.findViewById(R.id.layoutFiltros).performClick();
		host.run(500);
		ListView filters = offers.findViewById(R.id.listFiltros);
		assertEquals(View.VISIBLE, offers.findViewById(R.id.panelListaFiltros).getVisibility());
		filters.performItemClick(null, 3, 3);
		host.settle();
		host.run(500);
		assertEquals(offers.getString(R.string.best_offers), ((TextView) offers.findViewById(R.id.filtro)).getText().toString());
		assertEquals(1, offers.list.getAdapter().getCount());
		assertEquals("Seguro a todo riesgo", ((TextView) row(offers, 0, R.id.parabrisas_text)).getText().toString());
		assertEquals(View.GONE, offers.findViewById(R.id.panelListaFiltros).getVisibility());
	}

	/** With make, model, version, mileage, postcode and insurance known, the side menu opens the offers with no dialog. */
	@Test
	public void completeVehicleDataOpensOffersDirectly() throws Exception {
		host.storeLoginWithVehicle("pepe", "pepe@example.com", "1234BCD");
		long vid = host.server.vehicleByPlate("1234BCD").get("_VehicleId").getAsLong();
		JsonObject xtra = host.server.vehicleXtras.get(vid), priv = host.server.vehiclePrivate.get(vid);
		xtra.addProperty("_Make", "SEAT");
		xtra.addProperty("_Model", "Ibiza");
		xtra.addProperty("_Version", "1.4 TDI");
		xtra.addProperty("_Mileage", 90000);
		xtra.addProperty("_VehicleZone", "28001");
		priv.addProperty("_InsuranceType", "TODO_RIESGO");
		priv.addProperty("_InsuranceName", "Seguros Ruta");
		priv.addProperty("_InsuranceExpirationDate", "Dec 31, 2030 12:00:00 AM");
		host.launch();
		host.run(1500);
		host.settle();
		home = host.front();
		home.findViewById(R.id.logoNavBar).performClick();
		home.findViewById(R.id.menu_parabrisas).performClick();
		host.run(300);
		host.settle();
		assertTrue(host.front() instanceof RBParabrisasActivity);
		assertEquals(3, ((RBParabrisasActivity) host.front()).list.getAdapter().getCount());
	}

	/** A filter with no offers shows the empty text; a server error shows the error dialog. */
	@Test
	public void emptyFilterAndServerError() throws Exception {
		RBParabrisasActivity offers = openOffers();
		pickFilter(offers, 1);
		assertEquals(0, offers.list.getAdapter().getCount());
		assertEquals(View.VISIBLE, offers.findViewById(R.id.empty_parabrisas).getVisibility());

		host.server.vehicleByPlate("1234BCD").addProperty("_Status", "DELETED");
		pickFilter(offers, 0);
		DialogFragment error = (DialogFragment) offers.getSupportFragmentManager().findFragmentByTag("error_fragment");
		assertNotNull(error);
		assertEquals("Vehículo no válido", shadowOf((AlertDialog) error.getDialog()).getMessage().toString());
	}

	/** The details button opens the offer's details and logs it; the description button swaps to the description and logs it. */
	@Test
	public void openOfferDetailsAndDescription() throws Exception {
		RBParabrisasActivity offers = openOffers();
		CampaignDto c = (CampaignDto) offers.list.getAdapter().getItem(0);

		row(offers, 0, R.id.btnDetails).performClick();
		host.run(500);
		host.settle();
		assertEquals(View.VISIBLE, row(offers, 0, R.id.details).getVisibility());
		assertEquals(c.get_Details(), ((TextView) row(offers, 0, R.id.txt_details)).getText().toString());
		assertEquals(List.of("discount"), events(c));

		row(offers, 0, R.id.btnDescripcion).performClick();
		host.run(1000);
		host.settle();
		assertEquals(View.VISIBLE, row(offers, 0, R.id.description).getVisibility());
		assertEquals(View.GONE, row(offers, 0, R.id.details).getVisibility());
		assertEquals(c.get_Description(), ((TextView) row(offers, 0, R.id.txt_description)).getText().toString());
		assertEquals(List.of("discount", "details"), events(c));

		// Closing the open panel logs nothing.
		row(offers, 0, R.id.btnDescripcion).performClick();
		host.run(1000);
		host.settle();
		assertEquals(View.GONE, row(offers, 0, R.id.description).getVisibility());
		assertEquals(List.of("discount", "details"), events(c));
	}

	/**
	 * The go button logs the visit and opens the offer's site with the vehicle's parameters,
	 * "http://" added when missing; an offer without a site has the button disabled.
	 */
	@Test
	public void goToOfferWebsite() throws Exception {
		JsonObject noSite = new JsonObject();
		noSite.addProperty("_Title", "Lavado a mano");
		noSite.addProperty("_EndDate", "Dec 31, 2035 11:59:59 PM");
		host.server.addCampaign(noSite);
		RBParabrisasActivity offers = openOffers();
		assertEquals(4, offers.list.getAdapter().getCount());
		for (int i = 0; i < offers.list.getAdapter().getCount(); i++) {
			CampaignDto c = (CampaignDto) offers.list.getAdapter().getItem(i);
			if (c.get_Url() == null) {
				assertFalse(row(offers, i, R.id.btnIr).isEnabled());
				continue;
			}
			row(offers, i, R.id.btnIr).performClick();
			host.run(100);
			host.settle();
			Intent site = host.outside.get(host.outside.size() - 1);
			assertEquals(Intent.ACTION_VIEW, site.getAction());
			String url = c.get_Url().startsWith("http") ? c.get_Url() : "http://" + c.get_Url();
			assertEquals(url + "?_RegCode=1234BCD&_Make=null&_Model=null", site.getDataString());
			assertEquals(List.of("goto"), events(c));
		}
	}

	/** Hiding an offer asks first, stores a HIDDENCAMPAIGNS row and drops it from the list, also when the offers are opened again. */
	@Test
	public void hideOffer() throws Exception {
		RBParabrisasActivity offers = openOffers();
		CampaignDto c = (CampaignDto) offers.list.getAdapter().getItem(0);
		row(offers, 0, R.id.btnCancelar).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(offers.getString(R.string.want_delete_campaign), ((TextView) confirm.findViewById(R.id.dialog_text)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertEquals(2, offers.list.getAdapter().getCount());
		assertTrue(VehwayData.isCampaignByIdHidden(offers, c.get_CampaignId().toString()));

		// A hidden offer whose end date has passed is purged when the offers open.
		HiddenCampaigns old = new HiddenCampaigns();
		old.setCampaignId("999");
		old.setEndDate(String.valueOf(System.currentTimeMillis() - 60000));
		Database.saveData(VehwayData.getDbWritable(offers), old);

		offers.onBackPressed();
		host.run(300);
		offers = openOffers();
		assertEquals(2, offers.list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) assertFalse(c.get_CampaignId().equals(((CampaignDto) offers.list.getAdapter().getItem(i)).get_CampaignId()));
		assertFalse(VehwayData.isCampaignByIdHidden(offers, "999"));
	}

	/** A new offer on the server reaches the device as a push; its notification opens the offers, the new one listed. */
	@Test
	public void newOfferPushNotifies() throws Exception {
		home = host.home();
		// The first start registered with GCM while logging in; the next start's login tells the server this device.
		home.finish();
		host.run(100);
		host.launch();
		host.run(1500);
		host.settle();
		JsonObject offer = new JsonObject();
		offer.addProperty("_Title", "ITV gratis");
		offer.addProperty("_ClientName", "Taller Centro");
		offer.addProperty("_CampaignTypology", "LANDING");
		offer.addProperty("_Url", "www.taller-centro.example/itv");
		offer.addProperty("_EndDate", "Dec 31, 2035 11:59:59 PM");
		long id = host.server.addCampaign(offer);
		host.run(3500);
		host.settle();
		host.run(100);

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification((int) id);
		assertNotNull(n);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.campaign_notification_title), shadowOf(n).getContentTitle().toString());
		assertEquals("ITV gratis", shadowOf(n).getContentText().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(RBParabrisasActivity.class.getName(), tap.getComponent().getClassName());

		RBParabrisasActivity offers = host.start(RBParabrisasActivity.class, tap);
		host.run(300);
		host.settle();
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < offers.list.getAdapter().getCount(); i++) ids.add(((CampaignDto) offers.list.getAdapter().getItem(i)).get_CampaignId());
		assertTrue(ids.contains(id));
	}

	// ------------------------------------------------------------------ helpers

	/** Home → offers button → "complete your data" dialog → "Ir al parabrisas" → the offer list, loaded. */
	private RBParabrisasActivity openOffers() throws Exception {
		if (home == null) home = host.home();
		home.findViewById(R.id.parabrisas).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals("Completa los datos", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(300);
		host.settle();
		assertTrue(host.front() instanceof RBParabrisasActivity);
		return host.front();
	}

	private void pickFilter(RBParabrisasActivity offers, int position) {
		offers.findViewById(R.id.layoutFiltros).performClick();
		host.run(500);
		((ListView) offers.findViewById(R.id.listFiltros)).performItemClick(null, position, position);
		host.run(500);
		host.settle();
	}

	/** The offer events the server logged for this offer, in order. */
	private List<String> events(CampaignDto c) {
		List<String> list = new ArrayList<>();
		for (JsonObject l : host.server.campaignLogs) {
			if (l.get("_CampaignKey").getAsLong() == c.get_CampaignId()) list.add(l.get("_Event").getAsString());
		}
		return list;
	}

	/** A child view of the offer row at position, once the list has laid out its rows. */
	private View row(RBParabrisasActivity offers, int position, int id) {
		shadowOf(offers.list).populateItems();
		return offers.list.getChildAt(position).findViewById(id);
	}
}
