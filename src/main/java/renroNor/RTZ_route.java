/*
 * Builds text for a route from one static list of waypoints: a list of waypoint URIs, ":precedes"
 * links between neighbours, name and geometry triples, and a WKT LINESTRING. All of these read the
 * shared list in its order. getUTC separately turns a timestamp with an hour offset into epoch
 * milliseconds.
 */
package renroNor;

import GraphTemplate.Functions.Common;

import java.text.SimpleDateFormat;
import java.util.LinkedList;

public class RTZ_route {
	/**
	 * The list is static and mutable, so every builder sees whatever was last added, in insertion
	 * order.
	 */
	public static LinkedList<waypoint> waypoints = new LinkedList<waypoint>();

	public static String waypointURIs() {
		String r="";
		for(int i=0;i<waypoints.size();i++) {
			// An unnamed waypoint gets a URI from its trimmed coordinates, for example latitude
			// 56.1 and longitude 10.2 give ":LAT56.1LON10.2".
			String s = waypoints.get(i).name.isEmpty()?getCoordURI(waypoints.get(i)):Common.camelCaseShortURI(waypoints.get(i).name);
			if(r.isEmpty()) {
				r = s;
			} else {
				r = r+", "+s;
			}
		}
		return r;
	}

	public static String precedesTriples() {
		String r="";
		// Stops one short of the end so that each waypoint is paired with the next; with fewer
		// than two waypoints no pair is built.
		for(int i=0;i<waypoints.size()-1;i++) {
			String s0 = waypoints.get(i).name.isEmpty()?getCoordURI(waypoints.get(i)):Common.camelCaseShortURI(waypoints.get(i).name);
			String s1 = waypoints.get(i+1).name.isEmpty()?getCoordURI(waypoints.get(i+1)):Common.camelCaseShortURI(waypoints.get(i+1).name);
			String s = s0+" :precedes " + s1;
			if(r.isEmpty()) {
				r = s;
			} else {
				r = r+". "+s;
			}
		}
		// The trailing ". " is always appended, so an empty or one-point route yields just ". ".
		return r+". ";
	}

	public static String getWaypointTriples() {
		String r = "";
		for(int i=0;i<waypoints.size();i++) {
			String s0 = waypoints.get(i).name.isEmpty()?getCoordURI(waypoints.get(i)):Common.camelCaseShortURI(waypoints.get(i).name);
			// Each waypoint gets its own geometry node, named by its URI plus "_geom", which
			// carries the WKT literal.
			String g = s0+"_geom";
			String wkt = waypoints.get(i).wkt();
			String s = s0+" :hasName \""+waypoints.get(i).name+"\" ; :hasGeometry " + g + " . " + g + " ogc:asWKT \""+wkt+"\" .";
			if(r.isEmpty()) {
				r = s;
			} else {
				r = r+" " +s;
			}
		}
		return r;
	}

	private static String getCoordURI(waypoint w) {
		return ":LAT"+w.latitude.trim()+"LON"+w.longitude.trim();
	}

	public static String getWKT() {
		String r="";
		for(int i=0;i<waypoints.size();i++) {
			waypoint w = waypoints.get(i);
			if(r.isEmpty()) {
				// WKT puts longitude before latitude, so 56.1/10.2 gives "10.2 56.1".
				r = w.longitude + " " + w.latitude;
			} else {
				r = r+", "+w.longitude + " " + w.latitude;
			}
		}
		return "LINESTRING("+r+")";
	}


	/**
	 * For "2000-01-01T05:00:00+01:00" the parts are "2000-01-01 05:00:00" and "01:00", so one hour
	 * is subtracted; for "-05:00" the lookahead keeps the minus sign, giving hour -5, so five
	 * hours are added.
	 */
	public static long getUTC(SimpleDateFormat sdf, String s) {
		//2000-01-01T05:00:00+01:00
		try {
			// A '+' or '-' offset is split off, and only its signed hour part is subtracted to give
			// UTC; any failure logs the input and returns 0.
			String[] tmp = s.replace("T", " ").split("\\+|(?=-\\d\\d:\\d\\d$)",-1);
			// The local part is parsed in sdf's own time zone, so the result is UTC only when sdf
			// is set to UTC.
			long t = sdf.parse(tmp[0]).getTime();
			if(tmp.length>1) {
				long h = Long.valueOf(tmp[1].split(":",-1)[0])*3600*1000;
				t = t-h;
			}
			return t;
 		} catch(Exception e) {
 			System.err.println(">> value: "+s);
 			e.printStackTrace();
 			return 0l;
 		}
	}

}
