/*
 * Converts a comma-separated position file, named by the first argument, into the
 * semicolon-separated file dma_converted.csv with a fixed header. main deletes any earlier output
 * and writes the header. It then streams each input line through convert and appends every
 * non-empty result.
 */
package GraphTemplate.Functions.TrajectoryProcessing;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConvertDMA2NCA {

	
	private static String srcDelim = ",";
	private static String trgDelim = ";";
	private static String header = "mmsi;imo_nr;length;date_time_utc;lon;lat;sog;cog;true_heading;nav_status;message_nr";
	
	public static void main(String[] args) {
		try {
			File f = new File("dma_converted.csv");
			if ( f.exists() ) {
				f.delete();
			}
			writeFile("dma_converted.csv", header);
			// A record with fewer than 17 fields, or a malformed date, throws out of the stream.
			// main's catch prints it, and conversion stops at that line, keeping what was already
			// appended.
			Files.lines(Paths.get(args[0])).map( i -> convert(i) )
													.filter(i -> !i.isEmpty())
													.forEach(i -> writeFile("dma_converted.csv", i));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// converts a comma separated DMA record into the semicolon separated NCA layout
	private static String convert(String DMA_record) {
		if ( DMA_record.trim().isEmpty() ) {
			return "";
		}
		String[] s = DMA_record.split(srcDelim, -1);
		
		// Fields are reordered to the header's column order, and the trailing delimiter leaves
		// message_nr empty.
		return s[2] + trgDelim + s[10] + trgDelim + s[16] + trgDelim + DMA2NCAdate(s[0]) + trgDelim + s[4] + trgDelim + s[3] + trgDelim + s[7] + trgDelim + s[8] + trgDelim + s[9] + trgDelim + s[5] + trgDelim;

	}
	
	// dd/mm/yyyy hh:mm:ss -> yyyy-mm-dd hh:mm:ss
	private static String DMA2NCAdate(String DMA_date) {
		String[] tmp1 = DMA_date.split(" ");
		String[] tmp2 = tmp1[0].split("/");
		String date = tmp2[2] + "-" + tmp2[1] + "-" + tmp2[0]; 
		return date + " " + tmp1[1];
	}
	
	private static void writeFile(String filename, String data) {
		try {
			FileWriter fstream = new FileWriter(filename, true);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(data.endsWith("\n") ? data : data+"\n");
			out.close();
			
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
