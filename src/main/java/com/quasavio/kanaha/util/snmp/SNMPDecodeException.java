package com.quasavio.kanaha.util.snmp;

import com.quasavio.kanaha.util.exception.ErrorCode;

import mellator.snmp.io.SnmpDecodeException;

/**
 * SNMPDecodeException indicates that an error has occurred while decoding SNMP data. 
 *
 */
public class SNMPDecodeException extends SNMPException {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Vendor\n" + //$NON-NLS-1$
    "5724-F75\n" + //$NON-NLS-1$
    "(C) Copyright Example Vendor  2003, 2004, 2005\n" + //$NON-NLS-1$
    "All Rights Reserved\n" + //$NON-NLS-1$
    "US Government Users Restricted Rights -Use, duplication or \n" + //$NON-NLS-1$
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	/**
	 * Wraps the library's decode failure so callers see it as an SNMPException carrying the fixed
	 * snmp decode error code, with the original kept as the cause.
	 */
	public SNMPDecodeException(SnmpDecodeException nestedException) {
		super(ErrorCode.COPPEZ070EsnmpDecodeError, nestedException);
	}
}
