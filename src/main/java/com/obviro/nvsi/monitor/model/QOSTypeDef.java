package com.obviro.nvsi.monitor.model;

import java.util.Collections;
import java.util.List;

/**
 * The kinds of class-based QOS object a QOS monitor collects. The type code is the suffix of the
 * QOS monitor type's id; the type value is the object type number on the device; the attribute
 * names are those a configuration can filter the objects by.
 */
public enum QOSTypeDef
{
    POLICYMAP(1, "01"),
    CLASSMAP(2, "02"),
    MATCHSTATEMENT(3, "03"),
    QUEUEING(4, "04"),
    RANDOMDETECT(5, "05"),
    TRAFFICSHAPING(6, "06"),
    POLICE(7, "07"),
    SET(8, "08"),
    COMPRESSION(9, "09"),
    /**
     * No constant has type value 10, so the codes jump from "09" to "11". Codes keep the leading
     * zero.
     */
    ACCOUNT(11, "11");

    private final int typeValue;
    private final String typeCode;

    private QOSTypeDef(int typeValue, String typeCode)
    {
        this.typeValue = typeValue;
        this.typeCode = typeCode;
    }

    public int getTypeValue()
    {
        return typeValue;
    }

    public String getTypeCode()
    {
        return typeCode;
    }

    public List<String> getAttrNames()
    {
        // Every type gives the same single name. The list is immutable, so adding to it throws.
        return Collections.singletonList("Name");
    }

    /**
     * The type of the code, or null.
     */
    public static QOSTypeDef getTypeForCode(String typeCode)
    {
        for (QOSTypeDef type : values())
        {
            // Equals is called on the constant's code, so a null code gives null rather than
            // throwing. Matching is exact: "1" finds nothing, only "01" does.
            if (type.typeCode.equals(typeCode))
            {
                return type;
            }
        }
        return null;
    }
}
