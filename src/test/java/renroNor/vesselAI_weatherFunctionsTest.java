package renroNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Reads vesselai.nc, made from vesselai.cdl with ncgen -k nc4. */
class vesselAI_weatherFunctionsTest {

	@Test
	void givesEachAttributeAtTheNearestPointAndReferenceTime() throws Exception {
		vesselAI_weatherFunctions.loadGribFile("vesselai.nc");
		// 56.2 10.2 is the last point of the 12X30 grid and the first of the 24X60 one
		String[][] expected = { { "Mean_sea_level_pressure_surface", "101010.0" },
				{ "10_metre_U_wind_component_surface", "2.5" }, { "10_metre_V_wind_component_surface", "-2.5" },
				{ "2_metre_temperature_surface", "284.0" }, { "2_metre_dewpoint_temperature_surface", "274.0" },
				{ "Total_precipitation_surface_1_Hour_Accumulation", "1.0" },
				{ "Sea_surface_temperature_surface", "290.0" }, { "Mean_wave_direction_msl", "80.0" },
				{ "Mean_wave_period_msl", "8.0" }, { "Snow_depth_surface", "N/A" } };
		for (String[] e : expected) {
			assertEquals(e[1], vesselAI_weatherFunctions.getWeatherFor(56.2, 10.2, 6, e[0]), e[0]);
		}
		assertEquals("0.0", vesselAI_weatherFunctions.getWeatherFor(56.2, 10.2, 1, "Total_precipitation_surface_1_Hour_Accumulation"));

		assertEquals("wunit:mPerSec", vesselAI_weatherFunctions.getUnitFor("10_metre_U_wind_component_surface"));
		assertEquals("wunit:s", vesselAI_weatherFunctions.getUnitFor("Mean_wave_period_msl"));
		assertEquals("xsd:String", vesselAI_weatherFunctions.getUnitFor("Snow_depth_surface"));

		// 2017-08-01 01:00 and 05:00 UTC, with reference hours 0 and 6: the grid point and the nearest hour of that day
		assertArrayEquals(new String[] { "10.25", "56.25", "1501545600" },
				vesselAI_weatherFunctions.getReferencePosition(10.2, 56.2, 1501549200L));
		assertEquals("1501567200", vesselAI_weatherFunctions.getReferencePosition(10.2, 56.2, 1501563600L)[2]);
	}
}
