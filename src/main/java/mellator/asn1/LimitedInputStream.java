/*
 * Wraps an InputStream and counts single-byte reads against a public limit so the ASN.1 decoder
 * can stop at content boundaries. A negative limit passes reads straight through, zero reports end
 * of stream, and a positive limit drops by one per byte; Asn1Value sets and restores the field
 * directly while nesting.
 */
package mellator.asn1;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {

    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Acme\n" +
    "5724-F75\n" +
    "(C) Copyright Acme  2003, 2004, 2005\n" +
    "All Rights Reserved\n" +
    "US Government Users Restricted Rights -" +
    "Use, duplication or \n" +
    "disclosure restricted by GSA ADP Schedule " +
    "Contract with Acme.";
    
    public static final int unlimited = -1;
    
    public int limit;
  
    InputStream in;
  
    public LimitedInputStream(InputStream in, int limit) {
        this.in = in;
        this.limit = limit;
    }
  
    // read one byte
    public int read()
  throws IOException {
        if (limit == 0) {
      		return -1;
        }
  
        if (limit < 0) {
      		return in.read();
        }
  
        limit--;
        return in.read();
    }
}
