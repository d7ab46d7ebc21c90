/*
 * Runs one chat screen about a vehicle: it works out which chat to show from the launching intent
 * or a push, hosts a CommunicationDetailFragment whose adapter holds the message list, and
 * composes outgoing free text, predefined texts, stickers, emoji and images. Every send goes
 * through onSendMessage(boolean, boolean, boolean), which builds a Messagelog and ChatDto from the
 * fields currentMessage, currentFunctionalityCode and currentLocaleTextKey, so callers set those
 * first. Network replies come back through the implemented callback interfaces, and the success
 * callbacks store the chat row locally. Image sends take three steps: the chooser result requests
 * an upload URL, newMessageWithImageOk receives it, and the file is posted. currentChatKey is kept
 * in step with DataManager's current chat key and is matched against pushes, which arrive as new
 * intents or as local broadcasts registered between onStart and onStop.
 */
package com.torderia.person2vehicle.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.support.v4.app.ShareCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.torderia.person2vehicle.adapter.RBCommunicationChatAdapter;
import com.torderia.person2vehicle.adapter.RBTextoPredefinidoAdapter;
import com.torderia.person2vehicle.adapter.StickersGridViewAdapter;
import com.torderia.person2vehicle.callback.ChatCallback;
import com.torderia.person2vehicle.callback.HistoricCallback;
import com.torderia.person2vehicle.callback.MatrixCommCallback;
import com.torderia.person2vehicle.callback.MessagelogImageDataCallback;
import com.torderia.person2vehicle.callback.MyVehiclesDataCallback;
import com.torderia.person2vehicle.callback.NotificationCallback;
import com.torderia.person2vehicle.callback.PrivacyCallback;
import com.torderia.person2vehicle.callback.SelectCommChannelFragmentDialogCallback;
import com.torderia.person2vehicle.callback.StickersGalleryDiallogFragmentCallback;
import com.torderia.person2vehicle.callback.VehicleDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.ChatDto;
import com.torderia.person2vehicle.data.model.ChatHistoric;
import com.torderia.person2vehicle.data.model.Message;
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
import com.torderia.person2vehicle.ui.fragment.CommunicationDetailFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.mediasmart.sdk.MSConversionTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Passed as the callback target to each NetUtil request it makes, so the activity itself handles
 * the replies; interface methods with empty bodies leave those events unhandled on this screen.
 */
public class RBCommunicationActivity extends BaseFragmentActivity implements NotificationCallback, ChatCallback, StickersGalleryDiallogFragmentCallback, SelectCommChannelFragmentDialogCallback, MatrixCommCallback, VehicleDataCallback, EmojiAdapter.OnEmojiClickListener, HistoricCallback, MyVehiclesDataCallback, MessagelogImageDataCallback,PrivacyCallback  {
	private static final String LOG_TAG = RBCommunicationActivity.class.getSimpleName();
    public static final String INTENT_ACTION_RECEIVED_FROM_GCM = "received_from_gcm";
	/**
	 * Tab indexes for the five emoji categories; setButtonSelected compares the chosen index
	 * against each one so that the matching tab button shows as selected.
	 */
	private static final int POS_PEOPLE = 0;
	private static final int POS_NATURE = 1;
	private static final int POS_OBJECTS = 2;
	private static final int POS_PLACES = 3;
	private static final int POS_SYMBOLS = 4;
	// Extras
	public static final String INTENT_EXTRA_NOTIFICATION = "notification";
    /**
     * When this extra is present the chat is with a bare plate: sends carry only that plate as
     * receiver, with no receiver vehicle key or user key, and the chat is stored under the
     * unregistered-user label.
     */
    public static final String INTENT_EXTRA_LICENSEPLATE = "licensePlate";
    /**
     * Read together with INTENT_EXTRA_RECEIVER_REGCODE in onSendMessage to fill in the sender when
     * no stored chat exists; both extras must be present for either to be used.
     */
    public static final String INTENT_EXTRA_USER_VEHICLE_KEY = "MyVehicleKey";
    /**
     * Read by getInfoFromIntent as the user's own plate shown in tvMiCoche, and by onSendMessage
     * as the sender reg code.
     */
    public static final String INTENT_EXTRA_RECEIVER_REGCODE = "ReceiverRegCode";
    /**
     * When true, back navigation opens RBHomeActivity and finishes instead of returning to the
     * previous screen.
     */
    public static final String INTENT_EXTRA_FROM_NOTIFICATION_BAR = "from_notification_bar";
    /**
     * A value of -1 counts as no vehicle when getInfoFromIntent hands the id to the fragment.
     */
    public static final String INTENT_EXTRA_VEHICLE_ID = "vehicle_id";
	// Notification types
	public static final int NOTIFICATION_PUSH_TYPE_MESSAGE = 0;
	public static final int NOTIFICATION_PUSH_TYPE_CHECK = 1;
	public static final int NOTIFICATION_DEFAULT = 2;
	private boolean fromNotificationBar = false;
	/**
	 * Holds the delete-confirmation dialog so its button handlers can cancel it through this
	 * field.
	 */
	Dialog d = null;
	/**
	 * Request code for the invite chooser started from showConfirmDialog.
	 */
	public static final int SHARE_REQUEST_CODE = 3;
	
	/**
	 * Key of the chat on screen; null means a chat not yet created on the server. It decides which
	 * pushes are shown here and becomes the chat id of outgoing messages.
	 */
	private String currentChatKey = null;
	/**
	 * Checked by onSendMessage, which posts the message only while this is false.
	 */
	private boolean newMessageOnNewChat = false;
	private TextView add_predef;
		
	private EditText et_chat;
	private RelativeLayout rlEmoji;
	private GridView gvEmoji;
	private GridView gvStickers;
	private ListView gvPredefinidos;
	/**
	 * Pending content read by onSendMessage; send paths set at least currentMessage and
	 * currentFunctionalityCode just before calling it, and the code decides which Messagelog field
	 * receives the content.
	 */
	private String currentMessage;
	private String currentFunctionalityCode;
	private String currentLocaleTextKey;
	
	private LinearLayout emoticons_tab;
	private LinearLayout predef_tab;
	private FrameLayout introduceTag;
	private EditText etPredefinido;
	
	private TextView tv_licenseplate;
	private TextView tv_alias_user;
	/**
	 * The user's own plate for this chat, taken from the intent, DataManager or the stored Chat;
	 * onHistoricOK copies it into stored chats whose user reg code is empty.
	 */
	public String myCarRegCode;
	private TextView tvMiCoche;

	private ImageView avatar;
	
	private Button bEnviar;
	
	private LinearLayout emoticons;
	
	private LinearLayout userinfo;
	
	private StickersGridViewAdapter stickersAdapter;
	private RBTextoPredefinidoAdapter predefAdapter;
	
	private ImageButton ibPeople;
	private ImageButton ibNature;
	private ImageButton ibObjects;
	private ImageButton ibPlaces;
	private ImageButton ibSymbols;
	
	private TextView btnEmoticons;
	private TextView btnPredefinidos;
	private TextView btnStickers;
	private ImageView ivAttachment;
		
	private EmojiAdapter eaPeople;
	private EmojiAdapter eaNature;
	private EmojiAdapter eaObjects;
	private EmojiAdapter eaPlaces;
	private EmojiAdapter eaSymbols;

	private UserDto userDto;
	private VehicleDto vehicleDto;
	
	/**
	 * Receiver vehicle id; -1 from the intent default or from a stored chat means none. It is
	 * passed to the profile screen and stamped on free-text call profiles.
	 */
	private Long vehicleId;
	
	/**
	 * Request code for the image chooser; onActivityResult acts only on results carrying this
	 * code.
	 */
	private static final int INTENT_IMAGE_PICK = 169;
    // local image url
    private Uri _outputFileUri; 
    /**
     * _outputFileUri is where a camera app is asked to write; _selectedImageUri is the image
     * actually chosen, set in onActivityResult and read again in newMessageWithImageOk after the
     * upload URL arrives.
     */
    private Uri _selectedImageUri = null;
	
    /**
     * Handles pushes relayed through LocalBroadcastManager while the activity is started. Example:
     * with currentChatKey "42", a Messagelog for chat 7 returns early; while currentChatKey is
     * null every Messagelog with a chat key is dropped, and extras without a Messagelog pass on.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.d("[DEBUG]", "onReceive Broadcast");
        	Bundle b = intent.getExtras();
        	if(b != null) {
                 Messagelog msg = (Messagelog) b.getSerializable("nuevomensaje");
                 if(msg != null) {
                	 if(!msg.getChatKey().toString().equals(currentChatKey)) {
                		 return;
                	 }
                 }
        	 }
             if (INTENT_ACTION_RECEIVED_FROM_GCM.equals(intent.getAction())) {
                 getInfoFromIntent(intent);
             }
        }
    };

	// Comunicacion
	private static CommunicationDetailFragment cdf;
	// URL
	private String url;
	/**
	 * url and filePath are set in newMessageWithImageOk and passed to postSendMessageWithFile when
	 * an IMAGE message is sent.
	 */
	private String filePath;
	
	/**
	 * Reacts to a pushed message for the chat on screen. If the listed messages already contain
	 * its log id nothing is fetched; otherwise history from the timestamp stored for that chat is
	 * requested and arrives in onHistoricOK. The stored timestamp then moves to now, so the next
	 * fetch covers only later messages.
	 */
	public synchronized void updateMessage(Messagelog msg, Long timestamp) {
		Log.d(LOG_TAG, "updateMessage");
		
		// Nothing happens until a fragment with an adapter exists, and only for a message
		// belonging to DataManager's current chat.
		if(cdf != null && cdf.getmAdapter() != null) {
			if(msg.getChatKey().toString().equals(DataManager.sharedManager().getCurrentChatKey())) {
				cla = cdf.getmAdapter();
				// The first list entry's chat key is compared as a second check that the adapter
				// holds this chat; an empty list skips the whole update.
				if(cla.getCount() != 0 && cla.getListaMensajes().get(0).getChatKey().toString().equals(msg.getChatKey().toString())) {
					boolean exists = false;
					for(Messagelog m : cla.getListaMensajes()) {
						
						// Every listed message is marked as delivered to the device on each
						// matching push, before the id comparison.
						m.setSentToDevice(true);
						
						if(m != null && m.getMessageLogId() != null) {
							// Log ids are compared by their string form.
							if(msg.getMessageLogId().toString().equals(m.getMessageLogId().toString())) {
								exists = true;
							}
						}
					}
					if(!exists) {
						Long ts = DataManager.sharedManager().loadTimestampByChatKey(msg.getChatKey().toString());
						NetUtil.getHistoric(RBCommunicationActivity.this, msg.getChatKey().toString(), ts);
					}
					
					cla.notifyDataSetChanged();
					DataManager.sharedManager().saveTimestamp(msg.getChatKey().toString(), System.currentTimeMillis());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		currentChatKey = null;
	}
	
	@Override
	public void onBackPressed() {
		if(introduceTag.getVisibility() == View.VISIBLE) {
			introduceTag.setVisibility(View.GONE);
			etPredefinido.setText("");
		} else if (rlEmoji != null && rlEmoji.getVisibility() != View.GONE) {
			rlEmoji.setVisibility(View.GONE);
		}
        else if(fromNotificationBar) {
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
	 * Selects the tab whose index equals pos; an index outside 0 to 4 deselects all five.
	 */
	private void setButtonSelected(int pos) {
		ibPeople.setSelected(pos == POS_PEOPLE);
		ibNature.setSelected(pos == POS_NATURE);
		ibObjects.setSelected(pos == POS_OBJECTS);
		ibPlaces.setSelected(pos == POS_PLACES);
		ibSymbols.setSelected(pos == POS_SYMBOLS);
	}
	
	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target so a photo taken while the activity was recreated can still
		// be found in onActivityResult.
		if (savedInstanceState != null) {
			_outputFileUri = savedInstanceState.getParcelable("outputFileUri");
		}
		
		af_NotificationsManager.start(this);
		
		setContentView(R.layout.communication_detail);
		
        Intent intent = getIntent();
        // -1 is the default when the extra is missing; vehicleId stays null if the intent carries
        // no extras at all.
        if (intent != null && intent.getExtras() != null) {
        	vehicleId = intent.getExtras().getLong(INTENT_EXTRA_VEHICLE_ID, -1L);
        }
		
		introduceTag = (FrameLayout)findViewById(R.id.introduceTag); // Preconfigurados
		predef_tab = (LinearLayout)findViewById(R.id.ll_predef_tab);
        
		add_predef = (TextView)findViewById(R.id.label_add);
		
		ivAttachment = (ImageView) findViewById(R.id.adjuntar);
		
		
		gvEmoji = (GridView) findViewById(R.id.gv_emoji);
		gvStickers = (GridView) findViewById(R.id.gv_stickers);
		gvPredefinidos = (ListView) findViewById(R.id.gv_predefinidos);
		// RelativeLayout de los emoticonos
		rlEmoji = (RelativeLayout) findViewById(R.id.rl_emoji);
		// EditText del teclado
		et_chat = (EditText) findViewById(R.id.et_chat);
		// Tab de emoticonos
		emoticons_tab = (LinearLayout) findViewById(R.id.ll_emoji_tab);
		// The tab buttons are looked up inside rlEmoji, so they belong to the emoji panel layout.
		ibPeople = (ImageButton) rlEmoji.findViewById(R.id.ib_emoji_tab_people);
		ibNature = (ImageButton) rlEmoji.findViewById(R.id.ib_emoji_tab_nature);
		ibObjects = (ImageButton) rlEmoji.findViewById(R.id.ib_emoji_tab_objects);
		ibPlaces = (ImageButton) rlEmoji.findViewById(R.id.ib_emoji_tab_places);
		ibSymbols = (ImageButton) rlEmoji.findViewById(R.id.ib_emoji_tab_symbols);
		
		emoticons = (LinearLayout)findViewById(R.id.layoutsticker);
		userinfo = (LinearLayout)findViewById(R.id.layout_userinfo);
		
		
		btnEmoticons = (TextView)findViewById(R.id.btn_emoticons);
		btnPredefinidos = (TextView)findViewById(R.id.btn_predefinidos);	
		btnStickers = (TextView)findViewById(R.id.btn_stickers);
		
		etPredefinido = (EditText) findViewById(R.id.tag);
		tvMiCoche = (TextView) findViewById(R.id.mi_coche);
		// Pressing Done saves the typed predefined text, reloads the list and hides the input; no
		// length check is made here, whereas onOkPressed requires at least one character.
		// Returning true consumes every editor action, not only Done.
		etPredefinido.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	Utils.hideSoftKeyboard(RBCommunicationActivity.this);
	        		VehwayData.addPredefinido(AppManager.context, etPredefinido.getText().toString());
					etPredefinido.setText("");
					predefAdapter.refreshItems();
					predefAdapter.notifyDataSetChanged();
					introduceTag.setVisibility(View.GONE);
	            }
	            return true;
	        }
	    });
		
		// Opens the camera and gallery chooser; the image flow continues in onActivityResult.
		ivAttachment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openImageIntent();
			}
		});
		
		// Iniciamos los diferentes adaptadores --------------------------------------------
		// stickers
		stickersAdapter = new StickersGridViewAdapter(this, R.layout.adapter_stickers_gallery, getResources().obtainTypedArray(R.array.stickers));
        gvStickers.setAdapter(stickersAdapter);
        // A tapped sticker is sent at once as an EMOTICONES message named after its resource, and
        // the panel closes.
        gvStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onSendStickers(stickersAdapter.getResourceId(position), stickersAdapter.getResourceName(position));
				rlEmoji.setVisibility(View.GONE);
			}
		});
        // Predefinidos
        predefAdapter = new RBTextoPredefinidoAdapter(this);
        gvPredefinidos.setAdapter(predefAdapter);
        
        gvPredefinidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					
					// Picking a predefined text sends it immediately as TEXTO-PREDEFINIDO and
					// clears any typed draft.
					currentMessage = predefAdapter.getAllItems().get(position);
					selectedCallProfile = new P2VCallProfile();
					currentFunctionalityCode = "TEXTO-PREDEFINIDO";
					currentLocaleTextKey = "";
					et_chat.setText("");
					
					// Positions past the built-in mensajes_predef array are the user's own texts,
					// refused when the first privacy check is false. Example: with 5 built-in
					// texts, position 5 is the first custom one and is refused, while position 4
					// is still sent.
					if (position > (Arrays.asList(getResources().getStringArray(R.array.mensajes_predef)).size() - 1) && userPrivavyChecks != null && !userPrivavyChecks[0]) {					
						Toast.makeText(RBCommunicationActivity.this, getString(R.string.text_cant_send_message_predef), Toast.LENGTH_LONG).show();
					} else {
						onSendMessage(false, true, false);
						rlEmoji.setVisibility(View.GONE);	
					}				
			}
		});
        
        // Long press asks for confirmation and deletes the predefined text at that position; the
        // list reloads only when the delete reports success, otherwise an error dialog is shown.
        gvPredefinidos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				
				// AlertDialog
				d = Dialogs.newConfirmDialog(RBCommunicationActivity.this, getString(R.string.delete_message), getString(R.string.want_message), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean borrado = VehwayData.deletePredefinido(AppManager.context, (String) predefAdapter.getItem(position));
						
						if (borrado) {
							predefAdapter.refreshItems();
							predefAdapter.notifyDataSetChanged();
						} else {
							DialogHelper.showErrorDialog(RBCommunicationActivity.this, getString(R.string.cannot_delete));
						}
						
						// Both buttons cancel through the field d, which holds this same dialog
						// once show() has been called below.
						d.cancel();
						
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						d.cancel();
						
					}
				}, false);
				
				d.show();
				
				return true;
			}
		});

        // First click handler: with messages turned off by the first privacy check it warns and
        // disables adding predefined texts, otherwise it closes the emoji panel. onReceiveChat may
        // replace it with one that has no privacy test.
        et_chat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userPrivavyChecks != null && !userPrivavyChecks[0]) {
					Toast.makeText(RBCommunicationActivity.this, getString(R.string.text_cant_send_message_conf_messages_desactivated), Toast.LENGTH_LONG).show();
					add_predef.setEnabled(false);
				} else if (rlEmoji != null && rlEmoji.getVisibility() != View.GONE) {
					rlEmoji.setVisibility(View.GONE);
				}
			}
		});
        
		// The panel starts hidden; the emoticons layout toggles it.
		rlEmoji.setVisibility(View.GONE);
    	// Asignamos el comportamiento de los botones
		btnEmoticons.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tab button shows its own grid and hides the other two, and does nothing
				// when its grid is already visible.
				if (gvEmoji.getVisibility() == View.GONE) {
					gvEmoji.setVisibility(View.VISIBLE);
					emoticons_tab.setVisibility(View.VISIBLE);
					gvStickers.setVisibility(View.GONE);
					gvPredefinidos.setVisibility(View.GONE);
					predef_tab.setVisibility(View.GONE);
				}
				
			}
		});
		
		btnPredefinidos.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (gvPredefinidos.getVisibility() == View.GONE) {
					gvEmoji.setVisibility(View.GONE);
					emoticons_tab.setVisibility(View.GONE);
					gvStickers.setVisibility(View.GONE);
					gvPredefinidos.setVisibility(View.VISIBLE);
					predef_tab.setVisibility(View.VISIBLE);
				}
			}
		});
		
		btnStickers.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (gvStickers.getVisibility() == View.GONE) {
					gvEmoji.setVisibility(View.GONE);
					emoticons_tab.setVisibility(View.GONE);
					gvPredefinidos.setVisibility(View.GONE);
					gvStickers.setVisibility(View.VISIBLE);
					predef_tab.setVisibility(View.GONE);
				}
			}
		});
		
		add_predef.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Forces the soft keyboard up along with the predefined-text input; onOkPressed,
				// onCancelPressed or the Done key hide it again.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				introduceTag.setVisibility(View.VISIBLE);

				
			}
		});
		
		// Iniciamos los adaptadores de emoticonos
		eaPeople = new EmojiAdapter(getApplicationContext(), EmoticonsUtil.Type.PEOPLE, this);
		// One adapter per emoji category, each reporting taps to onEmojiClick; switching tabs only
		// swaps the grid's adapter, so each category's items are built once.
		eaNature = new EmojiAdapter(getApplicationContext(), EmoticonsUtil.Type.NAUTRE, this);
		eaObjects = new EmojiAdapter(getApplicationContext(), EmoticonsUtil.Type.OBJECTS, this);
		eaPlaces = new EmojiAdapter(getApplicationContext(), EmoticonsUtil.Type.PLACES, this);
		eaSymbols = new EmojiAdapter(getApplicationContext(), EmoticonsUtil.Type.SYMBOLS, this);
		
		// Comportamientos 
		ibPeople.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonSelected(POS_PEOPLE);
				gvEmoji.setAdapter(eaPeople);
			}
		});
		ibNature.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonSelected(POS_NATURE);
				gvEmoji.setAdapter(eaNature);
			}
		});
		ibObjects.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonSelected(POS_OBJECTS);
				gvEmoji.setAdapter(eaObjects);
			}
		});
		ibPlaces.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonSelected(POS_PLACES);
				gvEmoji.setAdapter(eaPlaces);
			}
		});
		ibSymbols.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonSelected(POS_SYMBOLS);
				gvEmoji.setAdapter(eaSymbols);
			}
		});
		// Situamos y seleccionamos el adaptador inicial
		setButtonSelected(POS_PEOPLE);
		// Starts on the people category so the grid has content on first open.
		gvEmoji.setAdapter(eaPeople);
		
		emoticons.setEnabled(true);
		emoticons.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Toggles the emoji panel, hiding the soft keyboard first when opening it so the
				// two do not share the screen.
				if (rlEmoji.getVisibility() == View.GONE) {
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_chat.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					rlEmoji.setVisibility(View.VISIBLE);	
				} else {
					rlEmoji.setVisibility(View.GONE);
				}
			}
		});
				
		tv_licenseplate = (TextView)findViewById(R.id.coche_matricula);
		tv_alias_user = (TextView)findViewById(R.id.coche_propietario);
		
		avatar = (ImageView)findViewById(R.id.avatar);
		
		tv_licenseplate.setTypeface(AppManager.bold);
		tv_alias_user.setTypeface(AppManager.regular);
		
		bEnviar = (Button) findViewById(R.id.bt_enviar);
		bEnviar.setTypeface(AppManager.regular);
		bEnviar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Empty text is ignored, but the panel is closed either way. A free-text send
				// stamps vehicleId on a fresh call profile before calling onSendMessage.
				String mensaje = et_chat.getText().toString();
				if (!mensaje.equalsIgnoreCase("")) {
					Utils.hideSoftKeyboard(RBCommunicationActivity.this);
					currentMessage = mensaje;
					selectedCallProfile = new P2VCallProfile();
					currentFunctionalityCode = "TEXTO-LIBRE";
					currentLocaleTextKey = "";
					et_chat.setText("");
					
					selectedCallProfile.set_VehicleKey(vehicleId);
					
					Log.d(LOG_TAG, "Enviar solo contestando");
					onSendMessage(false, true, false);
				}
				rlEmoji.setVisibility(View.GONE);
			}
		});
		
		userinfo.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				// The alias text doubles as a flag: the unregistered label or an empty alias means
				// there is no profile to open, so an explanation is shown instead of
				// RBVehicleFullProfileActivity.
				if (tv_alias_user.getText().toString().equals("Usuario no registrado") || tv_alias_user.getText().toString().equals("")) {
					DialogHelper.showTextDialog(RBCommunicationActivity.this, getString(R.string.title_no_user), getString(R.string.text_no_user));
				}
				else {
					Intent profileIntent = new Intent(RBCommunicationActivity.this,RBVehicleFullProfileActivity.class);
					profileIntent.putExtra("VehicleId", vehicleId);
					profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(profileIntent);
				}
			}
		});
		
        // getInfoFromIntent needs the user's vehicle list; if DataManager has none yet it is
        // fetched first, and myVehiclesDataLoaded runs getInfoFromIntent when the list arrives.
        if(DataManager.sharedManager().getMyVehicleList() != null && DataManager.sharedManager().getMyVehicleList().size() > 0) {
            getInfoFromIntent(getIntent());
        } else {
            NetUtil.getVehiclesList(RBCommunicationActivity.this);
        }
	}

	/**
	 * Fills the header from a loaded profile, picking the default avatar by vehicle type name:
	 * COCHE, MOTO and INDUSTRIAL have their own defaults, and any other type or no type uses the
	 * car default.
	 */
	private void setData(UserDto udto, VehicleDto vehicleDto) {
		this.vehicleDto = vehicleDto;
		this.userDto = udto;
		
		if(this.vehicleDto != null) {
			tv_licenseplate.setText(vehicleDto.GetRegCode());
			if (vehicleDto.GetType() != null) {
				if (vehicleDto.GetType().name().equals("COCHE")) {
					ImageLoader.getInstance().displayImage(vehicleDto.GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarVehicleDefault());
				} else if (vehicleDto.GetType().name().equals("MOTO")) {
					ImageLoader.getInstance().displayImage(vehicleDto.GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarMotoDefault());
				} else if (vehicleDto.GetType().name().equals("INDUSTRIAL")) {
					ImageLoader.getInstance().displayImage(vehicleDto.GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarIndustrialDefault());
				} else {
					ImageLoader.getInstance().displayImage(vehicleDto.GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarVehicleDefault());
				}
			} else {
				ImageLoader.getInstance().displayImage(vehicleDto.GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarVehicleDefault());
			}
		}
		if(userDto != null && udto.get_Alias() != null) {
			tv_alias_user.setText(udto.get_Alias());
		}

		Chat c = VehwayData.getChatByChatKey(AppManager.context, currentChatKey);
		if(c != null)
			myCarRegCode = c.get_userRegCode();
		
		// An own plate already written by getInfoFromIntent wins over the one from the stored
		// chat.
		if(TextUtils.isEmpty(tvMiCoche.getText().toString())) {
			tvMiCoche.setText(myCarRegCode);
		}
	}

	/**
	 * Tells the user the plate has no registered owner and offers to share an invitation through a
	 * chooser started with SHARE_REQUEST_CODE; both buttons close the dialog.
	 */
	public void showConfirmDialog() {
		Dialogs.newConfirmDialog(RBCommunicationActivity.this, getString(R.string.title_no_user), getString(R.string.text_no_user), getString(R.string.invite), getString(R.string.accept), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				final Intent shareIntent = ShareCompat.IntentBuilder.from(RBCommunicationActivity.this).setText(getString(R.string.share_text_to_share))		            
							.setSubject(getString(R.string.share_subject)).setChooserTitle(R.string.invite)		            
							.setType(getString(R.string.mime_text_plain)).createChooserIntent();			
					startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
					dialog.cancel();		           
				}		    
			}, new DialogInterface.OnClickListener() {		        
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();		        
				}		    
			}, 
			false
		).show();
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        // The receiver lives from onStart to onStop, so broadcast pushes are handled only while
        // the activity is started; other pushes may reach it through onNewIntent.
        final IntentFilter intentFilter = new IntentFilter(INTENT_ACTION_RECEIVED_FROM_GCM);

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records app activation and a chat screen view with the analytics helpers on every
        // resume.
        AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.facebook_app_id));
        AnalyticsClass ac = new AnalyticsClass(getApplicationContext());
		ac.chat();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the camera's target file is kept, as the app may be killed while the camera runs.
        outState.putParcelable("outputFileUri", _outputFileUri);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // LocalBroadcastManager.getInstance works with the application context, so this is the
        // same manager the receiver was registered with in onStart.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent matters: later code reads getIntent() for extras such as the
        // plate and vehicle id, so those now reflect the newest delivery.
        setIntent(intent);
        getInfoFromIntent(intent);
    }

    /**
     * Handles intents from launch, onNewIntent, the broadcast receiver and the vehicle list
     * callback. It reads the notification type, message and timestamp, then marks messages as read
     * for type 1, updates or notifies for type 0, or builds and shows a new chat fragment for any
     * other type. Intents without extras are ignored.
     */
    private void getInfoFromIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // Tipo de la notificacion: 0 - Mensaje, 1 - Confirmacion, 2 - Por defecto
                int type = bundle.getInt(INTENT_EXTRA_NOTIFICATION, NOTIFICATION_DEFAULT);
                Messagelog msg = (Messagelog) bundle.getSerializable("nuevomensaje");

                // Timestamp source order: the string extra timestamp, then the long _Timestamp,
                // then the message's own timestamp unless it is -1, else 0. Example: a "timestamp"
                // extra of "1500" gives 1500 even when the message has its own.
                Long longTimestamp = Long.valueOf(0);
                if(bundle.containsKey("timestamp")) {
                    longTimestamp = Long.parseLong(bundle.getString("timestamp"));
                } else if (bundle.containsKey("_Timestamp")) {
                    longTimestamp = bundle.getLong("_Timestamp");
                } else if(msg != null && msg.getTimestamp() != null && msg.getTimestamp().longValue() != -1L) {
                    longTimestamp = msg.getTimestamp();
                }

                // The own-plate header is refreshed only when there is no Messagelog or it carries
                // non-empty text.
                if(msg == null || (msg != null && msg.getMessage() != null && !TextUtils.isEmpty(msg.getMessage().getValue()))) {
                    myCarRegCode = bundle.getString(INTENT_EXTRA_RECEIVER_REGCODE);
                    if(myCarRegCode == null) {
                        myCarRegCode = DataManager.sharedManager().getCurrentRegCode();
                    }
                    tvMiCoche.setText(myCarRegCode);
                }

                fromNotificationBar = bundle.getBoolean(INTENT_EXTRA_FROM_NOTIFICATION_BAR, false);

                // Comprobamos el tipo de mensaje que recibimos, y dependiendo de este messageLog o no
                if(type == NOTIFICATION_PUSH_TYPE_CHECK) {
                    // Doble check
                    if(null != msg && null != msg.getChatKey()) {
                        // Read receipts only touch the chat on screen; for another chat, or a
                        // receipt without a value, nothing further happens because the later
                        // branches belong to the else.
                        String chatKey = String.valueOf(msg.getChatKey());
                        if(chatKey.equals(currentChatKey) && msg.getMessage() != null && msg.getMessage().getValue() != null) {
                            boolean find = false;
                            // In a receipt the message value carries the id of the acknowledged
                            // message log.
                            String messageLogId = msg.getMessage().getValue();

                            // Buscamos el mensaje
                            for(int i = 0; i < cdf.getmAdapter().getCount(); i++) {
                                Messagelog messagelog = cdf.getmAdapter().getItem(i);
                                if(messageLogId.equals(String.valueOf(messagelog.getMessageLogId()))) {
                                    messagelog.setSentToDevice(true);
                                    messagelog.setSentToServer(true);
                                    find = true;
                                    break;
                                }
                            }
                            if(!find) {
                                // Si no lo encontramos lo marcamos todo como leido
                                for(int i = 0; i < cdf.getmAdapter().getCount(); i++) {
                                    Messagelog m = cdf.getmAdapter().getItem(i);
                                    m.setSentToDevice(true);
                                    m.setSentToServer(true);
                                }
                            }

                            cdf.getmAdapter().notifyDataSetChanged();
                            return;
                        }
                    }
                }
                else {
                    if(type == NOTIFICATION_PUSH_TYPE_MESSAGE) {
                        // Mensaje
                        if(msg != null) {
                            String chatKey = String.valueOf(msg.getChatKey());
                            // A null currentChatKey also accepts the push as belonging here;
                            // updateMessage then filters again by DataManager's current key.
                            if(chatKey.equals(currentChatKey) || currentChatKey == null) {
                                    DataManager.sharedManager().setRefresh(true);

                                    updateMessage(msg, longTimestamp);
                            }
                            else {
                                // Pushes for other chats become a system notification instead of
                                // touching this list.
                                NotifHelper.mostrarNotificacion(getApplicationContext(), msg);
                            }
                        }
                    }
                    else {
                    	Log.d("[DEBUG]", String.format("Messagelog: %s", msg));
                        if(msg != null) {
                            // The presence test uses getIntent(), the intent the activity started
                            // or was last handed with, while the id value comes from the bundle
                            // passed in. From the broadcast receiver these are two different intents.
                            if (getIntent().hasExtra(INTENT_EXTRA_VEHICLE_ID)) {
                                NetUtil.getFullVehicleProfile(bundle.getLong(INTENT_EXTRA_VEHICLE_ID), RBCommunicationActivity.this);
                            } else {
                                // Without the vehicle id extra the receiver vehicle key from the
                                // message is used; a null or -1 key loads no profile.
                                if (null != msg && null != msg.getReceiverVehicleKey() && msg.getReceiverVehicleKey() != -1) {
                                    NetUtil.getFullVehicleProfile(msg.getReceiverVehicleKey(), RBCommunicationActivity.this);
                                }
                            }

                            // Fragment work is skipped once the activity is finishing.
                            if(!isFinishing()) {
                                Log.d("MENSSAGELOG KEY", "" + msg.getChatKey());
                                if(null != msg && null != msg.getChatKey()) {
                                    currentChatKey = String.valueOf(msg.getChatKey());
                                    DataManager.sharedManager().setCurrentChatKey(currentChatKey);

                                    // Without the vehicle id extra the fragment gets "-1" as its
                                    // timestamp argument, otherwise the timestamp worked out
                                    // above.
                                    if (!getIntent().hasExtra(INTENT_EXTRA_VEHICLE_ID)) {
                                        cdf = new CommunicationDetailFragment().newInstance(String.valueOf(msg.getChatKey()), "-1");
                                    } else {
                                        cdf = new CommunicationDetailFragment().newInstance(String.valueOf(msg.getChatKey()), longTimestamp.toString());
                                    }
                                }
                                else {
                                    // A message without a chat key opens a blank new-chat
                                    // fragment.
                                    currentChatKey = null;
                                    cdf = new CommunicationDetailFragment().newInstance("new_chat");
                                }

                                cdf.setCommunicationActivity(this);

                                // commitAllowingStateLoss lets the replace run even after the
                                // state has been saved, as when a push arrives while the activity
                                // is in the background, at the cost of the replace not being kept
                                // in that saved state.
                                getSupportFragmentManager().beginTransaction().replace(R.id.communication_fragment, cdf).commitAllowingStateLoss();
                                // updateMessage acts only if cdf already has an adapter and the
                                // message matches DataManager's current chat.
                                updateMessage(msg, longTimestamp);
                            }
                        }
                        else {
                            // Without a Messagelog the chat key and timestamp come as plain string
                            // extras.
                            currentChatKey = bundle.getString("chat_key");

                            String timestamp = bundle.getString("timestamp");
                            Log.d("VEHICLE ID", bundle.getLong(INTENT_EXTRA_VEHICLE_ID) + "");
                            // Null, "-1" and "new_chat" all mean no chat exists yet. With a
                            // vehicle id the receiver profile is loaded; otherwise the header
                            // shows the plate as an unregistered user and the invite dialog opens.
                            if(currentChatKey == null || currentChatKey.equals("-1") || "new_chat".equals(currentChatKey)) {
                                if(getIntent().hasExtra(INTENT_EXTRA_VEHICLE_ID)) {
                                    NetUtil.getFullVehicleProfile(bundle.getLong(INTENT_EXTRA_VEHICLE_ID), RBCommunicationActivity.this);
                                }
                                else {
                                    tv_licenseplate.setText(bundle.getString(INTENT_EXTRA_LICENSEPLATE));
                                    // This exact label is compared in the user info click handler
                                    // and in vehicleOk, and is stored as the chat alias, so every
                                    // copy of the text must stay identical.
                                    tv_alias_user.setText("Usuario no registrado");
                                    tv_alias_user.setVisibility(View.INVISIBLE);
                                    avatar.setImageResource(R.drawable.avatar_default_car);
                                    showConfirmDialog();
                                }

                                Log.d(LOG_TAG, "chat nuevo");
                                DataManager.sharedManager().setCurrentChatKey("");
                                currentChatKey = null;
                                cdf = new CommunicationDetailFragment().newInstance("new_chat");
                            } else {
                                DataManager.sharedManager().setCurrentChatKey(currentChatKey);

                                // For a stored chat the receiver vehicle key string is parsed into
                                // vehicleId; -1 marks an unregistered receiver, shown from the
                                // stored plate without a profile request.
                                Chat c = VehwayData.getChatByChatKey(AppManager.context, currentChatKey);
                                if(c != null) {
                                    vehicleId = Long.parseLong(c.get_receiverVehicleKey());
                                    if (vehicleId != -1) {
                                        NetUtil.getFullVehicleProfile(vehicleId, RBCommunicationActivity.this);
                                    } else {
                                        tv_licenseplate.setText(c.get_regCode());
                                        tv_alias_user.setText("Usuario no registrado");
                                        tv_alias_user.setVisibility(View.INVISIBLE);
                                        avatar.setImageResource(R.drawable.avatar_default_car);
                                    }
                                }

                                Log.d(LOG_TAG, "chat existente");
                                cdf = new CommunicationDetailFragment().newInstance(currentChatKey, timestamp);
                            }

                            cdf.setCommunicationActivity(this);
                            // Only an id that is present and not -1 is handed to the fragment.
                            if(getIntent() != null && getIntent().hasExtra(INTENT_EXTRA_VEHICLE_ID) && getIntent().getLongExtra(INTENT_EXTRA_VEHICLE_ID, -1L) != -1) {
                                cdf.setVehicleId(bundle.getLong(INTENT_EXTRA_VEHICLE_ID));
                            }

                            // msg is null in this branch, so the fragment is shown whenever the
                            // intent exists and the activity is not finishing.
                            if(getIntent() != null && (msg == null || (msg != null && msg.getChatKey().toString().equals(currentChatKey))) && !isFinishing() ) {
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
	 * Success callback of a text or sticker post. It reads the posted Messagelog back from
	 * DataManager, takes its chat key, marks it sent, stores the chat and first message locally
	 * and sets the stored chat's status to 1.
	 */
	@Override
	public void onSendMessage() {
		// The conversion is reported only when hasMessages returns 0 for this user, checked before
		// the new message is stored below.
		if(VehwayData.hasMessages(AppManager.context, DataManager.sharedManager().getUserDto().get_UserId()) == 0)
			MSConversionTracker.reportConversion(getApplicationContext(), "vehway", 4);
		
		Messagelog m = DataManager.sharedManager().getMessagelog();
		
		newMessageOnNewChat = false;
		
		// Guardamos el chatkey del mensaje enviado
		currentChatKey = String.valueOf(m.getChatKey());

		DataManager.sharedManager().setCurrentChatKey(currentChatKey);

		m.setSentToServer(true);
		
		Chat.createChatAndFirstMessageByMessageLog(m, true, true);
		
		Chat c = VehwayData.getChatByChatKey(AppManager.context, m.getChatKey().toString());
		if(c != null) {

			c.set_status(1);
			Database.saveData(VehwayData.getDbWritable(AppManager.context), c);

		}

		// Missing chat metadata is filled from the loaded profile, taking GetRegCode and falling
		// back to GetRegLicensePlate when it is empty, or from the plate extra with the
		// unregistered label. Without a loaded profile nothing changes but the row is saved again.
		if(c != null && (c.get_regCode() == null || c.get_regCode().isEmpty() || c.get_alias().isEmpty() || c.get_avatar().isEmpty())) {

			if(!getIntent().hasExtra(INTENT_EXTRA_LICENSEPLATE)) {
				if (userDto != null && vehicleDto != null) {
					c.set_alias(userDto.get_Alias());
					c.set_avatar(vehicleDto.GetAvatarUrl());
                    if(c.get_regCode() == null || c.get_regCode().isEmpty()) {
                        c.set_regCode(!vehicleDto.GetRegCode().isEmpty() ? vehicleDto.GetRegCode() : vehicleDto.GetRegLicensePlate());
                    }
					if(c.get_receiverVehicleKey() == null || c.get_receiverVehicleKey() != null && c.get_receiverVehicleKey().isEmpty())
						c.set_receiverVehicleKey(vehicleDto.GetId().toString());
				}
			}
			else {
				c.set_alias("Usuario no registrado");
				c.set_regCode(getIntent().getStringExtra(INTENT_EXTRA_LICENSEPLATE));
			}
			Database.saveData(VehwayData.getDbWritable(AppManager.context), c);
		}
		
		cdf.getmAdapter().notifyDataSetChanged();
	}

	@Override
	public void onSendMessageError(String error) {
		Log.d(LOG_TAG, "onSendMessageError");
		DialogHelper.showErrorDialog(RBCommunicationActivity.this, error);
	}

	@Override
	public void onReceiveMessage() {
		Log.d(LOG_TAG, "mensaje enviado ok");
	}

	@Override
	public void onReceiveMessageError(String error) {
		Log.d(LOG_TAG, "error al recibir el mensaje");
	}
	
	@Override
	public void onSendStickers(int resourceId, String nameSticker) {
		Log.d(LOG_TAG, String.format("onSendStickers(%d, %s)", resourceId, nameSticker));
		// Removes every ".png" so the sticker name itself becomes the emo code, e.g. "smile.png"
		// becomes "smile"; the locale key from the previous send is left as it was.
		currentMessage = nameSticker.replace(".png", "");
		currentFunctionalityCode = "EMOTICONES";
		onSendMessage(false, true, false);
	}

	/**
	 * Builds the outgoing Messagelog and ChatDto from the current fields and the screen state,
	 * posts them, and lists the message at once marked as neither sent nor delivered; the server
	 * reply arrives in onSendMessage() or sendMessageFileOk().
	 */
	@Override
	public void onSendMessage(boolean sms, boolean app, boolean email) {
		
		Messagelog messagelog = new Messagelog();
		messagelog.setLocaleTextKey(currentLocaleTextKey);
		messagelog.setFunctionalityCode(currentFunctionalityCode);

		messagelog.setDateTime(new Date());
		// Neither a null key nor the "new_chat" placeholder is put on the message, which then has
		// no chat key.
		if (currentChatKey != null) {
			if (!currentChatKey.equalsIgnoreCase("new_chat")) {
				messagelog.setChatKey(Long.valueOf(currentChatKey));
			}
		}

		messagelog.setSentToServer(false);
		messagelog.setSentToDevice(false);

		// A registered receiver gives vehicle key, plate and user; with the plate extra only the
		// plate is known. Without a loaded profile the header plate text stands in as the receiver
		// plate.
		if(!getIntent().hasExtra(INTENT_EXTRA_LICENSEPLATE)) {
			messagelog.setReceiverVehicleKey(vehicleDto != null ? vehicleDto.GetId() : null);
			messagelog.setReceiverRegCode(vehicleDto != null ? vehicleDto.GetRegCode() : tv_licenseplate.getText().toString());
			messagelog.setReceiverUserKey(userDto != null ? userDto.get_UserId() : null);
		}
		else {
			messagelog.setReceiverRegCode(getIntent().getStringExtra(INTENT_EXTRA_LICENSEPLATE));
		}
		

		// The sender comes from the stored chat first, then from the intent's own-vehicle extras,
		// then from DataManager's chat vehicle.
		Chat c = VehwayData.getChatByChatKey(AppManager.context, currentChatKey);
		if(c != null) {
			messagelog.setSenderRegCode(c.get_userRegCode());
			messagelog.setSenderVehicleKey(Long.parseLong(c.get_userVehicleKey()));
		} else {
			if(getIntent().getExtras() != null && getIntent().hasExtra(INTENT_EXTRA_USER_VEHICLE_KEY) && getIntent().hasExtra(INTENT_EXTRA_RECEIVER_REGCODE)) {
				messagelog.setSenderVehicleKey(getIntent().getExtras().getLong(INTENT_EXTRA_USER_VEHICLE_KEY));
				messagelog.setSenderRegCode(getIntent().getExtras().getString(INTENT_EXTRA_RECEIVER_REGCODE));
			} else {
				messagelog.setSenderVehicleKey(DataManager.sharedManager().getChatVehicleDto().GetId());
				messagelog.setSenderRegCode(DataManager.sharedManager().getChatVehicleDto().GetRegCode());	
			}
		}
		messagelog.setSenderUserKey(DataManager.sharedManager().getUserDto().get_UserId());
		Message message = new Message();
		message.setValue(currentMessage);

		ChatDto chat = new ChatDto();
		// Two participants: the sender first, then the receiver's user id, left null when it
		// equals the sender's id or the receiver is a bare plate.
		Long[] users = new Long[2];
		users[0] = DataManager.sharedManager().getUserDto().get_UserId();
		users[1] = !getIntent().hasExtra(INTENT_EXTRA_LICENSEPLATE) ? (userDto != null && !userDto.get_UserId().toString().equals(users[0].toString()) ? userDto.get_UserId() : null) : null;

		// -1 is used when no chat key is known yet.
		chat.set_ChatId(currentChatKey != null ? Long.parseLong(currentChatKey) : -1);
		chat.set_UsersKey(users);
		if(!getIntent().hasExtra(INTENT_EXTRA_LICENSEPLATE)) {
			chat.set_ReceiverRegCode(vehicleDto != null ? vehicleDto.GetRegCode() : tv_licenseplate.getText().toString());
		}
		else {
			chat.set_ReceiverRegCode(getIntent().getStringExtra(INTENT_EXTRA_LICENSEPLATE));
		}

		// The functionality code decides where currentMessage goes: EMOTICONES fills the emo code,
		// IMAGE the image URL, both text codes the message body; any other code leaves the content
		// empty.
		if ("EMOTICONES".equals(currentFunctionalityCode)) {
			messagelog.setEmoCode(currentMessage);
		} else if ("TEXTO-LIBRE".equals(currentFunctionalityCode)) {
			messagelog.setMessage(message);
		} else if ("IMAGE".equals(currentFunctionalityCode)) {
			messagelog.set_ImgUrl(currentMessage);
		} else if ("TEXTO-PREDEFINIDO".equals(currentFunctionalityCode)) {
			messagelog.setMessage(message);
		}

		if(!newMessageOnNewChat) {
			// Images are posted with the upload URL and local path from url and filePath; other
			// types go through postSendMessageLog. The receiver vehicle id argument is -1 for
			// plate-only chats or when no profile is loaded.
			if(currentFunctionalityCode.equals("IMAGE")) {
				DialogHelper.showProgressDialog(RBCommunicationActivity.this, getString(R.string.sending), getString(R.string.sending));
				NetUtil.postSendMessageWithFile(RBCommunicationActivity.this, chat, messagelog, url,
						filePath, getIntent() != null && !getIntent().hasExtra(INTENT_EXTRA_LICENSEPLATE) && vehicleDto != null ? vehicleDto.GetId() : -1, this);
			} else {
				NetUtil.postSendMessageLog(chat, messagelog, getIntent() != null && !getIntent().hasExtra(INTENT_EXTRA_LICENSEPLATE) && vehicleDto != null ? vehicleDto.GetId() : -1, this);	
			}
			// The message is shown before the server confirms it, and the empty-chat hint is
			// hidden once something is listed.
			if(cdf != null) {

				cla = cdf.getmAdapter();

				if (cla != null ) {
					cla.add(messagelog);
					cla.notifyDataSetChanged();
				}
				
				if(cdf.emptyText.getVisibility() == View.VISIBLE)
					cdf.emptyText.setVisibility(View.GONE);
			}

            DataManager.sharedManager().setRefresh(true);
		}
		
	}

	@Override
	public void matrixCommLoaded(ArrayList<P2VCallFunctionalityDto> listP2VCallFunctionalityDto) {
		
	}

	@Override
	public void matrixCommChannelsOk(ArrayList<P2VCallCommChannel> channels) {

		// Re-enables composing once channels load and closes any progress dialog.
		bEnviar.setEnabled(true);

		et_chat.setEnabled(true);
		et_chat.setFocusable(true);
		et_chat.setFocusableInTouchMode(true);
		et_chat.setHint(getString(R.string.dots));

		emoticons.setEnabled(true);
		DialogHelper.dismissProgressDialog(RBCommunicationActivity.this);
	}
	
	/**
	 * Recreated for every text send; only the free-text path stores vehicleId in it.
	 */
	private P2VCallProfile selectedCallProfile;

	@Override
	public void onReceiveChat(Long vehicleKey, UserPublicProfile userPublicProfile, boolean isOwnedByMe, boolean isChatActivated, Long defaultVehicleKey) {
		Log.d(LOG_TAG, "onReceiveChat");
		
		// When the vehicle is not the user's own and has no default vehicle key (null or -1),
		// composing is enabled and the click handler is swapped for one that only closes the emoji
		// panel; otherwise nothing changes.
		if (!isOwnedByMe && (defaultVehicleKey == null || defaultVehicleKey.equals(-1L))) {
			et_chat.setEnabled(true);
			et_chat.setFocusable(true);
			et_chat.setFocusableInTouchMode(true);
			emoticons.setEnabled(true);
			et_chat.setHint(getString(R.string.dots));

			et_chat.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (rlEmoji != null && rlEmoji.getVisibility() != View.GONE) {
						rlEmoji.setVisibility(View.GONE);
					}
				}
			});
			
			bEnviar.setEnabled(true);
			// The public profile is kept on the send button's tag.
			bEnviar.setTag(userPublicProfile);
			
			// The header title shows the public alias and the alias line is cleared.
			tv_licenseplate.setText((userPublicProfile != null ? userPublicProfile.get_Alias() : ""));
			tv_alias_user.setText("");
			
			vehicleId = vehicleKey;
		}
	}

	@Override
	public void vehicleOk(VehicleDto vehicleDto, VehicleXtraDto vehicleXtraDto,
			VehiclePrivateDataDto vehiclePrivateDataDto, UserDto userDto,
			UserXtraDto userXtraDto, ChatDto chatDto, ContactDto contactDto) {
		Log.d(LOG_TAG, "vehicleOk");
		// Unless the header already marks an unregistered user, the profile is stored in
		// DataManager and shown, and the receiver's privacy checks are requested, answered in
		// onGetChecks.
		if(!tv_alias_user.getText().toString().equals("Usuario no registrado")) {
            if (userDto != null) {
                DataManager.sharedManager().setVehicleDto(vehicleDto);
                DataManager.sharedManager().setVehicleXtraDto(vehicleXtraDto);
                DataManager.sharedManager().setVehiclePrivateDataDto(vehiclePrivateDataDto);

                setData(userDto, vehicleDto);
                NetUtil.getPrivacyChecks(RBCommunicationActivity.this, userDto.get_UserId());
            }
        }
        // The stored chat, if any, takes the receiver's alias, avatar and plate; when no user came
        // back the header falls back to the chat's stored plate and avatar.
        if(currentChatKey != null) {
            Chat c = VehwayData.getChatByChatKey(AppManager.context, currentChatKey);
            if(c != null) {
                if(userDto != null) {
                    // The key is taken from the stored chat itself and pushed to DataManager so
                    // both stay in step.
                    currentChatKey = c.get_chatKey();
                    DataManager.sharedManager().setCurrentChatKey(currentChatKey);
                    c.set_alias(userDto.get_Alias());
                    c.set_avatar(vehicleDto.GetAvatarUrl());
                    c.set_regCode(vehicleDto.GetRegCode());
                    Database.saveData(VehwayData.getDbWritable(AppManager.context), c);
                }
                else {
                    tv_licenseplate.setText(c.get_regCode());
                    ImageLoader.getInstance().displayImage(c.get_avatar(), avatar, GraphicsUtil.getOptionsAvatarVehicleDefault());
                }
            }
        }
	}

	@Override
	public void vehicleGalleryOk(
			ArrayList<VehiclePhotoGalleryDto> lVehiclePhotoGalleryDto) {
		
	}
	
	@Override
	public void vehicleGalleryError(String error) {
	}
	
	@Override
	public void vehicleError(String error) {
		
	}

	@Override
	public void vehicleOk(VehicleDto vehicleDto,
			VehicleXtraDto vehicleXtraDto,
			VehiclePrivateDataDto vehiclePrivateDataDto) {
		
	}
	
	@Override
	public void matrixCommChannelsError(String error) {

		DialogHelper.dismissProgressDialog(RBCommunicationActivity.this);
		DialogHelper.showErrorDialog(RBCommunicationActivity.this, error);
	}
	
	@Override
	public void onReceiveChat(Long vehicleKey) {
		
	}

	@Override
	public void matrixCommLoadedError(String error) {
		
		
	}

	@Override
	public void matrixCommEdited(ArrayList<P2VCallProfile> p2vCallProfiles) {
		
		
	}

	@Override
	public void matrixCommEditedError(String error) {
		
		
	}

	@Override
	public void matrixCommTogglesValuesLoaded(ArrayList<P2VCallProfile> listP2VCallProfile) {
		
	}

	@Override
	public void matrixCommTogglesValuesLoadedError(String error) {
		
	}

	@Override
	public void onReceiveHistoric(ArrayList<Messagelog> messages) {
		
	}

	@Override
	public void onReceiveHistoricError(String error) {
		
	}

	@Override
	public void onPendingPush() {
		
	}

	@Override
	public void onDoubleCheckConfirmation() {
		
	}

	@Override
	public void onReceiveChatError(String error) {
		
	}

	@Override
	public void onNormalNotification(String msg) {
		
	}
	
	@Override
	public void onSilentNotification(String msg) {
		
	}

	@Override
	public void onEmojiClick(String emojiChar) {
		// Inserts the emoji at the cursor, re-renders the whole text through EmoticonsUtil and
		// puts the cursor after the inserted characters. Example: text "hi", cursor 2 and a 2-char
		// emoji give cursor 4; if rendering leaves the text shorter than 4 the cursor stays at 2.
		Log.d(LOG_TAG, String.format("onEmojiClick(%s)", emojiChar));
		
		if(et_chat != null && emojiChar != null) {
			// Buscamos la cadena haciendo split del texto
			String beforeCursor = "";
			String afterCursor = "";
			int cursor = 0;
			
			if(et_chat != null) {
				if(et_chat.getText() != null && et_chat.getText().toString() != null)  {
					String etText = et_chat.getText().toString();
					cursor = et_chat.getSelectionStart();
					beforeCursor = etText.substring(0, cursor);
					afterCursor = etText.substring(cursor);
				}
			}
			String text = String.format("%s%s%s", beforeCursor, emojiChar, afterCursor);
			et_chat.setText(EmoticonsUtil.getEmojiText(getApplicationContext(), text));
			
			if(et_chat.getText().toString().length() >= emojiChar.length() + cursor) {
				et_chat.setSelection(emojiChar.length() + cursor);
			} else {
				et_chat.setSelection(cursor);
			}
		}
	}

	@Override
	public void onDeleteHistoricOk() {
		
	}

	@Override
	public void onDeleteHistoricError(String error) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Layout click handler matching onBackPressed, except that its final exit does not clear
	 * DataManager's current chat key.
	 */
	public void btnBack(View v) {
		if(introduceTag.getVisibility() == View.VISIBLE) {
			introduceTag.setVisibility(View.GONE);
			etPredefinido.setText("");
		} else if (rlEmoji != null && rlEmoji.getVisibility() != View.GONE) {
			rlEmoji.setVisibility(View.GONE);
		}
        else if(fromNotificationBar) {
        	Intent intent = new Intent(getApplicationContext(), RBHomeActivity.class);
        	startActivity(intent);
        	finish();
        }
		else {
			super.onBackPressed();
		}
	}

	/**
	 * Reference to the fragment's adapter, reloaded from cdf before each use.
	 */
	private RBCommunicationChatAdapter cla;

	@Override
	public void onHistoricOK(ArrayList<Messagelog> messages) {
		// Merges fetched history into the list. Each message is stored locally, with the user's
		// own plate filled in when missing, and the last locally stored message, read before the
		// loop, is skipped so it is not listed twice.
		if(cdf.getmAdapter() != null) {
			cla = cdf.getmAdapter();
			if(messages != null && messages.size() > 0) {
				// The first message's chat key stands for the whole batch.
				Messages msg = VehwayData.getLastMessageLogByChatKey(AppManager.context, messages.get(0).getChatKey().toString());
				for(Messagelog m : messages) {
					Chat c = Chat.createChatAndFirstMessageByMessageLog(m, false, true);

					if(c.get_userRegCode().isEmpty()) {
						c.set_userRegCode(myCarRegCode);
					}
					
					if(msg == null) {
						cla.add(m);
					} else {
						if(!msg.get_messageLogId().equals(m.getMessageLogId().toString())) {
							cla.add(m);
						}
					}
				}

				// Once history is merged, the pending notification for that chat is deleted, but
				// only when a stored message was found.
				if(msg != null) {
					DataManager.sharedManager().deleteNotificationMessagelog(Long.parseLong(msg.get_chatKey()));
				}
			}
			cla.notifyDataSetChanged();
		}
	}

	@Override
	public void onChatHistoricOK(ArrayList<ChatHistoric> chats) {
		
	}
	
	@Override
	public void onChatHistoricByVehicle(ArrayList<ChatHistoric> chats) {
		
	}

	@Override
	public void myVehiclesDataLoaded(ArrayList<VehicleDto> vehicleList) {
		// Runs the intent handling that onCreate put off until the vehicle list exists.
		getInfoFromIntent(getIntent());
	}

	@Override
	public void myVehiclesDataLoadedError(String error) {
	}
	
	@Override
	public void newMessageWithImageOk(String url) {
		// Second step of an image send: the upload URL arrives, the chosen image is turned into a
		// file path, through UriHelper for content URIs or the URI path otherwise, and the IMAGE
		// message is sent with both.
		this.url = url;

        filePath = _selectedImageUri.toString();

        if (filePath.startsWith("content://")) {
            filePath = UriHelper.getPath(getApplicationContext(), Uri.parse(filePath));
        } else {
            filePath = _selectedImageUri.getPath();
        }
        
        currentFunctionalityCode = "IMAGE";
        // The image URL comes from the server's reply, not from the last text.
        currentMessage = null;
		onSendMessage(false, true, false);
	}

	@Override
	public void newMessageWithImageError(String error) {
		DialogHelper.dismissProgressDialog(RBCommunicationActivity.this);
		DialogHelper.showErrorDialog(RBCommunicationActivity.this, error);
	}

	/**
	 * Success callback for an image send. It mirrors onSendMessage(), but it fills metadata only
	 * when the reg code is missing and it always takes the license-plate field. Without a loaded
	 * profile the metadata stays unfilled.
	 */
	@Override
	public void sendMessageFileOk() {
		// Closes the progress dialog that onSendMessage opens for IMAGE sends.
		DialogHelper.dismissProgressDialog(RBCommunicationActivity.this);
		
		Messagelog m = DataManager.sharedManager().getMessagelog();
		
		newMessageOnNewChat = false;
		
		// Guardamos el chatkey del mensaje enviado
		currentChatKey = String.valueOf(m.getChatKey());

		DataManager.sharedManager().setCurrentChatKey(currentChatKey);

		m.setSentToServer(true);
		
		Chat.createChatAndFirstMessageByMessageLog(m, true, true);
		
		Chat c = VehwayData.getChatByChatKey(AppManager.context, m.getChatKey().toString());
		if(c != null && (c.get_regCode() == null || c.get_regCode().isEmpty())) {

			if(!getIntent().hasExtra("licensePlate")) {
				if (userDto != null && vehicleDto != null) {
					c.set_alias(userDto.get_Alias());
					c.set_avatar(vehicleDto.GetAvatarUrl());
					c.set_regCode(vehicleDto.GetRegLicensePlate());
					c.set_receiverVehicleKey(vehicleDto.GetId().toString());
				}
			}
			else {
				c.set_alias("Usuario no registrado");
				c.set_regCode(getIntent().getStringExtra("licensePlate"));
			}
			Database.saveData(VehwayData.getDbWritable(AppManager.context), c);
		}
		
		cdf.getmAdapter().notifyDataSetChanged();
	}

	@Override
	public void sendMessageFileError(String error) {
		DialogHelper.dismissProgressDialog(RBCommunicationActivity.this);
		DialogHelper.showErrorDialog(RBCommunicationActivity.this, error);
	}
	
	/**
	 * To select image from Gallery or Camera
	 */
    private void openImageIntent() {
    	
        // Determine Uri of camera image to save.
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "P2V" + File.separator + "images" + File.separator);
        // The capture target is a timestamped file under P2V/images on external storage; mkdirs
        // has no effect when the folders already exist.
        root.mkdirs();
        final String fname = "p2v_avatar" + System.currentTimeMillis();;
        final File sdImageMainDirectory = new File(root, fname);
        _outputFileUri = Uri.fromFile(sdImageMainDirectory);
        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit capture intent per installed camera app, each told to write into
        // _outputFileUri.
        for (ResolveInfo res : listCam) {
        	final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, _outputFileUri);
            cameraIntents.add(intent);
            
        }
        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The gallery picker is the chooser's main intent and the camera intents are added as
        // extra choices, so one dialog offers both sources.
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        startActivityForResult(chooserIntent, INTENT_IMAGE_PICK);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A result counts as a camera shot when there is no data or its action is image capture or
        // "inline-data"; the photo is then read from _outputFileUri, otherwise from the returned
        // data URI.
        if (resultCode == RESULT_OK) {
            if (requestCode == INTENT_IMAGE_PICK) {
                final boolean isCamera;

                if (data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("inline-data");
                    }
                }

                if (isCamera) {
                    _selectedImageUri = _outputFileUri;
                } else {
                    _selectedImageUri = data == null ? null : data.getData();
                }

                if (_selectedImageUri != null) {
                    Log.d("URL",_selectedImageUri.toString());
                    // Picasa images are resolved to a local file path
                    if (_selectedImageUri.toString().contains("com.google.android.gallery3d")) {
                    	String picasaPath = FileHelper.getFilePathFromPicassa(_selectedImageUri);
            	        if (picasaPath != null) {
            	            _selectedImageUri = Uri.fromFile(new File(picasaPath));
            	        }
                    }
		            	 try {
		            		 // This local filePath hides the field of the same name; only
		            		 // newMessageWithImageOk sets the field.
		            		 String filePath = null;
		            		 if (_selectedImageUri.toString().startsWith("content://")) {
		            			 filePath = UriHelper.getPath(RBCommunicationActivity.this, Uri.parse(_selectedImageUri.toString()));
	            	        } else {
	            	            filePath = _selectedImageUri.getPath();
	            	        }
		            	    
		            	    if (filePath != null) {
		            	    	// The image is reduced by getPictureSize300 and, only when that
		            	    	// returns a file, an upload URL is requested; the send continues
		            	    	// in newMessageWithImageOk.
		            	    	final File f = FileHelper.getPictureSize300(RBCommunicationActivity.this, filePath);
		            	    	
		            	    	if (f != null) {
		            	    		// The progress dialog stays up until sendMessageFileOk,
		            	    		// sendMessageFileError or newMessageWithImageError dismisses
		            	    		// it.
		            	    		DialogHelper.showProgressDialog(RBCommunicationActivity.this, getString(R.string.sending), getString(R.string.sending), true);
		            	    		NetUtil.getUploadUrl(RBCommunicationActivity.this);
		            	        }
		            	    } 
		            	 } catch (final IOException e) {
		            		 e.printStackTrace();
		            	 }
                }
            }
        }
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

	/**
	 * Receiver privacy flags from getPrivacyChecks, null until answered; index 0 is the gate for
	 * sending messages on this screen.
	 */
	private boolean[] userPrivavyChecks;
	@Override
	public void onGetChecks(boolean[] privacyChecks) {
		userPrivavyChecks = privacyChecks;
		// When index 0 is false the text field cannot take focus, so typing is blocked while the
		// click handler still shows the warning.
		if(!userPrivavyChecks[0]) {
			et_chat.setFocusable(false);
		} else {
			et_chat.setFocusable(true);
		}
	}
	
	@Override
	public void onGetChecksError(String error) {
		DialogHelper.dismissProgressDialog(RBCommunicationActivity.this);
		DialogHelper.showErrorDialog(RBCommunicationActivity.this, error);
	}
	
	@Override
	public void onSaveChecksError(String error) {
	}
	
	@Override
	public void onSaveChecks(boolean privacy1, boolean privacy2, boolean privacy3) {
	}

	public void onOkPressed(View v) {
		// Saves a non-empty predefined text, closes the input and reloads the list; an empty field
		// leaves everything open.
		if (etPredefinido.getText().toString().length() > 0) {
			VehwayData.addPredefinido(AppManager.context, etPredefinido.getText().toString());
			introduceTag.setVisibility(View.GONE);
			etPredefinido.setText("");
			predefAdapter.refreshItems();
			predefAdapter.notifyDataSetChanged();
			Utils.hideSoftKeyboard(RBCommunicationActivity.this);
		}
	}

	public void onCancelPressed(View v) {
		// Discards the typed text without saving it.
		introduceTag.setVisibility(View.GONE);
		etPredefinido.setText("");
		Utils.hideSoftKeyboard(RBCommunicationActivity.this);
	}
}
