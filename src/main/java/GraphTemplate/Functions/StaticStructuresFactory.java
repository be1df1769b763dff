/*
 * Builds shared lookup tables and in-memory indexes once at start-up from fixed mappings in code,
 * files in the working directory and classpath resources. prepare is the single entry point. It
 * calls the private loaders in a set order, with several gated by the static flags. Most loaders
 * write straight into maps on Common or on this class, while the regulation and structure tables
 * are returned and prepare assigns them to Common. Most loaders print an error and carry on,
 * leaving their table empty or partly filled, but a port-list failure exits the JVM.
 */
package GraphTemplate.Functions;

import GraphTemplate.Entity.SensorThings.DataStream;
import GraphTemplate.Entity.SensorThings.SensorThingsLocation;
import GraphTemplate.Entity.SensorThings.SensorThingsObject;
import GraphTemplate.Entity.SensorThings.SensorThingsProperty;
import GraphTemplate.Functions.LinkDiscovery.WeatherDataGrid;
import GraphTemplate.Functions.TrajectoryProcessing.Interval;
import GraphTemplate.Functions.TrajectoryProcessing.IntervalTree;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;

/**
 * Every member is static, so the flags, maps and grid below are shared by the whole process and
 * filled in place by prepare.
 */
public class StaticStructuresFactory {

    /**
     * These switches are read only by prepare. With these values it loads the country codes,
     * structure types and the weather shapefiles, and skips the synopses and aviation tables.
     */
    private static boolean prepareAviationDataStructures = false;
    private static boolean prepareCountryCodes = true;
    private static boolean prepareSynopses = false;
    private static boolean prepareStructures = true;

    private static boolean prepareLinking = true;

    /**
     * This is the root searched recursively for shapefiles when linking is on. Being relative, it
     * resolves against the working directory.
     */
    private static String pathToSHP_weather_file = "./noaa_weather/";

    /**
     * Keyed by the part of a trajectory id before its first underscore. Each tree holds the
     * intervals of every index row sharing that prefix, and prepareTrajectoryIndex fills it.
     */
    public static HashMap<String,IntervalTree> trajIndex = new HashMap<>();

    //SensorThings structures
    public static HashMap<String,SensorThingsObject> sensorThingsObjects = new HashMap<>();
    public static HashMap<String,SensorThingsProperty> sensorThingsProperties = new HashMap<>();
    public static HashMap<String,SensorThingsLocation> sensorThingsLocations = new HashMap<>();
    public static HashMap<String,DataStream> sensorThingsDatastream = new HashMap<>();

    //in-memory index
    public static WeatherDataGrid weatherDataGrid = new WeatherDataGrid();

    public static enum annotations{
        STOP_END, CHANGE_IN_SPEED_START, CHANGE_IN_SPEED_END, ACCEL_START, GAP_END, SLOW_MOTION_START, SLOW_MOTION_END,
        STOP_START, DECEL_START
    }

    /**
     * Loads every table in a fixed order. All file names are relative to the working directory
     * except the classpath resources read by prepareICAO, prepareVesselTypes and the country codes.
     */
    public static void prepare(){

        // The ISO2 map is built before the ISO3 map, and both read Common.country_codesStream,
        // which the first one reads to its end, so it is opened again for the second.
        if( StaticStructuresFactory.prepareCountryCodes ){
            StaticStructuresFactory.prepareCountryCodes();
            StaticStructuresFactory.buildcountryISO2Code();
            Common.country_codesStream = ClassLoader.getSystemClassLoader().getResourceAsStream("country_codes.csv");
            StaticStructuresFactory.buildISO3toISO2();
        }

        if( StaticStructuresFactory.prepareSynopses ){
            StaticStructuresFactory.prepareSynopses();
        }
        if( StaticStructuresFactory.prepareAviationDataStructures ){
            Common.RegulationCodes = StaticStructuresFactory.prepareRegulationCodes();
            StaticStructuresFactory.prepareNAVAID();
            StaticStructuresFactory.prepareICAO();
        }
        if( StaticStructuresFactory.prepareStructures ){
            Common.manMadeStructureTypes = StaticStructuresFactory.prepareStructures();
        }
        // IDGEOM becomes the number of entries in the geometries directory, files and subfolders
        // alike. When that directory is absent, the value Common already held is left unchanged.
        File tmp = new File("geometries");
        if( tmp.isDirectory() )
            Common.IDGEOM = tmp.listFiles().length;
        // Runs on every start regardless of the flags. It reads vesselTypeMap.txt from the working
        // directory, and Common.vesselTypesPathStream when that is set.
        StaticStructuresFactory.prepareVesselTypes();

        StaticStructuresFactory.prepareWeather();
        StaticStructuresFactory.prepareSeilasPorts();

        if( StaticStructuresFactory.prepareLinking ){
            StaticStructuresFactory.prepareShapeFileWeatherGrib();
        }
        StaticStructuresFactory.prepareTrajectoryIndex();

        StaticStructuresFactory.prepareUM();
    }

    private static void prepareUM(){
    }

    /**
     * Reads index_traj.txt as tab-separated rows of id, start and end, skips the header, and
     * inserts one Interval per row into the tree for the id's prefix. For example, the row
     * "v7_3\t100\t250" becomes Interval(100, 250, "v7_3") in the tree stored under "v7".
     */
    private static void prepareTrajectoryIndex(){

        String file = "index_traj.txt";
        File f = new File(file);
        // A missing index file is not an error: the method returns without printing, and trajIndex
        // keeps whatever it already held.
        if( !f.exists() ) return;

        System.out.println("[i] building trajectory index");
        // An AtomicInteger serves as a mutable counter because the lambda can capture only
        // effectively final locals. The stream here is sequential.
        AtomicInteger intervals = new AtomicInteger();

        try (Stream<String> lines = Files.lines(Paths.get(file))) {
            //skip the header line
            lines.skip(1).forEach((String line) -> {

                // The -1 limit keeps trailing empty fields, so the length check counts columns as
                // written. Rows with fewer than three fields are ignored.
                String[] tmp = line.split("\t", -1);
                if( tmp.length < 3 )
                    return;

                // Only the text before the first underscore groups rows, and an id with no
                // underscore is used whole.
                String id = tmp[0].split("_")[0];
                // A row with a non-numeric start or end is printed and skipped, and the remaining
                // lines are still read.
                Interval in;
                try { in = new Interval(Long.valueOf(tmp[1]),Long.valueOf(tmp[2]),tmp[0]); }
                catch (NumberFormatException e) { e.printStackTrace(); return; }

                IntervalTree tree = trajIndex.get(id);
                // A tree is created the first time a prefix is seen. Putting an existing tree back
                // afterwards stores the same object again.
                if( tree == null ) tree = new IntervalTree();
                tree.insert(in);
                intervals.incrementAndGet();

                trajIndex.put(id, tree);
            });
        } catch (Exception e) {
            // An I/O failure ends the read early. Intervals already inserted stay in trajIndex,
            // and the count still prints.
            e.printStackTrace();
        }
        System.out.println("[i] trajectory index contains "+intervals.get()+" intervals");

    }

    /**
     * Appends one line to file s, adding a newline only when the text lacks one. The file is
     * opened and closed on each call.
     */
    private static void writeFile(String s, String line){
        try{
            FileWriter fstream = new FileWriter(s, true);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write( line.endsWith("\n") ? line:line+"\n" );
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every shapefile found under pathToSHP_weather_file into weatherDataGrid one file at a
     * time, then prints the grid's size statistics. A failure in one file does not stop the
     * others.
     */
    private static void prepareShapeFileWeatherGrib(){

        File f = new File(pathToSHP_weather_file);

        if( !f.exists() ){
            System.out.println("[!] no (SHP) weather files found");
            return;
        }

        //allow only SHP files
        LinkedList<String> shpFiles = getSHPfiles( pathToSHP_weather_file );

        for( String path : shpFiles ){
            StaticStructuresFactory.loadSHPFile( path );
        }

        System.out.println("Index sizes: "+StaticStructuresFactory.weatherDataGrid.stats());

    }

    /**
     * Opens one shapefile through GeoTools and adds one grid entry per feature, placed by its lat,
     * lon and timestamp_ attributes. Any exception, including a feature lacking one of the named
     * attributes, is printed and ends this file only; features read before it stay in the grid.
     */
    private static void loadSHPFile(String path){

        try {

            File shpFile = new File(path);
            if( !shpFile.exists() ) {
                System.err.println("FILE NOT FOUND: " + shpFile.getAbsolutePath());
                return;
            }

            Map<String, Serializable> connectParameters = new HashMap<>();
            // The factory takes its settings from this map: url points at the file, and the flag
            // asks it to create a spatial index.
            connectParameters.put("url", shpFile.toURI().toURL());
            connectParameters.put("create spatial index", Boolean.TRUE);

            ShapefileDataStoreFactory dataStoreFactory = new ShapefileDataStoreFactory();
            ShapefileDataStore ds = (ShapefileDataStore) dataStoreFactory.createNewDataStore(connectParameters);

            if( ds == null ){
                System.err.println("DS NOT LOADED FROM "+shpFile.getAbsolutePath());
                return;
            }

            SimpleFeatureSource fs = ds.getFeatureSource();
            SimpleFeatureCollection fc = fs.getFeatures();
            SimpleFeatureIterator iterator = fc.features();

            while (iterator.hasNext()) {

                SimpleFeature feature = iterator.next();
                // Each attribute is the first property of that name, turned into text and then
                // parsed, so it works whether the column holds numbers or text. A value that does
                // not parse throws and ends this file.
                float lat = Float.valueOf(feature.getProperties("lat").iterator().next().getValue().toString());
                float lon = Float.valueOf(feature.getProperties("lon").iterator().next().getValue().toString());
                long timestamp = Long.valueOf(feature.getProperties("timestamp_").iterator().next().getValue().toString());

                //tab-separated weather attributes of the grid point
                String data = feature.getProperties("TMP").iterator().next().getValue().toString()+"\t"+
                        feature.getProperties("TMIN").iterator().next().getValue().toString()+"\t"+
                        feature.getProperties("TMAX").iterator().next().getValue().toString()+"\t"+
                        feature.getProperties("PRMSL").iterator().next().getValue().toString()+"\t"+
                        feature.getProperties("RH").iterator().next().getValue().toString()+"\t"+
                        feature.getProperties("GUST").iterator().next().getValue().toString()+"\t"+
                        feature.getProperties("DPT").iterator().next().getValue().toString()+"\t"+
                        feature.getProperties("WSPD").iterator().next().getValue().toString()+"\t"+
                        feature.getProperties("WDIRMAT").iterator().next().getValue().toString()+"\t"+
                        feature.getProperties("WDIRMET").iterator().next().getValue().toString()+"\t"+
                        feature.getProperties("APCP").iterator().next().getValue().toString()+"\t"+
                        feature.getProperties("UGRD").iterator().next().getValue().toString()+"\t"+
                        feature.getProperties("VGRD").iterator().next().getValue().toString();

                // The thirteen weather values are kept in the fixed order above, joined by tabs,
                // so splitting the string on tabs returns them by position.
                StaticStructuresFactory.weatherDataGrid.add(lat, lon, timestamp, data);

            }
            iterator.close();
            ds.dispose();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Collects the absolute paths of files under path whose names end in SHP in any case,
     * recursing into each subdirectory. Any other file contributes an empty list, so both a.shp
     * and a.SHP match.
     */
    private static LinkedList<String> getSHPfiles(String path){

        LinkedList<String> result = new LinkedList<>();

        File f = new File(path);

        if( f.isFile() ){

            String p = f.getAbsolutePath();
            if( p.toUpperCase().endsWith("SHP") ){
                result.add( p );
                return result;
            }

        } else {

            //walk the directory tree recursively
            for( File r : f.listFiles() ){
                result.addAll( getSHPfiles(r.getAbsolutePath()) );
            }
        }

        return result;
    }

    /**
     * Builds a fresh map from regulation cause codes to terms. One-letter and two-digit codes sit
     * side by side, and every value starts with a colon.
     */
    private static HashMap<String,String> prepareRegulationCodes(){
        HashMap<String,String> RegulationCodes = new HashMap<>();

        RegulationCodes.put("C", ":ATC_Capacity");
        RegulationCodes.put("I", ":ATC_IndustrialAction");
        RegulationCodes.put("R", ":ATC_Routing");
        RegulationCodes.put("S", ":ATC_Staffin");
        RegulationCodes.put("T", ":ATC_Equipment");
        RegulationCodes.put("A", ":ATC_AccidentCausedRegulation");
        RegulationCodes.put("G", ":ATC_AerodromeCapacityRegulation");
        RegulationCodes.put("D", ":ATC_DeIcingRegulation");
        RegulationCodes.put("E", ":NON_ATC_Equipment");
        RegulationCodes.put("N", ":NON_ATC_IndustrialAction");
        RegulationCodes.put("M", ":ATC_AirspaceManagementRegulation");
        RegulationCodes.put("P", ":ATC_SpecialEventRegulation");
        RegulationCodes.put("W", ":ATC_WeatherRegulation");
        RegulationCodes.put("V", ":ATC_EnvironmentalIssueRegulation");
        RegulationCodes.put("O", ":ATC_OtherRegulation");

        RegulationCodes.put("81", ":ATC_RestrictionRegulation");
        RegulationCodes.put("82", ":ATC_RestrictionStaffShortageRegulation");
        RegulationCodes.put("83", ":ATC_RestrictionAtDestinationRegulation");
        RegulationCodes.put("84", ":ATC_RestrictionWeatherAtDestinationRegulation");
        RegulationCodes.put("85", ":ATC_SecurityRegulation");
        RegulationCodes.put("86", ":ATC_ImmigrationCustomsHealthRegulation");
        RegulationCodes.put("87", ":ATC_AirportFalicilitiesLimitationRegulation");
        RegulationCodes.put("88", ":ATC_OtherRegulationAtDestination");
        RegulationCodes.put("89", ":ATC_RestrictionAtDepartureRegulation");
        RegulationCodes.put("73", ":ATC_WeatherAlternateRegulation");

        return RegulationCodes;
    }

    /**
     * Fills three Common maps. The old maritime map is keyed by the strings 1 to 7 and holds
     * quoted labels, while the two newer maps are keyed by integer bit flags.
     */
    private static void prepareSynopses(){

        Common.oldSynopsesMaritimeStatus.put("1", "\"STOP\"");
        Common.oldSynopsesMaritimeStatus.put("2", "\"GAP START\"");
        Common.oldSynopsesMaritimeStatus.put("3", "\"GAP END\"");
        Common.oldSynopsesMaritimeStatus.put("4", "\"TURN\"");
        Common.oldSynopsesMaritimeStatus.put("5", "\"SPEED CHANGE\"");
        Common.oldSynopsesMaritimeStatus.put("6", "\"LOW SPEED START\"");
        Common.oldSynopsesMaritimeStatus.put("7", "\"LOW SPEED END\"");

        //bit-flag codes of the synopses annotations
        Common.synopsesMaritimeStatus.put(Integer.parseInt("00000000001",2), ":StoppedInit");
        Common.synopsesMaritimeStatus.put(Integer.parseInt("00000000010",2), ":StoppedEnd");
        Common.synopsesMaritimeStatus.put(Integer.parseInt("00000000100",2), ":SlowMotionStart");
        Common.synopsesMaritimeStatus.put(Integer.parseInt("00000001000",2), ":SlowMotionEnd");
        Common.synopsesMaritimeStatus.put(Integer.parseInt("00000010000",2), ":GapEnd");
        Common.synopsesMaritimeStatus.put(Integer.parseInt("00000100000",2), ":HeadingChange");
        Common.synopsesMaritimeStatus.put(Integer.parseInt("00001000000",2), ":SpeedChangeStart");
        Common.synopsesMaritimeStatus.put(Integer.parseInt("00010000000",2), ":SpeedChangeEnd");

        // Bits 0 to 7 follow the maritime layout, except that bits 0 and 1 name parking instead of
        // stopping. Bits 8 to 10 add altitude change, landing and take-off.
        Common.synopsesAviationStatus.put(Integer.parseInt("00000000001",2), ":ParkedStart");
        Common.synopsesAviationStatus.put(Integer.parseInt("00000000010",2), ":ParkedEnd");
        Common.synopsesAviationStatus.put(Integer.parseInt("00000000100",2), ":SlowMotionStart");
        Common.synopsesAviationStatus.put(Integer.parseInt("00000001000",2), ":SlowMotionEnd");
        Common.synopsesAviationStatus.put(Integer.parseInt("00000010000",2), ":GapEnd");
        Common.synopsesAviationStatus.put(Integer.parseInt("00000100000",2), ":HeadingChange");
        Common.synopsesAviationStatus.put(Integer.parseInt("00001000000",2), ":SpeedChangeStart");
        Common.synopsesAviationStatus.put(Integer.parseInt("00010000000",2), ":SpeedChangeEnd");
        Common.synopsesAviationStatus.put(Integer.parseInt("00100000000",2), ":AltitudeChange");
        Common.synopsesAviationStatus.put(Integer.parseInt("01000000000",2), ":Landing");
        Common.synopsesAviationStatus.put(Integer.parseInt("10000000000",2), ":TakeOff");
    }

    /**
     * Reads country1928Alloc.txt from the working directory as tab-separated pairs and maps the
     * first field to the second, skipping blank lines. A repeated key keeps its last value. A line
     * without a tab throws, and the catch ends the read with earlier lines already stored.
     */
    private static void prepareCountryCodes(){

        try {
            List<String> data = Files.readAllLines(Paths.get("country1928Alloc.txt"));
            for( String s : data ){

                if( s.isEmpty() ) continue;

                String[] tmp = s.split("\t");
                Common.country1928Alloc.put(tmp[0],tmp[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps navaid type codes to names. Unlike the regulation and structure tables, these values
     * have no leading colon.
     */
    private static void prepareNAVAID(){
        Common.navaidType.put("VOR" , "VHF_Omnidirectional_Radio_Range" );
        Common.navaidType.put("DME" , "Distance_Measuring_Equipment" );
        Common.navaidType.put("NDB" , "Non_Directional_Radio_Beacon" );
        Common.navaidType.put("TACAN" , "Tactical_Air_Navigation_Beacon" );
        Common.navaidType.put("MKR" , "Marker_Beacon" );
        Common.navaidType.put("ILS" , "Instrument_Landing_System" );
        Common.navaidType.put("ILS_DME" , "ILS_collocated_DME" );
        Common.navaidType.put("MLS" , "Microwave_Landing_System" );
        Common.navaidType.put("MLS_DME" , "MLS_collocated_DME" );
        Common.navaidType.put("TLS" , "Transponder_Landing_System" );
        Common.navaidType.put("LOC" , "Localizer_Navaid" );
        Common.navaidType.put("LOC_DME" , "LOC_collocated_DME" );
        Common.navaidType.put("DF" , "Direction_Finder" );
        Common.navaidType.put("SDF" , "Simplified_Directional_Facility" );
        Common.navaidType.put("OTHER" , "Unclassified_navaid" );
        Common.navaidType.put("VORTAC" , "VOR_and_TACAN" );
        Common.navaidType.put("VOR_DME" , "VOR_and_DME" );
        Common.navaidType.put("NDB_DME" , "NDB_and_DME" );
        Common.navaidType.put("NDB_MKR" , "Non_Directional_Radio_Beacon_and_Marker_Beacon" );
    }

    /**
     * Maps raw structure-type strings to a smaller set of terms. Keys are matched exactly, so each
     * spelling, casing or separator variant needs its own entry, as with "Antenne" and "antenne".
     * The key "antene , antenna " keeps its trailing space.
     */
    private static HashMap<String,String> prepareStructures(){

        HashMap<String,String> manMadeStructureTypes = new HashMap<>();

        manMadeStructureTypes.put("Antenne", ":Antenna");
        manMadeStructureTypes.put("antenna", ":Antenna");
        manMadeStructureTypes.put("antene", ":Antenna");
        manMadeStructureTypes.put("antena", ":Antenna");
        manMadeStructureTypes.put("Buoy" , ":Buoy");
        manMadeStructureTypes.put("ESS" , ":ESS_station");
        manMadeStructureTypes.put("GPS / Survey" , ":GPS_Survey_station");
        manMadeStructureTypes.put("ILS" , ":Instrument_Landing_System");
        manMadeStructureTypes.put("Radar" , ":Radar");
        manMadeStructureTypes.put("VOR_beacon ,antena" , ":VHF_Omnidirectional_Radio_Range");
        manMadeStructureTypes.put("VOR_beacon" , ":VHF_Omnidirectional_Radio_Range");
        manMadeStructureTypes.put("antene , antenna ", ":Antenna");
        manMadeStructureTypes.put("antenna;tower", ":Antenna");
        manMadeStructureTypes.put("antenne", ":Antenna");
        manMadeStructureTypes.put("beacon" , ":Beacon");
        manMadeStructureTypes.put("buoy", ":Buoy");
        manMadeStructureTypes.put("communication_tower", ":Communication_tower");
        manMadeStructureTypes.put("communications_tower", ":Communication_tower");
        manMadeStructureTypes.put("communications_tower;tower;antenna", ":Communication_tower");
        manMadeStructureTypes.put("control_tower", ":Control_tower");
        manMadeStructureTypes.put("fish_passage", ":fish_passage");
        manMadeStructureTypes.put("marina", ":marina");
        manMadeStructureTypes.put("meteorological_station", ":meteorological_station");
        manMadeStructureTypes.put("radar tower", ":radar_tower");
        manMadeStructureTypes.put("radar_station", ":radar_station");
        manMadeStructureTypes.put("tower/antenna", ":Antenna");
        manMadeStructureTypes.put("tower;antenna", ":Antenna");
        manMadeStructureTypes.put("tower;survey_point", ":Antenna");
        manMadeStructureTypes.put("tower_fixpoint", ":tower_fixpoint");
        manMadeStructureTypes.put("transmitter", ":transmitter");

        return manMadeStructureTypes;
    }

    private static void prepareICAO() {
        String currLine = "";

        // The map is read from the classpath, not the working directory. A missing resource or a
        // line without a comma ends the loop, leaving the map partly filled; the error is printed.
        InputStream ICAO_mapStream = ClassLoader.getSystemClassLoader().getResourceAsStream("ICAO_map.txt");

        try ( BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(ICAO_mapStream)) )
        {
            String[] splittedLine;
            while((currLine = bufferedReader.readLine()) != null){
                splittedLine = currLine.split(",");
                // Quotes are stripped from the key only. The value keeps any quotes and ends at
                // the second comma, so later fields are dropped, and a repeated key keeps its last
                // value.
                Common.icaoMap.put(splittedLine[0].replaceAll("\"",""), splittedLine[1]);
            }
        }
        catch(Exception e){ e.printStackTrace(); }
    }

    private static void prepareWeather(){

        String weatherData = "weatherData";
        File dir = new File(weatherData);
        if (dir.exists()){

            System.out.println("Preparing weather data");

            for(String s : dir.list()){
            }
        }
    }

    /**
     * Fills two vessel tables, taking the second comma-separated field as the value in both. Keys
     * from vesselTypeMap.txt have their quotes stripped; keys from Common.vesselTypesPathStream
     * are kept as written. Only IOException is caught here, so a line without a comma raises an
     * exception that leaves this method and prepare.
     */
    private static void prepareVesselTypes(){
        String currLine = "";

        if(new File("vesselTypeMap.txt").exists()) {
            try{
                // Read from the working directory, where the existence check looked.
                InputStream vesselTypeMapStream = new FileInputStream("vesselTypeMap.txt");
                BufferedReader bufferedReader1 = new BufferedReader(new InputStreamReader(vesselTypeMapStream));
                String[] splittedLine1;


                while((currLine = bufferedReader1.readLine()) != null){
                    splittedLine1 = currLine.split(",");
                    Common.vesselTypeMap.put(splittedLine1[0].replaceAll("\"",""), splittedLine1[1]);
                }
                bufferedReader1.close();
            }
            catch ( IOException e ) { e.printStackTrace(); }
        } else {
            System.err.println("vesselTypeMap.txt is missing");
        }


        // This stream is read to its end, so calling the method again adds nothing from it.
        if( Common.vesselTypesPathStream != null ) {

            try {
                BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(Common.vesselTypesPathStream));
                String[] splittedLine2;


                while ((currLine = bufferedReader2.readLine()) != null) {
                    splittedLine2 = currLine.split(",");
                    Common.vesselsTypeHashTable.put(splittedLine2[0], splittedLine2[1]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds Common.seilasPorts from seilasPorts.lst in the working directory. The key joins code
     * and name with a tab and maps to the port id, so a lookup needs both parts, and a later line
     * with the same code and name replaces the id.
     */
    private static void prepareSeilasPorts(){

        File seilas = new File("seilasPorts.lst");
        if( seilas.exists() ){

            System.out.println("reading seilas ports index");
            try {
                List<String> data = Files.readAllLines( Paths.get("seilasPorts.lst") );
                for( String s : data ){

                    if( s.isEmpty() ) continue;

                    //line format: <id> <code> <name>
                    String[] tmp1 = s.split(" ", -1);
                    String id = tmp1[0];
                    // Every "---" is removed from the code, so a code written as "---" becomes
                    // empty and its key then starts with the tab.
                    String code = tmp1[1].replaceAll("---","");
                    // The name starts after the id, the code and the two separating spaces, so "12
                    // NOOSL Oslo harbour" gives an offset of 2+5+2=9 and the name "Oslo harbour".
                    // The offset uses the code as written, before "---" is removed.
                    String name = s.substring( (id.length()+tmp1[1].length()+2) ).trim();

                    Common.seilasPorts.put(code+"\t"+name, id);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any read or parse failure, such as a line with a single token, stops the whole
                // JVM with status 1.
                System.exit(1);
            }
        }
    }

    /**
     * Reads Common.country_codesStream as comma-separated rows, mapping the first column, with
     * quotes stripped, to the second column as written. Blank lines are skipped. The reader is not
     * closed, and an exception such as a one-column row ends the read with earlier rows kept.
     */
    private static void buildcountryISO2Code(){

        String currLine = "";

        try
        {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(Common.country_codesStream));
            String[] splittedLine;
            while((currLine = bufferedReader.readLine()) != null){

                if( currLine.isEmpty() )
                    continue;

                splittedLine = currLine.split(",");
                Common.countryISO2Code.put(splittedLine[0].replaceAll("\"",""), splittedLine[1]);
            }
        }
        catch(Exception e){ e.printStackTrace(); }

    }

    /**
     * Maps the third column, with quotes stripped, to the second column, so this map and
     * countryISO2Code share their values. A row with fewer than three columns throws, and the
     * catch prints a message and stops, keeping rows already added.
     */
    private static void buildISO3toISO2(){

        String currLine = "";
        try{
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader( Common.country_codesStream ));
            String[] splittedLine;
            while((currLine = bufferedReader.readLine()) != null){

                if( currLine.isEmpty() ) continue;

                splittedLine = currLine.split(",");
                Common.ISO3toISO2.put(splittedLine[2].replaceAll("\"",""), splittedLine[1]);
            }
        }
        catch(Exception e){
            System.out.println("ISO3 will not be available! "+e.getMessage());
        }

    }
}
