package GraphTemplate.Entity.SensorThings;

/**
 * One raw weather row from a station. Every measurement, weather flag and coordinate is kept as an
 * unparsed string.
 */
public class SensorThingsRawRecord {

	private String ID;
	private String stationID;

	private String Datum;
	private String AvgTemp;
	private String MaxTemp;
	private String MinTemp;
	private String AvgWindSpeed;
	private String Pressure;
	private String PrecipitationQuantity;
	private String Clouds;
	private String Humidity;
	private String Storm;
	private String Rain;
	private String Hail;
	private String Fog;
	private String Snow;
	private String Wind;
	private String Latitude;
	private String Longitude;
	private String Name;
}
