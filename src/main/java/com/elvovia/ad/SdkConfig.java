package com.elvovia.ad;

/**
 * The SDK's settings, handed to the parts that download ad resources.
 */
public class SdkConfig {
}
