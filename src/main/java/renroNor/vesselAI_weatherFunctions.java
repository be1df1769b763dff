/*
 * Reads single weather values from GRIB files opened through NetCDF-Java. loadGribFile must run
 * first: it opens each path once, caches it, and makes it the current file for the attribute, unit
 * and position lookups. getWeatherFor picks a reader by attribute name. Each reader finds its
 * variable in one of two grid groups, snaps latitude and longitude to the nearest axis indices and
 * time to the nearest reftime1 index, then reads one value. getUnitFor turns a variable's units
 * into a prefixed unit name, and getReferencePosition reports the grid point and reference hour
 * nearest to a position.
 */
package renroNor;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.stream.Collectors;

import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class vesselAI_weatherFunctions {
	/**
	 * Current file, null until loadGribFile succeeds; the readers, getUnitFor and
	 * getReferencePosition all use it.
	 */
	private static NetcdfFile ncf = null;
	/**
	 * Cache keyed by the path string, so each path is opened once and stays open for the process.
	 */
	private static HashMap<String,NetcdfFile> gribs = new HashMap<String,NetcdfFile>();

	public static void loadGribFile(String gribFile) {
		try {
			// On a cache hit only the current file changes; nothing is reopened.
			if(gribs.containsKey(gribFile)) { ncf = gribs.get(gribFile); }
			else { gribs.put(gribFile, NetcdfFile.open(gribFile)); ncf = gribs.get(gribFile); }
		} catch (Exception e) {
			System.err.println("File: "+gribFile);
			e.printStackTrace();
			// Any open failure ends the process with status 1 after printing the path.
			System.exit(1);
		}
	}

	/**
	 * Names are matched ignoring case; an unknown name is logged and yields "N/A" instead of an
	 * exception.
	 */
	public static String getWeatherFor(double lat, double lon, long time, String weatherAttribute) throws Exception {
		if(weatherAttribute.equalsIgnoreCase("Mean_sea_level_pressure_surface")) {
			return Mean_sea_level_pressure_surface(lat,lon,time);
		} else if(weatherAttribute.equalsIgnoreCase("10_metre_U_wind_component_surface")) {
			return _10_metre_U_wind_component_surface(lat,lon,time);
		} else if(weatherAttribute.equalsIgnoreCase("10_metre_V_wind_component_surface")) {
			return _10_metre_V_wind_component_surface(lat,lon,time);
		} else if(weatherAttribute.equalsIgnoreCase("2_metre_temperature_surface")) {
			return _2_metre_temperature_surface(lat,lon,time);
		} else if(weatherAttribute.equalsIgnoreCase("2_metre_dewpoint_temperature_surface")) {
			return _2_metre_dewpoint_temperature_surface(lat,lon,time);
		} else if(weatherAttribute.equalsIgnoreCase("Total_precipitation_surface_1_Hour_Accumulation")) {
			return Total_precipitation_surface_1_Hour_Accumulation(lat,lon,time);
		} else if(weatherAttribute.equalsIgnoreCase("Sea_surface_temperature_surface")) {
			return Sea_surface_temperature_surface(lat,lon,time);
		} else if(weatherAttribute.equalsIgnoreCase("Mean_wave_direction_msl")) {
			return Mean_wave_direction_msl(lat,lon,time);
		} else if(weatherAttribute.equalsIgnoreCase("Mean_wave_period_msl")) {
			return Mean_wave_period_msl(lat,lon,time);
		}
		System.err.println("UNHANDLED ATTRIBUTE: "+weatherAttribute);
		return "N/A";
	}

	/**
	 * The two wave readers use the 12X30 group through the one-argument index overloads, which
	 * default to that group; their time index still comes from the 24X60 reftime1 axis.
	 */
	private static String Mean_wave_period_msl(double lat, double lon, long time) throws Exception {
		Variable var = ncf.findVariable("LatLon_12X30-56p03N-10p03E/Mean_wave_period_msl");
		int latI = getLatIndex(ncf, lat);
		int lonI = getLonIndex(ncf, lon);
		int refTime = getRefTime(ncf, time);
		// The section "refTime,0,latI,lonI" selects one element over four dimensions, with the
		// second fixed at 0; the one-element Array is turned to text and parsed back as a Float.
		return String.valueOf(Float.valueOf(String.valueOf(var.read(refTime+",0,"+latI+","+lonI))));
	}

	private static String Mean_wave_direction_msl(double lat, double lon, long time) throws Exception {
		Variable var = ncf.findVariable("LatLon_12X30-56p03N-10p03E/Mean_wave_direction_msl");
		int latI = getLatIndex(ncf, lat);
		int lonI = getLonIndex(ncf, lon);
		int refTime = getRefTime(ncf, time);
		return String.valueOf(Float.valueOf(String.valueOf(var.read(refTime+",0,"+latI+","+lonI))));
	}

	private static String Sea_surface_temperature_surface(double lat, double lon, long time) throws Exception {
		// The 24X60 readers pass the group name explicitly, because the short index overloads
		// would index the 12X30 axes instead.
		Variable var = ncf.findVariable("LatLon_24X60-56p28N-10p03E/Sea_surface_temperature_surface");
		int latI = getLatIndex(ncf, "LatLon_24X60-56p28N-10p03E", lat);
		int lonI = getLonIndex(ncf, "LatLon_24X60-56p28N-10p03E", lon);
		int refTime = getRefTime(ncf, time);
		return String.valueOf(Float.valueOf(String.valueOf(var.read(refTime+",0,"+latI+","+lonI))));
	}

	private static String Total_precipitation_surface_1_Hour_Accumulation(double lat, double lon, long time) throws Exception {
		Variable var = ncf.findVariable("LatLon_24X60-56p28N-10p03E/Total_precipitation_surface_1_Hour_Accumulation");
		int latI = getLatIndex(ncf, "LatLon_24X60-56p28N-10p03E", lat);
		int lonI = getLonIndex(ncf, "LatLon_24X60-56p28N-10p03E", lon);
		int refTime = getRefTime(ncf, time);
		return String.valueOf(Float.valueOf(String.valueOf(var.read(refTime+",0,"+latI+","+lonI))));
	}

	private static String _2_metre_dewpoint_temperature_surface(double lat, double lon, long time) throws Exception {
		Variable var = ncf.findVariable("LatLon_24X60-56p28N-10p03E/2_metre_dewpoint_temperature_surface");
		int latI = getLatIndex(ncf, "LatLon_24X60-56p28N-10p03E", lat);
		int lonI = getLonIndex(ncf, "LatLon_24X60-56p28N-10p03E", lon);
		int refTime = getRefTime(ncf, time);
		return String.valueOf(Float.valueOf(String.valueOf(var.read(refTime+",0,"+latI+","+lonI))));
	}

	private static String _2_metre_temperature_surface(double lat, double lon, long time) throws Exception {
		Variable var = ncf.findVariable("LatLon_24X60-56p28N-10p03E/2_metre_temperature_surface");
		int latI = getLatIndex(ncf, "LatLon_24X60-56p28N-10p03E", lat);
		int lonI = getLonIndex(ncf, "LatLon_24X60-56p28N-10p03E", lon);
		int refTime = getRefTime(ncf, time);
		return String.valueOf(Float.valueOf(String.valueOf(var.read(refTime+",0,"+latI+","+lonI))));
	}

	private static String _10_metre_V_wind_component_surface(double lat, double lon, long time) throws Exception {
		Variable var = ncf.findVariable("LatLon_24X60-56p28N-10p03E/10_metre_V_wind_component_surface");
		int latI = getLatIndex(ncf, "LatLon_24X60-56p28N-10p03E", lat);
		int lonI = getLonIndex(ncf, "LatLon_24X60-56p28N-10p03E", lon);
		int refTime = getRefTime(ncf, time);
		return String.valueOf(Float.valueOf(String.valueOf(var.read(refTime+",0,"+latI+","+lonI))));
	}

	private static String _10_metre_U_wind_component_surface(double lat, double lon, long time) throws Exception {
		Variable var = ncf.findVariable("LatLon_24X60-56p28N-10p03E/10_metre_U_wind_component_surface");
		int latI = getLatIndex(ncf, "LatLon_24X60-56p28N-10p03E", lat);
		int lonI = getLonIndex(ncf, "LatLon_24X60-56p28N-10p03E", lon);
		int refTime = getRefTime(ncf, time);
		return String.valueOf(Float.valueOf(String.valueOf(var.read(refTime+",0,"+latI+","+lonI))));
	}

	private static String Mean_sea_level_pressure_surface(double lat, double lon, long time) throws Exception {
		Variable var = ncf.findVariable("LatLon_24X60-56p28N-10p03E/Mean_sea_level_pressure_surface");
		int latI = getLatIndex(ncf, "LatLon_24X60-56p28N-10p03E", lat);
		int lonI = getLonIndex(ncf, "LatLon_24X60-56p28N-10p03E", lon);
		int refTime = getRefTime(ncf, time);
		// A read failure returns null rather than "N/A". If the variable was not found, the
		// available variable names are printed and the process exits with status 1.
		try {
			return String.valueOf(Float.valueOf(String.valueOf(var.read(refTime+",0,"+latI+","+lonI))));
		} catch(Exception e) {
			e.printStackTrace();
			if(var==null) {
				System.out.println("DEBUG: "+ncf.getVariables().stream().map(i -> i.getNameAndDimensions()).collect(Collectors.toList()));
				System.out.println("args: "+refTime+",0,"+latI+","+lonI);
				System.exit(1);
			}
			return null;
		}
	}

	/**
	 * Nearest neighbour on the 12X30 latitude axis, which the wave attributes use.
	 */
	public static int getLatIndex(NetcdfFile ncf, double lat) {
		return getLatIndex(ncf, "LatLon_12X30-56p03N-10p03E", lat);
	}

	/**
	 * Nearest neighbour on the latitude axis of the grid group, which its attributes use. Scanning
	 * from the end with a strict < gives ties to the highest index: with axis 56.0, 56.25, latitude
	 * 56.125 gives index 1. Returns -1 if the axis cannot be read.
	 */
	public static int getLatIndex(NetcdfFile ncf, String grid, double lat) {
		// Stays -1 if the axis read fails; only IOException is caught, so other failures propagate
		// to the caller.
		int minIndex=-1;
	    try {
	        // The first element scanned is always taken, so this start value never decides the
	        // result.
	        float min=1000;
	        // The whole axis is read on every call and must hold floats for this cast to succeed.
	        float[] lats = (float[]) ncf.findVariable(grid+"/lat").read().copyTo1DJavaArray();
	        for(int i = lats.length-1;i>=0;i--){
	        	float t = Math.abs((float)lat-lats[i]);
	        	if(minIndex==-1) {minIndex = i; min = t; }
	        	else {
	        		if(t<min) {minIndex = i; min = t;}
	        	}
	        }
	    } catch(IOException e) {
	        e.printStackTrace();
	    }
		return minIndex;
	}

	/**
	 * Defaults to the 12X30 group, matching the wave attributes.
	 */
	public static int getLonIndex(NetcdfFile ncf, double lon) {
		return getLonIndex(ncf, "LatLon_12X30-56p03N-10p03E", lon);
	}

	/**
	 * Same nearest-neighbour rule as getLatIndex, using the longitude axis of the grid group.
	 */
	public static int getLonIndex(NetcdfFile ncf, String grid, double lon) {
		int minIndex=-1;
	    try {
	        float min=1000;
	        float[] lons = (float[]) ncf.findVariable(grid+"/lon").read().copyTo1DJavaArray();
	        for(int i = lons.length-1;i>=0;i--){
	        	float t = Math.abs((float)lon-lons[i]);
	        	if(minIndex==-1) {minIndex = i; min = t; }
	        	else {
	        		if(t<min) {minIndex = i; min = t;}
	        	}
	        }
	    } catch(IOException e) {
	        e.printStackTrace();
	    }
		return minIndex;
	}

	/**
	 * Nearest reftime1 entry, with the same tie rule as the axis lookups; time must already be in
	 * reftime1's units, since the values are compared directly after casting each to long.
	 */
	public static int getRefTime(NetcdfFile ncf, long time) {
		int minIndex=-1;
	    try {
	        float min=1000;
	        double[] tims = (double[]) ncf.findVariable("LatLon_24X60-56p28N-10p03E/reftime1").read().copyTo1DJavaArray();
	        for(int i = tims.length-1;i>=0;i--){
	        	long t = Math.abs(time-(long)tims[i]);
	        	if(minIndex==-1) {minIndex = i; min = t; }
	        	else {
	        		if(t<min) {minIndex = i; min = t;}
	        	}
	        }
	    } catch(IOException e) {
	        e.printStackTrace();
	    }
		return minIndex;
	}

	/**
	 * Looks in the 12X30 group first; any exception, such as a missing variable, falls back to the
	 * 24X60 group, then to "xsd:String". "m s**-1" maps to "wunit:mPerSec"; other units are
	 * prefixed unchanged, so "K" gives "wunit:K".
	 */
	public static String getUnitFor(String weatherAttribute) {
		try {
			String unit = ncf.findVariable("LatLon_12X30-56p03N-10p03E/"+weatherAttribute).getUnitsString();
	    	if(unit.equalsIgnoreCase("m s**-1")) {
	    		return "wunit:mPerSec";
	    	} else {
		    	return "wunit:"+unit;
	    	}
		}catch(Exception e) {
			try {
				String unit = ncf.findVariable("LatLon_24X60-56p28N-10p03E/"+weatherAttribute).getUnitsString();
		    	if(unit.equalsIgnoreCase("m s**-1")) {
		    		return "wunit:mPerSec";
		    	} else {
			    	return "wunit:"+unit;
		    	}
			}catch(Exception e1) {
				return "xsd:String";
			}
		}
	}

	/**
	 * Takes longitude before latitude and t in epoch seconds; returns the nearest 12X30 grid
	 * longitude, latitude and a snapped time in epoch seconds. For t = 7200, the hour of day is 2;
	 * if the nearest reftime1 value is 3, the result time is 1970-01-01 03:00:00 UTC, that is
	 * 10800.
	 */
	public static String[] getReferencePosition(double lon, double lat, long t) throws Exception {
		int latI = getLatIndex(ncf, lat);
		int lonI = getLonIndex(ncf, lon);
		// reftime1 holds hours of the day, so t is compared by its UTC hour.
		int tI = getRefTime(ncf, t / 3600 % 24);

		// These axes come from the 12X30 group, the same one the short index overloads searched.
		float[] lats = (float[]) ncf.findVariable("LatLon_12X30-56p03N-10p03E/lat").read().copyTo1DJavaArray();
        float[] lons = (float[]) ncf.findVariable("LatLon_12X30-56p03N-10p03E/lon").read().copyTo1DJavaArray();
        double[] tims = (double[]) ncf.findVariable("LatLon_24X60-56p28N-10p03E/reftime1").read().copyTo1DJavaArray();

        String t0 = String.valueOf(Math.round(tims[tI])).trim();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formatting t in UTC keeps only its calendar date in tmp[0]; the time part is replaced
        // below.
        String[] tmp = sdf.format(new Date(t*1000)).split(" ");
        // Joins the date of t with the rounded reference hour and converts the parsed milliseconds
        // back to seconds.
        long unixtime = sdf.parse(tmp[0]+" "+t0+":00:00").getTime() / 1000;

		return new String[] {String.valueOf(lons[lonI]).trim(),
				             String.valueOf(lats[latI]).trim(),
				             String.valueOf(unixtime).trim()};
	}
}
