package GraphTemplate.Entity.SensorThings;

/**
 * An observed property, identified by id and name, with free-text description and metadata.
 */
public class SensorThingsProperty {

	private String propertyID;
    private String propertyName;
    private String Description;
    private String Metadata;
	
    
    public String toJSON() {
    	
    	return "{\"propertyID\":"+SensorThingsObject.quote(propertyID)+",\"propertyName\":"+SensorThingsObject.quote(propertyName)
    			+",\"Description\":"+SensorThingsObject.quote(Description)+",\"Metadata\":"+SensorThingsObject.quote(Metadata)+"}";
    }
    
}
