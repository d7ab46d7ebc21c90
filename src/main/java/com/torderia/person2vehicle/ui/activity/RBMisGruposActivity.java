/*
 * Shows the groups belonging to the current vehicle, keeps them in the local database, and
 * refreshes them from the server. onResume, the push broadcast, a successful group creation and an
 * empty search all call NetUtil.getGroupHistoricChats, which reports back to
 * onGroupChatHistoricOk. That method merges the server groups into the stored rows and rebuilds
 * the list, while a non-empty search shows server results through onGroupChatSearchedOk without
 * storing them. Every request parses the vehicle key held in DataManager with Long.parseLong, so
 * the key must be a numeric string. The per-vehicle historic timestamp, also held in DataManager,
 * is raised in onResume and set to the current time after each historic response.
 */
package com.torderia.person2vehicle.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.RBMisGruposAdapter;
import com.torderia.person2vehicle.callback.GroupHistoricCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.group.GroupChat;
import com.torderia.person2vehicle.db.ChatGroupDB;
import com.torderia.person2vehicle.db.Database;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the GroupHistoricCallback for both the historic and the search requests, so the same
 * activity receives every network result.
 */
public class RBMisGruposActivity extends BaseFragmentActivity implements GroupHistoricCallback {

    private ListView lstMyGroups;
    private EditText txtSearch;
    private TextView empty;
    private ProgressBar progress;
    private RBMisGruposAdapter adapter;
    /**
     * Key of the group the user last opened from the list, or empty before any tap. The merge step
     * uses it to leave that group's read flag alone.
     */
    private String lastGroupKey = "";
    /**
     * Set from the "Notification" extra and not read again after onCreate.
     */
    private Boolean fromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_grupos);

        //Verificando si se vino desde una notificacion
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // When the activity is opened from a notification, the vehicle key in the extras
            // replaces the current one before any request uses it.
            if(extras.containsKey("Notification"))
            {
                fromNotification = extras.getBoolean("Notification");
                if(fromNotification)
                {
                    DataManager.sharedManager().setCurrentVehicleKey(extras.getString("VehicleKey"));

                }
            }
        }

        txtSearch = (EditText) findViewById(R.id.et_buscar_grupo);
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false for other actions
                // lets the default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    empty.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    // The list is emptied and the spinner shown before the request, so old rows
                    // are not visible while the new result loads.
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Non-empty text runs a server search. Empty text falls back to the normal
                    // historic refresh, which restores the full stored list.
                    if(!v.getText().toString().isEmpty()) {
                        NetUtil.getSearchedGroups(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), v.getText().toString(), RBMisGruposActivity.this);
                    } else {
                        NetUtil.getGroupHistoricChats(
                                Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()),
                                DataManager.sharedManager().getHistoricGroupTimestampByKey(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey())),
                                RBMisGruposActivity.this
                        );
                    }

                    return true;
                } else return false;
            }
        });

        lstMyGroups = (ListView) findViewById(R.id.lv_grupos);

        empty = (TextView) findViewById(R.id.empty);
        progress = (ProgressBar) findViewById(R.id.loading);

        lstMyGroups.setOnItemClickListener (new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // Marks the tapped group as read and saves it before
                                                    // leaving, so the stored flag is already 1 when the
                                                    // list is rebuilt.
                                                    ChatGroupDB group = (ChatGroupDB) lstMyGroups.getItemAtPosition(position);
                                                    group.set_read(1);
                                                    Database.saveData(VehwayData.getDbWritable(AppManager.context), group);
                                                    Intent intent = new Intent(RBMisGruposActivity.this, RBGrupoCommunicationActivity.class);
                                                    intent.putExtra("GroupChat", group);
                                                    // Parsing and then appending "" turns the stored key
                                                    // into its canonical numeric string, for example
                                                    // "0042" becomes "42". It throws if the key is not
                                                    // numeric.
                                                    intent.putExtra("chat_key", Long.parseLong(((ChatGroupDB) lstMyGroups.getItemAtPosition(position)).get_groupKey()) + "");
                                                    Long timestamp = DataManager.sharedManager().loadGroupTimestampByChatKey(((ChatGroupDB) lstMyGroups.getItemAtPosition(position)).get_groupKey().toString());
                                                    // A stored timestamp of -1 is sent on as "0", so the
                                                    // chat screen always receives a numeric string.
                                                    if(timestamp != -1) {
                                                        intent.putExtra("timestamp", timestamp.toString());
                                                    } else {
                                                        intent.putExtra("timestamp","0");
                                                    }
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    // Recorded so the next merge in
                                                    // onGroupChatHistoricOk does not mark this group
                                                    // unread when it comes back from the server.
                                                    lastGroupKey = ((ChatGroupDB) lstMyGroups.getItemAtPosition(position)).get_groupKey();

                                                    startActivity(intent);
                                                }
                                            }
        );
    }


    @Override
    protected void onResume() {
        super.onResume();

        //register the new notification listener
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.google.android.c2dm.intent.RECEIVE");
        // The receiver is registered here and removed in onPause, so push-triggered refreshes
        // happen only while the activity is in the foreground.
        registerReceiver(broadcastReceiver, filter);

        if(adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // Clearing the search box means that onResume always shows the full list and never an
        // earlier search result.
        txtSearch.setText("");
        empty.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        //estableciendo el timestamp de actualizacion en caso de que no exista
        if(DataManager.sharedManager().getHistoricGroupTimestampByKey(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey())) == 0l) {
            DataManager.sharedManager().setHistoricGroupTimestampByKey(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), 0l);
        }

        //estableciendo el timestamp de actualizacion
        Long date = VehwayData.getLastTimestampGroupChatsByVehicle(AppManager.context, DataManager.sharedManager().getCurrentVehicleKey().toString());
        if( date > DataManager.sharedManager().getHistoricGroupTimestampByKey(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()))) {
            DataManager.sharedManager().setHistoricGroupTimestampByKey(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), date);
        }
        // Requests the groups using the timestamp settled above. The reply arrives in
        // onGroupChatHistoricOk or onGroupChatHistoricError.
        NetUtil.getGroupHistoricChats(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), DataManager.sharedManager().getHistoricGroupTimestampByKey(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey())), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. The empty catch keeps onPause from failing in that case.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) { }
    }

    public void btnBack(View v) {
        super.onBackPressed();
    }

    public void createGroup(View v) {
        Intent intent = new Intent(this, RBCrearGrupoActivity.class);
        // Request code 1 is the only code that onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (1) : {
                // After a successful group creation, the search box is cleared and the historic
                // list is fetched again so the new group can appear.
                if (resultCode == Activity.RESULT_OK) {
                    txtSearch.setText("");
                    NetUtil.getGroupHistoricChats(
                            Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()),
                            DataManager.sharedManager().getHistoricGroupTimestampByKey(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey())),
                            this
                    );
                }
                break;
            }
        }
    }

    @Override
    public void onGroupChatHistoricOk(ArrayList<GroupChat> chats) {

        if(DataManager.sharedManager().getHistoricGroupTimestampByKey(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey())) == 0l) {}

        // After each successful response, the next request for this vehicle will use the current
        // time as its timestamp.
        DataManager.sharedManager().setHistoricGroupTimestampByKey(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), System.currentTimeMillis());

        progress.setVisibility(View.GONE);
        if(adapter != null) {
            adapter.clear();
        }
        ArrayList<ChatGroupDB> chatGroups = new ArrayList<>();
        ArrayList<ChatGroupDB> chatsDB = VehwayData.getGroupChatsByVehicleKey(AppManager.context, DataManager.sharedManager().getCurrentVehicleKey().toString());

        // When nothing is stored for the vehicle, every server group is converted, saved as read
        // and listed. These rows are then matched again by the merge loop below, where their read
        // flag can be set to 0 if lastGroupKey names a different group.
        if(chatsDB == null || chatsDB.isEmpty())
        {
            for(GroupChat gc : chats) {
                ChatGroupDB cgDB = new ChatGroupDB();
                cgDB.set_timestamp(gc.get_LastMessageTimeStamp() != null ? String.valueOf(gc.get_LastMessageTimeStamp()) : "0");
                cgDB.set_groupKey(String.valueOf(gc.get_GroupChatId()));
                cgDB.set_avatar(gc.get_AvatarUrl());
                cgDB.set_backgroundImage(gc.get_BackGroundUrl());
                cgDB.set_description(gc.get_Description());
                cgDB.set_name(gc.get_Name());
                cgDB.set_creatorUserKey(gc.get_CreatorUserKey().toString());
                cgDB.set_creatorUserRegCode(gc.get_CreatorVehicleRegCode());
                cgDB.set_creatorVehicleKey(gc.get_CreatorVehicleKey().toString());
                // The condition reduces to "not a member and confirmed". Such a group gets an
                // empty user vehicle key, and every other group gets the current vehicle key. The
                // same rule is repeated at each place a row is filled.
                cgDB.set_userVehicleKey((!gc.get_IsMember() && (gc.get_IsMember() || gc.get_IsConfirmed())) ? "" : DataManager.sharedManager().getCurrentVehicleKey());
                cgDB.set_read(1);
                cgDB.set_isMember(gc.get_IsMember() ? 1 : 0);
                cgDB.set_isConfirmed(gc.get_IsConfirmed() ? 1 : 0);
                Database.saveData(VehwayData.getDbWritable(AppManager.context), cgDB);
                chatGroups.add(cgDB);
            }

            adapter = new RBMisGruposAdapter(this, chatGroups);
            lstMyGroups.setAdapter(adapter);
        }
        else
        {
            // Stored rows are ordered newest first by their numeric timestamp. For example, rows
            // with "500" and "900" are listed as 900 then 500. A timestamp that is not numeric
            // would make Long.valueOf throw.
            Collections.sort(chatsDB, new Comparator<ChatGroupDB>() {
                @Override
                public int compare(ChatGroupDB o1, ChatGroupDB o2) {
                    ChatGroupDB p1 = o1;
                    ChatGroupDB p2 = o2;

                    return Long.valueOf(p2.get_timestamp()).compareTo(Long.valueOf(p1.get_timestamp()));
                }
            });
            adapter = new RBMisGruposAdapter(this, chatsDB);
            lstMyGroups.setAdapter(adapter);
        }

        // Merges the server reply into the adapter's rows by group id: a matched row is updated
        // and saved, and an unknown group is saved and appended.
        if (chats != null && chats.size() > 0) {

            for(GroupChat gc : chats) {
                boolean exists = false;
                for(ChatGroupDB cgDB : adapter.getListItem()) {
                    if(gc.get_GroupChatId().toString().equals(cgDB.get_groupKey())) {
                        exists = true;
                        // Sets showMessage when the stored creator vehicle is a different vehicle
                        // but the server now reports the current vehicle as creator.
                        if(cgDB.get_creatorVehicleKey() != null && !cgDB.get_creatorVehicleKey().equals(DataManager.sharedManager().getCurrentVehicleKey()) && gc.get_CreatorVehicleKey().toString().equals(DataManager.sharedManager().getCurrentVehicleKey())) {
                            cgDB.set_showMessage(1);
                        }
                        cgDB.set_timestamp(gc.get_LastMessageTimeStamp() != null ? String.valueOf(gc.get_LastMessageTimeStamp()) : "0");
                        cgDB.set_groupKey(String.valueOf(gc.get_GroupChatId()));
                        cgDB.set_avatar(gc.get_AvatarUrl());
                        cgDB.set_backgroundImage(gc.get_BackGroundUrl());
                        cgDB.set_description(gc.get_Description());
                        cgDB.set_name(gc.get_Name());
                        cgDB.set_creatorUserKey(gc.get_CreatorUserKey().toString());
                        cgDB.set_creatorUserRegCode(gc.get_CreatorVehicleRegCode());
                        cgDB.set_creatorVehicleKey(gc.get_CreatorVehicleKey().toString());
                        cgDB.set_userVehicleKey((!gc.get_IsMember() && (gc.get_IsMember() || gc.get_IsConfirmed())) ? "" : DataManager.sharedManager().getCurrentVehicleKey());
                        // A matched group is marked unread only when some group has been opened
                        // and it is a different one. Before any tap, existing read flags are kept.
                        if (!TextUtils.isEmpty(lastGroupKey)) {
                            if (!lastGroupKey.equals(gc.get_GroupChatId().toString())) {
                                cgDB.set_read(0);
                            }
                        }
                        cgDB.set_isMember(gc.get_IsMember() ? 1 : 0);
                        cgDB.set_isConfirmed(gc.get_IsConfirmed() ? 1 : 0);
                        Database.saveData(VehwayData.getDbWritable(AppManager.context), cgDB);
                        // Group ids are treated as unique, so the search stops at the first match.
                        break;
                    }
                }
                if(!exists) {
                    ChatGroupDB cgDB = new ChatGroupDB();
                    cgDB.set_timestamp(gc.get_LastMessageTimeStamp() != null ? String.valueOf(gc.get_LastMessageTimeStamp()) : "0");
                    cgDB.set_groupKey(String.valueOf(gc.get_GroupChatId()));
                    cgDB.set_avatar(gc.get_AvatarUrl());
                    cgDB.set_backgroundImage(gc.get_BackGroundUrl());
                    cgDB.set_description(gc.get_Description());
                    cgDB.set_name(gc.get_Name());
                    cgDB.set_creatorUserKey(gc.get_CreatorUserKey().toString());
                    cgDB.set_creatorUserRegCode(gc.get_CreatorVehicleRegCode());
                    cgDB.set_creatorVehicleKey(gc.get_CreatorVehicleKey().toString());
                    cgDB.set_userVehicleKey((!gc.get_IsMember() && (gc.get_IsMember() || gc.get_IsConfirmed())) ? "" : DataManager.sharedManager().getCurrentVehicleKey());
                    // Groups not seen before always start as unread.
                    cgDB.set_read(0);
                    cgDB.set_isMember(gc.get_IsMember() ? 1 : 0);
                    cgDB.set_isConfirmed(gc.get_IsConfirmed() ? 1 : 0);
                    Database.saveData(VehwayData.getDbWritable(AppManager.context), cgDB);
                    adapter.addItem(cgDB);
                }
            }
            adapter.notifyDataSetChanged();

            // Sorts confirmed groups first and then newest first within each level. For example, A
            // (confirmed 1, timestamp 100) comes before B (confirmed 0, timestamp 900). The
            // adapter is notified again so the new order is drawn.
            Collections.sort(adapter.getListItem(),new Comparator<ChatGroupDB>(){
                public int compare(ChatGroupDB o1,ChatGroupDB o2){
                    ChatGroupDB p1=(ChatGroupDB)o1;
                    ChatGroupDB p2=(ChatGroupDB)o2;
                    int c = p2.get_isConfirmed().compareTo(p1.get_isConfirmed());

                    if(c==0) {
                        c = Long.valueOf(p2.get_timestamp()).compareTo(Long.valueOf(p1.get_timestamp()));
                    }
                    return c;
                }
            });
            adapter.notifyDataSetChanged();


            empty.setVisibility(View.GONE);
        }

        // Shows the empty-groups text whenever the reply leaves no rows, including when no adapter
        // was ever created.
        if (adapter == null || adapter.getCount() == 0) {
            empty.setText(getString(R.string.empty_groups));
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGroupChatHistoricError(String error) {
        // On failure the list keeps whatever it already showed, and only the spinner is hidden.
        progress.setVisibility(View.GONE);
        DialogHelper.showErrorDialog(this, error);
    }

    @Override
    public void onGroupChatSearchedOk(ArrayList<GroupChat> chats) {
        progress.setVisibility(View.GONE);
        // Search results replace the list completely and are not saved to the database. A null
        // reply only hides the spinner and leaves the cleared adapter empty.
        if(adapter != null) {
            adapter.clear();
        }

        if (chats != null) {

            if (chats.size() > 0) {
                ArrayList<ChatGroupDB> chatGroups = new ArrayList<>();
                chatGroups = ChatGroupDB.parseToChatGroup(chats);
                adapter = new RBMisGruposAdapter(this, chatGroups);
                lstMyGroups.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                empty.setVisibility(View.GONE);
            } else {
                // An empty result shows the separate no-results text instead of the no-groups
                // text.
                empty.setText(getString(R.string.empty_result));
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onGroupChatSearchedError(String error) {
        progress.setVisibility(View.GONE);
        DialogHelper.showErrorDialog(this, error);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any push message triggers a full historic refresh, whatever its content.
            if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
                NetUtil.getGroupHistoricChats(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), DataManager.sharedManager().getHistoricGroupTimestampByKey(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey())), RBMisGruposActivity.this);
            }
        }
    };
}
