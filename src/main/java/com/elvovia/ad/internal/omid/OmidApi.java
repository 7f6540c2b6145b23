/*
 * A static initializer looks up the OM SDK's classes, factory methods and enum constants by name
 * under one package and stores them in public static fields; isAvailable records whether every
 * lookup succeeded. invoke calls any of those methods and turns a null method, a thrown exception
 * or a wrong return type into a failed Result, so callers get no exception.
 * createAdSessionConfiguration follows that pattern for a static factory. The fields are set in
 * order, so a failure partway leaves the earlier fields filled and the later ones null, and invoke
 * reports a null method as OMID_SDK_NOT_FOUND.
 */
package com.elvovia.ad.internal.omid;

import android.content.Context;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.DetailedErrorCode;
import com.elvovia.ad.internal.util.Result;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;

/**
 * Reaches the OM SDK by reflection, so that the SDK runs in apps that do not bring it.
 */
public final class OmidApi {
    /**
     * Every OM SDK class is looked up under this package name, so the lookups succeed only when
     * the app bundles the SDK under exactly this name.
     */
    private static final String OMID_PACKAGE = "com.iab.omid.library.linecorp1";

    /**
     * Set true only after every class, method and enum lookup in the static block has succeeded;
     * set false when any of them throws one of the caught exceptions.
     */
    public static boolean isAvailable;

    public static Class<?> omidClass;
    public static Class<?> partnerClass;
    public static Class<?> verificationScriptResourceClass;
    public static Class<?> adSessionContextClass;
    public static Class<?> adSessionConfigurationClass;
    public static Class<?> adSessionClass;
    public static Class<?> adEventsClass;
    public static Class<?> mediaEventsClass;

    public static Method activateMethod;
    public static Method isActiveMethod;
    public static Method getVersionMethod;
    public static Method createPartnerMethod;
    public static Method createVerificationResourceWithParametersMethod;
    public static Method createVerificationResourceWithoutParametersMethod;
    public static Method createNativeAdSessionContextMethod;
    public static Method createAdSessionConfigurationMethod;
    public static Method createAdSessionMethod;
    public static Method createAdEventsMethod;
    public static Method createMediaEventsMethod;

    /**
     * Enum constants of the OM SDK, held as Object so that they can be passed to the reflective
     * methods without compile-time types.
     */
    public static Object creativeTypeVideo;
    public static Object creativeTypeDisplay;
    public static Object impressionTypeOnePixel;
    public static Object impressionTypeViewable;
    public static Object impressionTypeOther;
    public static Object ownerNative;
    public static Object ownerNone;

    static {
        // Order matters here: the methods are looked up on classes found above and the enum values
        // need their classes, so a missing class stops every lookup after it.
        try {
            omidClass = Class.forName(OMID_PACKAGE + ".Omid");
            partnerClass = Class.forName(OMID_PACKAGE + ".adsession.Partner");
            verificationScriptResourceClass = Class.forName(OMID_PACKAGE + ".adsession.VerificationScriptResource");
            adSessionContextClass = Class.forName(OMID_PACKAGE + ".adsession.AdSessionContext");
            adSessionConfigurationClass = Class.forName(OMID_PACKAGE + ".adsession.AdSessionConfiguration");
            adSessionClass = Class.forName(OMID_PACKAGE + ".adsession.AdSession");
            adEventsClass = Class.forName(OMID_PACKAGE + ".adsession.AdEvents");
            mediaEventsClass = Class.forName(OMID_PACKAGE + ".adsession.media.MediaEvents");
            Class<?> creativeTypeClass = Class.forName(OMID_PACKAGE + ".adsession.CreativeType");
            Class<?> impressionTypeClass = Class.forName(OMID_PACKAGE + ".adsession.ImpressionType");
            Class<?> ownerClass = Class.forName(OMID_PACKAGE + ".adsession.Owner");

            activateMethod = omidClass.getMethod("activate", Context.class);
            isActiveMethod = omidClass.getMethod("isActive");
            getVersionMethod = omidClass.getMethod("getVersion");
            createPartnerMethod = partnerClass.getMethod("createPartner", String.class, String.class);
            // There are two verification-script factories: one takes a String, a URL and a String,
            // and the other takes only a URL.
            createVerificationResourceWithParametersMethod = verificationScriptResourceClass.getMethod(
                    "createVerificationScriptResourceWithParameters", String.class, URL.class, String.class);
            createVerificationResourceWithoutParametersMethod = verificationScriptResourceClass.getMethod(
                    "createVerificationScriptResourceWithoutParameters", URL.class);
            createNativeAdSessionContextMethod = adSessionContextClass.getMethod("createNativeAdSessionContext",
                    partnerClass, String.class, List.class, String.class, String.class);
            createAdSessionConfigurationMethod = adSessionConfigurationClass.getMethod("createAdSessionConfiguration",
                    creativeTypeClass, impressionTypeClass, ownerClass, ownerClass, boolean.class);
            createAdSessionMethod = adSessionClass.getMethod("createAdSession",
                    adSessionConfigurationClass, adSessionContextClass);
            createAdEventsMethod = adEventsClass.getMethod("createAdEvents", adSessionClass);
            createMediaEventsMethod = mediaEventsClass.getMethod("createMediaEvents", adSessionClass);

            creativeTypeVideo = enumValue(creativeTypeClass, "VIDEO");
            creativeTypeDisplay = enumValue(creativeTypeClass, "NATIVE_DISPLAY");
            impressionTypeOnePixel = enumValue(impressionTypeClass, "ONE_PIXEL");
            impressionTypeViewable = enumValue(impressionTypeClass, "VIEWABLE");
            impressionTypeOther = enumValue(impressionTypeClass, "OTHER");
            ownerNative = enumValue(ownerClass, "NATIVE");
            ownerNone = enumValue(ownerClass, "NONE");
            isAvailable = true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException exception) {
            isAvailable = false;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> enumClass, String name) {
        // The raw cast lets Enum.valueOf run on a class that is known only at runtime.
        return Enum.valueOf((Class<? extends Enum>) enumClass, name);
    }

    /**
     * Calls the OM SDK's method and gives what it returns as a {@code resultClass}, or the error.
     */
    public static <T> Result<T> invoke(Method method, Class<T> resultClass, Object target, Object... args) {
        // A null method means the static lookup stopped before reaching it, so the SDK is reported
        // as not found.
        if (method == null) {
            return Result.failure(new AdError(DetailedErrorCode.OMID_SDK_NOT_FOUND));
        }
        try {
            // cast throws ClassCastException on a wrong return type, which is caught below; a null
            // return passes the cast and gives a success holding null.
            return Result.success(resultClass.cast(method.invoke(target, args)));
        } catch (InvocationTargetException exception) {
            // Unwraps the reflection wrapper so that the error carries what the OM SDK itself
            // threw.
            return Result.failure(new AdError(DetailedErrorCode.OMID_SDK_CALL_FAILED, exception.getCause()));
        } catch (IllegalAccessException | IllegalArgumentException | ClassCastException exception) {
            return Result.failure(new AdError(DetailedErrorCode.OMID_SDK_CALL_FAILED, exception));
        }
    }

    public static Result<?> createAdSessionConfiguration(
            Object creativeType, Object impressionType, Object impressionOwner, Object mediaEventsOwner,
            boolean isolateVerificationScripts) {
        // This is a static factory, so the target is null; the boolean is boxed into the varargs
        // and unboxed by reflection. The return type is Result<?> because the configuration class
        // is known only at runtime.
        return invoke(createAdSessionConfigurationMethod, adSessionConfigurationClass, null,
                creativeType, impressionType, impressionOwner, mediaEventsOwner, isolateVerificationScripts);
    }
}
