package slu.rvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of the virtual machine, on program files, as the start uses it
 */
class VirtualMachineTest {
	// Adds 5+4+3+2+1 in a loop and stores 15 in cell 0xFF
	private static final String[] SUM = {"7105", "7200", "7301", "0221", "1113", "D103", "92FF", "FFFF"};

	@TempDir
	Path folder;

	// The log and the machine under test
	private StringWriter log = new StringWriter();
	private VirtualMachine vm;

	/**
	 * Create the machine with its log
	 */
	@BeforeEach
	void createMachine() throws Exception {
		vm = new VirtualMachine(new PrintWriter(log));
	}

	/**
	 * Write a program file, one word a line
	 *
	 * @param words the words of the program
	 * @return the file path
	 */
	private String program(String... words) throws Exception {
		// One word a line, though the loader accepts any whitespace between words.
		return Files.write(Files.createTempFile(folder, "prog", ".hex"), String.join("\n", words).getBytes()).toString();
	}

	/**
	 * Dump memory and get the log
	 *
	 * @return the log with the dump at its end
	 */
	private String dump() {
		vm.dump();
		// The strip drops the trailing newline so endsWith can check the last dump line.
		return log.toString().strip();
	}

	/**
	 * A program loaded and run halts with its result in the shared cell
	 */
	@Test
	void runsAProgramToItsHalt() throws Exception {
		int id = vm.load("sum", program(SUM));
		vm.run(id);
		assertEquals(EProcessState.TERMINATED, vm.getProcessState(id));
		assertTrue(dump().endsWith("0xFF 15"));
	}

	/**
	 * Two copies, the second relocated to base 8, run in turn and each goes on where it stopped
	 */
	@Test
	void runsProcessesInTurnWithTheirOwnContext() throws Exception {
		int first = vm.load("first", program(SUM));
		// SUM is 8 words, so this copy is relocated to base 8.
		int second = vm.load("second", program(SUM));
		vm.setQuantum(3);
		vm.run(first);
		vm.run(second);
		// Three instructions are too few for either copy to halt.
		assertEquals(EProcessState.READY, vm.getProcessState(first));
		assertEquals(EProcessState.READY, vm.getProcessState(second));
		while (vm.getProcessState(first) != EProcessState.TERMINATED || vm.getProcessState(second) != EProcessState.TERMINATED) {
			for (int id : new int[] {first, second}) {
				if (vm.getProcessState(id) != EProcessState.TERMINATED) {
					vm.run(id);
				}
			}
		}
		String log = dump();
		for (String halt : new String[] {"0x07 halt", "0x0F halt"}) {
			String line = log.lines().filter(l -> l.startsWith(halt)).findFirst().orElseThrow();
			// Equal registers at both halts show each copy kept its own context: r2 holds the sum
			// 15 and r1 the counter at 0.
			assertTrue(line.contains("R[1]=0 R[2]=15 R[3]=1 "), line);
		}
		assertTrue(log.endsWith("0xFF 15"));
	}

	/**
	 * A process at base 8 pushes on its own stack, at the end of its space, across a preemption
	 */
	@Test
	void keepsTheStackOfAResumedProcess() throws Exception {
		vm.load("sum", program(SUM));
		// Six words at base 8 fill cells 0x08 to 0x0D, so 0x0D is the last cell of this space.
		int stack = vm.load("stack", program(
				"7101", // 08 ldm r1, 1
				"1DD1", // 09 sub r13, r13, r1: push
				"7207", // 0A ldm r2, 7
				"B2D0", // 0B sti r2, r13, 0: cell 0x0D = 7
				"FFFF", // 0C halt
				"0000"  // 0D stack
		));
		// A quantum of 2 puts the push and the store in different runs, so r13 must survive a
		// preemption.
		vm.setQuantum(2);
		while (vm.getProcessState(stack) != EProcessState.TERMINATED) {
			vm.run(stack);
		}
		String log = dump();
		// Cell 0x0D now holds 7, which disassembles as "add r0, r0, r7"; 0x0E, past the space,
		// stays unwritten, and the first program is untouched.
		assertTrue(log.contains("\n0x07 halt") && log.contains("\n0x0D add r0, r0, r7") && log.contains("\n0x0E\n"), log);
	}

	/**
	 * A store outside the process and an endless loop end the process with an error
	 */
	@Test
	void endsAProcessOnAnError() throws Exception {
		// Cell 0x20 is outside the 3-word space at base 0; the loop tests r0, which starts at
		// zero, so its branch is always taken.
		int store = vm.load("store", program("7105", "9120", "FFFF"));
		int loop = vm.load("loop", program("C000"));
		assertEquals("Illegal memory access", assertThrows(Exception.class, () -> vm.run(store)).getMessage());
		assertEquals(EProcessState.TERMINATED, vm.getProcessState(store));
		assertEquals("Infinite loop", assertThrows(Exception.class, () -> vm.run(loop)).getMessage());
		assertEquals(EProcessState.TERMINATED, vm.getProcessState(loop));
	}

	/**
	 * Programs fill cells 0x00 to 0xFE, and one that does not fit is refused
	 */
	@Test
	void refusesAProgramTooLargeForMemory() throws Exception {
		// 255 words fill 0x00 to 0xFE exactly, leaving no room for 8 more.
		vm.load("fill", program(Collections.nCopies(255, "0000").toArray(new String[0])));
		Exception e = assertThrows(Exception.class, () -> vm.load("sum", program(SUM)));
		assertTrue(e.getMessage().startsWith("Program too large"), e.getMessage());
	}

	/**
	 * Halt unloads every process, and the next program loads at address 0
	 */
	@Test
	void haltUnloadsEveryProcess() throws Exception {
		vm.load("first", program(SUM));
		vm.load("second", program(SUM));
		vm.halt();
		// After halt the program loads at 0 again, and cell 0x08 must be unwritten, proving the
		// old copies were cleared.
		vm.run(vm.load("sum", program(SUM)));
		String log = dump();
		assertTrue(log.startsWith("0x00 ldm r1, 5"), log);
		assertTrue(log.contains("\n0x07 halt") && log.contains("\n0x08\n"), log);
	}

	/**
	 * Sign extension, indirect load and store, branches not taken and taken, and a call and return
	 */
	@Test
	void followsTheCpuRules() throws Exception {
		// sti writes cell 6+4=0x0A with -1 and ldi reads it back, so ldm sign-extended 0xFF; the
		// call adds 6 to -1 giving 5, jreg returns to 0x05, and the bz on r1=-1 falls through.
		vm.run(vm.load("rules", program(
				"71FF", // 00 ldm r1, -1
				"7206", // 01 ldm r2, 6
				"B124", // 02 sti r1, r2, 4: cell 0x0A = -1
				"A30A", // 03 ldi r3, r0, 10: r3 = -1
				"F70B", // 04 jlnk r7, 0x0B
				"C109", // 05 bz r1, 0x09: not taken
				"C008", // 06 bz r0, 0x08: taken
				"7300", // 07 ldm r3, 0: skipped
				"93FF", // 08 st r3, 0xFF
				"FFFF", // 09 halt
				"0000", // 0A data
				"0332", // 0B add r3, r3, r2: r3 = 5
				"E700"  // 0C jreg r7
		)));
		assertTrue(dump().endsWith("0xFF 5"));
	}
}
