/*
 * Declares seven integer error codes, 1001 through 1007, as interface constants.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

public interface RADErrorCode {
	int NetworkError = 1001;
	int NoAvailableAd = 1002;
	int NoCouponError = 1003;
	int DFPError = 1004;
	int NoLocationIdError = 1005;
	int AppCodeMissingError = 1006;
	int NotSupportOS = 1007;
}
