package com.obviro.nva.portal.model;

import java.io.Serializable;

/**
 * An audio clip kept in the portal's document library.
 */
public class AudioFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String url;
	private final String label;

	/**
	 * Both fields are final and set only here, so a clip never changes.
	 */
	public AudioFile(String url, String label) {
		this.url = url;
		this.label = label;
	}

	public String getUrl() {
		return url;
	}

	public String getLabel() {
		return label;
	}
}
