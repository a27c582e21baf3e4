package com.quasavio.kanaha.util.snmp;

import java.net.InetAddress;

import mellator.asn1.Asn1Value;
import mellator.snmp.io.SMI;
import mellator.snmp.io.Varbind;

/**
 * This class wraps Asn1Values along with the OID to be used in SNMPRequests like the SNMPHelper methods doSetRequest, doGetRequest.<br>
 *  
 * 
 */
public class SNMPValue {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Vendor\n" + //$NON-NLS-1$
    "5724-F75\n" + //$NON-NLS-1$
    "(C) Copyright Example Vendor  2003, 2004, 2005\n" + //$NON-NLS-1$
    "All Rights Reserved\n" + //$NON-NLS-1$
    "US Government Users Restricted Rights -Use, duplication or \n" + //$NON-NLS-1$
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    private String OID;
    private Asn1Value value;
    
    /**
     * Assumes a non-null name; the library value is stored as received, not copied.
     */
    public SNMPValue(Varbind varbind) {
        setOID(varbind.name.content.toString());
        setValue(varbind.value);
    }
    
    public SNMPValue(String OID, int value) {
        setOID(OID);
        setValue(value);
    }
    public SNMPValue(String OID, String value) {
        setOID(OID);
        setValue(value);
    }
    public SNMPValue(String OID, InetAddress value) {
        setOID(OID);
        setValue(value);
    }
    public SNMPValue(String OID, byte[] value) {
        setOID(OID);
        setValue(value);
    }
    public String getOID() {
        return OID;
    }
    public void setOID(String newOID) {
        OID = newOID;
        // Every non-empty OID gets one leading dot, so OIDs returned by agents compare equal to
        // walk roots; an empty OID stays empty.
        if (OID.length() > 0 && OID.charAt(0) != '.') {
            OID =  "." + OID;  //$NON-NLS-1$
        }        
    }
    public String getStringValue() {
        // Returns null for a missing value or a NULL content rather than throwing.
        if (value == null || value.content == null) {
            return null;
        }
        return value.content.toString();
    }
    public byte[] getByteArrayValue() {
        if (value == null || value.content == null) {
            return null;
        }
        return value.getByteArray();
    }

    /**
     * Accepts only 32 bit integers
     * @param newValue the integer value to set
     */
    public void setValue(int newValue) {
        value = new Asn1Value(newValue);
    }
    public void setValue(String newValue) {
        value = new Asn1Value(newValue);
    }
    public void setValue(InetAddress newValue) {
        // Tags the raw address bytes with the SMI IP address type; a null address throws here.
        value = new Asn1Value(SMI.IP_ADDRESS_ID, newValue.getAddress());
    }    
    public void setValue(byte[] newValue) {
        value = new Asn1Value(newValue);
    }
    private void setValue(Asn1Value newValue) {
        value = newValue;
    }
    /**
     * Package-private so only the helper can place the raw value into a request varbind.
     */
    Asn1Value getValue() {
        return value;
    }
}
