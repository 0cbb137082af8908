/*
 * Plain data holder for one video's id, images, name, description, display order and URI.
 */
package utils;

public class VideoItem {
	public String videoVideoId;
	public String videoSmallImage;
	public String videoBigImage;
	public String videoVideoName;
	public String videoDescription;
	public String videoDisplayOrder;
	public String videoUri = null;

}
