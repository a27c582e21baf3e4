/*
 * Represents one SNMP variable binding, a name and value pair, and converts it to and from a
 * two-element ASN.1 sequence. SnmpPdu creates instances through the Object constructor, which
 * accepts several input shapes, and decodes received lists through decodeSequence. During
 * decoding, values with SNMP application tags are rewritten in place: IP addresses become dotted
 * strings, and counters, gauges and time ticks become Long.
 */
package mellator.snmp.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

public class Varbind {

	public static final String IBM_COPYRIGHT 
	= 
		"Licensed Materials - Property of IBM\n" +
		"5724-F75\n" +
		"(C) Copyright IBM Corp.  2003, 2004, 2005\n" +
		"All Rights Reserved\n" +
		"US Government Users Restricted Rights -" +
			"Use, duplication or \ndisclosure restricted by GSA ADP" +
			" Schedule Contract with IBM Corp.";
	

	public Asn1Value name;
	public Asn1Value value;
	
	public Varbind(Asn1Value name, Asn1Value value) {
		this.name = name;
		this.value = value;
	}
	
	private void set(Asn1Value name, Asn1Value value){
		this.name = name;
		this.value = value;
	}
	
	public Varbind(OID name, Asn1Value value) {
		this(new Asn1Value(name), value);
	}
	
	public Varbind(OID name){
		this(new Asn1Value(name));
	}
	
	/**
	 * A name alone is bound to the shared Asn1Value.Null value.
	 */
	public Varbind(Asn1Value name){
		this.name = name;
		this.value = Asn1Value.Null;
	}
	
	public Varbind(Object v) {
		// Accepts another Varbind, whose name and value objects are shared, an OID, an Asn1Value
		// array holding name then value, with extra entries ignored, or an Asn1Value name; other
		// types throw ClassCastException and a null becomes a null name.
		if (v instanceof Varbind)
			set(((Varbind)v).name, ((Varbind)v).value);
		else if (v instanceof OID)
			set(new Asn1Value((OID)v), Asn1Value.Null);
		else if (v instanceof Asn1Value[])
			set(((Asn1Value[])v)[0], ((Asn1Value[])v)[1]);
		else
			set((Asn1Value)v, Asn1Value.Null);
	}
	
	public Asn1Value[] getArray(){
		return new Asn1Value[] {
			name, value
		};
	}
	
	// --------------------------------------------------------
	// ASN.1 encoding and decoding
	//
	public Asn1Value encode(){
		return new Asn1Value(getArray());
	}
	
	/**
	 * Each element must itself be a name-value sequence; results keep the received order.
	 */
	public static Vector decodeSequence(Asn1Value varbinds){
		Vector v = varbinds.getVector();
		Vector decoded = new Vector();
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			decoded.addElement(decode((Asn1Value)e.nextElement()));
		}
		return decoded;
	}
	
	public static Varbind decode(Asn1Value varbind){
		Vector v = varbind.getVector();
		// Index 0 is the name and 1 the value; a shorter sequence throws
		// ArrayIndexOutOfBoundsException, which SnmpPdu.decode reports as a decode error.
		Asn1Value val = (Asn1Value) v.elementAt(1);
		// Converts the value in place before it is wrapped, so the Varbind holds the converted
		// content.
		decodeSNMPSyntax(val);
		return new Varbind(	(Asn1Value) v.elementAt(0),
							val
							);
	}
	
	public static void decodeSNMPSyntax(Asn1Value asn1){
		if (asn1.identifier == SMI.IP_ADDRESS_ID) {
			// Only the first four bytes are used; longer content is accepted and the rest ignored.
			if (!(asn1.content instanceof byte[])
					|| ((byte[]) asn1.content).length < 4) {
				throw new ArrayIndexOutOfBoundsException("ip address");
			}
			byte[] content = (byte[]) asn1.content;
			asn1.content 
			= 
				charStr(content, 0) + "." +
				charStr(content, 1) + "." +
				charStr(content, 2) + "." +
				charStr(content, 3);
		}
		else if (asn1.identifier == SMI.COUNTER_ID
	 	 || asn1.identifier == SMI.GAUGE_ID
	 	 || asn1.identifier == SMI.TIME_TICKS_ID){
	 	 	
	 	 	if (!(asn1.content instanceof byte[])) {
	 	 		throw new ArrayIndexOutOfBoundsException("integer content");
	 	 	}
	 	 	byte[] content = (byte[])asn1.content;
	 	 	try {
	 	 		// All content bytes are decoded as one long; on IOException the raw byte array
	 	 		// stays as the content.
	 	 		asn1.content = new Long(
	 	 							Asn1Value.decodeLong(
										new ByteArrayInputStream(content),
										content.length
	 								)
	 							);
	 	 	}
	 	 	catch (IOException e) {
	 	 	}
	 	 }
	}
	
	private static String charStr(byte [] bytes, int pos) {
		// Java bytes are signed, so negative values are shifted up by 256: byte -64 becomes 192.
		int ch = bytes[pos];
		if (ch < 0)
			ch = 256 + ch;
		return String.valueOf(ch);
	}
	
	// --------------------------------------------------------
	// Standard methods
	//
	public String toString(){
		return name.toString() + " = " + value.toString();
	}
	public void print(PrintWriter out) throws IOException {
		name.print(out);
		out.print(" = ");
		value.print(out);
	}
}
