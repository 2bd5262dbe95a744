package slu.rvm;

import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start: loads program files as processes and runs them in turn until all terminate
 */
public class Main {

	/**
	 * Load the program files given, run them in turn, then dump memory
	 *
	 * @param args an optional quantum (-q QUANTUM) and the program files
	 */
	public static void main(String[] args) throws Exception {
		// Read the quantum, if one is given
		int first = (args.length > 1 && args[0].equals("-q")) ? 2 : 0;
		// Also reached with no arguments or with "-q QUANTUM" alone; a lone "-q" has no quantum
		// after it and is taken as a program file.
		if (first >= args.length) {
			System.err.println("Usage: java -jar target/rvm.jar [-q QUANTUM] PROGRAM_FILE...");
			System.exit(1);
		}

		// The virtual machine logs to standard output
		PrintWriter log = new PrintWriter(System.out);
		VirtualMachine vm = new VirtualMachine(log);
		if (first == 2) {
			// A quantum that is not a decimal number throws here and ends the start before any
			// program loads.
			vm.setQuantum(Integer.parseInt(args[1]));
		}

		// Load each program file, named by its file name, in the order given
		Map<Integer, String> processes = new LinkedHashMap<>();
		for (int i = first; i < args.length; i++) {
			String name = Paths.get(args[i]).getFileName().toString();
			try {
				// One file that fails to load ends the start, so either every process runs or none
				// does.
				processes.put(vm.load(name, args[i]), name);
			} catch (Exception e) {
				System.err.println(args[i] + ": " + e.getMessage());
				System.exit(1);
			}
		}

		// Run the processes in turn, in load order, until all have terminated
		boolean running = true;
		// A pass that finds every process terminated leaves running false and ends the loop; an
		// error ends only its own process and the others go on.
		while (running) {
			running = false;
			for (Map.Entry<Integer, String> process : processes.entrySet()) {
				if (vm.getProcessState(process.getKey()) != EProcessState.TERMINATED) {
					running = true;
					try {
						vm.run(process.getKey());
					} catch (Exception e) {
						System.err.println(process.getValue() + ": " + e.getMessage());
					}
				}
			}
		}

		// Show memory, unload the processes and close the log
		vm.dump();
		// The dump must come first, because halt sets every program cell back to -1.
		vm.halt();
		log.close();
	}
}
