package GraphTemplate.Entity.SensorThings;

/**
 * Groups one stream's sensor object, observed property, descriptive text and time range; the time
 * bounds are stored as plain strings.
 */
public class DataStream {

	private String DatastreamID;
	private SensorThingsObject obj;
	private SensorThingsProperty prop;
	private String StreamIdentifier;
	private String StreamName;
    private String StreamSource;
    private String StreamPropertyUnit;
    private String StreamObservationType;
    private String StreamDescription;
    private String StreamMetadata;
    private String DateTimeFrom;
    private String DateTimeTo;
    
    
    public DataStream(String[] key, String[] value) {
    	
    	
    }
    
    public String toJSON() {
    	
    	
    	return null;
    }
    
}
