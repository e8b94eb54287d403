/*
 * The gencheck and genoffset builders, attached with ToppersUtilsBuilder and run by a real
 * workspace build.
 */
package jp.valsara.toppers.launcher;

import static jp.valsara.toppers.launcher.Fixtures.read;
import static jp.valsara.toppers.launcher.Fixtures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import jp.valsara.toppers.utils.ToppersUtilsBuilder;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * InRuntime loads this class through the example bundle inside the booted runtime, so Example, the
 * builders and the workspace are the plug-ins' own classes rather than copies from the class path.
 */
@RunWith(InRuntime.class)
public class BuildersTest {
	/**
	 * Each test gets a fresh folder; Example.project names the project after the folder's last
	 * segment, so "chk" and "off" become separate projects.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checkFileIsWrittenByFullBuildAndRegeneratedWhenTheSourceChangesAlsoWithCrLf() throws Exception {
		// The build is expected to keep only the lines that end in "@" (here 2 of 4) and to drop
		// the spaces and parentheses around each value, giving "TMAX_TPRI=16" and "sizeof_TCB64".
		File dir = tmp.newFolder("chk");
		write(dir, "kernel/kernel_chk.s", "\t.file\t\"kernel_chk.c\"\n\tTMAX_TPRI = (16)\t@\n"
				+ "\tmov r0, r1\n\tsizeof_TCB ( 64 ) @\n");
		// The builders are new to this project, so Example.build runs a full build.
		Example.build(dir);
		assertEquals("TMAX_TPRI=16\nsizeof_TCB64\n", read(dir, "kernel/jsp.chk"));

		// The second build is incremental, and the expected output holds only the new line, so
		// jsp.chk is rewritten as a whole rather than appended to.
		write(dir, "kernel/kernel_chk.s", "\tTMAX_TSKID = 8 @\n\tnop\n");
		Example.build(dir);
		assertEquals("TMAX_TSKID=8\n", read(dir, "kernel/jsp.chk"));

		// Lines that end in CRLF are expected to come back with CRLF.
		write(dir, "kernel/kernel_chk.s", "\tTMAX_TSKID = 8 @\r\n\tnop\r\n\tTMIN_TPRI = (1) @\r\n");
		Example.build(dir);
		assertEquals("TMAX_TSKID=8\r\nTMIN_TPRI=1\r\n", read(dir, "kernel/jsp.chk"));
	}

	@Test
	public void offsetHeaderHoldsOffsetsAndBitsForBothEndiansAndWidths() throws Exception {
		File dir = tmp.newFolder("off");
		write(dir, "config/makeoffset.s", String.join("\n", "\t.text", "makeoffset:", "#APP",
				"\tOFFSET_DEF TCB_texptn = 24\t; texptn", "\tOFFSET_DEF TCB_sp = $32", "#NO_APP", "\tret\t; return",
				"\t.data", "BIT_REF_4:", "\t.long\t305419896", "BIT_REF_2:", "\t.short\t4660",
				"BIT_REF_1:", "\t.byte\t18",
				"\t.globl\tBIT_LB_TCB_enatex", "BIT_LB_TCB_enatex:", "\t.zero\t2", "\t.byte\t0", "\t.byte\t16",
				"\t.globl\tBIT_LW_TCB_a", "BIT_LW_TCB_a:", "\t.long\t256",
				"\t.globl\tBIT_BW_TCB_b", "BIT_BW_TCB_b:", "\t.long\t256",
				"\t.globl\tBIT_LH_TCB_c", "BIT_LH_TCB_c:", "\t.short\t512",
				"\t.globl\tBIT_BH_TCB_d", "BIT_BH_TCB_d:", "\t.short\t0", "\t.short\t2", ""));
		// Traced from the expected text: after two zero bytes and one zero byte, the byte 16 gives
		// offset 3, bit 4 and mask 0x10, while the short pair 0 then 2 gives offset 2, bit 1 and
		// mask 0x2. The "$" before 32 and the text after ";" are dropped, and the BIT_REF_ labels
		// add no define.
		Example.build(dir);
		String header = read(dir, "config/offset.h");
		// The header's first line is cut off before the comparison, and the leading empty string
		// expects a blank second line.
		assertEquals(String.join("\n", "", "#define TCB_texptn 24", "#define TCB_sp 32",
				"#define TCB_enatex\t3", "#define TCB_enatex_bit\t4", "#define TCB_enatex_mask\t0x10",
				"#define TCB_a\t0", "#define TCB_a_bit\t8", "#define TCB_a_mask\t0x100",
				"#define TCB_b\t0", "#define TCB_b_bit\t8", "#define TCB_b_mask\t0x100",
				"#define TCB_c\t0", "#define TCB_c_bit\t9", "#define TCB_c_mask\t0x200",
				"#define TCB_d\t2", "#define TCB_d_bit\t1", "#define TCB_d_mask\t0x2", ""),
				header.substring(header.indexOf('\n') + 1));
	}

	@Test
	public void addBuilderAppendsOnceAndRemoveBuilderRemovesOnce() {
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("spec");
		// A duplicate and a null id leave the build spec unchanged, and the first order of a then
		// b is kept.
		ToppersUtilsBuilder.addBuilder(description, "a");
		ToppersUtilsBuilder.addBuilder(description, "b");
		ToppersUtilsBuilder.addBuilder(description, "a");
		ToppersUtilsBuilder.addBuilder(description, null);
		assertEquals("[a, b]", names(description));
		// removeBuilder returns true only when it took an entry out; a second call and a null id
		// return false.
		assertTrue(ToppersUtilsBuilder.removeBuilder(description, "a"));
		assertFalse(ToppersUtilsBuilder.removeBuilder(description, "a"));
		assertFalse(ToppersUtilsBuilder.removeBuilder(description, null));
		assertEquals("[b]", names(description));
	}

	private static String names(IProjectDescription description) {
		// The builder names are listed in build-spec order.
		return Arrays.toString(Arrays.stream(description.getBuildSpec()).map(c -> c.getBuilderName()).toArray());
	}
}
