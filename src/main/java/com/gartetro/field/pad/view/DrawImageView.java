package com.gartetro.field.pad.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.demo.util.SDCardUtil;
import com.gartetro.field.pad.task.PAsyncTask;
import com.gartetro.field.pad.tool.ToolMethod;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a captured picture and lets the finger draw strokes on it in the chosen colour. Strokes
 * can be undone one at a time; saving draws picture and strokes into a PNG file.
 */
public class DrawImageView extends View {

	public interface CanUndoListener {
		public void resetUndo();
	}

	/** The what of the message that saveByAsyncTask hands the saved file's path (or null) in. */
	public static final int MESSAGE_SAVED = 100;

	private final Bitmap mBitmap;
	/**
	 * mPaths and mPaints are parallel lists where index i of each is one stroke. Add and remove
	 * them together, or drawPicture pairs a path with the wrong paint.
	 */
	private final ArrayList<Path> mPaths = new ArrayList<Path>();
	private final ArrayList<Paint> mPaints = new ArrayList<Paint>();
	private final ArrayList<CanUndoListener> mListeners = new ArrayList<CanUndoListener>();
	private int mColor;
	private Path mPath;

	public DrawImageView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
	}

	public void reSetPaintColor(int color) {
		mColor = color;
	}

	public void addCanUndoListener(CanUndoListener listener) {
		mListeners.add(listener);
	}

	public boolean canUndo() {
		return !mPaths.isEmpty();
	}

	/**
	 * Removes only the newest stroke. With no strokes it does nothing and notifies no one.
	 */
	public void undo() {
		if (canUndo()) {
			mPaths.remove(mPaths.size() - 1);
			mPaints.remove(mPaints.size() - 1);
			invalidate();
			notifyUndo();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each down starts a stroke with its own Paint, so a later reSetPaintColor changes
			// only strokes drawn after it.
			mPath = new Path();
			mPath.moveTo(x, y);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(mColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			// The stroke is 4 dp wide, converted to pixels for this screen.
			paint.setStrokeWidth(ToolMethod.dip2px(getContext(), 4));
			mPaths.add(mPath);
			mPaints.add(paint);
			// Listeners hear at stroke start, which is when canUndo turns true.
			notifyUndo();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// mPath is still null if a move or up arrives before any down.
			if (mPath != null) {
				mPath.lineTo(x, y);
			}
			break;
		}
		invalidate();
		// Returning true keeps the move and up events of this gesture coming to the view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawPicture(canvas);
	}

	private void drawPicture(Canvas canvas) {
		// The picture is drawn unscaled at the top-left, and strokes use the same view
		// coordinates.
		canvas.drawBitmap(mBitmap, 0, 0, null);
		for (int i = 0; i < mPaths.size(); i++) {
			canvas.drawPath(mPaths.get(i), mPaints.get(i));
		}
	}

	/** The picture with its strokes, at the picture's size. */
	public Bitmap getDrawnBitmap() {
		// Strokes outside the picture's width and height are cut off in the saved image.
		Bitmap result = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		drawPicture(new Canvas(result));
		return result;
	}

	/**
	 * Writes the drawn picture to a PNG in the cache folder while the dialog shows, then sends the
	 * handler MESSAGE_SAVED with the file's path, or null when it could not be written.
	 */
	public void saveByAsyncTask(final Dialog dialog, final Handler handler) {
		// The bitmap is built here on the calling thread, so the background work never reads the
		// stroke lists.
		final Bitmap bitmap = getDrawnBitmap();
		if (dialog != null) {
			dialog.show();
		}
		new PAsyncTask(getContext()) {
			@Override
			protected Object doInBackground(Object... params) {
				String path = ToolMethod.getSDCardCachePath() + File.separator + "capture_"
						+ System.currentTimeMillis() + ".png";
				return SDCardUtil.storeBitmapToSDCard(bitmap, path) ? path : null;
			}

			@Override
			protected void onPostExecute(Object path) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// path is null when the write failed, so the handler must check obj before using
				// it.
				Message message = handler.obtainMessage(MESSAGE_SAVED, path);
				handler.sendMessage(message);
			}
		}.run();
	}

	private void notifyUndo() {
		for (CanUndoListener listener : mListeners) {
			listener.resetUndo();
		}
	}
}
