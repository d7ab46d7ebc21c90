package com.torderia.person2vehicle.db;

/**
 * Clase Data base que controla las campañas que han sido ocultadas o no aceptadas por el usuario.
 */
public class HiddenCampaigns {

    /**
     * Both values are kept as plain text; endDate is never parsed in this class.
     */
    public String campaignId;
    public String endDate;

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
