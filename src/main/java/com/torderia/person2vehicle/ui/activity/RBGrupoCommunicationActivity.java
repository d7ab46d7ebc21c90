/*
 * Shows one group chat and lets the user send free text, predefined texts, stickers and images to
 * it, and join or leave the group. onCreate reads the ChatGroupDB from the "GroupChat" extra,
 * binds the views and the emoji, sticker and predefined-text trays, then calls getInfoFromIntent,
 * which picks the chat key and places a GrupoCommunicationDetailFragment in
 * R.id.communication_fragment; new intents and local GCM broadcasts go through the same method.
 * Every send path sets currentMessage and currentFunctionalityCode and then calls onSendMessage,
 * which adds the message to the fragment's adapter and posts it through NetUtil. Server replies
 * arrive in the callback methods near the end, which update the adapter, the local database and
 * shared DataManager state such as the current chat key and vehicle key.
 */
package com.torderia.person2vehicle.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsfire.appbooster.jar.af_NotificationsManager;
import com.facebook.AppEventsLogger;
import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.EmojiAdapter;
import com.torderia.person2vehicle.adapter.RBGrupoCommunicationChatAdapter;
import com.torderia.person2vehicle.adapter.RBTextoPredefinidoAdapter;
import com.torderia.person2vehicle.adapter.StickersGridViewAdapter;
import com.torderia.person2vehicle.callback.GroupChatCallback;
import com.torderia.person2vehicle.callback.MyVehiclesDataCallback;
import com.torderia.person2vehicle.callback.NotificationCallback;
import com.torderia.person2vehicle.callback.PrivacyCallback;
import com.torderia.person2vehicle.callback.SelectCommChannelFragmentDialogCallback;
import com.torderia.person2vehicle.callback.StickersGalleryDiallogFragmentCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.Message;
import com.torderia.person2vehicle.data.model.P2VCallProfile;
import com.torderia.person2vehicle.data.model.group.GroupMessage;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.db.Chat;
import com.torderia.person2vehicle.db.ChatGroupDB;
import com.torderia.person2vehicle.db.Database;
import com.torderia.person2vehicle.db.GroupMessageDB;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.help.AnalyticsClass;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.help.Dialogs;
import com.torderia.person2vehicle.help.EmoticonsUtil;
import com.torderia.person2vehicle.help.FileHelper;
import com.torderia.person2vehicle.help.NotifHelper;
import com.torderia.person2vehicle.help.UriHelper;
import com.torderia.person2vehicle.help.Utils;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.torderia.person2vehicle.ui.fragment.GrupoCommunicationDetailFragment;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RBGrupoCommunicationActivity extends BaseFragmentActivity implements NotificationCallback, GroupChatCallback, StickersGalleryDiallogFragmentCallback, SelectCommChannelFragmentDialogCallback, EmojiAdapter.OnEmojiClickListener, MyVehiclesDataCallback, PrivacyCallback{


	private static final String LOG_TAG = RBGrupoCommunicationActivity.class.getSimpleName();

	/**
	 * The only action added to the IntentFilter in onStart; onReceive passes such a broadcast to
	 * getInfoFromIntent as if it were a new intent.
	 */
	public static final String INTENT_ACTION_RECEIVED_FROM_GCM = "group_received_from_gcm";
	/**
	 * onReceive recognises this action, but onStart does not register the receiver for it.
	 */
	public static final String INTENT_ACTION_RECEIVED_GROUP_INVITATION = "group_invitation";

	/**
	 * Bundle key for one of the NOTIFICATION_* ints below; getInfoFromIntent uses
	 * NOTIFICATION_DEFAULT when the key is absent.
	 */
	public static final String INTENT_EXTRA_NOTIFICATION = "notification";
	public static final String INTENT_EXTRA_USER_VEHICLE_KEY = "MyVehicleKey";
	public static final String INTENT_EXTRA_RECEIVER_REGCODE = "ReceiverRegCode";
	public static final String INTENT_EXTRA_LICENSEPLATE = "licensePlate";
	/**
	 * getInfoFromIntent checks this key on the launch intent to choose the fragment's start
	 * timestamp and to pass a vehicle id to the fragment.
	 */
	public static final String INTENT_EXTRA_VEHICLE_ID = "vehicle_id";

	/**
	 * Type 0 fetches new history for the open chat, type 1 redraws the message list, and any other
	 * value, including the default 2, loads the fragment for a chat.
	 */
	public static final int NOTIFICATION_PUSH_TYPE_MESSAGE 	= 0;
	public static final int NOTIFICATION_PUSH_TYPE_CHECK = 1;
	public static final int NOTIFICATION_DEFAULT = 2;

	/**
	 * When true, leaving this screen opens RBHomeActivity instead of returning to the previous
	 * screen.
	 */
	public static final String INTENT_EXTRA_FROM_NOTIFICATION_BAR = "from_notification_bar";

	/**
	 * The last message built by onSendMessage; a new object is created on every send.
	 */
	GroupMessage groupMessage;

	//request code para startActivityForResult
	public static final int SHARE_REQUEST_CODE = 3;
	/**
	 * Request code for RBInfoGrupoActivity; its result carries an updated "groupChat" that
	 * onActivityResult reloads into the header.
	 */
	public static final int INFO_REQUEST_CODE = 4;

	private GridView gvEmoji, gvStickers;
	private ListView gvPredefinidos;
	private EditText et_chat, etPredefinido;
	private ImageButton ibNature, ibObjects, ibPeople, ibPlaces, ibSymbols;
	private Button bEnviar, btnUnion;
	private ImageView ivAttachment, backImageGroup, avatar;
	private TextView btnEmoticons, btnPredefinidos, btnStickers, groupName, labelUnion, add_predef;
	/**
	 * Tray that holds the emoji grid, the sticker grid and the predefined-text list; the back
	 * handlers close it before leaving the screen.
	 */
	private RelativeLayout rlEmoji;
	private LinearLayout predef_tab, emoticons_tab, emoticons;
	private FrameLayout introduceTag;
	/**
	 * One adapter per emoji category, created once in onCreate and swapped into gvEmoji by the
	 * category buttons.
	 */
	private EmojiAdapter eaPeople, eaNature, eaObjects, eaPlaces, eaSymbols;

	private RBTextoPredefinidoAdapter predefAdapter;
	/**
	 * Fetched again from cdf.getmAdapter() before each use, because the fragment may be replaced
	 * in between.
	 */
	private RBGrupoCommunicationChatAdapter cla;

	public String myCarRegCode;

	/**
	 * Set from the intent in getInfoFromIntent and read by onBackPressed and btnBack.
	 */
	private boolean fromNotificationBar = false;
	private P2VCallProfile selectedCallProfile;


	//Datos del mensaje que se va a enviar
	private String currentMessage;
	/**
	 * One of "EMOTICONES", "TEXTO-LIBRE", "IMAGE" or "TEXTO-PREDEFINIDO"; onSendMessage uses it to
	 * choose which field of the GroupMessage gets currentMessage.
	 */
	private String currentFunctionalityCode;
	/**
	 * Request code for the image chooser started in openImageIntent and matched in
	 * onActivityResult.
	 */
	static final int INTENT_IMAGE_PICK = 169;

	/**
	 * Null until onGetChecks runs; index 0 controls whether the user may write messages, and the
	 * send paths treat null as allowed.
	 */
	private boolean[] userPrivavyChecks;
	private StickersGridViewAdapter stickersAdapter;

	/**
	 * Receiver vehicle of the chat found in getInfoFromIntent; the free-text path copies it into
	 * the call profile.
	 */
	private Long vehicleId;

	/**
	 * Shared by the join prompt and the delete-predefined dialog; the join and leave callbacks
	 * cancel whichever dialog it holds.
	 */
	Dialog d = null;

	/**
	 * Upload URL and local file path of the image, set in onSendGroupMessageWithImageOk and passed
	 * to postSendGroupMessageWithFile.
	 */
	private String url;
	private String filePath;

	/**
	 * Null means a new chat or none loaded yet; getInfoFromIntent compares incoming chat keys with
	 * it, and onSendMessage copies it into outgoing messages.
	 */
	private String currentChatKey = null;

	/**
	 * Required: onCreate only sets it from the "GroupChat" extra, yet loadData and the
	 * notification cancel read it right away.
	 */
	private ChatGroupDB groupChat;
	/**
	 * Static, so it outlives this activity; getInfoFromIntent replaces it each time a chat is
	 * loaded, and the send and history callbacks read its adapter.
	 */
	private static GrupoCommunicationDetailFragment cdf;

	/**
	 * While true, onSendMessage only shows the message in the list and skips the network post;
	 * onSendGroupMessage resets it to false.
	 */
	private boolean newMessageOnNewChat = false;

	/**
	 * Image picked in onActivityResult; onSendGroupMessageWithImageOk reads it again to find the
	 * file to send.
	 */
	private Uri _selectedImageUri = null;
	/**
	 * Camera target file, set in openImageIntent and kept across process death through
	 * onSaveInstanceState.
	 */
	private Uri _outputFileUri;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d("[DEBUG]", "onReceive Broadcast");

			if (INTENT_ACTION_RECEIVED_FROM_GCM.equals(intent.getAction())) {
				// new notification
				getInfoFromIntent(intent);
			} else if (INTENT_ACTION_RECEIVED_GROUP_INVITATION.equals(intent.getAction())) {


			}
		}
	};

	/**
	 * Asks the server for group history newer than the timestamp DataManager stores for this chat,
	 * passing 0 and 100 and this activity as the callback, so results land in
	 * onReceiveGroupHistoric. chatKey must be numeric; a key such as "new_chat" would fail
	 * Long.parseLong.
	 */
	public synchronized void updateMessage(String chatKey, Long timestamp) {
			Log.d(LOG_TAG, "updateMessage");
			Long ts = DataManager.sharedManager().loadGroupTimestampByChatKey(chatKey.toString());
			NetUtil.getHistoricGroupMessage(this, Long.parseLong(chatKey), 0, 100, ts);
	}


	/**
	 * super is not called, so no view or fragment state is saved. onCreate rebuilds the chat from
	 * the intent. Only the camera's target file is kept, as the app may be killed while the camera
	 * runs.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("outputFileUri", _outputFileUri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the instance field is cleared; the static cdf and DataManager's current chat key
		// keep their values.
		currentChatKey = null;
	}

	/**
	 * Closes layers in order: the predefined-text input, then the tray, then either goes home when
	 * opened from a notification or clears DataManager's current chat key and goes back.
	 */
	@Override
	public void onBackPressed() {
		// Dismiss
		if(introduceTag.getVisibility() == View.VISIBLE){
			introduceTag.setVisibility(View.GONE);
			etPredefinido.setText("");
		}else if (rlEmoji != null && rlEmoji.getVisibility() != View.GONE) {
			rlEmoji.setVisibility(View.GONE);
		}
		else if (fromNotificationBar) {
			Intent intent = new Intent(getApplicationContext(), RBHomeActivity.class);
			startActivity(intent);
			finish();
		}
		else {
			DataManager.sharedManager().setCurrentChatKey("");
			super.onBackPressed();
		}
	}

	/**
	 * Selects exactly the button whose position matches; a value outside 0 to 4 leaves all five
	 * unselected.
	 */
	private void setButtonSelected(int pos) {
		ibPeople.setSelected(pos == POS_PEOPLE);
		ibNature.setSelected(pos == POS_NATURE);
		ibObjects.setSelected(pos == POS_OBJECTS);
		ibPlaces.setSelected(pos == POS_PLACES);
		ibSymbols.setSelected(pos == POS_SYMBOLS);
	}

	/**
	 * Positions of the emoji category buttons used by setButtonSelected and the tab click
	 * handlers.
	 */
	private static final int POS_PEOPLE = 0;
	private static final int POS_NATURE = 1;
	private static final int POS_OBJECTS = 2;
	private static final int POS_PLACES = 3;
	private static final int POS_SYMBOLS = 4;

	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Restores the camera target so onActivityResult can still find the photo if the app
			// was killed while the camera ran.
			if (savedInstanceState != null) {
				_outputFileUri = savedInstanceState.getParcelable("outputFileUri");
			}

			af_NotificationsManager.start(this);

			setContentView(R.layout.group_communication_detail);

		Intent intent = getIntent();
			// groupChat is assigned only inside this check.
			if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey("GroupChat")){
				groupChat = (ChatGroupDB) intent.getExtras().getSerializable("GroupChat");

				// A notification may open a group that belongs to a different vehicle than the
				// current one, so the vehicle whose id matches the group's userVehicleKey becomes
				// current, with its reg code. If no vehicle list is loaded yet, it is requested
				// and myVehiclesDataLoaded repeats the match.
				if(intent.getExtras().containsKey("Notificacion")){
					if(DataManager.sharedManager().getMyVehicleList() != null && DataManager.sharedManager().getMyVehicleList().size() > 0){
						// Reads the stored copy of the group, since its userVehicleKey is what
						// identifies the owning vehicle.
						ChatGroupDB group = VehwayData.getGroupChatByKey(this, groupChat.get_groupKey());
						if(group != null) {
							for (VehicleDto v : DataManager.sharedManager().getMyVehicleList()) {
								if (v.GetId().toString().equals(group.get_userVehicleKey())) {
									DataManager.sharedManager().setCurrentVehicleKey(group.get_userVehicleKey());
									DataManager.sharedManager().setCurrentRegCode(v.GetRegCode());
									break;
								}
							}
						}
					}else {
						NetUtil.getVehiclesList(this);
					}
				}
			}

			introduceTag = (FrameLayout) findViewById(R.id.introduceTag);

			predef_tab = (LinearLayout) findViewById(R.id.ll_predef_tab);
			add_predef = (TextView) findViewById(R.id.label_add);
			ivAttachment = (ImageView) findViewById(R.id.adjuntar);
			gvEmoji = (GridView) findViewById(R.id.gv_emoji);
			gvStickers = (GridView) findViewById(R.id.gv_stickers);
			gvPredefinidos = (ListView) findViewById(R.id.gv_predefinidos);
			rlEmoji = (RelativeLayout) findViewById(R.id.rl_emoji);
			et_chat = (EditText) findViewById(R.id.et_chat);
			emoticons_tab = (LinearLayout) findViewById(R.id.ll_emoji_tab);
			ibPeople = (ImageButton) rlEmoji.findViewById(R.id.ib_emoji_tab_people);
			ibNature = (ImageButton) rlEmoji.findViewById(R.id.ib_emoji_tab_nature);
			ibObjects = (ImageButton) rlEmoji.findViewById(R.id.ib_emoji_tab_objects);
			ibPlaces = (ImageButton) rlEmoji.findViewById(R.id.ib_emoji_tab_places);
			ibSymbols = (ImageButton) rlEmoji.findViewById(R.id.ib_emoji_tab_symbols);
			emoticons = (LinearLayout) findViewById(R.id.layoutsticker);
			btnEmoticons = (TextView) findViewById(R.id.btn_emoticons);
			btnPredefinidos = (TextView) findViewById(R.id.btn_predefinidos);
			btnStickers = (TextView) findViewById(R.id.btn_stickers);
			etPredefinido = (EditText) findViewById(R.id.tag);
			backImageGroup = (ImageView) findViewById(R.id.backImage);
			groupName = (TextView) findViewById(R.id.groupName);
			avatar = (ImageView) findViewById(R.id.avatar);
			btnUnion = (Button) findViewById(R.id.btnUnion);
			labelUnion = (TextView) findViewById(R.id.label_union);

		// Must run after the views above are bound, because it writes into groupName, avatar,
		// btnUnion, labelUnion and et_chat.
		loadData();

			// The group key doubles as the notification id; intValue keeps only the low 32 bits,
			// so a key of 4294967297 cancels notification 1.
			Long groupchatkey = Long.parseLong(groupChat.get_groupKey());
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if(notificationManager != null) {
				notificationManager.cancel(groupchatkey.intValue());
				NotifHelper.deleteGroupNotificationsFromChatKey(groupchatkey);
			}

			// isConfirmed 0 marks an unanswered invitation; the first listener, paired with "no
			// thanks", leaves the group and the second, paired with OK, joins it, and both results
			// arrive in the join and leave callbacks.
			if (groupChat.get_isConfirmed() != null && groupChat.get_isConfirmed() == 0) {

				d = Dialogs.newConfirmDialog(this, getString(R.string.union_group_title), getString(R.string.union_group_text), getString(R.string.no_thanks), getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								NetUtil.postLeaveGroup(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), Long.parseLong(groupChat.get_groupKey()), RBGrupoCommunicationActivity.this);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								NetUtil.postJoinGroup(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), Long.parseLong(groupChat.get_groupKey()), RBGrupoCommunicationActivity.this);
							}
						}, false);
				d.show();
			}

			LinearLayout groupInfo = (LinearLayout) this.findViewById(R.id.layout_userinfo);

			// Tapping the header opens the group info screen; its result comes back under
			// INFO_REQUEST_CODE.
			groupInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RBGrupoCommunicationActivity.this, RBInfoGrupoActivity.class);
					intent.putExtra("groupChat", groupChat);
					startActivityForResult(intent, INFO_REQUEST_CODE);
				}
			});

			// On the keyboard's Done action the typed text is saved as a new predefined text and
			// the list reloaded; returning true consumes every editor action, not only Done.
			etPredefinido.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						Utils.hideSoftKeyboard(RBGrupoCommunicationActivity.this);
						VehwayData.addPredefinido(AppManager.context, etPredefinido.getText().toString());
						etPredefinido.setText("");
						predefAdapter.refreshItems();
						predefAdapter.notifyDataSetChanged();
						introduceTag.setVisibility(View.GONE);
					}
					return true;
				}
			});

			ivAttachment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openImageIntent();
				}
			});

			// A sticker tap sends it at once and closes the tray.
			stickersAdapter = new StickersGridViewAdapter(this, R.layout.adapter_stickers_gallery, getResources().obtainTypedArray(R.array.stickers));
			gvStickers.setAdapter(stickersAdapter);
			gvStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onSendStickers(stickersAdapter.getResourceId(position), stickersAdapter.getResourceName(position));
					rlEmoji.setVisibility(View.GONE);
				}
			});

			predefAdapter = new RBTextoPredefinidoAdapter(this);
			gvPredefinidos.setAdapter(predefAdapter);

			gvPredefinidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The first entries of the list are the built-in strings from
					// R.array.mensajes_predef, and later ones are the user's own texts. With 5
					// built-in strings, positions 0 to 4 always send, while position 5 and above
					// are blocked when privacy check 0 is off.
					currentMessage = (String) predefAdapter.getAllItems().get(position);
					selectedCallProfile = new P2VCallProfile();
					currentFunctionalityCode = "TEXTO-PREDEFINIDO";
					et_chat.setText("");

					if (position > Arrays.asList(getResources().getStringArray(R.array.mensajes_predef)).size() - 1) {
						if (userPrivavyChecks != null && !userPrivavyChecks[0]) {
							Toast.makeText(RBGrupoCommunicationActivity.this, getString(R.string.text_cant_send_message_predef), Toast.LENGTH_LONG).show();
						} else {
							onSendMessage(false, true, false);
							rlEmoji.setVisibility(View.GONE);
						}
					} else {
						onSendMessage(false, true, false);
						rlEmoji.setVisibility(View.GONE);
					}
				}
			});

			gvPredefinidos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					// Long press asks before deleting; position is final so the listener deletes
					// the item that was pressed.
					d = Dialogs.newConfirmDialog(RBGrupoCommunicationActivity.this, getString(R.string.delete_message), getString(R.string.want_message), getString(R.string.yes), getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									boolean borrado = VehwayData.deletePredefinido(AppManager.context, (String) predefAdapter.getItem(position));
									if (borrado) {
										predefAdapter.refreshItems();
										predefAdapter.notifyDataSetChanged();
									} else {
										DialogHelper.showErrorDialog(RBGrupoCommunicationActivity.this, getString(R.string.cannot_delete));
									}
									d.cancel();
								}
							}
							, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									d.cancel();
								}
							}, false);
					d.show();
					return true;
				}
			});

			//Al pulsar el campo de texto se oculta la bandeja de emoticonos
			et_chat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Non-members get a warning; members whose messaging check is off get a toast
					// and the add-predefined button is disabled; otherwise the tray is closed so
					// the keyboard can take its place.
					if (groupChat.get_isMember() == 1) {
						if (userPrivavyChecks != null && !userPrivavyChecks[0]) {
							Toast.makeText(RBGrupoCommunicationActivity.this, getString(R.string.text_cant_send_message_conf_messages_desactivated), Toast.LENGTH_LONG).show();
							add_predef.setEnabled(false);
						} else {
							if (rlEmoji != null && rlEmoji.getVisibility() != View.GONE) {
								rlEmoji.setVisibility(View.GONE);
							}
						}
					} else
						DialogHelper.showTextDialog(RBGrupoCommunicationActivity.this, getString(R.string.warning), getString(R.string.user_in_not_member));
				}
			});
			//=========== Inicializamos la bandeja de emoticonos
			rlEmoji.setVisibility(View.GONE);
			// Each of the three tab buttons shows its own panel and hides the other two; tapping
			// the tab that is already visible does nothing.
			btnEmoticons.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(gvEmoji.getVisibility() == View.GONE){
						gvEmoji.setVisibility(View.VISIBLE);
						emoticons_tab.setVisibility(View.VISIBLE);
						gvStickers.setVisibility(View.GONE);
						gvPredefinidos.setVisibility(View.GONE);
						predef_tab.setVisibility(View.GONE);
					}
				}
			});

			btnPredefinidos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(gvPredefinidos.getVisibility() == View.GONE){
						gvEmoji.setVisibility(View.GONE);
						emoticons_tab.setVisibility(View.GONE);
						gvStickers.setVisibility(View.GONE);
						gvPredefinidos.setVisibility(View.VISIBLE);
						predef_tab.setVisibility(View.VISIBLE);
					}
				}
			});

			btnStickers.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(gvStickers.getVisibility() == View.GONE){
						gvEmoji.setVisibility(View.GONE);
						emoticons_tab.setVisibility(View.GONE);
						gvPredefinidos.setVisibility(View.GONE);
						gvStickers.setVisibility(View.VISIBLE);
						predef_tab.setVisibility(View.GONE);
					}
				}
			});

			// Shows the box for a new predefined text and asks for the soft keyboard.
			add_predef.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					introduceTag.setVisibility(View.VISIBLE);
				}
			});

			eaPeople = new EmojiAdapter(getApplicationContext(), EmoticonsUtil.Type.PEOPLE, this);
			eaNature = new EmojiAdapter(getApplicationContext(), EmoticonsUtil.Type.NAUTRE, this);
			eaObjects = new EmojiAdapter(getApplicationContext(), EmoticonsUtil.Type.OBJECTS, this);
			eaPlaces = new EmojiAdapter(getApplicationContext(), EmoticonsUtil.Type.PLACES, this);
			eaSymbols = new EmojiAdapter(getApplicationContext(), EmoticonsUtil.Type.SYMBOLS, this);

			ibPeople.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setButtonSelected(POS_PEOPLE);
					gvEmoji.setAdapter(eaPeople);
				}
			});

			ibNature.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setButtonSelected(POS_NATURE);
					gvEmoji.setAdapter(eaNature);
				}
			});
			ibObjects.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setButtonSelected(POS_OBJECTS);
					gvEmoji.setAdapter(eaObjects);
				}
			});
			ibPlaces.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setButtonSelected(POS_PLACES);
					gvEmoji.setAdapter(eaPlaces);
				}
			});
			ibSymbols.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setButtonSelected(POS_SYMBOLS);
					gvEmoji.setAdapter(eaSymbols);
				}
			});

			// The tray opens on the people category by default.
			setButtonSelected(POS_PEOPLE);
			gvEmoji.setAdapter(eaPeople);

			emoticons.setEnabled(true);
			emoticons.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the tray, hiding the soft keyboard first so the two do not cover
					// each other.
					if (rlEmoji.getVisibility() == View.GONE) {

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_chat.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

						rlEmoji.setVisibility(View.VISIBLE);
					} else {
						rlEmoji.setVisibility(View.GONE);
					}
				}
			});


			//==================================================

			bEnviar = (Button) findViewById(R.id.bt_enviar);
			bEnviar.setTypeface(AppManager.regular);
			// Non-members get a warning. For members, an empty field sends nothing but the tray
			// still closes; any other text, including spaces only, is sent as free text.
			bEnviar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (groupChat.get_isMember() == 1) {

						String mensaje = et_chat.getText().toString();
						if (!mensaje.equalsIgnoreCase("")) {
							Utils.hideSoftKeyboard(RBGrupoCommunicationActivity.this);
							currentMessage = mensaje;
							selectedCallProfile = new P2VCallProfile();
							currentFunctionalityCode = "TEXTO-LIBRE";
							et_chat.setText("");
							selectedCallProfile.set_VehicleKey(vehicleId);
							Log.d(LOG_TAG, "Enviar solo contestando");

							onSendMessage(false, true, false);
						}
						rlEmoji.setVisibility(View.GONE);

					} else
						DialogHelper.showTextDialog(RBGrupoCommunicationActivity.this, getString(R.string.warning), getString(R.string.user_in_not_member));
				}

			});
			// Runs only after every view and adapter is ready, because its branches replace the
			// fragment and may set the avatar.
			getInfoFromIntent(getIntent());
			// The user's own privacy checks, read by the send paths, arrive in onGetChecks.
			NetUtil.getPrivacyChecks(this, DataManager.sharedManager().getUserDto().get_UserId());
	}

	/**
	 * Fills the header from groupChat and sets the join or leave button and input focus from
	 * membership; called from onCreate and after the info screen returns.
	 */
	public void loadData(){
		groupName.setText(groupChat.get_name());

		ImageLoader.getInstance().displayImage(groupChat.get_avatar(), avatar, GraphicsUtil.getOptionsGroupChatGenericoDefault());
		UrlImageViewHelper.setUrlDrawable(backImageGroup, groupChat.get_backgroundImage());

		if (groupChat.get_isMember() == 1) {
			btnUnion.setBackgroundResource(R.drawable.btn_chat_abandonar);
			labelUnion.setText(getString(R.string.exit));
			et_chat.setFocusable(true);
		} else {
			btnUnion.setBackgroundResource(R.drawable.btn_add_selector);
			labelUnion.setText(getString(R.string.union));
			et_chat.setFocusable(false);
		}
	}

	/**
	 * Takes a View, the signature of an XML onClick handler. The progress dialog shown here is
	 * dismissed in the join or leave callbacks, and both calls need the current vehicle key and
	 * group key to be numeric.
	 */
	public void btnUnion(View v) {
		DialogHelper.showProgressDialog(this, getString(R.string.loading), null, false);
		if (groupChat.get_isMember() == 1) {
			NetUtil.postLeaveGroup(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), Long.parseLong(groupChat.get_groupKey()), this);
		} else {
			NetUtil.postJoinGroup(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), Long.parseLong(groupChat.get_groupKey()), this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop. A GCM broadcast is handled the same way as
		// a new intent.
		IntentFilter intentFilter = new IntentFilter(INTENT_ACTION_RECEIVED_FROM_GCM);
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.facebook_app_id));


		AnalyticsClass ac = new AnalyticsClass(this.getApplicationContext());
		ac.chat();


		// A showMessage of 1 is shown only once: the flag is reset and saved before the dialog
		// appears.
		if(groupChat.get_showMessage() != null && groupChat.get_showMessage() == 1) {
			groupChat.set_showMessage(0);
			Database.saveData(VehwayData.getDbWritable(AppManager.context), groupChat);
			DialogHelper.showTextDialog(this, getString(R.string.new_owner_title), getString(R.string.new_owner_text));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
	}

	/**
	 * setIntent is not called, so getIntent() inside getInfoFromIntent still returns the launch
	 * intent, not this new one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getInfoFromIntent(intent);
	}

	// Manejo de la notificacion al llamar la activity
	private void getInfoFromIntent(Intent intent) {
		// Reads the notification type, the message and a timestamp from the extras, then either
		// refreshes the open chat or loads the fragment for the chat the intent names. An intent
		// without extras changes nothing.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				//Comprobamos de que notificacion viene
				int type = bundle.getInt(INTENT_EXTRA_NOTIFICATION, NOTIFICATION_DEFAULT);

				//Obtenemos el mensaje
				GroupMessage msg = (GroupMessage) bundle.getSerializable("nuevomensaje");

				// Timestamp sources in order of preference: a "timestamp" string, a "_Timestamp"
				// long, then the message's creation time unless it is -1; otherwise 0. A
				// "timestamp" extra of "1500" gives 1500.
				Long longTimestamp = (long) 0;

				if (bundle.containsKey("timestamp")) {
					longTimestamp = Long.parseLong(bundle.getString("timestamp"));
				} else if (bundle.containsKey("_Timestamp")) {
					longTimestamp = bundle.getLong("_Timestamp");
				} else if (msg != null && msg.get_TimestampCrt() != null && msg.get_TimestampCrt() != -1) {
					longTimestamp = msg.get_TimestampCrt();
				}

				fromNotificationBar = bundle.getBoolean(INTENT_EXTRA_FROM_NOTIFICATION_BAR, false);

				// A check notification only redraws the list, and only when it belongs to the chat
				// now open.
				if (type == NOTIFICATION_PUSH_TYPE_CHECK) {

					if (msg != null && msg.get_GroupChatKey() != null) {
						String chatKey = String.valueOf(msg.get_GroupChatKey());

						if (chatKey.equals(currentChatKey) && msg.get_Message() != null && msg.get_Message() != null) {
							//Existe el chat: se busca el mensaje en el adapter y se refresca
							String messageLogId = msg.get_GroupMessageId().toString();
							for (int i = 0; i < cdf.getmAdapter().getCount(); i++) {
								GroupMessage messagelog = cdf.getmAdapter().getItem(i);
								if (messageLogId.equals(String.valueOf(messagelog.get_GroupMessageId()))) {
									break;
								}
							}

							cdf.getmAdapter().notifyDataSetChanged();

						}
					}

				} else if (type == NOTIFICATION_PUSH_TYPE_MESSAGE) {
					// The "groupkey" string extra must be present. History is fetched when it
					// matches the open chat or when no chat is open yet.
					String chatKey = intent.getStringExtra("groupkey");

					if (chatKey.equals(currentChatKey) || currentChatKey == null) {
						if (longTimestamp == 0)
							longTimestamp = DataManager.sharedManager().loadGroupTimestampByChatKey(currentChatKey);
						DataManager.sharedManager().setRefresh(true);
						updateMessage(chatKey, longTimestamp);
					}
				} else {
					// Default path: loads a chat into the fragment, either from the message in the
					// extras or from the "chat_key" extra.
					Log.d("[DEBUG]", String.format("Messagelog: %s", msg));

					//La cominicacion existe se carga el chat existente
					if (msg != null) {

						Log.d("MENSSAGELOG KEY", msg.get_GroupChatKey() + "");

						//Si el chat ya existia
						if (msg.get_GroupChatKey() != null) {

							// An existing chat: its key becomes current here and in DataManager.
							currentChatKey = String.valueOf(msg.get_GroupChatKey());

							DataManager.sharedManager().setCurrentChatKey(currentChatKey);

							// The fragment starts from "-1" unless the launch intent carries a
							// vehicle id, in which case it gets the timestamp found above.
							if (!getIntent().hasExtra(INTENT_EXTRA_VEHICLE_ID)) {
								cdf = new GrupoCommunicationDetailFragment().newInstance(String.valueOf(msg.get_GroupChatKey()), "-1");
							} else {
								cdf = new GrupoCommunicationDetailFragment().newInstance(String.valueOf(msg.get_GroupChatKey()), longTimestamp.toString());
							}

						} else {//si el chat es nuevo
							// A message without a chat key starts a new chat; currentChatKey stays
							// null until onSendGroupMessage returns the server's key.
							currentChatKey = null;
							cdf = new GrupoCommunicationDetailFragment().newInstance("new_chat");
						}

						// commitAllowingStateLoss lets the replace go through even after the
						// activity's state was saved, as can happen when this runs from
						// onNewIntent or a broadcast, at the cost of that change not being
						// restored.
						getSupportFragmentManager().beginTransaction().replace(R.id.communication_fragment, cdf).commitAllowingStateLoss();

						if (currentChatKey != null)
							updateMessage(currentChatKey, longTimestamp);
					} else {
 							// Without a message, the chat comes from the "chat_key" and
 							// "timestamp" string extras.
 							currentChatKey = bundle.getString("chat_key");
							String timestamp = bundle.getString("timestamp");

							Log.d("VEHICLE ID", bundle.getLong("vehicle_id") + "");

							// Null, "-1" and "new_chat" all mean a new chat; DataManager's key is
							// set to "" rather than null.
							if (currentChatKey == null || currentChatKey.equals("-1") || "new_chat".equals(currentChatKey)) {
								Log.d(LOG_TAG, "chat nuevo");

								DataManager.sharedManager().setCurrentChatKey("");

								//si el chat es nuevo
								currentChatKey = null;
								cdf = new GrupoCommunicationDetailFragment().newInstance("new_chat");
							} else {
								DataManager.sharedManager().setCurrentChatKey(currentChatKey);

								// Looks up the stored chat to learn the receiver vehicle; a
								// receiver key of -1 gets the default car avatar.
								Chat c = VehwayData.getChatByChatKey(AppManager.context, currentChatKey);
								if (c != null) {
									vehicleId = Long.parseLong(c.get_receiverVehicleKey());
									if (vehicleId == -1)
										avatar.setImageResource(R.drawable.avatar_default_car);
								}

								Log.d(LOG_TAG, "chat existente");
								cdf = new GrupoCommunicationDetailFragment().newInstance(currentChatKey, timestamp);
							}

							// The vehicle id goes to the fragment only when the launch intent has
							// one other than -1, and the value is read from the current bundle.
							if (getIntent() != null && getIntent().hasExtra(INTENT_EXTRA_VEHICLE_ID)
									&& getIntent().getLongExtra(INTENT_EXTRA_VEHICLE_ID, -1) != -1) {
								cdf.setVehicleId(bundle.getLong(INTENT_EXTRA_VEHICLE_ID));
							}

							// In this branch msg is null, so the fragment is committed whenever
							// there is a launch intent and the activity is not finishing.
							if (getIntent() != null && (msg == null || (msg != null && msg.get_GroupChatKey().toString().equals(currentChatKey)))) {

								if (!isFinishing()) {
									FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
									ft.replace(R.id.communication_fragment, cdf);
									ft.commitAllowingStateLoss();
								}

							}
						}
					}
			}
		}
	}

	/**
	 * Disables every input and the group info header.
	 */
	public void userBlocked() {
		et_chat.setEnabled(false);
		ivAttachment.setEnabled(false);
		bEnviar.setEnabled(false);
		emoticons.setEnabled(false);
		LinearLayout groupInfo = (LinearLayout) this.findViewById(R.id.layout_userinfo);
		groupInfo.setEnabled(false);
	}

	@Override
	public void onNormalNotification(String msg) {
		// sin uso
	}


	@Override
	public void onSilentNotification(String msg) {
		// sin uso
	}


	/**
	 * The sticker's resource name becomes its emo code with ".png" removed, so "sticker_01.png" is
	 * sent as "sticker_01".
	 */
	@Override
	public void onSendStickers(int resourceId, String nameSticker) {
		Log.d(LOG_TAG, String.format("onSendStickers(%d, %s)", resourceId, nameSticker));

		currentMessage = nameSticker.replace(".png", "");
		currentFunctionalityCode = "EMOTICONES";
		onSendMessage(false, true, false);
	}


	// Construye el mensaje de grupo y lo envia al servidor
	@Override
	public void onSendMessage(boolean sms, boolean app, boolean email) {

		// Builds a new GroupMessage for each send. The chat key is set only for an existing chat,
		// the sender comes from DataManager, and the current vehicle key must be numeric for
		// Long.parseLong.
		groupMessage = new GroupMessage();
		groupMessage.set_FunctionalityCode(currentFunctionalityCode);

		groupMessage.set_DateTime(new Date());
		if (currentChatKey != null && !currentChatKey.equalsIgnoreCase("new_chat"))
			groupMessage.set_GroupChatKey(Long.valueOf(currentChatKey));

		groupMessage.set_SenderUserKey(DataManager.sharedManager().getUserDto().get_UserId());
		groupMessage.set_SenderVehicleKey(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()));
		groupMessage.set_SenderRegCode(DataManager.sharedManager().getCurrentRegCode());

		Message message = new Message();
		// The code decides which field carries currentMessage; a code outside these four leaves
		// the message without content.
		if ("EMOTICONES".equals(currentFunctionalityCode)) {
			groupMessage.set_EmoCode(currentMessage);
		} else if ("TEXTO-LIBRE".equals(currentFunctionalityCode)) {
			message.setValue(currentMessage);
			groupMessage.set_Message(message);
		} else if ("IMAGE".equals(currentFunctionalityCode)) {
			groupMessage.set_ImgUrl(currentMessage);
		} else if ("TEXTO-PREDEFINIDO".equals(currentFunctionalityCode)) {
			message.setValue(currentMessage);
			groupMessage.set_Message(message);
		}

		// Shown as pending first; onSendGroupMessage marks the adapter's last item as sent, which
		// assumes no other message was added in between.
		groupMessage.set_sendToServer(false);
		cla = cdf.getmAdapter();
		if (cla != null) {
			cla.add(groupMessage);
			cla.notifyDataSetChanged();
		}

		// Image messages show a progress dialog and go through the file upload call, using url and
		// filePath from onSendGroupMessageWithImageOk; all others use the plain post.
		if (!newMessageOnNewChat) {
			if (currentFunctionalityCode.equals("IMAGE")) {

				DialogHelper.showProgressDialog(this, getString(R.string.sending), null, false);
				NetUtil.postSendGroupMessageWithFile(this, groupMessage, url, filePath, this);
			} else
				NetUtil.postSendGroupMessage(groupMessage, this);

			DataManager.sharedManager().setRefresh(true);
		}
	}


	/**
	 * Metodo que se llama cada vez que el usuario selecciona un item en el grid de los emojis.
	 */
	@Override
	public void onEmojiClick(String emojiChar) {
		// Inserts the emoji at the cursor, re-renders the whole text through
		// EmoticonsUtil.getEmojiText, then puts the cursor after the emoji. With "hola", cursor 2
		// and a two-character emoji, the text becomes "ho", the emoji and "la", and the cursor
		// moves to 4; if the rendered text is shorter than that, the cursor stays at 2.
		Log.d(LOG_TAG, String.format("onEmojiClick(%s)", emojiChar));
		if (et_chat != null && emojiChar != null) {
			String etText = "";
			String beforeCursor = "";
			String afterCursor = "";
			int cursor = 0;

			if (et_chat.getText() != null && et_chat.getText().toString() != null) {
				etText = et_chat.getText().toString();
				cursor = et_chat.getSelectionStart();
				beforeCursor = etText.substring(0, cursor);
				afterCursor = etText.substring(cursor);
			}


			String text = String.format("%s%s%s", beforeCursor, emojiChar, afterCursor);

			et_chat.setText(EmoticonsUtil.getEmojiText(getApplicationContext(), text));

			if (et_chat.getText().toString().length() >= emojiChar.length() + cursor)
				et_chat.setSelection(emojiChar.length() + cursor);
			else
				et_chat.setSelection(cursor);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);

	}

	/**
	 * Same order as onBackPressed, but the last step calls super.onBackPressed directly, so
	 * DataManager's current chat key is left as it is.
	 */
	public void btnBack(View v) {
		if (introduceTag.getVisibility() == View.VISIBLE) {
			introduceTag.setVisibility(View.GONE);
			etPredefinido.setText("");
		} else if (rlEmoji != null && rlEmoji.getVisibility() != View.GONE) {
			rlEmoji.setVisibility(View.GONE);
		} else if (fromNotificationBar) {
			Intent intent = new Intent(getApplicationContext(), RBHomeActivity.class);
			startActivity(intent);
			finish();
		} else
			super.onBackPressed();
	}


	/**
	 * Repeats the vehicle match from onCreate once the vehicle list arrives, reading DataManager's
	 * stored list.
	 */
	@Override
	public void myVehiclesDataLoaded(ArrayList<VehicleDto> vehicleList) {
		ChatGroupDB group = VehwayData.getGroupChatByKey(this, groupChat.get_groupKey());
		if(group != null) {
			for (VehicleDto v : DataManager.sharedManager().getMyVehicleList()) {
				if (v.GetId().toString().equals(group.get_userVehicleKey())) {
					DataManager.sharedManager().setCurrentVehicleKey(group.get_userVehicleKey());
					DataManager.sharedManager().setCurrentRegCode(v.GetRegCode());
					break;
				}
			}
		}

	}


	@Override
	public void myVehiclesDataLoadedError(String error) {
	}


	/**
	 * Builds a chooser for gallery content with one camera entry per app that handles image
	 * capture. Every camera entry writes to the same new file in P2V/images on external storage,
	 * named p2v_avatar plus the current milliseconds, and that URI is kept in _outputFileUri
	 * before launch.
	 */
	private void openImageIntent() {

		// Determine Uri of camera image to save.
		final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "P2V" + File.separator + "images" + File.separator);
		root.mkdirs();
		final String fname = "p2v_avatar"+ System.currentTimeMillis();
		final File sdImageMainDirectory = new File(root, fname);
		_outputFileUri = Uri.fromFile(sdImageMainDirectory);

		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, _outputFileUri);
			cameraIntents.add(intent);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
		galleryIntent.setType("image/*");

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

		startActivityForResult(chooserIntent, INTENT_IMAGE_PICK);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == INTENT_IMAGE_PICK)
			{	// Check if the result includes a thumbnail Bitmap
				// A result with no data, or with the capture or "inline-data" action, came from
				// the camera, so the file given in EXTRA_OUTPUT is used; anything else carries the
				// picked URI in its data.
				boolean isCamera;
				if(data == null)
				{	// Data is null when user takes photo from camera
					isCamera = true;
				}else
				{	// Check the Intent action
					final String action = data.getAction();
					if(action == null)
					{
						isCamera = false;
					}else
					{
						isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("inline-data");
					}
				}

				if(isCamera)
				{	// Get Image URI from camera
					_selectedImageUri = _outputFileUri;
				}else
				{	// Get Image URI from file manager
					_selectedImageUri = data != null ? data.getData() : null;
				}


				// Compress file attached and send Notification to WS

				if (_selectedImageUri != null) {

					Log.d("URL", _selectedImageUri.toString());
					// gallery3d URIs are mapped to a local file through FileHelper when it finds
					// one; otherwise the URI is kept as it is.
					if (_selectedImageUri.toString().contains("com.google.android.gallery3d")) {  //Picasa

						String picasaPath = FileHelper.getFilePathFromPicassa(_selectedImageUri);
						if (picasaPath != null) {
							_selectedImageUri = Uri.fromFile(new File(picasaPath));
						}

					}

					try {

						String filePath;
						if (_selectedImageUri.toString().startsWith("content://")) {
							filePath = UriHelper.getPath(this, Uri.parse(_selectedImageUri.toString()));
						} else filePath = _selectedImageUri.getPath();


						if (filePath != null) {
							// The resized file is only checked for null here. Sending continues
							// when the upload URL arrives in onSendGroupMessageWithImageOk, which
							// works out the path again from _selectedImageUri.
							File f = FileHelper.getPictureSize300(RBGrupoCommunicationActivity.this, filePath);
							if (f != null) {

								DialogHelper.showProgressDialog(this, getString(R.string.sending), null, false);
								NetUtil.getUploadUrlGroupMessage(RBGrupoCommunicationActivity.this);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			} else if (requestCode == INFO_REQUEST_CODE) {
				// Reads the group back from the info screen's result data and redraws the header.
				groupChat = (ChatGroupDB) data.getSerializableExtra("groupChat");
				loadData();
			}

		}
	}


	/**
	 * Index 0 decides whether the chat field can take focus; the array needs at least one element.
	 */
	@Override
	public void onGetChecks(boolean[] privacyChecks) {
		userPrivavyChecks = privacyChecks;

		if (!userPrivavyChecks[0])
			et_chat.setFocusable(false);
		else
			et_chat.setFocusable(true);
	}


	@Override
	public void onGetChecksError(String error) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, error);
	}


	@Override
	public void onSaveChecksError(String error) {
	}


	@Override
	public void onSaveChecks(boolean privacy1, boolean privacy2, boolean privacy3) {
	}


	/**
	 * Ignores empty input; otherwise saves the text as a predefined text, reloads the list and
	 * closes the input box.
	 */
	public void onOkPressed(View v){

		if(etPredefinido.getText().toString().length() > 0) {
			VehwayData.addPredefinido(AppManager.context, etPredefinido.getText().toString());
			introduceTag.setVisibility(View.GONE);
			etPredefinido.setText("");
			predefAdapter.refreshItems();
			predefAdapter.notifyDataSetChanged();
			Utils.hideSoftKeyboard(RBGrupoCommunicationActivity.this);
		}
	}

	/**
	 * Discards the typed text and closes the input box.
	 */
	public void onCancelPressed(View v){
		introduceTag.setVisibility(View.GONE);
		etPredefinido.setText("");
		Utils.hideSoftKeyboard(RBGrupoCommunicationActivity.this);
	}

	/**
	 * Most fields come from DataManager's copy of the saved message, with the image URL from the
	 * argument. The server's chat key becomes current, so the first message of a new chat fixes
	 * its key here. The last adapter item is marked sent, and a GroupMessageDB row is stored using
	 * the avatar and type of DataManager's chat vehicle; if the server gave no timestamp, the
	 * current time in milliseconds is used.
	 */
	@Override
	public void onSendGroupMessage(GroupMessage groupMessage) {
		DialogHelper.dismissProgressDialog(this);
		GroupMessage m = DataManager.sharedManager().getGroupMessage();

		newMessageOnNewChat = false;

		currentChatKey = String.valueOf(m.get_GroupChatKey());
		DataManager.sharedManager().setCurrentChatKey(currentChatKey);
		cdf.emptyText.setVisibility(View.GONE);

		cla = cdf.getmAdapter();

		if (cla != null && cla.getCount() > 0) {
			cla.getItem(cla.getCount() - 1).set_sendToServer(true);
			if (groupMessage.get_ImgUrl() != null)
				cla.getItem(cla.getCount() - 1).set_ImgUrl(groupMessage.get_ImgUrl());
			cla.notifyDataSetChanged();
		}

		GroupMessageDB msg = new GroupMessageDB();
		msg.set_groupChatKey(m.get_GroupChatKey().toString());
		msg.set_avatar(DataManager.sharedManager().getChatVehicleDto().GetAvatarUrl());
		msg.set_emoCode(m.get_EmoCode() != null ? m.get_EmoCode() : "");
		msg.set_groupMessageId(m.get_GroupMessageId().toString());
		msg.set_imgUrl(groupMessage.get_ImgUrl());
		msg.set_message(m.get_Message() != null ? m.get_Message().getValue() : "");
		msg.set_senderRegCode(m.get_SenderRegCode());
		msg.set_senderUserKey(m.get_SenderUserKey().toString());
		msg.set_senderVehicleKey(m.get_SenderVehicleKey().toString());
		msg.set_timestamp(m.get_TimestampCrt() != null ? m.get_TimestampCrt().toString() : String.valueOf(System.currentTimeMillis()));
		msg.set_type(DataManager.sharedManager().getChatVehicleDto().GetType().name());
		msg.set_alias(DataManager.sharedManager().getUserDto().get_Alias());
		Database.saveData(VehwayData.getDbWritable(AppManager.context), msg);
	}


	@Override
	public void onSendGroupMessageError(String error) {
		Log.d(LOG_TAG, "onSendMessageError");
		DialogHelper.showErrorDialog(this, error);
	}


	/**
	 * Continues an image send once the upload URL arrives, resolving the file path the same way
	 * onActivityResult does and then posting as "IMAGE".
	 */
	@Override
	public void onSendGroupMessageWithImageOk(String url) {
		this.url = url;
		filePath = _selectedImageUri.toString();

		if (filePath.startsWith("content://")) {
			filePath = UriHelper.getPath(getApplicationContext(), Uri.parse(filePath));
		} else filePath = _selectedImageUri.getPath();

		currentFunctionalityCode = "IMAGE";
		// The image URL comes from the server's reply, not from the last text.
		currentMessage = null;
		onSendMessage(false, true, false);

	}

	@Override
	public void onSendGroupMessageWithImageError(String error) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, error);
	}


	/**
	 * Does nothing until the fragment's adapter exists. The first message's chat key is used to
	 * cancel its notification, and the first message's timestamp is stored as the point the next
	 * updateMessage fetches from, so the order of the list matters.
	 */
	@Override
	public void onReceiveGroupHistoric(ArrayList<GroupMessage> groupMessages) {
		if (cdf.getmAdapter() != null) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if(notificationManager != null && groupMessages.size() > 0) {
				notificationManager.cancel(groupMessages.get(0).get_GroupChatKey().intValue());
				NotifHelper.deleteGroupNotificationsFromChatKey(groupMessages.get(0).get_GroupChatKey());
			}

			cla = cdf.getmAdapter();

			if (groupMessages != null && groupMessages.size() > 0) {

				DataManager.sharedManager().saveGroupTimestamp(groupMessages.get(0).get_GroupChatKey().toString(), groupMessages.get(0).get_TimestampCrt());

				for (GroupMessage m : groupMessages) {

					// Only messages whose id is not yet in the local database are stored and added
					// to the list, so a second fetch with the same ids adds nothing.
					if (VehwayData.getGroupMessageById(AppManager.context, m.get_GroupMessageId().toString()) == null) {
						GroupMessageDB gmDB = new GroupMessageDB();
						gmDB.set_alias(m.get_UserMessage().get_Alias());
						gmDB.set_avatar(m.get_VehicleMessage().GetAvatarUrl());
						gmDB.set_emoCode(m.get_EmoCode() != null ? m.get_EmoCode() : "");
						gmDB.set_groupChatKey(m.get_GroupChatKey().toString());
						gmDB.set_groupMessageId(m.get_GroupMessageId().toString());
						gmDB.set_imgUrl(m.get_ImgUrl());
						gmDB.set_message(m.get_Message() != null ? m.get_Message().getValue() : "");
						gmDB.set_senderRegCode(m.get_SenderRegCode());
						gmDB.set_senderUserKey(m.get_SenderUserKey().toString());
						gmDB.set_senderVehicleKey(m.get_SenderVehicleKey().toString());
						gmDB.set_timestamp(m.get_TimestampCrt().toString());
						// A missing vehicle type is stored as "COCHE".
						gmDB.set_type(m.get_VehicleMessage().GetType() != null ? m.get_VehicleMessage().GetType().name() : "COCHE");
						Database.saveData(VehwayData.getDbWritable(AppManager.context), gmDB);
						cla.add(m);
					}
				}
				cla.notifyDataSetChanged();
				cdf.emptyText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onReceiveGroupHistoricError(String error) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, error);
	}

	/**
	 * Marks the group as answered and left, sets its stored timestamp to 0, deletes the local
	 * group for the current vehicle, and closes the screen.
	 */
	@Override
	public void onLeaveGroupOk(String message) {

		if(d != null) {
			d.cancel();
		}

		groupChat.set_isConfirmed(1);
		groupChat.set_isMember(0);
		DataManager.sharedManager().saveGroupTimestamp(groupChat.get_groupKey().toString(), (long) 0);
		VehwayData.deleteGroupChatByKey(AppManager.context, groupChat.get_groupKey().toString(), DataManager.sharedManager().getCurrentVehicleKey());

		btnUnion.setBackgroundResource(R.drawable.btn_add_selector);
		labelUnion.setText(getString(R.string.union));
		et_chat.setFocusable(false);
		DialogHelper.dismissProgressDialog(this);
		Toast.makeText(this, message, 0).show();
		finish();
	}

	/**
	 * Closes the prompt and progress dialog, then shows the error.
	 */
	@Override
	public void onLeaveGroupError(String error) {
		if(d != null) {
			d.cancel();
		}
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, error);


	}

	/**
	 * Marks the group as answered, joined and read, ties it to the current vehicle and saves it.
	 * Touch focus is enabled too, since loadData made the field unfocusable for non-members.
	 */
	@Override
	public void onJoinGroupOk(String message) {

		if(d != null) {
			d.cancel();
		}

		groupChat.set_isConfirmed(1);
		groupChat.set_isMember(1);
		groupChat.set_read(1);

		groupChat.set_userVehicleKey(DataManager.sharedManager().getCurrentVehicleKey());
		Database.saveData(VehwayData.getDbWritable(AppManager.context), groupChat);

		btnUnion.setBackgroundResource(R.drawable.btn_chat_abandonar);
		labelUnion.setText(getString(R.string.exit));
		et_chat.setFocusableInTouchMode(true);
		et_chat.setFocusable(true);

		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showTextDialog(this, null, message);
	}

	/**
	 * Closes the prompt and progress dialog, then shows the error.
	 */
	@Override
	public void onJoinGroupError(String error) {
		if(d != null) {
			d.cancel();
		}
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, error);
	}

}
