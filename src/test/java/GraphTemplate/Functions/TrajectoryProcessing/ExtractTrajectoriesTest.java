package GraphTemplate.Functions.TrajectoryProcessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExtractTrajectoriesTest {

	@Test
	void writesTrajectoriesAndTheirIndexFromAFolderOfPositions() throws Exception {
		ExtractTrajectories.main(new String[] { "positions" });

		List<String> trajectories = Files.readAllLines(Paths.get("trajectories.txt"));
		assertTrue(trajectories.contains("111_0\t1501545600\t1501545720\tLINESTRING(23.40 37.60,23.41 37.61,23.42 37.62)"));
		List<String> index = Files.readAllLines(Paths.get("index_traj.txt"));
		assertEquals("trajID\ttimeStart\ttimeEnd", index.get(0));
		assertTrue(index.contains("111_0\t1501545600\t1501545720"));
	}
}
