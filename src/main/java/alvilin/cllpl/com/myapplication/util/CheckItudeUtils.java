package alvilin.cllpl.com.myapplication.util;

/** A stored position is usable when both parts are numbers within latitude/longitude range. */
public class CheckItudeUtils {
    public static boolean checkItude(String latitude, String longitude) {
        try {
            double lat = Double.parseDouble(latitude.trim());
            double lng = Double.parseDouble(longitude.trim());
            return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }
}
