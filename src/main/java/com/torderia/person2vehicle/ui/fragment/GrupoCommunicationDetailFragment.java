/*
 * Shows one group chat's message history in a ListView that belongs to the host activity's layout,
 * for the chat key stored in the arguments. onCreate looks the views up on the activity and fills
 * the adapter from messages already saved locally. It then asks the network layer for history,
 * passing the timestamp last saved for that key. onActivityCreated styles the list and binds the
 * adapter. Replies come back through the GroupChatCallback methods: a successful one marks the
 * chat read, clears its notification and stores and shows messages not yet saved, while failures
 * show the empty-state text. A long-press menu deletes or copies a message.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.RBGrupoCommunicationChatAdapter;
import com.torderia.person2vehicle.callback.GroupChatCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.group.GroupMessage;
import com.torderia.person2vehicle.db.ChatGroupDB;
import com.torderia.person2vehicle.db.Database;
import com.torderia.person2vehicle.db.GroupMessageDB;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.help.MyClipboardManager;
import com.torderia.person2vehicle.help.NotifHelper;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.torderia.person2vehicle.ui.activity.BaseFragmentActivity;
import com.torderia.person2vehicle.ui.activity.RBGrupoCommunicationActivity;

import java.util.ArrayList;

public class GrupoCommunicationDetailFragment extends Fragment implements GroupChatCallback{
	private static final String TAG = GrupoCommunicationDetailFragment.class.getSimpleName();
	private ArrayList<GroupMessage> 					entries;
	private ListView 									list;
	private BaseFragmentActivity 						bfa;
	public TextView 									emptyText;
	public Boolean 										blocked = false;
	private RBGrupoCommunicationChatAdapter 			mAdapter;
	/**
	 * Static, so a value set through setVehicleId is shared by every instance of this fragment
	 * rather than kept per instance.
	 */
	private static Long 								vehicleId = null;
	private ProgressBar 								progressBar;
	
	
	/*************************** Getters & Setters ****************************/
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must be a BaseFragmentActivity, because view lookups and failure forwarding
			// go through this reference. Any other activity type fails at attach time.
			bfa = (BaseFragmentActivity) activity;
		}
		catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ListItemSelectedListener in Activity");
		}
	}
	
	public ArrayList<GroupMessage> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<GroupMessage> entries) {
		this.entries = entries;
	}

	public Long getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(Long vehicleId) {
		GrupoCommunicationDetailFragment.vehicleId = vehicleId;
	}

	/**
	 * Create a new instance of GrupoCommunicationDetailFragment, providing data
	 * as an argument.
	 */
	public GrupoCommunicationDetailFragment newInstance(String data) {
		// Puts the chat key under "chat_key" in the arguments, where getShownData reads it back.
		GrupoCommunicationDetailFragment f = new GrupoCommunicationDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putString("chat_key", data);
		f.setArguments(bundle);

		return f;
	}
	
	/**
	 * Also stores a timestamp string, which getTimestamp parses. Passing the text "null" makes
	 * getTimestamp return 0.
	 */
	public GrupoCommunicationDetailFragment newInstance(String data, String timestamp) {
		GrupoCommunicationDetailFragment f = new GrupoCommunicationDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putString("chat_key", data);
		bundle.putString("timestamp", timestamp);
		f.setArguments(bundle);

		return f;
	}
	
	/**
	 * With no arguments or no "chat_key" entry this returns the literal "chat_key". A caller that
	 * parses the result as a long, as onCreate does, then gets a NumberFormatException.
	 */
	public String getShownData() {
		String id = "chat_key";
		Bundle b = getArguments();
		if (b != null && b.containsKey("chat_key")) {
			id = b.getString("chat_key");
		}
		return id;
	}
	
	public Long getTimestamp() {
		// Defaults to 0. A stored "null" string also yields 0, and any other non-numeric text
		// throws NumberFormatException from parseLong.
		Long timestamp = (long) 0;
		Bundle b = getArguments();
		if ((b != null && b.containsKey("timestamp")) && !b.getString("timestamp").equals("null")) {
			timestamp = Long.parseLong(b.getString("timestamp"));
		}
		return timestamp;
	}
	
	public RBGrupoCommunicationChatAdapter getmAdapter() {
		return mAdapter;
	}

	public void setmAdapter(RBGrupoCommunicationChatAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	
		
	/*************************** Override Methods ****************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Views come from the activity, not from a layout inflated by this fragment, so the
		// activity's content view must already contain these ids when onCreate runs.
		// onActivityCreated repeats the lookup.
		list = (ListView) bfa.findViewById(R.id.list_detail_communication);
		emptyText = (TextView) bfa.findViewById(R.id.empty_historic_Detail);
		progressBar = (ProgressBar) bfa.findViewById(R.id.progressBarDetail);
		// Retaining the instance keeps entries and mAdapter across configuration changes. On
		// recreation onCreate is skipped and onActivityCreated binds the same adapter to the new
		// ListView.
		setRetainInstance(true);  // retener la tarea
		Log.d(TAG, "onCreate");
		
		entries = new ArrayList<GroupMessage>();
		mAdapter = new RBGrupoCommunicationChatAdapter(getActivity(), entries, null);
		
		registerForContextMenu(list);
		
		// Shows messages cached for this chat key before the network reply arrives. The count
		// check keeps this load from running when the adapter already holds items.
		if (mAdapter != null && mAdapter.getCount() == 0) {
			ArrayList<GroupMessageDB> chats = VehwayData.getAllGroupMessageByChatKey(AppManager.context, getShownData());
			if (chats != null && chats.size() > 0) {
				ArrayList<GroupMessage> msg = GroupMessageDB.parseGroupMessage(chats);
				for (GroupMessage me : msg) {
					mAdapter.add(me);
				}
				mAdapter.notifyDataSetChanged();
				scrollMyListViewToBottom();
			}
		}
		
		// pedir el histórico de mensajes del grupo
		NetUtil.getHistoricGroupMessage(this, Long.parseLong(getShownData()), 0, 100, DataManager.sharedManager().loadGroupTimestampByChatKey(getShownData()));
		Log.d(TAG, "getChatMessageLog id: " + getShownData());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		list = (ListView) bfa.findViewById(R.id.list_detail_communication);
		emptyText = (TextView) bfa.findViewById(R.id.empty_historic_Detail);
		progressBar = (ProgressBar) bfa.findViewById(R.id.progressBarDetail);
		
		// A zero cache hint and a transparent selector stop rows from being painted with a
		// background while scrolling or pressed. The divider drawable is removed and replaced by a
		// plain 10dp gap converted to pixels.
		list.setCacheColorHint(0);
		list.setSelector(android.R.color.transparent);
		list.setDivider(null);
		list.setDividerHeight(GraphicsUtil.getPixelesValueFromDpValue(getActivity(), 10));
		// ALWAYS_SCROLL makes the list jump to the last row whenever the adapter's data changes,
		// as a chat transcript does.
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		list.setTextFilterEnabled(true);
		
		list.setAdapter(mAdapter);
		
		// registrar para menú contextual
		registerForContextMenu(list);
	}
	
	/**
	 * Scroll to Bottom
	 */
	private void scrollMyListViewToBottom() {
		// The selection is posted so it runs after the list has laid out newly added rows. The
		// count is checked again inside because the adapter may change before the runnable runs;
		// with 25 items the selection becomes index 24.
		if(isAdded() && list != null) {
			list.post(new Runnable() {
			    @Override
			    public void run() {
			    	if (list != null && mAdapter != null && mAdapter.getCount() > 0)
			    		list.setSelection(mAdapter.getCount() - 1);
			    }
			});
		}
	}

	
	/*************************** Funciones Callback ****************************/
    @Override
    public void onFailure404(int resourceId) {
       	// Each failure callback here first lets the activity handle the error, then shows the
       	// given string resource as the empty-state text and hides the progress bar. onTimeout only
       	// forwards.
       	if(bfa!=null){
    		bfa.onFailure404(resourceId);
    		emptyText.setVisibility(View.VISIBLE);
    		emptyText.setText(getResources().getString(resourceId));
    		progressBar.setVisibility(View.GONE);
    	}
    }

	@Override
	public void onFailure401(int resourceId) {
    	if(bfa!=null){
    		bfa.onFailure401(resourceId);
    		emptyText.setVisibility(View.VISIBLE);
    		emptyText.setText(getResources().getString(resourceId));
    		progressBar.setVisibility(View.GONE);
    	}		
	}

	@Override
	public void onFailure50x(int resourceId) {
    	if(bfa!=null){
    		bfa.onFailure50x(resourceId);
    		emptyText.setVisibility(View.VISIBLE);
    		emptyText.setText(getResources().getString(resourceId));
    		progressBar.setVisibility(View.GONE);
    	}		
	}

	@Override
	public void onFailureUnknown(Throwable exception) {
    	// Also checks isFinishing, since it reads resources through getActivity(). No resource id
    	// comes with this failure, so the failure_50x string is shown.
    	if(bfa!=null && !getActivity().isFinishing()){
    		bfa.onFailureUnknown(exception);
    		emptyText.setVisibility(View.VISIBLE);
    		emptyText.setText(getActivity().getResources().getString(R.string.failure_50x));
    		progressBar.setVisibility(View.GONE);
    	}		
	}

	@Override
	public void onCantResolveHost(int resourceId) {
    	if(bfa!=null){
    		bfa.onCantResolveHost(resourceId);
    		emptyText.setVisibility(View.VISIBLE);
    		emptyText.setText(getResources().getString(resourceId));
    		progressBar.setVisibility(View.GONE);
    	}
	}

	@Override
	public void onTimeout(int resourceId) {
    	if(bfa!=null){
    		bfa.onTimeout(resourceId);
    	}
	}
	
	@Override
	public void onSendGroupMessage(GroupMessage groupMessage) {
		// no se usa en este fragment		
	}

	@Override
	public void onSendGroupMessageError(String error) {
		// no se usa en este fragment
	}

	@Override
	public void onSendGroupMessageWithImageOk(String url) {
		// no se usa en este fragment
	}

	@Override
	public void onSendGroupMessageWithImageError(String error) {
		// no se usa en este fragment
	}

	@Override
	public void onReceiveGroupHistoric(ArrayList<GroupMessage> groupMessages) {
		// actualizar el estado de mensajes leidos de la BD local
		ChatGroupDB cgDB = VehwayData.getGroupChatByKey(AppManager.context, getShownData());
		if (cgDB != null) {
			cgDB.set_read(1);
			Database.saveData(VehwayData.getDbWritable(AppManager.context), cgDB);
		}
				
		// eliminar notificaciones
		if (getActivity() != null) {
			NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				// Cancels the notification whose id is the first message's chat key as an int and
				// drops the helper's saved notifications for that key. An empty reply leaves
				// notifications alone.
				if (groupMessages.size() > 0) {
					notificationManager.cancel(groupMessages.get(0).get_GroupChatKey().intValue());
					NotifHelper.deleteNotificationsFromChatKey(groupMessages.get(0).get_GroupChatKey());
				}
			}
		}
		
		// The messages shown come from DataManager, not from the groupMessages argument. The
		// argument is used only for its chat key and for the first and last timestamps.
		entries = DataManager.sharedManager().getGroupMessages();
		
		if (entries != null) {
			if (!entries.isEmpty() && mAdapter != null) {
				emptyText.setVisibility(View.GONE);
				// guardar timestamp del último mensaje actualizado para revisar nuevos mensajes próxima vez
				DataManager.sharedManager().saveGroupTimestamp(groupMessages.get(0).get_GroupChatKey().toString(), groupMessages.get(groupMessages.size() - 1).get_TimestampCrt());
				for (final GroupMessage m : entries) {
					// Only messages whose id is not yet in the local database are saved and added.
					// This keeps a message already loaded from the cache in onCreate from showing
					// twice when the reply repeats it.
					if (VehwayData.getGroupMessageById(AppManager.context, m.get_GroupMessageId().toString()) == null) {
						// guardar en la BD local
						GroupMessageDB msg = new GroupMessageDB();
						msg.set_groupChatKey(m.get_GroupChatKey().toString());
						msg.set_avatar(m.get_VehicleMessage().GetAvatarUrl());
						msg.set_emoCode(m.get_EmoCode() != null ? m.get_EmoCode() : "");
						msg.set_groupMessageId(m.get_GroupMessageId().toString());
						msg.set_imgUrl(m.get_ImgUrl());
						msg.set_message(m.get_Message() != null ? m.get_Message().getValue() : "");
						msg.set_senderRegCode(m.get_SenderRegCode());
						msg.set_senderUserKey(m.get_SenderUserKey().toString());
						msg.set_senderVehicleKey(m.get_SenderVehicleKey().toString());
						msg.set_timestamp(m.get_TimestampCrt().toString());
						msg.set_type(m.get_VehicleMessage().GetType().name());
						msg.set_alias(m.get_UserMessage().get_Alias());
						Database.saveData(VehwayData.getDbWritable(AppManager.context), msg);
						mAdapter.add(m);
					}
				}
				mAdapter.orderList();
				scrollMyListViewToBottom();
				progressBar.setVisibility(View.GONE);
			}
		}
		// The empty text appears only when nothing came from either source: no new entries, and an
		// adapter still empty after the local load.
		if ((entries == null || entries.isEmpty()) && list != null) {
			if (mAdapter.getCount() == 0) {
				progressBar.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
			}
		}

		// Runs on every path, so the progress bar is hidden even when entries is non-null but
		// empty.
		scrollMyListViewToBottom();
		progressBar.setVisibility(View.GONE);

	}

	@Override
	public void onReceiveGroupHistoricError(String error) {
		// Any history error is treated as the user being blocked from the group. After the dialog,
		// the host is cast to RBGrupoCommunicationActivity and told through userBlocked, so this
		// callback needs that activity type.
		DialogHelper.dismissProgressDialog(getActivity());
		DialogHelper.showErrorDialog(getActivity(), error);
		emptyText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		((RBGrupoCommunicationActivity) getActivity()).userBlocked();
	}

	@Override
	public void onLeaveGroupOk(String message) {
		// no se usa en este fragment
	}

	@Override
	public void onLeaveGroupError(String error) {
		// no se usa en este fragment
	}

	@Override
	public void onJoinGroupOk(String message) {
		// no se usa en este fragment
	}

	@Override
	public void onJoinGroupError(String error) {
		// no se usa en este fragment
	}
	
	
	/*************************** Menú contextual ****************************/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Inflates the menu only for the message list; other registered views get just what super
		// adds.
		if (v.getId() == list.getId()) {
			getActivity().getMenuInflater().inflate(R.menu.menu_detail_fragment, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position indexes the list's rows, which are the adapter's GroupMessage objects.
		final GroupMessage message = (GroupMessage) list.getItemAtPosition(info.position);
		switch (item.getItemId()) {
			case R.id.delete:
		        if (message != null) {
		        	VehwayData.deleteGroupMessage(AppManager.context, message.get_GroupMessageId().toString());
		        	
		        	// actualizar timestamp
		        	if (DataManager.sharedManager().loadGroupTimestampByChatKey(getShownData()) < message.get_TimestampCrt()) {
		        		DataManager.sharedManager().saveGroupTimestamp(getShownData(), message.get_TimestampCrt());
		        	}
		        	
		        	mAdapter.remove(message);
		        	mAdapter.notifyDataSetChanged();
		        }
				break;
			case R.id.copy:
				if (message != null && message.get_Message() != null) {
					MyClipboardManager.copyToClipboard(AppManager.context, message.get_Message().getValue());
				}
				break;
			default:
				// Items from other menus fall through to the default handling, which decides the
				// returned flag.
				result = super.onContextItemSelected(item);
				break;
		}
		
		return result;
	}
	
}
