/*
 * STAND-IN: this program stands in for an S7 CPU behind its MPI adapter, which is not here. It
 * serves its end of a pseudo-terminal pair made by socat: the serial link (STX, DLE, doubled DLE,
 * DLE ETX, XOR block check), the adapter telegrams (parameters, connect to one MPI address,
 * data with a sequence number, disconnect) and the S7 PDUs that EvviRel.PlcConnection sends.
 * It keeps real state: CPU mode (with the RUN and STOP LEDs), clock, identity and memory areas.
 *
 * Run: java stubs/PlcStandIn.java <pty path> [--mpi N] [--pdu N]
 *   --mpi  the MPI address it answers at (default 2; others are refused)
 *   --pdu  the largest PDU it accepts in the negotiation (default 240)
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PlcStandIn {

    static final int STX = 0x02, DLE = 0x10, ETX = 0x03, PROTOCOL_ID = 0x83;
    static final int RETURN_OK = 0xFF, OUT_OF_RANGE = 0x05, NO_SUCH_OBJECT = 0x0A;

    final InputStream in;
    final OutputStream out;
    final int mpi;
    final int maxPdu;
    int pdu;
    int pending = -1;
    boolean connected;
    boolean running = true;
    byte[] clock = new byte[10];
    final Map<Integer, byte[]> dataBlocks = new HashMap<>();
    final Map<Integer, byte[]> areas = new HashMap<>();

    PlcStandIn(String path, int mpi, int maxPdu) throws IOException {
        in = new FileInputStream(path);
        out = new FileOutputStream(path);
        this.mpi = mpi;
        this.maxPdu = maxPdu;
        dataBlocks.put(1, new byte[512]);
        dataBlocks.put(2, new byte[64]);
        areas.put(0x83, new byte[256]); // flags
        areas.put(0x81, new byte[128]); // inputs
        areas.put(0x82, new byte[128]); // outputs
        byte[] timers = new byte[512];
        byte[] counters = new byte[512];
        areas.put(0x1D, timers);
        areas.put(0x1F, timers);
        areas.put(0x1C, counters);
        areas.put(0x1E, counters);
    }

    public static void main(String[] args) throws IOException {
        int mpi = 2;
        int pdu = 240;
        for (int i = 1; i + 1 < args.length; i += 2) {
            if (args[i].equals("--mpi")) {
                mpi = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--pdu")) {
                pdu = Integer.parseInt(args[i + 1]);
            }
        }
        PlcStandIn plc = new PlcStandIn(args[0], mpi, pdu);
        System.out.println("PLC stand-in on " + args[0] + " at MPI address " + mpi + ", PDU up to " + pdu);
        plc.serve();
    }

    void serve() throws IOException {
        while (true) {
            if (read() != STX) {
                continue;
            }
            write(DLE);
            byte[] telegram = receive();
            byte[] answer = telegram == null ? null : handle(telegram);
            if (answer != null) {
                send(answer);
            }
        }
    }

    /** The next byte; the end of the pty (socat stopped) ends the stand-in. */
    int read() {
        int b = -1;
        try {
            b = pending >= 0 ? pending : in.read();
        } catch (IOException e) {
        }
        pending = -1;
        if (b < 0) {
            System.exit(0);
        }
        return b;
    }

    void write(int b) throws IOException {
        out.write(b);
        out.flush();
    }

    /** The bytes up to DLE ETX, DLE answered when the block check holds. */
    byte[] receive() throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int bcc = 0;
        while (true) {
            int b = read();
            bcc ^= b;
            if (b == DLE) {
                b = read();
                bcc ^= b;
                if (b == ETX) {
                    break;
                }
            }
            data.write(b);
        }
        if (read() != bcc) {
            return null;
        }
        write(DLE);
        return data.toByteArray();
    }

    /** Sends a telegram; anything but DLE after STX drops it and is read again as the next start. */
    void send(byte[] data) throws IOException {
        write(STX);
        int b = read();
        if (b != DLE) {
            pending = b;
            return;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (byte x : data) {
            frame.write(x);
            if (x == DLE) {
                frame.write(DLE);
            }
        }
        frame.write(DLE);
        frame.write(ETX);
        int bcc = 0;
        for (byte x : frame.toByteArray()) {
            bcc ^= x & 0xFF;
        }
        frame.write(bcc);
        out.write(frame.toByteArray());
        out.flush();
        read(); // the receiver's DLE
    }

    /** Adapter telegrams: protocol ID, type, body. */
    byte[] handle(byte[] t) {
        if (t.length < 2 || (t[0] & 0xFF) != PROTOCOL_ID) {
            return null;
        }
        switch (t[1]) {
            case 0x01: // parameters: local address, bus speed
                return new byte[]{(byte) PROTOCOL_ID, 0x01, 0};
            case 0x02: // connect to an MPI address
                connected = (t[2] & 0xFF) == mpi;
                return new byte[]{(byte) PROTOCOL_ID, 0x02, (byte) (connected ? 0 : 1)};
            case 0x03: // data: sequence number, S7 PDU
                if (!connected) {
                    return null;
                }
                byte[] answer = s7(Arrays.copyOfRange(t, 3, t.length));
                return concat(new byte[]{(byte) PROTOCOL_ID, 0x03, t[2]}, answer);
            case 0x05: // disconnect
                connected = false;
                return new byte[]{(byte) PROTOCOL_ID, 0x05, 0};
            default:
                return null;
        }
    }

    byte[] s7(byte[] p) {
        int paramLength = word(p, 6);
        byte[] param = Arrays.copyOfRange(p, 10, 10 + paramLength);
        byte[] data = Arrays.copyOfRange(p, 10 + paramLength, 10 + paramLength + word(p, 8));
        if (p[1] == 0x07) {
            return userData(p, param, data);
        }
        if (pdu > 0 && p.length > pdu) {
            return pdu(p, 0x03, 0x8500, new byte[]{param[0]}, new byte[0]); // wrong message size
        }
        byte[] answer;
        switch (param[0] & 0xFF) {
            case 0xF0: // setup communication
                pdu = Math.min(word(param, 6), maxPdu);
                byte[] setup = param.clone();
                setup[6] = (byte) (pdu >> 8);
                setup[7] = (byte) pdu;
                return pdu(p, 0x03, 0, setup, new byte[0]);
            case 0x04:
                answer = pdu(p, 0x03, 0, new byte[]{0x04, param[1]}, readItems(param));
                break;
            case 0x05:
                answer = pdu(p, 0x03, 0, new byte[]{0x05, param[1]}, writeItems(param, data));
                break;
            case 0x28:
                // In this stub, start switches to RUN at once and ignores the rest of the
                // parameter block, while a real S7 CPU passes through STARTUP first.
                running = true;
                answer = pdu(p, 0x03, 0, new byte[]{0x28}, new byte[0]);
                break;
            case 0x29:
                running = false;
                answer = pdu(p, 0x03, 0, new byte[]{0x29}, new byte[0]);
                break;
            default:
                answer = pdu(p, 0x03, 0x8104, new byte[]{param[0]}, new byte[0]); // not supported
        }
        return answer.length > pdu ? pdu(p, 0x03, 0x8500, new byte[]{param[0]}, new byte[0]) : answer;
    }

    /** The memory that an item addresses, or null where there is none. */
    byte[] memory(int area, int db) {
        return area == 0x84 || area == 0x85 ? dataBlocks.get(db) : areas.get(area);
    }

    byte[] readItems(byte[] param) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < param[1]; i++) {
            int s = 2 + i * 12;
            byte[] memory = memory(param[s + 8] & 0xFF, word(param, s + 6));
            int address = ((param[s + 9] & 0xFF) << 16) | word(param, s + 10);
            boolean bit = param[s + 3] == 0x01;
            int length = bit ? 1 : word(param, s + 4);
            int code = memory == null ? NO_SUCH_OBJECT : (address >> 3) + length > memory.length ? OUT_OF_RANGE : RETURN_OK;
            if (code != RETURN_OK) {
                data.write(code);
                data.writeBytes(new byte[]{0, 0, 0});
                continue;
            }
            data.writeBytes(new byte[]{(byte) RETURN_OK, (byte) (bit ? 0x03 : 0x04), (byte) ((bit ? 1 : length * 8) >> 8), (byte) (bit ? 1 : length * 8)});
            if (bit) {
                data.write((memory[address >> 3] >> (address & 7)) & 1);
            } else {
                data.write(memory, address >> 3, length);
            }
            if (length % 2 == 1 && i < param[1] - 1) {
                data.write(0);
            }
        }
        return data.toByteArray();
    }

    byte[] writeItems(byte[] param, byte[] data) {
        byte[] codes = new byte[param[1]];
        int d = 0;
        for (int i = 0; i < param[1]; i++) {
            int s = 2 + i * 12;
            byte[] memory = memory(param[s + 8] & 0xFF, word(param, s + 6));
            int address = ((param[s + 9] & 0xFF) << 16) | word(param, s + 10);
            boolean bit = param[s + 3] == 0x01;
            int length = bit ? 1 : word(data, d + 2) / 8;
            codes[i] = (byte) (memory == null ? NO_SUCH_OBJECT : (address >> 3) + length > memory.length ? OUT_OF_RANGE : RETURN_OK);
            if (codes[i] == (byte) RETURN_OK && bit) {
                int mask = 1 << (address & 7);
                memory[address >> 3] = (byte) (data[d + 4] != 0 ? memory[address >> 3] | mask : memory[address >> 3] & ~mask);
            } else if (codes[i] == (byte) RETURN_OK) {
                System.arraycopy(data, d + 4, memory, address >> 3, length);
            }
            d += 4 + length + length % 2;
        }
        return codes;
    }

    /** User data: system-state lists (group 4) and the clock (group 7). */
    byte[] userData(byte[] p, byte[] param, byte[] data) {
        int group = param[5] & 0x0F;
        int subfunction = param[6];
        byte[] answerParam = new byte[]{0, 1, 0x12, 8, 0x12, (byte) (0x80 | group), (byte) subfunction, param[7], 0, 0, 0, 0};
        if (group == 4 && subfunction == 1) {
            // Only the four list IDs in szl are answered, and the index in the request is echoed
            // back but never used to pick records. A real S7 CPU serves many more lists and
            // selects records by index.
            byte[][] records = szl(word(data, 4));
            if (records == null) {
                return pdu(p, 0x07, 0, answerParam, new byte[]{NO_SUCH_OBJECT, 0, 0, 0});
            }
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            list.writeBytes(new byte[]{data[4], data[5], data[6], data[7], 0, (byte) records[0].length, 0, (byte) records.length});
            for (byte[] record : records) {
                list.writeBytes(record);
            }
            byte[] head = new byte[]{(byte) RETURN_OK, 0x09, (byte) (list.size() >> 8), (byte) list.size()};
            return pdu(p, 0x07, 0, answerParam, concat(head, list.toByteArray()));
        }
        if (group == 7 && subfunction == 2) {
            // In this stub the clock is only stored and printed and never advances. Reading it
            // (group 7, subfunction 1) falls through to not supported below, while a real S7 CPU
            // returns its time.
            clock = Arrays.copyOfRange(data, 4, 14);
            System.out.printf("PLC clock set to %02x%02x-%02x-%02x %02x:%02x:%02x.%02x%x%n", clock[1], clock[2], clock[3],
                    clock[4], clock[5], clock[6], clock[7], clock[8], (clock[9] >> 4) & 0x0F);
            return pdu(p, 0x07, 0, answerParam, new byte[]{(byte) RETURN_OK, 0x09, 0, 0});
        }
        answerParam[10] = (byte) 0x81;
        answerParam[11] = 0x04; // not supported
        return pdu(p, 0x07, 0, answerParam, new byte[]{NO_SUCH_OBJECT, 0, 0, 0});
    }

    byte[][] szl(int id) {
        switch (id) {
            case 0x0011: // module identification: order number, module and firmware version
                return new byte[][]{
                    concat(new byte[]{0, 1}, concat(padded("6ES7 999-9SI00-0AB0", 20), new byte[]{0, 0, 0, 1, 2, 0})),
                    concat(new byte[]{0, 7}, concat(padded("", 20), new byte[]{0, 0, 'V', 3, 3, 1}))};
            case 0x001C: // component identification: system and module name
                return new byte[][]{
                    concat(new byte[]{0, 1}, padded("STAND-IN STATION", 32)),
                    concat(new byte[]{0, 2}, padded("CPU STAND-IN", 32))};
            case 0x0424: // operating mode
                byte[] mode = new byte[20];
                mode[3] = (byte) (running ? 0x08 : 0x04);
                return new byte[][]{mode};
            case 0x0019: // LEDs: identifier, on, flashing
                return new byte[][]{{0, 1, 0, 0}, {0, 2, 0, 0}, {0, 3, 0, 0},
                    {0, 4, (byte) (running ? 1 : 0), 0}, {0, 5, (byte) (running ? 0 : 1), 0}, {0, 6, 0, 0}};
            default:
                return null;
        }
    }

    byte[] pdu(byte[] request, int rosctr, int error, byte[] param, byte[] data) {
        int header = rosctr == 0x03 ? 12 : 10;
        byte[] p = new byte[header + param.length + data.length];
        p[0] = 0x32;
        p[1] = (byte) rosctr;
        p[4] = request[4];
        p[5] = request[5];
        p[6] = (byte) (param.length >> 8);
        p[7] = (byte) param.length;
        p[8] = (byte) (data.length >> 8);
        p[9] = (byte) data.length;
        if (header == 12) {
            p[10] = (byte) (error >> 8);
            p[11] = (byte) error;
        }
        System.arraycopy(param, 0, p, header, param.length);
        System.arraycopy(data, 0, p, header + param.length, data.length);
        return p;
    }

    static int word(byte[] a, int n) {
        return ((a[n] & 0xFF) << 8) | (a[n + 1] & 0xFF);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    static byte[] padded(String text, int length) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), length);
    }
}
