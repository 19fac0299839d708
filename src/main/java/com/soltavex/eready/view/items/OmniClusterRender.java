/*
 * Builds the map marker icons for a clustered set of items, as a subclass of the maps utility
 * library's DefaultClusterRenderer. A single item gets an icon picked by its type string; the
 * "inside" type gets a green circle showing the item's battery count. A group gets a black circle
 * showing how many items it holds. The minimum group size is set once in the constructor, and the
 * library calls the two render hooks each time it needs a marker.
 */
package com.soltavex.eready.view.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.soltavex.eready.R;
import com.soltavex.eready.tool.Tools;

public class OmniClusterRender extends DefaultClusterRenderer<OmniClusterItem> {
    private Context mContext;
    /**
     * Minimum group size handed to the base renderer; groups smaller than this are drawn as
     * separate item markers instead of one counted circle.
     */
    private int mMinClusterSize = 10;

    public OmniClusterRender(Context context, GoogleMap map, ClusterManager<OmniClusterItem> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;

        // Runs in the constructor so the size is in place before the library renders anything.
        setMinClusterSize(mMinClusterSize);
    }

    @Override
    public void setMinClusterSize(int minClusterSize) {
        super.setMinClusterSize(minClusterSize);
    }

    @Override
    protected void onBeforeClusterItemRendered(OmniClusterItem item, MarkerOptions markerOptions) {
        Bitmap resourceBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.img_pinscooter);
        Bitmap bitmap = resourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        //掛象記號上的數字顏色
        paint.setColor(mContext.getResources().getColor(R.color.colorPrimary));
        //掛象記號上的數字大小
        paint.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_normal));
        int xPos = (int) ((canvas.getWidth() / 2) - paint.measureText(item.getOrder()) / 2);
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(item.getOrder(), xPos, yPos-6, paint);

        // Switching on a String throws NullPointerException if getType() returns null. Both "view"
        // and "distributor" use the same dealer pin, and "outside" shares its station icon with
        // any type not listed.
        switch (item.getType()) {
            case "inside":
                IconGenerator mClusterIconGenerator = new IconGenerator(mContext);
                mClusterIconGenerator.setBackground(mContext.getResources().getDrawable(R.drawable.solid_circle_green));
                // This call puts the count text into the generator's view, and the later
                // no-argument makeIcon() renders that text, so it must run before that call.
                mClusterIconGenerator.makeIcon("" + item.getBatteryCount());
                // The style applies to the text already placed by the makeIcon call above, before
                // the final makeIcon() renders it.
                mClusterIconGenerator.setTextAppearance(mContext, R.style.ClusterViewTextAppearanceMedium);

                // Padding grows with the number of digits. Counts under 10 keep the generator's
                // default padding, and 10 to 99 get 5dp sides with 4dp top and bottom.
                if (item.getBatteryCount() >= 10) {
                    mClusterIconGenerator.setContentPadding(
                            Tools.getInstance().dpToIntPx(mContext, 5), Tools.getInstance().dpToIntPx(mContext, 4),
                            Tools.getInstance().dpToIntPx(mContext, 5), Tools.getInstance().dpToIntPx(mContext, 4));
                }
                // A count such as 150 also passes the check above, but this later call replaces
                // it, leaving 8dp top and bottom for three or more digits.
                if (item.getBatteryCount() >= 100) {
                    mClusterIconGenerator.setContentPadding(
                            Tools.getInstance().dpToIntPx(mContext, 5), Tools.getInstance().dpToIntPx(mContext, 8),
                            Tools.getInstance().dpToIntPx(mContext, 5), Tools.getInstance().dpToIntPx(mContext, 8));
                }
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon()));
                break;
            case "outside":
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.poi_go_station_outside));
                break;
            case "call":
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_pinmaintenance));
                break;
            case "view":
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_pindealer));
                break;
            case "distributor":
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_pindealer));
                break;
            case "charging":
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_pinbat));
                break;
            default:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.poi_go_station_outside));
                break;
        }
        // The item's title is set on the marker after the icon is chosen, then the base class is
        // called with the filled-in options.
        markerOptions.title(item.getTitle());
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<OmniClusterItem> cluster, MarkerOptions markerOptions) {
        IconGenerator mClusterIconGenerator = new IconGenerator(mContext);
        mClusterIconGenerator.setBackground(mContext.getResources().getDrawable(R.drawable.solid_circle_black));
        // As for a single station, this only sets the text that the final makeIcon() draws.
        mClusterIconGenerator.makeIcon("" + cluster.getSize());
        // Example: a group of 7 gets the Big text style and default padding, while a group of 25
        // gets the Medium style plus the padding below.
        mClusterIconGenerator.setTextAppearance(mContext, (cluster.getSize() < 10) ? R.style.ClusterViewTextAppearanceBig : R.style.ClusterViewTextAppearanceMedium);

        // Horizontal padding is 10dp, wider than a single station's 5dp, to fit a count of two or
        // more digits in the circle.
        if (cluster.getSize() >= 10) {
            mClusterIconGenerator.setContentPadding(
                    Tools.getInstance().dpToIntPx(mContext, 10), Tools.getInstance().dpToIntPx(mContext, 8),
                    Tools.getInstance().dpToIntPx(mContext, 10), Tools.getInstance().dpToIntPx(mContext, 8));
        }
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon()));
    }
    @Override
    protected void onClusterRendered(Cluster<OmniClusterItem> cluster, Marker marker) {
        super.onClusterRendered(cluster, marker);
    }
}
