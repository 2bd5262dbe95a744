package slu.rvm;

/**
 * The process states
 */
public enum EProcessState {
    /**
     * A process goes to RUNNING while it executes, and run returns either READY or TERMINATED.
     */
    NEW, 
	RUNNING,
    READY,
    TERMINATED;
};
