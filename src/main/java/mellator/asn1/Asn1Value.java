/*
 * Builds, encodes, prints and decodes ASN.1 BER values, each held as an identifier int plus a
 * content object whose Java type picks the encoding: Integer or Long as two's-complement integers,
 * String or byte[] as octets, OID as an object identifier, and Vector or Asn1Value[] as
 * constructed values holding children. The identifier packs the class in bits 29-30, a constructed
 * flag in bit 28 and the tag in the low 28 bits, so decodeIdentifier can lift the first octet's
 * top three bits straight into place. Encoding recurses through children, and the shared static
 * forceDefinite flag chooses between definite lengths, which need each child buffered first, and
 * the indefinite form. Decoding reads through a LimitedInputStream whose public limit field each
 * constructed or OID value narrows to its content length and then restores.
 */
package mellator.asn1;

import com.quasavio.kanaha.util.exception.ErrorCode;
import com.quasavio.kanaha.util.exception.KanahaIllegalArgumentException;
import com.quasavio.kanaha.util.logging.TIOLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

public class Asn1Value {

	public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Acme\n" +
      									 "5724-F75\n" +
      									 "(C) Copyright Acme  2003, 2004, 2005\n" +
      									 "All Rights Reserved\n" +
      									 "US Government Users Restricted Rights -" +
      									 "Use, duplication or \n" +
      									 "disclosure restricted by GSA ADP Schedule " +
      									 "Contract with Acme.";
	
	private static TIOLogger log = TIOLogger.getLogger(Asn1Value.class.getName());
	
    /**
     * This class encodes into ASN.1 types.  There is one instance of
     * this class per encoded value.
     *
     * Note, not all classes are currently supported.
     *
     * Decoded OCTET STRING values are kept as a String together with
     * their raw bytes; other primitive values are kept as byte[].
     */

    // debugging
    static private final boolean debugEncode = false;
    static private final boolean debugDecode = false;

    // identifier bits
    public static final int UNIVERSAL_CLASS = 0;
    public static final int APPLICATION_CLASS = 1;
    public static final int CONTEXT_CLASS = 2;
    public static final int PRIVATE_CLASS = 3;

    /**
     * Layout of the packed identifier int: tag in bits 0-27, constructed flag in bit 28, class in
     * bits 29-30. Example: contextId(3) is 2<<29 | 3 = 0x40000003.
     */
    static final int TAG_MASK = 0x0fffffff;
    static final int constructedShift = 28;
    static final int classShift = 29;
    static final int CONSTRUCTED_MASK = 1 << constructedShift;
    static final int CLASS_MASK = 3 << classShift;

    /**
     * For class 0-3 the constructed bit stays clear here, since encode decides it from the content
     * type; decodeIdentifier is what sets it on decoded values.
     */
    public static int identifier(int c, int t) {
        return (c << classShift) | (t & TAG_MASK);
    }

    /**
     * The shift drops the tag and the constructed bit; with the class at most 3 the int stays
     * positive, so the result is 0-3.
     */
    public static int identifierClass(int i) {
        return i >> classShift;
    }

    public static int identifierTag(int i) {
        return i & TAG_MASK;
    }

    /**
     * decode uses this bit to choose between primitive and constructed parsing.
     */
    public static boolean identifierConstructed(int i) {
        return (i & CONSTRUCTED_MASK) != 0;
    }

    public static final int universalId(int i) {
        return identifier(UNIVERSAL_CLASS, i);
    }

    public static final int applicationId(int i) {
        return identifier(APPLICATION_CLASS, i);
    }

    public static final int contextId(int i) {
        return identifier(CONTEXT_CLASS, i);
    }

    public static final int privateId(int i) {
        return identifier(PRIVATE_CLASS, i);
    }

    // universal identifiers
    public static final int ZERO_ID = universalId(0);
    public static final int BOOLEAN_ID = universalId(1);
    public static final int INTEGER_ID = universalId(2);
    public static final int BIT_STRING_ID = universalId(3);
    public static final int OCTET_STRING_ID = universalId(4);
    public static final int NULL_ID = universalId(5);
    public static final int OBJECT_IDENTIFIER_ID = universalId(6);
    public static final int OBJECT_DESCRIPTOR_ID = universalId(7);
    public static final int EXTERNAL_ID = universalId(8);
    public static final int REAL_ID = universalId(9);
    public static final int ENUMERATED_ID = universalId(10);
    public static final int SEQUENCE_ID = universalId(16);
    public static final int SEQUENCE_OF_ID = SEQUENCE_ID;
    public static final int SET_ID = universalId(17);
    public static final int SET_OF_ID = SET_ID;
    public static final int NUMERIC_STRING_ID = universalId(18);
    public static final int PRINTABLE_STRING_ID = universalId(19);
    public static final int TELETEX_STRING_ID = universalId(20);
    public static final int T61_STRING_ID = TELETEX_STRING_ID;
    public static final int VIDEOTEX_STRING_ID = universalId(21);
    public static final int IA5_STRING_ID = universalId(22);
    public static final int UTC_TIME_ID = universalId(23);
    public static final int GENERALIZED_TIME_ID = universalId(24);
    public static final int GRAPHIC_STRING_ID = universalId(25);
    public static final int VISIBLE_STRING_ID = universalId(26);
    public static final int ISO646_STRING_ID = VISIBLE_STRING_ID;
    public static final int GENERAL_STRING_ID = universalId(27);

    //
    // Instances
    //

    public int identifier;
    public Object content = null;
    /**
     * Raw octets kept beside a decoded OCTET STRING's String, so getByteArray and encode can
     * return the exact bytes rather than re-encoding the String with the default charset.
     */
    private byte []contentByteArray = null;

    /**
     * Prefers raw bytes set through setByteArray; otherwise it converts content's toString to
     * bytes with the platform default charset, and it returns null when both are null.
     */
    public byte[] getByteArray()
    {
        if(contentByteArray!=null) return contentByteArray;
        if(content!=null) return content.toString().getBytes();
        return null;

    }
    
    public void setByteArray(byte []newContentByteArray)
    {
        // Attaching raw bytes changes what getByteArray and the String encode path return, without
        // touching content.
        contentByteArray = newContentByteArray;
    }
    /**
     * Shared by every instance and thread: true makes Vector and array content encode with a
     * definite length after buffering all children, false writes the indefinite form 0x80 ... 00
     * 00 without buffering.
     */
    public static boolean forceDefinite = true;

    /*
     * Invoke with:
     *    Asn1Value(identifier, object)
     */
    public Asn1Value(int t, Object v) {
        // Nothing checks that the content type fits the identifier; encode goes by the content's
        // Java type alone.
        identifier = t;
        content = v;
    }

    /*
     * Invoke with:
     *    Asn1Value(int)
     */
    public Asn1Value(int v) {
        identifier = INTEGER_ID;
        // Stored as Integer; encode writes it as a minimal two's-complement integer.
        content = new Integer(v);
    }
    /*
     * Invoke with:
     *    Asn1Value(long)
     */
    public Asn1Value(long v) {
        identifier = INTEGER_ID;
        content = new Long(v);
    }

    /*
     * Invoke with:
     *    Asn1Value(String)
     */
    public Asn1Value(String v) {
        identifier = OCTET_STRING_ID;
        content = v;
    }

    /*
     * Invoke with:
     *    Asn1Value(byte[])
     */
    public Asn1Value(byte[] v) {
        identifier = OCTET_STRING_ID;
        content = v;
    }

    /*
     * Invoke with:
     *    Asn1Value(OID)
     */
    public Asn1Value(OID v) {
        identifier = OBJECT_IDENTIFIER_ID;
        content = v;
    }

    /*
     * Invoke with:
     *    Asn1Value(Vector)
     */
    public Asn1Value(Vector v) {
        identifier = SEQUENCE_OF_ID;
        content = v;
    }

    /**
     * Constructs a new Asn1Value based on the values provided.
     * 
     *
     */
    public Asn1Value(Asn1Value[] v) {
        identifier = SEQUENCE_ID;
        content = v;
    }

    /*
     * Invoke with:
     *    Asn1Value(boolean)
     */
    public Asn1Value(boolean v) {
        identifier = BOOLEAN_ID;
        // BOOLEAN is held as Integer 0 or 1 and so goes through the integer path, giving one
        // content octet: true encodes as 01 01 01.
        content = new Integer(v? 1 : 0);
    }

    // Null Asn1Value
    public static final Asn1Value Null
        = new Asn1Value(NULL_ID, null);

    // True Asn1Value
    public static final Asn1Value True
        = new Asn1Value(BOOLEAN_ID, new Integer(1));

    // False Asn1Value
    public static final Asn1Value False
        = new Asn1Value(BOOLEAN_ID, new Integer(0));

    // Empty Sequence
    public static final Asn1Value EmptySequence
        = new Asn1Value(new Asn1Value[0]);

    // Empty Set
    public static final Asn1Value EmptySet
        = new Asn1Value(SET_ID, new Asn1Value[0]);

    // Empty String
    public static final Asn1Value EmptyString
        = new Asn1Value("");


    /*
     * There is only one Asn1Value for a Sequence or Set value.
     *
     * If you know the size of the Sequence ahead of time, then invoke
     * using arrays:
     *
     *   seq = new Asn1Value(new Asn1Value[] { e1, e2, ... });
     *
     */

    /*
     * Create an Asn1Value using the explicit tag method.
     */
    public Asn1Value explicit(int identifier, Asn1Value v) {
        // Wraps v as the single child of an array, so encode marks the result constructed and
        // nests v's full encoding, its own identifier included, inside the new identifier.
        Asn1Value constructed[] = { v };
        return new Asn1Value(identifier, constructed);
    }

    /*
     * Create an Asn1Value using the implicit tag method.
     */
    public Asn1Value implicit(int identifier, Asn1Value v) {
        // Keeps v's content under the new identifier, so only the tag changes; raw bytes attached
        // with setByteArray are not carried over, so String content re-encodes through toString
        // and the default charset.
        return new Asn1Value(identifier, v.content);
    }

    //
    // Methods to Retrieve Values
    //

    int getIdentifier() {
        return identifier;
    }

    Object getContent() {
        return content;
    }

    public int getInt() {
        // Narrows to the low 32 bits, so a Long of 4294967297 gives 1.
        return (int)getLong();
    }

    public long getLong() {
        // Decoded INTEGER, BOOLEAN and ENUMERATED values hold Long, while the int and boolean
        // constructors store Integer; other content fails the cast, and null content, as from a
        // zero-length decode, throws NullPointerException on unboxing.
        if(content instanceof Long) return ((Long)content).longValue();
        return ((Integer)content).intValue();
    }

    public String getString() {
    	return (String) content;
    }

    public Vector getVector() {
    	return (Vector) content;
    }

    public Asn1Value[] getArray() {
    	return (Asn1Value[]) content;
    }

    //
    // Printing
    //

    public void print(PrintWriter out)
  throws IOException {
        // The class index selects the bracket label, so a decoded INTEGER 5 prints as [UNIVERSAL
        // 2] 5.
        int asn1Class = identifierClass(identifier);
        String[] className = { "[UNIVERSAL ", "[APPLICATION ",
			       "[CONTEXT ", "[PRIVATE "};

        out.print(className[asn1Class]);
        out.print(identifierTag(identifier));
        out.print("] ");

        if (content == null) {
      	out.print("NULL");
      	return;
        }
        if (content instanceof Integer) {
    	out.print(((Integer)content).intValue());
    	return;
        }
        if(content instanceof Long) {
    	    out.print(((Long)content).longValue());
    	    return;
        }
        if (content instanceof String) {
    	out.print("\"" + ((String)content) + "\"");
    	return;
        }
        if (content instanceof byte[]) {
    	out.print("OCTET STRING:");
    	printHex(out, (byte[])content);
    	return;
        }
        if (content instanceof OID) {
    	((OID)content).print(out);
    	return;
        }
        // Each child is followed by a comma and space, the last one included, so two children
        // print as { a, b, }.
        if (content instanceof Vector) {
    	    Enumeration e;

    	    out.print("{ ");
    	    for (e  = ((Vector)content).elements();
     	           e.hasMoreElements(); ) {
	               ((Asn1Value)e.nextElement()).print(out);
     	           out.print(", ");
    	    }
    	    out.print("}");
    	    return;
        }
        if (content instanceof Asn1Value[]) {
    	Asn1Value e[] = (Asn1Value[])content;

    	out.print("{ ");
    	for (int i = 0; i < e.length; i++) {
	    e[i].print(out);
	    out.print(", ");
    	}
    	out.print("}");
    	return;
        }
        // Content types that encode rejects end up here instead of throwing.
        out.print("<UNKNOWN>");
        return;
    }

    // the text that print writes
    public String toString() {
        // StringWriter does not throw IOException, so the empty catch only satisfies print's
        // declared signature.
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        try {
            print(out);
        } catch (IOException ex) { }
        out.flush();
        return text.toString();
    }

    //
    // Encoding
    //

    /**
     * Encode an integer using seven bit values. The high order bit
     * indicates there is at least one more octet of value.
     */
    public static void encodeTagInteger(OutputStream out, int v) throws IOException {
        // a 32-bit value needs at most five seven-bit octets
        byte [] h = new byte[5];
        // Collects seven-bit groups least significant first; a non-negative v reaches zero within
        // five rounds. For 0 nothing is collected and h[0] stays 0, so a single 0x00 is written.
        int i = 0;
      
        while(v != 0) {
            h[i++] = (byte)(v & 0x7f);
            v >>= 7;
        }

        // High groups go out first with the continuation bit 0x80 and the lowest group goes last
        // without it. Example: 200 splits into groups 72 and 1 and is written as 0x81 0x48.
        for (int j = i - 1; j > 0; j--)
					out.write(h[j] | 0x80);

        out.write(h[0]);
    }

    public static void encodeLength(OutputStream out, int length)
  throws IOException {
        // Long form: 0x80 plus the number of length octets, then those octets big-endian. Example:
        // 300 is written as 0x82 0x01 0x2C.
        if (length >= 128) {
    	byte octets[] = new byte[4];
    	byte n = 0;
      
    	// Octets are gathered low first so that n ends up as their count, at most four for an int.
    	while (length != 0) {
	    octets[n] = (byte)(length & 0xff);
	    length >>= 8;
	    n++;
  	}
      
    	out.write(0x80 | n);
      
    	for (int i = n - 1; i >= 0; i--) {
	    out.write(octets[i]);
    	}
      
    	return;
        }
      
        // Short form: lengths 0-127 fit in a single octet.
        out.write(length);
        return;
    }
  
    public void encodeIdentifier(OutputStream out, boolean constructed)
  throws IOException {
        int c = identifierClass(identifier);
        int t = identifierTag(identifier);
        // Builds the first octet with the class in bits 7-6 and, for constructed content, 0x20,
        // which is CONSTRUCTED_MASK shifted from bit 28 down to bit 5; write keeps only the low
        // eight bits of the sign-extended result.
        byte mask = (byte)((c << 6) |
			   (constructed ? CONSTRUCTED_MASK >> 23 : 0));
        // Tags 0-30 fit in the low five bits; 31 and above are written as 0x1f followed by the tag
        // in base-128.
        if (t <= 30) {
    	out.write(mask | t);
    	return;
        }

        out.write(mask | 0x1f);
        encodeTagInteger(out, t);
        return;
    }

    public void encode(OutputStream out)
  throws IOException {
        // The constructed bit comes from the content type, not from the identifier's own
        // constructed flag.
        boolean constructed
    	= content instanceof Vector || content instanceof Asn1Value[];
      
        encodeIdentifier(out, constructed);
        if (content instanceof Integer) {
    		encodeContent(out, getInt());
        } else if(content instanceof Long) {
    		encodeContent(out, getLong());
        	}
        else if (content instanceof String) {
    		// Uses the raw bytes from a decode when they are present, so a decoded OCTET STRING
    		// re-encodes byte for byte.
    		encodeContent(out, getByteArray());
        } else if (content instanceof byte[]) {
    		encodeContent(out, (byte[])content);
        } else if (content instanceof OID) {
    		encodeContent(out, (OID)content);
        } else if (content instanceof Vector) {
    		encodeContent(out, getVector());
        } else if (content instanceof Asn1Value[]) {
    		encodeContent(out, getArray());
        } else if (content != null) {
    		throw new ClassCastException("invalid content class");
        } else {
    		// Null content is written as a single zero length octet, giving 05 00 for Null.
    		out.write(0);
        }
    }

    public static void encodeContent(OutputStream out, long v)
  throws IOException {
        byte h[] = new byte[8];
        int i = 0;

        // The sign fill: all ones for a negative v, zero otherwise.
        long mask = (v < 0) ? -1L : 0;

        // Keeps taking low octets until the rest is pure sign fill and the last octet's top bit
        // agrees with the sign, giving minimal two's-complement. Example: 128 yields 0x80 and then
        // 0x00, because 0x80 alone would read as negative, so it writes 02 00 80, while -1 writes
        // 01 FF.
        while (i == 0 || v != mask
	    || (h[i-1] & 0x80L) != (mask & 0x80L))
        {
    	    h[i] = (byte)(v & 0xff);
    	    v >>= 8;
    	    i++;
        }

        // There are at most eight content octets, so the length always fits the short form and is
        // written directly.
        out.write(i);
        for (int j = i - 1; j >= 0; j--)
    	    out.write(h[j]);
    }

    /**
     * Encodes a string
     *
     *
     * @param   out             The stream to write to
     * @param   v               The string to be written.
     * @exception   IOException if writing to the stream fails
     */
    public static void encodeContent(OutputStream out, String v)
    throws IOException {
        // String bytes come from the platform default charset.
        encodeContent(out, v.getBytes());
    }

    /**
     * Encodes content using the byte array provided.
     *
     * @param   out             The stream to write to
     * @param   v               The array of bytes to be written.
     * @exception   IOException if writing to the stream fails
     */
    public static void encodeContent(OutputStream out, byte[] v)
  throws IOException {
        encodeLength(out, v.length);
        out.write(v);
    }

    public static void encodeContent(OutputStream out, OID v)
    throws IOException {
        int[] n = v.getIntArray();

        if (n.length < 2) {
        	log.errorMessage(ErrorCode.COPPEZ064EoidHasLessThanTwoNumbers.getName());
        	throw new KanahaIllegalArgumentException(ErrorCode.COPPEZ064EoidHasLessThanTwoNumbers);
        }
  
        // The first two arcs share one subidentifier, 40 * first + second. Example: 1.2.840
        // encodes as 0x2A 0x86 0x48 with length 3.
        int num1 = 40 * n[0] + n[1];
        // Subidentifiers are buffered first because their total size has to be written as the
        // length before them.
        ByteArrayOutputStream numOut = new ByteArrayOutputStream();

        encodeTagInteger(numOut, num1);
        for (int i = 2; i < n.length; i++)
        {
        	encodeTagInteger(numOut, n[i]);
        }

        byte [] numbersEncoded = numOut.toByteArray();

        encodeLength(out, numbersEncoded.length);
        out.write(numbersEncoded);
    }

    public static void encodeContent(OutputStream out, Vector v)
  throws IOException {
        if (Asn1Value.forceDefinite) {
    	// Each child is encoded into its own buffer so the total length is known before any
    	// content is written; the buffers are then copied out in order.
    	Vector codes = new Vector();
    	ByteArrayOutputStream code;
    	int length = 0;
    	Enumeration e;

    	for (e  = v.elements(); e.hasMoreElements(); ) {
	    code = new ByteArrayOutputStream();
	    ((Asn1Value)e.nextElement()).encode(code);
	    codes.addElement(code);
	    length += code.size();
    	}

    	encodeLength(out, length);

    	for (e  = codes.elements(); e.hasMoreElements(); ) {
	    code = (ByteArrayOutputStream)e.nextElement();
	    out.write(code.toByteArray());
    	}
    	return;
        }

        // Indefinite form: 0x80 as the length, children streamed directly, then the two zero
        // octets of end-of-contents, which decode reads back as a ZERO_ID value.
        out.write(0x80); // indefinite

        for (Enumeration e = v.elements(); e.hasMoreElements(); )
            ((Asn1Value)e.nextElement()).encode(out);

        out.write(0);
        out.write(0);
    }

    public static void encodeContent(OutputStream out, Asn1Value[] v)
  throws IOException {
        if (Asn1Value.forceDefinite) {
    	// Same scheme as the Vector form, with buffers indexed like v.
    	ByteArrayOutputStream[] codes = new ByteArrayOutputStream[v.length];
    	ByteArrayOutputStream code;
    	int length = 0;

    	for (int i = 0; i < v.length; i++) {
	    code = new ByteArrayOutputStream();
	    v[i].encode(code);
	    codes[i] = code;
	    length += code.size();
    	}

    	encodeLength(out, length);

    	for (int i = 0; i < v.length; i++) {
	    code = codes[i];
	    out.write(code.toByteArray());
    	}
    	return;
        }

        out.write(0x80); // indefinite

        for (int i = 0; i < v.length; i++)
            v[i].encode(out);

        out.write(0);
        out.write(0);
    }

    // encode the Asn1Value
    public byte[] encode() {
        // Every write lands in ByteArrayOutputStream buffers, which do not throw IOException, so
        // the catch is empty; runtime exceptions such as the ClassCastException for unsupported
        // content still escape.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            encode(out);
        } catch (IOException ex) { }
        return out.toByteArray();
    }

    //
    // Printing
    //

    public static void printHex(PrintWriter out, byte[] v, int max) {
        String hex = "0123456789ABCDEF";
        for (int i = 0; i < v.length && i < max; i++) {
            int c = v[i];
            // Adds 256 to negative bytes to get 0-255, so -1 becomes 255 and prints FF; max caps
            // how many bytes are printed.
            if(c < 0) c += 256;
            int n1 = c & 0xf;
            int n0 = c >> 4;
            out.print(hex.substring(n0, n0 + 1));
            out.print(hex.substring(n1, n1 + 1));
        }
    }

    public static void printHex(PrintWriter out, byte[] v) {
        printHex(out, v, v.length);
    }

    public void printHex(PrintWriter out) {
        // Prints the full BER encoding in hex, identifier and length included, not just the
        // content.
        printHex(out, encode());
    }

    public void printHex(OutputStream out) {
        PrintWriter w = new PrintWriter(out);
        printHex(w);
        // Closing the PrintWriter flushes it and also closes out, so the stream cannot be written
        // afterward.
        w.close();
    }

    //
    // Decoding
    //

    /*
     * Limit the stream by the length
     * specification.  A length of -1 means read until EOF.
     *
     */

    public static Asn1Value decode(InputStream in)
    throws IOException {
        // Starts with an unlimited limit; nested decodes narrow it while they read contents.
        LimitedInputStream lin = new LimitedInputStream(in, LimitedInputStream.unlimited);

        return decode(lin);
    }

    /*
     * Do not use this, the length is managed internally.
     * A wrapper keeps a limit set from the parent Asn1Value decode and
     * will return after the decode value read that limit.
     */
    public static Asn1Value decode(LimitedInputStream in)
    throws IOException {
        // Expects in.limit to cover this whole value; each byte read through in counts against
        // that limit.
        int id = decodeIdentifier(in);
        int length;

        if (!identifierConstructed(id)) {
    	    length = decodeLength(in);
    	    // Zero-length content yields null content except for OCTET STRING, which keeps an
    	    // empty String. The two zero octets of end-of-contents arrive here as identifier 0
    	    // with null content.
    	    if (length == 0 && id != OCTET_STRING_ID) {
    	        return new Asn1Value(id, null);
    	    }

    	    // All three are read as signed big-endian integers into a Long, so a BOOLEAN with
    	    // content 01 decodes to 1.
    	    if (id == INTEGER_ID
    	    		|| id == BOOLEAN_ID
    	    		|| id == ENUMERATED_ID)
    	    {
    	        return new Asn1Value(id, new Long(decodeLong(in, length)));
    	    }	
    	    else if (id == OBJECT_IDENTIFIER_ID) {
    	    	return new Asn1Value(id, decodeOID(in, length));
    	    }

    	    // Other primitive tags keep their raw bytes; OCTET STRING also gets a String built
    	    // with the platform default charset, with the raw bytes attached for exact
    	    // re-encoding.
    	    byte[] a = decodeOctets(in, length);
    	    if(id == OCTET_STRING_ID)
    	    {
    	        Asn1Value asn1ValueDecoded = new Asn1Value(id, new String(a));
    	        asn1ValueDecoded.setByteArray(a);
    	        return asn1ValueDecoded;
    	    }
    	    return new Asn1Value(id, a);
        } else {		// encoded is constructed
    	    Asn1Value next;
    	    Vector w = new Vector();

    	    // A length of -1 marks the indefinite form, which is read until a ZERO_ID child turns
    	    // up; that terminator is not stored.
    	    length = decodeLength(in);
    	    if (length < 0) {
	        	while (true) {
	        		next = Asn1Value.decode(in);
	        		if (next.identifier == ZERO_ID) {
	        			break;
	        		}
	        		w.addElement(next);
	        	}
    	    } else {
	        	// Definite form: the parent limit is saved and replaced by this content length so
	        	// that child decodes stop at the boundary.
	        	int oldLimit = in.limit;
		
	        	in.limit = length;
		
	        	// Each child's reads count in.limit down, and the loop ends once the content is
	        	// used up.
	        	while (in.limit > 0) {
	        		next = Asn1Value.decode(in);
		
	        		w.addElement(next);
	        	}
		
	        	// Content bytes were counted against the temporary limit rather than the saved
	        	// one, so they are subtracted here; the header bytes were already counted.
	        	// Example: a parent limit of 10 with 4 content bytes leaves 6, while an unlimited
	        	// parent of -1 stays negative and so stays unlimited.
	        	in.limit = oldLimit - length;
    	    }
    	    // Constructed values always come back with Vector content, under the decoded
    	    // identifier with its constructed bit set.
    	    return new Asn1Value(id, w);
        }
    }

    public static byte[] decodeOctets(LimitedInputStream in, int length)
    throws IOException {
        // Rejects a negative length, or one beyond a bounded limit, before allocating anything.
        if (length < 0 || (in.limit >= 0 && length > in.limit)) {
    	    throw new EOFException("Asn1Value: decode: " +
				   "EOF in primitive value");
        }
        // read in chunks so the buffer only grows with data actually present
        int chunkSize = Math.min(length, 4096);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            // LimitedInputStream overrides only the single-byte read, so InputStream's default
            // bulk read calls it byte by byte and the limit stays counted; a short read simply
            // loops again.
            int readLength = in.read(chunk, 0, Math.min(remaining, chunk.length));
            // A read of 0 or -1 while bytes are still owed means the stream ended early.
            if (readLength <= 0) {
    	        throw new EOFException("Asn1Value: decode: " +
				       "EOF in primitive value");
            }
            buf.write(chunk, 0, readLength);
            remaining -= readLength;
        }
        // A zero length skips the loop and gives an empty array.
        return buf.toByteArray();
    }

    public static int decodeIdentifier(InputStream in)
  throws IOException {
        int id;
        int cc;
        int t;
        int r = in.read();

        if (r < 0) {
      	throw new EOFException("Asn1Value: decode: EOF in identifier");
        }
        // The top three bits, class and constructed flag, move as a unit to bit 28 and up,
        // matching the packed layout; octet 0x30 becomes tag 16 with the constructed bit set.
        cc = r >> 5;
        t = r & 0x1f;
        // Tag 31 in the low bits signals a long-form tag that follows in base-128.
        if (t == 0x1f) {
    	    t = decodeTagInteger(in);
        }
        id = (cc << constructedShift) | t;
        return id;
    }
  
    static int decodeLength(InputStream in)
  throws IOException {
        int l = 0;
        int r = in.read();

        // 0x80 on its own is the indefinite form, reported as -1.
        if (r == 0x80) {	// indefinite length
    		return -1;
        }

        if (r < 0x80) {
    		return r;
        }

        // length in next r bytes
        r = r & 0x7f;
        // The length octets are read big-endian, so 0x82 0x01 0x2C gives 300.
        for (; r > 0; r--) {
    		int part = in.read();
    		if (part < 0) {
	    		throw new EOFException("Asn1Value: decode: EOF in length");
    		}
    		// Checked before the shift so that eight more bits cannot push the length past
    		// Integer.MAX_VALUE.
    		if (l > (Integer.MAX_VALUE >> 8)) {
	    		throw new IOException("Asn1Value: decode: length too large");
    		}
    		l = (l << 8) + part;
        }
    	
        return l;
    }

    public static long decodeLong(InputStream in, int length)
  throws IOException {
        long l = 0;
        int r = in.read();

        if (r < 0) {
      	throw new EOFException("Asn1Value: decode: EOF in integer");
        }
        
        // A set top bit on the first octet starts l at all ones so the value is sign-extended.
        // Example: FF 7F gives -1, then (-1 << 8) | 0x7F = -129.
        if ((r & 0x80) != 0)
            l = -1;
        
        l = (l << 8) | r;
        
        // The remaining octets are shifted in big-endian, and an EOF among them throws.
        for (int i = 1; i < length; i++) {
            r = in.read();
            if (r < 0) {
    			throw new EOFException("Asn1Value: decode: " +
				       "EOF in integer");
            }
            l = (l << 8) | r;
        }
    	
        return l;
    }

    public static OID decodeOID(LimitedInputStream in, int length)
    throws IOException {
        Vector numbers = new Vector();
        // The parent limit is swapped for the OID content length so the subidentifier loop stops
        // at its end, then restored minus that length, as in constructed decoding.
        int oldLimit = in.limit;
        in.limit = length;
        int combined = decodeTagInteger(in);
        // The first subidentifier splits into two arcs with the first capped at 2, so 42 gives 1.2
        // and 120 gives 2.40.
        int num1 = Math.min(combined / 40, 2);
        int num2 = combined - 40 * num1;
        numbers.addElement(new Integer(num1));
        numbers.addElement(new Integer(num2));
    	
        while (in.limit > 0) {
            numbers.addElement(new Integer(decodeTagInteger(in)));
        }
    	
        in.limit = oldLimit - length;
    	
        return new OID(numbers);
    }

    /**
     * Decodes an integer from a stream. 
     * 
     * 
     * @param in
     * @return an int value
     * @exception   IOException if the stream ends before the integer
     */
    public static int decodeTagInteger(InputStream in)
    throws IOException {
        int n = 0;
        while(true) {
    	    int r = in.read();
    	    // Also fires when a LimitedInputStream has reached its limit, since its read then
    	    // returns -1.
    	    if (r < 0) {
    	    	throw new EOFException("Asn1Value: decode: " +
    						   "EOF in tag integer");
    	    }
    	    // Big-endian base-128: each octet adds seven bits and a clear top bit ends the number.
    	    // Example: 0x86 0x48 gives 6*128+72 = 840.
    	    n = (n << 7) + (r & 0x7f);
    	    if ((r & 0x80) == 0) {
    	    	break;
    	    }
        }
        return n;
    }

    /**
     * Decodes an Asn1Value based on the string provided as a byte array.
     * 
     * 
     * @param in
     * @return consisting of the decoded Asn1Value
     * @exception   IOException 
     */
    public static Asn1Value decode(byte []in)
    throws IOException 
    {
        // Decodes only the first value; any bytes after it are left unread.
        return decode(new ByteArrayInputStream(in));
    }
}
