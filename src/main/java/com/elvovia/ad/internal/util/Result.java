package com.elvovia.ad.internal.util;

import com.elvovia.ad.internal.AdError;

/**
 * Either a value or the {@link AdError} that kept it from being made.
 */
public final class Result<T> {
    public final boolean isSuccess;
    public final T value;
    public final AdError error;

    /**
     * Private so only success and failure build it; callers check isSuccess, not value, because
     * success(null) is allowed.
     */
    private Result(boolean isSuccess, T value, AdError error) {
        this.isSuccess = isSuccess;
        this.value = value;
        this.error = error;
    }

    public static <T> Result<T> success(T value) {
        return new Result<>(true, value, null);
    }

    public static <T> Result<T> failure(AdError error) {
        return new Result<>(false, null, error);
    }
}
