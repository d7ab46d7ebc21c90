/*
 * Lists the user's blocked contacts in a swipe list, with a search box that filters by the typed
 * text. Each onResume clears the adapter and asks NetUtil for a fresh list, passing this activity
 * as the callback. The list then arrives in onBlockedUserListOK, which sorts it by alias and
 * builds a new adapter. Unblock results only dismiss the progress dialog and refresh or report.
 * The block and abuse callbacks do nothing here.
 */
package com.torderia.person2vehicle.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.RBBlockedUsersListAdapter;
import com.torderia.person2vehicle.callback.AbuseCallback;
import com.torderia.person2vehicle.components.swipelist.SwipeListView;
import com.torderia.person2vehicle.data.model.user.UserBlockDto;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RBUsuariosBloqueadosActivity extends BaseFragmentActivity implements AbuseCallback {	
	
	private EditText textBuscar;
	private SwipeListView usersList;
	private TextView empty;
	private ProgressBar progress;
	
	
	private RBBlockedUsersListAdapter adapter;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_blocked_users);
		
		Typeface typeFace =  Typeface.createFromAsset(getAssets(),"fonts/Roboto Regular.TTF");
		
		
		textBuscar = (EditText)findViewById(R.id.et_buscar_contacto);
		textBuscar.setTypeface(typeFace);
		textBuscar.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// The adapter exists only after the first list arrives, so text typed before then
				// is not filtered.
				if (adapter != null) {
					adapter.getFilter().filter(text);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		usersList = (SwipeListView)findViewById(R.id.lv_contactos);
		
		empty = (TextView) findViewById(R.id.empty);	
		
		progress = (ProgressBar) findViewById(R.id.loading);
		
		//get screen size
		Display display = getWindowManager().getDefaultDisplay();
		int width = 0;
		// API 14 and above read the size through getSize. Older devices use the deprecated
		// getWidth.
		if (Build.VERSION.SDK_INT > 13){
		    Point size = new Point();
		    display.getSize(size);
		    width = size.x;
		} else {
		    width = display.getWidth();  // deprecated
		}		
		
		// Leaves the swiped row showing the dp120 dimension. For example, a 1080 px wide screen
		// with dp120 equal to 360 px gives an offset of 720.
		usersList.setOffsetLeft(width - getResources().getDimension(R.dimen.dp120));
		
	}	
	
	public void btnBack(View v) {
        super.onBackPressed();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing old rows first keeps stale entries from showing while the reload is running.
		if(adapter != null){
			adapter.deleteItems();
			adapter.notifyDataSetChanged();			
		}
		progress.setVisibility(View.VISIBLE);
		NetUtil.getUsersBlocked(this);
	}
	
	@Override
	public void onBlockOK() {
	}
	
	@Override
	public void onBlockError(String error) {
	}
	
	@Override
	public void onUnblockOK() {
		DialogHelper.dismissProgressDialog(RBUsuariosBloqueadosActivity.this);
		Toast.makeText(RBUsuariosBloqueadosActivity.this, getString(R.string.user_unblocked), Toast.LENGTH_SHORT).show();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onUnblockError(String error) {
		DialogHelper.dismissProgressDialog(RBUsuariosBloqueadosActivity.this);
		DialogHelper.showErrorDialog(RBUsuariosBloqueadosActivity.this, error);
	}
	
	@Override
	public void onReportAbuseOK() {
	}
	
	@Override
	public void onReportAbuseError(String error) {
	}
	
	
			
	@Override
	public void onBlockedUserListOK(ArrayList<UserBlockDto> listaBloqueados) {
		// The spinner is hidden before the branch, so it disappears whether or not the list is
		// empty.
		progress.setVisibility(View.GONE);
		
		if((listaBloqueados != null)&&(listaBloqueados.size() > 0)) {				
			Collections.sort(listaBloqueados, new Comparator<UserBlockDto>() {
				@Override
				public int compare(UserBlockDto obj1, UserBlockDto obj2) {
					// Sorts by alias without regard to case, so "bob" comes before "Carl".
					return obj1.get_BlockedUser().get_Alias().compareToIgnoreCase(obj2.get_BlockedUser().get_Alias());
				}
			});
			
			// A new adapter is built on every successful load, and the search filter uses this one
			// from then on.
			adapter = new RBBlockedUsersListAdapter(RBUsuariosBloqueadosActivity.this, listaBloqueados);
			usersList.setAdapter(adapter);	
			empty.setVisibility(View.GONE);
		}
		else {
			//adaptador vacío
			empty.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onBlockedUserListError(String error) {
		progress.setVisibility(View.GONE);
		DialogHelper.showErrorDialog(RBUsuariosBloqueadosActivity.this, error);
		
	}
	
}
