/*
 * Shows charging stations both as clustered markers on a Google map and as a list sorted by
 * distance from the user. When the view is created, each station in
 * MainActivity.mGoStationDataList gets its distance to the last known location and an "inside" or
 * "outside" type. After a delay, the stations are turned into cluster items that reach the map
 * once onMapReady has built the cluster manager. Tapping a marker or a list row shows a detail
 * panel and asks the server for battery counts. Closing the info window restores the marker's
 * icon, using the tag and selectBatteryCount saved at selection. Location updates arrive through
 * EventBus, so registration in onCreate is paired with unregistration in onDestroy.
 */
package com.soltavex.eready.view.goStation

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.ui.IconGenerator
import com.soltavex.eready.MainActivity
import com.soltavex.eready.R
import com.soltavex.eready.adapter.GoStationAdapter
import com.soltavex.eready.module.OmniEvent
import com.soltavex.eready.module.go_station.GoStationData
import com.soltavex.eready.module.go_station.VmStatusData
import com.soltavex.eready.network.NetworkManager
import com.soltavex.eready.network.ereadyApi
import com.soltavex.eready.tool.DialogTools
import com.soltavex.eready.tool.PreferencesTools
import com.soltavex.eready.tool.Tools
import com.soltavex.eready.view.items.OmniClusterItem
import com.soltavex.eready.view.items.OmniClusterRender
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoStationMapFragment : Fragment(), OnMapReadyCallback,
    GoogleMap.OnInfoWindowCloseListener {

    private var mView: View? = null
    private var icon: ImageView? = null
    private var title: TextView? = null
    private var listLayout: LinearLayout? = null
    /**
     * Either "map" or "list"; the action bar icon flips between the two and swaps the title, the
     * icon and the list's visibility.
     */
    private var mode = "map"
    /**
     * Shared by onResume and showUserPosition so getMapAsync is requested only once, whichever
     * runs first.
     */
    private var mIsMapInited = false
    private var mUserMarker: Marker? = null
    private var mLastLocation: Location? = null
    private var mClusterManager: ClusterManager<OmniClusterItem<*>>? = null
    /**
     * The item selected last; the list toggle uses it to find the marker whose info window must be
     * closed.
     */
    private var mOmniClusterItem: OmniClusterItem<*>? = null
    private var mOmniClusterRender: OmniClusterRender? = null
    private var goStationRV: RecyclerView? = null
    private var goStationAdapter: GoStationAdapter? = null
    private var keywordET: EditText? = null
    private var searchIV: ImageView? = null
    private var clearIV: ImageView? = null
    private var locationIV: ImageView? = null
    private var poiInfoLayout: ConstraintLayout? = null
    private var poiInfoTitle: TextView? = null
    private var poiInfoDistance: TextView? = null
    private var poiInfoStatus: TextView? = null
    private var poiInfoAddress: TextView? = null
    private var poiInfoImage: ImageView? = null
    var poiInfoBatteryCount: TextView? = null
    private var poiInfoNavi: LinearLayout? = null
    private val filterList = ArrayList<GoStationData>()
    /**
     * Battery count of the item selected last; onInfoWindowClose draws it back into the green icon
     * of an "inside" marker.
     */
    private var selectBatteryCount = 0
    private val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
    private var loadCount = 0
    /**
     * Each station with a computed distance; the delayed post and onMapReady build markers from
     * it.
     */
    private val allGoStation = ArrayList<GoStationData>()
    private val rangeGoStation = ArrayList<GoStationData>()
    private var mMap: GoogleMap? = null
    private var mEventBus: EventBus? = null
    /**
     * Holds the cluster items even before the cluster manager exists; onMapReady reads it to
     * decide whether markers are already waiting.
     */
    private var clusterItemList: ArrayList<OmniClusterItem<*>>? = ArrayList()
    /**
     * The stations in ascending distance; the adapter and search both read from it.
     */
    private var sortList: List<GoStationData>? = null
    private val handler = Handler()

    /**
     * Runs on the main thread because it touches the map. Only type 1 is handled, and its obj must
     * be a Location or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OmniEvent) {
        when (event.type) {
            1  -> {//analyzing location information on UI Main Thread
                mLastLocation = event.obj as Location
                showUserPosition()
            }
        }
    }

    private var runnable: Runnable? = null
    private var runTimes = 0

    private var mMapFragment: SupportMapFragment? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mLastLocation = MainActivity.mLastLocation
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault()
        }
        // Registration here is paired with unregister in onDestroy; without it the fragment would
        // stay subscribed after it is gone.
        mEventBus!!.register(this)
    }

    override fun onResume() {
        super.onResume()
        // mMapFragment is looked up in onCreateView, which runs before onResume.
        if (!mIsMapInited) {
            mIsMapInited = true
            mMapFragment!!.getMapAsync(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        mEventBus?.unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Any stored value other than "left" selects the right-hand layout; a missing value counts
        // as left.
        val hand = PreferencesTools.getInstance().getProperty(activity, "key_preferences_hand") ?: "left"
        val isLeftHand = hand == "left"
        mView = if(isLeftHand){
            inflater.inflate(R.layout.fragment_go_station_map, container, false)
        }else{
            inflater.inflate(R.layout.fragment_go_station_map_right, container, false)
        }

        listLayout = mView?.findViewById(R.id.listLayout)

        goStationRV = mView?.findViewById(R.id.goStation_rv)
        goStationRV?.layoutManager = LinearLayoutManager(activity)

        title = mView?.findViewById(R.id.fragment_go_station_map_action_bar_title_tv)
        icon = mView?.findViewById(R.id.fragment_go_station_map_action_bar_icon)
        icon?.setOnClickListener {
            if (mode == "map") {
                mode = "list"
                title?.text = "充電站列表"
                icon?.setImageResource(R.drawable.ic_map)
                listLayout?.visibility = View.VISIBLE

                // Going to the list closes the open info window by hand, so the selected marker
                // gets its normal icon back and the panel is hidden.
                val marker = mOmniClusterRender!!.getMarker(mOmniClusterItem)
                if (marker != null) {
                    onInfoWindowClose(marker)
                }

            } else {
                mode = "map"
                title?.text = "充電站地圖"
                icon?.setImageResource(R.drawable.ic_list)
                listLayout?.visibility = View.GONE
            }
        }

        keywordET = mView?.findViewById(R.id.keywordET)
        // Returning false lets the editor still perform its default action after the search.
        keywordET?.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()

            }
            false
        }
        searchIV = mView?.findViewById(R.id.ic_search)
        searchIV?.setOnClickListener {
            search()
        }

        clearIV = mView?.findViewById(R.id.ic_clear)

        // search() shows the clear icon and hides the search icon, so these two lines must come
        // after it to reverse that. An empty keyword matches every station, so the full list
        // returns.
        clearIV?.setOnClickListener {
            keywordET?.setText("")
            search()
            searchIV?.visibility = View.VISIBLE
            clearIV?.visibility = View.GONE
        }

        mView?.findViewById<View>(R.id.fragment_go_station_map_action_bar_back_iv)?.setOnClickListener {
            activity!!.supportFragmentManager.popBackStack()
        }

        mMapFragment= childFragmentManager.findFragmentById(R.id.fragment_go_station_map_map) as SupportMapFragment?

        if (mLastLocation != null) {

            // The 2000 m threshold equals the radius of the circle drawn by drawCircle. For
            // example, 1534.2 m is "inside", while 2500 m is "outside" and stored as "2.50".
            for (data in MainActivity.mGoStationDataList) {
                val stationPosition = LatLng(data.g_lat.toFloat().toDouble(), data.g_lng.toFloat().toDouble())
                val distance = SphericalUtil.computeDistanceBetween(
                    stationPosition,
                    LatLng(mLastLocation!!.latitude, mLastLocation!!.longitude)
                ) //meters
                // Stored as kilometres with two decimals and a point in every locale, e.g. 1534.2 m
                // becomes "1.53", as the sort below and showPOIInfo parse it.
                data.setDistance(df.format(0.001 * distance))

                if (distance < 2000) {
                    data.setPoiType("inside")
                    allGoStation.add(data)
                } else {
                    data.setPoiType("outside")
                    allGoStation.add(data)
                }
            }

            sortList = MainActivity.mGoStationDataList.sortedBy { it.getDistance().toDouble() }
            // A row tap selects the first cluster item whose title equals the station name; with
            // duplicate names, later ones are never reached. performClick then switches back to
            // map mode.
            goStationAdapter = GoStationAdapter(requireActivity(), sortList!!, {
                for (item in clusterItemList!!) {
                    if (item.title == it.g_name) {
                        selectPOI(item)
                        break
                    }
                }
                icon?.performClick()
            })
            goStationRV?.adapter = goStationAdapter
            // The markers are added after a 1000 ms delay. If the cluster manager does not exist
            // yet, the items are still collected in clusterItemList, and onMapReady puts them on
            // the map.
            handler.postDelayed({ addPOIMarkers(allGoStation) }, 1000)
        }

        locationIV = mView?.findViewById(R.id.location)
        // Re-adds the user marker at the last location and zooms to level 14; does nothing before
        // the map is ready.
        locationIV?.setOnClickListener {
            if (this.mMap != null && mLastLocation != null) {
                val userPosition = LatLng(mLastLocation!!.latitude, mLastLocation!!.longitude)
                addUserMarker(userPosition, mLastLocation)
                mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(userPosition, 14.0f))
            }
        }

        poiInfoLayout = mView?.findViewById(R.id.poi_info_layout)
        poiInfoTitle = mView?.findViewById(R.id.poi_info_title)
        poiInfoDistance = mView?.findViewById(R.id.poi_info_distance)
        poiInfoStatus = mView?.findViewById(R.id.poi_info_status)
        poiInfoAddress = mView?.findViewById(R.id.poi_info_address)
        poiInfoImage = mView?.findViewById(R.id.poi_info_image)
        poiInfoBatteryCount = mView?.findViewById(R.id.poi_info_battery_count)
        poiInfoNavi = mView?.findViewById(R.id.poi_info_navi)

        return mView
    }

    /**
     * Dotted 2000 m ring around the user, the same radius that splits "inside" from "outside"
     * stations.
     */
    private fun drawCircle(point: LatLng) {
        // Instantiates a new CircleOptions object and defines the center and radius

        val pattern = listOf<PatternItem>(Dot())
        mMap?.addCircle(CircleOptions()
                .center(point)
                .radius(2000.0)
                .strokeColor(requireActivity().getColor(R.color.blue_6d))
                .strokePattern(pattern))
    }

    private fun search() {
        searchIV?.visibility = View.GONE
        clearIV?.visibility = View.VISIBLE

        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view there is no keyboard to hide, and a null token hides nothing.
        imm.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, 0)

        filterList.clear()

        // Matching is a case-sensitive substring test on the name after trimming spaces and
        // control characters. The results keep the distance order of sortList.
        for (data in sortList.orEmpty()) {
            if (data.g_name.contains(keywordET!!.text.toString().trim { it <= ' ' })) {
                filterList.add(data)
            }
        }

        goStationAdapter?.setData(filterList)
    }

    /**
     * Rebuilds all station markers from scratch. removePreviousMarkers clears the whole map,
     * including the user marker and the circle, so both are added again at the end when the map
     * and a location exist.
     */
    private fun addPOIMarkers(goStationDataList: ArrayList<GoStationData>?) {
        if (goStationDataList == null) {
            return
        }

        DialogTools.getInstance().showProgress(activity)
        removePreviousMarkers()

        // Without a cluster manager, the items are only collected; onMapReady later calls this
        // again, which clears and rebuilds the list, so the items are not doubled.
        if (clusterItemList == null) {
            clusterItemList = ArrayList()
        }

        for (data in goStationDataList) {
            val item = OmniClusterItem(data)
            clusterItemList!!.add(item)
        }

        if (mClusterManager != null) {
            mClusterManager!!.addItems(clusterItemList)
            mClusterManager!!.cluster()
        }

        DialogTools.getInstance().dismissProgress(activity)

        // add a user's position marker
        if (this.mMap != null && mLastLocation != null) {
            val userPosition = LatLng(mLastLocation!!.latitude, mLastLocation!!.longitude)
            addUserMarker(userPosition, mLastLocation)
            drawCircle(LatLng(mLastLocation!!.latitude, mLastLocation!!.longitude))
        }

    }

    /**
     * Empties the cluster manager and re-clusters so its rendered markers go away, then clears the
     * local list and every shape on the map.
     */
    private fun removePreviousMarkers() {
        if (mClusterManager != null) {
            mClusterManager!!.clearItems()
            mClusterManager!!.cluster()
        }
        if (clusterItemList != null) {
            clusterItemList!!.clear()
        }
        mMap?.clear()
    }

    /**
     * Hides the detail panel and restores the icon chosen by the tag set when the marker was
     * selected; a null or other tag leaves the icon unchanged.
     */
    override fun onInfoWindowClose(marker: Marker) {
        poiInfoLayout!!.visibility = View.GONE

        val type = marker.tag as String?
        if (type == "outside") {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.poi_go_station_outside))
        } else if (type == "inside") {
            // makeIcon with text stores the count in the generator's text view, and the later
            // no-argument makeIcon renders it.
            val iconGenerator = IconGenerator(requireActivity())
            iconGenerator.setBackground(requireActivity().resources.getDrawable(R.drawable.solid_circle_green))
            iconGenerator.makeIcon("" + selectBatteryCount)
            iconGenerator.setTextAppearance(requireActivity(), R.style.ClusterViewTextAppearanceMedium)

            // Padding grows with the digit count: 7 keeps the default, 42 gets 5/4/5/4 dp, and 150
            // passes both checks, so the later 5/8/5/8 dp wins.
            if (selectBatteryCount >= 10) {
                iconGenerator.setContentPadding(Tools.getInstance().dpToIntPx(requireActivity(), 5f),
                        Tools.getInstance().dpToIntPx(requireActivity(), 4f),
                        Tools.getInstance().dpToIntPx(requireActivity(), 5f),
                        Tools.getInstance().dpToIntPx(requireActivity(), 4f))
            }
            if (selectBatteryCount >= 100) {
                iconGenerator.setContentPadding(Tools.getInstance().dpToIntPx(requireActivity(), 5f),
                        Tools.getInstance().dpToIntPx(requireActivity(), 8f),
                        Tools.getInstance().dpToIntPx(requireActivity(), 5f),
                        Tools.getInstance().dpToIntPx(requireActivity(), 8f))
            }

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))
        }
    }


    override fun onMapReady(googleMap: GoogleMap) {

        this.mMap = googleMap
        mMap!!.setOnInfoWindowCloseListener(this)
        // Re-clusters on every camera stop so the cluster grouping follows the new zoom level.
        mMap!!.setOnCameraIdleListener {

            if (mClusterManager != null) {
                mClusterManager!!.cluster()
            }

        }

        this.mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        this.mMap!!.uiSettings.isZoomControlsEnabled = false
        this.mMap!!.uiSettings.isMapToolbarEnabled = false
        this.mMap!!.uiSettings.isCompassEnabled = true

        // The cluster manager must exist before addPOIMarkers so its items reach the map. Markers
        // are only added here if the delayed post already ran and filled clusterItemList.
        setupClusterManager()
        if (!clusterItemList.isNullOrEmpty()) addPOIMarkers(allGoStation)

        if (mLastLocation != null) {
            mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(mLastLocation!!.latitude, mLastLocation!!.longitude), 14.0f))
        }
    }

    /**
     * May be the first to request the map if a location arrives before onResume. The marker call
     * does nothing until onMapReady has set mMap.
     */
    private fun showUserPosition() {

        Log.e("ER_LOG", "showUserPosition")

        if (!mIsMapInited) {
            mIsMapInited = true
            mMapFragment!!.getMapAsync(this)
        }

        val userPosition = LatLng(mLastLocation!!.latitude, mLastLocation!!.longitude)
        addUserMarker(userPosition, mLastLocation)
    }

    private fun addUserMarker(userPosition: LatLng, mLocation: Location?) {

        if (this.mMap == null) {
            return
        }

        // Any old user marker is removed before a new one is added, so only one is shown; z-index
        // 150 keeps it above the station markers.
        mUserMarker = if (mUserMarker == null) {
            this.mMap!!.addMarker(
                MarkerOptions().flat(false).icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_pinphone)).position(userPosition).zIndex(
                    150f
                )
            )
        } else {
            mUserMarker!!.remove()
            this.mMap!!.addMarker(
                MarkerOptions().flat(false).icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_pinphone)).position(userPosition).zIndex(
                    150f
                )
            )
        }

    }

    /**
     * Creates the manager and renderer only once, then wires the click listeners; the map's marker
     * clicks are routed to the manager.
     */
    private fun setupClusterManager(){
        if (mClusterManager == null) {
            mClusterManager = ClusterManager(activity, mMap)
        }

        if (mOmniClusterRender == null) {
            mOmniClusterRender = OmniClusterRender(activity, mMap, mClusterManager)
        }
        mClusterManager!!.renderer = mOmniClusterRender
        // The first selection tags the marker with the item's type for onInfoWindowClose, then
        // swaps to the selected icon. Returning false lets the map still open the info window.
        mClusterManager!!.setOnClusterItemClickListener {
            mOmniClusterItem = it
            val marker = mOmniClusterRender!!.getMarker(it)
            if (marker.tag == null) {
                marker.tag = it.type
            }
            selectBatteryCount = it.batteryCount
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.poi_go_station))

            showPOIInfo(it)
            return@setOnClusterItemClickListener false
        }

        // Returning true consumes the click, so a cluster tap only zooms in to level 14 over 300
        // ms.
        mClusterManager!!.setOnClusterClickListener {
            mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(it.position, 14F), 300, null)
            return@setOnClusterClickListener true
        }

        mMap!!.setOnMarkerClickListener(mClusterManager)
    }

    /**
     * Does nothing until the renderer exists, that is, before the map is ready.
     */
    private fun selectPOI(item: OmniClusterItem<*>?) {
        if (item != null && mOmniClusterRender != null) {
            mOmniClusterItem = item
            // A station inside a cluster has no marker of its own.
            val marker = mOmniClusterRender!!.getMarker(item)
            if (marker != null && marker.tag == null) {
                marker.tag = item.type
            }
            marker?.showInfoWindow()
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.poi_go_station))
            showPOIInfo(item)
            selectBatteryCount = item.batteryCount
        }
    }
    private fun showPOIInfo(omniClusterItem: OmniClusterItem<*>) {
        poiInfoTitle!!.text = omniClusterItem.title
        val decimalFormat = DecimalFormat("##0.00")
        // Uses the default locale, unlike df, so the shown separator can differ from the stored
        // one; for example, "1.53" shows as 1.53 followed by the unit.
        poiInfoDistance!!.text = decimalFormat.format(java.lang.Double.valueOf(omniClusterItem.distance)) + "公里"
        // Gray is the default. Only status "1" uses the primary color, and a status outside 1–6
        // shows no text.
        poiInfoStatus!!.text = ""
        poiInfoStatus!!.setTextColor(requireActivity().getColor(R.color.gray_80))
        when(omniClusterItem.status){
            "1"->{
                poiInfoStatus!!.text = "營運中"
                poiInfoStatus!!.setTextColor(requireActivity().getColor(R.color.colorPrimary))
            }
            "2"->{
                poiInfoStatus!!.text = "建置中"
            }
            "3"->{
                poiInfoStatus!!.text = "即將啟用"
            }
            "4"->{
                poiInfoStatus!!.text = "維修中"
            }
            "5"->{
                poiInfoStatus!!.text = "其他"
            }
            "6"->{
                poiInfoStatus!!.text = "停止服務"
            }

        }
        poiInfoAddress!!.text = "地址:${omniClusterItem.address}"
        // The list text is stripped of brackets and quotes and split on commas, so ["a","b"]
        // becomes a and b, one request each.
        val str = omniClusterItem.getVmList().replace("[","").replace("]","").replace("\"","")
        val list:List<String> = str.split(",")
        var count:Int = 0
        for (i in list.indices){
            // Replies arrive one by one, and each updates the label with the running sum: counts 3
            // and 5 show 3, then 8. A failed reply shows the sum so far.
            ereadyApi.getInstance().getVmStatues(requireActivity(), list[i], object : NetworkManager.NetworkManagerListener<VmStatusData> {
                override fun onSucceed(vmStatusData: VmStatusData?) {
                    count += vmStatusData?.qualified_battery_pair_count!!
                    poiInfoBatteryCount!!.text = "滿格電池 ${count} 顆";
                }
                override fun onFail(errorMsg: String, isNetworkError: Boolean) {
                    poiInfoBatteryCount!!.text = "滿格電池 ${count} 顆";
                }
            })
        }
        poiInfoLayout!!.visibility = View.VISIBLE
        // Opens directions from the last location to the station in the Maps app, selected by
        // class name; does nothing without a location.
        poiInfoNavi!!.setOnClickListener {
            if (mLastLocation != null) {
                val saddr = "saddr=" + mLastLocation!!.latitude + "," + mLastLocation!!.longitude
                val daddr = ("daddr="
                        + (omniClusterItem.position.latitude).toString() + ","
                        + (omniClusterItem.position.longitude).toString())
                val uri = Uri
                        .parse("http://maps.google.com/maps?" + saddr + "&"
                                + daddr)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity")
                startActivity(intent)
            }
        }

        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(omniClusterItem.position.latitude, omniClusterItem.position.longitude), 14.0f))
    }

    companion object {
        const val TAG = "fragment_tag_go_station"

        /**
         * Returns a fragment with no arguments; all its data comes from MainActivity's static
         * fields.
         */
        fun newInstance(): GoStationMapFragment {
            return GoStationMapFragment()
        }
    }

}
