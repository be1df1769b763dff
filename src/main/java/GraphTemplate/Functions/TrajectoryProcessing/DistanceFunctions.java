package GraphTemplate.Functions.TrajectoryProcessing;

public class DistanceFunctions {

    /**
     * Both points are "lon lat" text; the plain Euclidean distance in degrees.
     */
    public static double getDistanceInDegrees(String p1, String p2){
        String[] a = p1.trim().split("\\s+");
        String[] b = p2.trim().split("\\s+");
        double dx = Double.valueOf(a[0]) - Double.valueOf(b[0]);
        double dy = Double.valueOf(a[1]) - Double.valueOf(b[1]);
        return Math.sqrt(dx*dx + dy*dy);
    }
}
