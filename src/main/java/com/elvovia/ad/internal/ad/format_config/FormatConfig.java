package com.elvovia.ad.internal.ad.format_config;

/**
 * How an ad is shown in one {@link com.elvovia.ad.FiveAdFormat}.
 */
public final class FormatConfig {
}
