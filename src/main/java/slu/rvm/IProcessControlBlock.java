package slu.rvm;

/**
 * An interface that defines the functionality of a PCB
 */
public interface IProcessControlBlock {

    /**
     * Get the registers
     *
     * @return the registers
     */
    int[] getRegisters();

    /**
     * Get the program counter
     *
     * @return the program counter
     */
    int getPC();

}  // IProcessControlBlock
