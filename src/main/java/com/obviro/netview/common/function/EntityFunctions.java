/*
 * Static helpers and reusable function objects turn bean entities, attributes, filters, summaries
 * and column descriptors into ids, strings, map entries, selection items or export values, mostly
 * for use with the Functions mapping utilities. Several of them resolve display names through the
 * summary registry or the manager's bean metadata, so their results depend on that shared state.
 * CustomFieldBuilder adds form inputs for custom attributes and gets each binding expression from
 * an ICustomFieldELProvider; customFieldBuilder hands out one cached builder. FIND_CUSTOM_FIELDS
 * selects attributes by name pattern and returns them in the form buildBeanAttributes accepts.
 */
package com.obviro.netview.common.function;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.function.AbstractFunction;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.util.ElementFunctions;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.model.SelectItem;

import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.lang.StringUtils;

/**
 * General purpose entity bean functions.
 * 
 */
public class EntityFunctions {

  /**
   * General function to return a particular attribute value from a model.
   * 
   */
  public static class EntityAttributeFunction extends AbstractFunction<BeanEntity,String> {
    /**
     * Attribute name fixed at construction and read from each entity passed to apply.
     */
    String attribute;

    public EntityAttributeFunction(String attribute) {
      this.attribute = attribute;
    }

    @Override
    public String apply(BeanEntity be) {
      // Looks the name up again on every call, so one instance can be reused across many entities.
      return be.getValue(attribute);
    }
  }

  /**
   * Entity to OID function
   */
  public static class EntityToOidFunction extends AbstractFunction<BeanEntity,String> {
    @Override
    public String apply(BeanEntity entity) {
      return entity.getEntityID();
    }
  }

  /**
   * Returns an unique Id
   */
  public static class TypeIdentifierFunction extends AbstractFunction<BeanInfo,String> {
    /**
     * Characters removed from ids; '.' is one of them.
     */
    private static final char[] invalidChars = new char[] { '_', '-', '#', ' ', ':', '.' };
    /**
     * Optional prefix; while it is null, ids are returned without one.
     */
    String prefix;

    /**
     * Returns this, so calls chain as uniqueId().prefix("tbl").
     */
    public TypeIdentifierFunction prefix(String prefix) {
      this.prefix = prefix;
      return this;
    }

    /**
     * Return the unique id
     */
    public String apply(String id) {
      // A null id falls back to the current time in milliseconds, written as digits.
      if (id == null) {
        id = String.valueOf(System.currentTimeMillis());
      }

      // remove characters that are not allowed in element ids
      if (!StringUtils.containsNone(id, invalidChars)) {
        // get rid of the invalid character
        for (char c : invalidChars) {
          // Removes every occurrence of each listed character; for example "Net.Device_A" becomes
          // "NetDeviceA".
          id = id.replace(String.valueOf(c), "");
        }

        if (id.indexOf(".") > -1) {
          id = id.substring(id.lastIndexOf(".") + 1);
        }
      }

      // Handle illegal "+" character.
      id = id.replace('+', 'A');

      // The prefix is joined as is; for example prefix "tbl" and id "Port" give "tblPort".
      return (prefix != null) ? prefix + id : id;
    }

    @Override
    public String apply(BeanInfo bean) {
      // A null bean yields null, but a bean whose entity type is null still gets the time-based id
      // from apply(String).
      if (bean == null) {
        return null;
      }

      return apply(bean.getEntityType());
    }
  }

  /**
   * Returns a new instance on each call because the prefix is stored per instance.
   */
  public static TypeIdentifierFunction uniqueId() {
    return new TypeIdentifierFunction();
  }

  public static EntityAttributeFunction valueFrom(String attribute) {
    return new EntityAttributeFunction(attribute);
  }

  /**
   * Convert entity list to a map oid -> entity
   */
  public static Map<String,BeanEntity> toMap(List<BeanEntity> entities) {
    // Each entity is keyed by its entity ID through toOid.
    return Functions.map(entities, toOid());
  }

  /**
   * Entity to OID function
   */
  public static EntityToOidFunction toOid() {
    return new EntityToOidFunction();
  }

  /**
   * Convert a property into a message key.
   */
  public static String toMessageProperty(String property) {
    // Only spaces are replaced; for example "Admin State" becomes "admin-state".
    return property.toLowerCase().replace(' ', '-');
  }

  /**
   * Filter the list of entities using the given text filter
   */
  public static List<BeanEntity> filterText(List<BeanEntity> model, String textFilter) {
    // Allocated only on the first match, so a search with no hits creates no list.
    List<BeanEntity> matchList = null;
    // A null or empty model is returned unchanged and the filter text is never read.
    if (model != null && model.size() > 0) {
      textFilter = textFilter.toLowerCase();
      for (BeanEntity entity : model) {
        for (BeanAttribute attr : entity.getAttributes().values()) {
          String value = attr.getValue();
          // OID-typed attributes are matched against the registered summary name when one exists,
          // and otherwise against the raw OID.
          if (DataType.OWOID == attr.getType()) {
            BeanSummary summary = (BeanSummary) Registry.getValue(RegistryType.SUMMARY_BEAN, value);
            if ((summary != null) && (summary.getName() != null)) {
              value = summary.getName();
            }
          }

          // Case-insensitive substring match; for example filter "ETH" matches "eth0/1".
          if (value != null && value.toLowerCase().indexOf(textFilter) > -1) {
            if (matchList == null) {
              matchList = Lists.newArrayList();
            }

            matchList.add(entity);
            // Stops at the first matching attribute, so each entity is added at most once.
            break;
          }
        }
      }

      if (matchList == null) {
        // No match gives an empty list rather than null.
        return Collections.emptyList();
      }
      return matchList;
    }
    return model;
  }

  /**
   * A single codec instance is shared by every oidToURL call.
   */
  private static URLCodec urlCodec = new URLCodec();

  public static String oidToURL( String entityOid )
  {
  	try {
  		// Form URL encoding; for example "a b:1" becomes "a+b%3A1".
  		return urlCodec.encode(entityOid);
  	} catch ( Exception ex ) {
  		// On failure the error is logged and the raw OID is returned.
  		Logger.getLogger(EntityFunctions.class).error("Unable to encode entity oid value: " + entityOid);
  	}
  	return entityOid;
  }

  public static Comparable<?> getExportValue(String attr, BeanEntity currentRow) {

  	// An attribute the row lacks exports as null.
  	if (!currentRow.hasAttribute(attr))
  		return null;
  	DataType type = currentRow.getAttributes().get(attr).getType();

  	// OID attributes export the summary name, or null when no summary is registered.
  	if (type == DataType.OWOID) {
      String oid = currentRow.getValue(attr);
      BeanSummary summary = (BeanSummary) Registry.getValue(RegistryType.SUMMARY_BEAN, oid);
      if (summary != null) {
        return summary.getName();
      }

      return null;
  	} else {
  		String val = null;
  		// A registered export mapping redirects the read to the mapped attribute name and takes
  		// precedence over the GRAPHIC handling below.
  		if (Registry.isRegistered(RegistryType.ATTR_EXPORT_MAPPING, attr)) {
  			attr = Registry.getValue(RegistryType.ATTR_EXPORT_MAPPING, attr, attr);
  			val = currentRow.getValue(attr);
  		} else if (type == DataType.GRAPHIC) {
  			val = currentRow.getValue(attr);
  			if (val == null || val.length() == 0) {
  				return null;
  			}

  			// The message key is the icon value plus ".text"; for example "up" becomes "up.text".
  			String msgProp = String.format("%s.%s", val, "text");
  			IMessages msg = MessageFactory.loadByType(currentRow.getEntityType());
  			String iconText = null;
  			// When no messages load for the entity type, the raw icon value is exported unchanged.
  			if (msg != null ) {
	  			iconText = msg.get(msgProp);
	  			// Null the icon value so that it's rendered alt text in exports. 
	  			if (iconText != null && !iconText.equals(msgProp) && iconText.length() > 0) {
	  				val = iconText;
	  			} else {
	  				val = null;
	  			}
  			}
  		} else {
  			val = currentRow.getValue(attr);
  		}
  		
  		return val;
  	}
  }

  private static final String DOTS = " ...";

  /**
   * For example truncateString("interface", 5) gives "inter ..."; strings no longer than length
   * are returned unchanged.
   */
  public static String truncateString( String s, int length )
  {
    if ( s.length() > length )
      return s.substring(0,length) + DOTS;
    else
      return s;
  }

  public static String getNativeValue(BeanEntity entity, String attribute)
  {
  	// The entity's stored value is the key into the type's combined valid values. The mapped
  	// display value is returned, or null if the map or the key is absent.
  	BeanInfo entityInfo = NVManager.getInstance().getBeanInfo(entity.getEntityType());
  	Map<String,String> valuesMap = entityInfo.getCombinedValidValues(attribute);

  	if ( valuesMap != null )
  		return valuesMap.get(entity.getValue(attribute));
  	return null;
  }

  public static final IFunction<DataType, String> DATATYPE_TO_DISPLAY = new IFunction<DataType, String>() {
    public String apply(DataType key)
    {
    	// The key is the lowercased runtime class name of the constant, a dot, and the lowercased
    	// constant text.
    	return MessageFactory.load("localization.enum_messages").fetch(key.getClass().getName().toLowerCase() + "." + key.toString().toLowerCase());
    }
  };

  public static final IFunction<Filter, String> FILTER_TO_OID = new IFunction<Filter, String>() {
    @Override
    public String apply( Filter from )
    {
      // Filters without an OID map to the fixed string "BOGUS.1", so every filter yields a
      // non-null key.
      if ( from.getFilterOID() == null )
        return "BOGUS.1";
      else
        return from.getFilterOID();
    }
  };
  
  public static final ElementFunctions.IValueToTuple<String> OID_TO_SELECTION = new ElementFunctions.IValueToTuple<String>() {
    @Override
    public Tuples.T2<String,String> apply( String from )
    {
      // The label is the summary name cut before the first "(" by SHORT_SUMMARY_NAME; an unknown
      // OID is used as its own label. SHORT_SUMMARY_NAME is read at call time, so declaring it
      // later does not matter.
      BeanSummary summary = NVManager.getInstance().getSummary().get(from);
      if ( summary != null )
        return Tuples.t(from,SHORT_SUMMARY_NAME.apply(summary));
      else
        return Tuples.t(from,from);
    }
  };
  
  public static ValidValueToSelection validValuesToEditableList( Map<String,String> validValues )
  {
    return new ValidValueToSelection(validValues);
  }
 
  /**
   * Pairs a key with its label from the map; a null map or a missing key gives the key as its own
   * label.
   */
  public static class ValidValueToSelection implements ElementFunctions.IValueToTuple<String>
  {
    Map<String,String> validValues;
    
    public ValidValueToSelection( Map<String,String> validValues )
    {
      this.validValues = validValues;
    }
    @Override
    public Tuples.T2<String,String> apply( String key )
    {
     
      if ( validValues != null ) 
      { 
        if ( validValues.containsKey(key))
          return Tuples.t(key,validValues.get(key)); 
      }
      
      return Tuples.t(key,key);
     
    }
  }
  
  
  public static final IFunction<Filter, SelectItem> FILTER_TO_SELECTION = new IFunction<Filter, SelectItem>() {
    public SelectItem apply(Filter from) {
      // A null filter, or one without an OID, maps to null, so callers must skip null items.
      if ( from == null || from.getFilterOID() == null )
        return null;
      else
        return new SelectItem(from.getFilterOID(),from.getName());
    }
  };
 
  public static final IFunction<Map.Entry<Long, String>, SelectItem> SITEDOMAIN_ENTRY_TO_SELECT = new IFunction<Map.Entry<Long, String>, SelectItem>() {
    public SelectItem apply(Map.Entry<Long, String> input) {
      // The numeric site-domain id becomes the item value and the name becomes its label.
      return new SelectItem(input.getKey(), input.getValue());
    }
  };

  public static final IFunction<BeanSummary, String> SHORT_SUMMARY_NAME = new IFunction<BeanSummary, String>() {
    public String apply(BeanSummary summary) {
      if (summary == null || summary.getName() == null)
        return null;
      else {
        if (summary.getName().indexOf("(") > -1) {
          return summary.getName().substring(0, summary.getName().indexOf("("));
        } else
          return summary.getName();
      }
    }
  };

  public static final IFunction<ColumnDescriptor, String> COLUMN_TO_ATTRNAME = new IFunction<ColumnDescriptor, String>() {
	    public String apply( ColumnDescriptor cd )
	    {
	    	if ( cd == null )
	    		return null;
	    	return( cd.getAttrName() );
	    }
	  };
	  
	 public static final IFunction<BeanAttribute,String> BEAN_ATTR_TO_ATTRNAME = new IFunction<BeanAttribute,String>()  {
	        @Override
	        public String apply( BeanAttribute ba )
	        {
	        	if ( ba == null )
	        		return null;
	        	return ba.getName();
	        }
	  };
	  
	 public static final IFunction<AttributeInfo, ColumnDescriptor> ATTRIBUTE_TO_COLUMN= new IFunction<AttributeInfo, ColumnDescriptor>() {

		@Override
		public ColumnDescriptor apply(AttributeInfo ai) {
		    // Non-viewable attributes get no column (null), except DOMAIN attributes, which get
		    // one even when not viewable.
		    if (ai.isPropertySet(AttributeProperty.NOT_VIEWABLE) && DataType.DOMAIN != ai.getDataType())
		      return null;
		    else
		      return ColumnDescriptor.create(ai.getAttrName());
		}
	};

  public static class CustomFieldBuilder {

	public void buildBeanAttributes(BeanInfo meta,
			FormLayoutBuilder.FormColumnBuilder fc,
			Collection<BeanAttribute> customFields,
			ICustomFieldELProvider elHandler) {

		// Reduces the attributes to their names, then hands off to buildAttributes.
		buildAttributes(meta, fc, 
		  Functions.foreach(customFields, BEAN_ATTR_TO_ATTRNAME), elHandler);
	}
	  
	public void buildAttributes(BeanInfo meta, FormLayoutBuilder.FormColumnBuilder fc,
			Collection<String> customFields,
			ICustomFieldELProvider elHandler) {
		// A 1-based counter gives ids fldCustIdx1, fldCustIdx2 and so on. It also advances for
		// types that get no input, so ids can skip numbers.
		int idx = 1;
		
		for (String a : customFields) {
			if ( !(meta.hasAttribute(a))){
				// When the current metadata lacks the attribute, metadata for this entity type
				// that includes it is fetched. The replacement is kept for the remaining
				// attributes.
				meta = NVManager.getInstance().getBeanInfo(meta.getEntityType(),a); 
			}
			String displayName = meta.getAttribute(a).getName(); 
			String tooltip = meta.getAttribute(a).getDescription();
			DataType type = meta.getAttribute(a).getDataType();
			// STRING and INT share a text input; INT binds to Integer and accepts numeric input
			// only.
			if ((type == DataType.STRING) || (type == DataType.INT)) {
				fc.addField(
						displayName,
						Component.inputText("fldCustIdx" + idx)
								.ve("value", elHandler.getCustomFieldEL(a), type == DataType.STRING ? String.class
										: Integer.class).title(tooltip)
								.filterNumericOnly((type == DataType.INT) ? true : false));
			} else if (type == DataType.BOOL) {
				fc.addField(
						displayName,
						Component.checkbox("fldCustIdx" + idx).ve("value",
								elHandler.getCustomFieldEL(a), Boolean.class).title(
								tooltip));
			} else if (type == DataType.DATE) {
				fc.addField(displayName,
						Component.dateSelect("fldCustIdx" + idx).ve("value",
								elHandler.getCustomFieldEL(a), Date.class).withTime()
								.showPopup().title(tooltip));
			}

			idx++;

		}
	}
  }

  /** Cached instance **/
  static CustomFieldBuilder cfb;

  /** Lazily init the builder **/
  public static CustomFieldBuilder customFieldBuilder() {
	  // Created on the first call and reused by every later call.
	  if (cfb == null) cfb = new CustomFieldBuilder();
	  return cfb;
  }
  
	/**
	 * Collects the "_Custom" and "UserDefined:" attributes of an entity;
	 * returns null if there are none.
	 */

	public static final IFunction<BeanEntity, List<BeanAttribute>> FIND_CUSTOM_FIELDS = new IFunction<BeanEntity, List<BeanAttribute>>() {
		public List<BeanAttribute> apply(BeanEntity model) {
			// Stays null, rather than becoming an empty list, when no attribute name matches.
			List<BeanAttribute> customFields = null;
			Set<String> attrKeySet = model.getAttributes().keySet();
			Iterator<String> iterator = attrKeySet.iterator();
			while (iterator.hasNext()) {

				String attr = iterator.next();
				System.out.println(attr);

				// Matches the pattern anywhere in the name; for example "Port_Custom1" or
				// "X.UserDefined:Site".
				if ((attr.indexOf("_Custom") > -1) ||
					(attr.indexOf("UserDefined:") > -1)) {
					if (customFields == null)
						customFields = Lists.newArrayList();

					customFields.add(model.getAttribute(attr));
				}
			}
			return customFields;
		}
	};	
	public static final IFunction<BeanEntity, String> ENTITY_TO_COMMONTYPE = new IFunction<BeanEntity, String>() {
		public String apply(BeanEntity be) {
			if (be == null) return null;

			// The metadata is looked up for every entity type, but only the three types below use
			// it.
			BeanInfo bi = NVManager.getInstance().getBeanInfo(be.getEntityType());
			if ("EquipmentManager".equals(be.getEntityType())) {
				// When the metadata defines the common-type attribute, the stored code is
				// translated through its valid values. Otherwise the raw stored value is returned.
				if ((bi != null) && bi.hasAttribute("RedCell.Config.EquipmentManager_CommonType"))
					return bi.getCombinedValidValues("RedCell.Config.EquipmentManager_CommonType").get(be.getValue("RedCell.Config.EquipmentManager_CommonType"));

				return be.<String>getValue("RedCell.Config.EquipmentManager_CommonType");
			}

			if ("Port".equals(be.getEntityType())) {
				if ((bi != null) && bi.hasAttribute("RedCell.Config.Port_CommonType"))
					return bi.getCombinedValidValues("RedCell.Config.Port_CommonType").get(be.getValue("RedCell.Config.Port_CommonType"));

				return be.<String>getValue("RedCell.Config.Port_CommonType");
			}

			if ("Interface".equals(be.getEntityType())) {
				if ((bi != null) && bi.hasAttribute("RedCell.Config.Interface_CommonType"))
					return bi.getCombinedValidValues("RedCell.Config.Interface_CommonType").get(be.getValue("RedCell.Config.Interface_CommonType"));

				return be.<String>getValue("RedCell.Config.Interface_CommonType");
			}
			
			if ("Pool".equals(be.getEntityType())) {
				// Pool entities report their Pool_Unlimited value in place of a common type.
				return be.getAttribute("Pool_Unlimited").getValue();
			}

			return null;
		}
	};
	
	public static final IFunction<BeanEntity, String> ENTITY_TO_REFTYPE = new IFunction<BeanEntity, String>() {
		public String apply(BeanEntity be) {
			if (be == null) return null;

			// The reference type is returned raw, with no valid-value translation; any other
			// entity type gives null.
			if ("EquipmentManager".equals(be.getEntityType())) {
				return be.<String>getValue("RedCell.Config.EquipmentManager_ReferenceEntityType");
			} else if ("Port".equals(be.getEntityType())) {
				return be.<String>getValue("RedCell.Config.Port_ReferenceEntityType");
			} else if ("Interface".equals(be.getEntityType())) {
				return be.<String>getValue("RedCell.Config.Interface_ReferenceEntityType");
			} else return null;
		}
	};
	
	/**
	 * Only return the attribute names that are in the column view.
	 */
	public static final IFunction<ColumnDescriptor, String> COLUMN_TO__VISIBLE_ATTRNAME =  new IFunction<ColumnDescriptor, String>() {
		public String apply(ColumnDescriptor cd) {
			// Null or hidden descriptors map to null, so callers must drop null names.
			if ((cd != null) && (cd.isVisible())) {
				return cd.getAttrName();
			}
			// return null for not visible columns
			return null;
		}
	};

}
