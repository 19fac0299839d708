/*
 * Robolectric tests of the go-station page opened from MainActivity. They cover the markers and
 * range circle on the map, the station list ordered by distance, keyword search and clear, the
 * info panel opened from a marker or a list row, and navigation to Maps. setUp starts the backend
 * and clears MainActivity's static location and station list. It then builds the activity and
 * waits for four stations and a simulated fix. Finally it opens the page and waits for five
 * markers: four stations plus the user. The map, renderer and item list are private, so tests read
 * them by reflection through field. Rendering finishes on background threads and delayed posts, so
 * run advances the main looper in 100 ms steps, with short real sleeps, until a condition holds or
 * 10 seconds pass.
 */
package com.soltavex.eready.view.goStation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.soltavex.eready.MainActivity;
import com.soltavex.eready.R;
import com.soltavex.eready.TestSupport;
import com.soltavex.eready.view.items.OmniClusterItem;
import com.soltavex.eready.view.items.OmniClusterRender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GoStationJobTest {
    /**
     * Expected rows, each as the five texts that rows joins with bars. The list order is ST1, ST2,
     * ST4, ST3.
     */
    private static final String ST1 = "信義松仁站|0.82公里|地址:台北市信義區松仁路100號|營運中|滿格電池 6 顆";
    private static final String ST2 = "大安復興站|1.77公里|地址:台北市大安區復興南路一段200號|營運中|滿格電池 6 顆";
    private static final String ST4 = "松山民生站|2.72公里|地址:台北市松山區民生東路四段10號|即將啟用|滿格電池 3 顆";
    private static final String ST3 = "中山南京站|3.66公里|地址:台北市中山區南京東路二段50號|維修中|滿格電池 1 顆";

    private standin.BackendServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GoStationMapFragment fragment;
    private GoogleMap map;

    @Before
    public void setUp() {
        server = standin.BackendServer.start(0);
        // These statics are shared by every MainActivity; resetting them stops data from an
        // earlier test from satisfying the waits below.
        MainActivity.mLastLocation = null;
        MainActivity.mGoStationDataList = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.registerDemoService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Stations load from the backend in the background; the wait ends once all four are
        // stored.
        TestSupport.await(() -> MainActivity.mGoStationDataList.size() == 4);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.035);
        location.setLongitude(121.56);
        // The shadow location manager pushes this fix to its listeners, and the wait ends once
        // MainActivity has stored it.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        TestSupport.await(() -> MainActivity.mLastLocation != null);

        // The station tab opens the map fragment. mMap is set when the map is ready, and five
        // markers means four stations plus the user marker.
        activity.findViewById(R.id.activity_main_go_station_tv).performClick();
        run(() -> activity.getSupportFragmentManager().findFragmentByTag(GoStationMapFragment.TAG) != null);
        fragment = (GoStationMapFragment) activity.getSupportFragmentManager().findFragmentByTag(GoStationMapFragment.TAG);
        run(() -> field(fragment, "mMap") != null);
        map = field(fragment, "mMap");
        run(() -> this.<List<?>>field(map, "mMarkers").size() == 5);
    }

    @After
    public void tearDown() {
        // The activity is taken down through its lifecycle before the server stops.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void mapShowsUserMarkerCircleAndStations() {
        // A copy, so that station markers can be removed from it, leaving only the user marker at
        // index 0.
        List<Marker> markers = new ArrayList<>(this.<List<Marker>>field(map, "mMarkers"));
        OmniClusterRender render = field(fragment, "mOmniClusterRender");
        List<OmniClusterItem<?>> items = field(fragment, "clusterItemList");
        assertEquals(4, items.size());
        for (OmniClusterItem<?> item : items) {
            Marker marker = render.getMarker(item);
            assertEquals(item.getTitle(), marker.getTitle());
            // inside the 2 km circle: a drawn badge; outside: the plain outside pin
            boolean inside = item.getTitle().equals("信義松仁站") || item.getTitle().equals("大安復興站");
            Object icon = field(marker, "icon");
            // A drawn badge has resource id 0, while stations outside the circle use the outside
            // pin resource.
            assertEquals(inside ? 0 : R.mipmap.poi_go_station_outside, (int) field(icon, "resourceId"));
            markers.remove(marker);
        }
        assertEquals(new LatLng(25.035, 121.56), markers.get(0).getPosition());
        List<?> circles = field(map, "mCircles");
        assertEquals(1, circles.size());
        Object options = field(circles.get(0), "options");
        // The single circle has a 2000 m radius and is centred on the user's fix.
        assertEquals(2000.0, (double) field(options, "radius"), 0);
        assertEquals(new LatLng(25.035, 121.56), field(options, "center"));
    }

    @Test
    public void listShowsStationsNearestFirst() {
        RecyclerView rv = openList();
        // Distances of 0.82, 1.77, 2.72 and 3.66 km give the order ST1, ST2, ST4, ST3.
        assertEquals(List.of(ST1, ST2, ST4, ST3), rows(rv));
    }

    @Test
    public void searchFiltersByNameAndClearRestores() {
        RecyclerView rv = openList();
        TextView keyword = fragment.getView().findViewById(R.id.keywordET);
        // The field is made the current focus; the no-focus case is covered by
        // searchAndClearWithNoLocationAndNoFocusedView.
        shadowOf(activity).setCurrentFocus(keyword);
        // The keyword is padded with spaces yet matches exactly the two names that contain it, so
        // the search trims the keyword before filtering.
        keyword.setText(" 松 ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of(ST1, ST4), rows(rv));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.ic_clear).getVisibility());

        // Clear empties the keyword, restores the full list and shows the search icon again.
        fragment.getView().findViewById(R.id.ic_clear).performClick();
        assertEquals(List.of(ST1, ST2, ST4, ST3), rows(rv));
        assertEquals("", keyword.getText().toString());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.ic_search).getVisibility());
    }

    @Test
    public void markerTapShowsPanelWithCountOverItsMachines() {
        OmniClusterRender render = field(fragment, "mOmniClusterRender");
        List<OmniClusterItem<?>> items = field(fragment, "clusterItemList");
        // Tapping the first station's own marker fills the panel for that station.
        map.performMarkerClick(render.getMarker(items.get(0)));
        assertPanel("信義松仁站", "營運中", "滿格電池 6 顆");
        // A tap on another marker closes the first one's info window and shows the second station.
        map.performMarkerClick(render.getMarker(items.get(3)));
        assertPanel("松山民生站", "即將啟用", "滿格電池 3 顆");
    }

    @Test
    public void listTapShowsPanelAndNavigationStartsMaps() {
        RecyclerView rv = openList();
        // Child 2 is the third row, which is ST4 in distance order.
        rv.getChildAt(2).performClick();
        assertPanel("松山民生站", "即將啟用", "滿格電池 3 顆");
        // Choosing a station from the list hides the list and shows the panel.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.listLayout).getVisibility());

        fragment.getView().findViewById(R.id.poi_info_navi).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.maps.MapsActivity", intent.getComponent().getClassName());
        // The directions URL takes the user's fix as its start and the station's coordinates as
        // its destination, each written as lat,lng.
        assertEquals("http://maps.google.com/maps?saddr=25.035,121.56&daddr=25.059,121.555", intent.getDataString());
    }

    @Test
    @Config(qualifiers = "+de")
    public void listShowsStationsNearestFirstWhereDecimalsTakeAComma() {
        // The German locale writes decimals with a comma, yet the rows still show 0.82 with a dot.
        assertEquals(List.of(ST1, ST2, ST4, ST3), rows(openList()));
    }

    @Test
    public void searchAndClearWithNoLocationAndNoFocusedView() {
        // With no location and no focused view, search and clear must still run without error and
        // return to the search icon.
        MainActivity.mLastLocation = null;
        reopen();
        fragment.getView().findViewById(R.id.ic_search).performClick();
        fragment.getView().findViewById(R.id.ic_clear).performClick();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.ic_search).getVisibility());
    }

    @Test
    public void listTapOnAClusteredStationShowsItsPanel() {
        // Ten stations on one spot make one cluster, so no station has a marker of its own.
        MainActivity.mGoStationDataList = new ArrayList<>(Collections.nCopies(10, MainActivity.mGoStationDataList.get(0)));
        reopen();
        // Two markers: one cluster for the ten stations plus the user marker.
        run(() -> field(fragment, "mMap") != null && this.<List<?>>field(field(fragment, "mMap"), "mMarkers").size() == 2);
        // The row still opens the panel even though the station has no marker of its own.
        openList().getChildAt(0).performClick();
        assertPanel("信義松仁站", "營運中", "滿格電池 6 顆");
    }

    @Test
    public void stationsShowWhenTheMapIsReadyAfterTheMarkerDelay() {
        // The page is reopened while the activity is paused, and the clock passes 1500 ms before
        // resume. Stations must still appear once the map becomes ready.
        controller.pause();
        reopen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        controller.resume();
        run(() -> field(fragment, "mMap") != null && this.<List<?>>field(field(fragment, "mMap"), "mMarkers").size() == 5);
    }

    /** Leaves the station page and opens it anew. */
    private void reopen() {
        // popBackStackImmediate removes the page synchronously, so the click opens a new instance
        // and the fragment field is replaced.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.activity_main_go_station_tv).performClick();
        run(() -> activity.getSupportFragmentManager().findFragmentByTag(GoStationMapFragment.TAG) != null);
        fragment = (GoStationMapFragment) activity.getSupportFragmentManager().findFragmentByTag(GoStationMapFragment.TAG);
    }

    private void assertPanel(String title, String status, String count) {
        View v = fragment.getView();
        // The battery count is polled for first, and the other texts are checked only once it
        // matches.
        run(() -> count.equals(text(v, R.id.poi_info_battery_count)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.poi_info_layout).getVisibility());
        assertEquals(title, text(v, R.id.poi_info_title));
        assertEquals(status, text(v, R.id.poi_info_status));
    }

    private RecyclerView openList() {
        // The action bar icon opens the list. Rows are awaited because the adapter binds them on a
        // later layout pass.
        fragment.getView().findViewById(R.id.fragment_go_station_map_action_bar_icon).performClick();
        RecyclerView rv = fragment.getView().findViewById(R.id.goStation_rv);
        run(() -> rv.getChildCount() > 0);
        return rv;
    }

    private List<String> rows(RecyclerView rv) {
        // Lets pending posts and layout settle so the child views show the latest data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(text(row, R.id.title) + "|" + text(row, R.id.distance) + "|" + text(row, R.id.address)
                    + "|" + text(row, R.id.status) + "|" + text(row, R.id.batteryCount));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Advances the main looper's clock until the condition holds (background rendering, delayed posts). */
    private static void run(BooleanSupplier condition) {
        // A real-time deadline, because idling the looper moves only the fake clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Advancing the fake clock runs delayed posts, and the real sleep gives background
            // threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object o, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, so
            // the field must be declared there.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is turned into a test failure.
            throw new AssertionError(e);
        }
    }
}
