package com.elvovia.ad.internal.util;

/**
 * Hands the SDK's work to its threads; the context factory carries it for the contexts it makes.
 */
public final class Dispatcher {
}
