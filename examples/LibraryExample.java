import java.util.List;

import org.locationtech.jts.io.WKTReader;

import GraphTemplate.Entity.SensorThings.SensorThingsManager;
import GraphTemplate.Functions.LinkDiscovery.LDStructure.Grid;
import GraphTemplate.Functions.LinkDiscovery.WeatherDataGrid;
import renroNor.RTZ_route;
import renroNor.waypoint;

/**
 * A few of the library's jobs on input made here: a route's triples and WKT, the distance to the
 * nearest geometry of a blocking grid, a weather grid lookup and sensor URIs.
 */
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        RTZ_route.waypoints.addAll(List.of(new waypoint("1", "Oslo harbour", "10.7", "59.9", ""),
                new waypoint("2", "", "10.2", "56.1", "")));
        System.out.println(RTZ_route.precedesTriples());
        System.out.println(RTZ_route.getWKT());

        Grid grid = new Grid();
        WKTReader wkt = new WKTReader();
        grid.add("coast", wkt.read("LINESTRING(10.0 59.0, 11.0 59.0)"));
        System.out.println("km to the coast: " + grid.getDistanceInKmFromNearestGeometry(wkt.read("POINT(10.5 59.1)")));

        WeatherDataGrid weather = new WeatherDataGrid();
        weather.add(59.0f, 10.5f, 1501545600L, "288.1\t287.0");
        weather.add(60.0f, 10.5f, 1501545600L, "285.3\t284.9");
        System.out.println("weather near Oslo: " + weather.getValues(59.9f, 10.7f, 1501549200L));

        System.out.println(SensorThingsManager.assertSensorDataStream("10.7", "59.9", "Oslo harbour", "temperature"));
    }
}
