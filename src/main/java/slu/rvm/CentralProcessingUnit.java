package slu.rvm;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Main CPU class that models the Von Neumann computer architecture, its main
 * memory and its processor unit.
 */
public class CentralProcessingUnit implements ICentralProcessingUnit {
	// Supported opcodes
	private static final byte ADD = 0;
	private static final byte SUBTRACT = 1;
	private static final byte MULTIPLY = 2;
	private static final byte AND = 3;
	private static final byte XOR = 4;
	private static final byte SHIFT_LEFT = 5;
	private static final byte SHIFT_RIGHT = 6;
	private static final byte LOAD_IMMEDIATE = 7;
	private static final byte LOAD = 8;
	private static final byte STORE = 9;
	private static final byte LOAD_INDIRECT = 10;
	private static final byte STORE_INDIRECT = 11;
	private static final byte BRANCH_ZERO = 12;
	private static final byte BRANCH_POSITIVE = 13;
	private static final byte JUMP_REGISTER = 14;
	private static final byte JUMP_AND_LINK = 15;

	// Registers at the CPU (16 total)
	public static final int REGISTERS = 16;

	// Memory related variables
	public static final int MEMORY_SIZE = 256;
	private int[] memory;
	private int[] registers;

	// CPU related variables
	private int pc;    	// Program counter
	private int ir;    	// Instruction register
	private int quantum;

	// The log file
	private PrintWriter logFile;

	// Stack pointer for each process
	private static final int STACK_POINTER = 13;

	/**
	 * Constructor
	 *
	 * @param logFile the logging file
	 */
	public CentralProcessingUnit(PrintWriter logFile) throws FileNotFoundException {
		// By default have no quantum
		this(logFile, Integer.MAX_VALUE);
	}

	/**
	 * Constructor
	 *
	 * @param logFile  the logging file
	 * @param quantum the quantum before preemption
	 */
	public CentralProcessingUnit(PrintWriter logFile, int quantum) throws FileNotFoundException {
		// Set the quantum
		this.quantum = quantum;

		// Create registers and main memory
		this.registers = new int[REGISTERS];
		this.memory = new int[MEMORY_SIZE];
		// Every cell starts at -1 so that the dump can tell unwritten cells from real words.
		Arrays.fill(this.memory, -1);

		// The log file
		this.logFile = logFile;
	}

	/**
	 * Get the quantum before preemption
	 *
	 * @return the quantum
	 */
	public int getQuantum() {
		return this.quantum;
	}

	/**
	 * Set the quantum before preemption
	 *
	 * @param quantum the quantum
	 */
	public void setQuantum(int quantum) {
		this.quantum = quantum;
	}

	/**
	 * Get the program counter
	 *
	 * @return the program counter
	 */
	public int getPC() {
		return this.pc;
	}

	/**
	 * Set the program counter
	 *
	 * @param pc the program counter
	 */
	public void setPC(int pc) {
		this.pc = pc;
	}

	/**
	 * Get the registers
	 *
	 * @return the registers
	 */
	public int[] getRegisters() {
		// This returns the live array, so changes made by the caller reach the CPU.
		return this.registers;
	}

	/**
	 * Set the registers
	 *
	 * @param registers the registers
	 */
	public void setRegisters(int[] registers) {
		// The values are copied into the existing array, so the caller's array is never kept; it
		// must hold at least REGISTERS entries.
		for (int i = 0; i < REGISTERS; i++) {
			this.registers[i] = registers[i];
		}
	}

	/**
	 * Get an address in memory
	 *
	 * @param address the address to read
	 * @return  the instruction in the address
	 */
	public int getMemory(int address) {
		return this.memory[address];
	}

	/**
	 * Set an address in memory
	 *
	 * @param address  the address to write to
	 * @param instruction the instruction
	 */
	public void setMemory(int address, int instruction) {
		this.memory[address] = instruction;
	}

	/**
	 * Execute the program given until either it terminates or preempts
	 *
	 * @param process the process to execute
	 * @return TERMINATED if the process halted, READY if it was preempted
	 */
	public EProcessState run(IProcess process) throws Exception {
		// Some internal variables
		boolean halt = false;
		// A process that has not run yet gets a new stack pointer; one that resumes keeps its saved one.
		boolean start = (process.getState() == EProcessState.NEW);
		// This is compared with quantum in the loop test, so a process runs at most quantum
		// instructions before it returns READY.
		int processQuantum = 0;

		// Start the process
		process.setState(EProcessState.RUNNING);

		// Make sure register R[0] is zero
		registers[0] = 0;

		// Set the stack pointer to the end of the process's space
		if (start) {
			registers[STACK_POINTER] = process.getBaseAddress() + process.getLimitAddress();
		}

		// Loops while not termination
		while (!halt && processQuantum < quantum) {
			// Get the next instruction from the base address and convert the logical address to a physical address
			ir = translateLogicalToPhysicalAddress(process.getBaseAddress(), memory[pc]);

			// Display the instruction in the log
			logFile.print(Functions.dec2hex(pc, 2) + " " + Functions.hex2Assembly(ir));

			// Advance the program counter
			pc += 1;

			// Execute the instruction
			int opcode = (ir >> 12) & 0x0f;
			// Each instruction is 16 bits: opcode in bits 12-15, rd in 8-11, rs in 4-7 and rt in
			// 0-3; an instruction 0x7A05 decodes to opcode 7, rd 10, rs 0, rt 5.
			int rd = (ir >> 8) & 0x0f;
			int rs = (ir >> 4) & 0x0f;
			int rt = ir & 0x0f;
			if (opcode == ADD) {
				// An all-zero word is a no-op, so register 0 is left untouched by it.
				if ((rd != 0) || (rs != 0) || (rt != 0)) {
					registers[rd] = registers[rs] + registers[rt];
				}
			} else if (opcode == SUBTRACT) {
				registers[rd] = registers[rs] - registers[rt];
			} else if (opcode == MULTIPLY) {
				registers[rd] = registers[rs] * registers[rt];
			} else if (opcode == AND) {
				registers[rd] = registers[rs] & registers[rt];
			} else if (opcode == XOR) {
				registers[rd] = registers[rs] ^ registers[rt];
			} else if (opcode == SHIFT_LEFT) {
				// Java masks a shift count to its low 5 bits, so a shift by 33 moves the value by
				// 1.
				registers[rd] = registers[rs] << registers[rt];
			} else if (opcode == SHIFT_RIGHT) {
				// This is an arithmetic shift, so a negative value keeps its sign bit.
				registers[rd] = registers[rs] >> registers[rt];
			} else if (opcode == LOAD_IMMEDIATE) {
				int immediate = ir & 0x00ff;
				// The 8-bit immediate is sign-extended, so 0xFF loads -1 and 0x7F loads 127.
				registers[rd] = Functions.bin2dec(immediate, 8);
			} else if (opcode == LOAD) {
				int address = ir & 0x00ff;
				// Address 0xFF is accepted outside the process range, so every process may read
				// and write it.
				if ((address == 0x00ff) || ((address >= process.getBaseAddress()) && (address <= process.getBaseAddress() + process.getLimitAddress()))) {
					registers[rd] = memory[address];
				} else {
					throw new Exception("Illegal memory access");
				}
			} else if (opcode == STORE) {
				int address = ir & 0x00ff;
				if ((address == 0x00ff) || ((address >= process.getBaseAddress()) && (address <= process.getBaseAddress() + process.getLimitAddress()))) {
					this.memory[address] = registers[rd];
				} else {
					throw new Exception("Illegal memory access");
				}
			} else if (opcode == LOAD_INDIRECT) {
				int immediate = ir & 0x000f;
				// The effective address is a register value plus a 4-bit offset in 0-15; it is
				// checked against the process range as for a load.
				int address = registers[rs] + immediate;
				if ((address == 0x00ff) || ((address >= process.getBaseAddress()) && (address <= process.getBaseAddress() + process.getLimitAddress()))) {
					registers[rd] = memory[address];
				} else {
					throw new Exception("Illegal memory access");
				}
			} else if (opcode == STORE_INDIRECT) {
				int immediate = ir & 0x000f;
				int address = registers[rs] + immediate;
				if ((address == 0x00ff) || ((address >= process.getBaseAddress()) && (address <= process.getBaseAddress() + process.getLimitAddress()))) {
					memory[address] = registers[rd];
				} else {
					throw new Exception("Illegal memory access");
				}
			} else if (opcode == BRANCH_ZERO) {
				int address = ir & 0x00ff;
				if ((address >= process.getBaseAddress()) && (address <= process.getBaseAddress() + process.getLimitAddress())) {
					if (registers[rd] == 0) {
						// The target was already moved by the base address during fetch, so it is
						// compared as a physical address.
						pc = address;
					}
				} else {
					throw new Exception("Illegal memory access");
				}
			} else if (opcode == BRANCH_POSITIVE) {
				int address = ir & 0x00ff;
				if ((address >= process.getBaseAddress()) && (address <= process.getBaseAddress() + process.getLimitAddress())) {
					if (registers[rd] > 0) {
						pc = address;
					}
				} else {
					throw new Exception("Illegal memory access");
				}
			} else if (opcode == JUMP_REGISTER) {
				if ((registers[rd] >= process.getBaseAddress()) && (registers[rd] <= process.getBaseAddress() + process.getLimitAddress())) {
					pc = registers[rd];
				} else {
					throw new Exception("Illegal memory access");
				}
			} else if (opcode == JUMP_AND_LINK) {
				// The word 0xFFFF is the halt instruction, not a jump and link.
				if (ir == 0xffff) {
					halt = true;
				} else {
					int address = ir & 0x00ff;
					if ((address >= process.getBaseAddress()) && (address <= process.getBaseAddress() + process.getLimitAddress())) {
						// The return address is the already incremented pc, which is the
						// instruction after this one.
						registers[rd] = pc;
						pc = address;
					} else {
						throw new Exception("Illegal memory access");
					}
				}
			}

			// Increase the program quantum
			processQuantum++;

			// Check for infinite loop
			if (processQuantum > 1000) {
				// The count restarts on every call, so this limit covers one quantum slice and not
				// the whole life of the process.
				throw new Exception("Infinite loop");
			}

			// Display registers
			for (int i = 0; i < REGISTERS; i++) {
				logFile.print("R[" + i + "]=" + registers[i] + " ");
			}
			logFile.println("");
		}

		// Return the state
		return (halt) ? EProcessState.TERMINATED : EProcessState.READY;
	}

	/**
	 * Display the content of memory
	 */
	public void dump() {
		logFile.println("\nMemory dump \n");
		// The last cell is printed below as a plain number, not as an instruction.
		for (int i = 0; i < MEMORY_SIZE - 1; i++) {
			if (memory[i] != -1) {
				logFile.println(Functions.dec2hex(i, 2) + " " + Functions.hex2Assembly(memory[i]));
			} else {
				logFile.println(Functions.dec2hex(i, 2));
			}
		}
		logFile.println(Functions.dec2hex(MEMORY_SIZE - 1, 2) + " " + memory[MEMORY_SIZE - 1]);
	}

	/**
	 * Convert logical address to physical address in case of a program not assigned to base address zero.
	 *
	 * @param baseAddress  the program base address
	 * @param instruction the instruction read from memory
	 * @return the logical address translated to physical address
	 */
	private static int translateLogicalToPhysicalAddress(int baseAddress, int instruction) {
		// Only branch and jump targets are moved by the base address; the halt word 0xFFFF is
		// excluded so it still matches at run time.
		if ((baseAddress != 0) && (instruction != 0xffff)) {
			int opcode = (instruction >> 12) & 0x0f;
			if ((opcode == BRANCH_ZERO) || (opcode == BRANCH_POSITIVE) || (opcode == JUMP_AND_LINK)) {
				int address = instruction & 0x00ff;
				// The opcode and rd are kept and the base is added to the low byte; with base
				// 0x40, 0xC105 becomes 0xC145.
				return (instruction & 0x0ff00) | (baseAddress + address);
			}
		}
		return instruction;
	}
}
