/*
 * Lists the members of a group chat with a name filter and a swipe-to-reveal row. Two list fields
 * are kept: usuarios, the full list, and filtered, the rows shown. Both start as the same list
 * until a filter replaces filtered. When the current vehicle created the group, swiping a row of
 * another vehicle left slides its front panel aside to reveal a block/unblock button. That button
 * posts the change through NetUtil, flips the member's flag right away and records the member's
 * index. A short tap on another user's row opens that member's vehicle profile. The button handler
 * casts the hosting activity to RBInfoGrupoActivity to read the group key.
 */
package com.torderia.person2vehicle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.group.GroupChat;
import com.torderia.person2vehicle.data.model.group.GroupMember;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.activity.RBInfoGrupoActivity;
import com.torderia.person2vehicle.ui.activity.RBVehicleFullProfileActivity;

import java.util.ArrayList;

public class RBInfoGroupMembersListAdapter extends BaseAdapter implements Filterable{
	private ArrayList<GroupMember> usuarios, filtered;
	private Activity actividad;
	/**
	 * Holds the index in the full list of the member whose block state was last toggled by the
	 * button, and stays -1 until a toggle happens.
	 */
	public int memberPosition = -1;
	private GroupChat groupChat;

	public RBInfoGroupMembersListAdapter(Activity actividad) {
		// Passes null lists and a null group; the three-argument constructor is the one that
		// supplies them.
		this(actividad, null, null);
	}

	public RBInfoGroupMembersListAdapter(Activity actividad, ArrayList<GroupMember> contactos, GroupChat groupChat) {
		this.actividad = actividad;
		usuarios = contactos;
		// Both fields share one list at first, so clearing one in deleteItems clears the other
		// until a filter has run.
		filtered = contactos;
		this.groupChat = groupChat;
	}

	@Override
	public int getCount() {
		return filtered.size();
	}

	@Override
	public GroupMember getItem(int position) {
		return filtered.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position within the filtered rows.
		return position;
	}
	
	/**
	 * Searches the full list rather than the filtered one, and returns -1 when the member is
	 * absent.
	 */
	public int getItemPosition(GroupMember groupMember){
		return usuarios.indexOf(groupMember);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles convertView when one is given, so all per-row state below must be reset on
		// every bind.
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) actividad.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.info_group_row, null);
		}
		
		RelativeLayout front = (RelativeLayout)view.findViewById(R.id.front_groupMembers);
		// Closes any swipe left over from the member this recycled view showed before.
		front.setTranslationX(0);
		TextView name = (TextView) view.findViewById(R.id.user_name);
		TextView regCode = (TextView) view.findViewById(R.id.user_regcode);
		Button btnBlock = (Button) view.findViewById(R.id.btnUnblock);
		ImageView flecha = (ImageView) view.findViewById(R.id.contactDetails);
		
		name.setTypeface(AppManager.regular);
		regCode.setTypeface(AppManager.regular);

		final GroupMember item = getItem(position);

		// The detail arrow shows only when the current vehicle created the group and the row is
		// not the signed-in user.
		if(groupChat.get_CreatorVehicleKey().toString().equals(DataManager.sharedManager().getCurrentVehicleKey())
				&&!item.get_UserMemberKey().toString().equals(DataManager.sharedManager().getUserDto().get_UserId().toString())){
			flecha.setVisibility(View.VISIBLE);
		}else{
			flecha.setVisibility(View.INVISIBLE);
		}
		
		// A new listener is bound with the current member each time, so a recycled row acts on the
		// right person.
		front.setOnTouchListener(new SwipeLinearLayout(actividad, view, item));
		
		name.setText(item.get_UserMemberName());	
	    regCode.setText(item.get_VehicleMember().GetRegCode());

	    // The button is labelled with the action opposite to the current state: unblock for a
	    // blocked member, block otherwise.
	    if(item.get_IsBlocked()){
	    	btnBlock.setText(actividad.getString(R.string.unblocked));
	    }else{
	    	btnBlock.setText(actividad.getString(R.string.block));
	    }

	    btnBlock.setTag(item);
	    btnBlock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows a progress dialog, then sends the request with the activity's group key
				// parsed as a long and the activity itself as the NetUtil argument. The local flag
				// is flipped straight after the call, without waiting for a reply.
				DialogHelper.showProgressDialog(actividad, actividad.getString(R.string.saving),null, false);
				GroupMember member = (GroupMember)v.getTag();
				if(member.get_IsBlocked()){
					NetUtil.postGroupUnblockUser(Long.parseLong(((RBInfoGrupoActivity)actividad).chatGroupDB.get_groupKey()), member.get_UserMemberKey(), ((RBInfoGrupoActivity)actividad));					
					member.set_IsBlocked(false);
				}else{
					NetUtil.postGroupBlockUser(Long.parseLong(((RBInfoGrupoActivity)actividad).chatGroupDB.get_groupKey()), member.get_UserMemberKey(), ((RBInfoGrupoActivity)actividad));					
					member.set_IsBlocked(true);
				}
				memberPosition = getItemPosition(member);
			}
		});

		return view;
	}
	
	 public void deleteItems(){
	    	this.usuarios.clear();
	    	this.filtered.clear();
	    }
	 
	  @Override
	    public Filter getFilter() {
	        Filter filter = new Filter() {

	            @SuppressWarnings("unchecked")
	            @Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {
	            	// Swaps the visible rows, and an empty constraint restores the full list.
	            	filtered = (ArrayList<GroupMember>) results.values;
	                notifyDataSetChanged();
	            }

	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {
	                FilterResults results = new FilterResults();
	                ArrayList<GroupMember> FilteredArrList = new ArrayList<GroupMember>();
	                GroupMember item;
	                // A null or empty constraint returns the full list itself rather than a copy.
	                if (constraint == null || constraint.length() == 0) {
	                    results.values = usuarios;
	                    results.count = usuarios.size();
	                } else {
	                    for (int i = 0; i < usuarios.size(); i++) {
	                        item = usuarios.get(i);	                       
	                        // Matches by case-insensitive substring of the member name; for
	                        // example, "an" matches both "Ana" and "JUAN".
	                        if (item.get_UserMemberName().toLowerCase().contains(constraint.toString().toLowerCase())) {
	                        	FilteredArrList.add(item);
	                        }
	                    }
	                    results.values = FilteredArrList;
	                    results.count = FilteredArrList.size();
	                }
	                return results;
	            }
	        };
	        return filter;
	    }
	  
	  public class SwipeLinearLayout implements View.OnTouchListener{
			private Activity activity;
			private float downX, upX;
			static final String logTag = "ActivitySwipeDetector";
			/**
			 * Minimum horizontal travel, in the pixel units of MotionEvent.getX, for a touch to
			 * count as a swipe.
			 */
			static final int MIN_DISTANCE = 50;
			View view;
			GroupMember groupMember;

			public SwipeLinearLayout(Activity activity, View view, GroupMember groupMember){
				this.activity = activity;
				this.view = view;
				this.groupMember = groupMember;
			}

			@SuppressLint("NewApi")
			public void onRightToLeftSwipe(){
				// Only the group creator's vehicle can swipe, and never on its own row, compared
				// here by vehicle key.
				if(groupChat.get_CreatorVehicleKey().toString().equals(DataManager.sharedManager().getCurrentVehicleKey())
						&&!groupMember.get_VehicleMemberKey().toString().equals(DataManager.sharedManager().getCurrentVehicleKey())){
					Log.i(logTag, "RightToLeftSwipe!");
					Animation animationRightToLeft;
					animationRightToLeft = AnimationUtils.loadAnimation(activity,R.anim.right_to_left_out);
					animationRightToLeft.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {	
							RelativeLayout front = (RelativeLayout)view.findViewById(R.id.front_groupMembers);
							// The front panel is moved to its open offset when the animation
							// starts, because a view animation does not change the view's real
							// position.
							front.setTranslationX(-activity.getResources().getDimension(R.dimen.dp120));
						}					
						@Override
						public void onAnimationRepeat(Animation animation) {
						}						
						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});

					RelativeLayout front = (RelativeLayout)view.findViewById(R.id.front_groupMembers);
					// Opens the row only if it is currently closed.
					if(front.getTranslationX() ==0) front.startAnimation(animationRightToLeft);
				}
			}

			@SuppressLint("NewApi")
			public void onLeftToRightSwipe(){
				if(groupChat.get_CreatorVehicleKey().toString().equals(DataManager.sharedManager().getCurrentVehicleKey())
						&&!groupMember.get_VehicleMemberKey().toString().equals(DataManager.sharedManager().getCurrentVehicleKey())){
					Log.i(logTag, "LeftToRightSwipe!");
					Animation animationLeftoRight;
					animationLeftoRight = AnimationUtils.loadAnimation(activity,R.anim.left_to_right_in);
					animationLeftoRight.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							RelativeLayout front = (RelativeLayout)view.findViewById(R.id.front_groupMembers);
							front.setTranslationX(0);
						}					
						@Override
						public void onAnimationRepeat(Animation animation) {
						}						
						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});

					RelativeLayout front = (RelativeLayout)view.findViewById(R.id.front_groupMembers);
					// Closes the row only if it is currently open, that is, shifted to a negative
					// offset.
					if(front.getTranslationX() <0) front.startAnimation(animationLeftoRight);
				}
			}

			@Override
			public boolean onTouch(View view, MotionEvent event) {	
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downX = event.getX();
					// Consuming the down event is what lets this listener receive the matching up
					// event.
					return true;
				}
				case MotionEvent.ACTION_UP: {
					upX = event.getX();
					// A positive delta means the finger moved left. For example, down at 300 and
					// up at 200 gives 100, above 50, so it is a right-to-left swipe; down at 100
					// and up at 130 gives -30, which is within 50, so it counts as a tap.
					float deltaX = downX - upX;
					if (Math.abs(deltaX) > MIN_DISTANCE){
						if (deltaX < 0) { 
							onLeftToRightSwipe();
							return true; 
						}
						if (deltaX > 0) {
							onRightToLeftSwipe();
							return true; 
						}
						break;
					}else{
						// a short touch without swipe opens the member's vehicle profile
						if(!groupMember.get_UserMemberKey().toString().equals(DataManager.sharedManager().getUserDto().get_UserId().toString())){
							Intent i = new Intent(actividad, RBVehicleFullProfileActivity.class);

							i.putExtra("VehicleId", groupMember.get_VehicleMemberKey());
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							actividad.startActivity(i);
						}
					}
					return true; 
				}
				}
				// Move, cancel and other actions are not consumed.
				return false;
			}

		}
}
