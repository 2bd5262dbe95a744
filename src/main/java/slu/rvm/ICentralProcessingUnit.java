package slu.rvm;

/**
 * An interface that defines the functionality of a CPU
 */
public interface ICentralProcessingUnit {

    /**
     * Get the quantum before preemption
     *
     * @return the quantum
     */
    int getQuantum();

    /**
     * Set the quantum before preemption
     *
     * @param quantum the quantum
     */
    void setQuantum(int quantum);

    /**
     * Get the program counter
     *
     * @return the program counter
     */
    int getPC();

    /**
     * Set the program counter
     *
     * @param pc the program counter
     */
    void setPC(int pc);

    /**
     * Get the registers
     *
     * @return the registers
     */
    int[] getRegisters();

    /**
     * Set the registers
     *
     * @param registers the registers
     */
     void setRegisters(int[] registers);

    /**
     * Get an address in memory
     *
     * @param address the address to read
     * @return  the instruction in the address
     */
    int getMemory(int address);

    /**
     * Set an address in memory
     *
     * @param address  the address to write to
     * @param instruction the instruction
     */
    void setMemory(int address, int instruction);

    /**
     * Execute the program given until either it terminates or preempts
     *
     * @param process the process to execute
     * @return TERMINATED if the process halted, READY if it was preempted
     */
    EProcessState run(IProcess process) throws Exception;

    /**
     * Display the content of memory
     */
    void dump();

}  // ICentralProcessingUnit
