/*
 * Collects the ASN.1 tag values for SNMP PDU types and application data types, a tree of object
 * identifier constants built from a common root, the default community string, and helpers that
 * wrap plain Java values into tagged Asn1Value objects. SnmpPdu and SnmpConnection use the PDU
 * tags as the identifier of a PDU, and Varbind compares decoded identifiers against the
 * application tags.
 */
package mellator.snmp.io;

import java.net.InetAddress;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

public class SMI {

	public static final String IBM_COPYRIGHT 
	= 
		"Licensed Materials - Property of IBM\n" +
		"5724-F75\n" +
		"(C) Copyright IBM Corp.  2003, 2004, 2005\n" +
		"All Rights Reserved\n" +
		"US Government Users Restricted Rights -" +
			"Use, duplication or \ndisclosure restricted by GSA ADP" +
			" Schedule Contract with IBM Corp.";
	

	
	/**
	 * PDU type tags are context-specific numbers 0 to 4; SnmpPdu.encode writes the chosen one as
	 * the tag of the whole PDU sequence.
	 */
	public static final int GET_REQUEST_ID
		= Asn1Value.contextId(0);
	public static final int GET_NEXT_REQUEST_ID
		= Asn1Value.contextId(1);
	public static final int GET_RESPONSE_ID
		= Asn1Value.contextId(2);
	public static final int SET_REQUEST_ID
		= Asn1Value.contextId(3);
	public static final int TRAP_ID
		= Asn1Value.contextId(4);

	/**
	 * Application-class tags for SNMP data types; Varbind.decodeSNMPSyntax checks received values
	 * against these to rewrite their content.
	 */
	public static final int IP_ADDRESS_ID
		= Asn1Value.applicationId(0);
	public static final int COUNTER_ID
		= Asn1Value.applicationId(1);
	public static final int GAUGE_ID
		= Asn1Value.applicationId(2);
	public static final int TIME_TICKS_ID
		= Asn1Value.applicationId(3);
	public static final int OPAQUE_ID
		= Asn1Value.applicationId(4);

	// -----------------------------------------------------------------
	// SMI object IDs
	//
	public static final OID org
		= new OID(1,3);
	/**
	 * Each OID below is derived from the one above it through index, so changing a parent changes
	 * every descendant.
	 */
	public static final OID dod
		= org.index(6);
	public static final OID internet
		= dod.index(1);
	public static final OID directory
		= internet.index(1);
	public static final OID mgmt
		= internet.index(2);
	public static final OID experimental
		= internet.index(3);
	
	public static final OID privateOID
		= internet.index(4);	// private is a keyword in Java :-)
	
	public static final OID enterprises
		= privateOID.index(1);

	/**
	 * Default community string that SnmpPeer starts with.
	 */
	public static final String PUBLIC
		= "public";

	/**
	 * These helpers are instance methods, so a caller needs an SMI object; counter and gauge box
	 * an int and timeTicks boxes a long under the matching tag.
	 */
	public Asn1Value counter(int value) {
		return new Asn1Value(COUNTER_ID, new Integer(value));
	}
	public Asn1Value gauge(int value){
		return new Asn1Value(GAUGE_ID, new Integer(value));
	}
	public Asn1Value timeTicks(long value){
		return new Asn1Value(TIME_TICKS_ID, new Long(value));
	}
	public Asn1Value Opaque(String value){
		return new Asn1Value(OPAQUE_ID, value);
	}
	public Asn1Value ipAddress(InetAddress address){
		// getAddress gives four bytes for IPv4 and sixteen for IPv6, while decodeSNMPSyntax reads
		// back only the first four.
		return new Asn1Value(IP_ADDRESS_ID, address.getAddress());
	}
}
