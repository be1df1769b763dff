/*
 * Tests z7extractor on 7z archives, folders of archives and plain text. open() sets delimiter ";",
 * the source, skip 1 and ignoreColumns 1, then calls Open(); lines() drains the reader through
 * hasNext() and Next(). The expected lists show the first line of every entry skipped, not only
 * the first of the archive.
 */
package GraphTemplate.Functions.TrajectoryProcessing;

import static GraphTemplate.Functions.TrajectoryProcessing.SelectiveExtractionTest.write7z;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class z7extractorTest {

	/**
	 * Three lines per entry, the header first.
	 */
	private static final String TEXT = "mmsi;lon;lat\n111;10.1;56.1\n222;10.2;56.2\n";

	private static z7extractor open(String source) throws Exception {
		z7extractor e = new z7extractor();
		HashMap<String, String> settings = new HashMap<>();
		settings.put("delimiter", ";");
		settings.put("dataSource", source);
		settings.put("skip", "1");
		settings.put("ignoreColumns", "1");
		e.setSettings(settings);
		e.Open();
		return e;
	}

	/** Every line hasNext() admits, blank ones left out. */
	private static List<String> lines(z7extractor e) {
		List<String> r = new ArrayList<>();
		while (e.hasNext()) {
			// Next() is called twice with no hasNext() between, and the expected lists show both
			// calls give the same current line.
			if (!e.Next().isEmpty()) r.add(e.Next());
		}
		return r;
	}

	@AfterEach
	void textOff() {
		// PARSE_TEXT is static, so resetting it after each test stops the text-file test from
		// turning text parsing on for the others.
		z7extractor.PARSE_TEXT = false;
	}

	@Test
	void readsTheLinesOfEachEntrySkippingItsHeader() throws Exception {
		write7z("two_entries.7z", TEXT, TEXT);
		z7extractor e = open("two_entries.7z");

		assertEquals(List.of("111;10.1;56.1", "222;10.2;56.2", "111;10.1;56.1", "222;10.2;56.2"), lines(e));
		// Dropping column 1 (lon) leaves mmsi and lat.
		assertArrayEquals(new String[] { "111", "56.1" }, e.removeIgnored("111;10.1;56.1".split(";")));
	}

	@Test
	void givesTheLastLineOfAnEntryWithoutANewlineOnItsOwn() throws Exception {
		// With no final newline, "2" and "3" must still come out as separate lines, not joined
		// across entries.
		write7z("unterminated.7z", "h\n1\n2", "h\n3\n4");

		assertEquals(List.of("1", "2", "3", "4"), lines(open("unterminated.7z")));
	}

	@Test
	void readsEveryArchiveOfAFolderInNameOrder() throws Exception {
		Files.createDirectories(Paths.get("archives"));
		// b is written before a yet read after it, so the folder is read in name order, not
		// creation order.
		write7z("archives/b.7z", "h\n2\n");
		write7z("archives/a.7z", "h\n1\n");

		assertEquals(List.of("1", "2"), lines(open("archives")));
	}

	@Test
	void readsATextFileOnlyWithParseText() throws Exception {
		Files.writeString(Paths.get("positions.txt"), TEXT);
		// Without PARSE_TEXT a text source yields no lines.
		assertEquals(List.of(), lines(open("positions.txt")));

		z7extractor.PARSE_TEXT = true;
		assertEquals(List.of("111;10.1;56.1", "222;10.2;56.2"), lines(open("positions.txt")));
	}

	@Test
	void countsEachLineReadFromAnArchiveOnce() throws Exception {
		write7z("counted.7z", "1\n2\n3\n4\n");
		z7extractor e = open("counted.7z");
		int read = 0;
		while (e.hasNext()) read++;

		assertEquals(read, e.getProcessedCntr());

		z7extractor limited = open("counted.7z");
		// With skip 1 the unlimited reader gives 2, 3 and 4; with setLimit("1") the test expects
		// only 2 and 3.
		limited.setLimit("1");
		assertEquals(List.of("2", "3"), lines(limited));
	}
}
