/*
 * Runs CompareColumns on two small CSVs with different delimiters and key columns, then reads the
 * three output files as sets. compare() writes A (comma, column 0) and B (semicolon, column 1) in
 * the working folder and runs main; the second test runs it twice to check that each output is
 * replaced, not appended to.
 */
package GraphTemplate.Functions.TrajectoryProcessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class CompareColumnsTest {

	private static HashSet<String> lines(String file) throws Exception {
		// A set ignores line order and repeated lines.
		return new HashSet<>(Files.readAllLines(Paths.get(file)));
	}

	private static void compare(List<String> a, List<String> b) throws Exception {
		Files.write(Paths.get("compareA.csv"), a);
		Files.write(Paths.get("compareB.csv"), b);
		CompareColumns.main(new String[] { "--sourceA", "compareA.csv", "--sourceB", "compareB.csv",
				"--delimA", ",", "--delimB", ";", "--colA", "0", "--colB", "1" });
	}

	@Test
	void writesTheValuesInBothInAOnlyAndInBOnly() throws Exception {
		// A's keys 1, 2, 3 against B's 2, 3, 4 give common {2, 3}, A only {1} and B only {4}.
		compare(List.of("1,x", "2,y", "3,z"), List.of("q;2", "r;3", "s;4"));

		assertEquals(new HashSet<>(List.of("2", "3")), lines("commonValues.txt"));
		assertEquals(new HashSet<>(List.of("1")), lines("valuesInAonly.txt"));
		assertEquals(new HashSet<>(List.of("4")), lines("valuesInBonly.txt"));
	}

	@Test
	void aSecondRunLeavesItsOwnResultsOnly() throws Exception {
		compare(List.of("1,x", "2,y"), List.of("q;2", "s;4"));
		// After this second run only its own values may remain: common must be {8}, not {2, 8}.
		compare(List.of("7,x", "8,y"), List.of("q;8", "s;9"));

		assertEquals(new HashSet<>(List.of("8")), lines("commonValues.txt"));
		assertEquals(new HashSet<>(List.of("7")), lines("valuesInAonly.txt"));
		assertEquals(new HashSet<>(List.of("9")), lines("valuesInBonly.txt"));
	}
}
