/*
 * Checks the shared tables and indexes that Common.prepare() fills through StaticStructuresFactory
 * from resource and working-folder files. One @BeforeAll runs ExtractTrajectories on the positions
 * folder, then prepare() once with System.out captured; the tests read the filled static maps, the
 * trajectory index, the weather grid and the captured log.
 */
package GraphTemplate.Functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import GraphTemplate.Functions.LinkDiscovery.WeatherDataGrid;
import GraphTemplate.Functions.TrajectoryProcessing.ExtractTrajectories;

class StaticStructuresFactoryTest {

	private static String log;

	/** prepare() in a working folder whose index_traj.txt ExtractTrajectories has just written. */
	@BeforeAll
	static void prepare() {
		ExtractTrajectories.main(new String[] { "positions" });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Captures stdout so the counts that prepare() prints can be checked as log.
		System.setOut(new PrintStream(out));
		try {
			Common.prepare();
		} finally {
			// Restored in finally so a failing prepare() leaves stdout working for other tests.
			System.setOut(stdout);
		}
		log = out.toString();
	}

	@Test
	void fillsTheLookupTables() {
		// The maps chain: MMSI country code to name, name to ISO2, and ISO3 to ISO2.
		assertEquals("Greece", Common.country1928Alloc.get("237"));
		assertEquals("GR", Common.countryISO2Code.get("Greece"));
		assertEquals("GR", Common.ISO3toISO2.get("GRC"));
		// Both vessel maps are keyed by type code; one gives the short name, the other the longer
		// text.
		assertEquals("Cargo", Common.vesselTypeMap.get("70"));
		assertEquals("Cargo all ships of this type", Common.vesselsTypeHashTable.get("70"));
		assertEquals(":Antenna", Common.manMadeStructureTypes.get("antenna"));
	}

	@Test
	void readsThePortNameAfterTheCodeAsWritten() {
		// Port keys keep the text after the code with its tab, so a line with no code gives a key
		// that starts with a tab.
		assertEquals("12", Common.seilasPorts.get("NOOSL\tOslo harbour"));
		assertEquals("13", Common.seilasPorts.get("\tBergen port"));
	}

	@Test
	void indexesEachVesselsTrajectoriesAndCountsTheIntervals() {
		// Keys are vessel ids: 111's two trajectories share one key, yet both intervals count,
		// making 3.
		assertEquals(Set.of("111", "222"), StaticStructuresFactory.trajIndex.keySet());
		assertTrue(log.contains("trajectory index contains 3 intervals"), log);
	}

	@Test
	void loadsTheWeatherPointsOfTheShapefiles() {
		WeatherDataGrid grid = StaticStructuresFactory.weatherDataGrid;
		// 2 points holding 3 values means one point has two timestamps.
		assertEquals(2, grid.size());
		assertTrue(log.contains("Index sizes: points: 2, values: 3"), log);
		// nearest point 37.5 23.5, whose readings are at 1501545600 and 1501567200
		assertEquals("21.00\t21.10\t21.20\t21.30\t21.40\t21.50\t21.60\t21.70\t21.80\t21.90\t22.00\t22.10\t22.20",
				grid.getValues(37.6f, 23.45f, 1501560000L));
		// 1501550000 is 4400 s after the earlier reading and 17200 s before the later one, so the
		// earlier wins; 1501560000 is 14400 s versus 7200 s, so the later one.
		assertTrue(grid.getValues(37.6f, 23.45f, 1501550000L).startsWith("20.00\t"));
		// An empty grid gives null.
		assertNull(new WeatherDataGrid().getValues(37.6f, 23.45f, 1501560000L));
	}
}
