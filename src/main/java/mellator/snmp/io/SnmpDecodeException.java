/*
 * Checked exception thrown when received data does not have the expected SNMP message or PDU
 * structure; the message names the part that failed.
 */
package mellator.snmp.io;

public class SnmpDecodeException extends SnmpException {

	public static final String IBM_COPYRIGHT 
	= 
		"Licensed Materials - Property of IBM\n" +
		"5724-F75\n" +
		"(C) Copyright IBM Corp.  2003, 2004, 2005\n" +
		"All Rights Reserved\n" +
		"US Government Users Restricted Rights -" +
			"Use, duplication or \ndisclosure restricted by GSA ADP" +
			" Schedule Contract with IBM Corp.";
	
		
	public SnmpDecodeException(){
		super();
	}
	public SnmpDecodeException(String msg){
		super(msg);
	}
	
}
