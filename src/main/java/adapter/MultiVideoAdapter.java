/*
 * Binds one list row per video of a pack: its thumbnail, its name, a download or delete control
 * that depends on whether its file is on the card, and a favourite mark. Taps on the image,
 * download, delete and favourite controls go back to the owning MultiVideoActivity with the row's
 * position. The pack is read from the activity's packItemSelected each time a row is bound, while
 * the pack id used in file names comes from the constructor.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldedex.pepee.R;

import java.io.File;
import java.util.ArrayList;

import phone.MultiVideoActivity;

import utils.PackItem;
import utils.TrtPepeeTv;
import utils.VideoItem;

public class MultiVideoAdapter extends BaseAdapter {

	public Context mContext;
	public ArrayList<VideoItem> videoItems;
	public MultiVideoActivity parentActivity;
	public String packId;
	/**
	 * These are default pixel sizes. A setter call only affects rows bound after it.
	 */
	private int imageWidth = 250;
	private int imageHeight = 150;

	public MultiVideoAdapter(Context context, ArrayList<VideoItem> videoItems, MultiVideoActivity parentActivity,
			String packId) {
		this.mContext = context;
		this.videoItems = videoItems;
		this.parentActivity = parentActivity;
		this.packId = packId;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	@Override
	public int getCount() {
		return videoItems.size();
	}

	@Override
	public Object getItem(int position) {
		return videoItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a fresh row with its own listener and
		// shows the current file and favourite state.
		View row = LayoutInflater.from(mContext).inflate(R.layout.multi_video_row, parent, false);
		VideoItem video = videoItems.get(position);
		PackItem pack = parentActivity.packItemSelected;

		ImageView image = (ImageView) row.findViewById(R.id.multi_row_image);
		image.getLayoutParams().width = imageWidth;
		image.getLayoutParams().height = imageHeight;
		ImageLoader.getInstance().displayImage(video.videoSmallImage, image);
		((TextView) row.findViewById(R.id.multi_row_name)).setText(video.videoVideoName);

		// The file name follows P<packId>_V<videoId>.mp4 in the PepeeVideo folder under the
		// activity's root_sd and the cache folder. For example, pack 123 and video 1232 give
		// P123_V1232.mp4.
		boolean onCard = new File(parentActivity.root_sd + TrtPepeeTv.getCacheFolder() + File.separator + "PepeeVideo",
				"P" + packId + "_V" + video.videoVideoId + ".mp4").exists();
		// A video can be fetched when the pack is free ("1"), bought ("true"), or the stored
		// "ısBannerEnable" value is "true". The preference is compared as "true".equals(...), so
		// an absent key counts as off.
		boolean available = pack.packIsfree.equals("1") || pack.packIsPurchased.equals("true")
				|| "true".equals(parentActivity.prefs.getString("ısBannerEnable", null));
		View download = row.findViewById(R.id.multi_row_download);
		// Download needs the file absent and delete needs it present, so at most one of the two is
		// visible.
		download.setVisibility(!onCard && available ? View.VISIBLE : View.GONE);
		View delete = row.findViewById(R.id.multi_row_delete);
		delete.setVisibility(onCard ? View.VISIBLE : View.GONE);
		View favorite = row.findViewById(R.id.multi_row_favorite);
		favorite.setSelected(parentActivity.findItem(pack, video));

		// One listener serves all four controls and tells them apart by view id. The final
		// position lets it report which row was tapped.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.multi_row_image:
					parentActivity.listImageClick(position);
					break;
				case R.id.multi_row_download:
					parentActivity.listDownloadBtnClick(position);
					break;
				case R.id.multi_row_delete:
					parentActivity.listDeleteBtnClick(position);
					break;
				case R.id.multi_row_favorite:
					parentActivity.listFavoriteBtnClick(position, v);
					break;
				}
			}
		};
		image.setOnClickListener(listener);
		download.setOnClickListener(listener);
		delete.setOnClickListener(listener);
		favorite.setOnClickListener(listener);
		return row;
	}

}
