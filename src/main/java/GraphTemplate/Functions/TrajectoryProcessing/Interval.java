package GraphTemplate.Functions.TrajectoryProcessing;

/**
 * A time interval [start, end] of one trajectory, named by its label.
 */
public class Interval {

    final long start;
    final long end;
    final String label;

    public Interval(long start, long end, String label){
        this.start = start;
        this.end = end;
        this.label = label;
    }
}
