package GraphTemplate.Entity.SensorThings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.WKTReader;

public class SensorThingsManager {

	/**
	 * Static registries shared by all callers. A list index is the numeric suffix of the returned
	 * URI, so entries must never be removed or reordered.
	 */
	private static LinkedList<String> locations   = new LinkedList<String>();
	private static LinkedList<String> properties  = new LinkedList<String>();
	private static LinkedList<String> dataStream  = new LinkedList<String>();
    private static LinkedList<Geometry> stationsGeom = new LinkedList<Geometry>();
    private static int observationCtr = 0;
    
    public static String assertSensorLocation(String Longitude, String Latitude, String Name) {
    	
    	// Key is coordinates plus name with spaces removed, e.g. 12.5, 41.9, "Main St" gives
    	// 12.5_41.9_MainSt. So "Main St" and "MainSt" at one point share a location.
    	String k = Longitude+"_"+Latitude+"_"+Name.replaceAll(" ", "");
    	int pos = locations.indexOf(k);
    	if(pos==-1) {
    		locations.add(k);
    		// A new entry takes the last index, so the first location is :location_0.
    		return ":location_"+String.valueOf(locations.size()-1).trim();
    	}
    	else {
    		return ":location_"+String.valueOf(pos).trim();
    	}
    }
    
    
    public static String assertSensorObject(String Longitude, String Latitude, String Name) {
    	
    	String l = assertSensorLocation(Longitude, Latitude, Name);

    	// A sensor reuses its location's index. Calling this also registers the location.
    	return l.replace(":location_", ":sensor_");
    }
    
    
    public static String assertSensorProperty(String PropertyName) {
    	
    	int pos = properties.indexOf(PropertyName);
    	if(pos==-1) {
    		properties.add(PropertyName);
    		return ":ObservationProperty_"+String.valueOf(properties.size()-1).trim();
    	}
    	else {
    		return ":ObservationProperty_"+String.valueOf(pos).trim();
    	}    	
    }
    
    
    public static String assertSensorDataStream(String Longitude, String Latitude, String Name, String PropertyName) {
    	
    	// A stream is one sensor's property, so one property at two sensors yields two
    	// :dataStream_ URIs.
    	String k = assertSensorObject(Longitude, Latitude, Name)+" "+assertSensorProperty(PropertyName);
    	int pos = dataStream.indexOf(k);
    	if(pos==-1) {
    		dataStream.add(k);
    		return ":dataStream_"+String.valueOf(dataStream.size()-1).trim();
    	}
    	else {
    		return ":dataStream_"+String.valueOf(pos).trim();
    	}    	
    }
    
    
    public static String assertObservation(String Longitude, String Latitude, String Name, String dateTime, String propertyName) {
    	
    	assertSensorLocation(Longitude, Latitude, Name);
    	// Each call takes a new index, so repeated inputs still give distinct observations.
    	return ":observation_"+String.valueOf(observationCtr++).trim();
    }
    
    /**
     * Returns one "<station> :within URI ." line per station inside wkt, joined by newlines, or an
     * empty string if none match.
     */
    public static String withinRelations(String URI, String wkt) {
    	
    	String result = "";
    	
    	// Stations load on first use. If the file yields none, it is read again on the next call.
    	if(stationsGeom.isEmpty())    		readStations();
    	
    	// The CRS prefix is stripped because WKTReader takes bare WKT only.
    	Geometry g = readGeometry(wkt.replace("<http://www.opengis.net/def/crs/EPSG/0/4326> ", ""));
    	// WKT that does not parse contains no station.
    	if(g == null) return result;
    	
    	for(Geometry s: stationsGeom) {
    		// JTS within is strict, so a station lying on g's boundary does not match.
    		if(s.within(g)) {
    			if(result.isEmpty()) 
    				result += "<"+s.getUserData().toString().replaceAll("\"","")+"> :within "+URI+" .";
    			else
    				result += "\n<"+s.getUserData().toString().replaceAll("\"","")+"> :within "+URI+" .";
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Reads locations.csv from the working directory. The header is skipped, column 0 is the
     * station id and column 1 its WKT.
     */
    private static void readStations() {
    	
    	String filename = "locations.csv";
    	try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
            String line;
	    		
	    		//Ignore header
	    		line = reader.readLine();
	    		
	    		//Read stations locations and store in repository
	    		line = reader.readLine();
	    		while (line != null) {
	          	    // Limit -1 keeps trailing empty fields, so column positions stay fixed.
	          	    String[] tmp = line.split(",", -1);
	          	    
	          	    // A line without a second column, such as a blank one, is skipped as WKT that does not parse.
	          	    String wkt = tmp.length < 2 ? "" : tmp[1].replaceAll("<http://www.opengis.net/def/crs/EPSG/0/4326> ", "");
	          	    Geometry g = readGeometry(wkt);
	          	    
	          	    // Rows whose WKT does not parse are reported and skipped.
	          	    if(g == null) {
	          	    	System.err.println("NULL geom for "+wkt);
	          	    	line = reader.readLine();
	          	    	continue;
	          	    }
	          	    // The id rides along as user data and is later emitted, quotes removed, as the
	          	    // subject URI.
	          	    g.setUserData(tmp[0]);
	          	    stationsGeom.add(g);
	          	    
		            // read next line
	    			line = reader.readLine();
	    		}
    	}
    	catch(IOException e) {
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Double quotes are removed before parsing. Any parse failure returns null instead of
	 * throwing, so callers must check.
	 */
	private static Geometry readGeometry(String wkt) {

		Geometry result = null;
		try {
			result = (new WKTReader(new GeometryFactory())).read(wkt.replaceAll("\"", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
}
