/*
 * Pairs a community string with a PDU as one SNMP version 1 message and converts it to and from an
 * ASN.1 sequence of version, community and PDU. SnmpConnection encodes it before sending; decode
 * checks a received sequence element by element and hands the third element to SnmpPdu.decode.
 */
package mellator.snmp.io;

import java.util.Vector;

import mellator.asn1.Asn1Value;

public class SnmpMessage {

	public static final String IBM_COPYRIGHT 
	= 
		"Licensed Materials - Property of IBM\n" +
		"5724-F75\n" +
		"(C) Copyright IBM Corp.  2003, 2004, 2005\n" +
		"All Rights Reserved\n" +
		"US Government Users Restricted Rights -" +
			"Use, duplication or \ndisclosure restricted by GSA ADP" +
			" Schedule Contract with IBM Corp.";
	

	public static final int VERSION_1 = 0;

	public String community;
	public SnmpPdu pdu;
	
	public SnmpMessage(String community, SnmpPdu pdu) {
		this.community = community;
		this.pdu = pdu;
	}

	// ---------------------------------------------------------------
	// ASN.1 encoding and decoding
	//	
	public static Asn1Value ASN1_VERSION_1
	 = new Asn1Value(VERSION_1);

	/**
	 * Produces a three-element sequence in the order decode relies on: version at index 0,
	 * community at 1, PDU at 2.
	 */
	public Asn1Value encode(){
		Asn1Value[] content = {
			ASN1_VERSION_1, new Asn1Value(community), pdu.encode()
		};
		return new Asn1Value(content);
	}
	
	public static SnmpMessage decode(Asn1Value value)
	throws SnmpDecodeException {
		
		if (value.content instanceof Vector) {
			Vector pduParts = (Vector)value.content;
			Asn1Value version;
			// Vector.elementAt past the end throws ArrayIndexOutOfBoundsException; each element is
			// checked separately so the exception names the part that is missing or of the wrong
			// type.
			try {
				version = (Asn1Value) pduParts.elementAt(0);
			}
			catch (ArrayIndexOutOfBoundsException e) {
				throw new SnmpDecodeException("version");
			}
			catch (ClassCastException e) {
				throw new SnmpDecodeException("version");
			}
			// Any version value other than 0 is rejected even if the rest is well formed.
			if (version.getInt() != VERSION_1){
				throw new SnmpDecodeException("illegal version");
			}
			
			Asn1Value community;
			try {
				community = (Asn1Value)pduParts.elementAt(1);
			}
			catch (ArrayIndexOutOfBoundsException e){
				throw new SnmpDecodeException("community");
			}
			catch (ClassCastException e){
				throw new SnmpDecodeException("community");
			}
			
			Asn1Value pdu;
			try {
				pdu = (Asn1Value)pduParts.elementAt(2);
			}
			catch (ArrayIndexOutOfBoundsException e){
				throw new SnmpDecodeException("pdu missing");
			}
			catch (ClassCastException e){
				throw new SnmpDecodeException("pdu missing");
			}
					
			// Elements beyond index 2 are ignored; errors inside the PDU surface as
			// SnmpDecodeException from SnmpPdu.decode.
			return new SnmpMessage(community.getString(), SnmpPdu.decode(pdu));

		}
		else {
			throw new SnmpDecodeException("message");
		}
		
	}

}
