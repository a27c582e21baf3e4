/*
 * Defines the checked exception that the SNMP helper layer throws for address, connection, I/O and
 * empty-result failures. Its constructors pass an ErrorCode, optional message parameters and an
 * optional cause straight to KanahaApplicationException, and the decode and response exceptions
 * extend it.
 */
package com.quasavio.kanaha.util.snmp;

import com.quasavio.kanaha.util.exception.ErrorCode;
import com.quasavio.kanaha.util.exception.KanahaApplicationException;

/**
 * SNMPException indicates that an error has occurred while SNMP communication. 
 *
 */
public class SNMPException extends KanahaApplicationException {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Vendor\n" + //$NON-NLS-1$
    "5724-F75\n" + //$NON-NLS-1$
    "(C) Copyright Example Vendor  2003, 2004, 2005\n" + //$NON-NLS-1$
    "All Rights Reserved\n" + //$NON-NLS-1$
    "US Government Users Restricted Rights -Use, duplication or \n" + //$NON-NLS-1$
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    /**
     * Used without a cause when a get or set request returns no Varbinds.
     */
    public SNMPException(ErrorCode errorCode) {
        super(errorCode);
    }

    public SNMPException(ErrorCode errorCode, Throwable nestedException) {
        super(errorCode, nestedException);
    }

    public SNMPException(ErrorCode errorCode, String messageParameter, Throwable nestedException) {
        super(errorCode, messageParameter, nestedException);
    }

    /**
     * SNMPResponseException passes two parameters here: the response's error index and its error
     * name.
     */
    public SNMPException(ErrorCode errorCode, String[] messageParameters, Throwable nestedException) {
        super(errorCode, messageParameters, nestedException);
    }
}
