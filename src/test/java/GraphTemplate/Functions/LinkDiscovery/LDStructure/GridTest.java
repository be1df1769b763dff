/*
 * Exercises Grid's blocking of JTS geometries into cells, its clipped storage, the distance in km
 * to the nearest geometry, and the nearest-cell search. The expected keys show cells half a degree
 * wide named "[x,y]" by flooring each coordinate divided by 0.5, negatives included. Two tests run
 * under a preemptive timeout so a search that never ends fails instead of hanging.
 */
package GraphTemplate.Functions.LinkDiscovery.LDStructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

class GridTest {

	private static Geometry wkt(String text) throws Exception {
		return new WKTReader().read(text);
	}

	@Test
	void blocksPointsLinesAndPolygonsInTheCellsTheyCover() throws Exception {
		Grid grid = new Grid();

		// 0.75 / 0.5 = 1.5 floors to column 1, and 0.25 / 0.5 = 0.5 floors to row 0.
		assertEquals(Set.of("[1,0]"), grid.blockEntity(wkt("POINT(0.75 0.25)")));
		// -0.25 / 0.5 = -0.5 floors to -1, so cells left of and below the origin get negative
		// indices.
		assertEquals(Set.of("[-1,-1]"), grid.blockEntity(wkt("POINT(-0.25 -0.25)")));
		// From x 0.1 to 1.6 at y 0.1 the line covers columns 0 to 3 of row 0.
		assertEquals(Set.of("[0,0]", "[1,0]", "[2,0]", "[3,0]"), grid.blockEntity(wkt("LINESTRING(0.1 0.1, 1.6 0.1)")));
		// ends in diagonal cells: the line crosses [0,1] between them, or passes through their corner
		assertEquals(Set.of("[0,0]", "[0,1]", "[1,1]"), grid.blockEntity(wkt("LINESTRING(0.1 0.46, 0.9 0.56)")));
		// This line passes exactly through the corner 0.5 0.5, so only the two diagonal cells hold
		// it, not [0,1] or [1,0].
		assertEquals(Set.of("[0,0]", "[1,1]"), grid.blockEntity(wkt("LINESTRING(0.4 0.4, 0.6 0.6)")));
		HashSet<String> square = new HashSet<>();
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 4; y++)
				square.add("[" + x + "," + y + "]");
		// The square spans 0.1 to 1.9 on both axes, so all 16 cells of columns and rows 0 to 3.
		assertEquals(square, grid.blockEntity(wkt("POLYGON((0.1 0.1, 1.9 0.1, 1.9 1.9, 0.1 1.9, 0.1 0.1))")));
	}

	@Test
	void givesTheKilometresToTheNearestGeometryClippedToItsCells() throws Exception {
		Grid grid = new Grid();
		// y 2.1 lies in row 4 (2.1 / 0.5 = 4.2) and the line spans columns 0 to 3.
		grid.add(Stream.of(wkt("LINESTRING(0.1 2.1, 1.6 2.1)")));

		// Cell [1,4] spans x 0.5 to 1.0, so it keeps only that piece of the line.
		assertEquals(Set.of(wkt("LINESTRING(0.5 2.1, 1 2.1)")), grid.getEntitiesInCell("[1,4]"));
		// 0.1 degree of latitude north of the line
		assertEquals(11.06, grid.getDistanceInKmFromNearestGeometry(wkt("POINT(0.75 2.2)")), 0.01);
	}

	@Test
	void searchesTheRingOneCellAwayFirst() throws Exception {
		Grid grid = new Grid();
		// The geometry lies in cell [1,0] and the query point in the empty cell [0,0], so the
		// search must move out to the neighbouring ring.
		grid.add("0", wkt("POINT(0.75 0.25)"));

		// half a degree of longitude at the equator
		double km = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> grid.getDistanceInKmFromNearestGeometry(wkt("POINT(0.25 0.25)")));
		assertEquals(55.66, km, 0.01);
	}

	@Test
	void findsNoNearestCellInAnEmptyGrid() {
		// An empty grid must give an empty result rather than search outward forever.
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new Grid().getNearestNonEmptyCell(wkt("POINT(0.25 0.25)"))).isEmpty());
	}
}
