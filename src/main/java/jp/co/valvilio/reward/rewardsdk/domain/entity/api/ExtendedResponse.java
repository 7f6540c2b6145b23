package jp.co.valvilio.reward.rewardsdk.domain.entity.api;

import jp.co.valvilio.reward.rewardsdk.domain.entity.api.base.ApiResponse;

public class ExtendedResponse extends ApiResponse {
}
