package com.quasavio.kanaha.util.exception;

/**
 * KanahaApplicationException is the checked base of the Kanaha exceptions that carry an ErrorCode;
 * its message is the code's message text with the parameters filled in.
 */
public class KanahaApplicationException extends Exception {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Vendor\n" + //$NON-NLS-1$
    "5724-F75\n" + //$NON-NLS-1$
    "(C) Copyright Example Vendor  2003, 2004, 2005\n" + //$NON-NLS-1$
    "All Rights Reserved\n" + //$NON-NLS-1$
    "US Government Users Restricted Rights -Use, duplication or \n" + //$NON-NLS-1$
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    public KanahaApplicationException(ErrorCode errorCode) {
        // The String[] cast picks the array constructor; a bare null would be ambiguous between it
        // and the single-parameter one.
        this(errorCode, (String[]) null, null);
    }

    public KanahaApplicationException(ErrorCode errorCode, Throwable nestedException) {
        this(errorCode, (String[]) null, nestedException);
    }

    public KanahaApplicationException(ErrorCode errorCode, String messageParameter, Throwable nestedException) {
        // The one parameter fills {0}. A null parameter is still wrapped and shows as "null".
        this(errorCode, new String[] { messageParameter }, nestedException);
    }

    public KanahaApplicationException(ErrorCode errorCode, String[] messageParameters, Throwable nestedException) {
        // The message is built here, so an ErrorCode whose name is not in the bundle throws from
        // this constructor.
        super(ErrorCode.getMessage(errorCode.getName(), messageParameters), nestedException);
    }
}
