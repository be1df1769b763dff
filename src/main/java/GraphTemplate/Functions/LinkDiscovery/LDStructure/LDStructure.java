/*
 * Contract for a spatial blocking index: load geometries, configure from a string, map geometries
 * to cell IDs, list cells, find nearest distance.
 */
package GraphTemplate.Functions.LinkDiscovery.LDStructure;

import java.util.HashSet;
import java.util.stream.Stream;

import org.locationtech.jts.geom.Geometry;

public interface LDStructure {

    void add(Stream<Geometry> geometries);

    void setAttributes(String attr);

    HashSet<String> blockEntity(Geometry g);

    HashSet<Geometry> getEntitiesInCell(String cell);

    double getDistanceInKmFromNearestGeometry(Geometry pos) throws Exception;
}
