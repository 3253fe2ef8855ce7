package de.solnelix.farbberater.fb.dto;

import java.io.Serializable;

/**
 * One photo of a Facebook album, by the address of its image file.
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String sourceUrl;

	public PhotoItem(String id, String sourceUrl) {
		this.id = id;
		this.sourceUrl = sourceUrl;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}
}
