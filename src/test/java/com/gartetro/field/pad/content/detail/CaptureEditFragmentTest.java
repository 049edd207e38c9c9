/*
 * Robolectric tests, with native graphics, of the capture editor on BacklogDetailActivity: strokes
 * are sent as touch events to the DrawImageView and its pixels are read back. setUp builds the
 * detail for a backlog item, presses refresh to show the editor, and lays the root out at 480 by
 * 800 so the drawing has a size. One test checks that a stroke in the second colour is saved as a
 * PNG and shared, and the other checks undo.
 */
package com.gartetro.field.pad.content.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gartetro.field.R;
import com.gartetro.field.pad.view.DrawImageView;
import com.galdatec.fieldandroid.model.BacklogItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import host.Browser;
import host.Host;

/** The capture editor on a backlog's detail screen: draw, colour, undo, save and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Browser.class)
public class CaptureEditFragmentTest {
	private BacklogDetailActivity detail;
	private DrawImageView drawing;

	@Before
	public void setUp() {
		// Storage is prepared before the activity exists, because the share test reads back the
		// file the editor saves.
		Host.mountStorage();
		BacklogItem item = new BacklogItem();
		item.setBacklogTitle("Buy 20 laptops");
		item.setUrl("http://127.0.0.1:1/field/pages/backlog/b1.html?shouldLogin=false");
		detail = Robolectric.buildActivity(BacklogDetailActivity.class,
				new Intent().putExtra("backlog_uri", item)).setup().visible().get();
		// Refresh brings up the editor, and the first child of its frame is the drawing view.
		detail.findViewById(R.id.iv_refresh).performClick();
		Host.runUntil(() -> true);
		FrameLayout frame = (FrameLayout) detail.findViewById(R.id.frame);
		drawing = (DrawImageView) frame.getChildAt(0);
		ViewGroup root = (ViewGroup) detail.findViewById(R.id.root);
		// Without this measure and layout the drawing would have no size, and strokes up to x 200
		// would fall outside it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private void stroke(float fromX, float toX, float y) {
		// Sends a down, a move to the midpoint and an up, all with one down time. For a stroke
		// from 20 to 200 at y 30 the move lands at 110, which is the pixel the tests read.
		long t = SystemClock.uptimeMillis();
		drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void aStrokeInTheChosenColourIsSavedAndShared() throws Exception {
		assertEquals("Buy 20 laptops", ((android.widget.TextView) detail.findViewById(R.id.title)).getText().toString());
		detail.findViewById(R.id.color_selector).performClick();
		ViewGroup colours = (ViewGroup) detail.findViewById(R.id.containt);
		colours.getChildAt(1).performClick();
		// The chosen swatch's tag holds its colour value, used to check the drawn pixel.
		int blue = (Integer) colours.getChildAt(1).getTag();
		stroke(20, 200, 30);

		detail.findViewById(R.id.share).performClick();
		assertTrue(Host.runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null));
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		// Share starts a chooser that wraps an ACTION_SEND for image/png, and its stream URI
		// points at the saved file.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		File saved = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		Bitmap picture;
		try (java.io.InputStream in = new java.io.FileInputStream(saved)) {
			picture = BitmapFactory.decodeStream(in);
		}
		// Pixel (110, 30) lies on the stroke, while (110, 60) is off it.
		assertEquals(blue, picture.getPixel(110, 30));
		assertNotEquals(blue, picture.getPixel(110, 60));
	}

	@Test
	public void undoTakesBackTheLastStrokeAndIsOffWithNoneLeft() {
		View undo = detail.findViewById(R.id.iv_cancel_selector);
		// Undo stays disabled until there is a stroke to take back.
		assertFalse(undo.isEnabled());
		stroke(20, 200, 30);
		stroke(20, 200, 60);
		assertTrue(undo.isEnabled());
		// One undo removes the stroke at y 60 and keeps the one at y 30, drawn in edit_color1
		// since no colour was chosen.
		detail.findViewById(R.id.cancel_selector).performClick();
		Bitmap drawn = drawing.getDrawnBitmap();
		assertEquals(drawn.getPixel(110, 30), detail.getResources().getColor(R.color.edit_color1));
		assertNotEquals(drawn.getPixel(110, 60), detail.getResources().getColor(R.color.edit_color1));
		assertTrue(undo.isEnabled());
		// A second undo removes the last stroke, and undo turns off.
		detail.findViewById(R.id.cancel_selector).performClick();
		assertFalse(undo.isEnabled());
	}
}
