package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Services' GoogleMap (not served for this support library): no tiles are
 * drawn; the map is its state (markers, polylines, map type, camera position, listeners, the open
 * info window), drawn on the fragment's view as a plain ground with the lines and marker images.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	private final Context context;
	private final SupportMapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private View infoWindow;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		/** True when the listener took the click; false lets the map centre on the marker and open its info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		/** The whole window, or null for the default frame around getInfoContents. */
		View getInfoWindow(Marker marker);

		/** The window's contents, or null for the default title and snippet. */
		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	GoogleMap(Context context, SupportMapFragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	/** The road map's highest zoom level. */
	public final float getMaxZoomLevel() {
		return 21f;
	}

	/** The map's view drawn into a bitmap, handed over on the main thread. */
	public final void snapshot(final SnapshotReadyCallback callback) {
		final View view = fragment.getView();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	/**
	 * The corners of the view on the ground, from the camera's target and zoom and the view's size:
	 * Web Mercator, the world 256 dp wide at zoom 0.
	 */
	public final Projection getProjection() {
		View view = fragment.getView();
		float density = context.getResources().getDisplayMetrics().density;
		double world = 256 * Math.pow(2, cameraPosition.zoom);
		double sin = Math.sin(Math.toRadians(cameraPosition.target.latitude));
		double x = (cameraPosition.target.longitude + 180) / 360 * world;
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
		double halfWidth = view.getWidth() / density / 2, halfHeight = view.getHeight() / density / 2;
		return new Projection(new VisibleRegion(point(x - halfWidth, y + halfHeight, world),
				point(x - halfWidth, y - halfHeight, world), point(x + halfWidth, y - halfHeight, world)));
	}

	/** A plain ground (light for the road map, dark otherwise), the polylines, then the visible markers' images centred on their positions. */
	final void draw(Canvas canvas) {
		canvas.drawColor(mapType == MAP_TYPE_NORMAL ? 0xffe8e4d8 : 0xff3d5a3a);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		for (Polyline line : polylines) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			for (int i = 1; i < line.getPoints().size(); i++) {
				float[] from = onView(line.getPoints().get(i - 1)), to = onView(line.getPoints().get(i));
				canvas.drawLine(from[0], from[1], to[0], to[1], paint);
			}
		}
		for (Marker marker : markers)
			if (marker.isVisible() && marker.getIcon() != null) {
				Bitmap icon = BitmapFactory.decodeResource(context.getResources(), marker.getIcon().getResourceId());
				float[] at = onView(marker.getPosition());
				canvas.drawBitmap(icon, at[0] - icon.getWidth() / 2f, at[1] - icon.getHeight() / 2f, null);
			}
	}

	// Pixels on the view from the camera's target (its centre), Web Mercator as in getProjection.
	private float[] onView(LatLng point) {
		View view = fragment.getView();
		double world = 256 * context.getResources().getDisplayMetrics().density * Math.pow(2, cameraPosition.zoom);
		double[] target = mercator(cameraPosition.target, world), at = mercator(point, world);
		return new float[] { (float) (at[0] - target[0] + view.getWidth() / 2.0), (float) (at[1] - target[1] + view.getHeight() / 2.0) };
	}

	private static double[] mercator(LatLng point, double world) {
		double sin = Math.sin(Math.toRadians(point.latitude));
		return new double[] { (point.longitude + 180) / 360 * world, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world };
	}

	private static LatLng point(double x, double y, double world) {
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
	}

	public final int getMapType() {
		return mapType;
	}

	public final void setMapType(int type) {
		mapType = type;
	}

	/**
	 * The value is only stored. Play Services draws the location layer and throws
	 * SecurityException without a location permission.
	 */
	public final void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public final CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public final void moveCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition, fragment.getView());
		if (onCameraChangeListener != null)
			onCameraChangeListener.onCameraChange(cameraPosition);
	}

	/**
	 * No frames are drawn, so the camera is at the end of the animation at once; the camera
	 * listener and the callback hear of it when the animation would end.
	 */
	public final void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		// durationMs is not checked, though Play Services throws unless it is positive. onCancel
		// is never called here, even if another move follows.
		final CameraPosition end = cameraPosition = update.applyTo(cameraPosition, fragment.getView());
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null)
					onCameraChangeListener.onCameraChange(end);
				if (callback != null)
					callback.onFinish();
			}
		}, durationMs);
	}

	public final void animateCamera(CameraUpdate update) {
		animateCamera(update, 1000, null);
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public final Polyline addPolyline(PolylineOptions options) {
		return new Polyline(polylines, options);
	}

	/** The polylines on the map, in the order they were added. */
	public final List<Polyline> getPolylines() {
		return polylines;
	}

	/** Removes every marker and polyline, and with them the open info window. */
	public final void clear() {
		markers.clear();
		polylines.clear();
		infoWindow = null;
	}

	/** The markers on the map, in the order they were added. */
	public final List<Marker> getMarkers() {
		return markers;
	}

	/** The info window open on the map, or null. */
	public final View getInfoWindow() {
		return infoWindow;
	}

	/** Opens the marker's info window (Marker.showInfoWindow): the adapter's view, else its title and snippet. */
	public final void showInfoWindow(Marker marker) {
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null)
				view = infoWindowAdapter.getInfoContents(marker);
		}
		if (view == null) {
			TextView text = new TextView(context);
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			view = text;
		}
		infoWindow = view;
	}

	/** A tap on a marker: the click listener first; unless it took the click, the camera centres on the marker and its info window opens. */
	public final void tapMarker(Marker marker) {
		if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
			moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
			showInfoWindow(marker);
		}
	}
}
