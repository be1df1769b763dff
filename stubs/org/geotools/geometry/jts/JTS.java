// Stand-in for GeoTools (not served by any registry here): geodesic distance handed to GeographicLib.
package org.geotools.geometry.jts;

import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Coordinate;

public class JTS {

    /** Distance in metres on the ellipsoid of crs between two points, x longitude and y latitude. */
    public static double orthodromicDistance(Coordinate p1, Coordinate p2, DefaultGeographicCRS crs) {
        return crs.ellipsoid.Inverse(p1.y, p1.x, p2.y, p2.x).s12;
    }
}
