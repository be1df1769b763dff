// Stand-in for GeoTools (not served by any registry here): the features of one shapefile.
package org.geotools.data.simple;

import java.io.File;

public class SimpleFeatureSource {

    private final File dbf;

    public SimpleFeatureSource(File dbf) {
        this.dbf = dbf;
    }

    public SimpleFeatureCollection getFeatures() {
        return new SimpleFeatureCollection(dbf);
    }
}
