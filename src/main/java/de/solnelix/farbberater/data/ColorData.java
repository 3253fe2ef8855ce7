package de.solnelix.farbberater.data;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 
 * Data for one shade of a brand
 */
public class ColorData implements Serializable, Cloneable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * code of the shade, as printed on the pack
	 */
	private String code;
	/**
	 * title of the shade
	 */
	private String title;
	/**
	 * color of the shade; 0 means the shade is not shown for this hair color
	 */
	private int codeColor;
	/**
	 * key of the brand (see BrandRes)
	 */
	private String brand;
	/**
	 * hair sample to colorize for the thumbnail; not serialized
	 */
	private transient Bitmap bitmap;

	/**
	 * constructor
	 */
	public ColorData(String code, String title, int codeColor, String brand) {
		this.code = code;
		this.title = title;
		this.codeColor = codeColor;
		this.brand = brand;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public int getCodeColor() {
		return codeColor;
	}

	public String getBrand() {
		return brand;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * brand and code, unique per shade; used as a file name for the cached thumbnails
	 */
	@Override
	public String toString() {
		return brand + "_" + code;
	}
}
