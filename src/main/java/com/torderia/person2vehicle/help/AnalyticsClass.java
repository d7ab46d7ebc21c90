/*
 * Reports screen views to the tracker returned by AppManager. Each public method first sends three
 * device events, then one view whose path names the screen. The device events are the phone model,
 * the Android release and the app's version name. As a result, every screen visit sends four hits:
 * the same three device events, then the view.
 */
package com.torderia.person2vehicle.help;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torderia.person2vehicle.AppManager;

public class AnalyticsClass {

	/**
	 * Used only to read this app's own package info for its version name.
	 */
	private Context ctx;
	
	public AnalyticsClass (Context context) {
		this.ctx = context;
	}
	
	/**
	 * Each screen method follows the same pattern: the device events go out before the view on
	 * every call.
	 */
	public void historic() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/historic");
	}
	
	public void login() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/login");
	}
	
	public void my_vehicles() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/my_vehicles");
	}
	
	public void my_profile() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/my_profile");
	}
	
	public void my_data() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/my_data");
	}
	
	public void edit_register_profile () {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/edit_register_profile");
	}
	
	public void edit_register_vehicle () {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/edit_register_vehicle");	
	}
	
	public void edit_register_user() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/edit_register_user");
	}
	
	public void chat () {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/chat");
	}
	
	public void public_profile() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/public_profile");
	}
	
	public void help() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/help");
	}
	
	public void validation() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/validation");
	}
	
	public void user_privacy() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/user_privacy");
	}
	
	public void vehicle_comm_matrix() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/vehicle_comm_matrix");
	}
	
	public void search() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/search");
	}
	
	public void gallery() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/gallery");
	}
	
	public void home() {
		
		getInfoDevice();
		AppManager.getGoogleAnalyticsTracker().sendView("/home");
	}
	
	/**
	 * Sends three events, each with value 0: the model and the release from Build, and the
	 * versionName read from the package manager with flags 0.
	 */
	private void getInfoDevice() {
		
		PackageInfo pinfo = null;
		try {
			pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String versionName = pinfo.versionName;
		
		// Obtenemos info del sistema y la envíamos a la categoria system
		AppManager.getGoogleAnalyticsTracker().sendEvent("System :: Model", Build.MODEL, "MODELO", 0L);
		AppManager.getGoogleAnalyticsTracker().sendEvent("System :: ANDROID Version", Build.VERSION.RELEASE, "VERSION", 0L);
		AppManager.getGoogleAnalyticsTracker().sendEvent("Application :: Version", versionName, "VERSIONAME", 0L);
	}
}
