/*
 * Shows the current vehicle's campaigns in a list that a slide-in filter panel can narrow.
 * onCreate binds the views, then posts a 100 ms task on the list that builds the filter adapter
 * and starts the first load. A filter tap stores filterPosition, swaps the icon and label, hides
 * the panel and reloads. loadCampaigns opens a progress dialog and asks NetUtil for campaigns, and
 * the reply comes through CampaignCallback: onGetCampaignOK drops hidden campaigns and rebuilds
 * the list, onGetCampaignError shows the error, and both close the dialog. The panel animations
 * share isAnimating, so a tap on the filter bar is ignored while a slide runs.
 */
package com.torderia.person2vehicle.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.RBParabrisasAdapter;
import com.torderia.person2vehicle.adapter.RBParabrisasFiltroAdapter;
import com.torderia.person2vehicle.callback.CampaignCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.campaign.CampaignDto;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;

import java.util.ArrayList;

public class RBParabrisasActivity extends BaseFragmentActivity implements CampaignCallback {

    public ListView list;
    private RelativeLayout filtro;
    private LinearLayout layoutLista;
    private ListView listaFiltro;
    /**
     * Labels of the four filters shown in the filter list; index i pairs with arrFiltrosId[i], and
     * onItemClick compares the label text to choose the icon.
     */
    private String[] arrFiltros;
    private ImageView iconoFiltro;
    private TextView txtFiltro;
    private TextView empty;
    private RBParabrisasAdapter adapter;
    private RBParabrisasFiltroAdapter filtroAdapter;
    /**
     * True while the filter panel slides in or out; it is set before an animation starts and
     * cleared in that animation's onAnimationEnd.
     */
    private Boolean isAnimating = false;
    /**
     * Index into both filter arrays for the filter last chosen; it starts at 0, so the first load
     * uses the first entry.
     */
    private int filterPosition = 0;
    /**
     * Filter ids sent with the request, parallel to arrFiltros: choosing position 2 (the espacios
     * label) sends LANDING, and position 3 sends BEST_OFFER.
     */
    private String[] arrFiltrosId = {"", "MY_CAMPAIGNS", "LANDING", "BEST_OFFER"};
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.new_parabrisas);

        list = (ListView) findViewById(R.id.parabrisas_list);
        empty = (TextView) findViewById(R.id.empty_parabrisas);
        filtro = (RelativeLayout) findViewById(R.id.layoutFiltros);
        layoutLista = (LinearLayout) findViewById(R.id.panelListaFiltros);
        listaFiltro = (ListView) findViewById(R.id.listFiltros);
        iconoFiltro = (ImageView) findViewById(R.id.iconFiltro);
        txtFiltro = (TextView) findViewById(R.id.filtro);
        txtFiltro.setTypeface(AppManager.light);
        // Labels are read from resources in the same order as arrFiltrosId, because the two arrays
        // are matched only by index.
        String[] arr = {this.getString(R.string.todo), this.getString(R.string.mis_campanas), this.getString(R.string.espacios), this.getString(R.string.best_offers)};
        arrFiltros = arr.clone();
        setListeners();
        // Deferred 100 ms on the list's handler, so the filter adapter and the first campaign
        // request run after onCreate has returned.
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                //creamos el adaptador para la lista de filtros
                filtroAdapter = new RBParabrisasFiltroAdapter(RBParabrisasActivity.this, arrFiltros);
                //Añadimos el adaptador a la lista
                listaFiltro.setAdapter(filtroAdapter);
                //Cargar las campañas
                loadCampaigns();
                // Runs after loadCampaigns has sent the request; onGetCampaignOK later asks
                // VehwayData, campaign by campaign, whether each one is hidden.
                VehwayData.deleteCampaigns(RBParabrisasActivity.this);
            }
        }, 100);
    }

    private void setListeners(){
        listaFiltro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label text picks the icon below; a label that matches none of the four
                // leaves the previous icon in place.
                String filtro = arrFiltros[position];
                filterPosition = position;
                if (filtro.equals(RBParabrisasActivity.this.getString(R.string.todo))){
                    iconoFiltro.setImageResource(R.drawable.btn_filtro_todo);
                } else if (filtro.equals(RBParabrisasActivity.this.getString(R.string.mis_campanas))){
                    iconoFiltro.setImageResource(R.drawable.btn_filtro_miscampanas);
                } else if (filtro.equals(RBParabrisasActivity.this.getString(R.string.espacios))){
                    iconoFiltro.setImageResource(R.drawable.btn_filtro_espacios);
                } else if (filtro.equals(RBParabrisasActivity.this.getString(R.string.best_offers))){
                    iconoFiltro.setImageResource(R.drawable.btn_filtro_best_offers);
                }
                // Set before hideList so a tap on the filter bar during the slide-out is ignored;
                // hideList's onAnimationEnd clears it.
                isAnimating = true;
                hideList();
                txtFiltro.setText(filtro);
                loadCampaigns();
            }

        });
        filtro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a slide runs, so a show and a hide can't overlap; the
                // panel's current visibility decides the direction.
                if (!isAnimating){
                    isAnimating = true;
                    if (layoutLista.getVisibility() == View.GONE){
                        showList();
                    } else {
                        hideList();
                    }
                }
            }
        });
    }

    /**
     * Slides the panel out, and only when the animation ends sets it GONE and releases
     * isAnimating, so the panel stays drawn while it moves.
     */
    private void hideList() {
        Animation animIn = AnimationUtils.loadAnimation(this, R.anim.slide_out);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                layoutLista.setVisibility(View.GONE);
                isAnimating = false;
            }
        });
        layoutLista.startAnimation(animIn);
    }

    /**
     * Makes the panel VISIBLE before the slide-in starts so the animation can be seen, then clears
     * isAnimating when it ends.
     */
    private void showList() {
        layoutLista.setVisibility(View.VISIBLE);
        Animation animIn = AnimationUtils.loadAnimation(this, R.anim.slide_in);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }
        });
        layoutLista.startAnimation(animIn);
    }

    /**
     * Opens a progress dialog that only the two campaign callbacks close, then requests campaigns
     * for the vehicle key parsed as a long; a key that isn't numeric throws NumberFormatException.
     */
    private void loadCampaigns(){
        // Pedimos las campañas del vehículo actual con el filtro seleccionado
        DialogHelper.showProgressDialog(this, getString(R.string.loading), getString(R.string.loading), true);
        NetUtil.getCampaign(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), arrFiltrosId[filterPosition], this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void btnBack(View v){
        super.onBackPressed();
    }

	@Override
	public void onGetCampaignOK(ArrayList<CampaignDto> campaigns) {
		// Keeps the server's order and drops each campaign that VehwayData marks hidden by its id
		// string; for example, 5 returned with 2 hidden gives 3 rows.
		ArrayList<CampaignDto> myCampaigns = new ArrayList<CampaignDto>();
        for(CampaignDto camp : campaigns) {
            if (!VehwayData.isCampaignByIdHidden(RBParabrisasActivity.this, camp.get_CampaignId().toString()))
            	myCampaigns.add(camp);
        }
        
        // Each response gets a new adapter, which replaces the list contents rather than merging
        // with them.
        adapter = new RBParabrisasAdapter(RBParabrisasActivity.this, RBParabrisasActivity.this, myCampaigns);
        list.setAdapter(adapter);

        // The empty label follows the filtered count, so it also shows when every returned
        // campaign is hidden.
        if(myCampaigns.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
        
        DialogHelper.dismissProgressDialog(RBParabrisasActivity.this);
	}


	@Override
	public void onGetCampaignError(String error) {
		DialogHelper.dismissProgressDialog(RBParabrisasActivity.this);
        DialogHelper.showErrorDialog(RBParabrisasActivity.this, error);
	}

	/**
	 * The remaining CampaignCallback methods have no role on this screen and are left empty.
	 */
	@Override
	public void onGetPendingCampaignOK(Integer campaigns) {
	}

	@Override
	public void onGetPendingCampaignError(String error) {
	}


	@Override
	public void onGetLogDiscountOK() {
	}


	@Override
	public void onGetLogDiscountError(String error) {
	}


	@Override
	public void onGetLogDetailsOK() {
	}


	@Override
	public void onGetLogDetailsError(String error) {
	}


	@Override
	public void onGetLogGotoOK() {
	}


	@Override
	public void onGetLogGotoError(String error) {
	}

}
