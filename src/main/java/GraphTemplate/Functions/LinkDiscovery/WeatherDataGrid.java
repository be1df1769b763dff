package GraphTemplate.Functions.LinkDiscovery;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * In-memory weather grid: for each grid point (lat, lon) the tab-separated weather values by
 * timestamp.
 */
public class WeatherDataGrid {

    private HashMap<Point2D.Float, TreeMap<Long,String>> points = new HashMap<>();

    public void add(float lat, float lon, long timestamp, String data){
        points.computeIfAbsent(new Point2D.Float(lat, lon), k -> new TreeMap<>()).put(timestamp, data);
    }

    public int size(){
        return points.size();
    }

    public String stats(){
        return "points: "+points.size()+", values: "+points.values().stream().mapToInt(TreeMap::size).sum();
    }

    /**
     * The data of the stored point nearest to lat/lon, at its stored time nearest to t; null when
     * the grid is empty.
     */
    public String getValues(float lat, float lon, long t){
        TreeMap<Long,String> nearest = null;
        double min = Double.MAX_VALUE;
        for( Map.Entry<Point2D.Float, TreeMap<Long,String>> e : points.entrySet() ){
            double d = e.getKey().distanceSq(lat, lon);
            if( d < min ){
                min = d;
                nearest = e.getValue();
            }
        }
        if( nearest == null ) return null;
        Long before = nearest.floorKey(t);
        Long after = nearest.ceilingKey(t);
        if( before == null ) return nearest.get(after);
        if( after == null || t - before <= after - t ) return nearest.get(before);
        return nearest.get(after);
    }
}
