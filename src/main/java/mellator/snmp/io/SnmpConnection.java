/*
 * Sends SNMP messages to one peer over a UDP socket and waits for replies. A request is first
 * staged with setPacket, which wraps a PDU in a message carrying the peer's community and encodes
 * it, and is then sent. response retransmits that staged packet once per entry in the peer's
 * timeout list until a reply with the same request id arrives. getRequest, setRequest and
 * getNextRequest build a PDU from varbinds, run it through response and turn a non-zero error
 * status into SnmpResponseException.
 */
package mellator.snmp.io;

import com.quasavio.kanaha.util.logging.TIOLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import mellator.asn1.Asn1Value;

public class SnmpConnection {

	public static final String IBM_COPYRIGHT 
	= 
		"Licensed Materials - Property of IBM\n" +
		"5724-F75\n" +
		"(C) Copyright IBM Corp.  2003, 2004, 2005\n" +
		"All Rights Reserved\n" +
		"US Government Users Restricted Rights -" +
			"Use, duplication or \ndisclosure restricted by GSA ADP" +
			" Schedule Contract with IBM Corp.";
	

	private static TIOLogger log = TIOLogger.getLogger(SnmpConnection.class.getName());
	
	private DatagramSocket socket;
	protected SnmpPeer peer;
	/**
	 * Receive buffer sized to the peer's mtu and reused for every receive; a longer datagram is
	 * truncated by the socket.
	 */
	private byte[] buffer;
	/**
	 * Holds the last staged packet; send() without arguments sends it again, which response relies
	 * on for retries.
	 */
	private DatagramPacket request = null;

	public SnmpConnection(SnmpPeer peer)
	throws SocketException {
		this.peer = peer;
		// The system picks the local port, and the same socket both sends and receives, so replies
		// come back to it.
		socket = new DatagramSocket();
		buffer = new byte[peer.mtu];
	}
	
	public void setPacket( SnmpPdu pdu ){
		SnmpMessage msg = new SnmpMessage(peer.community, pdu);
		setPacket(msg.encode());
	}
	public void setPacket( Asn1Value value) {
		setPacket(value.encode());
	}
	public void setPacket( byte[] data){
		request = new DatagramPacket(data, data.length, peer.address, peer.port);
	}
	public void send() throws IOException {
		socket.send(request);
	}
	public void send( SnmpPdu pdu ) throws IOException {
		setPacket(pdu);
		send();
	}
	public void send( Asn1Value value ) throws IOException {
		setPacket(value);
		send();
	}
	public void send( byte[] data ) throws IOException {
		setPacket(data);
		send();
	}
	public void  close() {
		socket.close();
	}
	public Asn1Value receiveAsn1(int timeout)
	throws IOException {
		DatagramPacket response = new DatagramPacket(buffer,buffer.length);
		// Timeout is in milliseconds and zero waits forever; expiry throws SocketTimeoutException,
		// an InterruptedIOException that response catches.
		socket.setSoTimeout(timeout);
		socket.receive(response);
		// Only the received length is decoded, so leftover bytes from an earlier, longer datagram
		// in the shared buffer are ignored.
		ByteArrayInputStream in = new ByteArrayInputStream(response.getData(), 0, response.getLength());
		
		return Asn1Value.decode(in);
	}
	public SnmpMessage receiveMessage(int timeout)
	throws IOException, SnmpDecodeException {
		Asn1Value v = receiveAsn1(timeout);
		return SnmpMessage.decode(v);
	}
	
	/**
	 * Sends the request once for each entry in the peer's timeout list and
	 * waits that long for a response with a matching request id.
	 * A timeout on any but the last attempt is logged and the request is sent again.
	 * 
	 * @param request
	 * @return response SnmpPdu or null if no matching response was received.
	 * @throws IOException on I/O errors, or a timeout on the last attempt
	 * @throws SnmpDecodeException
	 */
	
	public SnmpPdu response(SnmpPdu request)
	throws IOException, SnmpDecodeException {

		// Encoded once before the loop, so every retry sends identical bytes with the same request
		// id.
		SnmpMessage requestMsg = new SnmpMessage(peer.community, request);
		byte[] data = requestMsg.encode().encode();
		setPacket(data);

		for (int i=0; i < peer.timeout.length; i++ ){
			send();
				
			long receiveStartTime = System.currentTimeMillis();
			
			try {
				SnmpMessage responseMsg = receiveMessage(peer.timeout[i]);
				// A reply with another request id does not end the attempt; the loop moves on and
				// sends again with the next timeout.
				if (responseMsg.pdu.requestId == request.requestId) {
					return responseMsg.pdu;
				}
			} 
			catch (InterruptedIOException ex) {
				// With the default timeouts 1000, 2000 and 2000, the first two expiries are logged
				// and retried and the third is rethrown, so a silent peer costs about five
				// seconds.
				if (i < peer.timeout.length - 1) {
					log.warn("Timeout on SNMP receive response. Timeout="
							+ peer.timeout[i]
							+ " ms, Duration="
							+ (System.currentTimeMillis() - receiveStartTime)
							+ " ms. "
							+ "Socket: Port=" 
							+ socket.getPort()
							+ ", LocalPort=" 
							+ socket.getLocalPort() );

				}
				else {
					// rethrow the final exception from the timeout loop
					throw ex;
				}
			}
		}
		// Reached only when the timeout list is empty or the last attempt received a reply with a
		// different request id.
		return null;
	}
	public Varbind[] response(int tag, Object varbinds)
	throws IOException, 
			SnmpDecodeException,
			SnmpResponseException {
		// The one-argument SnmpPdu constructor draws a fresh request id, so each call gets its own
		// id.
		SnmpPdu request = new SnmpPdu(tag);
		request.addVarbinds(varbinds);
		SnmpPdu response = response(request);
		
		if (response == null) {
			return null;
		}
		else {
			if (response.errorStatus != SnmpPdu.NO_ERROR) {
				throw new SnmpResponseException(response);
			} else {
				return response.getVarbindArray();
			}
		}
	}
	/**
	 * varbinds must be a Vector or an Object array of values Varbind(Object) accepts; any other
	 * type, including null, gives ClassCastException.
	 */
	public Varbind[] getRequest(Object varbinds) 
	throws IOException, 
			SnmpDecodeException,
			SnmpResponseException {
		return response(SMI.GET_REQUEST_ID, varbinds);
	}
	public Varbind[] setRequest(Object varbinds)
	throws IOException, 
			SnmpDecodeException,
			SnmpResponseException {
		return response(SMI.SET_REQUEST_ID, varbinds);
	}
	public Varbind[] getNextRequest(Object varbinds)
	throws IOException, 
			SnmpDecodeException,
			SnmpResponseException {
		return response(SMI.GET_NEXT_REQUEST_ID, varbinds);
	}
	
}
