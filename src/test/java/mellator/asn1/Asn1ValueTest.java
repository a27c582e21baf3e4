/*
 * Checks the BER encoder and decoder in Asn1Value and the OID helpers through round trips and
 * exact byte patterns. Integers, OIDs, long strings, octet streams, nested sequences in both
 * length forms and high tag numbers are each encoded, decoded and compared, and the print output
 * is checked as text. One test switches the static forceDefinite flag and sets it back to true
 * afterwards.
 */
package mellator.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.Vector;

import com.quasavio.kanaha.util.exception.KanahaIllegalArgumentException;

import org.junit.Test;

public class Asn1ValueTest {

    /**
     * Encodes to bytes and decodes them back, so a test sees only what survives the wire form.
     */
    private static Asn1Value roundTrip(Asn1Value value) throws Exception {
        return Asn1Value.decode(value.encode());
    }

    @Test
    public void integersRoundTripAtByteBoundariesAndBothSigns() throws Exception {
        // The values sit on both sides of each byte boundary, where the two's-complement encoding
        // gains or loses a byte, plus the int and long extremes.
        long[] values = { 0, 127, 128, 255, 256, 32767, 32768, -1, -128, -129, -32768, -32769,
                Integer.MAX_VALUE, Integer.MIN_VALUE, Long.MAX_VALUE, Long.MIN_VALUE };
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], roundTrip(new Asn1Value(values[i])).getLong());
        }
        // 128 has its top bit set, so it needs a leading 0x00 to stay positive: tag 2, length 2,
        // then 00 80. -128 fits in the single byte 0x80.
        assertArrayEquals(new byte[] { 2, 2, 0, (byte) 0x80 }, new Asn1Value(128).encode());
        assertArrayEquals(new byte[] { 2, 1, (byte) 0x80 }, new Asn1Value(-128).encode());
    }

    @Test
    public void oidsParseIndexEncodeAndDecode() throws Exception {
        OID oid = new OID(".1.3.6.1.2.1.1.5.0");
        byte[] code = new Asn1Value(oid).encode();
        // The first two arcs are packed as 40*1+3 = 43 = 0x2b, and seven more one-byte arcs
        // follow, giving a length of 8. The leading dot of the input is not kept by toString.
        assertArrayEquals(new byte[] { 6, 8, 0x2b, 6, 1, 2, 1, 1, 5, 0 }, code);
        assertEquals("1.3.6.1.2.1.1.5.0", Asn1Value.decode(code).content.toString());

        // 200000 is above 127, so this arc spans several base-128 bytes.
        OID enterprise = new OID("1.3.6.1.4.1").index(200000);
        assertEquals(enterprise.toString(), roundTrip(new Asn1Value(enterprise)).content.toString());
        // A string index is its length followed by its character codes ("ab" gives 2.97.98), and
        // an OID index is its length followed by its arcs. An address index is its four octets
        // with no length.
        assertEquals("1.3.2.97.98", new OID(1, 3).index("ab").toString());
        assertEquals("1.3.2.7.8", new OID(1, 3).index(new OID(7, 8)).toString());
        assertEquals("1.3.127.0.0.200", new OID(1, 3).index(InetAddress.getByName("127.0.0.200")).toString());
    }

    @Test
    public void oidOfOneNumberCannotBeEncoded() {
        try {
            // A single number can't fill the combined first two arcs, so encode throws the
            // unchecked exception with COPPEZ064E.
            new Asn1Value(new OID("5")).encode();
            fail();
        } catch (KanahaIllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("COPPEZ064E"));
        }
    }

    @Test
    public void longStringsUseLongLengths() throws Exception {
        StringBuffer text = new StringBuffer();
        while (text.length() < 200) {
            text.append("abcd");
        }
        byte[] code = new Asn1Value(text.toString()).encode();
        // 200 content bytes exceed 127, so the length takes the long form: 0x81 says one length
        // byte follows, and that byte is 200.
        assertEquals((byte) 0x81, code[1]);
        assertEquals((byte) 200, code[2]);
        Asn1Value decoded = Asn1Value.decode(code);
        assertEquals(text.toString(), decoded.getString());
        assertArrayEquals(text.toString().getBytes(), decoded.getByteArray());
    }

    @Test
    public void octetStringsWriteTheirBytesAndLeaveTheStreamOpen() throws Exception {
        byte[] binary = { (byte) 0xff, 0, (byte) 0x80 };
        File file = File.createTempFile("octets", ".ber");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The text must encode to the bytes of String.getBytes() in the platform default
            // charset.
            new Asn1Value("caf\u00e9").encode(out);
            // Both values go to the same stream, so encode must not close it. The bytes 0xff, 0x00
            // and 0x80 must survive unchanged.
            Asn1Value.decode(new Asn1Value(binary).encode()).encode(out);
        } finally {
            out.close();
        }
        InputStream in = new FileInputStream(file);
        try {
            // Each decode must consume exactly one value, so that the second call starts at the
            // second value.
            assertArrayEquals("caf\u00e9".getBytes(), Asn1Value.decode(in).getByteArray());
            assertArrayEquals(binary, Asn1Value.decode(in).getByteArray());
        } finally {
            in.close();
        }
    }

    @Test
    public void nestedSequencesDecodeInDefiniteAndIndefiniteLength() throws Exception {
        Asn1Value sequence = new Asn1Value(new Asn1Value[] {
            new Asn1Value(1),
            new Asn1Value(new Asn1Value[] { new Asn1Value("a"), Asn1Value.Null }),
            new Asn1Value(2) });
        for (int i = 0; i < 2; i++) {
            // The first pass uses definite lengths and the second uses indefinite lengths.
            Asn1Value.forceDefinite = i == 0;
            try {
                byte[] code = sequence.encode();
                // Definite: 02 01 01 (3 bytes), then the inner sequence 30 05 holding 04 01 61 and
                // 05 00 (7 bytes), then 02 01 02 (3 bytes), for 13 in all. The indefinite form
                // writes 0x80 as the length.
                assertEquals(i == 0 ? 13 : 0x80, code[1] & 0xff);
                Vector outer = Asn1Value.decode(code).getVector();
                assertEquals(3, outer.size());
                Vector inner = ((Asn1Value) outer.elementAt(1)).getVector();
                assertEquals("a", ((Asn1Value) inner.elementAt(0)).getString());
                assertEquals(Asn1Value.NULL_ID, ((Asn1Value) inner.elementAt(1)).identifier);
                assertEquals(2, ((Asn1Value) outer.elementAt(2)).getInt());
            } finally {
                // forceDefinite is static, so it is set back to true even when an assertion fails.
                Asn1Value.forceDefinite = true;
            }
        }
    }

    @Test
    public void highTagNumbersRoundTrip() throws Exception {
        // 0x9f combines the context class with the high-tag marker 0x1f. The tag 200 = 1*128+72
        // follows in base 128 as 0x81 0x48, then length 1 and the byte 7.
        byte[] code = new Asn1Value(Asn1Value.contextId(200), new byte[] { 7 }).encode();
        assertArrayEquals(new byte[] { (byte) 0x9f, (byte) 0x81, 0x48, 1, 7 }, code);
        assertEquals(Asn1Value.contextId(200), Asn1Value.decode(code).identifier);
    }

    @Test
    public void printShowsClassTagAndContent() throws Exception {
        Asn1Value sequence = new Asn1Value(new Asn1Value[] {
            new Asn1Value(5), new Asn1Value("x"), new Asn1Value(new OID(1, 3)), Asn1Value.Null });
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        // print writes each value as its class and tag number in brackets, with strings in quotes
        // and sequences in braces, each element followed by a comma. printHex writes the whole
        // encoding, tag and length included, as upper-case hex.
        sequence.print(out);
        out.print(' ');
        new Asn1Value(new byte[] { 1, (byte) 0xab }).printHex(out);
        out.flush();
        assertEquals("[UNIVERSAL 16] { [UNIVERSAL 2] 5, [UNIVERSAL 4] \"x\", [UNIVERSAL 6] 1.3, "
                + "[UNIVERSAL 5] NULL, } 040201AB", text.toString());
    }
}
