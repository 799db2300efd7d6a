/*
 * Turns filter criteria into readable, localized text for display. getDisplayString is the entry
 * point: it switches on the criteria kind and asks getOperatorViewName for the operator label that
 * fits the attribute's data type. It renders values in one of three ways: directly, through the
 * attribute's valid-value map in the supplied BeanInfo, or by resolving referenced entity keys to
 * names in getRefValueNames. Operator labels come from a message bundle loaded once per instance,
 * under the RC_INVENTORY category, and getName supplies the fallback label when no data-type table
 * matches. Callers reach the shared instance through getInstance.
 */
package com.obviro.netview.ui.component.rc.filter.domain;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterDateRelativeCriteria;
import com.obviro.transport.filter.FilterMembershipCriteria;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterRangeCriteria;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class MessageHelper
{
    /**
     * Category passed with every numeric message id looked up in msg, so all operator labels come
     * from this one category of the bundle.
     */
    static final String MSG_CAT = "RC_INVENTORY";
    
    /**
     * Message ids used for the equal and not-equal labels of data type code 7 only; they are
     * looked up in the same category as the other ids.
     */
    public static final int BOOLEAN_EQUAL = 4001;
    public static final int BOOLEAN_NOT_EQUAL = 4002;
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static MessageHelper instance;
    
    /**
     * Loaded once when the instance is built; every operator label in getOperatorViewName and
     * getName is read from it.
     */
    IMessages msg = MessageFactory.load("localization.eqmgr_messages");
    
    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * because the constructor is private, this is the only way to obtain one.
     */
    public static final MessageHelper getInstance()
    {
        if (instance == null)
        {
            instance = new MessageHelper();
        }
        
        return instance;
    }

    
    private MessageHelper()
    {
       
    }
        

    /**
     * Builds one line of text for a single criteria object, usually attribute name, operator label
     * and value text joined by spaces. Any exception thrown while building is printed and
     * swallowed; examples are a null criteria, a null beanInfo where one is needed, or a cast
     * failure in getRefValueNames. Because criteriaStr is assigned only at the end of each case,
     * the result is then the empty string. Criteria types without a case also give "".
     */
    public String getDisplayString(FilterCriteriaBase criteria, BeanInfo beanInfo)
    {
        String criteriaStr = "";
        
        try
        {
            switch(criteria.getType())
            {                
                case GROUP_CRITERIA:
                    FilterCriteriaGroup gc = (FilterCriteriaGroup)criteria;
                    // A group renders as the operator's own description followed by the localized
                    // and/or word; only AND picks the "and" key, and any other operator gets the
                    // "or" key.
                    criteriaStr = gc.getOperator().getDescription() + " " + 
                        ((gc.getOperator() == FilterConcatOperator.AND) ?
                            MessageFactory.get("filter.criteriagroup.and") : 
                            MessageFactory.get("filter.criteriagroup.or"));
                    break;
           
                case DATE_RELATIVE_CRITERIA:
                    FilterDateRelativeCriteria dc = (FilterDateRelativeCriteria)criteria;
                    String operStr = getOperatorViewName(dc.getAttribute().getType(), dc.getOperator() );
                    // The unit label key is built from the criteria's time units, so each unit
                    // needs its own "filter.date.relative.type." entry in the message bundle.
                    String units = MessageFactory.get("filter.date.relative.type." + dc.getTimeUnits());
                    // The %d conversion needs an integral time span; for example, a span of 7
                    // gives "<name> <operator> 7 <units>". A span of another type throws
                    // IllegalFormatConversionException, which the catch below turns into "".
                    criteriaStr = String.format("%s %s %d %s", dc.getAttribute().getName(), operStr, 
                                                dc.getTimeSpan(), units);
                    break;
                
                case RANGE_CRITERIA:
                    FilterRangeCriteria<?> rc = (FilterRangeCriteria<?>)criteria;
                    // The "from" and "to" words are not localized, and the bounds are appended by
                    // string concatenation, so a null bound appears as "null".
                    criteriaStr = rc.getAttribute().getName() + " from " + rc.getLowValue() + " to " + rc.getHighValue();
                    break;
                    
                case REFERENCE_CRITERIA:
                    FilterReferenceCriteria<?> refc = (FilterReferenceCriteria<?>)criteria;
                    operStr = getOperatorViewName(refc.getAttribute().getType(), refc.getOperator() );
                    String entityType = refc.getEntityType();
                    // Reference values are keys, not names; getRefValueNames looks each one up for
                    // the entity type the criteria names.
                    criteriaStr = refc.getAttribute().getName() + " " + operStr + " " +
                            getRefValueNames(entityType, refc.getValues());
                    break;
                    
                case SET_CRITERIA:
                    FilterSetCriteria<?> sc = (FilterSetCriteria<?>)criteria;
                    operStr = getOperatorViewName(sc.getAttribute().getType(), sc.getOperator() );
                    // The set text is built in three ways: an empty or null set gives "[]", an
                    // attribute with valid values gives the bracketed display names of the
                    // matching codes, and otherwise the set's own toString is used.
                    Set<?> valueSet = sc.getValues();
                    StringBuilder valueString = new StringBuilder();
                    if (CollectionUtils.isNotEmpty(valueSet))
                    {
                        // Needs beanInfo to describe this attribute; a null beanInfo or a missing
                        // attribute throws, and the whole result becomes "".
                        AttributeInfo bAttrInfo = beanInfo.getAttribute(sc.getAttribute().getAttrName());
                        Map<String, String> vvalues = bAttrInfo.getValidValues();
                        if (MapUtils.isNotEmpty(vvalues))
                        {
                            int idx = 0;
                            for (Object code : valueSet)
                            {
                                // Valid-value keys are strings, so each code is converted first;
                                // codes missing from the map are skipped without notice. Example:
                                // codes {1, 3} with valid values {"1": "Up", "2": "Down"} give
                                // "[Up]".
                                if (vvalues.containsKey(code + ""))
                                {
                                    // idx counts matched codes, so the opening bracket is written
                                    // before the first match and a comma separator before each
                                    // later one.
                                    if (idx == 0)
                                    {
                                        valueString.append("[");
                                    }
                                    else if (idx > 0)
                                    {
                                        valueString.append(", ");
                                    }
                                    valueString.append(vvalues.get(String.valueOf(code)));                                    
                                    ++ idx;
                                }    
                            }                            
                            // The closing bracket is added only when an opening one was written,
                            // so if no code matched, the value text stays empty rather than "[]".
                            if (idx > 0)
                            {
                                valueString.append("]");
                            }                                
                        }
                        else
                        {
                            valueString.append(valueSet);
                        }
                    }
                    else
                    {
                        valueString.append("[]");
                    }
                    criteriaStr = sc.getAttribute().getName() + " " + operStr + " " + valueString.toString();
                    break;
                
                case VALUE_CRITERIA:
                    FilterValueCriteria<?> vc = (FilterValueCriteria<?>)criteria;
                    operStr = getOperatorViewName(vc.getAttribute().getType(), vc.getOperator() );
                    String valueStr = "";
                    // Coded values are shown by their display name from the attribute's valid
                    // values rather than the raw code; if the attribute is not in beanInfo, the
                    // value text stays empty.
                    if (vc.getAttribute().getType() == DataType.CODED_VALUE.value())
                    {
                        AttributeInfo bAttrInfo = beanInfo.getAttribute(vc.getAttribute().getAttrName());
                        if (bAttrInfo != null)
                        {
                            // The lookup key is the value as a string, the same conversion used
                            // for set codes above.
                            valueStr = bAttrInfo.getValidValues().get(vc.getValue()+"");
                        }
                    } 
                    else
                    {
                        // A null value on a non-coded attribute shows as an empty string after the
                        // operator.
                        valueStr = (vc.getValue() != null) ? vc.getValue().toString() : "";
                    }
                                       
                    criteriaStr = vc.getAttribute().getName() + " " + operStr + " " + valueStr;
                    break;
    
                case MEMBERSHIP_CRITERIA:
                    FilterMembershipCriteria<?> mc = (FilterMembershipCriteria<?>) criteria;
                    operStr = getOperatorViewName(mc.getAttribute().getType(), mc.getOperator() );
                    // Membership criteria resolve their keys the same way as reference criteria.
                    entityType = mc.getEntityType(); 
                    criteriaStr = mc.getAttribute().getName() + " " + operStr + " " +
                        getRefValueNames(entityType, mc.getValues());
                    break;
                    
                default:
                    break;   

            }
        } catch (Exception e)
        {
            // Failures are only printed, so callers cannot tell an error from criteria that render
            // as "".
            e.printStackTrace();
        }
        
        return criteriaStr;
    }
    
    /**
     * Joins the display names of referenced entities with ", ". A null set gives "", and an empty
     * set also gives "" because the loop adds nothing.
     */
    private String getRefValueNames(String entityType, Set<?> refValues)
    {
        if (refValues == null)
        {
            return "";            
        }
        
        String refNames = "";
        final String SEPARATOR = ", ";
        
        for (Object key : refValues)
        {
            // EventDefinition keys are fetched through the DSI service, asking only for the name
            // attribute. The key is cast to String, so a non-string key throws and
            // getDisplayString returns "".
            if ("EventDefinition".equals(entityType))
            {
                List<String> attribs = Lists.newArrayList();
                attribs.add("EventDefinition_Name");
                BeanEntity bean = 
                        ServiceFactory.get(IDSIService.class).
                            getEntityByID("EventDefinition", attribs, (String)key);
                if (bean != null)
                {
                    refNames = refNames + bean.getValue("EventDefinition_Name");
                }
            }
            else
            {
                // All other entity types are resolved from the summary map held by NVManager,
                // keyed by the raw value.
                BeanSummary summary = NVManager.getInstance().getSummary().get(key);
                if (summary != null)
                    refNames = refNames + summary.getName();
            }
            // The separator is added even when no name was found, so unresolved keys leave empty
            // slots; for keys resolving to A, nothing and C, the text becomes "A, , C".
            refNames = refNames + SEPARATOR;
        }
        
        // Only the final separator is dropped: lastIndexOf finds it, so "A, B, " becomes "A, B".
        if (refNames.endsWith(SEPARATOR))
        {
            return refNames.substring(0,(refNames.lastIndexOf(SEPARATOR)));  
        }
        
        return refNames;
    }


    /**
     * Picks the localized label for an operator from the attribute's data type code. Codes in the
     * same case list share one table, and the same operator can map to different message ids in
     * different groups. For example, EQUAL is id 400 for codes 2, 8, 9, 10 and 18, but 406 for
     * codes 1, 11 and 12. A null operator throws from the switch on it.
     */
    public String getOperatorViewName(int dataType, FilterOperator filterOper)
    {
        switch(dataType)
        {
            case 2:
            case 8:
            case 9:
            case 10:
            case 18:
                // An operator not listed for its group leaves the inner switch and hits the break,
                // so it ends at the fallback below rather than in the next group.
                switch(filterOper)
                {
                    case EQUAL:
                        return msg.get(MSG_CAT, 400);
                    case NOT_EQUAL:
                        return msg.get(MSG_CAT, 401);
                    case LTE:
                        return msg.get(MSG_CAT, 405);
                    case LT:
                        return msg.get(MSG_CAT, 403);
                    case GTE:
                        return msg.get(MSG_CAT, 404);
                    case GT:
                        return msg.get(MSG_CAT, 402);
                    case IN:
                        return msg.get(MSG_CAT, 416);
                    case NOT_IN:
                        return msg.get(MSG_CAT, 422);
                    case BETWEEN:
                        return msg.get(MSG_CAT, 418);                        
                }
                break;
                
            case 6:
            case 16:
                switch(filterOper)
                {
                    case EQUAL:
                        return msg.get(MSG_CAT, 406);
                    case NOT_EQUAL:
                        return msg.get(MSG_CAT, 407);
                    case IN:
                        return msg.get(MSG_CAT, 417);
                    case NOT_IN:
                        return msg.get(MSG_CAT, 421);
                    case CONTAINS:
                        return msg.get(MSG_CAT, 410);
                    case DOES_NOT_CONTAIN:
                        return msg.get(MSG_CAT, 411);
                    case NOT_SPECIFIED:
                        return msg.get(MSG_CAT, 427);                        
                    case SPECIFIED:
                        return msg.get(MSG_CAT, 429);                        
                }                    
                break;
                
            case 3:
            case 15:
                switch(filterOper)
                {
                    case EQUAL:
                        return msg.get(MSG_CAT, 412);
                    case NOT_EQUAL:
                        return msg.get(MSG_CAT, 413);                        
                    case LT:
                        return msg.get(MSG_CAT, 414);
                    case GT:
                        return msg.get(MSG_CAT, 415);
                    case BETWEEN:
                        return msg.get(MSG_CAT, 418);
                    case NOT_SPECIFIED:
                        return msg.get(MSG_CAT, 427);                        
                    case SPECIFIED:
                        return msg.get(MSG_CAT, 429);                        
                    case WITHIN_LAST:
                        return msg.get(MSG_CAT, 419);
                    case NOT_WITHIN_LAST:
                        return msg.get(MSG_CAT, 460);
                    case WITHIN_NEXT:
                        return msg.get(MSG_CAT, 420);
                   
                }
                break;
                
            // Only equal and not-equal have labels for code 7; any other operator goes to the
            // fallback.
            case 7:
                switch(filterOper)
                {
                    case EQUAL:
                        return msg.get(MSG_CAT, MessageHelper.BOOLEAN_EQUAL);
                    case NOT_EQUAL:
                        return msg.get(MSG_CAT, MessageHelper.BOOLEAN_NOT_EQUAL);                       
                }
                break;
                
            case 1:
            case 11:    
            case 12:
                // This table holds exactly the same operator-to-id pairs as getName, so codes 1,
                // 11 and 12 give the same result as the fallback.
                switch(filterOper)                        
                {
                    case EQUAL:
                        return msg.get(MSG_CAT, 406);
                    case NOT_EQUAL:
                        return msg.get(MSG_CAT, 407);                       
                    case IN:
                        return msg.get(MSG_CAT, 417);                        
                    case NOT_IN:
                        return msg.get(MSG_CAT, 421);                        
                    case BETWEEN:
                        return msg.get(MSG_CAT, 418);                        
                    case CONTAINS:
                        return msg.get(MSG_CAT, 410);                        
                    case DOES_NOT_CONTAIN:
                        return msg.get(MSG_CAT, 411);                        
                    case ENDS_WITH:
                        return msg.get(MSG_CAT, 409);                       
                    case BEGINS_WITH:
                        return msg.get(MSG_CAT, 408);
                    case DOES_NOT_BEGIN_WITH:
                        return msg.get(MSG_CAT, 423);
                    case DOES_NOT_END_WITH:
                        return msg.get(MSG_CAT, 424);
                    case LIKE:
                        return msg.get(MSG_CAT, 425);
                    case NOT_LIKE:
                        return msg.get(MSG_CAT, 461);
                    case NOT_BETWEEN:
                        return msg.get(MSG_CAT, 462);
                    case REGEX:
                        return msg.get(MSG_CAT, 426);
                    case REGEX_NOT_MATCH:
                        return msg.get(MSG_CAT, 428);
                    case NOT_SPECIFIED:
                        return msg.get(MSG_CAT, 427);                        
                    case SPECIFIED:
                        return msg.get(MSG_CAT, 429);                        
                }
                break;
                
                case 13:
                case 20:
                    switch(filterOper)                        
                    {
                        case EQUAL:
                            return msg.get(MSG_CAT, 406);
                        case NOT_EQUAL:
                            return msg.get(MSG_CAT, 407);                       
                        case IN:
                            return msg.get(MSG_CAT, 417);                        
                        case NOT_IN:
                            return msg.get(MSG_CAT, 421);                                                
                    }
                    break;                        
        }  
        
        // Reached for unknown data type codes and for operators missing from their group's table;
        // the operator is written to standard output before the generic label is returned.
        System.out.println(filterOper.getDescription() + "::"+filterOper.getName());
        
        // getName has no entries for GT, LT, GTE, LTE or the within-last and within-next
        // operators, so for example GT on code 7 ends as "".
        return getName(filterOper);
    }

    /**
     * Returns a generic operator label that ignores the data type; getOperatorViewName uses it as
     * the fallback, and operators it does not list return "".
     */
    public String getName(FilterOperator filterOper) 
    {
        switch(filterOper)                        
        {
            case EQUAL:
                return msg.get(MSG_CAT, 406);
            case NOT_EQUAL:
                return msg.get(MSG_CAT, 407);                       
            case IN:
                return msg.get(MSG_CAT, 417);                        
            case NOT_IN:
                return msg.get(MSG_CAT, 421);                        
            case BETWEEN:
                return msg.get(MSG_CAT, 418);                        
            case CONTAINS:
                return msg.get(MSG_CAT, 410);                        
            case DOES_NOT_CONTAIN:
                return msg.get(MSG_CAT, 411);                        
            case ENDS_WITH:
                return msg.get(MSG_CAT, 409);                       
            case BEGINS_WITH:
                return msg.get(MSG_CAT, 408);
            case DOES_NOT_BEGIN_WITH:
                return msg.get(MSG_CAT, 423);
            case DOES_NOT_END_WITH:
                return msg.get(MSG_CAT, 424);
            case LIKE:
                return msg.get(MSG_CAT, 425);
            case NOT_LIKE:
                return msg.get(MSG_CAT, 461);
            case NOT_BETWEEN:
                return msg.get(MSG_CAT, 462);
            case REGEX:
                return msg.get(MSG_CAT, 426);
            case REGEX_NOT_MATCH:
                return msg.get(MSG_CAT, 428);
            case NOT_SPECIFIED:
                return msg.get(MSG_CAT, 427);                        
            case SPECIFIED:
                return msg.get(MSG_CAT, 429);                        
        }
        return "";
    }    
    
}
