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
    
    
    /**
     * Keys match case-insensitively, and unknown keys are ignored.
     */
    public DataStream(String[] key, String[] value) {
    	
    	for(int i=0;i<key.length;i++) {
    		
    		if(key[i].equalsIgnoreCase("ID")) DatastreamID = value[i];
    		else if(key[i].equalsIgnoreCase("identifier")) StreamIdentifier = value[i];
    		else if(key[i].equalsIgnoreCase("name")) StreamName = value[i];
    		else if(key[i].equalsIgnoreCase("source")) StreamSource = value[i];
    		else if(key[i].equalsIgnoreCase("propertyUnit")) StreamPropertyUnit = value[i];
    		else if(key[i].equalsIgnoreCase("observationType")) StreamObservationType = value[i];
    		else if(key[i].equalsIgnoreCase("description")) StreamDescription = value[i];
    		else if(key[i].equalsIgnoreCase("metadata")) StreamMetadata = value[i];
    		else if(key[i].equalsIgnoreCase("dateTimeFrom")) DateTimeFrom = value[i];
    		else if(key[i].equalsIgnoreCase("dateTimeTo")) DateTimeTo = value[i];
    	}
    }
    
    public String toJSON() {
    	
    	return "{\"DatastreamID\":"+SensorThingsObject.quote(DatastreamID)
    			+",\"obj\":"+(obj == null ? "null" : obj.toJSON())
    			+",\"prop\":"+(prop == null ? "null" : prop.toJSON())
    			+",\"StreamIdentifier\":"+SensorThingsObject.quote(StreamIdentifier)
    			+",\"StreamName\":"+SensorThingsObject.quote(StreamName)
    			+",\"StreamSource\":"+SensorThingsObject.quote(StreamSource)
    			+",\"StreamPropertyUnit\":"+SensorThingsObject.quote(StreamPropertyUnit)
    			+",\"StreamObservationType\":"+SensorThingsObject.quote(StreamObservationType)
    			+",\"StreamDescription\":"+SensorThingsObject.quote(StreamDescription)
    			+",\"StreamMetadata\":"+SensorThingsObject.quote(StreamMetadata)
    			+",\"DateTimeFrom\":"+SensorThingsObject.quote(DateTimeFrom)
    			+",\"DateTimeTo\":"+SensorThingsObject.quote(DateTimeTo)+"}";
    }
    
}
