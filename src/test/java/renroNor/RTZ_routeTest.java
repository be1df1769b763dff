/*
 * Checks RTZ_route's text output from its static waypoint list and its time parsing. A named
 * waypoint becomes a camel-case URI and an unnamed one a URI built from lat and lon; consecutive
 * waypoints are linked by :precedes, and the WKT lists lon lat pairs in route order. getUTC
 * returns epoch milliseconds, or 0 for text it can't parse.
 */
package renroNor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class RTZ_routeTest {

	@Test
	void writesTheTriplesAndWKTOfNamedAndUnnamedWaypoints() {
		// waypoints is static, so clearing it drops waypoints added by LibraryExample or other
		// tests.
		RTZ_route.waypoints.clear();
		RTZ_route.waypoints.addAll(List.of(new waypoint("1", "Oslo harbour", "10.7", "59.9", ""),
				new waypoint("2", "", "10.2", "56.1", "")));

		assertEquals(":OsloHarbour, :LAT56.1LON10.2", RTZ_route.waypointURIs());
		assertEquals(":OsloHarbour :precedes :LAT56.1LON10.2. ", RTZ_route.precedesTriples());
		// An unnamed waypoint still gets :hasName with an empty string.
		assertEquals(":OsloHarbour :hasName \"Oslo harbour\" ; :hasGeometry :OsloHarbour_geom . :OsloHarbour_geom ogc:asWKT \"POINT(10.7 59.9)\" ."
				+ " :LAT56.1LON10.2 :hasName \"\" ; :hasGeometry :LAT56.1LON10.2_geom . :LAT56.1LON10.2_geom ogc:asWKT \"POINT(10.2 56.1)\" .",
				RTZ_route.getWaypointTriples());
		assertEquals("LINESTRING(10.7 59.9, 10.2 56.1)", RTZ_route.getWKT());
	}

	@Test
	void givesUTCMillisecondsOfATimeWithOrWithoutOffset() {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The three strings are one instant written with +01:00, with -05:00 and with no offset,
		// the last read in the formatter's UTC zone.
		assertEquals(946699200000L, RTZ_route.getUTC(utc, "2000-01-01T05:00:00+01:00"));
		assertEquals(946699200000L, RTZ_route.getUTC(utc, "1999-12-31T23:00:00-05:00"));
		assertEquals(946699200000L, RTZ_route.getUTC(utc, "2000-01-01T04:00:00"));
		// Unparseable text gives 0.
		assertEquals(0L, RTZ_route.getUTC(utc, "first of January"));
	}
}
