/*
 * Stand-in for CDT's GNU makefile generator: makefile generation itself is CDT's, so this base
 * class is plain and subclasses add only their own lookups.
 */
package org.eclipse.cdt.managedbuilder.makegen.gnu;

public class GnuMakefileGenerator {
}
