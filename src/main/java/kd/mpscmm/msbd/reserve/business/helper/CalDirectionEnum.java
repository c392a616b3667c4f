/*
 * Enumerates four calculation-direction options, each pairing a multilingual label resource with a
 * stored code from "1" to "4". getValue returns the code, the instance getName loads the label
 * through ResManager by the constant's resource key, and the static getName(String) turns a code
 * into its label through the bridge. isInvalidVal treats a code that matches no constant as
 * invalid.
 */
package kd.mpscmm.msbd.reserve.business.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum CalDirectionEnum {

    CALENDDATE(new MultiLangEnumBridge("\u6309\u751f\u4ea7\u65e5\u8ba1\u7b97\u5230\u671f\u65e5", "CalDirectionEnum_1",
            "bd-sbd-common"), "1"),
    CALSTARTDATE(new MultiLangEnumBridge("\u6309\u5230\u671f\u65e5\u8ba1\u7b97\u751f\u4ea7\u65e5", "CalDirectionEnum_2",
            "bd-sbd-common"), "2"),
    CALBOTH(new MultiLangEnumBridge("\u76f8\u4e92\u8ba1\u7b97", "CalDirectionEnum_3",
            "bd-sbd-common"), "3"),
    CALNONE(new MultiLangEnumBridge("\u4e92\u4e0d\u8ba1\u7b97", "CalDirectionEnum_4",
            "bd-sbd-common"), "4");


    /**
     * Stored code, "1" to "4" in declaration order.
     */
    private String value;

    /**
     * Label resource read by the static code lookup.
     */
    private MultiLangEnumBridge bridge;

    private CalDirectionEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }


    private String getCalEndDateName() {
        return ResManager.loadKDString("\u6309\u751f\u4ea7\u65e5\u8ba1\u7b97\u5230\u671f\u65e5", "CalDirectionEnum_1",
                "bd-sbd-common");
    }


    private String getCalStartDateName() {
        return ResManager.loadKDString("\u6309\u5230\u671f\u65e5\u8ba1\u7b97\u751f\u4ea7\u65e5", "CalDirectionEnum_2",
                "bd-sbd-common");
    }


    private String getCalBothName() {
        return ResManager.loadKDString("\u76f8\u4e92\u8ba1\u7b97", "CalDirectionEnum_3",
                "bd-sbd-common");
    }


    private String getCalNoneName() {
        return ResManager.loadKDString("\u4e92\u4e0d\u8ba1\u7b97", "CalDirectionEnum_4",
                "bd-sbd-common");
    }


    /**
     * Each case loads the same resource key that the constant's bridge holds.
     */
    private String getEnumName() {
        switch (this) {
            case CALENDDATE:
                return getCalEndDateName();
            case CALSTARTDATE:
                return getCalStartDateName();
            case CALBOTH:
                return getCalBothName();
            case CALNONE:
                return getCalNoneName();
            default:
                return "";
        }
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        return getEnumName();
    }

    /**
     * Linear scan over the four constants: "3" gives CALBOTH's label, while "5" or null matches
     * nothing and returns null.
     */
    public static String getName(String value) {
        String name = null;
        for (CalDirectionEnum calDirection : CalDirectionEnum.values()) {
            if (calDirection.getValue().equals(value)) {
                name = calDirection.bridge.loadKDString();
                break;
            }
        }
        return name;
    }

    /**
     * Returns true when the value matches no calculation direction.
     */
    public static boolean isInvalidVal(String value) {
        return getName(value) == null;
    }
}
