/*
 * Cuts one vessel's time-ordered positions into trajectory segments and renders each segment as a
 * WKT LINESTRING. run walks the sorted timestamps once and closes a segment where the speed to the
 * next point is above a limit or the point's annotation holds STOP_END or GAP_END. It fills result
 * and sets finished only at the end, so callers should poll isFinished before reading getResults.
 */
package GraphTemplate.Functions.TrajectoryProcessing;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeMap;

public class TrajectoryExtractor extends Thread {
    private String vesselID;
    /**
     * Maps each timestamp to "point@annotation". The part before the first "@" goes into the line
     * string, and the part after it is checked for the closing markers.
     */
    private TreeMap<Long, String> positions;
    /**
     * Each key is vesselID_segment, start time and end time joined by tabs, and each value is the
     * LINESTRING text.
     */
    HashMap<String, String> result = new HashMap<String, String>();
    HashMap<Long, String> annotations = new HashMap<Long, String>();

    private boolean finished = false;

    public TrajectoryExtractor(String vesselID, TreeMap<Long, String> positions){
        this.vesselID = vesselID;
        this.positions = positions;
    }

    public void run() {
        int cntr = 0;
        LinkedList<Long> t = new LinkedList<Long>(positions.keySet());
        String wkt = "";
        long maxT = 1800;
        double maxSpeed = 1.0;
        long tStart = 0;
        long len = 0;
        long t1 = 0;
        for(int i = 0; i < t.size(); i++){
            t1 = t.get(i);
            if(tStart == 0){
                tStart = t1;
            }
            // Speed looks forward to the next point, and the last point gets 0, so only its
            // annotation can close a segment. Example: points at 0, 10 and 20, with 30 degrees
            // between the last two, give 3.0 at the point at 10. That point closes the one-point
            // segment begun at 0, which is dropped.
            long d  = i < t.size()-1 ? t.get(i+1) - t.get(i) : 0 ;
            String[] s = positions.get(t1).split("@", -1);
            String p2 = i < t.size()-1 ? positions.get(t.get(i+1)).split("@", -1)[0] : s[0];
            if(s!= null){
                double distance = DistanceFunctions.getDistanceInDegrees(s[0],p2);
                double speed = d==0? 0 : distance/d;
                // a jump that is too fast or a stop/gap end closes the current segment
                if(speed > maxSpeed || s[1].toUpperCase().contains("STOP_END") || s[1].toUpperCase().contains("GAP_END")){
                    // Segments of one point are dropped. The point that closes a segment joins no
                    // segment, so the segment ends at the point before it. cntr still advances, so
                    // segment numbers can have gaps.
                    if(!wkt.isEmpty() && len > 1) {
                        result.put(vesselID+"_"+ String.valueOf(cntr).trim() + "\t" + tStart + "\t" + t.get(i-1),"LINESTRING(" + wkt + ")");
                    }
                    cntr++;
                    wkt = "";
                    tStart = 0;
                    len =  0;
                    continue;
                }
            }


            if(wkt.isEmpty()) {
                wkt =  positions.get(t1).split("@")[0];
            }else{
                wkt += "," + positions.get(t1).split("@")[0];
            }
            len++;
        }

        if(!wkt.isEmpty() && len > 1) {
            // The last open segment ends at the final timestamp t1. With no positions the loop
            // never runs and result stays empty.
            result.put(vesselID + "_" +String.valueOf(cntr).trim() + "\t" + tStart + "\t" + t1, "LINESTRING(" + wkt + ")");
        }
        finished = true;
    }

    public HashMap<String, String> getResults(){
        return result;
    }

    public boolean isFinished(){
        return finished;
    }


}
