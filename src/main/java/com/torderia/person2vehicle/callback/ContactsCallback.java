/*
 * Reports contact creation, which returns the created ContactDto, listing all contacts and
 * deletion, each as an OK/error pair with a String message.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.user.ContactDto;

import java.util.ArrayList;

public interface ContactsCallback extends FailureCallback {

  void onCreateContactOK(ContactDto contact);

  void onCreateContactError(String message);

  void onGetAllContactsOK(ArrayList<ContactDto> contactList);

  void onGetAllContactsError(String message);

  void onDeleteContactOK();

  void onDeleteContactError(String message);
}
