/*
 * Feeds ConvertDMA2NCA a one-record DMA CSV and checks dma_converted.csv: a semicolon header,
 * fields reordered, the date rewritten as yyyy-MM-dd HH:mm:ss and message_nr left empty.
 */
package GraphTemplate.Functions.TrajectoryProcessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConvertDMA2NCATest {

	@Test
	void convertsEachRecordToTheNCALayout() throws Exception {
		Files.write(Paths.get("dma.csv"), List.of(
				"31/12/2017 23:59:59,Class A,219000001,55.5,10.5,Under way,x,12.3,180.5,181,1234567,CALL,NAME,Cargo,x,x,200",
				""));
		ConvertDMA2NCA.main(new String[] { "dma.csv" });

		// Latitude 55.5 and longitude 10.5 swap places and come out as lon then lat.
		assertEquals(List.of("mmsi;imo_nr;length;date_time_utc;lon;lat;sog;cog;true_heading;nav_status;message_nr",
				"219000001;1234567;200;2017-12-31 23:59:59;10.5;55.5;12.3;180.5;181;Under way;"),
				Files.readAllLines(Paths.get("dma_converted.csv")));
	}
}
