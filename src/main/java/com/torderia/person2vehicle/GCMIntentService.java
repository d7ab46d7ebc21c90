package com.torderia.person2vehicle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.Message;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.group.GroupMessage;
import com.torderia.person2vehicle.db.ChatGroupDB;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.help.GCMHelper;
import com.torderia.person2vehicle.help.NotifHelper;
import com.torderia.person2vehicle.services.ChatReceivedService;
import com.torderia.person2vehicle.ui.activity.RBCommunicationActivity;
import com.torderia.person2vehicle.ui.activity.RBGrupoCommunicationActivity;
import com.torderia.person2vehicle.ui.activity.RBHomeActivity;

/**
 * Receives what GCM hands to the app: a new registration id, and pushes, whose "type" extra tells
 * their kind (all extras are strings):
 * - message (messagelog = the Messagelog as JSON): broadcast received_from_gcm, a notification
 *   unless that chat is open, the home badge broadcast, and ChatReceivedService acknowledges it.
 * - check (messagelog_id, chat_key): received_from_gcm with notification 1, the double tick.
 * - group (groupmessage = the GroupMessage as JSON): broadcast group_received_from_gcm, a
 *   notification unless that group chat is open, the home badge broadcast.
 * - invitation (title, alert, group_key, vehicle_key) and campaign (campaign_key, alert): a
 *   notification.
 * A chat is open when its screen's receiver (registered from onResume to onStop) takes the
 * broadcast and it is DataManager's current chat.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String LOG_TAG = GCMIntentService.class.getSimpleName();

    public GCMIntentService() {
        super();
    }

    /**
     * GCMRegistrar already holds the id. GCMHelper stores it where the login reads it and tells
     * the server when it replaces an earlier one; it runs on the main thread, where NetUtil's
     * answers are delivered.
     */
    @Override
    protected void onRegistered(final Context context, String registrationId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GCMHelper.getAndSetRegistrationId(context);
            }
        });
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d(LOG_TAG, "onUnregistered");
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.d(LOG_TAG, "onError " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

        if ("message".equals(type)) {
            Messagelog msg = new Gson().fromJson(intent.getStringExtra("messagelog"), Messagelog.class);

            Intent chat = new Intent(RBCommunicationActivity.INTENT_ACTION_RECEIVED_FROM_GCM);
            chat.putExtra(RBCommunicationActivity.INTENT_EXTRA_NOTIFICATION, RBCommunicationActivity.NOTIFICATION_PUSH_TYPE_MESSAGE);
            chat.putExtra(AppConstants.INTENT_MESSAGE_NEW, msg);
            if (msg.getTimestamp() != null) {
                chat.putExtra("timestamp", String.valueOf(msg.getTimestamp()));
            }
            if (!broadcastManager.sendBroadcast(chat)
                    || !String.valueOf(msg.getChatKey()).equals(DataManager.sharedManager().getCurrentChatKey())) {
                NotifHelper.mostrarNotificacion(context, msg);
            }
            sendHomeBroadcast(broadcastManager, RBHomeActivity.ACTION_CHAT_NOTIFICATION, msg.getReceiverVehicleKey());

            Intent received = new Intent(context, ChatReceivedService.class);
            received.putExtra(ChatReceivedService.INTENT_EXTRA_MESSAGE_LOG_ID, String.valueOf(msg.getMessageLogId()));
            context.startService(received);

        } else if ("check".equals(type)) {
            // The confirmed message log id travels as the message value.
            Messagelog msg = new Messagelog();
            msg.setChatKey(Long.valueOf(intent.getStringExtra("chat_key")));
            Message value = new Message();
            value.setValue(intent.getStringExtra("messagelog_id"));
            msg.setMessage(value);

            Intent check = new Intent(RBCommunicationActivity.INTENT_ACTION_RECEIVED_FROM_GCM);
            check.putExtra(RBCommunicationActivity.INTENT_EXTRA_NOTIFICATION, RBCommunicationActivity.NOTIFICATION_PUSH_TYPE_CHECK);
            check.putExtra(AppConstants.INTENT_MESSAGE_NEW, msg);
            broadcastManager.sendBroadcast(check);

        } else if ("group".equals(type)) {
            GroupMessage msg = new Gson().fromJson(intent.getStringExtra("groupmessage"), GroupMessage.class);
            String groupKey = String.valueOf(msg.get_GroupChatKey());

            Intent group = new Intent(RBGrupoCommunicationActivity.INTENT_ACTION_RECEIVED_FROM_GCM);
            group.putExtra(RBGrupoCommunicationActivity.INTENT_EXTRA_NOTIFICATION, RBGrupoCommunicationActivity.NOTIFICATION_PUSH_TYPE_MESSAGE);
            group.putExtra(AppConstants.INTENT_GROUP_KEY, groupKey);
            group.putExtra(AppConstants.INTENT_MESSAGE_NEW, msg);
            boolean open = broadcastManager.sendBroadcast(group)
                    && groupKey.equals(DataManager.sharedManager().getCurrentChatKey());

            // NotifHelper marks the group's row unread, so only a group kept on this device is
            // notified; the row also tells which of our vehicles is in it.
            ChatGroupDB groupChat = VehwayData.getGroupChatByKey(context, groupKey);
            if (groupChat != null) {
                if (!open) {
                    NotifHelper.mostrarNotificacionGrupo(context, groupChat);
                }
                sendHomeBroadcast(broadcastManager, RBHomeActivity.ACTION_GROUP_NOTIFICATION, Long.valueOf(groupChat.get_userVehicleKey()));
            }

        } else if ("invitation".equals(type)) {
            NotifHelper.mostrarNotificacionInvitacion(context, intent.getStringExtra("title"), intent.getStringExtra("alert"),
                    Long.valueOf(intent.getStringExtra("group_key")), intent.getStringExtra("vehicle_key"));

        } else if ("campaign".equals(type)) {
            NotifHelper.mostrarNotificacionCampaign(context, Long.valueOf(intent.getStringExtra("campaign_key")),
                    intent.getStringExtra("alert"));

        } else {
            Log.d(LOG_TAG, "push of unknown type " + type);
        }
    }

    /**
     * Lights the chat or group badge of the home screen for the given vehicle of ours.
     */
    private void sendHomeBroadcast(LocalBroadcastManager broadcastManager, String is, Long idVehicle) {
        Intent home = new Intent(RBHomeActivity.INTENT_ACTION_RECEIVED_FROM_GCM);
        home.putExtra("is", is);
        if (idVehicle != null) {
            home.putExtra("idVehicle", idVehicle.longValue());
        }
        broadcastManager.sendBroadcast(home);
    }
}
