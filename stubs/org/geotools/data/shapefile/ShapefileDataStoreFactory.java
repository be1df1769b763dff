// Stand-in for GeoTools (not served by any registry here): opens a shapefile store from its "url".
package org.geotools.data.shapefile;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.Map;

public class ShapefileDataStoreFactory {

    /** The "create spatial index" flag is ignored: features are read in record order. */
    public ShapefileDataStore createNewDataStore(Map<String, Serializable> params) throws Exception {
        URL url = (URL) params.get("url");
        return new ShapefileDataStore(new File(url.toURI()));
    }
}
