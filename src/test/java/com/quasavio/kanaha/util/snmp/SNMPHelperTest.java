package com.quasavio.kanaha.util.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import mellator.asn1.Asn1Value;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of SNMPHelper against the net-snmp agent started by SnmpdAgent. */
public class SNMPHelperTest {
    /**
     * SnmpdAgent binds the agent to this loopback address.
     */
    private static final String AGENT = "127.0.0.1";
    /**
     * Scalar instances of the standard MIB-II system group; the trailing .0 names the single
     * instance of each object.
     */
    private static final String SYS_CONTACT = "1.3.6.1.2.1.1.4.0";
    private static final String SYS_NAME = "1.3.6.1.2.1.1.5.0";
    private static final String SYS_LOCATION = "1.3.6.1.2.1.1.6.0";

    @BeforeClass
    public static void startAgent() throws Exception {
        SnmpdAgent.start();
    }

    @Test
    public void getDecodesStringsNumbersAndAddresses() throws Exception {
        // The string and byte-array forms of a GET return the same octets for an OCTET STRING
        // value.
        assertEquals("Test Lab", SNMPHelper.doStringGetRequest(AGENT, "public", SYS_LOCATION));
        assertArrayEquals("Test Lab".getBytes(), SNMPHelper.doByteArrayGetRequest(AGENT, "public", SYS_LOCATION));
        // sysUpTime (TimeTicks) and ifInOctets of interface 1 (a Counter) both decode to Long
        // content.
        assertTrue(SNMPHelper.doGetRequest(AGENT, "public", "1.3.6.1.2.1.1.3.0")[0].value.content instanceof Long);
        assertTrue(SNMPHelper.doGetRequest(AGENT, "public", "1.3.6.1.2.1.2.2.1.10.1")[0].value.content instanceof Long);
        // An IpAddress value comes back from doStringGetRequest as dotted text; the row index of
        // this table is the address itself.
        assertEquals("127.0.0.1", SNMPHelper.doStringGetRequest(AGENT, "public", "1.3.6.1.2.1.4.20.1.1.127.0.0.1"));
        // toString prints a varbind as its OID tagged with ASN.1 universal tag 6, then its value
        // tagged 4 (OCTET STRING) in quotes.
        assertEquals("[UNIVERSAL 6] " + SYS_LOCATION + " = [UNIVERSAL 4] \"Test Lab\"",
                SNMPHelper.doGetRequest(AGENT, "public", SYS_LOCATION)[0].toString());
    }

    @Test
    public void setWritesOneValueAndSeveralInOneRequest() throws Exception {
        // Writes need the "private" community; reading back through "public" confirms that the
        // agent stored the value.
        SNMPHelper.doSetRequest(AGENT, "private", new SNMPValue(SYS_CONTACT, "admin@test"));
        assertEquals("admin@test", SNMPHelper.doStringGetRequest(AGENT, "public", SYS_CONTACT));

        // Both values go in one SET request; sysName is given as a byte array and reads back as
        // the same text.
        SNMPHelper.doSetRequest(AGENT, "private", new SNMPValue[] {
            new SNMPValue(SYS_CONTACT, "ops@test"), new SNMPValue(SYS_NAME, "testhost".getBytes()) });
        assertEquals("ops@test", SNMPHelper.doStringGetRequest(AGENT, "public", SYS_CONTACT));
        assertEquals("testhost", SNMPHelper.doStringGetRequest(AGENT, "public", SYS_NAME));

        // An empty string is a legal value and reads back empty, which also leaves sysContact
        // empty for later tests.
        SNMPHelper.doSetRequest(AGENT, "private", new SNMPValue(SYS_CONTACT, ""));
        assertEquals("", SNMPHelper.doStringGetRequest(AGENT, "public", SYS_CONTACT));
    }

    @Test
    public void getNextReturnsTheFollowingObject() throws Exception {
        // GETNEXT on sysName returns the next object in the tree, sysLocation. The returned OID
        // carries a leading dot that the request lacked. The last argument differs across these
        // calls (0 and 1000) without changing the result.
        SNMPValue next = SNMPHelper.doGetNextRequest(AGENT, "public", SYS_NAME, 0);
        assertEquals("." + SYS_LOCATION, next.getOID());
        assertEquals("Test Lab", next.getStringValue());
        assertEquals("Test Lab", SNMPHelper.doStringGetNextRequest(AGENT, "public", SYS_NAME, 1000));
        assertArrayEquals("Test Lab".getBytes(), SNMPHelper.doByteArrayGetNextRequest(AGENT, "public", SYS_NAME, 0));
    }

    @Test
    public void walkReturnsOneEntryPerAddress() throws Exception {
        // Each row of this table is indexed by its own address, so every returned OID is the
        // column prefix followed by the value, and the loopback address must be among them.
        SNMPValue[] entries = SNMPHelper.doWalkRequest(AGENT, "public", "1.3.6.1.2.1.4.20.1.1");
        boolean loopback = false;
        for (int i = 0; i < entries.length; i++) {
            assertEquals(".1.3.6.1.2.1.4.20.1.1." + entries[i].getStringValue(), entries[i].getOID());
            loopback |= "127.0.0.1".equals(entries[i].getStringValue());
        }
        assertTrue(loopback);
    }

    @Test
    public void walkEndsQuietlyAtTheEndOfTheAgentsView() throws Exception {
        // The walk must stop without an exception when this community's view ends, and still
        // return the entries it found inside the subtree.
        SNMPValue[] entries = SNMPHelper.doWalkRequest(AGENT, "partial", "1.3.6.1.2.1.11");
        assertTrue(entries.length > 0);
        assertTrue(entries[entries.length - 1].getOID().startsWith(".1.3.6.1.2.1.11."));
    }

    @Test
    public void walkStaysInsideItsSubtree() throws Exception {
        // A walk over the system group must not run past it into the next group; the trailing dot
        // in the prefix check keeps sibling subtrees from passing. The "partial" community must
        // also see as many system objects as "public".
        SNMPValue[] partial = SNMPHelper.doWalkRequest(AGENT, "partial", "1.3.6.1.2.1.1");
        for (int i = 0; i < partial.length; i++) {
            assertTrue(partial[i].getOID(), partial[i].getOID().startsWith(".1.3.6.1.2.1.1."));
        }
        assertEquals(SNMPHelper.doWalkRequest(AGENT, "public", "1.3.6.1.2.1.1").length, partial.length);
    }

    @Test
    public void walkWithSearchValueReturnsOnlyTheMatch() throws Exception {
        // With a search value, only varbinds whose value matches are returned; when nothing
        // matches, the result is null, not an empty array.
        SNMPValue[] found = SNMPHelper.doWalkRequest(AGENT, "public", "1.3.6.1.2.1.1", "Test Lab");
        assertEquals(1, found.length);
        assertEquals("." + SYS_LOCATION, found[0].getOID());
        assertNull(SNMPHelper.doWalkRequest(AGENT, "public", "1.3.6.1.2.1.1", "no such value"));
    }

    @Test
    public void getInstanceFromOID() {
        // The instance is the part after the last dot; a trailing dot leaves nothing after it, so
        // the result is null.
        assertEquals("1", SNMPHelper.getInstanceFromOID("1.3.6.1.2.1.4.31.1.1.1.23.1"));
        assertNull(SNMPHelper.getInstanceFromOID("1.2."));
    }

    @Test
    public void agentErrorsGiveResponseExceptions() throws Exception {
        try {
            // The agent has no object 1.3.6.1.2.1.1.99.0, so it answers noSuchName (SNMPv1
            // error-status 2), reported under COPPEZ071EsnmpErrorInResponse.
            SNMPHelper.doGetRequest(AGENT, "public", "1.3.6.1.2.1.1.99.0");
            fail();
        } catch (SNMPResponseException e) {
            assertEquals("noSuchName", e.getSNMPErrorName());
            assertEquals(2, e.getSNMPErrorCode());
            assertTrue(e.getMessage(), e.getMessage().startsWith("COPPEZ071E"));
        }
        try {
            // Writing the integer 5 to the string object sysContact is refused with badValue
            // (status 3); the leading dot on the OID is accepted.
            SNMPHelper.doSetRequest(AGENT, "private", new SNMPValue("." + SYS_CONTACT, 5));
            fail();
        } catch (SNMPResponseException e) {
            assertEquals("badValue", e.getSNMPErrorName());
            assertEquals(3, e.getSNMPErrorCode());
        }
    }

    @Test
    public void unknownCommunityTimesOut() throws Exception {
        // The default timeout is static state shared by every SNMPHelper call, so it is saved here
        // and restored in finally. Otherwise the short value would also apply to later tests and
        // to the polling in SnmpdAgent.
        int[] saved = SNMPHelper.getDefaultTimeout();
        SNMPHelper.setDefaultTimeout(new int[] { 200, 200 });
        try {
            // Getting no answer under an unknown community must surface as the I/O error
            // COPPEZ073E, not as a response error.
            SNMPHelper.doGetRequest(AGENT, "nobody", SYS_NAME);
            fail();
        } catch (SNMPException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("COPPEZ073E"));
        } finally {
            SNMPHelper.setDefaultTimeout(saved);
        }
    }

    @Test
    public void unresolvableHostIsLoggedAndThrown() throws Exception {
        final List<String> logged = new ArrayList<String>();
        // Collects the message of every record published to the logger named after SNMPHelper.
        Handler handler = new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger logger = Logger.getLogger(SNMPHelper.class.getName());
        logger.addHandler(handler);
        try {
            // The name must not resolve. The helper must log the invalid-address error exactly
            // once and throw it with the same text, host name included.
            SNMPHelper.doGetRequest("no-such-host.invalid", "public", SYS_NAME);
            fail();
        } catch (SNMPException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("COPPEZ058E"));
            assertTrue(e.getMessage(), e.getMessage().contains("no-such-host.invalid"));
            assertEquals(1, logged.size());
            assertEquals(e.getMessage(), logged.get(0));
        } finally {
            // Detaches the handler so that log records from later tests don't reach this list.
            logger.removeHandler(handler);
        }
    }

    @Test
    public void malformedReplyGivesDecodeException() throws Exception {
        // a second agent on another loopback address answers every request with SNMP version 3
        final DatagramSocket fake = new DatagramSocket(new InetSocketAddress("127.0.0.2", 161));
        // The thread answers one request and then ends. Its reply is a well-formed BER sequence
        // but carries version 3, so the helper must report a decode error.
        new Thread() {
            public void run() {
                try {
                    DatagramPacket request = new DatagramPacket(new byte[1500], 1500);
                    fake.receive(request);
                    byte[] reply = new Asn1Value(new Asn1Value[] {
                        new Asn1Value(3), new Asn1Value("public"), Asn1Value.Null }).encode();
                    fake.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                } catch (IOException e) {
                }
            }
        }.start();
        try {
            SNMPHelper.doGetRequest("127.0.0.2", "public", SYS_NAME);
            fail();
        } catch (SNMPDecodeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("COPPEZ070E"));
        } finally {
            fake.close();
        }
    }
}
