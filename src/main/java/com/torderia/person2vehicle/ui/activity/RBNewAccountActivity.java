/*
 * Registration screen that collects an alias, email, password with confirmation and a terms
 * checkbox, then creates an account and logs in. A register click first copies the form into the
 * shared _userDto through getUserDto, then runs checkData, and only if that passes attaches this
 * device's phone record and posts the new account. The network layer reports back through the
 * NewAccountDataCallback methods. newAccountOk stores the user in DataManager and posts a login,
 * and loginDataLoadedOk opens RBNewVehicleActivity and closes this screen. A login link starts
 * LoginActivity for a result, and an OK result closes this screen too.
 */
package com.torderia.person2vehicle.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.appsfire.appbooster.jar.af_NotificationsManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.LoginDataCallback;
import com.torderia.person2vehicle.callback.NewAccountDataCallback;
import com.torderia.person2vehicle.callback.NewAccountFragment1Listener;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.constant.MobileOS;
import com.torderia.person2vehicle.data.model.constant.PhoneStatus;
import com.torderia.person2vehicle.data.model.constant.UserStatus;
import com.torderia.person2vehicle.data.model.phone.Phone;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.torderia.person2vehicle.help.AnalyticsClass;
import com.torderia.person2vehicle.help.CryptoHelper;
import com.torderia.person2vehicle.help.DataCheckHelper;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.help.GCMHelper;
import com.torderia.person2vehicle.net.NetUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own click listener and as the callback target for both the account-creation and
 * login requests it sends to NetUtil.
 */
public class RBNewAccountActivity extends BaseFragmentActivity implements LoginDataCallback, View.OnClickListener, NewAccountDataCallback, NewAccountFragment1Listener {

    /**
     * Request code for the modal started by launchModalConditions; an OK result ticks the terms
     * checkbox in onActivityResult.
     */
    private 	final 	int	REQUEST_TERMS =	230;
    private 	final 	int	REQUEST_LOGIN =	1;

    //Views
    private Button 			_btnRegister;
    private EditText 		_editTextEmail;
    private EditText 		_editTextPass;
    private EditText 		_editTextPassConfirm;
    private EditText 		_editTextAlias;
    private CheckBox		_checkBox1;
    private TextView 		_conditions;
    private TextView 		_privacy;
    private TextView _label;
    private TextView _tvLogin;

    /**
     * One DTO shared by the whole flow: filled by getUserDto, given a phone list in onClick, then
     * read by newAccountOk and loginDataLoadedOk. It is reused across repeated register clicks
     * rather than rebuilt.
     */
    private UserDto         _userDto = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        af_NotificationsManager.start(this);

        setContentView(R.layout.new_account_activity);

        _btnRegister		 =  (Button) findViewById(R.id.b_register);
        _editTextEmail 	 	 =  (EditText) findViewById(R.id.newAccountEditTextEmail);
        _editTextPass 		 =  (EditText) findViewById(R.id.newAccountEditTextPass);
        _editTextPassConfirm =  (EditText) findViewById(R.id.newAccountEditTextPassConfirm);
        _editTextAlias 		 =  (EditText) findViewById(R.id.newAccountEditTextAlias);
        _checkBox1 			 =  (CheckBox) findViewById(R.id.newAccountCheckBox1);
        _conditions 		 =  (TextView) findViewById(R.id.conditionsText);
        _privacy 			 =  (TextView) findViewById(R.id.privacyText);
        _label               = (TextView) findViewById(R.id.label_accept);
        _tvLogin             = (TextView) findViewById(R.id.btn_login);

        // The font is loaded from assets on each create and applied to every labelled view and
        // input field so the whole form matches.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto Light.TTF");
        _label.setTypeface(tf);
        _tvLogin.setTypeface(tf);
        _btnRegister.setTypeface(tf);
        _conditions.setTypeface(tf);
        _privacy.setTypeface(tf);
        _editTextPassConfirm.setTypeface(tf);
        _editTextPass.setTypeface(tf);
        _editTextEmail.setTypeface(tf);
        _editTextAlias.setTypeface(tf);


        //Listeners
        _btnRegister.setOnClickListener(this);
        _conditions.setOnClickListener(this);
        _privacy.setOnClickListener(this);
        _tvLogin.setOnClickListener(this);

        // Shrinks characters 0 to 23 of the login label to 80% size, so that label's text must be
        // at least 23 characters long or setSpan throws.
        Spannable span = new SpannableString(_tvLogin.getText());
         span.setSpan(new RelativeSizeSpan(0.80f), 0, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
        _tvLogin.setText(span);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs the registration-screen analytics event on every resume, not just on first
        // creation.
        AnalyticsClass ac =	new AnalyticsClass(getApplicationContext());
        ac.edit_register_user();
    }

    @Override
    public boolean checkData(){
        boolean ret = false;
        if (_editTextAlias != null && _editTextAlias.getText() != null && 
        		!DataCheckHelper.checkAlias(_editTextAlias.getText().toString().toLowerCase(Locale.ENGLISH))){
            DialogHelper.showTextDialog(this, getString(R.string.error), getString(R.string.error_alias));
            _editTextAlias.requestFocus();
        }else if (_editTextEmail != null && _editTextEmail.getText() != null &&
        		!DataCheckHelper.checkEmail(_editTextEmail.getText().toString().toLowerCase(Locale.ENGLISH))){
            DialogHelper.showTextDialog(this, getString(R.string.error), getString(R.string.error_email));
            _editTextEmail.requestFocus();	
        }else {
            // An empty password skips all three password checks, so the form can pass with no
            // password at all.
            if (_editTextPass != null && _editTextPass.getText() != null && 
            		!_editTextPass.getText().toString().equalsIgnoreCase("")){
	           	if (!DataCheckHelper.checkPass(_editTextPass.getText().toString())){
	                DialogHelper.showTextDialog(this, getString(R.string.error), getString(R.string.error_password));
	                _editTextPass.requestFocus();
	                return ret;
	            }
	            // Unlike the emptiness test above, the match check is exact and case-sensitive, so
	            // "Abc1" and "abc1" are rejected as different.
	            if (!_editTextPass.getText().toString().equals(_editTextPassConfirm.getText().toString())){
	                DialogHelper.showTextDialog(this, getString(R.string.error), getString(R.string.error_password_not_equal));
	                _editTextPass.requestFocus();
	                return ret;
	            }
	            if (!DataCheckHelper.checkPass(_editTextPassConfirm.getText().toString())){
	                DialogHelper.showTextDialog(this, getString(R.string.error), getString(R.string.error_password));
	                _editTextPassConfirm.requestFocus();
	                return ret;
	            }
           	}
            if (!_checkBox1.isChecked()){
               DialogHelper.showTextDialog(this, getString(R.string.error), getString(R.string.error_terms));
            } else {
               ret = true;
            }
        }

        return ret;
    }
            
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.b_register:
                // Runs before validation, so _userDto always holds the latest field values even
                // when checkData then fails.
                doRegister();
                if (checkData()){
                    DialogHelper.showProgressDialog(this, getString(R.string.saving), null, false);

                    // A fresh one-element list replaces any earlier one, so repeated clicks never
                    // pile up phone entries. The entry carries the push registration id, the
                    // ANDROID_ID and the AWAKE and ANDROID constants.
                    ArrayList<Phone> _Phones = new ArrayList<Phone>();
                    Phone phone = new Phone();      
                    phone.setDeviceToken(GCMHelper.getAndSetRegistrationId(getApplicationContext()));
                    phone.set_UID(android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                    phone.setStatus(PhoneStatus.AWAKE);
                    phone.setMobileOS(MobileOS.ANDROID);
                    _Phones.add(phone);
                    _userDto.set_Phones(_Phones);
                    UserXtraDto _userXtraDto = new UserXtraDto();
                    // The country is fixed to "ES" whatever the device locale is.
                    _userXtraDto.set_Country("ES");

                    // The locale string is language plus country, for example "es" and "ES" give
                    // "es_ES"; results come back through newAccountOk or newAccountError.
                    NetUtil.postNewAccount(		_userDto, 
                			_userXtraDto, 
                			Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(),
                            this);
                }
                break;
            case R.id.btn_login:
                // Started for a result so that a successful login in LoginActivity also closes
                // this registration screen through onActivityResult.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
                break;
            case R.id.conditionsText:
                // Terms and privacy links open in an external viewer through ACTION_VIEW, not in
                // the in-app modal.
                String url = "http://app.example/?page_id=63";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            case R.id.privacyText:
                url = "http://app.example/?page_id=73";
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
        }
    }

    private void launchModalConditions(int idText){
        // Passes the text resource id to ModalActivity and applies the slide pair of animations
        // for the transition.
        Intent intent = new Intent(RBNewAccountActivity.this, ModalActivity.class);
        intent.putExtra("idText", idText);
        startActivityForResult(intent, REQUEST_TERMS);
        overridePendingTransition(R.anim.slide, R.anim.slide2);
    }

    public void doRegister(){
        if (this != null){
            // Stores the result back into the field so the later callbacks read the same object.
            _userDto = getUserDto();
        }
    }

    @Override
    public void newAccountOk() {
        // The new email becomes the logged-in user and the saved token is cleared before the login
        // request, which reports back through loginDataLoadedOk or loginDataLoadedError.
        DataManager.sharedManager().setLoginUser(_userDto.get_Email());
        DataManager.sharedManager().set_token(null);
        DataManager.sharedManager().setUserDto(_userDto);
        NetUtil.postLogin(	DataManager.sharedManager().getToken(), 
                _userDto, 
    			"false",
    			Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(),
                this	);
        
    }

    @Override
    public void newAccountError(String error) {
        // The progress dialog opened in onClick is closed before the server's error text is shown.
        DialogHelper.dismissProgressDialog(this);
        DialogHelper.showErrorDialog(this, error);
    }

    @Override
    public void newAccountWithAvatarOk(String userAvatar) {

    }

    @Override
    public void newAccountWithAvatarError(String error) {

    }

    @Override
    public void newAccountEditOk(String title, String message) {

    }

    @Override
    public void newAccountEditError(String error) {
        DialogHelper.dismissProgressDialog(this);
        DialogHelper.showErrorDialog(this, error);
    }

    @Override
    public UserDto getUserDto() {
        // Created lazily, so the first call builds the DTO and later calls update the same
        // instance.
        if (_userDto == null){
            _userDto	= new UserDto();
        }

        // Alias and email are only overwritten when non-empty. A field cleared after an earlier
        // click keeps its old value, and on the first call an empty field stays unset.
        if (!_editTextAlias.getText().toString().equals("")){
        	_userDto.set_Alias(_editTextAlias.getText().toString());
        }
        if (!_editTextEmail.getText().toString().equals("")){
        	_userDto.set_Email(_editTextEmail.getText().toString());
        }
        
        _userDto.set_Locale(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        
		if (!_editTextPass.getText().toString().equals("")){
	        String pass = null;
	        try {
				// The password is stored only as its SHA-1 hash from CryptoHelper. If hashing
				// throws, pass stays null and any earlier hash is kept.
				pass = CryptoHelper.SHA1(_editTextPass.getText().toString());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			if (pass != null) _userDto.set_Pass(pass);
			// The privacy flags and REGISTERED status are set only when a password was typed. They
			// are still set if hashing failed.
			_userDto.set_PrivacyCheck1(true);
			_userDto.set_PrivacyCheck2(true);
			_userDto.set_PrivacyCheck3(false);
			_userDto.set_UserStatus(UserStatus.REGISTERED);	
		}
	    
        return _userDto;
    }

    @Override
    public void loginDataLoadedOk() {
        DataManager.sharedManager().setLoginUser(_userDto.get_Email());

        // Finishing after starting the vehicle screen keeps this form off the back stack.
        Intent intent = new Intent(this, RBNewVehicleActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void loginDataLoadedError(String error) {
    }

    @Override
    public void loginResetPassOk(String title, String message) {

    }

    @Override
    public void loginResetPassError(String error) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_LOGIN closes this screen once the user has logged in elsewhere. REQUEST_TERMS
        // ticks the checkbox after the terms were accepted in the modal. Any other result is
        // ignored.
        switch(requestCode) {
            case REQUEST_LOGIN:
                if (resultCode == RESULT_OK){
                    finish();
                }
                break;
            case REQUEST_TERMS:
                if (resultCode == RESULT_OK){
                    _checkBox1.setChecked(true);
                }
                break;
        }
    }
}
