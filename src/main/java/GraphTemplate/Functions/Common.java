package GraphTemplate.Functions;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Shared lookup tables that StaticStructuresFactory.prepare() fills, and the classpath streams it
 * reads them from.
 */
public class Common {

    public static HashMap<String,String> RegulationCodes = new HashMap<>();
    public static HashMap<String,String> manMadeStructureTypes = new HashMap<>();
    public static int IDGEOM = 0;

    public static HashMap<String,String> oldSynopsesMaritimeStatus = new HashMap<>();
    public static HashMap<Integer,String> synopsesMaritimeStatus = new HashMap<>();
    public static HashMap<Integer,String> synopsesAviationStatus = new HashMap<>();

    public static HashMap<String,String> country1928Alloc = new HashMap<>();
    public static HashMap<String,String> navaidType = new HashMap<>();
    public static HashMap<String,String> icaoMap = new HashMap<>();
    public static HashMap<String,String> vesselTypeMap = new HashMap<>();
    public static HashMap<String,String> vesselsTypeHashTable = new HashMap<>();
    public static HashMap<String,String> seilasPorts = new HashMap<>();
    public static HashMap<String,String> countryISO2Code = new HashMap<>();
    public static HashMap<String,String> ISO3toISO2 = new HashMap<>();

    // name,ISO2,ISO3 one country a line
    public static InputStream country_codesStream = ClassLoader.getSystemClassLoader().getResourceAsStream("country_codes.csv");
    // code,type one AIS ship type a line
    public static InputStream vesselTypesPathStream = ClassLoader.getSystemClassLoader().getResourceAsStream("vesselTypes.csv");

    public static void prepare(){
        StaticStructuresFactory.prepare();
    }

    /**
     * A name as a short URI: its words capitalised and joined, so "Oslo harbour" gives
     * ":OsloHarbour".
     */
    public static String camelCaseShortURI(String name){
        String r = "";
        for( String w : name.trim().split("[^\\p{L}\\p{N}]+") ){
            if( w.isEmpty() ) continue;
            r += w.substring(0,1).toUpperCase() + w.substring(1);
        }
        return ":"+r;
    }
}
