package slu.rvm;

/**
 * An interface that defines the functionality of a process
 */
public interface IProcess {

    /**
     * Get the unique ID of the process
     *
     * @return the ID
     */
    int getID();

    /**
     * Get the process name
     *
     * @return the name
     */
    String getName();

    /**
     * Get the process state
     *
     * @return the state
     */
    EProcessState getState();

    /**
     * Set the process state
     *
     * @param state the state
     */
    void setState(EProcessState state);

    /**
     * Get the process control block associated with the process
     *
     * @return the process control block
     */
    IProcessControlBlock getPCB();

    /**
     * Set the process control block associated with the process
     *
     * @param pcb the process control block
     */
    void setPCB(IProcessControlBlock pcb);

    /**
     * Get the process base address
     *
     * @return the base address
     */
    int getBaseAddress();

    /**
     * Get the process limit address (the number of addresses
     * which define the size of the address space)
     *
     * @return the limit address
     */
    int getLimitAddress();

}  // IProcess
