/*
 * Lays out packs as list rows rather than cover-flow tiles. It keeps the parent's pack list,
 * counting and mask rule, and replaces only getView, which fills a pack_list_row with the pack's
 * small image, its mask and its name.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldedex.pepee.R;

import coverFlow.AbstractCoverFlowImageAdapter;

import java.util.ArrayList;

import utils.PackItem;

public class ListViewImageAdapter extends AbstractCoverFlowImageAdapter {

	public ListViewImageAdapter(Context context, ArrayList<PackItem> packItems, boolean showMask, float dpi,
			double screenSize) {
		// The parent stores the list and the mask flag. The sizes below then replace its defaults,
		// and CoverFlow.setAdapter would overwrite them again if this adapter were given to a
		// CoverFlow.
		super(context, packItems, showMask);
		// a larger screen and a denser one get a larger row image
		imageWidth = (float) (dpi * screenSize * 16);
		// For dpi 2.0 and screenSize 5.0 the width is 2 × 5 × 16 = 160 and the height is 120. Both
		// are truncated to whole pixels when applied to the row.
		imageHeight = imageWidth * 3 / 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so every view in it is set again below and nothing of
		// its former pack shows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pack_list_row, parent, false);
		}
		PackItem item = packItems.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.pack_row_image);
		image.getLayoutParams().width = (int) imageWidth;
		image.getLayoutParams().height = (int) imageHeight;
		ImageLoader.getInstance().displayImage(item.packSmallImage, image);
		ImageView mask = (ImageView) convertView.findViewById(R.id.pack_row_mask);
		mask.getLayoutParams().width = (int) imageWidth;
		mask.getLayoutParams().height = (int) imageHeight;
		// isMasked looks at the pack's first video, so each pack shown here needs at least one
		// video.
		mask.setVisibility(isMasked(item) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.pack_row_name)).setText(item.packPackName);
		return convertView;
	}

}
