/*
 * Common checked base for this package's SNMP exceptions, so callers can catch decode and
 * error-status failures with one clause.
 */
package mellator.snmp.io;

public class SnmpException extends Exception {

	public static final String IBM_COPYRIGHT 
	= 
		"Licensed Materials - Property of IBM\n" +
		"5724-F75\n" +
		"(C) Copyright IBM Corp.  2003, 2004, 2005\n" +
		"All Rights Reserved\n" +
		"US Government Users Restricted Rights -" +
			"Use, duplication or \ndisclosure restricted by GSA ADP" +
			" Schedule Contract with IBM Corp.";
	
		
	public SnmpException(){
		super();
	}
	public SnmpException(String msg){
		super(msg);
	}
	
}
