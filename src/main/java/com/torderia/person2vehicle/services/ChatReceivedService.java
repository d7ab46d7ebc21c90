/*
 * Android started service that fetches one received chat message log and then stops itself.
 * onStartCommand reads the message log id from the intent and calls NetUtil.getReceiveMessageLog
 * with the service as the ChatCallback. The outcome arrives through the callback methods, where
 * the receive result, its error and every network failure case call stopSelf. The remaining
 * ChatCallback methods have empty bodies, and the service makes no other chat request.
 */
package com.torderia.person2vehicle.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.torderia.person2vehicle.callback.ChatCallback;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.user.UserPublicProfile;
import com.torderia.person2vehicle.net.NetUtil;

import java.util.ArrayList;

public class ChatReceivedService extends Service implements ChatCallback{

    private static final String LOG_TAG = ChatReceivedService.class.getSimpleName();

    /**
     * Intent extra key for the message log id, whose String value is sent to NetUtil unchanged.
     */
    public static final String INTENT_EXTRA_MESSAGE_LOG_ID = "message_log_id";

    public ChatReceivedService(){}


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      
    	// A null intent, or an intent without extras, makes no request and does not call stopSelf
    	// here.
    	if (intent != null){
        	Bundle extras = intent.getExtras();
        	
        	if (extras != null){
	        	String messageLogId;
	            // Without the id there is nothing to fetch, so the service stops at once.
	            if (intent.hasExtra(INTENT_EXTRA_MESSAGE_LOG_ID)){
	            	
	            	messageLogId = extras.getString(INTENT_EXTRA_MESSAGE_LOG_ID);	            
	            	// The request is asynchronous, so the method returns before the reply and the
	            	// service stays alive until a callback below calls stopSelf.
	            	NetUtil.getReceiveMessageLog(messageLogId, this);
	            	
	            } else{
	            	this.stopSelf();
	            }
           
	        }        
        }
       
        // THE SERVICE IS NOT RESTARTED IF THE SYSTEM KILLS IT
        return Service.START_NOT_STICKY;
    }
    

    @Override 
    public IBinder onBind(Intent intent) {         
        // Returning null means clients cannot bind, so the service is used only through start
        // commands.
        return null;
    }


    @Override 
    public void onSendMessage() {
    	
    }
    
    @Override 
    public void onSendMessageError(String error) {
    	
    }

    @Override 
    public void onReceiveMessage() {
    	Log.d(LOG_TAG, "Mensaje recibido ");
    	this.stopSelf();
    }
    
    @Override 
    public void onReceiveMessageError(String error) {
    	Log.d(LOG_TAG, "Mensaje con error " + error);
    	this.stopSelf();
    }
	
	@Override
	public void onReceiveHistoric(ArrayList<Messagelog> messagesLogs) {
		
	}
	
	@Override
	public void onReceiveHistoricError(String error) {		
	}

	@Override 
    public void onFailure404(int resourceId) {
        // resourceId names a string resource, which is resolved here only for the log line.
        Log.d(LOG_TAG, String.format("onFailure404: %s", this.getString(resourceId)));
        this.stopSelf();
    }

    @Override 
    public void onFailure401(int resourceId) {
        Log.d(LOG_TAG, String.format("onFailure401: %s", this.getString(resourceId)));
        this.stopSelf();
    }

    @Override 
    public void onFailure50x(int resourceId) {
        Log.d(LOG_TAG, String.format("onFailure50x: %s", this.getString(resourceId)));
        this.stopSelf();
    }

    @Override 
    public void onFailureUnknown(Throwable error) {
        Log.d(LOG_TAG, "onFailureUnknown", error);
        this.stopSelf();
    }

    @Override 
    public void onCantResolveHost(int resourceId) {
        Log.d(LOG_TAG, String.format("onCantResolveHost: %s", this.getString(resourceId)));
        this.stopSelf();
    }

    /**
     * onTimeout stops without logging, unlike the other failure callbacks.
     */
    @Override
    public void onTimeout(int resourceId){
        this.stopSelf();
    }

	@Override
	public void onPendingPush() {
		
	}

    
    /*
     * NOT IMPLEMENTED
     * 
     * */
    
    @Override 
    public void onDoubleCheckConfirmation(){
    	
    }
    
	@Override 
    public void onReceiveChat(Long vehicleKey){
    	
    }
    
    @Override
    public void onReceiveChat(Long vehicleKey, UserPublicProfile userPublicProfile, boolean isOwnedByMe, boolean isChatActivated, Long defaultVehicleKey) {
    	
    }
    
    @Override 
    public void onReceiveChatError(String errorMessage){
    	
    }
    
    @Override
    public void onDeleteHistoricOk() {
    	
    }

    @Override
    public void onDeleteHistoricError(String error) {
    	
    }

    @Override
    public void onDeleteChatOk() {
    	
    }

    @Override
    public void onDeleteChatError(String error) {
    	
    }
    
    @Override
    public void onDeleteMessageOk() {

    }

    @Override
    public void onDeleteMessageError(String error) {

    }

}
