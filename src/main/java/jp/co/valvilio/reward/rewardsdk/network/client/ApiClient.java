package jp.co.valvilio.reward.rewardsdk.network.client;

public abstract class ApiClient {
    /** Id that the client's listeners receive its answers under*/
    private final String requestId;

    /**
     * RewardApiClient passes its URL here, so listeners receive the URL as the id.
     */
    public ApiClient(final String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * <p>Handle Error callback</p>
     * @param statusCode
     * @param message
     */
    public abstract void handleError(int statusCode, String message);
}
