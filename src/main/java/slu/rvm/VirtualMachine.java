package slu.rvm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * A virtual machine that loads program files into the memory of one CPU as processes and runs
 * them in turn
 */
public class VirtualMachine implements IVirtualMachine {
	// The CPU that runs every process
	private CentralProcessingUnit cpu;

	// The loaded processes by ID, in load order
	private Map<Integer, IProcess> processes = new LinkedHashMap<>();

	// The ID of the next process and the first free address
	private int nextID = 1;
	/**
	 * Only grows until halt, so processes sit back to back and cells of a terminated process are
	 * not reused.
	 */
	private int nextAddress = 0;

	/**
	 * Constructor
	 *
	 * @param logFile the logging file
	 */
	public VirtualMachine(PrintWriter logFile) throws FileNotFoundException {
		this.cpu = new CentralProcessingUnit(logFile);
	}

	/**
	 * Get the state of a process
	 *
	 * @param id the process id
	 * @return the process state
	 */
	public EProcessState getProcessState(int id) {
		// An unknown ID, or any ID after halt, has no entry here and gives a NullPointerException.
		return this.processes.get(id).getState();
	}

	/**
	 * Get the process quantum before preemption
	 *
	 * @return the quantum
	 */
	public int getQuantum() {
		return this.cpu.getQuantum();
	}

	/**
	 * Set the process quantum before preemption
	 *
	 * @param quantum the quantum
	 */
	public void setQuantum(int quantum) {
		this.cpu.setQuantum(quantum);
	}

	/**
	 * Load a program to the virtual machine
	 *
	 * @param name  the program name
	 * @param path  the program file path
	 * @return the process id
	 */
	public int load(String name, String path) throws Exception {
		// Read the words of the program, in hexadecimal
		List<Integer> words = new ArrayList<>();
		try (Scanner scanner = new Scanner(new File(path))) {
			while (scanner.hasNext()) {
				// Each whitespace-separated token is one word, whatever the line layout.
				words.add(Functions.hex2dec(scanner.next()));
			}
		}

		// The last cell is shared by every process, so programs live below it
		if (this.nextAddress + words.size() > CentralProcessingUnit.MEMORY_SIZE - 1) {
			// Checked before any cell is written or any ID taken, so a refused program leaves the
			// machine unchanged.
			throw new Exception("Program too large: " + words.size() + " words do not fit from address "
					+ Functions.dec2hex(this.nextAddress, 2) + " to 0xFE");
		}

		// Write the program into consecutive cells from the first free address
		IProcess process = new Process(this.nextID++, name, this.nextAddress, words.size());
		for (int word : words) {
			// The next program's base follows this one: two 8-word programs get bases 0x00 and
			// 0x08.
			this.cpu.setMemory(this.nextAddress++, word);
		}

		// The process starts at its base address with every register at zero
		process.setPCB(new ProcessControlBlock(process.getBaseAddress(), new int[CentralProcessingUnit.REGISTERS]));
		this.processes.put(process.getID(), process);
		return process.getID();
	}

	/**
	 * Execute the program given either it terminates or preempts
	 *
	 * @param id the id of the process to execute
	 * @throws Exception throws if there is an error that would terminate the program
	 */
	public void run(int id) throws Exception {
		IProcess process = this.processes.get(id);

		// Restore the saved context
		this.cpu.setPC(process.getPCB().getPC());
		this.cpu.setRegisters(process.getPCB().getRegisters());
		try {
			// The tests see READY after a quantum and TERMINATED after a halt.
			EProcessState state = this.cpu.run(process);
			// Save the context, with a copy of the CPU's live registers
			process.setPCB(new ProcessControlBlock(this.cpu.getPC(), this.cpu.getRegisters().clone()));
			process.setState(state);
		} catch (Exception e) {
			// An error ends the process
			process.setState(EProcessState.TERMINATED);
			// The state is set first, so the caller's scheduling loop skips this process after
			// reporting the error.
			throw e;
		}
	}

	/**
	 * Display the content of memory
	 */
	public void dump() {
		this.cpu.dump();
	}

	/**
	 * Halt processing of the program and unload it from the virtual machine
	 */
	public void halt() {
		// Mark the cells of every process as unwritten again
		for (IProcess process : this.processes.values()) {
			for (int i = 0; i < process.getLimitAddress(); i++) {
				this.cpu.setMemory(process.getBaseAddress() + i, -1);
			}
		}
		// IDs are not reset, so a program loaded after halt gets a new ID but starts at address 0.
		this.processes.clear();
		this.nextAddress = 0;
	}
}
