/*
 * Binds campaigns to expandable rows that show a client name, title, price and image. Each row has
 * two panels, description and details, that the user toggles, plus buttons to open the campaign
 * URL or hide the campaign. getView caches row views in a ViewHolder and records which panel is
 * open on each CampaignDto, so a recycled row restores the state of the item it now shows. Click
 * handlers read their campaign and holder from view tags set on every bind and log panel opens and
 * URL visits through NetUtil. Several calls cast the activity to RBParabrisasActivity, so the
 * adapter must be given that activity. Hiding a campaign saves a HiddenCampaigns record and
 * removes the item from the adapter's own list, the list that getItem and getCount read.
 */
package com.torderia.person2vehicle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.campaign.CampaignDto;
import com.torderia.person2vehicle.db.Database;
import com.torderia.person2vehicle.db.HiddenCampaigns;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.help.Dialogs;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.torderia.person2vehicle.ui.activity.FullScreenImageActivity;
import com.torderia.person2vehicle.ui.activity.RBParabrisasActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class RBParabrisasAdapter extends ArrayAdapter<CampaignDto> {

	/**
	 * Used to build dialogs and start activities, and cast to RBParabrisasActivity for NetUtil
	 * logging and for the touch handling on its list.
	 */
	private Activity activity;
	private Context ctxContext;
	/**
	 * The list that rows, counts and removals use; the base adapter's internal list only receives
	 * what the add helpers forward.
	 */
	private ArrayList<CampaignDto> data;
	/**
	 * Holds the most recent confirm dialog from a hide button; each tap on a hide button replaces
	 * it.
	 */
	private Dialog dialog;

	private final LayoutInflater mInflater;

	public RBParabrisasAdapter(Activity activity, Context context, ArrayList<CampaignDto> data) {
		super(context, R.layout.new_communication_list_fragment);

		ctxContext = context;
		this.data = data;
		this.activity = activity;

		mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public CampaignDto getItem(int position) {
		return data.get(position);
	}

	public ArrayList<CampaignDto> getListItem() {
		return data;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		if (row == null) {
			// The row is inflated with a null parent, so no layout params are taken from the list
			// here. Its views are looked up once and cached in the holder stored as the row's tag.
			row = mInflater.inflate(R.layout.new_parabrisas_row, null);
			holder = new ViewHolder();

			holder.image    		 = (ImageView) row.findViewById(R.id.parabrisas_image);
			holder.imgTop 			 = (ImageView) row.findViewById(R.id.imgTop);
			holder.imgBottom 		 = (ImageView) row.findViewById(R.id.imgBottom);
			holder.clientName 		 = (TextView) row.findViewById(R.id.parabrisas_title);
			holder.title    	     = (TextView)  row.findViewById(R.id.parabrisas_text); 
			holder.price    		 = (TextView)  row.findViewById(R.id.parabrisas_price);
			holder.layoutDetails 	 = (LinearLayout) row.findViewById(R.id.details);
			holder.layoutDescription = (LinearLayout) row.findViewById(R.id.description);
			holder.details			 = (TextView) row.findViewById(R.id.txt_details);
			holder.description		 = (TextView) row.findViewById(R.id.txt_description);
			holder.btnDetails 		 = (ImageButton) row.findViewById(R.id.btnDetails);
			holder.btnDescription 	 = (ImageButton) row.findViewById(R.id.btnDescripcion);
			holder.btnGo	  	 	 = (ImageButton) row.findViewById(R.id.btnIr);
			holder.btnCancel	  	 = (ImageButton) row.findViewById(R.id.btnCancelar);

			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Typefaces and scrolling are reapplied on every bind. ScrollingMovementMethod lets the
		// two text panels scroll inside themselves, and the touch listeners further down rely on
		// this.
		holder.clientName.setTypeface(AppManager.bold);
		holder.title.setTypeface(AppManager.light);
		holder.price.setTypeface(AppManager.bold);
		holder.description.setTypeface(AppManager.light);
		holder.details.setTypeface(AppManager.light);
		holder.description.setMovementMethod(new ScrollingMovementMethod());
		holder.details.setMovementMethod(new ScrollingMovementMethod());


		final CampaignDto c = getItem(position);
		holder.clientName.setText(c.get_ClientName());
		holder.title.setText(c.get_Title());
		// A null or empty price shows as an empty string.
		holder.price.setText(!TextUtils.isEmpty(c.get_Price()) ? c.get_Price() : "");
		holder.description.setText(c.get_Description());
		holder.details.setText(c.get_Details());
		ImageLoader.getInstance().displayImage(c.get_ImageUrl(), holder.image, GraphicsUtil.getOptionsVehicleGenericoDefault());

		// The go button is enabled and fully opaque only when the campaign has a non-empty URL.
		// Otherwise it is disabled and dimmed, so taps do not reach its handler. Below API 11 the
		// int overload of ImageView.setAlpha takes 0 to 255, so 255 is opaque and 30 is the dimmed
		// value.
		if (c.get_Url() != null && !c.get_Url().isEmpty()) {
			if (Build.VERSION.SDK_INT >= 11) {
				holder.btnGo.setAlpha(1.0f);
			} else {
				holder.btnGo.setAlpha(255);
			}
			holder.btnGo.setEnabled(true);
		} else {
			holder.btnGo.setEnabled(false);
			if (Build.VERSION.SDK_INT >= 11) {
				holder.btnGo.setAlpha(0.3f);
			} else {
				holder.btnGo.setAlpha(30);
			}
		}

		// A non-empty typology other than these three values uses the default top and bottom images.
		if (!TextUtils.isEmpty(c.get_CampaignTypology())) {
			if (c.get_CampaignTypology().equals("MY_CAMPAIGNS")) {
				holder.imgBottom.setImageResource(R.drawable.img_miscampanas_bottom);
				holder.imgTop.setImageResource(R.drawable.img_miscampanas_top);
			} else if (c.get_CampaignTypology().equals("BEST_OFFER")) {
				holder.imgBottom.setImageResource(R.drawable.img_best_offer_bottom);
				holder.imgTop.setImageResource(R.drawable.img_best_offer_top);
			} else if (c.get_CampaignTypology().equals("LANDING")) {
				holder.imgBottom.setImageResource(R.drawable.img_espacios_bottom);
				holder.imgTop.setImageResource(R.drawable.img_espacios_top);
			} else {
				holder.imgBottom.setImageResource(R.drawable.img_default_bottom);
				holder.imgTop.setImageResource(R.drawable.img_default_top);
			}
		} else {
			holder.imgBottom.setImageResource(R.drawable.img_default_bottom);
			holder.imgTop.setImageResource(R.drawable.img_default_top);
		}

		// CONFIGURAMOS LOS BOTONES
		if (c.isDescriptionShowing()) {
			holder.layoutDescription.setVisibility(View.VISIBLE);
			holder.btnDescription.setImageResource(R.drawable.btn_description_selected);
		} else {
			holder.layoutDescription.setVisibility(View.GONE);
			holder.btnDescription.setImageResource(R.drawable.parabrisas_descripcion_selector);
		}

		if (c.isDetailsShowing()) {
			holder.layoutDetails.setVisibility(View.VISIBLE);
			holder.btnDetails.setImageResource(R.drawable.btn_oferta_selected);
		} else {
			holder.layoutDetails.setVisibility(View.GONE);
			holder.btnDetails.setImageResource(R.drawable.parabrisas_oferta_selector);
		}

		// Keys 1 and 2 hold the campaign and the holder. The tag is replaced on every bind, so a
		// recycled button acts on the item the row shows now.
		final HashMap<Integer, Object> tagsDetails = new HashMap<Integer, Object>();
		tagsDetails.put(1, c);
		tagsDetails.put(2, holder);

		holder.btnDetails.setTag(tagsDetails);
		holder.btnDetails.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				HashMap<Integer, Object> tags           = (HashMap<Integer, Object>) v.getTag();
				final CampaignDto  campaignItem         = (CampaignDto) tags.get(1);
				final ViewHolder holder          	    = (ViewHolder) tags.get(2);

				// There are three cases, based on current visibility. If the description is open,
				// the view switches to details once the out-animation ends. If both panels are
				// closed, details open at once. If details are open, they close. The campaign
				// flags change immediately, before any animation ends, so a rebind during an
				// animation shows the final state.
				if (holder.layoutDescription.getVisibility() == View.VISIBLE) {

					holder.btnDetails.setImageResource(R.drawable.btn_oferta_selected);
					holder.btnDescription.setImageResource(R.drawable.parabrisas_descripcion_selector);
					campaignItem.setDescriptionShowing(false);
					campaignItem.setDetailsShowing(true);

					Animation anim = AnimationUtils.loadAnimation(ctxContext, R.anim.campaign_out);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The description is hidden and the details in-animation starts only
							// after the out-animation ends, so the two panels never animate at the
							// same time.
							holder.layoutDescription.setVisibility(View.GONE);
							Animation anim = AnimationUtils.loadAnimation(ctxContext, R.anim.campaign_in);
							holder.layoutDetails.startAnimation(anim);
							holder.layoutDetails.setVisibility(View.VISIBLE);
						}
					});
					holder.layoutDescription.startAnimation(anim);

					// Opening details logs postLogDiscount for this campaign. The closing branch
					// below logs nothing.
					NetUtil.postLogDiscount(campaignItem.get_CampaignId(), (RBParabrisasActivity)activity);
				} else if (holder.layoutDetails.getVisibility() == View.GONE) {

					holder.btnDetails.setImageResource(R.drawable.btn_oferta_selected);
					holder.btnDescription.setImageResource(R.drawable.parabrisas_descripcion_selector);
					campaignItem.setDescriptionShowing(false);
					campaignItem.setDetailsShowing(true);

					Animation anim = AnimationUtils.loadAnimation(ctxContext, R.anim.campaign_in);
					holder.layoutDetails.startAnimation(anim);
					holder.layoutDetails.setVisibility(View.VISIBLE);
					holder.layoutDescription.setVisibility(View.GONE);

					NetUtil.postLogDiscount(campaignItem.get_CampaignId(), (RBParabrisasActivity)activity);

				} else if (holder.layoutDetails.getVisibility() == View.VISIBLE) {

					// Both flags are cleared and both panels are hidden once the out-animation
					// ends.
					holder.btnDetails.setImageResource(R.drawable.parabrisas_oferta_selector);
					holder.btnDescription.setImageResource(R.drawable.parabrisas_descripcion_selector);
					campaignItem.setDescriptionShowing(false);
					campaignItem.setDetailsShowing(false);

					Animation anim = AnimationUtils.loadAnimation(ctxContext, R.anim.campaign_out);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							holder.layoutDetails.setVisibility(View.GONE);
							holder.layoutDescription.setVisibility(View.GONE);
						}
					});
					holder.layoutDetails.startAnimation(anim);
				}
			}
		});

		final HashMap<Integer, Object> tagsDescription = new HashMap<Integer, Object>();
		tagsDescription.put(1, c);
		tagsDescription.put(2, holder);

		holder.btnDescription.setTag(tagsDescription);
		holder.btnDescription.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				HashMap<Integer, Object> tags           = (HashMap<Integer, Object>) v.getTag();
				final CampaignDto  campaignItem 	    = (CampaignDto) tags.get(1);
				final ViewHolder holder          	    = (ViewHolder) tags.get(2);

				// Mirrors the details handler with the panels swapped. Opening the description
				// logs postLogDetails, and closing it logs nothing.
				if (holder.layoutDetails.getVisibility() == View.VISIBLE) {

					holder.btnDetails.setImageResource(R.drawable.parabrisas_oferta_selector);
					holder.btnDescription.setImageResource(R.drawable.btn_description_selected);
					campaignItem.setDescriptionShowing(true);
					campaignItem.setDetailsShowing(false);

					Animation anim = AnimationUtils.loadAnimation(ctxContext, R.anim.campaign_out);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							holder.layoutDetails.setVisibility(View.GONE);
							Animation anim = AnimationUtils.loadAnimation(ctxContext, R.anim.campaign_in);
							holder.layoutDescription.startAnimation(anim);
							holder.layoutDescription.setVisibility(View.VISIBLE);
						}
					});
					holder.layoutDetails.startAnimation(anim);

					NetUtil.postLogDetails(campaignItem.get_CampaignId(), (RBParabrisasActivity)activity);

				} else if (holder.layoutDescription.getVisibility() == View.GONE) {

					holder.btnDetails.setImageResource(R.drawable.parabrisas_oferta_selector);
					holder.btnDescription.setImageResource(R.drawable.btn_description_selected);
					campaignItem.setDescriptionShowing(true);
					campaignItem.setDetailsShowing(false);

					Animation anim = AnimationUtils.loadAnimation(ctxContext, R.anim.campaign_in);
					holder.layoutDescription.startAnimation(anim);
					holder.layoutDescription.setVisibility(View.VISIBLE);
					holder.layoutDetails.setVisibility(View.GONE);

					NetUtil.postLogDetails(campaignItem.get_CampaignId(), (RBParabrisasActivity)activity);

				} else if (holder.layoutDescription.getVisibility() == View.VISIBLE) {

					holder.btnDetails.setImageResource(R.drawable.parabrisas_oferta_selector);
					holder.btnDescription.setImageResource(R.drawable.parabrisas_descripcion_selector);
					campaignItem.setDescriptionShowing(false);
					campaignItem.setDetailsShowing(false);

					Animation anim = AnimationUtils.loadAnimation(ctxContext, R.anim.campaign_out);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							holder.layoutDetails.setVisibility(View.GONE);
							holder.layoutDescription.setVisibility(View.GONE);
						}
					});
					holder.layoutDescription.startAnimation(anim);
				}
			}
		});

		holder.btnCancel.setTag(c);
		holder.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CampaignDto camp = (CampaignDto) v.getTag();

				// Confirming parses the campaign's end date and stores the campaign id, with that
				// date in epoch milliseconds, as a HiddenCampaigns record. It then removes the
				// campaign from this adapter.
				dialog = Dialogs.newConfirmDialog(activity, 
						activity.getString(R.string.delete_campaign), 
						activity.getString(R.string.want_delete_campaign), 
						activity.getString(R.string.accept), 
						activity.getString(R.string.cancel), 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								HiddenCampaigns hiddenCamp = new HiddenCampaigns();
								// Month and AM/PM names are parsed in English whatever the device
								// locale is. An end date that does not fit this pattern goes to
								// the catch, which cancels the dialog without saving or removing
								// anything.
								SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.ENGLISH);
								Date d = null;
								try {
									d = sdf.parse(camp.get_EndDate());
								} catch (ParseException e) {
									e.printStackTrace();
									dialog.cancel();
									return;
								}

								// Date.getTime() gives the value in milliseconds, which is stored
								// as a decimal string.
								hiddenCamp.setEndDate(String.valueOf(d.getTime()));
								hiddenCamp.setCampaignId(camp.get_CampaignId().toString());
								Database.saveData(VehwayData.getDbWritable(AppManager.context), hiddenCamp);
								removeItem(camp);
								dialog.cancel();
							}
						}, 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}, false);
				dialog.show();
			}
		});

		holder.btnGo.setTag(c);
		holder.btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CampaignDto c = (CampaignDto) v.getTag();
				// The parameter string is built from the campaign's parameter list and the current
				// vehicle's main, extra and private data. It is appended to the URL directly, with
				// no separator added here.
				String parameters = CampaignDto.getParametersToString(c.get_ParametersToSend(), DataManager.sharedManager().getVehicleDto(), DataManager.sharedManager().getVehicleXtraDto(), DataManager.sharedManager().getVehiclePrivateDataDto());
				// The visit is logged before the view intent starts.
				NetUtil.postLogGoto(c.get_CampaignId(), (RBParabrisasActivity)activity);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (!c.get_Url().startsWith("http")) {
					// Check that URL starts with "http" or hyperlink won't work
					intent.setData(Uri.parse("http://" + c.get_Url() + parameters));
				} else
					intent.setData(Uri.parse(c.get_Url() + parameters));
				activity.startActivity(intent);
			}
		});


		((RBParabrisasActivity)activity).list.setTag(holder);
		((RBParabrisasActivity)activity).list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The list's tag holds the holder from the most recent bind, so a touch on the
				// list re-allows interception only for that row's text panels. Returning false
				// lets the list go on handling the touch as usual.
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.description.getParent().requestDisallowInterceptTouchEvent(false);
				holder.details.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		holder.description.setTag(holder);
		holder.description.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewHolder holder = (ViewHolder) v.getTag();
				// Stops the parents from intercepting while the finger is on the description, so
				// the text scrolls instead of the list. The next touch handled by the list's
				// listener allows interception again.
				holder.description.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		holder.details.setTag(holder);
		holder.details.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewHolder holder = (ViewHolder) v.getTag();
				// Same as for the description: the details text keeps the gesture for its own
				// scrolling.
				holder.details.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		holder.image.setTag(c);
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CampaignDto camp = (CampaignDto) v.getTag();
				// Only a campaign with an image URL opens the full-screen viewer, which receives
				// the URL under the "image" extra.
				if (!TextUtils.isEmpty(camp.get_ImageUrl())) {
					Intent intent = new Intent(activity, FullScreenImageActivity.class);
					intent.putExtra("image", camp.get_ImageUrl());
					activity.startActivity(intent);
				}
			}
		});

		return row;
	}

	/**
	 * Holds one row's views. They are looked up once at inflation and reused through the row's
	 * tag.
	 */
	public class ViewHolder {
		public ImageView image;
		public ImageView imgTop;
		public ImageView imgBottom;
		public TextView  clientName;
		public TextView  title;
		public TextView  price;
		public TextView  details;
		public TextView  description;
		public LinearLayout layoutDetails;
		public LinearLayout layoutDescription;
		public ImageButton btnDetails;
		public ImageButton btnDescription;
		public ImageButton btnGo;
		public ImageButton btnCancel;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Each campaign is appended to data and also passed to add(), which adds it to the base list
	 * and notifies observers once per item.
	 */
	public void addAllItems(ArrayList<CampaignDto> campaigns) {
		for (CampaignDto m : campaigns) {
			data.add(m);
			add(m);
		}
	}

	public void addItem(CampaignDto campaign) {
		// Appends to data only and does not call add(), so observers are not notified here.
		if (campaign != null) {
			data.add(campaign);
		}
	}

	public void addItems(ArrayList<CampaignDto> campaigns) {
		if (campaigns != null) {
			// Campaigns go to the front of data, which sets the displayed order. add() appends
			// them to the base list and notifies observers.
			data.addAll(0, campaigns);
			for (CampaignDto m : campaigns) {
				add(m);
			}
		}
	}

	public void removeItem(CampaignDto campaign) {
		// Removes the first element of data that equals the campaign. The base list is left
		// unchanged, so notifyDataSetChanged is what refreshes the rows.
		data.remove(campaign);
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		// Both lists are emptied so that getCount, which reads data, drops to zero.
		super.clear();
		data.clear();
	}
}
