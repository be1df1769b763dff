package GraphTemplate.Entity.SensorThings;

/**
 * One observed value with its timestamp, linked to a data stream and a location.
 */
public class SensorThingObjervation {

	private String ObservationID;
	private DataStream stream;
	private SensorThingsLocation location;
	private String ObservedTimestamp;
    private String ObservedValue;

    public String toJSON() {
    	
    	return "{\"ObservationID\":"+SensorThingsObject.quote(ObservationID)
    			+",\"stream\":"+(stream == null ? "null" : stream.toJSON())
    			+",\"location\":"+(location == null ? "null" : location.toJSON())
    			+",\"ObservedTimestamp\":"+SensorThingsObject.quote(ObservedTimestamp)
    			+",\"ObservedValue\":"+SensorThingsObject.quote(ObservedValue)+"}";
    }
    
    
    
}
