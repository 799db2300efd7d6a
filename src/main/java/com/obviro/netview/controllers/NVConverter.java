/*
 * Hands out the value converters used in EL expressions, one per ELValueConverter.Type, each
 * created on its first request and reused afterwards. getEL builds the EL text that reaches a
 * converter: getMethod turns the type into the bean property name of the matching getter, so the
 * expression indexes that converter with the given value expression.
 */
package com.obviro.netview.controllers;

import com.obviro.netview.controllers.support.ELValueConverter;
import com.obviro.netview.controllers.support.ELValueConverter.Type;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;

@Controller(name="nvConverter", scope=Scope.APPLICATION, startup=false)
public class NVConverter {
    /**
     * Each field caches the instance its getter creates; a null field means that getter has not
     * been called yet.
     */
    ELValueConverter dateFmt;
    ELValueConverter dateTimeFmt;
    ELValueConverter dateLicFmt;
    ELValueConverter strFmt;
    ELValueConverter iconFmt;
    ELValueConverter byteFmt;
    ELValueConverter bitFmt;
    ELValueConverter enumFmt;
    ELValueConverter plainDecFmt;
    ELValueConverter domainFmt;

    /**
     * For example getEL("row.created", Type.STANDARD_DATE) gives
     * #{nvConverter.dateFormat[row.created]}; the prefix is the name in this class's Controller
     * annotation, so the two must stay in step.
     */
    public static String getEL(String valueEL, ELValueConverter.Type type) {
        return String.format("#{%s.%s[%s]}", "nvConverter", getMethod(type), valueEL);
    }

    
    /**
     * Every getter below follows this pattern: test the field, create the converter through
     * getInstance when null, then return the cached one.
     */
    public ELValueConverter getDateFormat() {
        if(dateFmt == null)
            dateFmt = ELValueConverter.getInstance(Type.STANDARD_DATE);
        return dateFmt;
    }

    public ELValueConverter getDateTimeFormat() {
        if(dateTimeFmt == null)
            dateTimeFmt = ELValueConverter.getInstance(Type.STANDARD_DATE_TIME);
        return dateTimeFmt;
    }

    public ELValueConverter getDateLicenseFormat() {
        if(dateLicFmt == null)
            dateLicFmt = ELValueConverter.getInstance(Type.LICENSE_DATE);
        return dateLicFmt;
    }

    public ELValueConverter getByteFormat() {
        if(byteFmt == null)
            byteFmt = ELValueConverter.getInstance(Type.LONG_BYTES_TO_DISPLAY_STR);
        return byteFmt;
    }

    public ELValueConverter getBitFormat() {
        if(bitFmt == null)
            bitFmt = ELValueConverter.getInstance(Type.LONG_BITS_TO_DISPLAY);
        return bitFmt;
    }
    
    public ELValueConverter getStringFormat() {
        if(strFmt == null)
            strFmt = ELValueConverter.getInstance(Type.VALUE_TO_STRING);
        return strFmt;
    }

    public ELValueConverter getDomainFormat() {
        if(domainFmt == null)
            domainFmt = ELValueConverter.getInstance(Type.DOMAIN_TO_ORG);
        return domainFmt;
    }
    
    public ELValueConverter getIcon() {
        if(iconFmt == null)
            iconFmt = ELValueConverter.getInstance(Type.ICON_OVERRIDE);
        return iconFmt;
    }

    public ELValueConverter getEnumFormat() {
        if(enumFmt == null)
            enumFmt = ELValueConverter.getInstance(Type.ENUM_TO_DISPLAY_STRING);
        return enumFmt;
    }

    public ELValueConverter getPlainDecimalFormat() {
        if(plainDecFmt == null)
            plainDecFmt = ELValueConverter.getInstance(Type.PLAIN_DECIMAL);
        return plainDecFmt;
    }
 

    /**
     * Each returned name is a getter name without get and with a lowercase first letter, so
     * renaming a getter means changing its case here too, or the EL built by getEL will not
     * resolve.
     */
    private static String getMethod(ELValueConverter.Type type) {
         switch(type) {
         case STANDARD_DATE:
             return "dateFormat";
         case STANDARD_DATE_TIME:
             return "dateTimeFormat";
         case LICENSE_DATE:
             return "dateLicenseFormat";
         case ICON_OVERRIDE:
             return "icon";
         case LONG_BYTES_TO_DISPLAY_STR:
             return "byteFormat";
         case LONG_BITS_TO_DISPLAY:
             return "bitFormat";
         case ENUM_TO_DISPLAY_STRING:
             return "enumFormat";
         case DOMAIN_TO_ORG:
             return "domainFormat";
         case PLAIN_DECIMAL:
             return "plainDecimalFormat";
         // VALUE_TO_STRING and any type without its own case fall back to the string converter.
         default:
             return "stringFormat";
         }
    }
}
