/*
 * Filters the text lines inside a 7z archive, keeping each line whose value in one chosen
 * delimited column is in a list of accepted values, and appends the kept lines to an output file.
 * main hands the arguments to parseArgs, which fills the static settings. process then calls
 * validateSettings, which exits on any bad setting and loads the accepted values, before streaming
 * lines through a z7extractor. The static fields act as shared configuration and must be set
 * before process runs.
 */
package GraphTemplate.Functions.TrajectoryProcessing;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.stream.Stream;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

public class SelectiveExtraction {
	private static String z7File = "file1.7z";
    private static String delim=";";
    private static String valuesFile = "values.txt";
    /**
     * -1 means no column was chosen, and validateSettings rejects it, so --col must be given.
     */
    private static int  col = -1; 
    private static String output = "output.csv";
    
    private static HashSet<String> values = null;

    private static long totalRecords = 1;
    private static long cntr = 0;
    
    public static void main(String[] args) throws Exception {
		if(args.length == 0) {
			System.err.println("No arguments specified");
            System.exit(-1);
		}
		
       parseArgs(args);
        
        process();
	}	
    
    private static void process() throws IOException {
    	validateSettings();
        cntr = 0;

        
        // The extractor gets only the delimiter and source, so no lines are skipped and no limit
        // applies. hasNext fills the line that Next returns, so the two calls must alternate.
        z7extractor e = new z7extractor();
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("delimiter", delim);
     	settings.put("dataSource", z7File);
     	e.setSettings(settings);
     	e.Open();
     	
     	while(e.hasNext()) {
     		String data = e.Next();
     		if(data.trim().isEmpty()) {
     			continue;
     		}
     		// The limit -1 keeps trailing empty fields, so "a;b;" has three fields. split reads
     		// delim as a regular expression, so characters such as | or . act as regex operators.
     		String[] tmp = data.split(delim, -1);
     		// A line needs more than col fields. With col 2, "a;b;c" is matched on "c", while
     		// "a;b" is reported and skipped.
     		if(tmp.length <= col) {
     			System.out.println("[i] skipped: "+ data);
     		}else {
     			if(values.contains(tmp[col])) {
     				writeFile(output, data);
     			}
     		}
     		
     	}
    }
    
    /**
     * Each line of the file is one accepted value, taken exactly as written, and repeated lines
     * collapse into one entry.
     */
    private static HashSet<String> readValues(String filename) throws Exception {
    	return new HashSet<String>(Files.readAllLines(Paths.get(filename)));
    }
    
    private static Stream<String> Open7zAsStream(String file) throws IOException {
		SevenZFile sevenZFile = new SevenZFile(new File(file));
		Stream.Builder<String> stream = Stream.builder();
		SevenZArchiveEntry entry;
		String buf = "";
		while ((entry = sevenZFile.getNextEntry()) != null) {
			if (entry.isDirectory()) {
				continue;
			}

			byte[] content = new byte[200*1024*1024];
			sevenZFile.read(content);
			String tmp = buf + new String(content);
			String[] o = tmp.split("\n", -1);
			for(int i = 0; i < o.length-1; i++) {
				stream.add(o[i]);
			}
			
			if(tmp.endsWith("\n")) {
				stream.add(o[o.length-1]);
				buf = "";
			}else {
				buf = o[o.length-1];
			}
		}

		if(!buf.isEmpty()) {
			String[] o = buf.split("\n", -1);
			for(int i = 0; i < o.length; i++) {
				stream.add(o[i]);
			}
		}
		return stream.build();
	}
    
    /**
     * The checks run in order, and the first failure ends the program with status -1. An existing
     * output file is refused because writeFile appends, so each run starts from an empty file.
     */
    private static void validateSettings() {
    	File f;
    	
    	f = new File (z7File);
     	if(!f.exists()) {
     		System.err.println("[e] Input file "+ z7File +" not found");
     		System.exit(-1);
     	}
     	
     	f = new File (valuesFile);
     	if(!f.exists()) {
     		System.err.println("[e] Select values file "+ valuesFile +" not found");
     		System.exit(-1);
     	}
     	
     	if(col < 0) {
     		System.err.println("[e] column index not set");
     		System.exit(-1);
     	}
     	
     	f = new File(output);
     	if(f.exists()) {
     		System.err.println("[e] Output file "+ output +" already exists");
     		System.exit(-1);
     	}
     	
     	try {
     		values = readValues(valuesFile);
     	}catch(Exception e) {
     		e.printStackTrace();
     		System.exit(-1);
     	}
     	
    }
    
    /**
     * Switch names match case-insensitively, and each switch takes the next argument as its value.
     * A switch given last with no value, or a --col that is not an integer, throws, and the catch
     * exits with -1. An unknown switch is only reported, and the argument after it is then read as
     * a switch too.
     */
    private static void parseArgs(String[] args) {
    	try {
            for (int i = 0; i < args.length; i++) {

               
                if (args[i].equalsIgnoreCase("--input")) {
                    z7File = args[++i];
                    System.out.println("inputFile: "+z7File);
                } else if (args[i].equalsIgnoreCase("--valuesFile")) {
                    valuesFile = args[++i];
                    System.out.println("valuesFile: "+valuesFile);
                } else if (args[i].equalsIgnoreCase("--col")) {
                    col = Integer.valueOf(args[++i]);
                    System.out.println("column ID: "+col);
                } else if (args[i].equalsIgnoreCase("--output")) {
                    output = args[++i];
                    System.out.println("output: "+output);
                } else if (args[i].equalsIgnoreCase("--delim")) {
                    delim = args[++i];
                    System.out.println("delimiter: "+ delim);
                } else{
                	System.err.println("[e] unhandled switch "+ args[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }
    
    /**
     * Opens the file in append mode for each line and closes it again, so every kept line is on
     * disk once the call returns. A newline is added only when it is missing. Errors are printed
     * and that line is lost, but the run goes on.
     */
    private static void writeFile(String filename, String data) {
        try {
            FileWriter fstream = new FileWriter(filename, true); //true tells to append data.
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(data.endsWith("\n") ? data : data + "\n");
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
