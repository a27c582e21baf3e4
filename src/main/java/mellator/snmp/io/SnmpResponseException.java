/*
 * Reports an SNMP reply whose error status is not noError, keeping status and index and building a
 * readable message from them.
 */
package mellator.snmp.io;

public class SnmpResponseException extends SnmpException {

	public static final String IBM_COPYRIGHT 
	= 
		"Licensed Materials - Property of IBM\n" +
		"5724-F75\n" +
		"(C) Copyright IBM Corp.  2003, 2004, 2005\n" +
		"All Rights Reserved\n" +
		"US Government Users Restricted Rights -" +
			"Use, duplication or \ndisclosure restricted by GSA ADP" +
			" Schedule Contract with IBM Corp.";
	
		public static String[] errorName = {
			"noError",
			"tooBig", 
			"noSuchName", 
			"badValue", 
			"readOnly", 
			"genErr"
		};
		
		public int errorStatus;
		public int errorIndex;
		
	public SnmpResponseException(){
		super();
	}
	public SnmpResponseException(SnmpPdu pdu) {
		this("SNMP error in response: ", pdu.errorStatus, pdu.errorIndex);
	}
	
	/**
	 * Status 0 to 5 is shown by name and any other as a number: status 2 with index 3 gives "SNMP
	 * error in response:  noSuchName: 3", with two spaces since the prefix already ends in one.
	 */
	public SnmpResponseException(String msg, int status, int index) {
		super(msg
				+ " "
				+ ((status >= 0 && status < errorName.length)
					?errorName[status]
					:String.valueOf(status))
				+ ": "
				+ String.valueOf(index));
		errorStatus = status;
		errorIndex = index;
	}
	
}
