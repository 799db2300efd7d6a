/*
 * Lists the portlet context modes, each with a value and a label read from the app message bundle.
 * Lazily built static tables map labels back to modes and give the label lists a portlet may offer
 * for its listen and broadcast abilities.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.msg.IMessages;
import com.google.common.collect.Maps;

import java.util.Map;

public enum ContextMode implements IValueEnum<String> {
	
	NOCONTEXT("NoContext"), LISTEN("Listen"), BROADCAST("Broadcast"), BOTH("Both"), DEFAULT("Default");
	
    final String value;
    final String label;
    
    
    final static String MSGCAT_CONTEXTMODES = "portlet.context.mode.";
    static Map<String,String> contextModeMap = null;
    static String[] contextModes = null;
	static String[] broadcastContextModes = null;
	static String[] listeningContextModes = null;
	

    ContextMode(String value) {
        this.value = value;
        IMessages  msg = MessageFactory.loadAppBundle();
        // For LISTEN the key is "portlet.context.mode.listen.1".
        label = msg.fetch(MSGCAT_CONTEXTMODES + value.toLowerCase() +"."+1);
        
    }

    @Override
    public String value() {
        return value;
    }

    public String label() {
        return label;
    }
    
    /**
     * Null maps to DEFAULT; any other value goes to Resolver.
     */
    public static ContextMode resolve(String value) {
		if(value == null) {
			return DEFAULT;
		}
		return Resolver.resolve(ContextMode.class, value);
	}
    
	/**
	 * Maps a label to its value, then to the mode. An unknown label gives a null value, which
	 * resolve turns into DEFAULT, and any exception also yields DEFAULT.
	 */
	public static ContextMode lookupEnum(String label) {
		if(contextModeMap == null){
			initialize();
		}
		try{
			return resolve(contextModeMap.get(label));
		}catch(Throwable e){
			return DEFAULT;
		}
	}	
    
	/**
	 * DEFAULT is never offered. Both abilities give four labels, one ability gives two, and
	 * neither gives an empty array.
	 */
	public static String[] getSupportedContextModes(boolean canListen, boolean canBroadcast) {
		if(contextModeMap == null){
			initialize();
		}
		if(canListen && canBroadcast){
			return contextModes;
		}else if(canListen){
			return listeningContextModes;
		}else if(canBroadcast){
			return broadcastContextModes;
		}
		return new String[]{};
	}

	/**
	 * Runs when contextModeMap is still null; each caller checks this before reading the tables.
	 */
	private static void initialize(){
		contextModeMap = Maps.newHashMap();
		contextModeMap.put( DEFAULT.label(), DEFAULT.value() );
		contextModeMap.put( LISTEN.label(), LISTEN.value() );		
		contextModeMap.put( NOCONTEXT.label(), NOCONTEXT.value() );
		contextModeMap.put( BROADCAST.label(), BROADCAST.value() );
		contextModeMap.put( BOTH.label(), BOTH.value() );

		contextModes = new String[]{ LISTEN.label(),NOCONTEXT.label(),BROADCAST.label(),BOTH.label() };
		broadcastContextModes = new String[]{ NOCONTEXT.label(),BROADCAST.label() };
		listeningContextModes = new String[]{ LISTEN.label(),NOCONTEXT.label() };		
	}

}
