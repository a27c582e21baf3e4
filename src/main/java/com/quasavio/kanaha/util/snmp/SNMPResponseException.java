package com.quasavio.kanaha.util.snmp;

import com.quasavio.kanaha.util.exception.ErrorCode;

import mellator.snmp.io.SnmpPdu;
import mellator.snmp.io.SnmpResponseException;

/**
 * SNMPResponseException indicates that the SNMP responder sent an error. 
 *
 */
public class SNMPResponseException extends SNMPException {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Vendor\n" + //$NON-NLS-1$
    "5724-F75\n" + //$NON-NLS-1$
    "(C) Copyright Example Vendor  2003, 2004, 2005\n" + //$NON-NLS-1$
    "All Rights Reserved\n" + //$NON-NLS-1$
    "US Government Users Restricted Rights -Use, duplication or \n" + //$NON-NLS-1$
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	/**
	 * Matched against the stored error code in the walk to treat noSuchName as the end of the
	 * walk.
	 */
	public static final int ERROR_NO_SUCH_NAME = SnmpPdu.NO_SUCH_NAME;
	
    private int snmpErrorCode = 0;
    private String snmpErrorName = ""; //$NON-NLS-1$

    public SNMPResponseException(SnmpResponseException nestedException) {
        // The message carries the error index and the status name looked up in the library's
        // errorName table.
        super(ErrorCode.COPPEZ071EsnmpErrorInResponse, getMessageParameters(nestedException), nestedException);

        // The SNMP error code and its name both come from errorStatus.
        snmpErrorCode = nestedException.errorStatus;
        // errorStatus is used as a direct index into the table, so a status outside it throws
        // ArrayIndexOutOfBoundsException.
        snmpErrorName = SnmpResponseException.errorName[nestedException.errorStatus]; 
    }
    /**
     * The SNMP error code of the response
     * @return the SNMP error code
     */
    public int getSNMPErrorCode() {
        return snmpErrorCode;
    }
    /**
     * 
     * @return the SNMP error code in readable format
     */
    public String getSNMPErrorName() {
        return snmpErrorName;
    }
    private static String[] getMessageParameters(SnmpResponseException nestedException) {
        String[] messageParameters = new String[2]; 
        // String concatenation turns the int index into text for the message.
        messageParameters[0] = "" + nestedException.errorIndex; //$NON-NLS-1$
        messageParameters[1] = SnmpResponseException.errorName[nestedException.errorStatus];
      
        return messageParameters;
    }
}
