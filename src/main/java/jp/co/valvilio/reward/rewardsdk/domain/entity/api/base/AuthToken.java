/*
 * Holds a token string that is fixed at construction and exposed through getToken.
 */
package jp.co.valvilio.reward.rewardsdk.domain.entity.api.base;

public class AuthToken {

    private String token;

    public AuthToken(String token, String expires) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
