package slu.rvm;

/**
 * An interface that defines the functionality of an address space
 */
public interface IAddressSpace {

    /**
     * Get the base address of an address space
     *
     * @return the base address
     */
    int getBaseAddress();

    /**
     * Get the limit address of an address space (the number of addresses which define the size of the space)
     *
     * @return the limit address
     */
    int getLimitAddress();

}  // IAddressSpace
