/*
 * Data holder for one content pack: its fields, price and purchase flags included, are stored as
 * strings, and its videos go in videoItemsArray, which starts empty rather than null.
 */
package utils;

import java.util.ArrayList;

public class PackItem {

	public String packDescription;
	public String packIsPurchased;
	public String packIsfree;
	public String packBigImage;
	public String packPackName;
	public String packPrice;
	public String packSmallImage;
	public String packPackId;
	public String packProductId;
	public String packDisplayOrder;
	

	public ArrayList<VideoItem> videoItemsArray = new ArrayList<VideoItem>();

}
