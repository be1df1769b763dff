// Stand-in for GeoTools (not served by any registry here): a shapefile's attribute table, the .dbf beside the .shp.
package org.geotools.data.shapefile;

import java.io.File;

import org.geotools.data.simple.SimpleFeatureSource;

public class ShapefileDataStore {

    private final File dbf;

    ShapefileDataStore(File shp) {
        String path = shp.getPath();
        this.dbf = new File(path.substring(0, path.length() - 4) + (path.endsWith(".SHP") ? ".DBF" : ".dbf"));
    }

    public SimpleFeatureSource getFeatureSource() {
        return new SimpleFeatureSource(dbf);
    }

    public void dispose() {
    }
}
