// Stand-in for GeoTools' GeoAPI (not served by any registry here): one record's attributes by name.
package org.opengis.feature.simple;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.opengis.feature.Property;

public class SimpleFeature {

    private final Map<String, Object> attributes;

    public SimpleFeature(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    /** The named attribute as a single property, or none when the record has no such field. */
    public Collection<Property> getProperties(String name) {
        return attributes.containsKey(name) ? List.of(new Property(attributes.get(name))) : List.of();
    }
}
