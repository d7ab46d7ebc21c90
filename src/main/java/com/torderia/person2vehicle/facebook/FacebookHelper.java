/*
 * Stores the Facebook access token and username through a preference helper opened under one fixed
 * store name, and reports whether a token is stored; LoginFacebook writes both values after a
 * login.
 */
package com.torderia.person2vehicle.facebook;

import android.content.Context;

import com.torderia.person2vehicle.twitter.Constants_Settings;
import com.torderia.person2vehicle.twitter.Shar_Pref_Helper;

public class FacebookHelper {
	
	Constants_Settings constants=new Constants_Settings();
	/**
	 * Logoff removes only the token key, so the stored username is kept after a logoff.
	 */
	public String FB_ACCTOKEN="facebook_access_token2";
	public String FB_ACCTOKEN_SECRET="facebook_access_token_secret2";
	public String FB_USERNAME="facebook_username";
	Shar_Pref_Helper shrpref;
	
	public FacebookHelper(Context context){
		shrpref=new Shar_Pref_Helper("VehwayApp", context);
	}
	
	/**
	 * Turns false after Logoff, because only the token key is checked and not the username.
	 */
	public boolean verify_logindata(){	
		return shrpref.isExist(FB_ACCTOKEN);
	}
	
	public void Store_Auth_verifier(String fv){		
        try {
        	shrpref.Write_String(FB_ACCTOKEN, fv);
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Store_Username(String username){
        try {
        	shrpref.Write_String(FB_USERNAME, username);
        } catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void Logoff(){
		shrpref.Remove_Value(FB_ACCTOKEN);
	}
	
	/**
	 * Returns an empty string if the read throws; the exception is printed and not passed on.
	 */
	public String getUsername() {
        String returnval=""; 		
		try {
		returnval=shrpref.Get_stringfrom_shprf(FB_USERNAME);
        } catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnval;

	}
		

}
