/*
 * Shows a chat group's details, starting from the group record passed in the intent and reloading
 * them from the server each time the screen resumes. onCreate reads the serialized ChatGroupDB,
 * binds the views and fonts, and wires the notification toggle and the add-member button. onResume
 * shows a progress dialog and requests the group detail; onGroupDetailOk fills the views, rebuilds
 * the member rows and dismisses the dialog. The activity passes itself as the GroupCallback, so
 * the NetUtil calls made here report back through the callback methods below. chatGroupDB is
 * replaced on every detail load and returned to the caller on back.
 */
package com.torderia.person2vehicle.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.RBInfoGroupMembersListAdapter;
import com.torderia.person2vehicle.callback.GroupCallback;
import com.torderia.person2vehicle.components.RoundedImageView;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.group.GroupChat;
import com.torderia.person2vehicle.data.model.group.GroupMember;
import com.torderia.person2vehicle.db.ChatGroupDB;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RBInfoGrupoActivity extends BaseFragmentActivity implements GroupCallback {

    /**
     * Group record from the caller, replaced after each detail load and handed back by btnBack;
     * its group key string is parsed as a long for every network call, so a non-numeric key throws
     * NumberFormatException.
     */
    public ChatGroupDB chatGroupDB;
    /**
     * Latest server copy of the group; stays null until the first onGroupDetailOk.
     */
    public GroupChat groupChat;

    private TextView lastMessage;
    private TextView creationDate;
    private TextView messages;
    private TextView members;
    private TextView description;
    private TextView name;
    private TextView lblNotifications;
    private TextView owner;
    private TextView txtAdd;

    private LinearLayout membersList;
    private RoundedImageView avatar;

    private RBInfoGroupMembersListAdapter adapter;

    private ImageView groupImg;
    private ToggleButton tbNotifications;
    private Button btnAddMember;

    private LinearLayout layoutNotifications;
    /**
     * Used as the request code for the contact picker; onActivityResult compares against it to
     * recognise that result.
     */
    public final int RESULT_ADD_MEMBER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_grupo);

        Bundle extras = getIntent().getExtras();
        // The caller must pass the group under the key "groupChat"; without it finish() is called.
        if(extras != null && extras.containsKey("groupChat"))
        {
            chatGroupDB = (ChatGroupDB) extras.getSerializable("groupChat");
        }
        else {
            finish();
        }

        avatar = (RoundedImageView)this.findViewById(R.id.avatar);
        name = (TextView)this.findViewById(R.id.groupName);
        description = (TextView)this.findViewById(R.id.groupDesc);
        members = (TextView)this.findViewById(R.id.txtGroupMembers);
        messages = (TextView)this.findViewById(R.id.txtMessagesNumber);
        creationDate = (TextView)this.findViewById(R.id.txtCreationDate);
        lastMessage = (TextView)this.findViewById(R.id.txtLastMessage);
        owner = (TextView)this.findViewById(R.id.groupOwner);
        membersList = (LinearLayout) this.findViewById(R.id.lv_members);
        groupImg = (ImageView) this.findViewById(R.id.groupImg);
        tbNotifications = (ToggleButton) findViewById(R.id.toggleNotifications);
        btnAddMember = (Button) findViewById(R.id.btnAddMember);
        layoutNotifications = (LinearLayout) findViewById(R.id.layoutNotifiacation);
        lblNotifications = (TextView) findViewById(R.id.labelNotifications);
        txtAdd = (TextView) findViewById(R.id.txtAdd);

        TextView labelOwner = (TextView)this.findViewById(R.id.groupLabelOwner);
        labelOwner.setTypeface(AppManager.regular);

        TextView labelActivity = (TextView)this.findViewById(R.id.groupLabelActivity);
        labelActivity.setTypeface(AppManager.regular);

        TextView labelGroupMembers = (TextView)this.findViewById(R.id.labelMembers);
        labelGroupMembers.setTypeface(AppManager.regular);

        TextView labelMembers = (TextView)this.findViewById(R.id.labelGroupMembers);
        labelMembers.setTypeface(AppManager.light);

        TextView labelMessages = (TextView)this.findViewById(R.id.labelMessagesNumber);
        labelMessages.setTypeface(AppManager.light);

        TextView labelGroupDate = (TextView)this.findViewById(R.id.labelCreationDate);
        labelGroupDate.setTypeface(AppManager.light);

        TextView labelLastMsg = (TextView)this.findViewById(R.id.labelLastMessage);
        labelLastMsg.setTypeface(AppManager.light);

        // Name
        name.setTypeface(AppManager.regular);

        // Description
        description.setTypeface(AppManager.light);

        // Owner
        owner.setTypeface(AppManager.light);

        // members
        members.setTypeface(AppManager.bold);

        // Messages
        messages.setTypeface(AppManager.bold);

        // Creation
        creationDate.setTypeface(AppManager.bold);

        // Last message
        lastMessage.setTypeface(AppManager.bold);

        // The toggle has already changed state when this runs, and that new state is posted to the
        // server straight away; onNotificateError turns it back if the request fails.
        tbNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tbNotifications.setChecked(tbNotifications.isChecked());

                // Both the group key and the current vehicle key are strings parsed as longs here.
                NetUtil.postNotificateOnGroup(Long.parseLong(chatGroupDB.get_groupKey()), Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), tbNotifications.isChecked(),RBInfoGrupoActivity.this);
            }
        });

        btnAddMember.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Elegir el contacto a invitar al grupo
                Intent i = new Intent(RBInfoGrupoActivity.this, RBContactosActivity.class);
                // Opens the contact list in pick mode; the chosen vehicle comes back through
                // onActivityResult.
                i.putExtra("isAddMember", true);
                startActivityForResult(i,RESULT_ADD_MEMBER);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick for the add-member request sends an invitation; cancelling the
        // picker does nothing.
        if(requestCode == RESULT_ADD_MEMBER && resultCode == RESULT_OK)
        {
            // Invitar a grupo
            Long vehicleId = data.getLongExtra("VehicleId", -1);
            // vehicleId falls back to -1 when the result has no "VehicleId" extra, and that value
            // is sent unchanged; the outcome arrives in onInviteGroupOk or onInviteGroupError.
            NetUtil.postInviteGroup(Long.parseLong(chatGroupDB.get_groupKey()), vehicleId, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs after returning from the edit screen or the contact picker, so the
        // details reload each time; onGroupDetailOk or onGroupDetailError dismisses this dialog.
        DialogHelper.showProgressDialog(this, getString(R.string.loading), null, false);
        NetUtil.getGroupDetail(this, Long.parseLong(chatGroupDB.get_groupKey()));
    }

    public void btnBack(View v) {
        // Returns chatGroupDB to the caller, including the membership flags set during the last
        // detail load.
        Intent i = new Intent();
        i.putExtra("groupChat", chatGroupDB);
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }

    public void onClickEdit(View v) {
        // The edit screen reads the group under "GroupChat" with a capital G, not the "groupChat"
        // key this screen receives; the edit button is shown only to the creator.
        Intent intent = new Intent(this, RBCrearGrupoActivity.class);
        intent.putExtra("GroupChat", chatGroupDB);
        startActivity(intent);
    }
    @Override
    public void onGroupDetailOk(GroupChat groupChat, ArrayList<GroupMember> lstMembers) {
        this.groupChat = groupChat;
        // The local record is rebuilt from the server copy, so changes made on the edit screen
        // show up here and are what btnBack returns.
        chatGroupDB = ChatGroupDB.parseChatGroupDB(groupChat);

        name.setText(groupChat.get_Name());
        description.setText(groupChat.get_Description());
        owner.setText(groupChat.get_CreatorUserName());

        // Counts arrive as objects and are shown through toString().
        members.setText(groupChat.get_CountMembers().toString());
        messages.setText(groupChat.get_CountMessages().toString());

        // Imagenes
        ImageLoader.getInstance().displayImage(groupChat.get_AvatarUrl(), avatar, GraphicsUtil.getOptionsGroupChatGenericoDefault());
        UrlImageViewHelper.setUrlDrawable(groupImg, groupChat.get_BackGroundUrl());

        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
        Date crtDate = new Date();
        // Timestamps are epoch milliseconds formatted in the device time zone; for example
        // 86400000 shows as 02/01/1970 in UTC.
        crtDate.setTime(groupChat.get_TimestampCrt());
        creationDate.setText(dateformat.format(crtDate));

        // A null or zero timestamp means the group has no messages yet, shown as "---".
        if(groupChat.get_LastMessageTimeStamp() == null || groupChat.get_LastMessageTimeStamp() == 0)
        {
            lastMessage.setText("---");
        }
        else
        {
            Date lastMessageDate = new Date();
            lastMessageDate.setTime(groupChat.get_LastMessageTimeStamp());
            lastMessage.setText(dateformat.format(lastMessageDate));
        }

        LinearLayout btnEdit = (LinearLayout)this.findViewById(R.id.btn_done);

        // Only the group's creator sees the edit button: the creator's vehicle key, as a string,
        // must equal the current vehicle key.
        if (!groupChat.get_CreatorVehicleKey().toString().equals(DataManager.sharedManager().getCurrentVehicleKey())){
            btnEdit.setVisibility(View.GONE);
        } else {
            btnEdit.setVisibility(View.VISIBLE);
        }
        // Listado de miembros
        if(adapter != null) {
            // Clears the previous adapter's items before a new adapter replaces it on reload.
            adapter.deleteItems();
        }

        adapter = new RBInfoGroupMembersListAdapter(this,lstMembers, groupChat);

        // Existing rows are removed first so repeated resumes do not stack duplicate rows.
        membersList.removeAllViews();
        // membersList is a plain LinearLayout, so every row is built at once through
        // adapter.getView with no recycling; the loop runs to adapter.getCount() but indexes
        // lstMembers, so the two sizes must match.
        for(int i = 0 ; i < adapter.getCount() ; ++i){
            GroupMember member = lstMembers.get(i);
            // When the current vehicle is among the members, the record is marked confirmed and
            // member, the toggle takes that member's stored notification setting, and the
            // notification and add-member controls are shown; other members' rows leave these
            // controls unchanged.
            if(member.get_VehicleMemberKey().toString().equals(DataManager.sharedManager().getCurrentVehicleKey())) {
                // Si estoy como miembro doy me notificaciones sino no
                chatGroupDB.set_isConfirmed(1);
                chatGroupDB.set_isMember(1);

                tbNotifications.setChecked(member.get_Notificate());

                lblNotifications.setVisibility(View.VISIBLE);
                layoutNotifications.setVisibility(View.VISIBLE);

                // Si estoy como miembro puedo agregar nuevo miembro
                btnAddMember.setVisibility(View.VISIBLE);
                txtAdd.setVisibility(View.VISIBLE);
            }
            final View item = adapter.getView(i, null, null);
            membersList.addView(item);
        }

        // The dialog is dismissed only after every row has been added.
        DialogHelper.dismissProgressDialog(this);
    }

    @Override
    public void onGroupDetailError(String error) {
        DialogHelper.dismissProgressDialog(this);
        DialogHelper.showErrorDialog(this, error);
    }

    /**
     * These creation and image-upload callbacks have empty bodies; this screen makes no such
     * requests.
     */
    @Override
    public void onCreateGroupOk(GroupChat groupChat, Boolean isAvatar) {

    }

    @Override
    public void onCreateGroupError(String error) {

    }

    @Override
    public void onCreateGroupWithImageOk(String url) {

    }

    @Override
    public void onCreateGroupWithImageError(String error) {

    }

    @Override
    public void onCreateGroupWithImageBackgroundOk(String url) {

    }

    @Override
    public void onCreateGroupWithImageBackgroundError(String error) {

    }

    @Override
    public void onNotificateOk() {

    }

    @Override
    public void onNotificateError(String error) {
        // Flips the toggle back to its state before the click, because the server did not store
        // the change.
        tbNotifications.setChecked(!tbNotifications.isChecked());
        DialogHelper.dismissProgressDialog(this);
        DialogHelper.showErrorDialog(this, error);
    }

    @Override
    public void onInviteGroupOk() {
        // Only a toast is shown; the member rows are not rebuilt until the next detail load.
        Toast.makeText(this, getString(R.string.user_invited), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInviteGroupError(String error) {
        DialogHelper.dismissProgressDialog(this);
        DialogHelper.showErrorDialog(this, error);
    }


    @Override
    public void onBlockUserOk(String message) {
        DialogHelper.dismissProgressDialog(this);
        DialogHelper.showTextDialog(this, null, message);

        // adapter.memberPosition is the row the adapter recorded for the block action; only that
        // row is rebuilt and put back at the same index so it shows the new status, which needs an
        // adapter from an earlier detail load.
        adapter.notifyDataSetChanged();
        membersList.removeViewAt(adapter.memberPosition);
        View item = adapter.getView(adapter.memberPosition, null, null);
        membersList.addView(item, adapter.memberPosition);
    }

    @Override
    public void onBlockUserError(String error) {
        DialogHelper.dismissProgressDialog(this);
        DialogHelper.showErrorDialog(this, error);
    }

    @Override
    public void onUnblockUserOk(String message) {
        DialogHelper.dismissProgressDialog(this);
        DialogHelper.showTextDialog(this, null, message);

        // Same single-row refresh as for blocking, using the row index the adapter recorded.
        adapter.notifyDataSetChanged();
        membersList.removeViewAt(adapter.memberPosition);
        View item = adapter.getView(adapter.memberPosition, null, null);
        membersList.addView(item, adapter.memberPosition);
    }

    @Override
    public void onUnblockUserError(String error) {
        DialogHelper.dismissProgressDialog(this);
        DialogHelper.showErrorDialog(this, error);
    }
}
