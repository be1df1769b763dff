/*
 * Looks up weather values in GRIB2 files for a grid position and time, and formats values and
 * times as Turtle-style literals. When the class loads, prepare fills the table that maps property
 * names to GRIB variable names. traverseFolder then opens each file under grib_files whose name
 * ends in grb2 and keys it by its valid time, in Unix seconds, in a sorted map. getWeather picks
 * the file for a time and reads each mapped variable at given grid indices, using getVarString for
 * the section spec; getLatIndex and getLonIndex turn coordinates into such indices. The other
 * helpers convert between time strings and Unix seconds, and between pressure and altitude.
 */
package GraphTemplate.Functions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class WeatherFunctions {

    /**
     * Matched as a plain suffix, so any name ending in grb2 qualifies, with or without a dot.
     */
    private static String targetExtension = "grb2";
    /**
     * Resolved against the working directory.
     */
    private static String gribFolder = "grib_files";

    /**
     * Maps each output property name to the GRIB variable read for it. It has no initializer, so
     * it keeps the table prepare builds while index is being initialized; getWeather reads every
     * entry.
     */
    public static HashMap<String, String> weatherVariables;

    /**
     * Open files keyed by valid time in Unix seconds, sorted so that floorEntry can find the
     * latest file at or before a time. It is null if prepare's setup throws, and empty when no
     * file loads.
     */
    private static TreeMap<Long, NetcdfFile> index = prepare();

    // fills the property-to-variable table and loads all grib files, keyed by their time
    private static TreeMap<Long, NetcdfFile> prepare(){
        try{
            weatherVariables = new HashMap<String, String>();
            weatherVariables.put(":hasWeatherCAPE", "Convective_available_potential_energy_surface");
            weatherVariables.put(":hasTemperature", "Temperature_surface");
            weatherVariables.put(":hasPressureSurface", "Pressure_surface");
            weatherVariables.put(":hasRelHumidity", "Relative_humidity_height_above_ground");
            weatherVariables.put(":hasPrecipitationRate", "Precipitation_rate_surface_3_Hour_Average");
            return traverseFolder(gribFolder);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects grib files from the folder and, recursively, from its subfolders into one sorted
     * map.
     */
    private static TreeMap<Long, NetcdfFile> traverseFolder(String folderName) throws IOException {
        File folder = new File(folderName);
        // A missing folder loads no file.
        File[] listOfFiles = folder.isDirectory() ? folder.listFiles() : new File[0];
        TreeMap<Long, NetcdfFile> result = new TreeMap<Long, NetcdfFile>();
        for (int i = 0; i < listOfFiles.length; i++) {
            String filename = listOfFiles[i].getAbsolutePath();
            if (listOfFiles[i].isFile()) {
                if (filename.endsWith(targetExtension)) {
                    try {
                        // Files stay open while they are in the map; only a replaced file is
                        // closed.
                        NetcdfFile ncf = NetcdfFile.open(filename);
                        long time = getTime(ncf);
                        // Two files with the same time share one key, so the one listed later
                        // replaces the earlier one, which is closed.
                        NetcdfFile replaced = result.put(time, ncf);
                        if (replaced != null) replaced.close();
                    } catch (Exception e) {
                        // A file that fails to load is left out, and the others are still loaded.
                        e.printStackTrace();
                    }
                }
            } else if (listOfFiles[i].isDirectory()) {
                // A subfolder's map is merged with putAll, so its entries replace any entries with
                // the same time found earlier.
                result.putAll(traverseFolder(filename));
            }
        }
        // Printed once per call, so a nested folder prints its own count before its parent does.
        System.out.println("loaded "+result.size()+" grib files");
        return result;
    }

    /**
     * Computes a file's valid time in Unix seconds. The scalar time variable holds hours, so it is
     * scaled by 3600, and its units text is "Hour since " followed by a reference time that
     * getUnixTime parses. For example, a time of 6 adds 21600 seconds to the reference.
     */
    private static long getTime(NetcdfFile ncf) throws IOException {
        Variable timeVariable = ncf.findVariable("time");
        float time_val = 3600 * (float) (timeVariable.readScalarDouble());
        String timeUnits = timeVariable.getUnitsString();
        String strToRemove = "Hour since ";
        // The prefix is cut by its length, 11 characters, without checking its text.
        String strConverted = timeUnits.substring(strToRemove.length());
        long unixTime = getUnixTime(strConverted);
        return (unixTime + (long) time_val);
    }

    /**
     * Returns Unix seconds for either a plain digit string, taken as already being seconds, or a
     * UTC date-time text, optionally a quoted typed literal, with a T or a space between date and
     * time. SimpleDateFormat.parse reads from the start and ignores trailing text such as a zone
     * letter. Any failure prints a message and returns Long.MIN_VALUE.
     */
    public static long getUnixTime(String dateTime)
    {
        try {
            if(StringUtils.isNumeric(dateTime))
                return Long.valueOf(dateTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // getLiteralValue drops a ^^type suffix and the surrounding quotes before T is
            // replaced, and dividing milliseconds by 1000 gives seconds.
            return sdf.parse(getLiteralValue(dateTime).replace("T"," ")).getTime()/1000;
        } catch (Exception e){
            System.err.println("Not a dateTime entry: "+dateTime);
            e.printStackTrace();
        }
        return Long.MIN_VALUE;
    }

    /**
     * Formats Unix seconds as a UTC xsd:dateTime typed literal with a T separator, the reverse of
     * getUnixTime for literal input.
     */
    public static String getDateTimeFromUnixTime(long unixtime) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = new Date(unixtime * 1000L); // *1000 is to convert seconds to milliseconds
            return "\""+sdf.format(d).replace(" ","T")+"\"^^xsd:dateTime";
        } catch (Exception e){
            e.printStackTrace();
        }
        // Fallback when formatting throws; it is a quoted literal with no type.
        return "\"N/A\"";
    }

    /**
     * Returns the text before the first ^^ with one pair of enclosing double quotes removed; for
     * example "\"12\"^^xsd:int" gives 12. Text with no quotes and no type comes back unchanged.
     */
    public static String getLiteralValue(String l){
        String r = l.split("\\^\\^")[0];
        if(r.startsWith("\"") && r.endsWith("\"")) return r.substring(1,r.length()-1);
        return r;
    }

    /**
     * Takes the seconds as text and trims surrounding whitespace. Non-numeric text throws
     * NumberFormatException to the caller, since this overload catches nothing.
     */
    public static String getDateTimeFromUnixTime(String unixtime){
        return getDateTimeFromUnixTime(Long.valueOf(unixtime.trim()));
    }

    /**
     * Reads one variable from the given file at the grid cell nearest to longitude xV and latitude
     * yV, always at the first time step. The value text is the read array's string form with the
     * unit string appended directly. Names outside the handled set give N/A, and a failed read
     * prints the position and returns the empty string.
     */
    public static String getData(NetcdfFile ncf, float xV, float yV, float zV, long t, String variableName){
        int lon_i = getLonIndex(ncf, xV);
        int lat_i = getLatIndex(ncf, yV);
        getIsobaric2Index(ncf, zV);

        String result = "";
        try {
            if (variableName.equalsIgnoreCase("Convective_available_potential_energy_surface") ||
                    variableName.equalsIgnoreCase("Temperature_surface") ||
                    variableName.equalsIgnoreCase("Pressure_surface")) {
                // Surface variables are indexed by time, lat and lon; relative humidity has an
                // extra height dimension, hence its second leading 0.
                result = String.valueOf(ncf.findVariable(variableName).read("0," + lat_i + ","+lon_i) + ncf.findVariable(variableName).getUnitsString());
            } else if (variableName.equalsIgnoreCase("Relative_humidity_height_above_ground")) {
                result = String.valueOf(ncf.findVariable(variableName).read("0,0," + lat_i + ","+lon_i));
            } else if (variableName.equalsIgnoreCase("Precipitation_rate_surface")){
                if(ncf.findVariable("Precipitation_rate_surface_6_Hour_Average")!= null) {
                    result = String.valueOf(ncf.findVariable("Precipitation_rate_surface_6_Hour_Average").read("0," + lat_i + "," + lon_i) + ncf.findVariable("Precipitation_rate_surface_6_Hour_Average").getUnitsString());
                }
                else {
                    result = String.valueOf(ncf.findVariable("Precipitation_rate_surface_3_Hour_Average").read("0," + lat_i + "," + lon_i) + ncf.findVariable("Precipitation_rate_surface_3_Hour_Average").getUnitsString());
                }
            }
            else result = "N/A";
        } catch (Exception e){
            System.err.println("[" + e.getMessage() + "] : " + xV + " " + yV + " " + zV + " " + variableName);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Finds the index in the file's lat axis closest to lat by absolute difference. On a tie the
     * lower index wins, because only a strictly smaller difference replaces it. With a null file
     * it uses the earliest loaded file, and it returns -1 if the axis is empty or cannot be read.
     * For example, lat 40.3 on an axis of 40.0 and 40.5 gives index 1, since 0.2 is less than 0.3.
     */
    public static int getLatIndex(NetcdfFile ncf, float lat) {
        NetcdfFile source = null;
        if(ncf != null)
            source = ncf;
        else
            source = index.firstEntry().getValue();
        int minIndex = -1;
        try {
            float min = 1000;
            float[] lats = (float[]) source.findVariable("lat").read().copyTo1DJavaArray();
            for (int i = 0; i < lats.length; i++) {
                float t = Math.abs(lat - lats[i]);
                // The first element is always taken, so the starting min of 1000 never decides the
                // result.
                if (minIndex == -1) {
                    minIndex = i;
                    min = t;
                } else if (t < min) {
                    minIndex = i;
                    min = t;
                }
            }
        } catch(IOException e){
            e.printStackTrace();
        }
        return minIndex;
    }

    /**
     * Same nearest-match search as getLatIndex, over the lon axis. Values are compared as plain
     * numbers, so -80 and 280 count as different longitudes.
     */
    public static int getLonIndex(NetcdfFile ncf, float lon) {
        NetcdfFile source = null;
        if(ncf != null)
            source = ncf;
        else
            source = index.firstEntry().getValue();
        int minIndex = -1;
        try {
            float min = 1000;
            float[] lons = (float[]) source.findVariable("lon").read().copyTo1DJavaArray();
            for (int i = 0; i < lons.length; i++) {
                float t = Math.abs(lon - lons[i]);
                if (minIndex == -1) {
                    minIndex = i;
                    min = t;
                } else if (t < min) {
                    minIndex = i;
                    min = t;
                }
            }
        } catch(IOException e){
            e.printStackTrace();
        }
        return minIndex;
    }

    /**
     * Converts the altitude f, in feet, to pressure with ft2Pa and returns the index of the
     * nearest level in a fixed table of 26 pressures in pascals; the file argument is not read.
     * For example, an f of 0 gives 101325 Pa, which is nearest to 100000, the last entry, at index
     * 25. Ties keep the lower index.
     */
    public static int getIsobaric3Index(NetcdfFile ncf, Float f) {
        float[] pressures = {1000f, 2000f, 3000f, 5000f, 7000f, 10000f, 15000f, 20000f, 25000f, 30000f, 35000f,
                40000f, 45000f, 50000f, 55000f, 60000f, 65000f, 70000f, 75000f, 80000f, 85000f, 90000f, 92500f,
                95000f, 97500f, 100000};
        float min = Float.MAX_VALUE;
        int closest = -1;
        float pa = ft2Pa(f);
        for(int i=0;i<pressures.length;i++){
            float diff = Math.abs(pressures[i]-pa);
            if(diff<min) {
                min = diff;
                closest = i;
            }
        }
        return closest;
    }

    /**
     * Reads the level value at index i from the file's isobaric3 axis; -1000000 signals a read
     * failure.
     */
    public static float getIsobaric3(NetcdfFile ncf, int i){
        try {
            return ncf.findVariable("isobaric3").read().getFloat(i);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1000000f;
    }

    /**
     * f is in hundreds of feet, so 50 is compared as 5000 ft. -1000 means nothing was read, as in a
     * file without isobaric2.
     */
    public static int getIsobaric2Index(NetcdfFile ncf, Float f) {
        int minIndex = -1000;
        float[] pressures = null;
        try {
            double min = -1000;
            pressures = (float[]) ncf.findVariable("isobaric2").read().copyTo1DJavaArray();
            for (int i = 0; i < pressures.length; i++) {
                // Each level is converted to feet and compared with f scaled to feet. Pa2ft turns
                // 50000 Pa into about 18281 ft, so an f of 183 (18300 ft) lands on that level
                // unless another level is nearer.
                double ch = Pa2ft(pressures[i]);
                double t = Math.abs(f * 100 - ch);
                if (minIndex == -1000) {
                    minIndex = i;
                    min = t;
                } else if (t < min) {
                    minIndex = i;
                    min = t;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minIndex;
    }

    /**
     * Reads the isobaric2 level at index i, and returns 0 when the read throws an IOException.
     */
    public static float getIsobaric2(NetcdfFile ncf, int i){
        try {
            return ncf.findVariable("isobaric2").read().getFloat(i);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static float meters2Feet(float meters){
        return meters*3.28084f;
    }

    /**
     * Turns a coordinate with a hemisphere letter into a signed number: W and S negate it, so 80W
     * gives -80, and E and N keep it. Text without a letter is parsed as it is. Only upper-case
     * letters are recognized; other unparseable text throws NumberFormatException.
     */
    public static float Coord2Decimal(String v){
        if(v.endsWith("W") || v.endsWith("S")){
            return Float.valueOf(v.substring(0, v.length()-1))*-1;
        } else if(v.endsWith("E") || v.endsWith("N")){
            return Float.valueOf(v.substring(0, v.length()-1));
        }
        return Float.valueOf(v);
    }

    /**
     * Pressure altitude in feet from the standard-atmosphere formula, with pascals converted to
     * millibars and a sea-level pressure of 1013.25 mb; 101325 Pa gives 0 ft.
     */
    public static float Pa2ft(float pa) {
        float millibars = (float) (pa*0.01);
        return (float) ((1 - Math.pow(millibars / 1013.25, 0.190284)) * 145366.45);
    }

    public static float ft2Pa(float ft) {
        // Inverse of Pa2ft: the exponent is about 1/0.190284, so ft2Pa(Pa2ft(p)) returns p up to
        // float rounding, and 0 ft gives 101325 Pa.
        return (float) (1013.25*Math.pow(1-(ft/145366.45), 5.255302600323726)*100);
    }

    /**
     * Rounds i down to a multiple of v. For example, round(7.3, 0.5) takes floor(14.6) = 14 and
     * multiplies by 0.5, giving 7.0; negative values also move down, so -7.3 gives -7.5.
     */
    public static float round(double i, float v){
        return (float)Math.floor(i / v) * v;
    }

    /**
     * Builds a run of property "value" ; pairs for every entry of weatherVariables. Each value is
     * read at the grid indices xIndex and yIndex, which are indices and not coordinates, in the
     * file chosen for time t1; zIndex is not part of any section spec. Property order follows
     * HashMap iteration, which is not defined.
     */
    public static String getWeather(String xIndex, String yIndex, String zIndex, long t1){
        // Uses the latest file at or before t1. With an empty index every value is "N/A".
        Map.Entry<Long, NetcdfFile> entry = index.floorEntry(t1);
        NetcdfFile ncf = null;
        // floorEntry is null when t1 is before every key; then the earliest file is used.
        if(entry == null && !index.isEmpty()) {
            Map.Entry<Long, NetcdfFile> first = index.firstEntry();
            Map.Entry<Long, NetcdfFile> last = index.lastEntry();
            if(t1<first.getKey()) {
                ncf = first.getValue();
                System.out.println("using oldest possible entry for "+t1+" (entry too old)");
            }else {
                ncf = last.getValue();
                System.out.println("using newest possible entry for "+t1+" (data too old)");
            }
        } else if(entry != null)
            ncf = entry.getValue();
        String result = "";
        for(Map.Entry<String, String> e : weatherVariables.entrySet()){
            String value = "";
            String property = e.getKey();
            String variableName = e.getValue();
            try {
                // A failure for one variable, such as a null file or a spec of N/A, marks only
                // that property N/A; the other properties are still read.
                value = String.valueOf(ncf.findVariable(variableName).read(getVarString(variableName, xIndex, yIndex, zIndex)) + ncf.findVariable(variableName).getUnitsString());
                result += " "+ property +" \"" + value + "\" ; ";
            } catch (Exception ex){
                ex.printStackTrace();
                result += " "+ property +" \"N/A\" ; ";
            }
        }
        return result;
    }

    /**
     * Builds the section spec for read from grid indices, with latitude (y) before longitude (x)
     * and a leading 0 for the first time step; relative humidity gets a second 0 for its height
     * dimension. An unrecognized name returns N/A, so its read fails and getWeather reports the
     * property as N/A.
     */
    private static String getVarString(String variableName, String xIndex, String yIndex, String zIndex){
        if (variableName.equalsIgnoreCase("Convective_available_potential_energy_surface") ||
                variableName.equalsIgnoreCase("Temperature_surface") ||
                variableName.equalsIgnoreCase("Pressure_surface")) {

            return "0," + yIndex + ","+xIndex;

        } else if (variableName.equalsIgnoreCase("Relative_humidity_height_above_ground")) {

            return "0,0," + yIndex + ","+xIndex;

        } else if (variableName.equalsIgnoreCase("Precipitation_rate_surface_6_Hour_Average")){

            return "0," + yIndex + ","+xIndex;

        } else if (variableName.equalsIgnoreCase("Precipitation_rate_surface_3_Hour_Average")){

            return "0," + yIndex + ","+xIndex;

        }
        return "N/A";
    }
}
