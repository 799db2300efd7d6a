package com.obviro.transport.beans;

import com.obviro.transport.attributes.DataType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date attribute. Its text form, and the text of every date value, is written with
 * {@link #FORMAT_DATE} (DATE) or {@link #FORMAT_DATETIME} (DATETIME); the formats are kept one
 * per thread since date formats are not thread-safe.
 */
public class BeanDateAttribute extends BeanAttribute {

    private static final long serialVersionUID = 1L;

    public static final ThreadLocal<DateFormat> FORMAT_DATE = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    public static final ThreadLocal<DateFormat> FORMAT_DATETIME = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    public BeanDateAttribute() {
        // This constructor defaults to DATETIME.
        setType(DataType.DATETIME.value());
    }

    public BeanDateAttribute(String name, DataType type, Date value) {
        super(name, type, value);
    }

    static String format(DataType type, Date d) {
        // Every type other than DATE, null included, is written with the date-time form.
        return (type == DataType.DATE ? FORMAT_DATE : FORMAT_DATETIME).get().format(d);
    }

    /**
     * Reads a date written in the date-time form, the date form or as milliseconds; null when the
     * text is none of these.
     */
    static Date parse(DataType type, String text) {
        // A null text throws NullPointerException; toTyped checks for null before calling.
        String t = text.trim();
        // DATETIME tries the full form first and then the date form, so a bare date is still read,
        // as midnight in the default time zone.
        DateFormat[] forms = type == DataType.DATE ? new DateFormat[] { FORMAT_DATE.get() }
                : new DateFormat[] { FORMAT_DATETIME.get(), FORMAT_DATE.get() };
        for (DateFormat f : forms) {
            try {
                // DateFormat.parse(String) accepts a leading match and ignores any trailing text,
                // so the order of the forms matters.
                return f.parse(t);
            } catch (ParseException e) {
                // try the next form
            }
        }
        try {
            // Text that fits neither form but is all digits is read as milliseconds since the
            // epoch.
            return new Date(Long.parseLong(t));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
