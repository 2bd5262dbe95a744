package slu.rvm;

/**
 * An interface that defines the virtual machine functionalities
 */
public interface IVirtualMachine {

    /**
     * Get the state of a process
     *
     * @param id the process id
     * @return the process state
     */
    EProcessState getProcessState(int id);

    /**
     * Get the process quantum before preemption
     *
     * @return the quantum
     */
    int getQuantum();

    /**
     * Set the process quantum before preemption
     *
     * @param quantum the quantum
     */
    void setQuantum(int quantum);

    /**
     * Load a program to the virtual machine
     *
     * @param name  the program name
     * @param path  the program file path
     */
    int load(String name, String path) throws Exception;

    /**
     * Execute the program given either it terminates or preempts
     *
     * @param id the id of the process to execute
     * @throws Exception throws if there is an error that would terminate the program
     */
    void run(int id) throws Exception;

    /**
     * Display the content of memory
     */
    void dump();

    /**
     * Halt processing of the program and unload it from the virtual machine
     */
    void halt();

}  // IVirtualMachine
