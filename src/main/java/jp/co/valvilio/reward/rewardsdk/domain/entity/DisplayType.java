/*
 * Lists the notification display modes, each paired with a wire string that fromValue maps back to
 * its constant.
 */
package jp.co.valvilio.reward.rewardsdk.domain.entity;

public enum DisplayType {

    MODAL("MODAL"),
    BANNER("BANNER"),
    /**
     * The wire string here is "NONE", not the constant's name.
     */
    NODISPLAY("NONE"),
    CUSTOM("CUSTOM");

    final String value;

    DisplayType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans values() in order and returns null for unknown or null input; for example,
     * fromValue("NODISPLAY") yields null.
     */
    public static DisplayType fromValue(String value) {
        for (DisplayType displayType : DisplayType.values()) {
            if(displayType.getValue().equals(value)) {
                return displayType;
            }
        }
        return null;
    }
}
