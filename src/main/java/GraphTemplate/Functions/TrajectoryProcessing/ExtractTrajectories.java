/*
 * Reads position records from every csv file under a source path and groups them per vessel id
 * into time-ordered maps. Each vessel's map goes to a TrajectoryExtractor thread, and the results
 * are appended to trajectories.txt and index_traj.txt. Field indexes, the delimiter and the date
 * format are static fields set by parseArgs, and sdf must exist before any dated record is parsed.
 * exportTrajectoriesFromSynopses first has process fill the shared vessels map line by line, then
 * runs extractTrajectories.
 */
package GraphTemplate.Functions.TrajectoryProcessing;

import GraphTemplate.Functions.Common;
import GraphTemplate.Functions.StaticStructuresFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

public class ExtractTrajectories {

	/**
	 * Holds each vessel's fixes keyed by time in seconds. The TreeMap keeps them ordered, and a
	 * second fix in the same second replaces the first.
	 */
	private static HashMap<String, TreeMap<Long, String>> vessels = new HashMap<>();
	private static int timeIndex = 1;
	private static int idIndex = 0;
	private static int longIndex = 2;
	private static int latIndex = 3;
	/**
	 * A negative value means records carry no annotation column.
	 */
	private static int annotationIndex = -1; 
	/**
	 * Only exportUniqueAnnotations reads this: true treats the annotation field as a string of 0/1
	 * flags, false as text.
	 */
	private static boolean binaryAnnotation = true;
	
	
	// default file to parse from
	private static String source = "/home/user/evaluation/positions";
	private static String delim = ",";
	
	private static String dateFormat = null;
	/**
	 * Stays null unless --dateFormat is given, in which case it is built to parse in UTC.
	 */
	private static SimpleDateFormat sdf = null;
	
	public static void main(String[] args) {
		
		// With no arguments, parseArgs is skipped, so the default source and indexes apply.
		if ( args.length == 0 ) {
			args = new String[] { source };
		}
		else {
			parseArgs(args);
			if ( dateFormat != null ) {
				sdf = new SimpleDateFormat(dateFormat);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
		}
		
		exportTrajectoriesFromSynopses();

	}
	
	/**
	 * A single argument is taken as the source path with default indexes. Otherwise each switch,
	 * matched case-insensitively, consumes the next argument. A missing value or a bad integer
	 * throws, and the catch exits with status -1; unknown switches are only reported.
	 */
	private static void parseArgs(String[] args) {
		try {
			if ( args.length == 1 ) {
				source = args[0];
				System.out.println("[!] using default time, lat, lon indices: (" + timeIndex + "," + latIndex + "," + longIndex + ")");
				return;
			}
			
			for ( int i = 0; i < args.length; i++ ) {
				if (args[i].equalsIgnoreCase("--source")) {
					source = args[++i];
					System.out.println("source: " + source);
				}
				else if (args[i].equalsIgnoreCase("--time")) {
					timeIndex = Integer.valueOf(args[++i]);
					System.out.println("timeIndex: " + timeIndex);
				}
				else if (args[i].equalsIgnoreCase("--lon")) {
					longIndex = Integer.valueOf(args[++i]);
					System.out.println("lon: " + longIndex);
				}
				else if (args[i].equalsIgnoreCase("--lat")) {
					latIndex = Integer.valueOf(args[++i]);
					System.out.println("lat: " + latIndex);
				}
				else if (args[i].equalsIgnoreCase("--delim")) {
					delim = args[++i];
					System.out.println("delim: " + delim);
				}
				else if (args[i].equalsIgnoreCase("--dateFormat")) {
					dateFormat = args[++i];
					System.out.println("date format: " + dateFormat);
				}
				else if (args[i].equalsIgnoreCase("--annotIndex")) {
					annotationIndex = Integer.valueOf(args[++i]);
					System.out.println("annotIndex: " + annotationIndex);
				}
				else if (args[i].equalsIgnoreCase("--idIndex")) {
					idIndex = Integer.valueOf(args[++i]);
					System.out.println("idIndex: " + idIndex);
				}
				else {
					System.err.println("[e] unhandled switch " + args[i]);
				}
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	/**
	 * Collects the distinct values of column annotationIndex from every csv file under path,
	 * always splitting on commas whatever the delim field holds. It rewrites annotations.txt with
	 * one value per line and also adds to the shared totalRecords counter.
	 */
	private static void exportUniqueAnnotations(String path) {
		long t0 = System.currentTimeMillis();
		
		LinkedList<String> paths = scanRecursively(path, "csv");
		HashSet<String> annot = new HashSet<>();
		
		System.out.println("Processing " + paths.size() + " files");
		
		String delim = ",";
		
		if ( annotationIndex < 0 ) {
			System.out.println("No annotations");
			return;
		}
		
		for ( String file : paths ) {
			try ( Stream<String> lines = Files.lines(Paths.get(file)) ) {
				// skip(1) drops each file's header line. A bad line is printed and skipped so the
				// rest of the file is still read.
				lines.skip(1).forEach(i -> {
					try {
						String[] tmp = split( i, delim );
						if ( binaryAnnotation ) {
							annot.add( binaryAnnotation2Text(tmp[annotationIndex]) );
						}
						else {
						    annot.add( stripAnnotations(tmp[annotationIndex]) );
						}
					}
					catch ( Exception e1 ) {
						e1.printStackTrace();
					}
					totalRecords++;
				});
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		long t1 = System.currentTimeMillis();
		String output = "annotations.txt";
		File f = new File(output);
		if ( f.exists() ) {
			f.delete();
		}
		for ( String s : annot ) {
			writeFile(output, s);
		}
		System.out.println("processing time: " + (t1-t0) + " msec\nunique annotations: " + annot.size() + " stored in file " + output);
	}
	
	private static void testCommonPrepare() {
		Common.prepare();
		
		System.out.println("GRID SIZE: " + StaticStructuresFactory.weatherDataGrid.size());
		
		float testLat = 37.6f;
		float testLon = 23.45f;
		long testT = 1501545600; // (1/8/2017 0:0:0 UTC)
		
		System.out.println("RESULT: " + StaticStructuresFactory.weatherDataGrid.getValues(testLat, testLon, testT));
	}
	
	/**
	 * Counts every data line read, including lines whose parse failed. Both scanning methods share
	 * it, and it is never reset.
	 */
	private static int totalRecords = 0;
	
	private static void exportTrajectoriesFromSynopses() {

		long t0 = System.currentTimeMillis();
		LinkedList<String> paths = scanRecursively(source, "csv");
		
		System.out.println("Processing " + paths.size() + " files");
		
		for ( String file : paths ) {
			try ( Stream<String> lines = Files.lines(Paths.get(file)) ) {
				lines.skip(1).forEach(i -> {
					try {
						String[] tmp = split( i, delim );
						process(tmp);
					}
					catch ( Exception e1 ) {
						e1.printStackTrace();
					}
					totalRecords++;
				});
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		
		long t1 = System.currentTimeMillis();
		
		// Runs only after every file is parsed, so each worker receives a vessel's full map.
		extractTrajectories(vessels);
		long t2 = System.currentTimeMillis();
		System.out.println("STATISTICS:" +
							"\n\tFILES: " + paths.size() +
							"\n\tTotal Records: " + totalRecords + 
							"\n\tUnique vesselIDs: " + vessels.keySet().size() + 
							"\n\tParsing time: " + (t1-t0) +  " msec" +
							"\n\ttrajectory extraction: " + (t2-t1) + " msec" );
	}
	
	private static void writeTrajectories(HashMap<String, String> data) {
		File f = new File("trajectories.txt");
		if ( f.exists() ) {
			f.delete();
		}
		for ( Entry<String, String> e : data.entrySet() ) {
			writeFile("trajectories.txt", e.getKey() + "\t" + e.getValue());
		}
	}
	
	private static void writeIndex(Collection<String> data) {
		File f = new File("index_traj.txt");
		if ( f.exists() ) {
			f.delete();
		}
		writeFile("index_traj.txt", "trajID\ttimeStart\ttimeEnd");
		for ( String e : data ) {
			writeFile("index_traj.txt", e);
		}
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
	
	/**
	 * Starts one TrajectoryExtractor per vessel. Once more than 20 are running, it polls every
	 * second until finished ones are drained into result. Whenever result holds over 10000 entries
	 * it is appended to the files and cleared. The last loop waits for all remaining workers and
	 * flushes what is left. Both files are deleted first, so each run starts fresh.
	 */
	private static void extractTrajectories(HashMap<String, TreeMap<Long, String>> data) {
		HashMap<String, String> result = new HashMap<>();
		
		LinkedList<TrajectoryExtractor> workers = new LinkedList<>();	
		
		File f0 = new File("trajectories.txt");
		if ( f0.exists() ) {
			f0.delete();
		}
		
		File f1 = new File("index_traj.txt");
		if ( f1.exists() ) {
			f1.delete();
		}
		writeFile("index_traj.txt", "trajID\ttimeStart\ttimeEnd");
		DecimalFormat df = new DecimalFormat("000.00");
		int processed = 0;
		
		int total = 0;
		
		
		int max = data.size();
		for ( Entry<String, TreeMap<Long,String>> e : data.entrySet() ) {
			//new thread
			String vID = e.getKey();
			TrajectoryExtractor t = new TrajectoryExtractor(vID, e.getValue() );
			t.start();

			workers.add(t);
			processed++;
			
			while ( workers.size() > 20 ) {
				workers = popFreeWorkers(workers, result);
				try {
					Thread.sleep(1000);
				}
				catch ( Exception e1 ) {}
			}
			
			if ( result.size() > 10000 ) {
				total += result.size();
				writeData( result );
				result.clear();
			}
			
			// The carriage return keeps progress on one console line; for example, 50 of 200
			// vessels prints 025.00%.
			System.out.print(df.format(100f * processed/max) + "%  workers: " + processed + "/" + workers.size() + "(" + total + "/" + result.size() + ")    \r");
		}
		
		//clean up
		while ( workers.size() > 0 ) {
			workers = popFreeWorkers(workers, result);
			try {
				Thread.sleep(1000);
			}
			catch ( Exception e ) {}
		}
		
		if ( !result.isEmpty() ) {
			writeData( result );
			result.clear();
		}
		
	}
	
	/**
	 * Appends key and value to trajectories.txt but only the key to index_traj.txt, opening the
	 * files once per line.
	 */
	private static void writeData(HashMap<String, String> data) {
		
		for ( Entry<String, String> e : data.entrySet() ) {
			writeFile("trajectories.txt", e.getKey() + "\t" + e.getValue());
			writeFile("index_traj.txt", e.getKey());
		}
	}
	
	/**
	 * Returns a new list of the still-running workers. Finished workers' results are merged into
	 * result, where a repeated key takes the later value.
	 */
	private static LinkedList<TrajectoryExtractor> popFreeWorkers(LinkedList<TrajectoryExtractor> workers, HashMap<String, String> result) {
		LinkedList<TrajectoryExtractor> workers_ = new LinkedList<>();
		for ( int i = 0; i < workers.size(); i++ ) {
			if ( workers.get(i).isFinished() ) {
				copy(workers.get(i).getResults(), result);
			}
			else {
				workers_.add(workers.get(i));
			}
		}

		return workers_;
	}
	
	private static void copy(HashMap<String, String> from, HashMap<String, String> to) {
		for ( Entry<String, String> e : from.entrySet() ) {
			to.put(e.getKey(), e.getValue());
		}
	}
	
	/**
	 * Over each consecutive pair in every set, result[0] keeps the smallest gap and result[1] the
	 * largest. result[2] is the summed gaps divided by the number of map entries. One entry with
	 * times 10, 20, 40 gives gaps 10 and 20, so the result is 10, 20, 30. An empty map gives NaN
	 * for result[2].
	 */
	private static float[] computeAVGTimeDiff(HashMap<String, TreeSet<Long>> data) {
		float[] result = new float[] { Float.MAX_VALUE, Float.MIN_VALUE, 0f };
		long total = 0;
		for ( Entry<String, TreeSet<Long>> e : data.entrySet() ) {
			LinkedList<Long> l = new LinkedList<Long>(e.getValue());
			for ( int i = 0; i < l.size()-1; i++ ) {
				long t0 = l.get(i);
				long t1 = l.get(i+1);
				long dif = t1-t0;
				total += dif;
				if ( dif < result[0] ) {
					result[0] = dif;
				}
				if ( dif > result[1] ) {
					result[1] = dif;
				}
			}
		}
		
		result[2] = (float) total/data.size();
		
		return result;
	}
	
	private static boolean isSorted(LinkedList<Long> l) {
		for ( int i = 0; i < l.size()-1; i++ ) {
			if ( l.get(i) > l.get(i+1 ) ) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Without a date format, the time field is read as milliseconds and integer-divided to
	 * seconds, so 1999 becomes 1; a parsed date is likewise cut to seconds. Invalid coordinates
	 * drop the record before a new id gets a map entry. The stored value is lon lat@ followed by
	 * the cleaned annotation, or by nothing when there is none.
	 */
	private static void process(String[] data) throws Exception {
		
		String id = data[idIndex];
		long t = (dateFormat == null) ? Long.valueOf(data[timeIndex]) / 1000 : sdf.parse(data[timeIndex]).getTime()/1000;
		TreeMap<Long, String> l = vessels.get(id);
		
		if ( l == null ) {
			l = new TreeMap<>();
		}
		boolean valid = validateCoordinates(data[longIndex].trim(), data[latIndex].trim(), t, l);
		if ( !valid ) {
			return;
		}
		
		if ( annotationIndex < 0 ) {
			l.put(t, data[longIndex] + " " + data[latIndex] + "@");
		}
		else {
			l.put(t, data[longIndex] + " " + data[latIndex] + "@" + stripAnnotations(data[annotationIndex]) );
		}
		
		vessels.put(id, l);
	}
	
	/**
	 * Rejects blank fields and latitudes outside -89..89. Longitude only has to parse; a bad number
	 * throws to the caller, which skips the record.
	 */
	public static boolean validateCoordinates(String lonText, String latText, long currTime, TreeMap<Long, String> data) {
		
		if ( lonText.trim().isEmpty() ) {
			return false;
		}
		if ( latText.trim().isEmpty() ) {
			return false;
		}
		
		float lon = Float.valueOf(lonText.trim());

		float lat = Float.valueOf(latText.trim());
		if ( lat > 89 ) {
			return false;
		}
		if ( lat < -89 ) {
			return false;
		} 

		return true;
	}
	
	/**
	 * Double quotes and brackets are removed only when they wrap the whole value; single quotes
	 * and spaces are always removed. The checks run in order, so ['STOP_START', 'GAP_END'] becomes
	 * STOP_START,GAP_END and then STOP_START. A value matching no pattern comes back cleaned but
	 * otherwise unchanged.
	 */
	private static String stripAnnotations(String s) {
		if ( s.startsWith("\"") && s.endsWith("\"") ) {
			s = s.replaceAll("\"", "");
		}
		if ( s.startsWith("[") && s.endsWith("]") ) {
			s = s.replaceAll("\\[", "").replaceAll("]", "");
		}
		s = s.replaceAll("'", "").replaceAll(" ", "");
		if ( s.contains("STOP_START") ) {
			return "STOP_START";
		}
		if ( s.contains("STOP_END") ) {
			return "STOP_END";
		}
		if ( s.contains("CHANGE_IN_SPEED_START,SLOW_MOTION_END") ) {
			return "ACCEL_START";
		}
		if ( s.contains("CHANGE_IN_SPEED_START,SLOW_MOTION_START") ) {
			return "DECEL_START";
		}
		if ( s.contains("CHANGE_IN_SPEED_END,SLOW_MOTION_START") ) {
			return "SLOW_MOTION_START";
		}
		if ( s.contains("CHANGE_IN_SPEED_END,SLOW_MOTION_END") ) {
			return "SLOW_MOTION_END";
		}
		return s;
	}

	private static String binaryAnnotation2Text(String bin) {
		String text = binaryToText(bin);
		return stripAnnotations(text);
	}
	
	/**
	 * Each '1' at position i adds annot[i], with commas between, so 00000011 gives
	 * STOP_END,STOP_START, which stripAnnotations then reduces to STOP_START. A '1' past the
	 * eighth character throws ArrayIndexOutOfBoundsException. Other characters are ignored.
	 */
	private static String binaryToText(String bin) {
		//8 in total
		//CHANGE_IN_SPEED_END
		//CHANGE_IN_SPEED_START
		//CHANGE_IN_HEADING
		//GAP_END
		//SLOW_MOTION_END
		//SLOW_MOTION_START
		//STOP_END
		//STOP_START
		
		String[] annot = {"CHANGE_IN_SPEED_END",
						  "CHANGE_IN_SPEED_START",
						  "CHANGE_IN_HEADING",
						  "GAP_END",
						  "SLOW_MOTION_END",
						  "SLOW_MOTION_START",
						  "STOP_END",
						  "STOP_START"
						  };
		String result = "";
		for ( int i = 0; i < bin.length(); i++ ) {
			if ( bin.charAt(i) == '1' ) {
				if ( result.isEmpty() ) {
					result = annot[i];
				}
				else {
					result += "," + annot[i]; 
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Walks directories depth-first and keeps files whose absolute path ends with filter. A plain
	 * file path comes back alone if it matches.
	 */
	private static LinkedList<String> scanRecursively(String path, String filter) {
		File f = new File(path);
		LinkedList<String> result = new LinkedList<>();
		
		if ( f.isDirectory() ) {
			for ( File x : f.listFiles() ) {
				result.addAll(scanRecursively( x.getAbsolutePath(), filter ));
			}
		}
		else {
			if ( f.getAbsolutePath().endsWith(filter) ) {
				result.add(f.getAbsolutePath());
			}
		}
		return result;
	}
	
	private static String[] split(String s, String delim) {
		// The lookahead splits only where an even number of double quotes follows, that is,
		// outside quoted fields, so a,"b,c",d gives three fields with the quotes kept. delim is
		// used as a regular expression, and -1 keeps trailing empty fields.
		return s.split(delim + "(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
	}
}
