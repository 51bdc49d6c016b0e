/*
 * Gets the last known device location from the best enabled provider and reverse-geocodes it into
 * an Address. getAddress drives the whole path: getLocation builds low-power criteria and reads a
 * cached fix, then Geocoder turns the coordinates into at most one address. No new location update
 * is requested, so results depend on a fix some other source has already obtained.
 */
package web.com.smallweb.utils;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * 定位工具类
 */

public class LocUtils {
    private Context context;

    public LocUtils(Context context) {
        this.context = context;
    }

    /**
     * 按最佳定位方式获取位置
     * @return
     */
    private Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Coarse accuracy is requested despite the callee's name.
        Location location = getFineLocation(Criteria.ACCURACY_COARSE, locationManager);
        return location;
    }

    private Location getFineLocation(int accuracy, LocationManager locationManager) {

        Criteria criteria = new Criteria();
        criteria.setAccuracy(accuracy);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // Passing true limits the choice to enabled providers.
        String providerName = locationManager.getBestProvider(criteria, true);
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(providerName);
            int errNum = 0;
            // The cached fix is read again up to six more times while it stays null; each read is
            // immediate, so this does not wait for a new fix.
            while (errNum < 6 && location == null) {
                location = locationManager.getLastKnownLocation(providerName);
                errNum++;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * 根据经纬度获取详细的address
     * @return
     */
    public Address getAddress(){
        List<Address> addresses=null;
        try {
            Geocoder geocoder =null;
            // getLocation runs again for the check and for each coordinate, so the latitude and
            // longitude come from separate lookups.
            if (getLocation()!=null) {
                geocoder = new Geocoder(context, Locale.getDefault());
                addresses = geocoder.getFromLocation(getLocation().getLatitude(),  getLocation().getLongitude(), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is null when there is no fix, when geocoding throws, or when no address is
        // found.
        return addresses==null||addresses.isEmpty()?null:addresses.get(0);
    }
}
