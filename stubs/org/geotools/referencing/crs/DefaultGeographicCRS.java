// Stand-in for GeoTools (not served by any registry here): the WGS84 geographic reference system, longitude first.
package org.geotools.referencing.crs;

import net.sf.geographiclib.Geodesic;

public class DefaultGeographicCRS {

    public static final DefaultGeographicCRS WGS84 = new DefaultGeographicCRS(Geodesic.WGS84);

    public final Geodesic ellipsoid;

    private DefaultGeographicCRS(Geodesic ellipsoid) {
        this.ellipsoid = ellipsoid;
    }
}
