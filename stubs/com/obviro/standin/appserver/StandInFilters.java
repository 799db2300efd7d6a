// Stand-in for the application server's filter queries: a filter's criteria tree and order applied to stored entities.
package com.obviro.standin.appserver;

import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.FilterAttributeCriteria;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterDateRelativeCriteria;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterRangeCriteria;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.transport.filter.FilterValueCriteria;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Whether an entity meets a criteria tree, and the order of entities by an attribute. Values are
 * compared in their own type: numbers as numbers, dates as times, booleans as booleans, anything
 * else as text (without regard to case unless the criteria is CASE_SENSITIVE); a severity, which
 * entities carry as its label, is filtered and ordered by its code too. A criteria the
 * stand-in cannot apply is refused with an IllegalArgumentException.
 */
final class StandInFilters
{
    /** The attribute name criteria use for an entity's own oid. */
    static final String OID_ATTRIBUTE = "OWOID";

    private static final String DATE_FORM = "yyyy-MM-dd HH:mm:ss";

    private StandInFilters()
    {
    }

    /**
     * @param now the time (ms) relative dates count from
     */
    static boolean matches(BeanEntity e, FilterCriteriaBase c, long now)
    {
        if (c == null)
            return true;
        boolean met;
        if (c instanceof FilterCriteriaGroup)
            met = matchesGroup(e, (FilterCriteriaGroup) c, now);
        else if (c instanceof FilterRangeCriteria)
            // its operator already says NOT_BETWEEN when the NOT flag is set
            return matchesRange(e, (FilterRangeCriteria<?>) c);
        else if (c instanceof FilterDateRelativeCriteria)
            met = matchesRelative(e, (FilterDateRelativeCriteria) c, now);
        else if (c instanceof FilterSetCriteria)
            met = matchesSet(e, (FilterSetCriteria<?>) c);
        else if (c instanceof FilterValueCriteria)
            met = matchesValue(e, (FilterValueCriteria<?>) c);
        else
            throw new IllegalArgumentException("Criteria of kind " + c.getType() + " are not served by the stand-in");
        return c.isPropertySet(FilterCriteriaProperty.NOT) ? !met : met;
    }

    private static boolean matchesGroup(BeanEntity e, FilterCriteriaGroup g, long now)
    {
        boolean any = g.getOperator() == FilterConcatOperator.OR;
        if (g.getCriteriaList().isEmpty())
            return true;
        for (FilterCriteriaBase c : g.getCriteriaList())
        {
            if (matches(e, c, now) == any)
                return any;
        }
        return !any;
    }

    private static boolean matchesRange(BeanEntity e, FilterRangeCriteria<?> c)
    {
        Object v = valueOf(e, attrName(c));
        boolean cs = c.isPropertySet(FilterCriteriaProperty.CASE_SENSITIVE);
        boolean between = v != null;
        if (between && c.getLowValue() != null)
        {
            int low = compare(v, c.getLowValue(), cs);
            between = c.isPropertySet(FilterCriteriaProperty.EXCLUDE_LOW_VALUE) ? low > 0 : low >= 0;
        }
        if (between && c.getHighValue() != null)
        {
            int high = compare(v, c.getHighValue(), cs);
            between = c.isPropertySet(FilterCriteriaProperty.EXCLUDE_HIGH_VALUE) ? high < 0 : high <= 0;
        }
        return c.getOperator() == FilterOperator.NOT_BETWEEN ? !between : between;
    }

    private static boolean matchesRelative(BeanEntity e, FilterDateRelativeCriteria c, long now)
    {
        Long time = millis(valueOf(e, attrName(c)));
        Calendar bound = Calendar.getInstance();
        bound.setTimeInMillis(now);
        boolean back = sign(c) < 0;
        int span = (back ? -1 : 1) * (int) c.getTimeSpan();
        switch (c.getTimeUnits())
        {
        // the codes of the time units the web tier stores with a span
        case 1: bound.add(Calendar.SECOND, span); break;
        case 2: bound.add(Calendar.MINUTE, span); break;
        case 3: bound.add(Calendar.HOUR_OF_DAY, span); break;
        case 4: bound.add(Calendar.DAY_OF_MONTH, span); break;
        case 5: bound.add(Calendar.DAY_OF_MONTH, span * 7); break;
        case 6: bound.add(Calendar.MONTH, span); break;
        case 7: bound.add(Calendar.YEAR, span); break;
        case 8: bound.add(Calendar.MONTH, span * 3); break;
        default:
            throw new IllegalArgumentException("No time unit of code " + c.getTimeUnits());
        }
        long b = bound.getTimeInMillis();
        boolean within = time != null && (back ? time >= b && time <= now : time >= now && time <= b);
        return c.getOperator() == FilterOperator.NOT_WITHIN_LAST ? !within : within;
    }

    private static int sign(FilterDateRelativeCriteria c)
    {
        FilterOperator op = c.getOperator();
        if (op == FilterOperator.WITHIN_LAST || op == FilterOperator.NOT_WITHIN_LAST)
            return -1;
        if (op == FilterOperator.WITHIN_NEXT)
            return 1;
        throw new IllegalArgumentException("The operator " + op + " does not apply to a relative date");
    }

    private static boolean matchesSet(BeanEntity e, FilterSetCriteria<?> c)
    {
        Object v = valueOf(e, attrName(c));
        boolean cs = c.isPropertySet(FilterCriteriaProperty.CASE_SENSITIVE);
        FilterOperator op = c.getOperator();
        if (op == FilterOperator.SPECIFIED || op == FilterOperator.NOT_SPECIFIED)
            return isEmpty(v) == (op == FilterOperator.NOT_SPECIFIED);
        boolean in = false;
        for (Object member : c.getValues())
        {
            if (equal(v, StandInEntityTypes.coded(attrName(c), member, true), cs))
            {
                in = true;
                break;
            }
        }
        if (op == FilterOperator.IN || op == FilterOperator.EQUAL)
            return in;
        if (op == FilterOperator.NOT_IN || op == FilterOperator.NOT_EQUAL)
            return !in;
        throw new IllegalArgumentException("The operator " + op + " does not apply to a set of values");
    }

    private static boolean matchesValue(BeanEntity e, FilterValueCriteria<?> c)
    {
        Object v = valueOf(e, attrName(c));
        Object x = StandInEntityTypes.coded(attrName(c), c.getValue(), true);
        boolean cs = c.isPropertySet(FilterCriteriaProperty.CASE_SENSITIVE);
        FilterOperator op = c.getOperator();
        if (op == null)
            throw new IllegalArgumentException("A criteria on " + attrName(c) + " has no operator");
        switch (op)
        {
        case EQUAL:
        case IN:
            return equal(v, x, cs);
        case NOT_EQUAL:
        case NOT_IN:
            return !equal(v, x, cs);
        case LT:
            return v != null && x != null && compare(v, x, cs) < 0;
        case LTE:
            return v != null && x != null && compare(v, x, cs) <= 0;
        case GT:
            return v != null && x != null && compare(v, x, cs) > 0;
        case GTE:
            return v != null && x != null && compare(v, x, cs) >= 0;
        case CONTAINS:
            // "*" in the text stands for any characters
            return v != null && Pattern.compile(".*" + Pattern.quote(fold(text(x), cs)).replace("*", "\\E.*\\Q") + ".*", Pattern.DOTALL).matcher(fold(text(v), cs)).matches();
        case DOES_NOT_CONTAIN:
            return v == null || !fold(text(v), cs).contains(fold(text(x), cs));
        case BEGINS_WITH:
            return v != null && fold(text(v), cs).startsWith(fold(text(x), cs));
        case DOES_NOT_BEGIN_WITH:
            return v == null || !fold(text(v), cs).startsWith(fold(text(x), cs));
        case ENDS_WITH:
            return v != null && fold(text(v), cs).endsWith(fold(text(x), cs));
        case DOES_NOT_END_WITH:
            return v == null || !fold(text(v), cs).endsWith(fold(text(x), cs));
        case LIKE:
            return v != null && like(text(x), cs).matcher(text(v)).matches();
        case NOT_LIKE:
            return v == null || !like(text(x), cs).matcher(text(v)).matches();
        case REGEX:
            return v != null && regex(c, text(x), cs).matcher(text(v)).find();
        case REGEX_NOT_MATCH:
            return v == null || !regex(c, text(x), cs).matcher(text(v)).find();
        case SPECIFIED:
            return !isEmpty(v);
        case NOT_SPECIFIED:
            return isEmpty(v);
        default:
            throw new IllegalArgumentException("The operator " + op + " does not apply to a single value");
        }
    }

    private static String attrName(FilterAttributeCriteria c)
    {
        if (c.getAttribute() == null || c.getAttribute().getAttrName() == null)
            throw new IllegalArgumentException("A criteria names no attribute");
        return c.getAttribute().getAttrName();
    }

    /**
     * The value of the attribute in its own type; the oid for {@link #OID_ATTRIBUTE}; null when the
     * entity has no value.
     */
    static Object valueOf(BeanEntity e, String attrName)
    {
        if (OID_ATTRIBUTE.equals(attrName))
            return e.getEntityID();
        BeanAttribute a = e.getAttribute(attrName);
        if (a == null)
            return null;
        return a.getTypedValue() != null ? a.getTypedValue() : a.getValue();
    }

    /**
     * Orders by the attribute (entities without a value last), then by oid.
     */
    static Comparator<BeanEntity> order(final String attrName, final boolean descending)
    {
        return new Comparator<BeanEntity>()
        {
            public int compare(BeanEntity a, BeanEntity b)
            {
                Object va = StandInEntityTypes.coded(attrName, valueOf(a, attrName), false);
                Object vb = StandInEntityTypes.coded(attrName, valueOf(b, attrName), false);
                int c;
                if (isEmpty(va) || isEmpty(vb))
                    c = isEmpty(va) == isEmpty(vb) ? 0 : isEmpty(va) ? 1 : -1;
                else
                    c = descending ? StandInFilters.compare(vb, va, false) : StandInFilters.compare(va, vb, false);
                return c != 0 ? c : String.valueOf(a.getEntityID()).compareTo(String.valueOf(b.getEntityID()));
            }
        };
    }

    private static boolean equal(Object v, Object x, boolean cs)
    {
        if (isEmpty(v) || isEmpty(x))
            return isEmpty(v) && isEmpty(x);
        return compare(v, x, cs) == 0;
    }

    /**
     * Compares two values that are not null, in the type they share.
     */
    static int compare(Object v, Object x, boolean cs)
    {
        if (v instanceof Date || x instanceof Date)
        {
            Long a = millis(v);
            Long b = millis(x);
            if (a != null && b != null)
                return a.compareTo(b);
        }
        else if (v instanceof Boolean || x instanceof Boolean)
        {
            return Boolean.valueOf(text(v).trim()).compareTo(Boolean.valueOf(text(x).trim()));
        }
        else
        {
            BigDecimal a = number(v);
            BigDecimal b = number(x);
            if (a != null && b != null)
                return a.compareTo(b);
        }
        return cs ? text(v).compareTo(text(x)) : text(v).compareToIgnoreCase(text(x));
    }

    private static boolean isEmpty(Object v)
    {
        return v == null || (v instanceof String && ((String) v).length() == 0)
            || (v instanceof Collection && ((Collection<?>) v).isEmpty());
    }

    private static String text(Object v)
    {
        if (v == null)
            return "";
        return v instanceof Date ? new SimpleDateFormat(DATE_FORM).format((Date) v) : v.toString();
    }

    private static String fold(String s, boolean cs)
    {
        return cs ? s : s.toLowerCase();
    }

    private static BigDecimal number(Object v)
    {
        if (v instanceof Number || v instanceof String)
        {
            try
            {
                return new BigDecimal(v.toString().trim());
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return null;
    }

    private static Long millis(Object v)
    {
        if (v instanceof Date)
            return ((Date) v).getTime();
        if (v instanceof Number)
            return ((Number) v).longValue();
        if (v instanceof String)
        {
            try
            {
                return new SimpleDateFormat(DATE_FORM).parse(((String) v).trim()).getTime();
            }
            catch (ParseException e)
            {
                BigDecimal n = number(v);
                return n != null ? n.longValue() : null;
            }
        }
        return null;
    }

    /**
     * A LIKE pattern: '%' stands for any text, '_' for any one character.
     */
    private static Pattern like(String pattern, boolean cs)
    {
        StringBuilder re = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char ch : pattern.toCharArray())
        {
            if (ch == '%' || ch == '_')
            {
                if (literal.length() > 0)
                    re.append(Pattern.quote(literal.toString()));
                literal.setLength(0);
                re.append(ch == '%' ? ".*" : ".");
            }
            else
            {
                literal.append(ch);
            }
        }
        if (literal.length() > 0)
            re.append(Pattern.quote(literal.toString()));
        return Pattern.compile(re.toString(), Pattern.DOTALL | (cs ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
    }

    private static Pattern regex(FilterCriteriaBase c, String pattern, boolean cs)
    {
        int flags = (cs ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
            | (c.isPropertySet(FilterCriteriaProperty.REGEX_MULTILINE) ? Pattern.MULTILINE : 0);
        try
        {
            return Pattern.compile(pattern, flags);
        }
        catch (RuntimeException e)
        {
            throw new IllegalArgumentException("Not a regular expression: " + pattern, e);
        }
    }
}
