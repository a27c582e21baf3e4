/*
 * Holds one SNMP PDU: its type tag, request id, error status and index, and a list of Varbind
 * objects, and converts it to and from ASN.1. Variables added in several shapes all pass through
 * addVarbind and become Varbind instances. encode writes a sequence of request id, error status,
 * error index and the varbind sequence under the type tag, and decode reads that same order back.
 * SnmpConnection matches replies by requestId and checks errorStatus against the NO_ERROR to
 * GEN_ERR codes.
 */
package mellator.snmp.io;

import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;

public class SnmpPdu {

	public static final String IBM_COPYRIGHT 
	= 
		"Licensed Materials - Property of IBM\n" +
		"5724-F75\n" +
		"(C) Copyright IBM Corp.  2003, 2004, 2005\n" +
		"All Rights Reserved\n" +
		"US Government Users Restricted Rights -" +
			"Use, duplication or \ndisclosure restricted by GSA ADP" +
			" Schedule Contract with IBM Corp.";
	

	public static final int NO_ERROR = 0;
	public static final int TOO_BIG = 1;
	public static final int NO_SUCH_NAME = 2;
	public static final int BAD_VALUE = 3;
	public static final int READ_ONLY = 4;
	public static final int GEN_ERR = 5;

	public static final int COLD_START = 0;
	public static final int WARM_START = 1;
	public static final int LINK_DOWN = 2;
	public static final int LINK_UP = 3;
	public static final int AUTHENTICATION_FAILURE = 4;
	public static final int EGP_NEIGHBOR_LOSS = 5;
	public static final int ENTERPRISE_SPECIFIC = 6;
	
	public int id = SMI.GET_REQUEST_ID;
	public int requestId = 0;
	public int errorStatus = 0;
	public int errorIndex = 0;
	public Vector varbinds;
	
	public SnmpPdu(int id, int requestId, int errorStatus, int errorIndex, Vector varbinds){
		this.id = id;
		this.requestId = requestId;
		this.errorStatus = errorStatus;
		this.errorIndex = errorIndex;
		// Every constructor reaches this one, so the list starts non-null and a passed Vector is
		// copied entry by entry rather than shared.
		this.varbinds = new Vector();
		
		addVarbinds(varbinds);
		
	}
	public SnmpPdu(int id, int requestId, Vector varbinds){
		this(id, requestId, 0, 0, varbinds);
	}
	public SnmpPdu(int id, int requestId) {
		this(id, requestId, 0, 0, null);
	}
	/**
	 * Draws a new request id from the shared counter; the other constructors take the id from the
	 * caller.
	 */
	public SnmpPdu(int id) {
		this(id, 0);
		requestId = uniqeId();
	}
	/**
	 * Counter shared by all PDUs; the first id handed out is 1, and after Integer.MAX_VALUE the
	 * increment wraps to a negative value.
	 */
	private static int lastId = 0;
	public int uniqeId() {
		return ++lastId;
	}
	
	public void addVarbind(Object v) {
		// Null entries are dropped, so a list containing nulls yields fewer varbinds than it had
		// elements.
		if (v == null) return;
		varbinds.addElement(new Varbind(v));
	}
	
	public void addVarbinds(Object [] v){
		if (v == null) return;
		for (int i=0; i< v.length; i++)
			addVarbind(v[i]);
	}
	
	public void addVarbinds(Vector v) {
		if (v == null) return;
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			addVarbind(e.nextElement());
		}
	}
	
	public void addVarbinds(Object v){
		// A null argument matches neither test and throws ClassCastException, unlike the typed
		// overloads, which return on null.
		if (v instanceof Vector)
			addVarbinds((Vector)v);
		else if (v instanceof Object [])
			addVarbinds((Object [])v);
		else
			throw new ClassCastException("pdu varbinds");
	}
	
	// ---------------------------------------------------------
	// ASN.1 encoding and decoding
	//
	public Asn1Value encode(){
		int i;
		// Varbinds are encoded in list order, the same order decode restores.
		Asn1Value[] vb = new Asn1Value[varbinds.size()];
		for (i=0; i < vb.length; i++)
			vb[i] = ((Varbind)varbinds.elementAt(i)).encode();

		Asn1Value[] content = 
		{
			new Asn1Value(requestId), 
			new Asn1Value(errorStatus), 
			new Asn1Value(errorIndex),
			new Asn1Value(vb)
		};
		// The PDU type id becomes the tag of the sequence, so decode reads it back from
		// identifier.
		return new Asn1Value(id, content);
	}
	
	public Varbind[] getVarbindArray() {
		if (varbinds == null) 
			return null;

		Varbind[] result = new Varbind[varbinds.size()];
		varbinds.copyInto(result);
		return result;
	}
	
	public static SnmpPdu decode(Asn1Value v)
	throws SnmpDecodeException {
		
		try {
			// Expected order is request id, error status, error index, varbind sequence; the
			// ArrayIndexOutOfBoundsException that Varbind.decodeSNMPSyntax throws for malformed
			// address or counter content is also caught below as a structure error.
			if (v.content instanceof Vector) {
			Vector pduParts = (Vector)v.content;
			Asn1Value requestId = (Asn1Value)pduParts.elementAt(0);
			Asn1Value errorStatus = (Asn1Value) pduParts.elementAt(1);
			Asn1Value errorIndex = (Asn1Value) pduParts.elementAt(2);
			Asn1Value varbinds = (Asn1Value) pduParts.elementAt(3);
			
			return new SnmpPdu(v.identifier, 
							   requestId.getInt(),
							   errorStatus.getInt(),
							   errorIndex.getInt(),
							   Varbind.decodeSequence(varbinds));
		}
		else {
			throw new SnmpDecodeException("pdu content");
		}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new SnmpDecodeException("pdu structure");
		}
		catch (ClassCastException e) {
			throw new SnmpDecodeException("pdu structure");
		}

	}
}
