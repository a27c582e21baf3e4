package com.quasavio.kanaha.util.exception;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * ErrorCode names one Kanaha error; its message text is kept in the ErrorMessages bundle
 * beside this class, keyed by the name.
 */
public class ErrorCode {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Vendor\n" + //$NON-NLS-1$
    "5724-F75\n" + //$NON-NLS-1$
    "(C) Copyright Example Vendor  2003, 2004, 2005\n" + //$NON-NLS-1$
    "All Rights Reserved\n" + //$NON-NLS-1$
    "US Government Users Restricted Rights -Use, duplication or \n" + //$NON-NLS-1$
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    /**
     * Must match the ErrorMessages properties file beside this class, or every message lookup
     * fails.
     */
    private static final String BUNDLE_NAME = "com.quasavio.kanaha.util.exception.ErrorMessages"; //$NON-NLS-1$

    /**
     * Each constant's name must be a key in the ErrorMessages bundle. Otherwise getString throws
     * MissingResourceException when the message is built.
     */
    public static final ErrorCode COPPEZ005EcannotCreateSNMPConnection = new ErrorCode("COPPEZ005EcannotCreateSNMPConnection"); //$NON-NLS-1$
    public static final ErrorCode COPPEZ058EinvalidIPAddress = new ErrorCode("COPPEZ058EinvalidIPAddress"); //$NON-NLS-1$
    public static final ErrorCode COPPEZ064EoidHasLessThanTwoNumbers = new ErrorCode("COPPEZ064EoidHasLessThanTwoNumbers"); //$NON-NLS-1$
    public static final ErrorCode COPPEZ070EsnmpDecodeError = new ErrorCode("COPPEZ070EsnmpDecodeError"); //$NON-NLS-1$
    public static final ErrorCode COPPEZ071EsnmpErrorInResponse = new ErrorCode("COPPEZ071EsnmpErrorInResponse"); //$NON-NLS-1$
    public static final ErrorCode COPPEZ072EsnmpGetNoResult = new ErrorCode("COPPEZ072EsnmpGetNoResult"); //$NON-NLS-1$
    public static final ErrorCode COPPEZ073EsnmpIOError = new ErrorCode("COPPEZ073EsnmpIOError"); //$NON-NLS-1$
    public static final ErrorCode COPPEZ074EsnmpSetNoResult = new ErrorCode("COPPEZ074EsnmpSetNoResult"); //$NON-NLS-1$

    private String name;

    /**
     * Private, so the only codes are the constants declared in this class.
     */
    private ErrorCode(String name) {
        this.name = name;
    }

    /**
     * @return the name of the error code, which is also the key of its message text
     */
    public String getName() {
        return name;
    }

    /**
     * Formats the message text of an error code with java.text.MessageFormat.
     * 
     * @param name the name of the error code
     * @param parameters the message parameters, may be null
     * @return the message text with the parameters filled in
     */
    public static String getMessage(String name, String[] parameters) {
        // The bundle is looked up for the default locale. An unknown name throws
        // MissingResourceException instead of giving a message.
        String text = ResourceBundle.getBundle(BUNDLE_NAME).getString(name);
        // With null parameters, placeholders such as {0} stay in the text as written. Single
        // quotes in the bundle text are MessageFormat quote marks and must be doubled to show.
        return MessageFormat.format(text, parameters);
    }
}
