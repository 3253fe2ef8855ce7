package de.solnelix.farbberater.data;

import java.util.ArrayList;

/**
 *
 * Data for common fields of all brands
 */
public class CommonBrandData extends BrandData {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * stores the color list of all brands
	 */
	private ArrayList<ArrayList<ColorData>> commonColorList = new ArrayList<ArrayList<ColorData>>();
	
	/**
	 * constructor
	 */
	public CommonBrandData(String title, ArrayList<ColorData> list) {
		super(title, list);
	}
	
	/**
	 * clone the other list, then change the clone
	 */
	public void setSameLists() {
		// Each call appends six more copies of list; calling twice gives twelve.
		for (int i = 0; i < 6; i++) {
			try {	
				commonColorList.add(cloneList(list));
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}	
		}
	}

	/**
	 * @param originalList
	 * @return cloned list of the originalList
	 * @throws CloneNotSupportedException
	 */
	public ArrayList<ColorData> cloneList(ArrayList<ColorData> originalList) throws CloneNotSupportedException {  
	    ArrayList<ColorData> clone = new ArrayList<ColorData>(originalList.size());  
	    // The new list holds the clones of the elements, not the originals.
	    for (ColorData cd : originalList) clone.add((ColorData) cd.clone());
	    return clone;  
	}  
	
	/**
	 * @return stores the color list of all brands
	 */
	public ArrayList<ArrayList<ColorData>> getCommonColorList() {
		return commonColorList;
	}

	/**
	 * @param commonColorList
	 */
	public void setCommonColorList(
			ArrayList<ArrayList<ColorData>> commonColorList) {
		this.commonColorList = commonColorList;
	}
	
	/**
	 * @param num
	 * @return changed color list of the picked color
	 */
	public ArrayList<ColorData> getColorListByPickedColor(int num) {
		// num must be a valid index, 0..5 after one setSameLists call; otherwise get throws.
		return commonColorList.get(num);
	}
}
