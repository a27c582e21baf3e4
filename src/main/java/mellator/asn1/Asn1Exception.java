/*
 * A checked exception type extending Exception with no state of its own; Asn1DecodeException
 * derives from it.
 */
package mellator.asn1;

public class Asn1Exception extends Exception {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Acme\n" +
    									 "5724-F75\n" +
    									 "(C) Copyright Acme  2003, 2004, 2005\n" +
    									 "All Rights Reserved\n" +
    									 "US Government Users Restricted Rights -" +
    									 "Use, duplication or \n" +
    									 "disclosure restricted by GSA ADP Schedule " +
    									 "Contract with Acme.";
    
    /**
     * Leaves the message null.
     */
    public Asn1Exception() {
    }

    public Asn1Exception(String msg) {
  super(msg);
    }
}
