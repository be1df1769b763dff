// Stand-in for GeoTools (not served by any registry here): one feature per .dbf record, read with javadbf.
package org.geotools.data.simple;

import java.util.HashMap;

import org.opengis.feature.simple.SimpleFeature;

import com.linuxense.javadbf.DBFReader;

public class SimpleFeatureIterator {

    private final DBFReader reader;
    private Object[] record;

    SimpleFeatureIterator(DBFReader reader) {
        this.reader = reader;
        this.record = reader.nextRecord();
    }

    public boolean hasNext() {
        return record != null;
    }

    public SimpleFeature next() {
        HashMap<String, Object> attributes = new HashMap<>();
        for (int i = 0; i < reader.getFieldCount(); i++) {
            attributes.put(reader.getField(i).getName(), record[i]);
        }
        record = reader.nextRecord();
        return new SimpleFeature(attributes);
    }

    public void close() {
        reader.close();
    }
}
