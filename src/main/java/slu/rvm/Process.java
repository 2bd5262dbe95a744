package slu.rvm;

/**
 * A program loaded into memory, with its address space and its saved context
 */
public class Process implements IProcess, IAddressSpace {
	// The process identity
	private int id;
	private String name;

	// The process state and saved context
	private EProcessState state;
	/**
	 * Null until the loader sets the starting context.
	 */
	private IProcessControlBlock pcb;

	// The address space
	private int baseAddress;
	/**
	 * A size, not an end address: base 8 with limit 8 covers cells 0x08 to 0x0F.
	 */
	private int limitAddress;

	/**
	 * Constructor
	 *
	 * @param id           the unique ID of the process
	 * @param name         the process name
	 * @param baseAddress  the base address
	 * @param limitAddress the limit address (the number of addresses of the space)
	 */
	public Process(int id, String name, int baseAddress, int limitAddress) {
		// The ID is the machine's key for the process, so it must not change after load.
		this.id = id;
		this.name = name;
		this.baseAddress = baseAddress;
		this.limitAddress = limitAddress;
		// Every process starts NEW; only the machine moves it to another state.
		this.state = EProcessState.NEW;
	}

	/**
	 * Get the unique ID of the process
	 *
	 * @return the ID
	 */
	public int getID() {
		return this.id;
	}

	/**
	 * Get the process name
	 *
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Get the process state
	 *
	 * @return the state
	 */
	public EProcessState getState() {
		return this.state;
	}

	/**
	 * Set the process state
	 *
	 * @param state the state
	 */
	public void setState(EProcessState state) {
		this.state = state;
	}

	/**
	 * Get the process control block associated with the process
	 *
	 * @return the process control block
	 */
	public IProcessControlBlock getPCB() {
		return this.pcb;
	}

	/**
	 * Set the process control block associated with the process
	 *
	 * @param pcb the process control block
	 */
	public void setPCB(IProcessControlBlock pcb) {
		this.pcb = pcb;
	}

	/**
	 * Get the process base address
	 *
	 * @return the base address
	 */
	public int getBaseAddress() {
		return this.baseAddress;
	}

	/**
	 * Get the process limit address (the number of addresses
	 * which define the size of the address space)
	 *
	 * @return the limit address
	 */
	public int getLimitAddress() {
		return this.limitAddress;
	}
}
