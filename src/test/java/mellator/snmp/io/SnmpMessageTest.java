/*
 * Checks that SnmpMessage and its PDU survive a full encode and decode, SMI-typed values included.
 * Malformed messages must fail with an SnmpDecodeException whose message names what was wrong.
 * Both tests pass through bytes, not just the Asn1Value tree.
 */
package mellator.snmp.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

import org.junit.Test;

public class SnmpMessageTest {

    /**
     * Builds a GetResponse with request id 42, error status NO_SUCH_NAME at index 1, and three
     * varbinds of the TimeTicks, Counter and IpAddress types.
     */
    private static SnmpPdu response() throws Exception {
        SMI smi = new SMI();
        SnmpPdu pdu = new SnmpPdu(SMI.GET_RESPONSE_ID, 42, SnmpPdu.NO_SUCH_NAME, 1, null);
        pdu.addVarbind(new Varbind(new OID("1.3.6.1.2.1.1.3.0"), smi.timeTicks(4200)));
        pdu.addVarbind(new Varbind(new OID("1.3.6.1.2.1.2.2.1.10.1"), smi.counter(300)));
        pdu.addVarbind(new Varbind(new OID("1.3.6.1.2.1.4.20.1.1.127.0.0.200"),
                smi.ipAddress(InetAddress.getByName("127.0.0.200"))));
        return pdu;
    }

    private static SnmpMessage decode(Asn1Value message) throws Exception {
        // Encoding to bytes and decoding again exercises the BER layer as well as
        // SnmpMessage.decode.
        return SnmpMessage.decode(Asn1Value.decode(message.encode()));
    }

    @Test
    public void messagesEncodeAndDecodeWithSmiValues() throws Exception {
        SnmpMessage decoded = decode(new SnmpMessage("private", response()).encode());
        assertEquals("private", decoded.community);
        assertEquals(42, decoded.pdu.requestId);
        assertEquals(SnmpPdu.NO_SUCH_NAME, decoded.pdu.errorStatus);
        assertEquals(1, decoded.pdu.errorIndex);
        Varbind[] varbinds = decoded.pdu.getVarbindArray();
        assertEquals("1.3.6.1.2.1.1.3.0", varbinds[0].name.content.toString());
        // TimeTicks and Counter values decode to Long content, and an IpAddress decodes to its
        // dotted text.
        assertEquals(new Long(4200), varbinds[0].value.content);
        assertEquals(new Long(300), varbinds[1].value.content);
        assertEquals("127.0.0.200", varbinds[2].value.content);
    }

    @Test
    public void malformedMessagesGiveDecodeExceptions() throws Exception {
        Asn1Value pdu = response().encode();
        // In order: a bare integer instead of a sequence, version 1, a sequence holding only the
        // version, and a GetResponse whose body is one integer instead of the PDU fields.
        Asn1Value[] messages = {
            new Asn1Value(5),
            new Asn1Value(new Asn1Value[] { new Asn1Value(1), new Asn1Value("public"), pdu }),
            new Asn1Value(new Asn1Value[] { new Asn1Value(0) }),
            new Asn1Value(new Asn1Value[] { new Asn1Value(0), new Asn1Value("public"),
                new Asn1Value(SMI.GET_RESPONSE_ID, new Asn1Value[] { new Asn1Value(1) }) }) };
        // Each reason is the exact exception message expected for the message at the same index.
        String[] reasons = { "message", "illegal version", "community", "pdu structure" };
        for (int i = 0; i < messages.length; i++) {
            try {
                decode(messages[i]);
                fail(reasons[i]);
            } catch (SnmpDecodeException e) {
                assertEquals(reasons[i], e.getMessage());
            }
        }
    }
}
