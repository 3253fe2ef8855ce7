/*
 * Holds one album's id, name and count text; toString returns only the name, because an
 * ArrayAdapter shows an item's toString.
 */
package de.solnelix.farbberater.fb.dto;

import java.io.Serializable;

/**
 * One Facebook album; the spinner shows its name.
 */
public class AlbumItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String count;

	public AlbumItem(String id, String name, String count) {
		this.id = id;
		this.name = name;
		this.count = count;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
