/*
 * Pins down which SensorThingsManager URIs are stable and which are new on each call. Location,
 * sensor, property and datastream URIs repeat for equal input, while each observation call gives a
 * fresh URI. The last test relates the stations of a locations CSV to an area given as WKT, with
 * or without a leading CRS URI.
 */
package GraphTemplate.Entity.SensorThings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class SensorThingsManagerTest {

	@Test
	void givesOneURIPerLocationPropertyAndSensorAndANewOnePerObservation() {
		String location = SensorThingsManager.assertSensorLocation("12.5", "41.9", "Main St");

		// "Main St" and "MainSt" give the same location URI, so spaces in the name don't change
		// it, while moving the longitude by 0.1 does.
		assertEquals(location, SensorThingsManager.assertSensorLocation("12.5", "41.9", "MainSt"));
		assertNotEquals(location, SensorThingsManager.assertSensorLocation("12.6", "41.9", "Main St"));
		// The sensor URI is the location URI with ":location_" swapped for ":sensor_".
		assertEquals(location.replace(":location_", ":sensor_"), SensorThingsManager.assertSensorObject("12.5", "41.9", "Main St"));
		String property = SensorThingsManager.assertSensorProperty("temperature");
		assertEquals(property, SensorThingsManager.assertSensorProperty("temperature"));
		assertNotEquals(property, SensorThingsManager.assertSensorProperty("humidity"));
		// Two identical observation calls differ, so an observation URI is not derived from its
		// arguments alone.
		assertNotEquals(SensorThingsManager.assertObservation("12.5", "41.9", "Main St", "2020-01-01", "temperature"),
				SensorThingsManager.assertObservation("12.5", "41.9", "Main St", "2020-01-01", "temperature"));
	}

	@Test
	void givesOneDataStreamPerSensorAndProperty() {
		String stream = SensorThingsManager.assertSensorDataStream("12.5", "41.9", "Main St", "pressure");

		assertEquals(stream, SensorThingsManager.assertSensorDataStream("12.5", "41.9", "Main St", "pressure"));
		// Changing either the sensor (coordinates and name) or the property gives another
		// datastream URI.
		assertNotEquals(stream, SensorThingsManager.assertSensorDataStream("13.5", "42.9", "Harbour", "pressure"));
		assertNotEquals(stream, SensorThingsManager.assertSensorDataStream("12.5", "41.9", "Main St", "wind"));
	}

	@Test
	void relatesTheStationsOfLocationsCsvInsideTheArea() {
		// One station lies inside the square 10 to 11 E, 56 to 57 N, giving one ":within" triple;
		// the CRS URI before the WKT is accepted.
		assertEquals("<http://example.org/station/1> :within :area .", SensorThingsManager.withinRelations(":area",
				"<http://www.opengis.net/def/crs/EPSG/0/4326> POLYGON((10 56, 11 56, 11 57, 10 57, 10 56))"));
		// No station lies in the unit square at 0,0, and the answer is an empty string rather than
		// null.
		assertEquals("", SensorThingsManager.withinRelations(":sea", "POLYGON((0 0, 1 0, 1 1, 0 1, 0 0))"));
	}
}
