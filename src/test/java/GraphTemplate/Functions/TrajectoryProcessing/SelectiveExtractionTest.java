/*
 * Builds a 7z archive with Commons Compress and checks that SelectiveExtraction keeps only the
 * lines whose chosen column holds a value from the values file. write7z is shared with
 * z7extractorTest, which imports it statically.
 */
package GraphTemplate.Functions.TrajectoryProcessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.jupiter.api.Test;

class SelectiveExtractionTest {

	/** Writes a 7z archive (LZMA2, the default) holding one entry per text. */
	static void write7z(String archive, String... texts) throws Exception {
		try (SevenZOutputFile out = new SevenZOutputFile(new File(archive))) {
			for (int i = 0; i < texts.length; i++) {
				// Each entry is named entry<i>.csv and is closed before the next one is put.
				SevenZArchiveEntry entry = new SevenZArchiveEntry();
				entry.setName("entry" + i + ".csv");
				out.putArchiveEntry(entry);
				out.write(texts[i].getBytes(StandardCharsets.UTF_8));
				out.closeArchiveEntry();
			}
		}
	}

	@Test
	void keepsTheLinesWhoseColumnIsInTheValuesFile() throws Exception {
		// The header's first column "mmsi" is not in the values file, so the header is dropped
		// too, as the expected lines show.
		write7z("positions.7z", "mmsi;lon;lat\n111;10.1;56.1\n222;10.2;56.2\n111;10.3;56.3\n");
		Files.write(Paths.get("values.txt"), List.of("111"));
		// Deleting the output first means the check sees only this run's lines, whether main
		// appends or overwrites.
		Files.deleteIfExists(Paths.get("selected.csv"));
		SelectiveExtraction.main(new String[] { "--input", "positions.7z", "--valuesFile", "values.txt",
				"--col", "0", "--output", "selected.csv", "--delim", ";" });

		assertEquals(List.of("111;10.1;56.1", "111;10.3;56.3"), Files.readAllLines(Paths.get("selected.csv")));
	}
}
