package com.quasavio.kanaha.util.logging;

import com.quasavio.kanaha.util.exception.ErrorCode;

import java.util.logging.Logger;

/**
 * TIOLogger hands the Kanaha log output on to java.util.logging; error messages are logged with
 * the message text of their error code.
 */
public class TIOLogger {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Vendor\n" + //$NON-NLS-1$
    "5724-F75\n" + //$NON-NLS-1$
    "(C) Copyright Example Vendor  2003, 2004, 2005\n" + //$NON-NLS-1$
    "All Rights Reserved\n" + //$NON-NLS-1$
    "US Government Users Restricted Rights -Use, duplication or \n" + //$NON-NLS-1$
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    private Logger logger;

    /**
     * Private, so instances come only from getLogger.
     */
    private TIOLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * @param name the name of the logger, usually the class name
     * @return a TIOLogger writing to the java.util.logging logger of that name
     */
    public static TIOLogger getLogger(String name) {
        // java.util.logging keeps one Logger per name, so handlers added to that name elsewhere
        // also receive this output.
        return new TIOLogger(Logger.getLogger(name));
    }

    /**
     * Logs a warning.
     * 
     * @param message the text to log
     */
    public void warn(String message) {
        logger.warning(message);
    }

    /**
     * Logs the message text of an error code.
     * 
     * @param code the name of the error code
     */
    public void errorMessage(String code) {
        // Takes the code's name, not an ErrorCode, and logs the text at SEVERE with any
        // placeholders unfilled.
        logger.severe(ErrorCode.getMessage(code, null));
    }

    /**
     * Logs the message text of an error code with its parameter filled in.
     * 
     * @param code the name of the error code
     * @param parameter the message parameter
     */
    public void errorMessage(String code, String parameter) {
        // The parameter fills {0}; null shows as "null".
        logger.severe(ErrorCode.getMessage(code, new String[] { parameter }));
    }
}
