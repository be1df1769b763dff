/*
 * Checks WeatherFunctions against a small GRIB2 file: the RDF fragment getWeather builds,
 * single-variable reads at the nearest grid point, isobaric level indices, and conversions of
 * times, literals, coordinates and pressures. A read value comes back as float text, a space and
 * its unit, or "N/A" for a variable the file lacks.
 */
package GraphTemplate.Functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ucar.nc2.NetcdfFile;

/** Reads grib_files/weather.grb2, made from weather.cdl beside it; partial.grb2 there fails to load and is left out. */
class WeatherFunctionsTest {

	@Test
	void givesEachPropertyWithItsValueAndUnitFromTheFileOfThatTime() {
		// 1501567200 is the same seconds value the conversion test maps to and from xsd:dateTime.
		String weather = WeatherFunctions.getWeather("1", "0", "0", 1501567200L);

		for (String p : new String[] { ":hasWeatherCAPE \"2.0 J.kg-1\"", ":hasTemperature \"291.0 K\"",
				":hasPressureSurface \"101100.0 Pa\"", ":hasRelHumidity \"61.0 %\"", ":hasPrecipitationRate \"0.2 kg.m-2.s-1\"" }) {
			// Each property must sit between a space and " ; ", as in a Turtle predicate list.
			assertTrue(weather.contains(" " + p + " ; "), weather);
		}
	}

	@Test
	void readsEachVariableAtTheNearestGridPoint() throws Exception {
		try (NetcdfFile ncf = NetcdfFile.open("grib_files/weather.grb2")) {
			assertEquals("294.0 K", WeatherFunctions.getData(ncf, 23.6f, 37.9f, 0f, 0, "Temperature_surface"));
			assertEquals("101400.0 Pa", WeatherFunctions.getData(ncf, 23.6f, 37.9f, 0f, 0, "Pressure_surface"));
			// An empty unit still leaves the space after the value, giving "64.0 ".
			assertEquals("64.0 ", WeatherFunctions.getData(ncf, 23.6f, 37.9f, 0f, 0, "Relative_humidity_height_above_ground"));
			assertEquals("0.5 kg.m-2.s-1", WeatherFunctions.getData(ncf, 23.6f, 37.9f, 0f, 0, "Precipitation_rate_surface"));
			// A variable missing from the file gives "N/A" rather than an exception.
			assertEquals("N/A", WeatherFunctions.getData(ncf, 23.6f, 37.9f, 0f, 0, "Snow_depth_surface"));

			// levels 100000, 70000 and 50000 Pa; 18300 ft lies nearest the last one
			assertEquals(0, WeatherFunctions.getIsobaric2Index(ncf, 0f));
			assertEquals(2, WeatherFunctions.getIsobaric2Index(ncf, 183f));
		}
	}

	@Test
	void convertsTimesLiteralsCoordinatesAndPressures() {
		assertEquals(1501567200L, WeatherFunctions.getUnixTime("\"2017-08-01T06:00:00\"^^xsd:dateTime"));
		assertEquals(1501567200L, WeatherFunctions.getUnixTime("1501567200"));
		// Text that is neither a dateTime literal nor a number gives Long.MIN_VALUE.
		assertEquals(Long.MIN_VALUE, WeatherFunctions.getUnixTime("yesterday"));
		assertEquals("\"2017-08-01T06:00:00\"^^xsd:dateTime", WeatherFunctions.getDateTimeFromUnixTime("1501567200"));
		assertEquals("5", WeatherFunctions.getLiteralValue("\"5\"^^xsd:int"));
		// A W suffix negates the value; E or no suffix keeps its sign.
		assertEquals(-45.5f, WeatherFunctions.Coord2Decimal("45.5W"));
		assertEquals(10.25f, WeatherFunctions.Coord2Decimal("10.25E"));
		assertEquals(3f, WeatherFunctions.Coord2Decimal("3"));
		// Pa2ft and ft2Pa meet at 101325 Pa for 0 ft, each the other's inverse there.
		assertEquals(0f, WeatherFunctions.Pa2ft(101325f), 0.01f);
		assertEquals(101325f, WeatherFunctions.ft2Pa(0f), 0.1f);
		// A null file with 0 gives 25, so for this input the index is found without reading the
		// file.
		assertEquals(25, WeatherFunctions.getIsobaric3Index(null, 0f));
	}
}
