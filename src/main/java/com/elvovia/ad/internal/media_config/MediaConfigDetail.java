package com.elvovia.ad.internal.media_config;

/**
 * The details of the media's config, carried by the contexts of the ads loaded under it.
 */
public final class MediaConfigDetail {
}
