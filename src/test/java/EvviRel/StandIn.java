/*
 * Sets up the serial side for the PlcConnection tests: two socat pty pairs, with the PlcStandIn
 * process listening on one and nothing on the other. connect() starts everything on first use and
 * hands out a connected PlcConnection. The process output is collected in output so tests can wait
 * for lines it prints. A shutdown hook stops the three processes when the JVM exits.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts a socat pty pair and the PLC stand-in (stubs/PlcStandIn.java) on it once for all tests,
 * and a second pair where nobody answers. The stand-in takes PDUs of at most 120 bytes, so that
 * records of up to 200 bytes split.
 */
final class StandIn {

    /**
     * The RXTX property lists both port paths separated by a colon. The first is served by
     * PlcStandIn and the second is left silent.
     */
    static final String PORT = System.getProperty("gnu.io.rxtx.SerialPorts").split(":")[0];
    static final String SILENT_PORT = System.getProperty("gnu.io.rxtx.SerialPorts").split(":")[1];
    static final List<String> output = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read and set only inside the synchronized start, so the processes come up once per JVM.
     */
    private static boolean started;

    static PlcConnection connect() throws Exception {
        start();
        PlcConnection plc = new PlcConnection();
        ConnectResult connected = plc.connect(PORT, eBaudrate.b19200, eSpeed.Speed187k, 0, 2, ePLCType.S7_300_400_compatibel);
        assertTrue(connected.HasConnected(), connected.Message());
        return plc;
    }

    private static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // socat links PORT to PORT plus "Device", and PlcStandIn opens the Device end, so bytes
        // written to PORT reach it.
        Path device = Path.of(PORT + "Device");
        Process socat = ptyPair(PORT, device);
        Process silent = ptyPair(SILENT_PORT, Path.of(SILENT_PORT + "Device"));
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process plc = new ProcessBuilder(java, "stubs/PlcStandIn.java", device.toString(), "--pdu", "120").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            plc.destroy();
            socat.destroy();
            silent.destroy();
        }));
        BufferedReader reader = new BufferedReader(new InputStreamReader(plc.getInputStream()));
        // Blocking on this line holds back the first connect until the process is up.
        output.add(reader.readLine()); // its first line says that it listens
        Thread lines = new Thread(() -> reader.lines().forEach(output::add));
        // A daemon thread, so the reader never keeps the JVM alive.
        lines.setDaemon(true);
        lines.start();
        started = true;
    }

    private static Process ptyPair(String port, Path device) throws Exception {
        // Stale links from an earlier run are removed first, so the wait below sees only new ones.
        // It waits at most 100 times 50 ms and returns either way.
        Files.deleteIfExists(Path.of(port));
        Files.deleteIfExists(device);
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + device).inheritIO().start();
        for (int i = 0; i < 100 && !(Files.exists(device) && Files.exists(Path.of(port))); i++) {
            Thread.sleep(50);
        }
        return socat;
    }
}
