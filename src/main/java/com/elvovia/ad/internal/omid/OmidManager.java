/*
 * Brings the OM SDK up through OmidApi calls and logs verifications that were skipped. activate
 * runs three steps in order: activation with the SDK context, an isActive check, then partner
 * creation with the partner name and SDK version. It stops at the first failure with a warning, so
 * state stays INACTIVE and partner stays null unless all three steps succeed. Only the last step
 * writes shared state, and it does so under stateLock.
 */
package com.elvovia.ad.internal.omid;

import android.content.Context;
import android.util.Log;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ad.third_party.VerificationConfig;
import com.elvovia.ad.internal.media_config.MediaConfigFlags;
import com.elvovia.ad.internal.util.Result;

/**
 * Activates the OM SDK and reports the verifications that could not be run.
 */
public final class OmidManager {
    private static final String TAG = "OmidManager";
    /**
     * Passed with the SDK version as the name and version of the partner made in activate.
     */
    public static final String PARTNER_NAME = "Linecorp1";

    /**
     * Why a verification was not run; the values are the reason codes of the verificationNotExecuted event.
     */
    public enum VerificationErrorReason {
        VERIFICATION_RESOURCE_REJECTED(1),
        VERIFICATION_NOT_SUPPORTED(2),
        ERROR_DURING_RESOURCE_LOAD(3);

        public final int value;

        VerificationErrorReason(int value) {
            this.value = value;
        }
    }

    public final Context sdkContext;
    public final MediaConfigFlags omidConfig;
    public final OmidJsStore omidJsStore;
    public final Object stateLock;
    /**
     * Written together with partner under stateLock, so readers should take the same lock to see
     * the two as a consistent pair.
     */
    public OmidState state; // guarded by stateLock
    /**
     * Typed as Object because OmidApi.partnerClass is the only handle on its class; stays null
     * until activate succeeds.
     */
    public Object partner;

    public OmidManager(Context sdkContext, MediaConfigFlags omidConfig, OmidJsStore omidJsStore) {
        this.sdkContext = sdkContext;
        this.omidConfig = omidConfig;
        this.omidJsStore = omidJsStore;
        this.stateLock = new Object();
        this.state = OmidState.INACTIVE;
        this.partner = null;
    }

    /**
     * Activates the OM SDK and makes the partner for this SDK's version; OMID is ACTIVE when both are done.
     */
    public void activate(String sdkVersion) {
        Result<?> activateResult = OmidApi.invoke(OmidApi.activateMethod, Void.class, null, sdkContext);
        if (!activateResult.isSuccess) {
            Log.w(TAG, "OMID activation failed: " + activateResult.error);
            return;
        }
        Result<Boolean> isActiveResult = OmidApi.invoke(OmidApi.isActiveMethod, Boolean.class, null);
        // A failed call and a false answer both end activation here, before any partner is made.
        if (!isActiveResult.isSuccess || !isActiveResult.value) {
            Log.w(TAG, "OMID is not active after activation");
            return;
        }
        Result<?> partnerResult = OmidApi.invoke(
                OmidApi.createPartnerMethod, OmidApi.partnerClass, null, PARTNER_NAME, sdkVersion);
        if (!partnerResult.isSuccess) {
            Log.w(TAG, "OMID partner creation failed: " + partnerResult.error);
            return;
        }
        // Partner and state are set together, so ACTIVE is never seen without a partner.
        synchronized (stateLock) {
            partner = partnerResult.value;
            state = OmidState.ACTIVE;
        }
    }

    public void reportVerificationFailure(
            VerificationErrorReason reason, VerificationConfig verificationConfig, AdError error) {
        // Only logs: ERROR_DURING_RESOURCE_LOAD, for example, shows as "reason 3
        // (ERROR_DURING_RESOURCE_LOAD)" with the verification's content URL and the error.
        Log.w(TAG, "OMID verification not executed, reason " + reason.value + " (" + reason.name()
                + ") for " + verificationConfig.contentUrl + ": " + error);
    }
}
