/*
 * Describes one SNMP agent: its address and UDP port, community, per-attempt timeouts in
 * milliseconds, and the receive buffer size SnmpConnection allocates. The public fields may be
 * changed directly after construction.
 */
package mellator.snmp.io;

import java.net.InetAddress;

public class SnmpPeer {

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
	 * An instance field, and timeout refers to this same array until replaced.
	 */
	public int [] DEFAULT_TIMEOUT 
		= new int [] { 1000, 2000, 2000 };
	public int DEFAULT_MTU = 65536;
	
	public String name = null;
	public InetAddress address = null;
	public int port = 161;
	public int[] timeout = DEFAULT_TIMEOUT;
	public int mtu = DEFAULT_MTU;
	public String community = SMI.PUBLIC;
	
	public SnmpPeer() {
	}
	
	/**
	 * mtu keeps its default; an empty timeout array makes SnmpConnection.response return null
	 * without sending.
	 */
	public SnmpPeer(String name, InetAddress address, int port, int [] timeout, String community) {
		this.name = name;
		this.address = address;
		this.port = port;
		this.timeout = timeout;
		this.community = community;
	}
	/**
	 * Port 161, the default timeouts and the default mtu are kept.
	 */
	public SnmpPeer(String name, InetAddress address, String community) {
		this.name = name;
		this.address = address;
		this.community = community;
	}
	
}
