package slu.rvm;

/**
 * The saved context of a process: its program counter and its registers
 */
public class ProcessControlBlock implements IProcessControlBlock {
	// The saved context
	private int pc;
	private int[] registers;

	/**
	 * Constructor
	 *
	 * @param pc        the program counter
	 * @param registers the registers
	 */
	public ProcessControlBlock(int pc, int[] registers) {
		this.pc = pc;
		// The array is kept as passed; VirtualMachine.run passes a clone so later CPU writes leave
		// this context unchanged.
		this.registers = registers;
	}

	/**
	 * Get the registers
	 *
	 * @return the registers
	 */
	public int[] getRegisters() {
		return this.registers;
	}

	/**
	 * Get the program counter
	 *
	 * @return the program counter
	 */
	public int getPC() {
		return this.pc;
	}
}
