/*
 * Indexes geometries in a uniform grid of granX by granY cells, keyed by strings "[ix,iy]" where
 * each index is the floor of the coordinate divided by the cell size. add blocks each geometry
 * into the cells its edges cross, plus the cells between boundary cells in each row for polygons.
 * It stores the geometry, or its clipped piece, in grid per cell, and entities maps the id to what
 * was stored. Distance queries search outward from the query's cells in growing rings until an
 * occupied cell appears, then measure geodesic distance to the closest stored geometry. Cell size
 * must be set before adding, since stored cell IDs depend on it.
 */
package GraphTemplate.Functions.LinkDiscovery.LDStructure;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.operation.distance.DistanceOp;

public class Grid  implements LDStructure{

    /**
     * When true, add(Stream) writes the grid and entities to debug.txt after loading.
     */
    private boolean debug = false;

    //define the granularity of the grid
    private float granX = 0.5f, granY = 0.5f;
    /**
     * Inclusive bounds of the accepted area; setting both arrays to null accepts every geometry.
     */
    float[] xInterval = new float[] { -180, 180 };
    float[] yInterval = new float[] { -90, 90};
    /**
     * When true each cell stores only the part of the geometry inside it; when false every blocked
     * cell holds the whole geometry.
     */
    private boolean partition = true;

    /**
     * Cell ID to the geometries or clipped pieces stored in it; a cell gets a key only once
     * something is stored there.
     */
    private HashMap<String, HashSet<Geometry>> grid = new HashMap<>();
    /**
     * Entity id to what was stored for it: the clipped pieces when partitioning, else the original
     * geometry; a repeated id replaces the earlier entry.
     */
    private HashMap<String, HashSet<Geometry>> entities = new HashMap<>();

    public Grid(){ }

    public Grid(float cellWidth, float cellHeight){
        this.granY = cellHeight;
        this.granX = cellWidth;
    }

    /**
     * The arrays are assigned directly, so later changes to them move the accepted area.
     */
    public Grid(float cellWidth, float cellHeight, float[] xInterval, float[] yInterval) {
        this.granY = cellHeight;
        this.granX = cellWidth;
        this.xInterval = xInterval;
        this.yInterval = yInterval;
    }

    @Override
    public void setAttributes(String attr) {
        //granularityY, granularityX
        String[] tmp = attr.split(",");
        // The height comes first: "0.1,0.2" gives granY 0.1 and granX 0.2, the reverse of the
        // constructors' width-then-height order.
        this.granY = Float.valueOf(tmp[0]);
        this.granX = Float.valueOf(tmp[1]);
    }

    public void enablePartition(boolean f) {
        this.partition = f;
    }

    @Override
    public void add(Stream<Geometry> geometries) {
        // Ids are stream positions as strings ("0", "1", ...), so a second call reuses them and
        // overwrites earlier entities entries.
        AtomicInteger cntr = new AtomicInteger();

        long t0 = System.currentTimeMillis();
        geometries.forEach(g -> add(String.valueOf(cntr.getAndIncrement()).trim(), g));
        long t1 = System.currentTimeMillis();
        System.out.println("inserted "+cntr.get()+" geometries in "+(t1-t0)+" msec");
        System.out.println("grid size: "+grid.size()+" entities: "+entities.size());

        if(debug) {
            try {
                dumpGrid("debug.txt");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void add(String id, Geometry g) {
        // A geometry outside the accepted area is dropped entirely and gets no entities entry.
        if(!intersectsBoundary(g.getEnvelope())) return;
        HashSet<String> cells = blockEntity(g);
        if (partition) {
            HashSet<Geometry> tmp0 = new HashSet<>();
            //for each cell in which geometry gets blocked
            for(String cell: cells){
                //compute intersection
                Geometry c = getCellGeometry(cell);
                // Blocking can pick cells the geometry does not reach; their intersection is empty
                // and the cell is skipped.
                Geometry g0 = c.intersection(g);
                if(g0.isEmpty()) continue;
                // The piece is given the source geometry's user data so that data stays attached
                // to each clipped part.
                g0.setUserData(g.getUserData());
                //add geometry to cell
                HashSet<Geometry> tmp = grid.get(cell);
                if (tmp == null)
                    tmp = new HashSet<>();
                tmp.add(g0);
                tmp0.add(g0);
                // The put is needed when the set was newly created, since it is not yet in the
                // map.
                grid.put(cell, tmp);
            }
            //update entity-cells mapping
            entities.put(id, tmp0);
        } else {
            for (String cell : cells) {
                //add geometry to cell
                HashSet<Geometry> tmp = grid.get(cell);
                if (tmp == null)
                    tmp = new HashSet<>();
                tmp.add(g);
                grid.put(cell, tmp);
            }
            //update entity-cells mapping
            HashSet<Geometry> tmp = new HashSet<>();
            tmp.add(g);
            entities.put(id, tmp);
        }
    }

    /**
     * Builds the cell rectangle by parsing the WKT from toText; on a parse failure it prints the
     * trace and returns null.
     */
    private Geometry getCellGeometry(String cellID) {
        Geometry geom = null;
        GeometryFactory geometryFactory = new GeometryFactory();
        WKTReader reader = new WKTReader(geometryFactory);
        try {
            geom = reader.read(toText(cellID));
        } catch (Exception e){
            e.printStackTrace();
        }
        return geom;
    }

    private boolean intersectsBoundary(Geometry envelope) {
        // Otherwise true when any vertex of the envelope lies inside both intervals, bounds
        // included.
        if(xInterval==null && yInterval==null) return true;
        //at least one point must intersect the bounding box defined by the xInterval and yInterval
        for(Coordinate c: envelope.getCoordinates()){
            if(inInterval(c.x,xInterval) && inInterval(c.y,yInterval)) return true;
        }
        return false;
    }

    private boolean inInterval(double v, float[] interval){
        return interval[0]<=v && v <=interval[1];
    }

    /**
     * Collects the cell of every vertex and the cells along each edge between consecutive
     * coordinates, then adds interior cells or the single cell depending on the geometry type.
     */
    @Override
    public HashSet<String> blockEntity(Geometry g) {
        HashSet<String> result = new HashSet<>();
        //for each pair of subsequent points block the edge
        Coordinate[] coordinates = g.getCoordinates();
        for(int s =0;s<coordinates.length-1;s++){
            Coordinate c0 = coordinates[s];
            Coordinate c1 = coordinates[s+1];
            result.addAll(blockPoint(c0.x,c0.y));
            result.addAll(blockPoint(c1.x,c1.y));
            result.addAll(interpolate(c0.x, c0.y, 0, c1.x, c1.y, 0));
        }
        // Boundary cells alone leave a polygon's inside unblocked, so each row is filled between
        // its extreme boundary cells.
        if(g.getGeometryType().equalsIgnoreCase("Polygon") || g.getGeometryType().equalsIgnoreCase("MultiPolygon")){
            HashMap<Integer,HashSet<Integer>> yMap = new HashMap<>();
            HashMap<Integer,HashSet<Integer>> xMap = new HashMap<>();
            for(String c: result){
                // Strips the brackets of "[ix,iy]" and splits, so tmp[0] is the x index and tmp[1]
                // the y index.
                String[] tmp = c.substring(1,c.length()-1).split(",");
                HashSet<Integer> ys = yMap.get(Integer.valueOf(tmp[0]));
                if(ys==null){
                    ys = new HashSet<>();
                }
                ys.add(Integer.valueOf(tmp[1]));
                yMap.put(Integer.valueOf(tmp[0]),ys);
                HashSet<Integer> xs = xMap.get(Integer.valueOf(tmp[1]));
                if(xs== null){
                    xs = new HashSet<>();
                }
                xs.add(Integer.valueOf(tmp[0]));
                xMap.put(Integer.valueOf(tmp[1]),xs);
            }
            //fill the cells between the leftmost and rightmost boundary cell of each row
            for(Map.Entry<Integer,HashSet<Integer>> e: xMap.entrySet()){
                // Example: row 3 with boundary x indexes {1,5} adds [1,3] through [4,3]; [5,3] is
                // already present, hence i < max.
                Integer min = min(e.getValue());
                Integer max = max(e.getValue());
                int x = e.getKey();
                for(int i= min;i<max;i++){
                    String n = "["+String.valueOf(i).trim()+","+String.valueOf(x).trim()+"]";
                    result.add(n);
                }
            }
        } else if(g.getGeometryType().equalsIgnoreCase("Point")){
            // A point has no edge, so the loop above adds nothing and its one cell is added here.
            long x0 = getID(g.getCoordinate().x, granX);
            long y0 = getID(g.getCoordinate().y, granY);
            String cell0 = "["+String.valueOf(x0).trim()+","+String.valueOf(y0).trim()+"]";
            result.add(cell0);
        } else if(g.getGeometryType().equalsIgnoreCase("Linestring")){
            System.out.println("!CODE IS MISSING!");
        }
        return result;
    }

    private HashSet<String> blockPoint(double x, double y){
        HashSet<String> result = new HashSet<>();
        long x0 = getID(x, granX);
        long y0 = getID(y, granY);
        String cell0 = "["+String.valueOf(x0).trim()+","+String.valueOf(y0).trim()+"]";
        result.add(cell0);
        return result;
    }

    /**
     * Floor division: the cast truncates toward zero, so negatives are stepped down. Example
     * x=-0.3, d=0.5: -0.6 casts to 0, 0*0.5 > -0.3, so -1.
     */
    private static long getID(double x, double d){
        long v = (long) (x/d) ;
        if(v*d >x) return v -1;
        else return v;
    }

    /**
     * Bisects the segment and blocks the midpoints. Recursion continues while the ends lie in cells
     * that share no edge, so crossed cells, diagonal ones included, are collected; it stops when the
     * midpoint rounds onto an end. z is carried along but never affects cell IDs.
     */
    private HashSet<String> interpolate(double x0, double y0, double z0, double x1, double y1, double z1) {
        HashSet<String> result = new HashSet<>();
        HashSet<String> c1 = blockPoint(x0,y0);
        HashSet<String> c2 = blockPoint(x1,y1);
        result.addAll(c1);
        // Each set holds one ID, so this tests cell equality; an edge within one cell returns just
        // that cell.
        if(same(c1,c2)) return result;
        double midX = ((x1 - x0) /2) +x0;
        double midY = ((y1 - y0) /2) +y0;
        double midZ = ((z1 - z0) /2) +z0;

        result.addAll(c2);
        result.addAll(blockPoint(midX,midY));
        // Manhattan distance between end cells. Example with granX 0.5: (0.1,0.1) to (1.1,0.1)
        // spans [0,0] and [2,0], distance 2, so it splits at 0.6 ([1,0]); both halves join
        // adjacent cells and stop, giving {[0,0],[1,0],[2,0]}.
        boolean apart = Math.abs(getID(x1, granX)-getID(x0, granX)) + Math.abs(getID(y1, granY)-getID(y0, granY)) > 1;
        if(apart && !(midX==x0 && midY==y0) && !(midX==x1 && midY==y1)) {
            result.addAll(interpolate(x0, y0, z0, midX, midY, midZ));
            result.addAll(interpolate(midX, midY, midZ, x1, y1, z1));
        }
        return result;
    }

    private boolean same(HashSet<String> c1, HashSet<String> c2) {
        if(c1.size()!=c2.size()) return false;
        for(String s: c1){
            if(!c2.contains(s)) return false;
        }
        return true;
    }

    private Integer max(HashSet<Integer> v) {
        // An empty set returns Integer.MIN_VALUE; blockEntity never passes one, as each row key
        // comes with at least one x.
        Integer max = Integer.MIN_VALUE;
        for(Integer i: v){
            if(i>max) max = i;
        }
        return max;
    }

    private Integer min(HashSet<Integer> v) {
        Integer min = Integer.MAX_VALUE;
        for(Integer i: v){
            if(i<min) min = i;
        }
        return min;
    }

    @Override
    public HashSet<Geometry> getEntitiesInCell(String cell) {
        // Returns null for a cell that never received a geometry.
        return grid.get(cell);
    }

    @Override
    public double getDistanceInKmFromNearestGeometry(Geometry pos) throws Exception {
        //compute nearest cell to pos
        HashSet<String> cells = getNearestNonEmptyCell(pos);
        // Candidates are compared by planar distance in coordinate units; only the winner is
        // measured on the ellipsoid.
        double dist = Double.MAX_VALUE;
        Coordinate m = null;
        Coordinate c = pos.getCoordinate();
        Geometry geom = null;
        for(String cell: cells) {
            // An empty pos has no coordinate and contributes no candidate.
            if (c == null) continue;
            HashSet<Geometry> s = getBlockedEntitiesInCell(cell);
            if (s != null) {
                for (Geometry g : s) {
                    //distance from geometry
                    if (g.isEmpty()) continue;
                    double d = pos.distance(g);
                    if (d < dist) {
                        dist = d;
                        geom = g;
                    }
                }
            }
        }
        //get coordinates distance
        try {
            // Index 0 is the point on the stored geometry nearest to pos.
            m = DistanceOp.nearestPoints(geom, pos)[0];
        } catch (Exception e ){
            e.printStackTrace();
            System.err.println("G: "+geom);
            System.err.println("pos: "+pos);
        }
        // Geodesic distance in metres on WGS84, x read as longitude and y as latitude, from that
        // point to pos's first coordinate; divided by 1000 for km.
        double dist1 = JTS.orthodromicDistance(m, c, DefaultGeographicCRS.WGS84);
        return dist1/1000.0;
    }

    public HashSet<Geometry> getBlockedEntitiesInCell(String cellID) {
        return grid.get(cellID);
    }

    /**
     * Returns the whole ring of cells in which something was first found, empty cells included, so
     * the caller scans every geometry in them.
     */
    public HashSet<String> getNearestNonEmptyCell(Geometry pos) {
        HashSet<String> result = new HashSet<>();
        //compute nearest cell with elements
        Set<String> cells = grid.keySet();
        try {
            HashSet<String> c = blockEntity(pos);
            boolean found = false;
            // iter is raised before each ring is built, so the first search ring has a radius of 1
            // cell. Radius grows by one cell per round.
            int iter = 0;
            // Rings are centred on the centroid, so a line or polygon query searches around its
            // middle.
            Coordinate coord = pos.getCentroid().getCoordinate();
            // With no geometry in the grid no ring can hold one, so the search ends empty.
            while (!found && !cells.isEmpty()) {
                HashSet<String> e = getNonEmpty(cells, c);
                if (e.isEmpty()) {
                    //get neighbourhoods
                    iter++;
                    // Replaces the previous set, so each round tests only cells on the new ring.
                    c = getCellsAround(coord, granX, granY, iter);
                } else{
                    result.addAll(c);
                    found = true;
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private HashSet<String> getNonEmpty(Set<String> m, HashSet<String> n) {
        HashSet<String> result = new HashSet<>();
        for(String s: n){
            // Checking the key first keeps nonEmptyGeom from receiving null for cells never
            // written.
            if(m.contains(s) && nonEmptyGeom(getBlockedEntitiesInCell(s))){
                result.add(s);
            }
        }
        return result;
    }

    private boolean nonEmptyGeom(HashSet<Geometry> geoms) {
        for(Geometry g: geoms){
            if(!g.isEmpty()) return true;
        }
        return false;
    }

    /**
     * Samples 360 points on an ellipse with semi-axes Xstep*len and Ystep*len around c and returns
     * their cells. The angle i goes to cos and sin as radians, so the samples are at 0 to 359
     * radians.
     */
    private HashSet<String> getCellsAround(Coordinate c, float Xstep, float Ystep, float len) {
        HashSet<String> result = new HashSet<>();
        for (int i = 0; i < 360; i++) {
            double x=Math.cos(i)*(Xstep*len)+c.x;
            double y=Math.sin(i)*(Ystep*len)+c.y;
            result.add(getCellID(x,y));
        }
        return result;
    }

    /**
     * Same "[ix,iy]" format as blockPoint, so results can be used directly as grid keys.
     */
    public String getCellID(double x, double y) {
        long x0 = getID(x, granX);
        long y0 = getID(y, granY);
        return "["+String.valueOf(x0).trim()+","+String.valueOf(y0).trim()+"]";
    }

    public String toText(String cell){
        //Polygon((0 0, 5 0, 5 5, 0 5, 0 0))
        String[] tmp = cell.substring(1,cell.length()-1).split(",");
        // Example with both sizes 0.5: "[3,-2]" gives minX 1.5, minY -1.0, maxX 2.0, maxY -0.5.
        double minX = Double.valueOf(tmp[0])*granX;
        double minY = Double.valueOf(tmp[1])*granY;
        double maxX = minX + granX;
        double maxY = minY + granY;
        return "POLYGON(("+minX+" "+minY+", "+minX+" "+maxY+", "+maxX+" "+maxY+", "+maxX+" "+minY+", "+minX+" "+minY+")) ";
    }

    private void dumpGrid(String filename) throws Exception {
        File f = new File(filename);
        // Existing files are removed first because writeFile is called in append mode.
        if(f.exists()) f.delete();
        writeFile(filename, "CellID\tWKT\tNumberOfGeometries\n", true);
        for(String cellID: grid.keySet()){
            writeFile(filename, cellID + "\t" + toText(cellID)+"\t"+ String.valueOf(grid.get(cellID).size()).trim(), true);
        }
        System.out.println("[debug] grid dumped to file: "+filename);
        //entities
        String f2 = filename + ".entities";
        File e = new File(f2);
        if(e.exists()) e.delete();
        writeFile(f2, "ID\tWKT\n", true);
        for(String ID: entities.keySet()){
            for(Geometry g: entities.get(ID)) {
                writeFile(f2, ID + "\t" + g.toText()+"\n", true);
            }
        }
    }

    /**
     * Appends a newline when data lacks one; append mode creates or extends the file, otherwise it
     * creates or truncates it.
     */
    public static void writeFile(String output, String data, boolean append) throws Exception {
        if(append)
            Files.write(Paths.get(output), (data.endsWith("\n")?data.getBytes():(data+"\n").getBytes()), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        else Files.write(Paths.get(output), (data.endsWith("\n")?data.getBytes():(data+"\n").getBytes()), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }
}
