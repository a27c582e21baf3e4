package com.quasavio.kanaha.util.exception;

/**
 * KanahaIllegalArgumentException is the unchecked Kanaha exception for an illegal argument; its
 * message is the code's message text.
 */
public class KanahaIllegalArgumentException extends IllegalArgumentException {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Vendor\n" + //$NON-NLS-1$
    "5724-F75\n" + //$NON-NLS-1$
    "(C) Copyright Example Vendor  2003, 2004, 2005\n" + //$NON-NLS-1$
    "All Rights Reserved\n" + //$NON-NLS-1$
    "US Government Users Restricted Rights -Use, duplication or \n" + //$NON-NLS-1$
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    public KanahaIllegalArgumentException(ErrorCode errorCode) {
        // Without parameters any placeholder stays unfilled. An unknown name throws
        // MissingResourceException from this constructor.
        super(ErrorCode.getMessage(errorCode.getName(), null));
    }
}
