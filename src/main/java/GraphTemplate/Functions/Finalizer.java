package GraphTemplate.Functions;

import GraphTemplate.Remote.PostFile;

import java.util.HashMap;
import java.util.LinkedList;

public class Finalizer extends Thread {

	/**
	 * Shared and not synchronized. Add commands before start, since adding during run makes the
	 * loop throw ConcurrentModificationException.
	 */
	public static LinkedList<String> commands = new LinkedList<String>();
    
	
	public static void add(String cmd) {
		
		commands.add(cmd);
	}
	
	public static LinkedList<String> tasks() {
		
		return commands;
	}
	
	@Override
	public void run() {
		
		for(String s: commands) {
			
			process(s);
		}
	}
	
	private void process(String command) {
		
		if(command.trim().isEmpty()) 
			return;
		
		if(command.startsWith("curl")) {
			
			curl(command);
		}
		else if(command.startsWith("dumpTrajectories")) {
			
		}
		return;
	}
	
	public static void dumpTrajectories() {
		
	}
	
	private void curl(String command) {
		
		System.out.println("[i] executing "+command);
		
		// Splits on single spaces, so quoted arguments are not understood. Each -F takes the next
		// token as FILE, and the last token becomes HOST.
		String[] tmp = command.split(" ");
		
		HashMap<String,String> options = new HashMap<String,String>();
		for(int i=1;i<tmp.length;i++) {
			
			if (tmp[i].equalsIgnoreCase("-F")) {
				options.put("FILE", tmp[++i]);
			}
		}
		
		options.put("HOST", tmp[tmp.length-1]);
		try {
			PostFile.post(options);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
