/*
 * Eclipse project builder that finds files named makeoffset.s, scans their assembler text for
 * OFFSET_DEF lines, BIT_REF_n labels and BIT_xx_ labels, and writes matching #define lines into an
 * offset.h in the same folder. build chooses a full resource walk or a delta walk, and both
 * visitors hand each file to Visitor.generateOffset. The directives map is shared by all visitors
 * of one builder instance: BIT_REF labels fill in byte sizes that BIT labels later read. That is
 * why createOffsetFile must scan for BIT_REF before BIT.
 */
package jp.valsara.toppers.utils.genoffset;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;

public class GenOffsetBuilder extends IncrementalProjectBuilder {

    public static final String builderId = "jp.valsara.toppers.utils.genoffset.builder";

    /**
     * Maps a directive name (without the dot) to its size. An Integer above zero is a byte count,
     * 0 means the directive emits no data and is skipped, and -1 means the operand itself is the
     * byte count. The empty string marks a size that stays unknown until a BIT_REF label supplies
     * it.
     */
    private final  HashMap directives;
    
    public GenOffsetBuilder() {
    	directives = new HashMap();
    	
    	Integer noSize = new Integer( 0 );
    	Integer unknownSize = new Integer( -1 );
    	String  unchecked = "";

    	directives.put( "long", unchecked );
    	directives.put( "dword", unchecked );
    	directives.put( "word", unchecked );
    	directives.put( "hword", unchecked );
    	directives.put( "int", unchecked );
    	directives.put( "short", unchecked );
    	directives.put( "half", unchecked );
    	directives.put( "byte", unchecked );
    	directives.put( "value", unchecked );
    	directives.put( "uaword", unchecked );
    	directives.put( "uashort", unchecked );

    	directives.put( "data32", new Integer( 4 ) );
    	directives.put( "data16", new Integer( 2 ) );
    	directives.put( "data8", new Integer( 1 ) );
    	directives.put( "zero", unknownSize );
    	directives.put( "space", unknownSize );

    	directives.put( "globl", noSize );
    	directives.put( "global", noSize );
    	directives.put( "align", noSize );
    	directives.put( "p2align", noSize );
    	directives.put( "even", noSize );
    	directives.put( "data", noSize );
    	directives.put( "stabs", noSize );
    	directives.put( "type", noSize );
    	directives.put( "size", noSize );
    	directives.put( "section", noSize );
    	directives.put( "sdata", noSize );
    	directives.put( "code", noSize );
    	
    }

    protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
        throws CoreException {
        // the visitor does the work.
        IProject project = getProject();
        // With no saved state there is no delta, and every resource is walked as in a full build.
        if ( kind == FULL_BUILD || getDelta( project ) == null ) {
        	project.accept( new ResourceVisitor() );
        }
        else {
        	IResourceDelta delta = getDelta( project );
        	delta.accept( new ResourceDeltaVisitor() );
        }
        // Returning null asks Eclipse for no other projects' deltas on the next build.
        return null;
    }
    
    public class Visitor {
    	/**
    	 * Returns true only when it has rewritten offset.h. It returns false for folders, for any
    	 * other file name and for a makeoffset.s that no longer exists.
    	 */
    	public boolean generateOffset( IResource res ) throws CoreException {
    		if ( ( res instanceof IFile ) == false ) {
    			return false;
    		}
    		
    		IProject prj = getProject();
    		IPath path = res.getProjectRelativePath();
    		String fileName = path.lastSegment();
    		
    		if ( fileName == null || fileName.equals( "makeoffset.s" ) == false ) {
    			return false;
    		}
    		
            IFile srcFile = prj.getFile( path );
            if ( srcFile.exists() ) {
                // The header path is the source's folder plus offset.h, so each makeoffset.s gets
                // its own header beside it.
                IFile headerFile = prj.getFile( path.removeLastSegments( 1 ).append( "offset.h" ) );
                createOffsetFile( headerFile, srcFile ); 
    			// After writing the header, it calls needRebuild.
    			needRebuild();
                return true;
            }
            else {
            	return false;
            }

    	}
    	
        private void createOffsetFile( IFile headerFile, IFile srcFile ) throws CoreException {
            StringBuffer buf = new StringBuffer( "/* This file is generated by genoffset (PizzaFactory3). */\n\n" );
            String text = null;
            try ( InputStream in = srcFile.getContents() ) {
                byte[] buffer = in.readAllBytes();
                // ISO-8859-1 maps every byte to one char, so any byte content decodes without
                // error.
                text = new String( buffer, "iso-8859-1" );
            }
            catch ( IOException ex ) {
                Status status = new Status( Status.ERROR, "", 0, "Internal Error in createChkFile.", ex );
                throw new CoreException( status );                    
            }
				
            //strip comments (the line break stays)
            text = text.replaceAll( "[\\t ]+[;].*","" );
            //join all empty lines
            text = text.replaceAll( "(\\r|\\r\\n|\\n)+","$1" );

            /* get "OFFSET_DEF" */
            Pattern pat = Pattern.compile( "[ \\t]*OFFSET_DEF (.*)(\\r?\\n?)+" );
            // Each OFFSET_DEF line is turned into one #define through parseOffset, in file order.
            Matcher mtch = pat.matcher( text );
            while ( mtch.find() ) {
                buf.append( parseOffset( mtch.group(1) ) );
            }

            /* get "BIT_REF" */
            pat = Pattern.compile( "[ \\t]*_?BIT_REF_([0-9]+):(\\r|\\r\\n|\\n)+[ \\t]\\.([a-zA-Z0-9]+)[ \\t]" );
            // A label such as BIT_REF_4: followed by a line starting with .long teaches that long
            // is 4 bytes. Group 1 is the number and group 3 is the directive name.
            mtch = pat.matcher( text );
            while ( mtch.find() ) {
            	String number = mtch.group(1);
            	Integer bit = new Integer( number );
            	refBits( mtch.group(3), bit );
            }

            /* get "BIT" */
            pat = Pattern.compile( "(\\r|\\r\\n|\\n)+[ \\t]*_?BIT_([BL])([BHW])_(\\w+):\\1+(([ \\t]\\.(\\w+)[ \\t]+\\d+\\1+)+)" );
            // Group 2 is the endianness (B or L), group 3 the field width (B, H or W), group 4 the
            // entry name and group 5 the run of directive lines that follow the label.
            mtch = pat.matcher( text );
            while ( mtch.find() ) {
                buf.append( parseBits( mtch.group(2).charAt(0), mtch.group(3).charAt(0), mtch.group(4), text, mtch.group(5) ) );
            }
        
            InputStream outStream = null;
			try {
				outStream = new ByteArrayInputStream( buf.toString().getBytes( "iso-8859-1" ) );
			} catch (UnsupportedEncodingException ex) {
	        	Status status = new Status( Status.ERROR, "", 0, "Internal Error in createChkFile.", ex );
	            throw new CoreException( status );
	        }
            // An existing header is overwritten with force set and no local history. Otherwise it
            // is created.
            if ( headerFile.exists() ) {
            	headerFile.setContents( outStream, true, false, null );
            }
            else {
	            headerFile.create( outStream, false, null );
            }
        }

        private void refBits( String key, Integer size ) {
        	// Only names already in the map are updated, and an entry with a known Integer size
        	// can be overwritten too. Unknown names are reported and ignored.
        	Object value = directives.get( key );
        	if ( value != null ) {
        		directives.put( key, size );
        	}
        	else {
        		System.err.println( "Couldn\'t parse." );
        	}        	
        }
        
        private String parseOffset( String text ) {
            /* get symbols and operand */
            Pattern pat = Pattern.compile( "([^ \\t]+) = [#\\$]?([^ \\t]+)" );
            Matcher mtch = pat.matcher( text );
            if ( mtch.find() ) {
                StringBuffer buf = new StringBuffer();
                String symbol = mtch.group( 1 );
                String operand = mtch.group( 2 );
                buf.append( "#define " );
                buf.append( symbol );
                buf.append( ' ' );
                buf.append( operand );
                buf.append( '\n' );
                return buf.toString();
            }
            else {
                return "";
            }
        }
        
        private String parseBits( char endian, char size, String entry, String text, String defText ) {
            // Each match is one directive line: group 1 is the directive and group 2 its first
            // operand. The loop adds up byte offsets until it reaches the first datum with a
            // nonzero value, whose lowest set bit marks the flag.
            Pattern pat= Pattern.compile( "\\W+\\.(\\w+)[ \\t]*(\\w+)\\W*(\\r|\\r\\n|\\n)+" );
            Matcher mtch = pat.matcher( defText );
            int offset = 0;
            StringBuffer buf = new StringBuffer();

            int bit_offset = 0;
            while ( mtch.find() ) {
                String order = mtch.group( 1 );
                Object sizeObj = directives.get( order );
                // Unknown directives and directives whose size was never learned are reported and
                // add nothing to the offset.
                if ( sizeObj == null ) {
                    System.err.println( new StringBuffer( "Unknown directive:" ).append( order ).toString() );
                    continue;
                }
                else if ( sizeObj instanceof String ) {
                    System.err.println( new StringBuffer( "Couldn\'t determine size of directive:" ).append( order ).toString() );
                    continue;
                }
                else {
                	int orderSize = ((Integer)sizeObj).intValue();
                	if ( orderSize == 0 ) {
                		continue;
                	}
                	
	                String valueStr = mtch.group( 2 );
	                int value = 0;
	                // A 0x prefix is read as hex, a leading 0 as octal (so "0" alone is 0) and
	                // anything else as decimal.
	                if ( valueStr.startsWith( "0x" ) ) {
	                	value = Integer.parseInt( valueStr.substring( 2 ), 16 );
	                }
	                else if ( valueStr.charAt( 0 ) == '0' ) {
	                	value = Integer.parseInt( valueStr, 8 );
	                }
	                else {
	                	value = Integer.parseInt( valueStr );
	                }

					// For zero and space, the operand is the number of bytes skipped.
					if ( orderSize == -1 ) {
						offset += value;
						continue;
					}
                    else if ( value == 0 ) {
						offset += orderSize;
	    				continue;
	    			}
	
	                // mask is the bit index. mask >> 3 is the byte inside the datum and mask & 7
	                // the bit inside that byte. For big endian the byte is counted back from the
	                // datum's last byte. Example: little endian .long 0x100 at offset 0 gives mask
	                // 8, offset 1 and bit_offset 0.
	                int mask = search_bit( value );
	                if ( endian == 'B' ) {
	                    offset += ( orderSize - 1);
	                    offset -= ( mask >> 3 );
	                }
	                else {
	                    offset += ( mask >> 3 );
	                }
                    bit_offset = ( mask & 0x7 );
	                
	                // align to word / halfword data
	                if ( size == 'W' ) {
	                    // For word fields the byte address is pulled down to a multiple of 4 and
	                    // its position is folded into the bit number. Little endian offset 1, bit
	                    // 0 becomes offset 0, bit 8. Big endian .long 0x100 at 0 gives offset 2,
	                    // then bit 24-16=8 and offset 0.
	                    if ( endian == 'B' ) {
	                    	bit_offset += 24;
	                    	bit_offset -= (offset & 3) << 3;
	                    }
	                    else {
	                    	bit_offset += (offset & 3) << 3;
	                    }
	                    offset &= (~3);
	                }
	                if ( size == 'H' ) {
	                    // Same folding for halfword fields: the address is pulled down to a
	                    // multiple of 2 and bit numbers run up to 15.
	                    if ( endian == 'B' ) {
	                    	bit_offset += 8;
	                    	bit_offset -= (offset & 1) << 3;
	                    }
	                    else {
	                    	bit_offset += (offset & 1) << 3;
	                    }
	                    offset &= (~1);
	                }
                    // Only the first nonzero datum counts, and later lines are ignored.
                    break;
				}
            }

            // Emits three macros: the entry's byte offset, entry_bit and entry_mask. If no nonzero
            // datum was found, the offset is whatever was added up and the bit is 0.
            buf.append( "#define " );
            buf.append( entry );
            buf.append( '\t' );
            buf.append( offset );
            buf.append( "\n#define " );

            buf.append( entry ); 
            buf.append( "_bit\t" );
            buf.append( bit_offset );
            buf.append( "\n#define " );

            buf.append( entry ); 
            buf.append( "_mask\t0x" );
            // The mask is one shifted by the bit number, so bit 8 gives 0x100.
            buf.append( Integer.toHexString( 0x1 << bit_offset ) );
            buf.append( '\n' );

            return buf.toString();
        }


        /*
         * Returns the index of the lowest set bit, or -1 for zero.
         */    
        private int search_bit( int value ) {
            int bit = 0;
            if ( value == 0 ) {
                return -1;
            }
            while ( (value & 0x1) == 0 ) {
                value >>= 1;
                bit++;
            }
            return bit;
        }
    }
    
    public class ResourceVisitor extends Visitor implements IResourceVisitor {
        /**
         * Containers are walked by hand, calling accept with a new visitor on each member.
         * Returning false then stops the platform from descending a second time.
         */
        public boolean visit( IResource resource ) throws CoreException {
        	if ( resource instanceof IFile ) {
        		return generateOffset( resource );
         	}
        	else if ( resource instanceof IContainer ) {
        		IResource[] members = ( (IContainer) resource).members();
        		for ( int i = 0; i < members.length; ++i) {
        		   members[i].accept(new ResourceVisitor());
        		}
        	}
         	return false;
        }
    }

    public class ResourceDeltaVisitor extends Visitor implements IResourceDeltaVisitor {
    	public boolean visit( IResourceDelta delta ) throws CoreException {
    		IResource resource = delta.getResource();
    		
    		if ( resource instanceof IFile ) {
    			return generateOffset( resource );
    		}
    		else if ( resource instanceof IContainer ) {
    			// Only added or changed children are followed, so removed files never reach
    			// generateOffset.
    			IResourceDelta[] deltas = delta.getAffectedChildren( IResourceDelta.ADDED | IResourceDelta.CHANGED );
    			for ( int i = 0; i < deltas.length; ++i) {
    				deltas[i].accept(new ResourceDeltaVisitor());
    			}
    		}

    		return false;
    	}
    }
}
