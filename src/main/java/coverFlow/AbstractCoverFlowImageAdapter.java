/*
 * Builds the pack tiles of a cover-flow Gallery. Each tile is a new vertical layout holding the
 * pack's big image with an optional mask laid over it, plus, when withReflection is on, a flipped
 * faded copy below. The size and reflection fields are public and are copied in by
 * CoverFlow.setAdapter, so they hold the gallery's values before any tile is built. The mask rule
 * isMasked is shared with the list-row subclass.
 */
package coverFlow;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldedex.pepee.R;

import java.io.File;
import java.util.ArrayList;

import utils.PackItem;
import utils.TrtPepeeTv;

public class AbstractCoverFlowImageAdapter extends BaseAdapter {

	public Context mContext;
	public ArrayList<PackItem> packItems;
	/**
	 * When this is false, isMasked is false whatever is on the card.
	 */
	public boolean showMask;
	// set by CoverFlow.setAdapter
	public float imageWidth = 150.0f;
	public float imageHeight = 100.0f;
	public boolean withReflection = false;

	public AbstractCoverFlowImageAdapter(Context context, ArrayList<PackItem> packItems, boolean showMask) {
		this.mContext = context;
		this.packItems = packItems;
		this.showMask = showMask;
	}

	@Override
	public int getCount() {
		return packItems.size();
	}

	@Override
	public Object getItem(int position) {
		return packItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PackItem item = packItems.get(position);
		// convertView is ignored, so a new view tree is built for every position.
		LinearLayout cover = new LinearLayout(mContext);
		cover.setOrientation(LinearLayout.VERTICAL);
		FrameLayout frame = new FrameLayout(mContext);
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// The image and the mask get equal sizes in one FrameLayout, so the mask covers the image
		// exactly.
		frame.addView(image, new FrameLayout.LayoutParams((int) imageWidth, (int) imageHeight));
		ImageView mask = new ImageView(mContext);
		mask.setImageResource(R.drawable.mask);
		mask.setScaleType(ImageView.ScaleType.FIT_XY);
		mask.setVisibility(isMasked(item) ? View.VISIBLE : View.GONE);
		frame.addView(mask, new FrameLayout.LayoutParams((int) imageWidth, (int) imageHeight));
		cover.addView(frame);
		ImageLoader.getInstance().displayImage(item.packBigImage, image);
		// The tile height starts at the image height and grows by half when a reflection is added.
		// For example, 100 becomes 150.
		int height = (int) imageHeight;
		if (withReflection) {
			ImageView reflection = new ImageView(mContext);
			reflection.setScaleType(ImageView.ScaleType.FIT_XY);
			// A Y scale of -1 mirrors the copy upside down, and an alpha of 0.3 fades it.
			reflection.setScaleY(-1.0f);
			reflection.setAlpha(0.3f);
			// With FIT_XY the whole flipped image is squeezed into half the image height.
			cover.addView(reflection, new LinearLayout.LayoutParams((int) imageWidth, height / 2));
			ImageLoader.getInstance().displayImage(item.packBigImage, reflection);
			height += height / 2;
		}
		// Gallery.LayoutParams are used because the tile is a direct child of the Gallery.
		cover.setLayoutParams(new Gallery.LayoutParams((int) imageWidth, height));
		return cover;
	}

	// On the purchased and favourites tabs a pack whose video is not on the card carries a mask.
	public boolean isMasked(PackItem item) {
		// This is the same P<packId>_V<videoId>.mp4 path downloads use, built from the pack's
		// first video only, so videoItemsArray must not be empty. For example, pack 5 with first
		// video 51 checks P5_V51.mp4.
		File video = new File(Environment.getExternalStorageDirectory() + TrtPepeeTv.getCacheFolder()
				+ File.separator + "PepeeVideo", "P" + item.packPackId + "_V" + item.videoItemsArray.get(0).videoVideoId + ".mp4");
		return showMask && !video.exists();
	}

}
