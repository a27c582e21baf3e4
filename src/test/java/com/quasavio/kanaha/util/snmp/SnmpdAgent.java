/*
 * Starts one net-snmp agent per JVM for the SNMP tests and blocks until it answers a GETNEXT, so
 * that tests run only against a live agent.
 */
package com.quasavio.kanaha.util.snmp;

import java.io.File;

/**
 * Starts the net-snmp agent with src/test/resources/snmpd.conf on udp:127.0.0.1:161 once per test
 * run, waits until it answers, and stops it when the run ends.
 */
public class SnmpdAgent {
    private static Process process;

    public static synchronized void start() throws Exception {
        // Later calls return at once; synchronized keeps two callers from starting two agents.
        if (process != null) {
            return;
        }
        File dir = new File("target/snmpd").getAbsoluteFile();
        dir.mkdirs();
        // -f keeps snmpd in the foreground as this child process, and -C skips the default config
        // files so only the given file applies.
        ProcessBuilder builder = new ProcessBuilder("snmpd", "-f", "-Lo", "-C", "-c",
                new File("src/test/resources/snmpd.conf").getAbsolutePath(), "udp:127.0.0.1:161");
        builder.environment().put("MIBS", "");
        builder.environment().put("SNMP_PERSISTENT_DIR", dir.getPath());
        builder.redirectErrorStream(true);
        builder.redirectOutput(new File(dir, "snmpd.log"));
        final Process started = builder.start();
        process = started;
        // Nothing else stops the agent, so it is killed when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        long deadline = System.currentTimeMillis() + 15000;
        // Retries at once after each failed query, and gives up if snmpd has exited or 15 seconds
        // have passed, rethrowing the last SNMPException.
        while (true) {
            if (!started.isAlive()) {
                throw new IllegalStateException("snmpd exited, see " + new File(dir, "snmpd.log"));
            }
            try {
                SNMPHelper.doStringGetNextRequest("127.0.0.1", "public", "1.3.6.1.2.1.1", 200);
                return;
            } catch (SNMPException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
            }
        }
    }
}
