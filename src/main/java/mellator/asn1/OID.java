/*
 * Holds an object identifier as an int array of arcs and builds longer identifiers from it, each
 * derived OID being a new object over a new array. Arcs come from an int array, a Vector of
 * Integers or a parsed string, and the index variants append one value, a length-prefixed string
 * or OID, or address bytes. Asn1Value encodes the array from getIntArray and decodes into the
 * Vector constructor.
 */
package mellator.asn1;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;

public class OID {

	public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Acme\n" +
   									 "5724-F75\n" +
   									 "(C) Copyright Acme  2003, 2004, 2005\n" +
   									 "All Rights Reserved\n" +
   									 "US Government Users Restricted Rights -" +
   									 "Use, duplication or \n" +
   									 "disclosure restricted by GSA ADP Schedule " +
   									 "Contract with Acme.";
	
    /**
     * This contains an Object Identifier (OID), which is a sequence of integers
     * separated by periods.
     *
     * The Asn1Value class is what resolves a OID into ASN.1 values.
     *
     * Index into an OID by using the index() method.  You can create
     * OIDs from a vector of Integers, from a string, or from an int[].
     */

    public int[] numbers;

    public OID(int[] numbers) {
        // The array is kept as given, not copied, so later changes to it show through.
        this.numbers = numbers;
    }

    private void set(Vector values) {
        numbers = new int[values.size()];

        for (int i = 0; i < values.size(); i++) {
            // Each element has to be an Integer; anything else fails the cast.
            numbers[i] = ((Integer)values.elementAt(i)).intValue();
    	}
    }

    public OID(Vector values) {
        set(values);
    }

    /*
     * Create an OID from a string.
     */
    public OID(String s) {
        Vector values = new Vector();
        // Any of space . - , : / ; separates arcs, and tokens that are not integers are dropped,
        // so "1.3.x.6" yields 1.3.6.
        StringTokenizer st = new StringTokenizer(s, " .-,:/;");
        while(st.hasMoreTokens()) {
            try {
                String token = st.nextToken();
                values.addElement(new Integer(token));
            }
            catch(NumberFormatException nfe){
            }
            
        }
        set(values);
    }
     
    public OID(int v1, int v2) {
        this.numbers = new int[] { v1, v2 };
    }

    public OID index(int v) {
        int[] nn = new int[numbers.length + 1];
        int i;
        for (i = 0; i < numbers.length; i++) {
            nn[i] = numbers[i];
    	}
        nn[numbers.length] = v;

        return new OID(nn);
    }

    public OID index(String v) {
        int[] nn = new int[numbers.length + 1 + v.length()];
        int i;

        for (i = 0; i < numbers.length; i++) {
            nn[i] = numbers[i];
        }

        // Appends the string's length and then each char's code, so "ab" added to 1.3 gives
        // 1.3.2.97.98.
        nn[numbers.length] = v.length();

        for (i = 0; i < v.length(); i++)
        {
            nn[numbers.length + 1 + i] = v.charAt(i);
        }

        return new OID(nn);
    }

    public OID index(OID v) {
        int[] nn = new int[numbers.length + 1 + v.numbers.length];
        int i;
      
        for (i = 0; i < numbers.length; i++) {
            nn[i] = numbers[i];
        }
        // The count of appended arcs comes first, as in index(String).
        nn[numbers.length] = v.numbers.length;
      
        for (i = 0; i < v.numbers.length; i++) {
            nn[numbers.length + 1 + i] = v.numbers[i];
	    }
        return new OID(nn);
    }

    public OID index(InetAddress v) {
        byte[] addr0 = v.getAddress();
        int[] addr = new int[addr0.length];

        for (int i = 0; i < addr0.length; i++) {
            // Address bytes are made unsigned, so -1 becomes 255; unlike the other index forms, no
            // length is prefixed.
            addr[i] = addr0[i];
            if (addr[i] < 0)
            {
                addr[i] += 256;
            }
        }
        return append(addr);
    }

    public OID append(int[] v) {
        int[] nn = new int[numbers.length + v.length];
        int i;
        for (i = 0; i < numbers.length; i++)
            nn[i] = numbers[i];

        for (i = 0; i < v.length; i++)
            nn[numbers.length + i] = v[i];

        return new OID(nn);
    }

    //
    // Methods to retrieve values
    //
    public static final OID zero = new OID(0, 0);
      
    public int[] getIntArray() {
        // Returns the internal array itself, so changing it changes this OID.
        return numbers;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
      
        if (numbers.length > 0) {
    	    b.append(String.valueOf(numbers[0]));
    	    for (int i = 1; i < numbers.length; i++) {
	            b.append(".");
	            b.append(String.valueOf(numbers[i]));
    	    }
    	    return b.toString();
        }
        // An OID with no arcs, as from a string with no integers, prints as a single dot.
        return ".";
    }

    //
    // Printing
    //

    public void print(PrintWriter out) throws IOException {
        out.print(toString());
    }
}
