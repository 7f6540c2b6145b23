package com.elvovia.ad.internal.media_config;

/**
 * The media's config, carried by the contexts of the ads loaded under it.
 */
public final class MediaConfig {
}
