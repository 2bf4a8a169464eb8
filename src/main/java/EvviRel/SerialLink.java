/*
 * Carries one adapter telegram at a time over the serial port, with a handshake in both
 * directions. send and receive frame the bytes with STX, DLE doubling, DLE ETX and an XOR block
 * check, and wait for or give each DLE acknowledgement. All reads go through next, which turns
 * silence longer than the timeout into error -1025. A handshake byte or block check that does not
 * match gives -123. PlcConnection.adapter calls send and then receive for each exchange.
 */
package EvviRel;

import gnu.io.CommPortIdentifier;
import gnu.io.NativeResourceException;
import gnu.io.SerialPort;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The serial link to the MPI adapter. Each telegram, either way: the sender's STX, the receiver's
 * DLE, the bytes with each DLE doubled, DLE ETX and a block check (XOR over all of them), then the
 * receiver's DLE.
 */
final class SerialLink {

    static final int STX = 0x02;
    static final int DLE = 0x10;
    static final int ETX = 0x03;

    private SerialPort port;
    private InputStream in;
    private OutputStream out;
    private final int timeout;
    private final PlcLogger logger;

    /**
     * Opens the port with 8 data bits, 1 stop bit and odd parity.
     */
    SerialLink(String portName, int baudrate, int timeout, PlcLogger logger) throws PlcConnection.PlcError {
        this.timeout = timeout;
        this.logger = logger;
        try {
            // open waits up to timeout ms for the port; the 50 ms receive timeout lets next check
            // its own deadline between reads.
            port = (SerialPort) CommPortIdentifier.getPortIdentifier(portName).open("EvviRel", timeout);
            port.setSerialPortParams(baudrate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_ODD);
            port.enableReceiveTimeout(50);
            in = port.getInputStream();
            out = port.getOutputStream();
        } catch (LinkageError | NativeResourceException e) {
            throw new PlcConnection.PlcError(-11032, e);
        } catch (Exception e) {
            close();
            throw new PlcConnection.PlcError(-11027, e);
        }
    }

    final void close() {
        if (port != null) {
            port.close();
        }
    }

    final void send(byte[] data, int len) throws IOException, PlcConnection.PlcError {
        logger.logBytes("send", data, 0, len, LogWriter.LogLevel.Debug);
        out.write(STX);
        out.flush();
        expect(DLE);

        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (int i = 0; i < len; i++) {
            frame.write(data[i]);
            // Doubling DLE in the data means only DLE ETX can end the frame.
            if (data[i] == DLE) {
                frame.write(DLE);
            }
        }
        frame.write(DLE);
        frame.write(ETX);
        // E.g. data 01 10 is sent as 01 10 10 10 03, and the check is the XOR of those bytes,
        // 0x12.
        int bcc = 0;
        for (byte b : frame.toByteArray()) {
            bcc ^= b & 0xFF;
        }
        frame.write(bcc);
        out.write(frame.toByteArray());
        out.flush();
        expect(DLE);
    }

    final void receive(ResponseBuffer response) throws IOException, PlcConnection.PlcError {
        expect(STX);
        out.write(DLE);
        out.flush();

        int bcc = 0;
        response.length = 0;
        while (true) {
            int b = next();
            bcc ^= b;
            // After a DLE, ETX ends the frame; any other byte, such as the second DLE of a pair,
            // is stored once.
            if (b == DLE) {
                b = next();
                bcc ^= b;
                if (b == ETX) {
                    break;
                }
            }
            response.data[response.length++] = (byte) b;
        }
        // The check covers the doubled bytes and DLE ETX, the same bytes the sender XORs.
        if (next() != bcc) {
            throw new PlcConnection.PlcError(-123, null);
        }
        out.write(DLE);
        out.flush();
        logger.logBytes("receive", response.data, 0, response.length, LogWriter.LogLevel.Debug);
    }

    private void expect(int value) throws IOException, PlcConnection.PlcError {
        if (next() != value) {
            throw new PlcConnection.PlcError(-123, null);
        }
    }

    /**
     * The next byte from the port; no byte within the timeout gives -1025.
     */
    private int next() throws IOException, PlcConnection.PlcError {
        long deadline = System.currentTimeMillis() + timeout;
        // A read that yields no byte within the 50 ms receive timeout returns a negative value,
        // and the loop retries until the deadline.
        while (System.currentTimeMillis() < deadline) {
            int b = in.read();
            if (b >= 0) {
                return b;
            }
        }
        throw new PlcConnection.PlcError(-1025, null);
    }
}
