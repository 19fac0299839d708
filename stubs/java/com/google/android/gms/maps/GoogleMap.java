// Stands in for the Google Maps SDK (play-services-maps, which needs Google Play services); written from its callers.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnCameraIdleListener { void onCameraIdle(); }

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }

    public interface OnInfoWindowLongClickListener { void onInfoWindowLongClick(Marker marker); }

    public interface OnInfoWindowCloseListener { void onInfoWindowClose(Marker marker); }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback { void onFinish(); }

    private final View mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0);
    private int mMapType = 1;
    private Marker mInfoWindowMarker;
    private OnCameraIdleListener mCameraIdleListener;
    private OnMarkerClickListener mMarkerClickListener;
    /**
     * Like the long-click and drag listeners and the adapter below, this is only stored and never
     * called here, whereas the SDK invokes them on the matching gestures and when drawing an info
     * window.
     */
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnInfoWindowLongClickListener mInfoWindowLongClickListener;
    private OnInfoWindowCloseListener mInfoWindowCloseListener;
    private OnMarkerDragListener mMarkerDragListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    GoogleMap(View view) { mView = view; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mInfoWindowMarker = null;
    }

    public CameraPosition getCameraPosition() { return mCamera; }

    public void animateCamera(CameraUpdate update) { animateCamera(update, 0, null); }

    /**
     * Ignores durationMs and jumps at once, firing the idle listener and then the callback before
     * returning, whereas the SDK animates and reports later on the main thread.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        mCamera = update.position;
        if (mCameraIdleListener != null) mCameraIdleListener.onCameraIdle();
        if (callback != null) callback.onFinish();
    }

    public Projection getProjection() {
        float density = mView.getResources().getDisplayMetrics().density;
        return new Projection(mCamera, mView.getWidth() / density, mView.getHeight() / density);
    }

    public UiSettings getUiSettings() { return mUiSettings; }

    public int getMapType() { return mMapType; }

    public void setMapType(int type) { mMapType = type; }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { mCameraIdleListener = listener; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { mMarkerClickListener = listener; }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { mInfoWindowClickListener = listener; }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) { mInfoWindowLongClickListener = listener; }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) { mInfoWindowCloseListener = listener; }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) { mMarkerDragListener = listener; }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { mInfoWindowAdapter = adapter; }

    // Test hook: a tap on the marker; unless the click listener consumes it, its info window opens.
    public void performMarkerClick(Marker marker) {
        // As on a device, the tap closes the info window open on another marker before the listener hears it.
        Marker last = mInfoWindowMarker;
        if (last != null && last != marker) {
            mInfoWindowMarker = null;
            if (mInfoWindowCloseListener != null) mInfoWindowCloseListener.onInfoWindowClose(last);
        }
        // When the tap is not consumed, only the info window opens, whereas the SDK's default also
        // moves the camera to center the marker.
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
    }

    // Called by Marker.
    public void showInfoWindow(Marker marker) {
        Marker last = mInfoWindowMarker;
        mInfoWindowMarker = marker;
        if (last != null && last != marker && mInfoWindowCloseListener != null) mInfoWindowCloseListener.onInfoWindowClose(last);
    }

    public boolean isInfoWindowShown(Marker marker) { return mInfoWindowMarker == marker; }

    public void remove(Marker marker) {
        mMarkers.remove(marker);
        if (mInfoWindowMarker == marker) mInfoWindowMarker = null;
    }
}
