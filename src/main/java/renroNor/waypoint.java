/*
 * Holds one route point with coordinates kept as strings; wkt gives a WKT POINT, longitude before
 * latitude.
 */
package renroNor;

public class waypoint {
	String name;
	String id;
	String longitude;
	String latitude;
	String info;
	
	public waypoint(String id, String name, String longitude, String latitude, String info) {
		this.id=id;
		this.name=name;
		this.longitude=longitude;
		this.latitude=latitude;
		this.info=info;
	}

	public String wkt() {
		return "POINT("+longitude+" "+latitude+")";
	}
}
