/*
 * Receives campaign results as OK/error pairs: the campaign list, a pending count as an Integer,
 * and three log calls whose OK forms carry no data. Transport failures come through the inherited
 * FailureCallback methods.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.campaign.CampaignDto;

import java.util.ArrayList;

/**
 * Campaign group endpoint callbacks
 *
 */

public interface CampaignCallback extends FailureCallback {


  void onGetCampaignOK(ArrayList<CampaignDto> campaignList);

  void onGetCampaignError(String message);

  void onGetPendingCampaignOK(Integer count);

  void onGetPendingCampaignError(String message);

  void onGetLogDetailsOK();

  void onGetLogDetailsError(String message);

  void onGetLogDiscountOK();

  void onGetLogDiscountError(String message);

  void onGetLogGotoOK();

  void onGetLogGotoError(String message);
}
