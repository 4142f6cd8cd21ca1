/*
 * Gallery that pushes each child back along the depth axis in proportion to its distance from the
 * gallery's centre, so side items are drawn smaller. getChildStaticTransformation measures that
 * distance in child widths and turns it into a camera translation, which it writes into the
 * child's transformation matrix.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

public class VideoGallery extends ExtendedGallery {
	/**
	 * Static, so all instances share one Camera, and each constructor call replaces it.
	 */
	private static Camera camera;

	public VideoGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		camera = new Camera();
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		int galleryCenter = (this.getWidth() - this.getPaddingLeft() - this
				.getPaddingRight())
				/ 2
				+ this.getPaddingLeft(); // gallery center
		int childXCenter = child.getLeft() + child.getWidth() / 2; // child x
																	// center
		int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// Distance from the centre in child widths. A 200px child centred 300px off gives f = 1.5
		// and a depth of 150; a centred child gets 0 and stays unchanged.
		float f = Math.abs((float)(galleryCenter - childXCenter) / childWidth); // f 는 절대값
		// save and restore around the translation stop it from adding up across children, since
		// the camera is shared.
		camera.save();
		Matrix matrix = t.getMatrix();
		camera.translate(0.0f, 0.0f, (float) (f * 100.0));
		camera.getMatrix(matrix);
		// Moves the projection pivot to (childWidth/2, childWidth/2) instead of the view's origin;
		// both offsets use the width.
		matrix.preTranslate(-(childWidth / 2), -(childWidth / 2));
		matrix.postTranslate(childWidth / 2, childWidth / 2);

		camera.restore();
		// Returning true applies the filled-in transformation to this child.
		return true;
	}
}
