/*
 * Shows one chat conversation, chosen by the "chat_key" argument, as a list of messages and
 * communication-channel rows. The host activity is captured in onAttach, then onCreate either
 * starts an empty "new_chat" or asks NetUtil for the history since the last saved timestamp.
 * onActivityCreated builds the adapter and preloads read messages from the local database. Network
 * callbacks then update the local chat and message tables, cancel notifications, append new rows
 * and scroll to the bottom. Failure callbacks go to the activity and show their text in the empty
 * view, and a context menu deletes or copies a message.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.RBCommunicationChatAdapter;
import com.torderia.person2vehicle.callback.ChatCallback;
import com.torderia.person2vehicle.callback.HistoricCallback;
import com.torderia.person2vehicle.callback.MatrixCommCallback;
import com.torderia.person2vehicle.callback.VehicleDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.ChatDto;
import com.torderia.person2vehicle.data.model.ChatHistoric;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.P2VCallCommChannel;
import com.torderia.person2vehicle.data.model.P2VCallFunctionalityDto;
import com.torderia.person2vehicle.data.model.P2VCallProfile;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserPublicProfile;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePhotoGalleryDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;
import com.torderia.person2vehicle.db.Chat;
import com.torderia.person2vehicle.db.Database;
import com.torderia.person2vehicle.db.Messages;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.help.MyClipboardManager;
import com.torderia.person2vehicle.help.NotifHelper;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.torderia.person2vehicle.ui.activity.BaseFragmentActivity;
import com.torderia.person2vehicle.ui.activity.RBCommunicationActivity;

import java.util.ArrayList;

/**
 * Serves as the callback target for history, chat, channel and vehicle requests that NetUtil sends
 * back, so most interface methods are empty and only the ones that change the list do work.
 */
public class CommunicationDetailFragment extends Fragment implements
		HistoricCallback, ChatCallback, MatrixCommCallback,
		VehicleDataCallback {
	private static final String TAG = CommunicationDetailFragment.class
			.getSimpleName();
	private ArrayList<Messagelog> entries;
	private static final String LOG_TAG = CommunicationDetailFragment.class
			.getSimpleName();
	/**
	 * Static, so every instance of this fragment shares one vehicle id, and setVehicleId on any
	 * instance changes what all of them send to getFullVehicleProfile.
	 */
	private static Long vehicleId = null;
	/**
	 * Channel rows handed to the adapter with the messages; matrixCommChannelsOk replaces this
	 * field and also appends the new channels to the adapter.
	 */
	private ArrayList<P2VCallCommChannel> channels;
	private ListView list;

	/**
	 * La activity que contiene el fragment
	 */
	private BaseFragmentActivity bfa;
	/**
	 * Adaptador de los mensajes del chat
	 */
	private RBCommunicationChatAdapter mAdapter;

	/**
	 * Receives channel results forwarded from this fragment; set only through
	 * setCommunicationActivity, and matrixCommChannelsError uses it without a null check.
	 */
	private MatrixCommCallback matrixCommCallback;

	/**
	 * Interfaces para comunicarse con la activity
	 */

	private ChatCallback callback;
	/**
	 * Profile from the last onReceiveChat; while it is still null, vehicleOk passes vehicle data
	 * on to the activity.
	 */
	private UserPublicProfile userPublicProfile;
	private VehicleDataCallback cVehicleDataCallback;
	public TextView emptyText;
	private ProgressBar progressBar;

	/**
	 * Must run before onCreate, which looks up views through bfa; the activity has to be a
	 * BaseFragmentActivity, a ChatCallback and a VehicleDataCallback, or the cast fails and a
	 * ClassCastException is thrown.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			bfa = (BaseFragmentActivity) activity;
			callback = (ChatCallback) activity;
			cVehicleDataCallback = (VehicleDataCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ListItemSelectedListener in Activity");
		}
	}

	/**
	 * 
	 * @return the entries
	 */
	public ArrayList<Messagelog> getEntries() {
		return entries;
	}

	/**
	 * @param entries
	 *            the entries to set
	 */
	public void setEntries(ArrayList<Messagelog> entries) {
		this.entries = entries;
	}

	/**
	 * 
	 * @return the vehicleId
	 */
	public Long getVehicleId() {
		return vehicleId;
	}

	/**
	 * @param vehicleId
	 *            the vehicleId to set
	 */
	public void setVehicleId(Long vehicleId) {
		CommunicationDetailFragment.vehicleId = vehicleId;
	}

	public void setCommunicationActivity(MatrixCommCallback ca) {
		this.matrixCommCallback = ca;
	}

	/**
	 * Instance method that builds a separate fragment, so the caller needs an existing instance;
	 * the new fragment gets only the chat key as an argument, and its getTimestamp falls back to
	 * 0.
	 */
	public CommunicationDetailFragment newInstance(String data) {
		CommunicationDetailFragment f = new CommunicationDetailFragment();

		// Supply the chat key as an argument.
		Bundle bundle = new Bundle();
		bundle.putString("chat_key", data);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * The timestamp goes into the bundle as a string; getTimestamp parses it later and treats the
	 * text "null" as 0.
	 */
	public CommunicationDetailFragment newInstance(String data, String timestamp) {
		CommunicationDetailFragment f = new CommunicationDetailFragment();

		// Supply the chat key and timestamp as arguments.
		Bundle bundle = new Bundle();
		bundle.putString("chat_key", data);
		bundle.putString("timestamp", timestamp);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * @return the shownData
	 */
	public String getShownData() {
		Bundle b = getArguments();
		return b != null && b.containsKey("chat_key") ? b.getString("chat_key")
				: "chat_key";
	}

	/**
	 * @return the timestamp
	 */
	public Long getTimestamp() {
		Bundle b = getArguments();
		return b != null && b.containsKey("timestamp")
				&& !b.getString("timestamp").equals("null") ? Long.valueOf(b
				.getString("timestamp")) : Long.valueOf(0);
	}

	/**
	 * @return the mAdapter
	 */
	public RBCommunicationChatAdapter getmAdapter() {
		return mAdapter;
	}

	public void setmAdapter(RBCommunicationChatAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bfa comes from onAttach; these views belong to the activity's layout, not to a view
		// inflated by this fragment.
		this.list = (ListView) bfa.findViewById(R.id.list_detail_communication);
		emptyText = (TextView) bfa.findViewById(R.id.empty_historic_Detail);
		progressBar = (ProgressBar) bfa.findViewById(R.id.progressBarDetail);
		// With the instance retained, onCreate and its network request do not run again when the
		// activity is recreated, which is why onActivityCreated repeats the view lookups.
		setRetainInstance(true);
		Log.d(TAG, "onCreate");

		entries = new ArrayList<Messagelog>();
		channels = new ArrayList<P2VCallCommChannel>();

		// A "new_chat" key has no server history to fetch, so the empty entries list is kept, only
		// the vehicle profile is requested, and the spinner is hidden at once.
		if (getShownData().equalsIgnoreCase("new_chat")) {
			onReceiveHistoric(null);
			Log.d(TAG, "getHistoricMessageLog");
			progressBar.setVisibility(View.GONE);
		} else {
			// Requests only the messages newer than the timestamp that onHistoricOK saved for this
			// chat key; the results come back through this fragment's callback methods.
			NetUtil.getHistoric(this, getShownData(), DataManager
					.sharedManager().loadTimestampByChatKey(getShownData()));
			Log.d(TAG, "getChatMessageLog id: " + getShownData());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.list = (ListView) bfa.findViewById(R.id.list_detail_communication);
		emptyText = (TextView) bfa.findViewById(R.id.empty_historic_Detail);
		progressBar = (ProgressBar) bfa.findViewById(R.id.progressBarDetail);
		// A transparent cache hint and selector, no divider line, and a 10dp divider height
		// converted to pixels leave an empty gap between message bubbles.
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setSelector(android.R.color.transparent);
		list.setDivider(null);
		list.setDividerHeight(GraphicsUtil.getPixelesValueFromDpValue(
				getActivity(), 10));
		// Always-scroll transcript mode keeps the list pinned to the newest message whenever the
		// adapter grows.
		list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		list.setTextFilterEnabled(true);

		mAdapter = new RBCommunicationChatAdapter(getActivity(), entries,
				channels);
		list.setAdapter(mAdapter);
		// Lets a long press on a list row open the menu built in onCreateContextMenu.
		registerForContextMenu(list);
		// Shows the already-read messages stored for this chat while the network request is still
		// running; onHistoricOK later appends only the log ids that have no stored row.
		if (mAdapter != null && mAdapter.getCount() == 0) {
			ArrayList<Messages> chats = VehwayData.getReadMessageLogByChatKey(
					AppManager.context, getShownData());

			if (chats != null && chats.size() > 0) {
				ArrayList<Messagelog> msg = Messages.parseMessagelog(chats);

				for (Messagelog me : msg) {
					mAdapter.add(me);
				}
				mAdapter.notifyDataSetChanged();
				scrollMyListViewToBottom();

			}
		}
	}

	/**
	 * 
	 * Callbacks obtenidas por metodos asincronos para comunicarse con su
	 * activity
	 * 
	 */
	@Override
	public void onReceiveHistoric(ArrayList<Messagelog> messages) {
		if (messages != null) {
			entries = messages;
		}
		if(getVehicleId() != null)
		NetUtil.getFullVehicleProfile(getVehicleId(), this);
	}

	@Override
	public void onReceiveHistoricError(String error) {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onReceiveChat(Long vehicleKey,
			UserPublicProfile userPublicProfile, boolean isOwnedByMe,
			boolean isChatActivated, Long defaultVehicleKey) {
		// Reads the messages from DataManager rather than from the callback arguments and appends
		// them to the adapter; with none, and a list present, the spinner is hidden and the empty
		// text is shown.
		Log.d(LOG_TAG, "onReceiveChat vehicleKey" + vehicleKey);
		entries = DataManager.sharedManager().getMessageLogs();

		if (entries != null && !entries.isEmpty() && mAdapter != null) {
			emptyText.setVisibility(View.GONE);
			for (Messagelog m : entries) {
				mAdapter.add(m);
			}
			mAdapter.notifyDataSetChanged();
			scrollMyListViewToBottom();

		}

		if ((entries == null || entries.isEmpty()) && list != null) {
			progressBar.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
		// Storing the profile here stops vehicleOk from forwarding vehicle data once chat data has
		// arrived; the activity gets the same chat arguments next.
		this.userPublicProfile = userPublicProfile;
		if (callback != null)
			callback.onReceiveChat(vehicleKey, userPublicProfile, isOwnedByMe,
					isChatActivated, defaultVehicleKey);
	}

	/**
	 * Posting the call defers setSelection until the list has handled the new adapter count; with
	 * 5 rows it selects position 4. isAdded is checked first and list again inside because the
	 * runnable runs later.
	 */
	private void scrollMyListViewToBottom() {
		if (isAdded() && list != null) {
			list.post(new Runnable() {
				@Override
				public void run() {
					if (list != null) {
						if (mAdapter != null && mAdapter.getCount() > 0) {
							list.setSelection(mAdapter.getCount() - 1);
						}
					}
				}
			});
		}
	}

	@Override
	public void onReceiveChat(Long vehicleKey) {
	}

	@Override
	public void onReceiveChatError(String error) {
	}

	@Override
	public void onSendMessage() {
	}

	@Override
	public void onSendMessageError(String error) {
	}

	@Override
	public void onReceiveMessage() {

		Log.d("MESSAGE RECEIVED", "MENSAJE RECIBIDO");

	}

	@Override
	public void onReceiveMessageError(String error) {
	}

	@Override
	public void onPendingPush() {
	}

	@Override
	public void onDoubleCheckConfirmation() {
	}

	@Override
	public void onDeleteHistoricOk() {
	}

	@Override
	public void onDeleteHistoricError(String error) {
	}

	/**
	 * Each failure handler first tells the activity, then shows the message string in the empty
	 * view and hides the spinner, but only while the activity exists and is not finishing.
	 */
	@Override
	public void onFailure404(int resourceId) {
		if (getActivity() != null && !getActivity().isFinishing() && bfa != null) {
			bfa.onFailure404(resourceId);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getActivity().getResources().getString(resourceId));
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFailure401(int resourceId) {
		if (getActivity() != null && !getActivity().isFinishing() && bfa != null) {
			bfa.onFailure401(resourceId);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getActivity().getResources().getString(resourceId));
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFailure50x(int resourceId) {

		if (getActivity() != null && !getActivity().isFinishing() && bfa != null) {
			bfa.onFailure50x(resourceId);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getActivity().getResources().getString(resourceId));
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFailureUnknown(Throwable exception) {
		if (getActivity() != null && !getActivity().isFinishing() && bfa != null) {
			bfa.onFailureUnknown(exception);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getActivity().getResources().getString(R.string.failure_50x));
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCantResolveHost(int resourceId) {
		if (bfa != null) {
			bfa.onCantResolveHost(resourceId);
			
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(bfa.getResources().getString(resourceId));
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTimeout(int resourceId) {
		if (bfa != null) {
			bfa.onTimeout(resourceId);
		}
	}

	@Override
	public void onHistoricOK(ArrayList<Messagelog> messages) {
		DataManager.sharedManager().saveTimestamp(getShownData(), System.currentTimeMillis());
		if (getActivity() != null) {
			NotificationManager notificationManager = (NotificationManager) getActivity()
					.getSystemService(Activity.NOTIFICATION_SERVICE);
			if (notificationManager != null && messages.size() > 0) {
				notificationManager.cancel(messages.get(0).getChatKey()
						.intValue());
				NotifHelper.deleteNotificationsFromChatKey(messages.get(0)
						.getChatKey());
			}
		}
		// The list shown comes from DataManager, not from the messages argument; its last entry
		// drives the chat summary row.
		entries = DataManager.sharedManager().getMessageLogs();
		if (entries != null && !entries.isEmpty() && mAdapter != null) {
			emptyText.setVisibility(View.GONE);
			Messagelog ml = entries.get(entries.size() - 1);

			Chat c = VehwayData.getChatByChatKey(AppManager.context, ml
					.getChatKey().toString());
			// An existing chat row is marked read and its preview set from the last message: a
			// sticker label when emoCode is non-empty, an image label for the "IMAGE"
			// functionality code, otherwise the text. The sticker label is set only while the
			// activity is not finishing.
			if (c != null) {
				c.set_leido(1);
				// For an existing chat, the preview is a sticker or image label for stickers and
				// IMAGE messages; any other message uses the message text.
				if (ml.getEmoCode() != null && !ml.getEmoCode().equals("")) {
					if (!getActivity().isFinishing()) {
						c.set_message(getResources().getString(
								R.string.notif_sticker));
					}
				} else if (ml.getFunctionalityCode().equals("IMAGE")) {
					if (!getActivity().isFinishing()) {
						c.set_message(getResources().getString(
								R.string.notif_image));
					} else {
						c.set_message(AppManager.context
								.getString(R.string.notif_image));
					}
				} else {
					c.set_message(ml.getMessage().getValue());
				}
				c.set_messageLogId(ml.getMessageLogId().toString());
				c.set_date(ml.getTimestamp().toString());
				Database.saveData(
						VehwayData.getDbWritable(AppManager.context), c);
			} else {
				// With no stored chat row, a new one is built. The user's reg code and vehicle key
				// come from the first log's receiver fields, and the other side's come from the
				// last log's sender fields.
				if (DataManager.sharedManager().getMessageLogs() != null
						&& DataManager.sharedManager().getMessageLogs().get(0) != null) {
					Chat chat = new Chat();
					chat.set_leido(1);

					// Casts the host to RBCommunicationActivity, so this branch needs that
					// activity type whenever the activity is not finishing.
					if (!getActivity().isFinishing()) {
						((RBCommunicationActivity) getActivity()).myCarRegCode = DataManager
								.sharedManager().getMessageLogs().get(0)
								.getReceiverRegCode();
					}
					chat.set_userRegCode(DataManager.sharedManager()
							.getMessageLogs().get(0).getReceiverRegCode());

					chat.set_chatKey(ml.getChatKey().toString());
					chat.set_userId(DataManager.sharedManager().getUserDto()
							.get_UserId().toString());

					chat.set_regCode(ml.getSenderRegCode());
					chat.set_receiverVehicleKey(ml.getSenderVehicleKey()
							.toString());
					chat.set_userVehicleKey(DataManager.sharedManager()
							.getMessageLogs().get(0).getReceiverVehicleKey()
							.toString());

					// A timestamp of -1 marks a missing value, so the message's dateTime in
					// milliseconds is stored in its place; any other timestamp is stored as is.
					chat.set_date(String.valueOf(ml.getTimestamp()
							.longValue() != -1 ? ml.getTimestamp()
							.longValue() : ml.getDateTime().getTime()));

					// Unlike the existing-chat branch, the image preview here depends on a
					// non-empty image URL rather than the functionality code.
					if (ml.getEmoCode() != null && !ml.getEmoCode().isEmpty()) {
						chat.set_message(AppManager.context
								.getString(R.string.notif_sticker));
					} else if (ml.get_ImgUrl() != null
							&& !ml.get_ImgUrl().isEmpty()) {
						chat.set_message(AppManager.context
								.getString(R.string.notif_image));
					} else {
						chat.set_message(ml.getMessage().getValue());
					}

					chat.set_messageLogId(ml.getMessageLogId().toString());

					// getAlias must be non-null here; an empty alias leaves the chat's alias
					// unset.
					if (!ml.getAlias().isEmpty()) {
						chat.set_alias(ml.getAlias());
					}

					Database.saveData(
							VehwayData.getDbWritable(AppManager.context), chat);
				}
			}
			// Only log ids with no stored row are saved, marked read with the current user as
			// receiver, and appended to the adapter, so a message already in the database is not
			// added a second time.
			for (Messagelog m : entries) {
				if (VehwayData.getMessageLogById(AppManager.context, m
						.getMessageLogId().toString()) == null) {

					Messages msg = new Messages();
					msg.set_chatKey(m.getChatKey().toString());
					msg.set_receiverRegCode(m.getReceiverRegCode());
					msg.set_receiverId(DataManager.sharedManager().getUserDto()
							.get_UserId().toString());
					msg.set_date(String.valueOf(m.getTimestamp()));
					msg.set_senderRegCode(m.getSenderRegCode());
					msg.set_senderId(m.getSenderUserKey().toString());
					msg.set_message(m.getMessage().getValue());
					msg.set_imgUrl(m.get_ImgUrl());
					msg.set_emoCode(m.getEmoCode());
					msg.set_messageLogId(m.getMessageLogId().toString());
					msg.set_read(1);
					Database.saveData(
							VehwayData.getDbWritable(AppManager.context), msg);
					mAdapter.add(m);
				}
			}
			// Sent messages that are already stored are marked read; ids with no stored row are
			// skipped.
			ArrayList<Messagelog> entriesSent = DataManager.sharedManager()
					.getMessageLogsSent();
			if (entriesSent != null) {
				for (Messagelog m : entriesSent) {
					Messages msg = VehwayData.getMessageLogById(
							AppManager.context, m.getMessageLogId().toString());
					if (msg != null) {
						msg.set_read(1);
						Database.saveData(VehwayData
								.getDbWritable(AppManager.context), msg);
					}
				}
			}

			mAdapter.notifyDataSetChanged();
			scrollMyListViewToBottom();
			progressBar.setVisibility(View.GONE);
		} else {
			// With no entries, the chat row for the shown key is still marked read so it no longer
			// counts as unread.
			Chat c = VehwayData.getChatByChatKey(AppManager.context,
					getShownData());
			if (c != null) {
				c.set_leido(1);
				Database.saveData(VehwayData.getDbWritable(AppManager.context), c);
			}
		}
		// The empty text appears only when the adapter is empty too, so rows preloaded in
		// onActivityCreated keep the list visible even when no new entries came.
		if ((entries == null || entries.isEmpty()) && list != null
				&& mAdapter.getCount() ==0) {
			progressBar.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
		scrollMyListViewToBottom();
		progressBar.setVisibility(View.GONE);

	}

	@Override
	public void onChatHistoricOK(ArrayList<ChatHistoric> chats) {
	}

	@Override
	public void onChatHistoricByVehicle(ArrayList<ChatHistoric> chats) {
	}

	@Override
	public void matrixCommChannelsOk(ArrayList<P2VCallCommChannel> channels) {
		this.channels = channels;
		if (channels != null && !channels.isEmpty() && mAdapter != null) {
			Log.d(TAG, "matrixCommChannelsOk " + String.valueOf(this.channels.size()));

			for (P2VCallCommChannel m : channels) {
				mAdapter.add(m);
			}
			mAdapter.notifyDataSetChanged();
		}
		if (matrixCommCallback != null) {
			matrixCommCallback.matrixCommChannelsOk(channels);
		}
	}

	@Override
	public void vehicleOk(VehicleDto vehicleDto, VehicleXtraDto vehicleXtraDto,
			VehiclePrivateDataDto vehiclePrivateDataDto) {
	}

	@Override
	public void vehicleOk(VehicleDto vehicleDto, VehicleXtraDto vehicleXtraDto,
			VehiclePrivateDataDto vehiclePrivateDataDto, UserDto userDto,
			UserXtraDto userXtraDto, ChatDto chatDto, ContactDto contactDto) {
		Log.d(LOG_TAG, "vehicleOk");
		if (userPublicProfile == null) {
		cVehicleDataCallback.vehicleOk(vehicleDto, vehicleXtraDto,
				vehiclePrivateDataDto, userDto, userXtraDto, chatDto,
				contactDto);
		}
	}

	@Override
	public void matrixCommChannelsError(String error) {
		matrixCommCallback.matrixCommChannelsError(error);
	}

	@Override
	public void matrixCommLoaded(
			ArrayList<P2VCallFunctionalityDto> listP2VCallFunctionalityDto) {
	}

	@Override
	public void matrixCommLoadedError(String error) {
	}

	@Override
	public void matrixCommEdited(
			ArrayList<P2VCallProfile> p2vCallProfiles) {
	}

	@Override
	public void matrixCommEditedError(String error) {
	}

	@Override
	public void matrixCommTogglesValuesLoaded(
			ArrayList<P2VCallProfile> listP2VCallProfile) {
	}

	@Override
	public void matrixCommTogglesValuesLoadedError(String error) {
	}

	@Override
	public void vehicleGalleryOk(ArrayList<VehiclePhotoGalleryDto> lVehiclePhotoGalleryDto) {
	}
	
	@Override
	public void vehicleGalleryError(String error) {
	}

	@Override
	public void vehicleError(String error) {
	}


	/**
	 * Se crea un context menu para borrar o copiar el texto
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == list.getId()) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.menu_detail_fragment, menu);
		}
	}

	/**
	 * Maneja el click en estos items
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ok = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		if (info != null) {
			Messagelog message = (Messagelog) list.getItemAtPosition(info.position);
			switch (item.getItemId()) {
			case R.id.delete:
				NetUtil.deleteMessage(this, message.getMessageLogId());
				VehwayData.deleteMessagelog(AppManager.context, message
						.getMessageLogId().toString());

				mAdapter.remove(message);
				mAdapter.notifyDataSetChanged();
				ok = true;
				break;

			// Copies only the message text; image URL and sticker code are not copied.
			case R.id.copy:
				MyClipboardManager.copyToClipboard(AppManager.context, message
						.getMessage().getValue());
				break;
			default:
				ok = super.onContextItemSelected(item);
				break;
			}
		}
		return ok;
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
