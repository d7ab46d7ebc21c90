/*
 * Shows the chats of the current user and selected vehicle, and lets the user open or delete them.
 * On each resume the adapter is cleared and getHistoric fills it from the local chat store, sorted
 * newest first, then asks the server for chat history starting from a stored timestamp.
 * onChatHistoricOK merges that reply into the local rows, saving each one, and appends chats it
 * did not know. Tapping a row, or choosing "see" in its context menu, opens the conversation
 * screen with the chat key, a timestamp and an optional vehicle id. "delete" keeps the chosen row
 * in the chat field until onDeleteChatOk removes it everywhere and reloads.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.RBCommunicationListAdapter;
import com.torderia.person2vehicle.callback.ChatCallback;
import com.torderia.person2vehicle.callback.HistoricCallback;
import com.torderia.person2vehicle.callback.MatrixCommCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.ChatHistoric;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.P2VCallCommChannel;
import com.torderia.person2vehicle.data.model.P2VCallFunctionalityDto;
import com.torderia.person2vehicle.data.model.P2VCallProfile;
import com.torderia.person2vehicle.data.model.user.UserPublicProfile;
import com.torderia.person2vehicle.db.Chat;
import com.torderia.person2vehicle.db.Database;
import com.torderia.person2vehicle.db.Messages;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.torderia.person2vehicle.ui.activity.BaseFragmentActivity;
import com.torderia.person2vehicle.ui.activity.RBCommunicationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Registered as the callback for history, chat and communication-channel requests; only some of
 * these callbacks change the screen.
 */
public class CommunicationListFragment extends Fragment implements HistoricCallback, ChatCallback, MatrixCommCallback {
	private static final String TAG = CommunicationListFragment.class.getSimpleName();

	/**
	 * Created in onActivityCreated, which the fragment lifecycle runs before onResume, where the
	 * adapter is first cleared.
	 */
	private RBCommunicationListAdapter mAdapter;
	private ListView list;
	public TextView emptyText;

	public RBCommunicationListAdapter getmAdapter() {
		return mAdapter;
	}

	public void setmAdapter(RBCommunicationListAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	private BaseFragmentActivity bfa;
	private ProgressBar progressBar;
	/**
	 * Local rows from the last getHistoric call; onChatHistoricOK searches them by chat key, so
	 * they must be loaded before the server reply arrives.
	 */
	private ArrayList<Chat> chats;
	/**
	 * Row picked in the context menu, kept until onDeleteChatOk, which needs its key and date.
	 */
	private Chat chat;

	/**
	 * Goes straight to the adapter without sorting, so the row appears wherever the adapter
	 * appends it.
	 */
	public void addNotificationMessage(Chat message) {
		mAdapter.addItem(message);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a BaseFragmentActivity, because its failure handlers and dialogs are
		// used later; a failed cast is rethrown with the activity's description.
		try {
			this.bfa = (BaseFragmentActivity) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ListItemSelectedListener in Activity");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared before reloading so that a resumed fragment does not show every row twice.
		mAdapter.clear();
		getHistoric();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up in the host activity's layout, not in a view of this fragment.
		list = (ListView) bfa.findViewById(R.id.list_communication);
		emptyText = (TextView) bfa.findViewById(R.id.empty_historic);
		progressBar = (ProgressBar) bfa.findViewById(R.id.progressBar);

		list.setCacheColorHint(Color.TRANSPARENT);
		list.setSelector(android.R.color.transparent);
		list.setDivider(null);
		// A 10 dp gap stands in for the removed divider, converted to pixels for the screen
		// density.
		list.setDividerHeight(GraphicsUtil.getPixelesValueFromDpValue(getActivity(), 10));
		list.setTextFilterEnabled(true);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mAdapter = new RBCommunicationListAdapter(getActivity(), list);
		list.setAdapter(mAdapter);

		registerForContextMenu(list);

		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position, final long arg3) {

				// The row must exist and carry a chat key before the conversation can be opened.
				if (mAdapter != null
						&& !mAdapter.isEmpty()
						&& mAdapter.getItem(position) != null
						&& mAdapter.getItem(position).get_chatKey() != null
				) {
					final Intent intent = new Intent(getActivity(), RBCommunicationActivity.class);
					intent.putExtra("chat_key", "" + mAdapter.getItem(position).get_chatKey());
					// A stored value of -1 means no timestamp is saved for this chat, and "0" is
					// sent instead.
					final Long timestamp = DataManager.sharedManager().loadTimestampByChatKey(mAdapter.getItem(position).get_chatKey());
					if (timestamp != -1) {
						intent.putExtra("timestamp", timestamp.toString());
					} else {
						intent.putExtra("timestamp", "0");
					}
					// The stored vehicle key may be the text "null" or empty; any other value is
					// parsed as a long and passed as vehicle_id.
					if (!mAdapter.getItem(position).get_receiverVehicleKey().equals("null") && !mAdapter.getItem(position).get_receiverVehicleKey().isEmpty()) {
						intent.putExtra("vehicle_id", Long.parseLong(mAdapter.getItem(position).get_receiverVehicleKey()));
					}

					getActivity().startActivity(intent);
				}
			}
		});
	}

	/**
	 * Shows the spinner and reads the local chats, then always ends by requesting server history;
	 * the spinner is hidden by onChatHistoricOK or by a failure callback.
	 */
	public void getHistoric() {
		progressBar.setVisibility(View.VISIBLE);
		chats = VehwayData.getChatsByUserAndVehicle(
				AppManager.context, DataManager.sharedManager().getUserDto().get_UserId().toString(),
				DataManager.sharedManager().getChatVehicleDto().GetId().toString()
		);

		// With no local rows the server request runs at once, using the stored historic timestamp
		// unchanged.
		if (chats == null || chats.isEmpty()) {
			NetUtil.getChatHistoric(this, DataManager.sharedManager().getHistoricTimestamp());
		} else {
			// The scroll is posted to the list's queue, so it runs after the clear and the adding
			// below.
			scrollMyListViewToBottom();
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();

			// Dates are numeric strings. The order is newest first: lhs 200 and rhs 100 return -1,
			// so lhs comes first. A date that is not a number throws NumberFormatException.
			Collections.sort(chats, new Comparator<Chat>() {
				@Override
				public int compare(final Chat lhs, final Chat rhs) {
					final long lDate = Long.parseLong(lhs.get_date());
					final long rDate = Long.parseLong(rhs.get_date());

					return rDate < lDate ? -1 : (rDate == lDate ? 0 : 1);
				}
			});
			mAdapter.addItems(chats);

			// The historic timestamp only moves forward: stored 500 with a latest local date of
			// 700 becomes 700, while a latest date of 300 leaves 500.
			final Long date = VehwayData.getLastTimestampChatsByVehicle(
					AppManager.context, DataManager.sharedManager().getChatVehicleDto().GetId().toString()
			);

			if (date > DataManager.sharedManager().getHistoricTimestamp()) {
				DataManager.sharedManager().setHistoricTimestamp(date);
			}

			NetUtil.getChatHistoric(this, DataManager.sharedManager().getHistoricTimestamp());
		}
	}

	@Override
	public void onReceiveHistoric(final ArrayList<Messagelog> messages) {
	}

	/**
	 * Hides the spinner and shows the empty-state text.
	 */
	@Override
	public void onReceiveHistoricError(final String message) {
		progressBar.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
		if (list != null) {
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPendingPush() {
	}

	@Override
	public void onDoubleCheckConfirmation() {
	}

	@Override
	public void matrixCommChannelsOk(final ArrayList<P2VCallCommChannel> channels) {
		// A null or empty reply leaves the adapter as it was.
		if (channels == null || channels.isEmpty()) {
			return;
		}

		// Channels are added one by one, with a single refresh at the end.
		for (P2VCallCommChannel m : channels) {
			mAdapter.addChannels(m);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void matrixCommChannelsError(final String message) {
	}

	@Override
	public void matrixCommLoaded(final ArrayList<P2VCallFunctionalityDto> listP2VCallFunctionalityDto) {
	}

	@Override
	public void matrixCommLoadedError(final String message) {
	}

	@Override
	public void matrixCommEdited(final ArrayList<P2VCallProfile> p2vCallProfiles) {
	}

	@Override
	public void matrixCommEditedError(final String message) {
	}

	@Override
	public void matrixCommTogglesValuesLoaded(final ArrayList<P2VCallProfile> listP2VCallProfile) {
	}

	@Override
	public void matrixCommTogglesValuesLoadedError(final String message) {
	}

	@Override
	public void onReceiveChat(final Long vehicleKey, final UserPublicProfile userPublicProfile, final boolean isOwnedByMe, final boolean isChatActivated,
							  final Long defaultVehicleKey) {
	}

	@Override
	public void onReceiveChat(final Long vehicleKey) {
	}

	@Override
	public void onSendMessage() {
	}

	@Override
	public void onSendMessageError(final String message) {
	}

	@Override
	public void onReceiveMessage() {
	}

	@Override
	public void onReceiveMessageError(final String message) {
	}

	@Override
	public void onReceiveChatError(final String message) {
	}

	/**
	 * bfa is set only once onAttach has run, so the activity handler and the error dialog are
	 * skipped before then; the spinner is hidden in every case.
	 */
	@Override
	public void onFailure404(final int resCode) {
		progressBar.setVisibility(View.GONE);
		if (bfa != null) {
			bfa.onFailure404(resCode);
			DialogHelper.showErrorDialog(bfa, String.valueOf(resCode));
		}
	}

	@Override
	public void onFailure401(final int resCode) {
		progressBar.setVisibility(View.GONE);
		if (bfa != null) {
			bfa.onFailure401(resCode);

			DialogHelper.showErrorDialog(bfa, String.valueOf(resCode));
		}
	}

	@Override
	public void onFailure50x(final int resCode) {
		progressBar.setVisibility(View.GONE);
		if (bfa != null) {
			bfa.onFailure50x(resCode);

			DialogHelper.showErrorDialog(bfa, String.valueOf(resCode));
		}
	}

	@Override
	public void onFailureUnknown(final Throwable t) {
		progressBar.setVisibility(View.GONE);
		if (bfa != null) {
			bfa.onFailureUnknown(t);

			DialogHelper.showErrorDialog(bfa, t.getMessage());
		}
	}

	@Override
	public void onCantResolveHost(final int resCode) {
		progressBar.setVisibility(View.GONE);
		if (bfa != null) {
			bfa.onCantResolveHost(resCode);
			DialogHelper.showErrorDialog(bfa, String.valueOf(resCode));
		}
	}

	/**
	 * Unlike the other failures, a timeout only forwards to the activity and shows no dialog.
	 */
	@Override
	public void onTimeout(final int resCode) {
		progressBar.setVisibility(View.GONE);
		if (bfa != null) {
			bfa.onTimeout(resCode);
		}
	}

	/**
	 * Empties the list and closes the progress dialog shown before the request.
	 */
	@Override
	public void onDeleteHistoricOk() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		DialogHelper.dismissProgressDialog(bfa);
	}

	@Override
	public void onDeleteHistoricError(final String message) {
		DialogHelper.dismissProgressDialog(bfa);
		DialogHelper.showErrorDialog(bfa, message);
	}

	/**
	 * Two steps: select the last row once the queued layout has run, then after 1000 ms attach the
	 * adapter as scroll listener, so it only sees scrolling after this positioning. Each runnable
	 * checks isVisible again, because the fragment may be hidden by the time it runs.
	 */
	private void scrollMyListViewToBottom() {
		if (isVisible() && list != null) {
			list.post(new Runnable() {
				@Override
				public void run() {
					if (isVisible() && list != null && list != null && mAdapter != null) {
						if (mAdapter.getCount() > 0) {
							list.setSelection(mAdapter.getCount() - 1);
						}
					}
				}
			});
			list.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isVisible() && list != null && list != null && mAdapter != null) {
						list.setOnScrollListener(mAdapter);
					}
				}
			}, 1000);
		}
	}

	@Override
	public void onHistoricOK(final ArrayList<Messagelog> arrayList) {
	}

	/**
	 * Merges the server's chat list with the local rows in chats. A known chat has its summary,
	 * read flag, date and avatar updated and saved. An unknown chat is added only when its last
	 * message was sent to the current vehicle.
	 */
	@Override
	public void onChatHistoricOK(final ArrayList<ChatHistoric> chatDtoList) {
		if (chatDtoList == null || chatDtoList.isEmpty()) {
			// With an empty reply, the empty text shows only when nothing local is listed.
			if (mAdapter.getCount() == 0 || chats == null || chats.size() == 0) {
				mAdapter.notifyDataSetChanged();
				emptyText.setVisibility(View.VISIBLE);
			} else {
				emptyText.setVisibility(View.GONE);
			}
		} else {
			boolean hasItem;
			Chat cha;
			final ArrayList<Chat> list = new ArrayList<Chat>();
			for (final ChatHistoric chatDto : chatDtoList) {
				hasItem = false;
				cha = null;

				int pos = 0;
				if (chats != null && chats.size() > 0) {
					// Linear search that stops at the first local row whose key equals the server
					// chat id.
					do {
						if (chatDto.get_ChatId().toString().equals(chats.get(pos).get_chatKey())) {
							cha = chats.get(pos);
							hasItem = true;
						}
						pos++;
					} while (pos < chats.size() && !hasItem);
				}

				if (hasItem && chatDto.get_LastMessageDto() != null) {
					// Stickers and images are summarised by fixed strings; otherwise the text of
					// the message is used.
					if (chatDto.get_LastMessageDto().getEmoCode() != null && !chatDto.get_LastMessageDto().getEmoCode().isEmpty()) {
						cha.set_message(AppManager.context.getString(R.string.notif_sticker));
					} else if (chatDto.get_LastMessageDto().get_ImgUrl() != null && !chatDto.get_LastMessageDto().get_ImgUrl().isEmpty()) {
						cha.set_message(AppManager.context.getString(R.string.notif_image));
					} else {
						cha.set_message(chatDto.get_LastMessageDto().getMessage().getValue());
					}
					// A different last message id means a newer message arrived, so the chat is
					// marked unread with 0.
					if (!cha.get_messageLogId().equals(chatDto.get_LastMessageDto().getMessageLogId().toString())) {
						cha.set_leido(0);
					}
					cha.set_messageLogId(chatDto.get_LastMessageDto().getMessageLogId().toString());

					// Uses the message timestamp, falling back to the chat timestamp when it is
					// null or -1.
					cha.set_date(
							chatDto.get_LastMessageDto().getTimestamp() != null &&
									chatDto.get_LastMessageDto().getTimestamp() != -1 ?
									chatDto.get_LastMessageDto().getTimestamp().toString() : chatDto.get_Timestamp().toString()
					);

					if (chatDto.get_VehicleDto() != null && chatDto.get_VehicleDto().GetAvatarUrl() != null) {
						cha.set_avatar(chatDto.get_VehicleDto().GetAvatarUrl());
					}

					Database.saveData(VehwayData.getDbWritable(AppManager.context), cha);
				} else if (chatDto.get_LastMessageDto() != null && String.valueOf(chatDto.get_LastMessageDto().getReceiverVehicleKey()).equals(String
						.valueOf(DataManager.sharedManager().getChatVehicleDto().GetId()))) {
					final Chat c = new Chat();
					c.set_leido(0);
					c.set_chatKey(chatDto.get_ChatId().toString());
					c.set_userRegCode(chatDto.get_LastMessageDto().getReceiverRegCode());
					c.set_userId(DataManager.sharedManager().getUserDto().get_UserId().toString());

					c.set_date(
							chatDto.get_LastMessageDto().getTimestamp() != null &&
									chatDto.get_LastMessageDto().getTimestamp() != -1 ?
									chatDto.get_LastMessageDto().getTimestamp().toString() : chatDto.get_Timestamp().toString()
					);

					if (chatDto.get_VehicleDto() != null) {
						// The sender of the last message is stored as the other party, but only
						// when the reply includes vehicle data.
						c.set_regCode(chatDto.get_LastMessageDto().getSenderRegCode());
						c.set_receiverVehicleKey(chatDto.get_LastMessageDto().getSenderVehicleKey().toString());

						c.set_avatar(chatDto.get_VehicleDto().GetAvatarUrl());
					}

					c.set_userVehicleKey(DataManager.sharedManager().getChatVehicleDto().GetId().toString());
					// With no user data the alias is the empty string.
					c.set_alias(chatDto.get_UserDto() != null ? chatDto.get_UserDto().get_Alias() : "");
					if (chatDto.get_LastMessageDto() != null) {
						if (chatDto.get_LastMessageDto().getEmoCode() != null && !chatDto.get_LastMessageDto().getEmoCode().isEmpty()) {
							c.set_message(AppManager.context.getString(R.string.notif_sticker));
						} else if (chatDto.get_LastMessageDto().get_ImgUrl() != null && !chatDto.get_LastMessageDto().get_ImgUrl().isEmpty()) {
							c.set_message(AppManager.context.getString(R.string.notif_image));
						} else {
							c.set_message(chatDto.get_LastMessageDto().getMessage().getValue());
						}
						c.set_messageLogId(chatDto.get_LastMessageDto().getMessageLogId().toString());
					} else {
						c.set_message("");
					}
					// New rows are collected for the adapter and also saved locally right away.
					list.add(c);
					Database.saveData(VehwayData.getDbWritable(AppManager.context), c);
				}
			}
			scrollMyListViewToBottom();
			// New rows are appended and the adapter's whole list is sorted newest first again,
			// using the same order as getHistoric.
			if (list.size() > 0) {
				mAdapter.addItems(list);
				Collections.sort(mAdapter.getListItem(), new Comparator<Chat>() {
					@Override
					public int compare(final Chat lhs, final Chat rhs) {
						final long lDate = Long.parseLong(lhs.get_date());
						final long rDate = Long.parseLong(rhs.get_date());

						return rDate < lDate ? -1 : (rDate == lDate ? 0 : 1);
					}
				});
				mAdapter.notifyDataSetChanged();

				emptyText.setVisibility(View.GONE);
			} else {
				// No new rows: local rows are sorted again, since their dates may have changed
				// above.
				if (chats != null && chats.size() != 0) {
					Collections.sort(mAdapter.getListItem(), new Comparator<Chat>() {
						@Override
						public int compare(final Chat lhs, final Chat rhs) {
							final long lDate = Long.parseLong(lhs.get_date());
							final long rDate = Long.parseLong(rhs.get_date());

							return rDate < lDate ? -1 : (rDate == lDate ? 0 : 1);
						}
					});
					mAdapter.notifyDataSetChanged();
				} else {
					emptyText.setVisibility(View.VISIBLE);
				}
			}
		}

		// Reached on every path, so the list is shown and the spinner hidden after any reply.
		list.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onChatHistoricByVehicle(final ArrayList<ChatHistoric> chatDtoList) {

	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only long-presses on the chat list get the menu.
		if (v.getId() == list.getId()) {
			final MenuInflater mi = getActivity().getMenuInflater();
			mi.inflate(R.menu.menu_list, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// Kept in the field so onDeleteChatOk knows which chat the server deleted.
		chat = (Chat) list.getItemAtPosition(info.position);
		boolean result = true;
		Intent intent;
		Messages m;

		switch (item.getItemId()) {
			case R.id.see:
				intent = new Intent(getActivity(), RBCommunicationActivity.class);
				intent.putExtra("chat_key", chat.get_chatKey());
				// Unlike a tap, this path takes the timestamp from the last locally stored message
				// of the chat.
				m = VehwayData.getLastMessageLogByChatKey(AppManager.context, chat.get_chatKey());
				if (m != null) {
					intent.putExtra("timestamp", m.get_date().toString());
				} else {
					intent.putExtra("timestamp", "0");
				}
				if (!chat.get_receiverVehicleKey().equals("null") && !chat.get_receiverVehicleKey().isEmpty()) {
					intent.putExtra("vehicle_id", Long.parseLong(chat.get_receiverVehicleKey()));
				}
				startActivity(intent);
				// Cleared after opening; the delete branch keeps it for its callback.
				chat = null;
				break;

			case R.id.delete:
				DialogHelper.showProgressDialog(bfa, getString(R.string.loading), getString(R.string.loading));
				// The chat key is parsed to a long for the request; the progress dialog is closed
				// by either delete callback.
				NetUtil.deleteChat(this, Long.parseLong(chat.get_chatKey()));
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
		}

		return result;
	}

	/**
	 * Removes the row from the adapter and the local store, resets the chat's saved timestamp to
	 * 0, and moves the historic timestamp up to the chat's date if that is later. It then calls
	 * onResume directly to reload the list.
	 */
	@Override
	public void onDeleteChatOk() {
		DialogHelper.dismissProgressDialog(bfa);
		mAdapter.remove(chat);
		mAdapter.notifyDataSetChanged();
		VehwayData.deleteChat(AppManager.context, chat.get_chatKey());
		DataManager.sharedManager().saveTimestamp(chat.get_chatKey(), 0L);
		if (Long.parseLong(chat.get_date()) > DataManager.sharedManager().getHistoricTimestamp()) {
			DataManager.sharedManager().setHistoricTimestamp(Long.parseLong(chat.get_date()));
		}
		chat = null;
		onResume();
	}

	@Override
	public void onDeleteChatError(final String message) {
		// The row stays listed and chat stays set after a failed delete.
		DialogHelper.dismissProgressDialog(bfa);
		DialogHelper.showErrorDialog(bfa, message);
	}

	@Override
	public void onDeleteMessageOk() {
	}

	@Override
	public void onDeleteMessageError(final String message) {
	}

}
