// Stand-in for GeoTools' GeoAPI (not served by any registry here): an attribute value.
package org.opengis.feature;

public class Property {

    private final Object value;

    public Property(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
