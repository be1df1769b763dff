package GraphTemplate.Entity.SensorThings;

public class SensorThingsLocation {

	private String locationID;
	private String longitude;
	private String latitude;
	private String altitide;

	public String toWKT() {
		
		// WKT order is longitude then latitude. Altitude is left out of the point.
		return "POINT("+longitude+" "+latitude+")";
	}

	
	public String toJSON() {
		
		return "{\"locationID\":"+SensorThingsObject.quote(locationID)+",\"longitude\":"+SensorThingsObject.quote(longitude)
				+",\"latitude\":"+SensorThingsObject.quote(latitude)+",\"altitide\":"+SensorThingsObject.quote(altitide)+"}";
	}
	
}
