package com.obviro.nvcore.config.extensions;

import java.io.Serializable;

/**
 * An installed extension: its code, name, version and whether it brings portlets.
 */
public class ExtensionData implements Serializable {
	private static final long serialVersionUID = -5290340924106417322L;

	private String code;
	private String name;
	private String version;
	private boolean portlets;

	/**
	 * Values come from the extension's descriptor; any of them may be null except the flag.
	 */
	public ExtensionData(String code, String name, String version, boolean portlets) {
		this.code = code;
		this.name = name;
		this.version = version;
		this.portlets = portlets;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * False unless the descriptor says "true".
	 */
	public boolean isPortlets() {
		return portlets;
	}
}
