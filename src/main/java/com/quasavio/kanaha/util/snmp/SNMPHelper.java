package com.quasavio.kanaha.util.snmp;

import com.quasavio.kanaha.util.exception.ErrorCode;
import com.quasavio.kanaha.util.logging.TIOLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Vector;

import mellator.asn1.OID;
import mellator.snmp.io.SnmpConnection;
import mellator.snmp.io.SnmpDecodeException;
import mellator.snmp.io.SnmpPeer;
import mellator.snmp.io.SnmpResponseException;
import mellator.snmp.io.Varbind;

/**
 * SNMPHelper is a helper class for the Kanaha snmp functionality.<br>
 * This is just a small layer on top of mellator.  
 * 
 */
public class SNMPHelper {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Vendor\n" + //$NON-NLS-1$
    "5724-F75\n" + //$NON-NLS-1$
    "(C) Copyright Example Vendor  2003, 2004, 2005\n" + //$NON-NLS-1$
    "All Rights Reserved\n" + //$NON-NLS-1$
    "US Government Users Restricted Rights -Use, duplication or \n" + //$NON-NLS-1$
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	/**
	 * Shared by all static helpers; used here only to log host addresses that cannot be resolved.
	 */
	private static TIOLogger log = TIOLogger.getLogger(SNMPHelper.class.getName());

    private static final int _5_SECONDS = 5000;
    private static final int _10_SECONDS = 10000;
    private static final int _30_SECONDS = 30000;
    
    /**
     * Default timeout in milliseconds. Be aware that the first element acts as the initial timeout, and every following element will be used as 
     * the timeout after a retry occurred.
     * The default schedule is 5 s, then 10 s, then 30 s, so one unanswered request can wait about
     * 45 s in total.
     */
    private static int[] defaultTimeout = { _5_SECONDS, _10_SECONDS, _30_SECONDS };

    /**
     * Set the default timeout to use for snmp requests.
     * 
     * @param newTimeout array of timeouts. Be aware that the first element acts as the initial timeout, and every following element will be used as 
     *                   the timeout after a retry occurred.
     */		
    public static void setDefaultTimeout(int[] newTimeout) {
        // The array is stored by reference and read on every later request, so changing its
        // elements afterwards also changes the timeouts of later requests.
        defaultTimeout = newTimeout;
    }

    /**
     * Return the default timeout used for snmp requests.
     * 
     * @return array of timeouts. Be aware that the first element acts as the initial timeout, and every following element will be used as 
     *         the timeout after a retry occurred.
     */
    public static int[] getDefaultTimeout() {
        // Returns the live array, not a copy; writing into it changes the default for every later
        // request.
        return defaultTimeout;
    }

    /**
     * Sends a SNMPValue to another SNMP agent with SNMP SET to set the value.<br>
     * A SNMPValue consists of the OID as a String and value. The value is encoded in an Asn1Value class<br>
     * 
     * @param destinationIPAddress the destination network address
     * @param snmpCommunity the community to use for snmp
     * @param valueToSet to set
     * @return the modified Varbinds (not documented)
     * @throws SNMPException if something went wrong
     * @throws SNMPResponseException if the responder sent an error
     * @throws SNMPDecodeException if something went wrong during receiving of data
     */
    public static Varbind[] doSetRequest(String destinationIPAddress, String snmpCommunity, SNMPValue valueToSet) throws SNMPException, SNMPResponseException, SNMPDecodeException {
        // Wraps the single value in a one-element array so both set variants share one request
        // path.
        SNMPValue[] values = new SNMPValue[1]; 
        values[0] = valueToSet;
        
        return doSetRequest(destinationIPAddress, snmpCommunity, values);
    }
    /**
     * Sends an array of SNMPValues to another SNMP agent with SNMP SET to set the values.<br>
     * <br>
     * A SNMPValue consists of the OID and value. The value is encoded in an Asn1Value class<br>
     * 
     * @param destinationIPAddress the destination network address
     * @param snmpCommunity the community to use for snmp
     * @param valuesToSet array of SNMPValues to be set
     * @return the modified Varbinds (not documented)
     * @throws SNMPException if something went wrong
     * @throws SNMPResponseException if the responder sent an error
     * @throws SNMPDecodeException if something went wrong during receiving of data
     */
    public static Varbind[] doSetRequest(String destinationIPAddress, String snmpCommunity, SNMPValue[] valuesToSet) throws SNMPException, SNMPResponseException, SNMPDecodeException {
        Varbind[] result = null;

        InetAddress destinationInetAddress = createInetAddress(destinationIPAddress);
        // Every request builds a fresh peer and connection, so no socket state is shared between
        // calls.
        SnmpPeer snmpPeer = new SnmpPeer(destinationIPAddress, destinationInetAddress, snmpCommunity);
        // The peer holds a reference to the shared default array, so a later setDefaultTimeout
        // affects only requests built after it.
        snmpPeer.timeout = defaultTimeout;

        SnmpConnection snmpConnection = createSNMPConnection(snmpPeer);
        
        // The finally block below closes the connection on every path, including the exceptions
        // thrown while building the request.
        try {
            // create a vector of Varbind elements to be set
            Vector request = new Vector();
    		// All values go out as one set request, so the agent sees them together; a null or
    		// empty array is not checked here.
    		for (int iValue = 0; iValue < valuesToSet.length; iValue++) {
    		    OID oid = new OID(valuesToSet[iValue].getOID());
    		    request.addElement(new Varbind(oid, valuesToSet[iValue].getValue()));    		    
    		}
    
            try {
                // The library exceptions are translated so callers see only the SNMP exception
                // types declared by this method.
                result = snmpConnection.setRequest(request);
            } catch (SnmpResponseException ex) {
                throw new SNMPResponseException(ex);
            } catch (SnmpDecodeException ex) {
                throw new SNMPDecodeException(ex);
            } catch (IOException ex) {
                throw new SNMPException(ErrorCode.COPPEZ073EsnmpIOError, ex);    		    
            }        
            
            // A null result is reported as an error, so a successful return is never null.
            if (result == null) {
                throw new SNMPException(ErrorCode.COPPEZ074EsnmpSetNoResult);
            }
        } finally {
            snmpConnection.close();
        }

        return result;
    }

    /**
     * Sends a OID to another SNMP agent with SNMP GET to get the value.<br>
     * A OID is defined as a String. 
     * <br>
     * The return value is an array of Varbind objects to be able to support multiple varbinds in one request. <br> 
     * 
     * @param destinationIPAddress the destination network address
     * @param snmpCommunity the community to use for snmp
     * @param stringOID OID to be send
     * @return the Varbinds of the responder
     * @throws SNMPException if something went wrong
     * @throws SNMPResponseException if the responder sent an error
     * @throws SNMPDecodeException if something went wrong during receiving of data
     */
    public static Varbind[] doGetRequest(String destinationIPAddress, String snmpCommunity, String stringOID) throws SNMPException, SNMPResponseException, SNMPDecodeException {
        Varbind[] result = null;

        InetAddress destinationInetAddress = createInetAddress(destinationIPAddress);
        SnmpPeer snmpPeer = new SnmpPeer(destinationIPAddress, destinationInetAddress, snmpCommunity);
        snmpPeer.timeout = defaultTimeout;

        SnmpConnection snmpConnection = createSNMPConnection(snmpPeer);
        
        try {
            // The OID is parsed inside the try block so the connection is still closed if parsing
            // fails.
            OID oid = new OID(stringOID);
    
            // create a vector holding the OID to be requested
            Vector request = new Vector();
            request.addElement(oid);
    
            try {
                result = snmpConnection.getRequest(request);
            } catch (SnmpResponseException ex) {
                throw new SNMPResponseException(ex);
            } catch (SnmpDecodeException ex) {
                throw new SNMPDecodeException(ex);
            } catch (IOException ex) {
                throw new SNMPException(ErrorCode.COPPEZ073EsnmpIOError, ex);    		    
            }        
            
            if (result == null) {
                throw new SNMPException(ErrorCode.COPPEZ072EsnmpGetNoResult);
            }    
        } finally {
            snmpConnection.close();
        }

        return result;
    }

    /**
     * Sends a OID to another SNMP agent with SNMP GET to get the value. This method expects the value to be an String.<br>
     * A OID is defined as a String. <br>
     * The return value is an String <br> 
     * 
     * @param destinationIPAddress the destination network address
     * @param snmpCommunity the community to use for snmp
     * @param stringOID OID to be send
     * @return the value of the Varbind
     * @throws SNMPException if something went wrong
     * @throws SNMPResponseException if the responder sent an error
     * @throws SNMPDecodeException if something went wrong during receiving of data
     */
    public static String doStringGetRequest(String destinationIPAddress, String snmpCommunity, String stringOID) throws SNMPException, SNMPResponseException, SNMPDecodeException {
        Varbind[] result = doGetRequest(destinationIPAddress, snmpCommunity, stringOID);

        // Only the first varbind is read; the value is turned into text with toString on its
        // content, whatever its ASN.1 type.
        return result[0].value.content.toString();
    }

    /**
     * Sends a OID to another SNMP agent with SNMP GET to get the value. This method expects the value to be an array of bytes.<br>
     * A OID is defined as a String. <br>
     * The return value is an array of bytes<br> 
     * 
     * @param destinationIPAddress the destination network address
     * @param snmpCommunity the community to use for snmp
     * @param stringOID OID to be send
     * @return the value of the Varbind
     * @throws SNMPException if something went wrong
     * @throws SNMPResponseException if the responder sent an error
     * @throws SNMPDecodeException if something went wrong during receiving of data
     */
    public static byte[] doByteArrayGetRequest(String destinationIPAddress, String snmpCommunity, String stringOID) throws SNMPException, SNMPResponseException, SNMPDecodeException {
        Varbind[] result = doGetRequest(destinationIPAddress, snmpCommunity, stringOID);

        // Only the first varbind is read; its value is returned as raw bytes.
        return result[0].value.getByteArray();
    }
 
	/**
     * Sends a OID to another SNMP agent with SNMP GETNEXT to get the next value. This method expects the value to be an String.<br>
     * A OID is defined as a String. <br>
     * The return value is an String <br> 
     * 
     * @param destinationIPAddress the destination network address
     * @param snmpCommunity the community to use for snmp
     * @param stringOID OID to be send
     * @param timeout in milliseconds, use "0" to use the default one
     * @return the value of the Varbind
     * @throws SNMPException if something went wrong
     * @throws SNMPResponseException if the responder sent an error
     * @throws SNMPDecodeException if something went wrong during receiving of data
     */
    public static String doStringGetNextRequest(String destinationIPAddress, String snmpCommunity, String stringOID, int timeout) throws SNMPException, SNMPResponseException, SNMPDecodeException {
        Varbind[] result = _doGetNextRequest(destinationIPAddress, snmpCommunity, stringOID, timeout);
        
        // Only the first varbind of the getnext response is used; its content is returned via
        // toString.
        return result[0].value.content.toString();
    }
    
	/**
     * Sends a OID to another SNMP agent with SNMP GETNEXT to get the next value. This method expects the value to be an array of bytes.<br>
     * A OID is defined as a String. <br>
     * The return value is an array of bytes<br> 
     * 
     * @param destinationIPAddress the destination network address
     * @param snmpCommunity the community to use for snmp
     * @param stringOID OID to be send
     * @param timeout in milliseconds, use "0" to use the default one
     * @return the value of the Varbind
     * @throws SNMPException if something went wrong
     * @throws SNMPResponseException if the responder sent an error
     * @throws SNMPDecodeException if something went wrong during receiving of data
     */
    public static byte[] doByteArrayGetNextRequest(String destinationIPAddress, String snmpCommunity, String stringOID, int timeout) throws SNMPException, SNMPResponseException, SNMPDecodeException {
        Varbind[] result = _doGetNextRequest(destinationIPAddress, snmpCommunity, stringOID, timeout);
        
        return result[0].value.getByteArray();
    }
    
	/**
     * Sends a OID to another SNMP agent with SNMP GETNEXT to get the next value.<br>
     * A OID is defined as a String. <br>
     * The return value is a SNMPValue holding the OID and value of the next entry<br> 
     * 
     * @param destinationIPAddress the destination network address
     * @param snmpCommunity the community to use for snmp
     * @param stringOID OID to be send
     * @param timeout in milliseconds, use "0" to use the default one
     * @return the OID and value of the Varbind
     * @throws SNMPException if something went wrong
     * @throws SNMPResponseException if the responder sent an error
     * @throws SNMPDecodeException if something went wrong during receiving of data
     */
    public static SNMPValue doGetNextRequest(String destinationIPAddress, String snmpCommunity, String stringOID, int timeout) throws SNMPException, SNMPResponseException, SNMPDecodeException {
        // Keeps the OID the agent returned, which is the lexically next OID after the one
        // requested, not the requested one.
        Varbind[] result = _doGetNextRequest(destinationIPAddress, snmpCommunity, stringOID, timeout);
        
        return new SNMPValue(result[0]);
    }

    /**
     * Sends a OID to another SNMP agent with SNMP GETNEXT to get the next value.<br>
     * A OID is defined as a String. <br>
     * The return value is an array of Varbind objects<br> 
     * 
     * @param destinationIPAddress the destination network address
     * @param snmpCommunity the community to use for snmp
     * @param stringOID OID to be send
     * @param timeout in milliseconds, use "0" to use the default one
     * @return the Varbinds of the responder
     * @throws SNMPException if something went wrong
     * @throws SNMPResponseException if the responder sent an error
     * @throws SNMPDecodeException if something went wrong during receiving of data
     */
    private static Varbind[] _doGetNextRequest(String destinationIPAddress, String snmpCommunity, String stringOID, int timeout) throws SNMPException, SNMPResponseException, SNMPDecodeException {
        Varbind[] result = null;

        InetAddress destinationInetAddress = createInetAddress(destinationIPAddress);
        SnmpPeer snmpPeer = new SnmpPeer(destinationIPAddress, destinationInetAddress, snmpCommunity);
        // Zero or a negative timeout falls back to the shared default schedule; a positive timeout
        // is used alone, with no retry steps.
        if (timeout <= 0) {
            snmpPeer.timeout = defaultTimeout;
        } else {
            // A one-element array gives a single wait of this length with no longer retry
            // timeouts.
            snmpPeer.timeout = new int[] { timeout };
        }

        SnmpConnection snmpConnection = createSNMPConnection(snmpPeer);
        
        try {
            OID oid = new OID(stringOID);
    
            // create a vector holding the OID to be requested
            Vector request = new Vector();
            request.addElement(oid);
    
            try {
                result = snmpConnection.getNextRequest(request);
            } catch (SnmpResponseException ex) {
                throw new SNMPResponseException(ex);
            } catch (SnmpDecodeException ex) {
                throw new SNMPDecodeException(ex);
            } catch (IOException ex) {
                throw new SNMPException(ErrorCode.COPPEZ073EsnmpIOError, ex);
            }        
    
            if (result == null) {
                throw new SNMPException(ErrorCode.COPPEZ072EsnmpGetNoResult);
            }
        } finally {
            snmpConnection.close();
        }

        return result;
    }
    /**
     * Sends a OID to another SNMP agent with SNMP WALK to traverse the subtree specified by the OID 
     * and return an array of SNMPValues.<br>
     * A OID is defined as a String. <br>
     * The return value is an array of SNMPValue<br> 
     * 
     * @param destinationIPAddress the destination network address
     * @param snmpCommunity the community to use for snmp
     * @param stringOID OID of the subtree to be traversed
     * @return an array of SNMPValues
     * @throws SNMPException if something went wrong
     * @throws SNMPResponseException if the responder sent an error
     * @throws SNMPDecodeException if something went wrong during receiving of data
     */
    public static SNMPValue[] doWalkRequest(String destinationIPAddress, String snmpCommunity, String stringOID) throws SNMPException, SNMPResponseException, SNMPDecodeException {
        // A null search value collects every entry in the subtree.
        return doWalkRequest(destinationIPAddress, snmpCommunity, stringOID, null);
    }

    /**
     * Sends a OID to another SNMP agent with SNMP WALK to traverse the subtree specified by the OID
     * and return an array of SNMPValues.<br>
     * A OID is defined as a String. <br>
     * The return value is an array of SNMPValue<br>
     *
     * @param destinationIPAddress the destination network address
     * @param snmpCommunity the community to use for snmp
     * @param stringOID OID of the subtree to be traversed
     * @param searchForValue if this is not null the walk stops at the first entry whose value matches (for example MAC address)
     *                       and only that entry is returned
     *                       <OID>.<value> i.e. 1.3.6.1.2.1.17.4.3.1.1.0.10.180.20.40.0.2.181.189.206.15
     * @return an array of SNMPValues, or null if nothing was found
     * @throws SNMPException if something went wrong
     * @throws SNMPResponseException if the responder sent an error
     * @throws SNMPDecodeException if something went wrong during receiving of data
     */
    public static SNMPValue[] doWalkRequest(String destinationIPAddress, String snmpCommunity, String stringOID, String searchForValue) throws SNMPException, SNMPResponseException, SNMPDecodeException {
        // Results are kept in walk order; with a search value only the matching entry is kept.
        ArrayList snmpResultList = new ArrayList();
        SNMPValue snmpResult = null;
        String currentOID = null;
        String newOID = null;
        boolean isDone = false;

        InetAddress destinationInetAddress = createInetAddress(destinationIPAddress);
        SnmpPeer snmpPeer = new SnmpPeer(destinationIPAddress, destinationInetAddress, snmpCommunity);
        snmpPeer.timeout = defaultTimeout;

        SnmpConnection snmpConnection = createSNMPConnection(snmpPeer);
        
        try {        
            // Do a walk, using a getnext request through the subtree. 
            // Note that stringOID should not be changed, as it is used for the subtree check below. 
            if (stringOID.charAt(0) != '.') {
                stringOID = "." + stringOID; //$NON-NLS-1$
            }
            currentOID = stringOID;
            do {
                OID oid = new OID(currentOID);
    
                // create a vector holding the OID to be requested
                Vector request = new Vector();
                request.addElement(oid);
    
                Varbind[] result = null;
                try {
                    result = snmpConnection.getNextRequest(request);
                } catch (SnmpResponseException ex) {
                    // noSuchName ends the walk quietly because result stays null; any other agent
                    // error is thrown.
                    SNMPResponseException snmpEx = new SNMPResponseException(ex);
                    // The code compared is the one SNMPResponseException stores from the
                    // response's error status.
                    if (snmpEx.getSNMPErrorCode() != SNMPResponseException.ERROR_NO_SUCH_NAME) {
                        throw snmpEx;
                    }
                } catch (SnmpDecodeException ex) {
                    throw new SNMPDecodeException(ex);
                } catch (IOException ex) {
                    throw new SNMPException(ErrorCode.COPPEZ073EsnmpIOError, ex);
                }
    
                if (result != null && result.length != 0) {
                    snmpResult = new SNMPValue(result[0]);
                    newOID = snmpResult.getOID();
                    
                    // In a 'snmp walk', we go till the next sibling, so the 
                    // newOID returned from the agent should have more levels 
                    // to it than the original, and the root portion should match the original
                    if (newOID.length() <= stringOID.length()) {
                        isDone = true;
                    } else {
                        // The root must be followed by a dot, so root .1.3.6.1.2.1.2 does not
                        // match .1.3.6.1.2.1.25...
                        newOID = newOID.substring(0, stringOID.length());
                        if (newOID.equals(stringOID) && snmpResult.getOID().charAt(stringOID.length()) == '.') {
                            if (searchForValue != null)
                            {
                                // The value is compared as text from the content's toString, so
                                // the search string has to be in that same textual form.
                                if (searchForValue.equals(snmpResult.getStringValue()))
                                {
                                    // Found a match, clear all other matches.
                                    snmpResultList = new ArrayList();
                                    isDone = true;
                                }
                            }
                            if (searchForValue == null || isDone) {
                                snmpResultList.add(snmpResult);
                            }
                            // The next getnext starts from the OID just returned, so the walk
                            // moves forward one entry per request.
                            currentOID = snmpResult.getOID();
                        } else {
                            isDone = true; // We are done if the walk has gone through all the "children"
                        }
                    }
                } else {
                    isDone = true;
                }
            } while (!isDone);
            // An empty walk returns null rather than an empty array, so callers must check for
            // null.
            if (snmpResultList.size() == 0) {
                return null;
            }        
            // The list has no type parameter, so its entries are copied one by one with a cast
            // into a typed array.
            SNMPValue[] response = new SNMPValue[snmpResultList.size()];
            for (int i = 0; i < snmpResultList.size(); i++) {
                response[i] = (SNMPValue)snmpResultList.get(i);
            }
    
            return response;
        } finally {
            snmpConnection.close();
        }
    }

    /**
     * Get the InetAddress object from a string (IP address: xxx.xxx.xxx.xxx)
     * 
     * @param ipAddress as a string
     * @return the InetAddress object
     * @throws SNMPException if we cannot transform the String into an InetAddress
     */
    private static InetAddress createInetAddress(String ipAddress) throws SNMPException {
        InetAddress inetAddress = null;
        try {
            // getByName also accepts host names and may do a DNS lookup; only a failed lookup
            // reaches the catch.
            inetAddress = InetAddress.getByName(ipAddress);
        } catch (UnknownHostException ex) {
            // The failure is logged here as well as thrown, with the bad address as its parameter.
            log.errorMessage(ErrorCode.COPPEZ058EinvalidIPAddress.getName(), ipAddress);
            throw new SNMPException(ErrorCode.COPPEZ058EinvalidIPAddress, ipAddress, ex);
        }
        
        return inetAddress;
    }

    /**
     * Creates a SNMP connection by directly calling SNMP class.<br>
     * 
     * @param snmpPeer the SnmpPeer to be connected
     * @return return the SnmpConnection object;
     * @throws SNMPException if the connection cannot be created
     */
    private static SnmpConnection createSNMPConnection(SnmpPeer snmpPeer) throws SNMPException {
        SnmpConnection snmpConnection = null;
        try {
            // Only the socket failure is wrapped; each caller must close the returned connection
            // itself.
            snmpConnection = new SnmpConnection(snmpPeer);
        } catch (SocketException ex) {
            throw new SNMPException(ErrorCode.COPPEZ005EcannotCreateSNMPConnection, ex);
        }
        return snmpConnection;
    }
    /**
     * @param OID the OID to take the instance from
     * @return the instance part of the scalar OID.  for example: passed in 1.3.6.1.2.1.4.31.1.1.1.23.1 returns 1
     */
    public static String getInstanceFromOID(String OID) {
        if (OID == null)
            return null;
        int dotAt = OID.lastIndexOf('.');
        // No dot, or a trailing dot, gives null rather than an empty string. For example
        // "1.3.6.1.2.1.4.31.1.1.1.23.1" gives "1", "5" gives null, "1.2." gives null.
        if (dotAt == -1 || dotAt == (OID.length() -1))
            return null;
        return OID.substring(dotAt +1);
    }

}
