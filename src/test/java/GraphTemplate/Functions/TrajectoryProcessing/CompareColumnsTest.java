package GraphTemplate.Functions.TrajectoryProcessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class CompareColumnsTest {

	private static HashSet<String> lines(String file) throws Exception {
		return new HashSet<>(Files.readAllLines(Paths.get(file)));
	}

	@Test
	void writesTheValuesInBothInAOnlyAndInBOnly() throws Exception {
		Files.write(Paths.get("compareA.csv"), List.of("1,x", "2,y", "3,z"));
		Files.write(Paths.get("compareB.csv"), List.of("q;2", "r;3", "s;4"));
		CompareColumns.main(new String[] { "--sourceA", "compareA.csv", "--sourceB", "compareB.csv",
				"--delimA", ",", "--delimB", ";", "--colA", "0", "--colB", "1" });

		assertEquals(new HashSet<>(List.of("2", "3")), lines("commonValues.txt"));
		assertEquals(new HashSet<>(List.of("1")), lines("valuesInAonly.txt"));
		assertEquals(new HashSet<>(List.of("4")), lines("valuesInBonly.txt"));
	}
}
