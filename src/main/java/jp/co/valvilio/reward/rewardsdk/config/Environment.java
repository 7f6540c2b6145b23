/*
 * Deployment targets named by the "environment" value in reward.properties.
 */
package jp.co.valvilio.reward.rewardsdk.config;

public enum Environment {
    LOCAL,
    STG,
    PRD
}
