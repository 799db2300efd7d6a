/*
 * Static entry point for localized text, returning IMessages instances obtained from Factory. A
 * bundle is chosen in one of three ways: the app-wide name held in the Registry under the "*" key,
 * an explicit name, or a name registered for an entity type. The get and fetch helpers skip the
 * bundle choice and use the default IMessages instance Factory returns for the interface alone.
 * getErrorStatus turns an error type into a "status.*" key looked up through those helpers. The
 * constructor is package-private, so outside the package the class is used only through its static
 * methods.
 */
package com.obviro.netview.common.msg;

import com.obviro.common.binder.Factory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.transport.error.NVSErrorType;

public class MessageFactory {
   
   /* well-known property keys for table columns */
   public static final String ICON_KEY             = "icon";
   public static final String TOOLTIP_KEY          = "tooltip";
   public static final String REQUIRED_KEY         = "required";
   public static final String HINT_KEY             = "hint";
   public static final String DESC_KEY             = "description";
   public static final String TITLE_KEY            = "title";
   
   /**
    * Default constructor.  Hidden constructor for factory.
    *  
    */

   MessageFactory() {
	   /*
	    * hide the constructor
	    */
   }
   
   /**
    * Loads the Messages object from the bundle that is currently registered in the system
    * @return IMessages
    */
   public static IMessages loadAppBundle() {
	   // The registry entry under MESSAGE_BUNDLE with key "*" holds the app-wide bundle name,
	   // which is passed straight to Factory.
	   return Factory.getInstance(IMessages.class,Registry.getValue(RegistryType.MESSAGE_BUNDLE,"*"));
   }
    
   /**
    * Loads the Messages object from the named bundle.
    * @param messageBundle containing localized message strings.
    * @return IMessages
    */
   public static IMessages load(String messageBundle) {
	   // bundle names given as the package path are mapped to the localization path
	   String bundleName=(messageBundle==null?null:messageBundle.replace("com.obviro.netview.common.msg.props","localization"));
	   // For example, "com.obviro.netview.common.msg.props.client_messages" becomes
	   // "localization.client_messages"; a name already under "localization" passes through
	   // unchanged, and null stays null and is handed to Factory as it is.
	   return Factory.getInstance(IMessages.class,bundleName);
   }
   
   /**
    * Returns null when no bundle is registered for the entity type, so callers must check the
    * result; the cast throws ClassCastException if the registry holds a non-String value for that
    * key.
    */
   public static IMessages loadByType(String entityType) {
      String bundleName = (String) Registry.getValue(RegistryType.MESSAGE_BUNDLE, entityType);
      if(bundleName != null){
         return Factory.getInstance(IMessages.class, bundleName);
      }
      return null;

   }
   
   /* ======= these versions evaluate against the canned bundle ======  */
   
   public static String get(String key) {
      // The canned bundle is whatever Factory returns for IMessages with no bundle name, so the
      // result does not depend on the registry.
      return Factory.<IMessages>getInstance(IMessages.class).get(key);
   }

   public static String get(String keyPrefix, Comparable<?> subkey) {
      // Builds the compound key with keyFor and then looks it up in the canned bundle.
      return Factory.<IMessages>getInstance(IMessages.class).get(keyFor(keyPrefix, subkey));
   }

   public static String keyFor(String keyPrefix, Comparable<?> subkey) {
      // For example, ("status", 3) gives "status.3"; a null subkey yields "status.null", because
      // %s formats null as the text "null".
      return String.format("%s.%s", keyPrefix, subkey);
   }

   public static String get(String category, int msg) {
      // Numbered-message form: the category plus an index, both interpreted by IMessages.
      return Factory.<IMessages>getInstance(IMessages.class).get(category, msg);
   }
   public static String get(String category, int msg, String...args) {
      return Factory.<IMessages>getInstance(IMessages.class).get(category, msg, args);
   }

   /**
    * The args go to IMessages.fetch, which does the substitution into the message for key.
    */
   public static String fetch(String key, String...args) {      
      return Factory.<IMessages>getInstance(IMessages.class).fetch(key, args);
   }
   
   public static String getErrorStatus(NVSErrorType type)
   {
      // Switching on a null enum throws NullPointerException, so type must not be null.
      switch(type)
      {
      case VALIDATION:      return get("status.validation");
      case TIMEOUT:         return get("status.timeout");
      case AUTHENTICATION:  return get("status.authentication");
      case NORESULTS:       return get("status.noResults");
      case ATTRIBUTE_NOT_DEFINED: return get("status.attributeNotDefined");
      case PERMISSION_ERROR:return get("status.permissionError");
      case BOM:             return get("status.bom");            
      case TASK:            return get("status.task");            
      case TRANSPORT_FAILED:return get("status.transportFailed");
      case DELETE_FAILED:   return get("status.deleteFailed");   
      case SAVE_FAILED:     return get("status.saveFailed");     
      case CREATE_FAILED:   return get("status.createFailed");   
      case GET_FAILED:      return get("status.getFailed");      
      case NOT_SUPPORTED:   return get("status.notSupported");
      case WARN:            return get("status.warn");
      case IMPORT:			return get("status.import");
      case EXPORT:			return get("status.export");
      // Any type not listed here, including constants added to the enum later, falls back to the
      // generic "status.error" text.
      default:              return get("status.error");
      }
   }

   
   
}
