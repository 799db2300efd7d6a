/*
 * Resolves localized messages for EL lookups as a two-level map, where the first key names a
 * message type and the second a message key. getForType hands out a MessageMap that builds and
 * caches one ResolverMap per type from the bundle MessageFactory loads for it. Each ResolverMap
 * answers keys from that bundle, with fallbacks for entity type names and icon keys.
 */
package com.obviro.netview.controllers;

import com.obviro.netview.common.AbstractELMap;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.ResourceBundle;

@SuppressWarnings("unchecked")
@Controller(name="msgb", scope=Scope.REQUEST, startup=false)
public class MessageBroker {
    /**
     * Held per instance, so cached ResolverMaps last as long as this controller instance does.
     */
    MessageMap messageMap = new MessageMap();
    
    public Map<String, Map<String, String>> getForType() {
        return messageMap;
    }
    
    // we are going to represent our bundle map as essentially a map of resolved maps
    // that are based on the underlying message bundle
    public static class MessageMap extends AbstractELMap<String, Map<String, String>> {
        /**
         * Cache of type to ResolverMap, created on the first get; keys are String.valueOf of the
         * requested key, so a null key is cached under "null".
         */
        Map<String, Map<String, String>> wrapped;
        
        @Override
        public Map<String, String> get(Object keyValue) {
            if(wrapped == null)
                wrapped = Maps.newHashMap();
            String et = String.valueOf(keyValue);
            if(wrapped.containsKey(et))
                return wrapped.get(et);
            else {
                // On a miss the bundle is loaded once for the type, and later gets for the same
                // type return this same ResolverMap.
                ResolverMap sub = new ResolverMap(MessageFactory.loadByType(String.valueOf(et)).getBundle(), et);
                wrapped.put(et, sub);
                return sub;
            }
        }
    }
    
    public static class ResolverMap extends AbstractELMap<String, String> {
        ResourceBundle bundle;
        String entityType;
        
        ResolverMap(ResourceBundle bundle, String entityType) {
            this.bundle = bundle;
            this.entityType = entityType;
        }
        
        @Override
        public String get(Object key) {
            String keyVal = String.valueOf(key);
            // A key present in the bundle wins over every fallback below.
            if(bundle.containsKey(keyVal))
                return bundle.getString(keyVal);
            else if ("EntityType".equals(entityType)) {
                // For the EntityType map a missing key is retried with a prefix, e.g. Router
                // becomes summary.name.Router; failing that the key itself is echoed back, or null
                // for a null key.
                final String keyName = "summary.name." + keyVal;
                if(bundle.containsKey(keyName))
                    return bundle.getString(keyName);
                return key == null ? null : keyVal;
            }
            else if (keyVal.indexOf("icon") > -1)
            {
                // Any other missing key containing icon, such as alarm.icon, maps to a fixed image
                // path; all remaining misses give null.
                return "/images/clear.gif";
            }
            return null;
        }
        
        /**
         * Prefixes the key with the category and a dot, e.g. category alarm and key 3 look up
         * alarm.3; a null category looks up itemKey as given.
         */
        public String getByCategory(String category, Object itemKey) {
            Object mapKey = itemKey;
            if (category != null)
            {
                mapKey = category + "." + String.valueOf(itemKey);
            }
            return get(mapKey);
        }
    }
}
