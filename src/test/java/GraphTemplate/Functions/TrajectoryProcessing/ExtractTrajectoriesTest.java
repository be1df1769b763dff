/*
 * Runs ExtractTrajectories on the positions folder and checks trajectories.txt and index_traj.txt,
 * then checks the latitude range of validateCoordinates. A trajectory id is the vessel id, an
 * underscore and a running number; each line holds start and end seconds and a LINESTRING of lon
 * lat pairs.
 */
package GraphTemplate.Functions.TrajectoryProcessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class ExtractTrajectoriesTest {

	@Test
	void writesTrajectoriesAndTheirIndexFromAFolderOfPositions() throws Exception {
		ExtractTrajectories.main(new String[] { "positions" });

		// 111 jumps two degrees in one second, which splits its track in two; 222 lies at 33 S
		assertEquals(new HashSet<>(List.of(
				"111_0\t1501545600\t1501545660\tLINESTRING(23.40 37.60,23.41 37.61)",
				"111_1\t1501545721\t1501545781\tLINESTRING(25.42 37.62,25.43 37.63)",
				"222_0\t1501545600\t1501545660\tLINESTRING(18.40 -33.90,18.41 -33.91)")),
				new HashSet<>(Files.readAllLines(Paths.get("trajectories.txt"))));
		// The index repeats the id and times of each trajectory without the geometry.
		List<String> index = Files.readAllLines(Paths.get("index_traj.txt"));
		assertEquals("trajID\ttimeStart\ttimeEnd", index.get(0));
		assertTrue(index.contains("111_0\t1501545600\t1501545660"));
		// One header line plus the three trajectories makes four lines.
		assertEquals(4, index.size());
	}

	@Test
	void latitudesAreValidFromMinus89To89() {
		TreeMap<Long, String> track = new TreeMap<>();
		// An empty track and time 0 are passed so that only the latitude decides the result.
		assertTrue(ExtractTrajectories.validateCoordinates("18.4", "-33.9", 0, track));
		assertTrue(ExtractTrajectories.validateCoordinates("18.4", "0.5", 0, track));
		// The test expects latitudes of magnitude 89.5 to be refused in both hemispheres.
		assertFalse(ExtractTrajectories.validateCoordinates("18.4", "-89.5", 0, track));
		assertFalse(ExtractTrajectories.validateCoordinates("18.4", "89.5", 0, track));
		// A blank latitude returns false rather than throwing.
		assertFalse(ExtractTrajectories.validateCoordinates("18.4", " ", 0, track));
	}
}
