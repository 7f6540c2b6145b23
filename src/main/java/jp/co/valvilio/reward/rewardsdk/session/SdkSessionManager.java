/*
 * Process-wide holder of the session's active flag, session id and user id.
 */
package jp.co.valvilio.reward.rewardsdk.session;

/**
 * The state of the user's reward session.
 */
public class SdkSessionManager {

    private static final SdkSessionManager instance = new SdkSessionManager();

    private boolean active;
    private String sessionId;
    private String userId;

    public static SdkSessionManager getInstance() {
        return instance;
    }

    /**
     * All three values are replaced in one synchronized step, so code that locks the same instance
     * never sees a mix of old and new values.
     */
    public synchronized void updateState(boolean active, String sessionId, String userId) {
        this.active = active;
        this.sessionId = sessionId;
        this.userId = userId;
    }
}
