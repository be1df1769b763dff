// Stand-in for GeoTools (not served by any registry here): the records of a .dbf attribute table.
package org.geotools.data.simple;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.linuxense.javadbf.DBFReader;

public class SimpleFeatureCollection {

    private final File dbf;

    SimpleFeatureCollection(File dbf) {
        this.dbf = dbf;
    }

    public SimpleFeatureIterator features() throws IOException {
        return new SimpleFeatureIterator(new DBFReader(new FileInputStream(dbf)));
    }
}
