/*
 * Static validators for registration fields, plus a check that a number belongs to the signed-in
 * user. The field checks call methods on their argument, so they need non-null input;
 * isThisPhoneMine returns false for null. The length bounds are inclusive.
 */
package com.torderia.person2vehicle.help;

import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.phone.Phone;
import com.torderia.person2vehicle.data.model.user.UserDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DataCheckHelper {

	public static boolean checkAlias(String nick) {
		// Allows 1 to 25 characters, so an empty alias fails and a 25-character alias passes.
		if (nick.length() >= 1 && nick.length() <= 25) return true;
		else return false;
	}
	
	public static boolean checkPhone(String phone) {
		if (phone.length() >= 9 && phone.length() <= 15) return true;
		else return false;
	}
	
	public static boolean checkEmail(String email) {
		if (email.contains(" ")) return false;
		if (!email.matches(".+@.+\\.[a-z]+")) return false;
		return true;
	}
	
	public static boolean checkPass(String pass) {
		if (pass.length() >= 4 ) return true;
		else return false;
	}
	
	/**
	 * Passes only when birthDate is strictly before the current moment moved back 14 years; a date
	 * equal to that moment fails.
	 */
	public static boolean checkbirthDate(Date birthDate) {
		Calendar fechaLimite = Calendar.getInstance();
		fechaLimite.set(Calendar.YEAR, fechaLimite.get(Calendar.YEAR)-14);
		
		if (birthDate.before(fechaLimite.getTime()))
			return true;
		else 
			return false;
	}
	
	/**
	 * Returns false for a null number, no current user, no phone list, or no match. Null entries
	 * are skipped, and the first equal number ends the loop.
	 */
	public static boolean isThisPhoneMine(String phone) {

		boolean success= false;
		
		if (phone == null) return success;
		
		UserDto user = DataManager.sharedManager().getUserDto();
		
		if (user == null) return success;
		
		ArrayList<Phone> phones = user.get_Phones();
		
		if (phones == null) return success;
		
		for (Phone p : phones) {
			if (p == null) continue;
			
			if (phone.equals(p.getNumber())) {
				success = true;
				break;
			}
		}

		return success;
	}
}
