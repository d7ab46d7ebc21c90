/*
 * Builds and posts Android status-bar notifications for direct chat messages, group chat messages,
 * group invitations and campaigns. Each public method first picks the activity to open: the
 * feature screen when DataManager holds a non-empty token, otherwise SplashActivity. Direct
 * messages are gathered per chat in the static notifications list and shown as inbox lines, while
 * group messages only bump a per-group counter in groupNotifications. The two delete methods reset
 * that state. Image messages are handed to LoadImageTask, which downloads the picture off the main
 * thread and posts the notification afterwards. Each notification id and PendingIntent request
 * code is the chat, group or campaign key cast to int, so a later notification for the same key
 * replaces the earlier one.
 */
package com.torderia.person2vehicle.help;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.NotificationGroupMessage;
import com.torderia.person2vehicle.data.model.NotificationMessage;
import com.torderia.person2vehicle.db.Chat;
import com.torderia.person2vehicle.db.ChatGroupDB;
import com.torderia.person2vehicle.db.Database;
import com.torderia.person2vehicle.db.Messages;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.ui.activity.RBCommunicationActivity;
import com.torderia.person2vehicle.ui.activity.RBGrupoCommunicationActivity;
import com.torderia.person2vehicle.ui.activity.RBMisGruposActivity;
import com.torderia.person2vehicle.ui.activity.RBParabrisasActivity;
import com.torderia.person2vehicle.ui.activity.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class NotifHelper {

    /**
     * One bucket per direct chat key, each holding the Messagelogs not yet cleared for that chat.
     * It is created on the first direct message and lives for the process, shared by every call.
     */
    private static ArrayList<NotificationMessage> notifications;
    /**
     * One counter per group chat key, created on the first group message. It drives the "N new
     * messages" text.
     */
    private static ArrayList<NotificationGroupMessage> groupNotifications;

    /**
     * Updates the stored chat for the incoming message and records the message in its chat bucket.
     * It posts a notification only when the message id is not already in the local store (m ==
     * null), so a message that is already stored only touches the chat row.
     */
    public static void mostrarNotificacion(Context context, Messagelog messagelog) {

        Intent intent;
        try {
            // A null manager or a null or empty token sends the tap to SplashActivity. An
            // IllegalStateException thrown while reading the manager is handled the same way.
            if (DataManager.sharedManager() != null && DataManager.sharedManager().getToken() != null && !DataManager.sharedManager().getToken().equals(""))
            {
                intent = new Intent(context, RBCommunicationActivity.class);
                intent.putExtra("from_notification_bar", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }else{
                intent = new Intent(context, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (IllegalStateException ie){
            intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        String regCode = "";
        String message = "";

        // A non-null m means this message log id is already stored locally, and that skips the
        // whole notification branch below.
        Messages m = VehwayData.getMessageLogById(AppManager.context,messagelog.getMessageLogId().toString());
        Chat chat = VehwayData.getChatByChatKey(AppManager.context,messagelog.getChatKey().toString());


        // Runs only for an already stored message. It adopts the sender's vehicle as the chat's
        // receiver when none is set ("-1" counts as none) and saves at once. The unstored path
        // does the same fill-in later, where an empty string also counts as none.
        if(chat != null && m!= null && (chat.get_receiverVehicleKey() == null || chat.get_receiverVehicleKey().equals("-1"))) {
            chat.set_receiverVehicleKey(messagelog.getSenderVehicleKey().toString());
            Database.saveData(VehwayData.getDbWritable(AppManager.context), chat);
        }

        // These in-memory updates are written to the database only by the save inside the m ==
        // null branch. Status 0 is raised to 1, and any other status is left as is.
        if(chat != null) {
            chat.set_messageLogId(messagelog.getMessageLogId().toString());
            chat.set_date(messagelog.getTimestamp().toString());
            if (chat.get_status() == 0) {
                chat.set_status(1);
            }
        }


        // Uses the chat's receiver key as a long when it is a real key. For example, "42" gives
        // 42L, while null, "" or "-1" falls back to the sender vehicle key from the message. A
        // non-numeric key makes Long.parseLong throw NumberFormatException.
        if(chat != null && chat.get_receiverVehicleKey() != null && !chat.get_receiverVehicleKey().isEmpty() && !chat.get_receiverVehicleKey().equals("-1"))
            intent.putExtra("vehicle_id",Long.parseLong(chat.get_receiverVehicleKey()));
        else
            intent.putExtra("vehicle_id", messagelog.getSenderVehicleKey());

        if (m == null) {

            if (messagelog != null) {
                // The title prefers the sender reg code, then the message's own reg code. If both
                // are null or empty it stays "".
                if (messagelog.getSenderRegCode() != null && !messagelog.getSenderRegCode().equals("")) {
                    regCode = messagelog.getSenderRegCode();

                } else if (messagelog.getRegCode() != null && !messagelog.getRegCode().equals("")){
                    regCode = messagelog.getRegCode();
                }
                // Picks the body text by priority: an emoji code gives the sticker string, then
                // the message text, then the locale text key, then any functionality code other
                // than TEXTO-LIBRE (IMAGE gives the image string, anything else gives the name).
                // The chat preview gets the same text. If nothing matches, message stays "" and
                // the non-image path posts nothing.
                if(messagelog.getEmoCode() != null && !messagelog.getEmoCode().equals("")) {
                    message = context.getResources().getString(R.string.notif_sticker);
                    if(chat!= null && m == null)
                        chat.set_message(message);
                } else if (messagelog.getMessage() != null && !"".equals(messagelog.getMessage().getValue())) {
                    message = messagelog.getMessage().getValue();
                    if(chat!= null && m == null)
                        chat.set_message(message);
                } else if (messagelog.getLocaleTextKey() != null && !"".equals(messagelog.getLocaleTextKey())){
                    message = messagelog.getLocaleTextKey();
                    if(chat!= null && m == null)
                        chat.set_message(message);
                } else if (messagelog.getFunctionalityCode() != null && !"".equals(messagelog.getFunctionalityCode()) && !"TEXTO-LIBRE".equalsIgnoreCase(messagelog.getFunctionalityCode())){
                    if("IMAGE".equalsIgnoreCase(messagelog.getFunctionalityCode())) {
                        message = context.getResources().getString(R.string.notif_image);
                        if(chat!= null && m == null)
                            chat.set_message(message);
                    }
                    else {
                        message = messagelog.getName();
                        if(chat!= null && m == null)
                            chat.set_message(message);
                    }
                }
            }

            // Finds the bucket whose chat key, as a string, equals this message's key. The message
            // is added only if its log id is not already there, so a repeated delivery of log 7 to
            // chat 5 leaves chat 5's bucket unchanged. An unseen chat key gets a new one-element
            // bucket.
            if(notifications != null)
            {
                boolean existsnotif= false;
                for (NotificationMessage nm : notifications) {

                    if (String.valueOf(nm.chatKey).equals(messagelog.getChatKey().toString())) {
                        existsnotif = true;
                        boolean existene = false;
                        for(Messagelog ms : nm.message)
                        {
                            if(ms.getMessageLogId().toString().equals(messagelog.getMessageLogId().toString())) {
                                existene = true;
                                break;
                            }
                        }
                        if(!existene)
                            nm.message.add(messagelog);
                        break;
                    }
                }
                if(!existsnotif)
                {
                    NotificationMessage nm = new NotificationMessage();
                    nm.chatKey = messagelog.getChatKey();
                    nm.message = new ArrayList<Messagelog>();
                    nm.message.add(messagelog);
                    notifications.add(nm);
                }
            }
            else
            {
                // The first direct message of the process creates the list with a single bucket.
                notifications = new ArrayList<NotificationMessage>();
                NotificationMessage nm = new NotificationMessage();
                nm.chatKey = messagelog.getChatKey();
                nm.message = new ArrayList<Messagelog>();
                nm.message.add(messagelog);
                notifications.add(nm);
            }

            // Marks the chat unread (leido 0) and saves it, which also persists the id, date,
            // status and preview set earlier.
            if(chat!= null)
            {
                if(chat.get_receiverVehicleKey() == null || chat.get_receiverVehicleKey().isEmpty() || chat.get_receiverVehicleKey().equals("-1")) {
                    chat.set_receiverVehicleKey(messagelog.getSenderVehicleKey().toString());
                }
                chat.set_leido(0);
                Database.saveData(VehwayData.getDbWritable(context),chat);
            }


            // Registers the message with DataManager only if nothing is stored there for this chat
            // key yet.
            if(DataManager.sharedManager().getNotificationMessagelogById(messagelog.getChatKey())== null) {
                messagelog.setTimestamp(messagelog.getTimestamp());
                DataManager.sharedManager().addNotificationMessagelog(messagelog);
            }
            // Extras read by the opened activity. m is always null on this path, so the timestamp
            // extra is "0".
            intent.putExtra("ReceiverRegCode", messagelog.getReceiverRegCode());
            intent.putExtra("MyVehicleKey", messagelog.getReceiverVehicleKey());
            intent.putExtra("nuevomensaje", messagelog);
            intent.putExtra("chat_key", messagelog.getChatKey().toString());
            intent.putExtra("timestamp", (m != null ? m.get_date() : "0"));
            intent.putExtra("notification", 2);

            Notification notif = null;

            // Jelly Bean and above get an inbox or big-picture style. Older versions get a plain
            // single-line notification.
            int apiLevel = android.os.Build.VERSION.SDK_INT;
            Notification mNotification = new Notification();
            if (apiLevel >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                NotificationCompat.Builder notificationBuilder = null;
                NotificationCompat.BigPictureStyle notiStyle = null;

                // The request code is the chat key as int, so each chat has its own PendingIntent
                // and its extras are replaced on every new message. The lights are green, 1500 ms
                // on and 3000 ms off. The vibrate array alternates wait and buzz durations in
                // milliseconds.
                notificationBuilder = new NotificationCompat.Builder(context)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.p2v_notification)
                        .setTicker("Nuevo mensaje")
                        .setContentTitle(regCode)
                        .setContentText(message)
                        .setLights(0x00FF00, 1500, 3000)
                        .setVibrate(new long[]{100, 200, 100, 200, 100, 200})
                        .setContentIntent(PendingIntent.getActivity(context, messagelog.getChatKey().intValue(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND);

                // This check is case-sensitive, unlike the equalsIgnoreCase checks above, so a
                // code of "image" takes the inbox path. The image path returns right away, and the
                // notification appears only if the download in LoadImageTask yields a bitmap.
                if ("IMAGE".equals(messagelog.getFunctionalityCode())) {
                    notiStyle = new NotificationCompat.BigPictureStyle(notificationBuilder);
                    notiStyle.setBigContentTitle(regCode);
                    notiStyle.setSummaryText(message);

                    // LoadImageTask is a non-static inner class, so it needs an enclosing
                    // NotifHelper instance to be created.
                    NotifHelper notifHelper = new NotifHelper();
                    LoadImageTask download = notifHelper.new LoadImageTask();

                    // The argument order must match the casts in doInBackground: message, builder,
                    // style, context.
                    download.execute(messagelog, notificationBuilder, notiStyle, context);
                    return;
                }
                else {
                    // Adds one line per bucketed message of this chat: a sticker gives the sticker
                    // string, IMAGE gives the image string, and TEXTO-LIBRE gives the message
                    // text. Other kinds add no line. For example, a sticker followed by free text
                    // gives two lines.
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(notificationBuilder);

                    for (NotificationMessage nm : notifications) {
                        if (String.valueOf(nm.chatKey).equals(messagelog.getChatKey().toString())) {

                            for (Messagelog me : nm.message) {

                                if(me.getEmoCode() != null && !me.getEmoCode().equals(""))
                                    inboxStyle.addLine(context.getResources().getString(R.string.notif_sticker));
                                else if("IMAGE".equalsIgnoreCase(me.getFunctionalityCode()))
                                    inboxStyle.addLine(context.getResources().getString(R.string.notif_image));
                                else if("TEXTO-LIBRE".equalsIgnoreCase(me.getFunctionalityCode()))
                                    inboxStyle.addLine(me.getMessage().getValue());

                            }
                        }
                    }

                    // The style is attached to the builder, so inboxStyle.build() produces the
                    // whole notification.
                    notificationBuilder.setStyle(inboxStyle);

                    //build the notification
                    notif = inboxStyle.build();
                }
            } else {
                // Same settings as the styled builder, but with no style, so only the latest title
                // and text are shown.
                notif = new NotificationCompat.Builder(context)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.p2v_notification)
                        .setTicker("Nuevo mensaje")
                        .setContentTitle(regCode)
                        .setContentText(message)
                        .setLights(0x00FF00, 1500, 3000)
                        .setVibrate(new long[]{100, 200, 100, 200, 100, 200})
                        .setContentIntent(PendingIntent.getActivity(context, messagelog.getChatKey().intValue(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .build();
            }

            // An empty body means no content could be derived, and nothing is posted. Reusing the
            // chat key as id replaces the chat's previous notification.
            if(!message.isEmpty())
            {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(messagelog.getChatKey().intValue(), notif);
            }
        }

    }


    /**
     * Marks the group chat unread, increments its counter, and posts or replaces a single
     * per-group notification whose text is the current count. The group key must parse as a long,
     * or Long.parseLong throws.
     */
    public static void mostrarNotificacionGrupo(Context context, ChatGroupDB groupChat) {

        Intent intent;
        try {
            if (DataManager.sharedManager() != null && DataManager.sharedManager().getToken() != null && !DataManager.sharedManager().getToken().equals(""))
            {
                intent = new Intent(context, RBGrupoCommunicationActivity.class);
                intent.putExtra("from_notification_bar", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }else{
                intent = new Intent(context, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (IllegalStateException ie){
            intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        if(groupChat != null)
        {
            // Reloads the stored row by group key and saves it with read set to 0, which leaves
            // the passed-in object unchanged.
            ChatGroupDB c = VehwayData.getGroupChatByKey(context,groupChat.get_groupKey());
            c.set_read(0);
            Database.saveData(VehwayData.getDbWritable(context),c);
        }


        String message = "";
        String name = "";

        // A missing group name falls back to the literal "Mensaje de grupo" title.
        if (groupChat != null && groupChat.get_name() != null) {
            name = groupChat.get_name();
        } else
            name = "Mensaje de grupo";

        // Builds the text from the updated count. For example, a third message gives "3 " plus
        // new_messages, while a count of 1 uses the singular new_message string.
        if (groupNotifications != null) {
            boolean existsnotif = false;
            for (NotificationGroupMessage nm : groupNotifications) {

                // Compares the stored long, as a string, with the raw group key string, so a key
                // written with leading zeros such as "0123" never matches bucket 123.
                if (!String.valueOf(nm.groupChatKey).equals(groupChat.get_groupKey()))
                    continue;

                {
                    existsnotif = true;
                    nm.messages++;

                    if (nm.messages == 1)
                        message = nm.messages + " " + context.getString(R.string.new_message);
                    else
                        message = nm.messages + " " + context.getString(R.string.new_messages);

                    break;
                }
            }

            if (!existsnotif) {
                NotificationGroupMessage nm = new NotificationGroupMessage();
                // A first message for this group starts its counter at 1.
                nm.groupChatKey = Long.parseLong(groupChat.get_groupKey());
                nm.messages = 1;
                message = nm.messages + " " + context.getString(R.string.new_message);
                groupNotifications.add(nm);
            }
        } else {
            groupNotifications = new ArrayList<NotificationGroupMessage>();
            NotificationGroupMessage nm = new NotificationGroupMessage();
            nm.groupChatKey = Long.parseLong(groupChat.get_groupKey());
            nm.messages = 1;
            message = nm.messages + " " + context.getString(R.string.new_message);
            groupNotifications.add(nm);
        }

        // Extras for the group screen. The whole ChatGroupDB object travels in the intent.
        intent.putExtra("Notificacion", true);
        intent.putExtra("chat_key", groupChat.get_groupKey());
        intent.putExtra("GroupChat", groupChat);
        intent.putExtra("timestamp", (groupChat != null ? groupChat.get_timestamp() : "0"));
        intent.putExtra("notification", 2);

        Notification mNotification = new Notification();

        // The request code is the group key cast to int, which gives one PendingIntent per group.
        Notification notif = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.p2v_notification)
                .setTicker("Nuevo mensaje")
                .setContentTitle(name)
                .setContentText(message)
                .setLights(0x00FF00, 1500, 3000)
                .setVibrate(new long[]{100, 200, 100, 200, 100, 200})
                .setContentIntent(PendingIntent.getActivity(context, Long.valueOf(groupChat.get_groupKey()).intValue(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .build();

        // Casting to int keeps only the low 32 bits, so key 4294967297 becomes id 1 and could
        // share an id with chat 1 or with another group.
        Long key = Long.parseLong(groupChat.get_groupKey());
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(key.intValue(), notif);
    }

    /**
     * Posts a group invitation that opens the group list. It keeps no state, and it uses the group
     * key as its id, the same id space as group message notifications.
     */
    public static void mostrarNotificacionInvitacion(Context context, String title, String alert, Long groupChatKey, String vehicleKey) {

        Intent intent;
        try {
            if (DataManager.sharedManager() != null && DataManager.sharedManager().getToken() != null && !DataManager.sharedManager().getToken().equals(""))
            {
                intent = new Intent(context, RBMisGruposActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }else{
                intent = new Intent(context, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (IllegalStateException ie){
            intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // The group chat key is used only as the id and request code, not as an extra.
        intent.putExtra("Notification", true);
        intent.putExtra("VehicleKey", vehicleKey);

        Notification mNotification = new Notification();

        // Uses longer 500 ms vibration pulses than message notifications, and takes its ticker
        // text from a resource.
        Notification notif = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.p2v_notification)
                .setTicker(context.getString(R.string.group_invitation))
                .setContentTitle(title)
                .setContentText(alert)
                .setLights(0x00FF00, 1500, 3000)
                .setVibrate(new long[]{100, 500, 100, 500})
                .setContentIntent(PendingIntent.getActivity(context, groupChatKey.intValue(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(groupChatKey.intValue(), notif);
    }

    /**
     * Posts a campaign message that opens RBParabrisasActivity, keyed by the campaign key. It
     * keeps no state.
     */
    public static void mostrarNotificacionCampaign(Context context, Long campaignKey, String msg) {
        Intent intent;
        try {
            if (DataManager.sharedManager() != null && DataManager.sharedManager().getToken() != null && !DataManager.sharedManager().getToken().equals(""))
            {
                intent = new Intent(context, RBParabrisasActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }else{
                intent = new Intent(context, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (IllegalStateException ie){
            intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        Notification mNotification = new Notification();

        // The title and ticker both come from the campaign string resource, and msg is the body.
        Notification notif = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.p2v_notification)
                .setTicker(context.getString(R.string.campaign_notification_title))
                .setContentTitle(context.getString(R.string.campaign_notification_title))
                .setContentText(msg)
                .setLights(0x00FF00, 1500, 3000)
                .setVibrate(new long[]{100, 500, 100, 500})
                .setContentIntent(PendingIntent.getActivity(context, campaignKey.intValue(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .build();

        // Reusing the campaign key as id replaces any earlier notification for the same campaign.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(campaignKey.intValue(), notif);
    }

    /**
     * Empties the matching chat bucket but keeps it, so the next message reuses it and starts a
     * fresh inbox list. It does not remove the posted notification.
     */
    public static void deleteNotificationsFromChatKey(Long chatkey) {
        if (notifications != null) {
            for (NotificationMessage nm : notifications)
                if (String.valueOf(nm.chatKey).equals(chatkey.toString())) {
                    nm.message.clear();
                }
        }
    }

    /**
     * Resets the group counter to 0, so the next group message shows "1" with the singular text.
     */
    public static void deleteGroupNotificationsFromChatKey(Long groupChatKey) {
        if (groupNotifications != null) {
            for (NotificationGroupMessage nm : groupNotifications)
                if (String.valueOf(nm.groupChatKey).equals(groupChatKey.toString())) {
                    nm.messages = 0;
                }
        }
    }

    /**
     * Downloads a message image in the background and then posts the big-picture notification. The
     * fields carry the doInBackground arguments over to onPostExecute, which runs later on the
     * main thread.
     */
    public class LoadImageTask extends AsyncTask<Object, Integer, Bitmap> {

        NotificationCompat.Builder notificationBuilder = null;
        NotificationCompat.BigPictureStyle notiStyle = null;
        Messagelog messagelog = null;
        Context context = null;

        @Override
        protected Bitmap doInBackground(Object... params) {

            // These casts depend on the argument order used by execute in mostrarNotificacion.
            messagelog = (Messagelog) params[0];
            notificationBuilder = (NotificationCompat.Builder) params[1];
            notiStyle = (NotificationCompat.BigPictureStyle) params[2];
            context = (Context) params[3];

            Bitmap remote_picture = null;

            try {
                // The cast assumes the URL's content is a stream, as it is for HTTP URLs. The
                // stream is closed in the finally block even if decoding fails.
                InputStream in = (InputStream) new URL(messagelog.get_ImgUrl()).getContent();
                try {
                    remote_picture = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A network error is logged, and null is returned.
                e.printStackTrace();
            }

            // This is also null when BitmapFactory cannot decode the data.
            return remote_picture;
        }

        @Override
        protected void onPostExecute(Bitmap response) {
            Notification notif = null;
            Notification mNotification = new Notification();

            // A null bitmap means no notification is posted at all for this image message.
            if (response != null) {
                notiStyle.bigPicture(response);
                notificationBuilder.setStyle(notiStyle);
                notiStyle.build();

                notificationBuilder.setStyle(notiStyle);
                notif = notiStyle.build();

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Using the chat key as id replaces that chat's current notification with the
                // picture.
                mNotificationManager.notify(messagelog.getChatKey().intValue(), notif);

            }

        }
    }


}
