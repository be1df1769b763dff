/*
 * Compares the distinct values of one column from each of two delimited text files and writes the
 * results to three files in the working directory. main first applies command-line switches to the
 * shared static settings, so parseArgs must run before process. process then reads both columns
 * and collapses each into a HashSet. It writes the intersection and both one-sided differences,
 * then prints the counts.
 */
package GraphTemplate.Functions.TrajectoryProcessing;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;


public class CompareColumns {

	private static String sourceA = "file1";
	private static String sourceB = "file2";
	
	private static String delimA = ",";
	private static String delimB = ",";

	private static int colA = 0;
	private static int colB = 0;
	
	public static void main(String[] args) {
		parseArgs(args);
		process();
		
		
	}
	
	private static void process() {
		// A null result stops the run before any output file is written.
		List<String> c1 = readColumn(sourceA, delimA, colA);
		if ( c1 == null ) {
			System.err.println("[e] failed to read " + sourceA);
			return;
		}
		List<String> c2 = readColumn(sourceB, delimB, colB);
		if ( c2 == null ) {
			System.err.println("[e] failed to read " + sourceB);
			return;
		}
		
		HashSet<String> s1 = new HashSet<String>(c1);
		HashSet<String> s2 = new HashSet<String>(c2);
		
		//commonValues
		HashSet<String> s3 = intersection(s1, s2);
		String n1File = "commonValues.txt";
		// writeFile overwrites, so each run leaves its own results only.
		writeFile(n1File, s3);
		
		//valuesInAonly
		String n2File = "valuesInAonly.txt";
		// diff is directional: this call keeps the values only A has, and the swapped call below
		// keeps those only B has.
		HashSet<String> s4 = diff(s1, s2);
		writeFile(n2File, s4);
		
		//valuesInBonly
		HashSet<String> s5 = diff(s2, s1);
		String n3File = "valuesInBonly.txt";
		writeFile(n3File, s5);
		
		System.out.println("Source A: in " + c1.size() + " records, we found " + s1.size() + " unique appearances");
		System.out.println("Source B: in " + c2.size() + " records, we found " + s2.size() + " unique appearances");
		System.out.println("values in A and B: " + s3.size() + " stored in file " + n1File);
		System.out.println("values in A that are not found in B: " + s4.size() + " stored in file " + n2File);
		System.out.println("values in B that are not found in A: " + s5.size() + " stored in file " + n3File);
		
	}
	
	/**
	 * Each switch, matched case-insensitively, consumes the next argument via ++i. A trailing
	 * switch with no value, or a non-numeric column index, throws, and the catch ends the program
	 * with status -1. Unknown switches are only reported.
	 */
	private static void parseArgs(String[] args) {
		try {
			for ( int i = 0; i < args.length; i++ ) {
				if (args[i].equalsIgnoreCase("--sourceA")) {
					sourceA = args[++i];
					System.out.println("sourceA: " + sourceA);
				}
				else if (args[i].equalsIgnoreCase("--sourceB")) {
					sourceB = args[++i];
					System.out.println("sourceB: " + sourceB);
				}
				else if (args[i].equalsIgnoreCase("--delimA")) {
					delimA = args[++i];
					System.out.println("delimA: " + delimA);
				}
				else if (args[i].equalsIgnoreCase("--delimB")) {
					delimB = args[++i];
					System.out.println("delimB: " + delimB);
				}
				else if (args[i].equalsIgnoreCase("--colA")) {
					colA = Integer.valueOf(args[++i]);
					System.out.println("column A: " + colA);
				}
				else if (args[i].equalsIgnoreCase("--colB")) {
					colB = Integer.valueOf(args[++i]);
					System.out.println("column B: " + colB);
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
	 * Loops over the smaller set and probes the other, so sets of 3 and 1000 elements cost 3
	 * lookups. On equal sizes it loops over b.
	 */
	private static HashSet<String> intersection(HashSet<String> a, HashSet<String> b) {
		HashSet<String> r = new HashSet<String>();
		if ( a.size() < b.size() ) {
			for ( String x : a ) {
				if ( b.contains(x) ) {
					r.add(x);
				}
			}
		}
		else {
			for ( String x : b ) {
				if ( a.contains(x) ) {
					r.add(x);
				}
			}
		}
		return r;
	}
	
	private static HashSet<String> diff(HashSet<String> a, HashSet<String> b) {
		HashSet<String> r = new HashSet<String>();
		for ( String s : a ) {
			if ( b.contains(s) ) {
				continue;
			}
			r.add(s);
		}
		
		return r;
	}
	
	
	/**
	 * delim is a regular expression, and the -1 limit keeps trailing empty fields, so x,, gives
	 * three fields. Each line, a header included, yields one value. A line with too few fields
	 * throws, and null is returned.
	 */
	private static List<String> readColumn(String source, String delim, int col) {
		try ( Stream<String> lines = Files.lines(Paths.get(source)) ) {
			return lines.map(i -> i.split(delim, -1)[col]).collect(Collectors.toList());
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Output order follows HashSet iteration, which is unspecified. A newline is appended only
	 * where a value lacks one.
	 */
	private static void writeFile(String filename, Collection<String> data) {
		try {
			FileWriter fstream = new FileWriter(filename, false);
			BufferedWriter out = new BufferedWriter(fstream);
			for ( String s : data ) {
				out.write(s.endsWith("\n") ? s : s+"\n");
			}
			out.close();			
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
}
