package com.aldadex.general.mapView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;

import java.util.ArrayList;

/**
 * A map bitmap that zooms and pans with a matrix, with selectable rooms. Room x and y are pixel
 * coordinates in the bitmap. Selecting a room fills the exhibitor panel set with
 * setExhibitorViewSpecific.
 */
public class ImageViewTouchBase extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float ROOM_ZOOM = 2f;
	/** Pin radius and the tap distance that still hits a room, in dp. */
	private static final float PIN_RADIUS = 8;
	private static final float TAP_RADIUS = 30;

	// mBaseMatrix fits the bitmap into the view; mSuppMatrix holds the zoom and pan on top of it.
	protected Matrix mBaseMatrix = new Matrix();
	protected Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	protected Bitmap mBitmap;
	protected Handler mHandler = new Handler();

	public MapRoomObject selectedMO;
	// A room asked for before the first layout is zoomed to once the view has a size.
	private MapRoomObject roomToZoomTo;
	private boolean showPins;
	private ArrayList<MapRoomObject> rooms = new ArrayList<MapRoomObject>();
	private Global appState;
	private Paint pinPaint, selectedPaint;
	private float density;

	private ImageView logo, disclosure;
	private TextView title, room;
	private Button star;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		setScaleType(ScaleType.MATRIX);
		appState = (Global) getContext().getApplicationContext();
		density = getResources().getDisplayMetrics().density;
		pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pinPaint.setColor(getResources().getColor(R.color.starNormal));
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setColor(getResources().getColor(R.color.starSelected));
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = bm;
		mSuppMatrix.reset();
		if (getWidth() > 0) {
			setBaseMatrix();
		}
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mBitmap != null) {
			setBaseMatrix();
			setImageMatrix(getImageViewMatrix());
			if (roomToZoomTo != null) {
				zoomToRoom(roomToZoomTo);
				roomToZoomTo = null;
			}
		}
	}

	/** Fits the whole bitmap into the view, centred. */
	private void setBaseMatrix() {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		float scale = Math.min(viewWidth / w, viewHeight / h);
		mBaseMatrix.reset();
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	protected Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/** 1 is the fitted map. */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	/**
	 * Keeps the bitmap on screen: a side smaller than the view is centred, a larger one may not
	 * leave a gap at its edges.
	 */
	protected void center() {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		getImageViewMatrix().mapRect(rect);

		float deltaX = 0, deltaY = 0;
		int viewHeight = getHeight();
		if (rect.height() < viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		int viewWidth = getWidth();
		if (rect.width() < viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		if (scale > getMaxZoom()) {
			scale = getMaxZoom();
		}
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center();
		onZoom(getScale());
	}

	/** Zooms around the view centre. */
	public void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	/** Zooms step by step on the UI thread, reaching scale after durationMs. */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final long startTime = System.currentTimeMillis();
		final float oldScale = getScale();
		final float incrementPerMs = (scale - oldScale) / durationMs;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
				zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
				if (currentMs < durationMs) {
					mHandler.postDelayed(this, 10);
				}
			}
		});
	}

	/** Hook for subclasses, called after every zoom with the new scale. */
	protected void onZoom(float scale) {
	}

	/** Pans the map by dx, dy screen pixels, as far as its edges allow. */
	public void scrollBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
		center();
	}

	/** Pans by dx, dy over durationMs, fast at first and slowing down. */
	public void scrollBy(final float dx, final float dy, final double durationMs) {
		final long startTime = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			float doneX = 0, doneY = 0;

			@Override
			public void run() {
				double currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
				float t = (float) (currentMs / durationMs);
				float f = 1 - (1 - t) * (1 - t);
				scrollBy(dx * f - doneX, dy * f - doneY);
				doneX = dx * f;
				doneY = dy * f;
				if (currentMs < durationMs) {
					mHandler.postDelayed(this, 10);
				}
			}
		});
	}

	/** A short tap at p (view pixels) selects the nearest room within TAP_RADIUS, if any. */
	protected void userDidClickAtProcess(PointF p) {
		MapRoomObject nearest = null;
		float nearestDist = TAP_RADIUS * density;
		for (MapRoomObject mro : rooms) {
			float[] q = roomPoint(mro);
			float dist = (float) Math.hypot(q[0] - p.x, q[1] - p.y);
			if (dist <= nearestDist) {
				nearest = mro;
				nearestDist = dist;
			}
		}
		if (nearest != null) {
			setSelectedRoom(nearest);
		}
	}

	/** The room's position in view pixels at the current zoom and pan. */
	private float[] roomPoint(MapRoomObject mro) {
		float[] p = { Float.parseFloat(mro.getX()), Float.parseFloat(mro.getY()) };
		getImageViewMatrix().mapPoints(p);
		p[0] += getPaddingLeft();
		p[1] += getPaddingTop();
		return p;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = PIN_RADIUS * density;
		if (showPins) {
			for (MapRoomObject mro : rooms) {
				float[] p = roomPoint(mro);
				canvas.drawCircle(p[0], p[1], r, pinPaint);
			}
		}
		if (selectedMO != null) {
			float[] p = roomPoint(selectedMO);
			canvas.drawCircle(p[0], p[1], r * 1.5f, selectedPaint);
		}
	}

	public void setShowPins(boolean showPins) {
		this.showPins = showPins;
		invalidate();
	}

	public void hideOrShowPins() {
		setShowPins(!showPins);
	}

	/** The rooms of this map become the selectable ones. */
	public void setMapList(MapObject mo) {
		rooms = appState.getMapRoomList(mo.getId());
		// The room-to-exhibitor lookups read the exhibitor list without loading it.
		appState.getExhibitorList();
	}

	public void setExhibitorViewSpecific(ImageView logo, TextView title, TextView room, Button star, ImageView disclosure) {
		this.logo = logo;
		this.title = title;
		this.room = room;
		this.star = star;
		this.disclosure = disclosure;
	}

	/** Selects the room and centres the map on it, zoomed in. null is ignored. */
	public void setSelectedRoomWithZoom(MapRoomObject mro) {
		if (mro == null) {
			return;
		}
		setSelectedRoom(mro);
		if (getWidth() == 0 || mBitmap == null) {
			roomToZoomTo = mro;
		} else {
			zoomToRoom(mro);
		}
	}

	public void setSelectedRoomFromId(String roomId) {
		setSelectedRoomWithZoom(appState.getMapRoomObjectFromId(roomId));
	}

	private void zoomToRoom(MapRoomObject mro) {
		zoomTo(ROOM_ZOOM, getWidth() / 2f, getHeight() / 2f);
		float[] p = roomPoint(mro);
		scrollBy(getWidth() / 2f - p[0], getHeight() / 2f - p[1]);
		invalidate();
	}

	/**
	 * Fills the panel: the exhibitor's name (else the room name), the room, its logo and the star.
	 * The star's R.string.selected tag is 1 for a favourite and 0 otherwise, as MapMain reads it.
	 * The disclosure arrow shows when the exhibitor has a logo, the condition for opening it.
	 */
	private void setSelectedRoom(MapRoomObject mro) {
		selectedMO = mro;
		ExhibitorObject eo = appState.getExhibitorFromRoom(mro);

		String name = appState.getNameFromRoomId(mro.getId());
		if (name.length() == 0) {
			name = eo != null ? eo.getTitle() : mro.getRoomFull();
		}
		title.setText(name);
		room.setText(mro.getRoomFull());

		if (eo != null) {
			logo.setImageBitmap(appState.getExhibitorOuterBitmapFromExhibitor(eo));
			logo.setVisibility(VISIBLE);
			star.setVisibility(VISIBLE);
			if (appState.exhibitorIsInFavorites(eo)) {
				star.setBackgroundDrawable(appState.getStarSelected());
				star.setTag(R.string.selected, 1);
			} else {
				star.setBackgroundDrawable(appState.getStar());
				star.setTag(R.string.selected, 0);
			}
			disclosure.setVisibility(eo.getLogo().length() != 0 ? VISIBLE : INVISIBLE);
		} else {
			logo.setVisibility(GONE);
			star.setVisibility(INVISIBLE);
			disclosure.setVisibility(INVISIBLE);
		}
		invalidate();
	}
}
