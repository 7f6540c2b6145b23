/*
 * Extends ApiResponse with ad fields: a numeric ad type, a size string, an ad URL and a map of ad
 * parameters, all stored without validation.
 */
package jp.co.valvilio.reward.rewardsdk.domain.entity.api;

import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.domain.entity.api.base.ApiResponse;

public class ExtendedResponse extends ApiResponse {

    private int adType;
    private String size;
    private String adUrl;
    /**
     * This is null until setAdParams is called; the map passed in is kept by reference, so later
     * changes by the caller show through getAdParams.
     */
    private Map<String, String> adParams;

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdParams(Map<String, String> adParams) {
        this.adParams = adParams;
    }

    public Map<String, String> getAdParams() {
        return adParams;
    }
}
