/*
 * A Gallery that draws each child through a matrix so items beside the centre look turned away. It
 * also pushes its tile size and reflection flag into any AbstractCoverFlowImageAdapter passed to
 * setAdapter. The setters must therefore be called before setAdapter, because later changes do not
 * reach an adapter already set.
 */
package coverFlow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

public class CoverFlow extends Gallery {

	private float imageWidth = 150.0f;
	private float imageHeight = 100.0f;
	private boolean withReflection = false;

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, Gallery would not ask getChildStaticTransformation for each child.
		setStaticTransformationsEnabled(true);
	}

	public void setImageWidth(float imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(float imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setWithReflection(boolean withReflection) {
		this.withReflection = withReflection;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Any other SpinnerAdapter is passed on unchanged.
		if (adapter instanceof AbstractCoverFlowImageAdapter) {
			AbstractCoverFlowImageAdapter coverAdapter = (AbstractCoverFlowImageAdapter) adapter;
			coverAdapter.imageWidth = imageWidth;
			coverAdapter.imageHeight = imageHeight;
			coverAdapter.withReflection = withReflection;
		}
		super.setAdapter(adapter);
	}

	// Turns each item away by its distance from the centre: it narrows, and its outer edge
	// shrinks as if it were farther off.
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float width = child.getWidth();
		float height = child.getHeight();
		float offset = 0;
		if (width > 0) {
			// The offset is the child's distance from the gallery centre, measured in child widths
			// and kept within -1 to 1. For example, with a gallery 1000 wide and a child 200 wide
			// at left 700: (700 + 100 − 500) / 200 = 1.5, clamped to 1. A child of zero width
			// keeps offset 0 and stays untouched.
			offset = (child.getLeft() + width / 2.0f - getWidth() / 2.0f) / width;
			offset = Math.max(-1.0f, Math.min(1.0f, offset));
		}
		float turn = Math.abs(offset);
		// At offset 1, a 200 × 100 child loses 50 px on each side and its outer edge shrinks by 10
		// px top and bottom. At the centre nothing changes.
		float narrow = width * turn * 0.25f;
		float shrink = height * turn * 0.1f;
		// the outer edge is the right one for items right of the centre
		float leftShrink = offset < 0 ? shrink : 0;
		float rightShrink = offset > 0 ? shrink : 0;
		// clear drops the previous matrix. setPolyToPoly then maps the child's four corners onto
		// the trapezoid, and returning true makes Gallery apply it.
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		t.getMatrix().setPolyToPoly(new float[] { 0, 0, width, 0, width, height, 0, height }, 0,
				new float[] { narrow, leftShrink, width - narrow, rightShrink, width - narrow, height - rightShrink,
						narrow, height - leftShrink }, 0, 4);
		return true;
	}

}
