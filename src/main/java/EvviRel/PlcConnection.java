/*
 * Drives an S7 PLC through a serial MPI adapter. The public operations build S7 parameter and data
 * blocks. exchange wraps these in an S7 header and an adapter data telegram, and adapter hands the
 * telegram to SerialLink for the framed byte exchange. connect has to run first: it opens the
 * link, sets up the adapter and negotiates pduSize, which read and write use to split records into
 * parts. sequence and pduReference are shared by all calls, and each answer must echo them. The
 * PLC operations catch their exceptions, log them through failure and report success and message
 * in a result object.
 */
package EvviRel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Talks to an S7 PLC through an MPI adapter on a serial port.
 */
public class PlcConnection {

    // adapter telegrams, each led by FrameHeader.protocolID
    private static final int ADAPTER_PARAMETER = 0x01;
    private static final int ADAPTER_CONNECT = 0x02;
    private static final int ADAPTER_DATA = 0x03;
    private static final int ADAPTER_DISCONNECT = 0x05;

    // S7 PDU types (ROSCTR) and the functions that PlcFunction does not name
    private static final int JOB = 0x01;
    /**
     * An ACK_DATA answer has two more header bytes than other PDUs, the error class and code,
     * which dataOffset and exchange allow for.
     */
    private static final int ACK_DATA = 0x03;
    private static final int USER_DATA = 0x07;
    private static final int SETUP_COMMUNICATION = 0xF0;
    private static final int WRITE_VAR = 0x05;

    /**
     * connect proposes this PDU size, but pduSize holds the size the PLC answers with, and read
     * and write use that.
     */
    private static final int MAX_PDU = 960;
    /**
     * In milliseconds, used both to open the port and as the per-byte deadline in SerialLink.next.
     */
    private static final int TIMEOUT = 3000;

    private final PlcLogger logger = new PlcLogger();
    /**
     * Null while disconnected; exchange refuses to send without it.
     */
    private SerialLink link;
    private ePLCType plcType;
    private int plcMPI;
    /**
     * sequence wraps at 255 and pduReference at 65535; both advance on every exchange, and the
     * answer must carry the same values.
     */
    private int sequence;
    private int pduReference;
    /**
     * Set by connect; read splits a record into parts of pduSize - 18 bytes and write into parts
     * of pduSize - 28.
     */
    private int pduSize;

    /**
     * An error whose message PlcUtils.getErrorMessage gives for its code.
     */
    static final class PlcError extends Exception {

        PlcError(int code, Throwable cause) {
            super(PlcUtils.getErrorMessage(code), cause);
        }
    }

    public PlcConnection() {
    }

    /**
     * Opens the port, sets up the adapter, connects to the PLC, negotiates the PDU size and reads
     * the PLC's identity.
     */
    public ConnectResult connect(String portName, eBaudrate baudrate, eSpeed speed, int localMPI, int plcMPI, ePLCType plcType) {
        ConnectResult result = new ConnectResult();
        // Closes any earlier session first. It sends the adapter disconnect with the old plcMPI,
        // which is why the fields are assigned only after this call.
        disconnect();
        try {
            this.plcType = plcType;
            this.plcMPI = plcMPI;
            link = new SerialLink(portName, baudrate.getValue(), TIMEOUT, logger);
            // Adapter setup: first our own MPI address and the bus speed, then a connect to the
            // PLC's MPI address. A non-zero status from either ends the connect.
            adapterCommand(ADAPTER_PARAMETER, new byte[]{(byte) localMPI, (byte) speed.getValue()});
            adapterCommand(ADAPTER_CONNECT, new byte[]{(byte) plcMPI});

            // Setup-communication parameters; the word at offset 6, filled next, is the proposed
            // PDU size.
            byte[] param = new byte[]{(byte) SETUP_COMMUNICATION, 0, 0, 1, 0, 1, 0, 0};
            PlcUtils.writeWord(param, 6, MAX_PDU);
            // The answer is ack data with a 12-byte header, so byte 18 is parameter word 6, the
            // size the PLC accepted; e.g. 0x00F0 gives pduSize 240.
            pduSize = PlcUtils.readWord(exchange(JOB, param, new byte[0]), 12 + 6);

            // getBasicInfo catches its own errors, so a failed identity read shows in the
            // BasicInfoResult and does not fail the connect.
            result.setBasicInfo(getBasicInfo());
            result.setHasConnected(true);
            result.setMessage(PlcUtils.getErrorMessage(0));
        } catch (Exception e) {
            result.setMessage(failure(e));
            result.setInnerException(e);
            // Closes a half-opened port so a later connect can open it again.
            if (link != null) {
                link.close();
                link = null;
            }
        }
        return result;
    }

    public void disconnect() {
        if (link != null) {
            try {
                // A failed adapter disconnect is only logged, and the port is closed anyway.
                adapterCommand(ADAPTER_DISCONNECT, new byte[]{(byte) plcMPI});
            } catch (Exception e) {
                failure(e);
            }
            link.close();
            link = null;
        }
    }

    /**
     * Order number and module version (list 0x0011, record 1), firmware version (record 7) and
     * module name (list 0x001C, record 2).
     */
    public BasicInfoResult getBasicInfo() {
        BasicInfoResult result = new BasicInfoResult();
        try {
            // Each record starts with its index word; only records 1 and 7 are used and the others
            // are skipped.
            for (byte[] record : readSzl(0x0011).getBlocks()) {
                if (PlcUtils.readWord(record, 0) == 0x0001) {
                    // The order number is the 20 ASCII bytes after the index word, with the
                    // padding trimmed.
                    result.setOrdernummer(text(record, 2, 20));
                    result.setModuleVersion(version(record));
                } else if (PlcUtils.readWord(record, 0) == 0x0007) {
                    result.setFirmwareVersion(version(record));
                }
            }
            for (byte[] record : readSzl(0x001C).getBlocks()) {
                if (PlcUtils.readWord(record, 0) == 0x0002) {
                    // The name is the 24 ASCII bytes after the index word.
                    result.setName(text(record, 2, 24));
                }
            }
            result.setHasWorked(true);
            result.setMessage(PlcUtils.getErrorMessage(0));
        } catch (Exception e) {
            result.setMessage(failure(e));
            result.setInnerException(e);
        }
        return result;
    }

    /**
     * The operating mode from list 0x0424: 8 is RUN, 4 is STOP.
     */
    public CPUModeInfoResult getCPUModeInfo() {
        CPUModeInfoResult result = new CPUModeInfoResult();
        try {
            // Only the first record is used; an empty list throws an index error, which ends up as
            // the result's failure.
            byte[] record = readSzl(0x0424).getBlocks()[0];
            // The mode is the low nibble of record byte 3; e.g. 0x08 gives RUN, and any value
            // other than 8 or 4 gives undefinend.
            switch (record[3] & 0x0F) {
                case 0x08:
                    result.setCPUModeInfo(CPUModeInfoResult.eCPUModeInfo.RUN);
                    break;
                case 0x04:
                    result.setCPUModeInfo(CPUModeInfoResult.eCPUModeInfo.STOP);
                    break;
                default:
                    result.setCPUModeInfo(CPUModeInfoResult.eCPUModeInfo.undefinend);
            }
            result.setHasWorked(true);
            result.setMessage(PlcUtils.getErrorMessage(0));
        } catch (Exception e) {
            result.setMessage(failure(e));
            result.setInnerException(e);
        }
        return result;
    }

    /**
     * One entry per LED of list 0x0019: identifier, on/off and flashing.
     */
    public LEDInfoResult getLEDInfo() {
        LEDInfoResult result = new LEDInfoResult();
        try {
            byte[][] records = readSzl(0x0019).getBlocks();
            // Replaced by a result sized to the record count; if readSzl throws, the empty result
            // built above is returned instead.
            result = new LEDInfoResult(records.length);
            for (int i = 0; i < records.length; i++) {
                LEDInfoResult.sLEDInfo led = result.LEDInfo()[i];
                // Byte 1 is compared with every identifier; with no match the entry keeps its
                // default identifier.
                for (LEDInfoResult.eLEDIdentifier identifier : LEDInfoResult.eLEDIdentifier.values()) {
                    if (identifier.getvalue() == records[i][1]) {
                        led.identifier = identifier;
                    }
                }
                // Byte 2 being non-zero means on; byte 3 is matched the same way to pick the
                // flashing mode.
                led.state = records[i][2] != 0;
                for (LEDInfoResult.eLEDFlashing flashing : LEDInfoResult.eLEDFlashing.values()) {
                    if (flashing.getvalue() == records[i][3]) {
                        led.flashing = flashing;
                    }
                }
            }
            result.setHasWorked(true);
            result.setMessage(PlcUtils.getErrorMessage(0));
        } catch (Exception e) {
            result.setMessage(failure(e));
            result.setInnerException(e);
        }
        return result;
    }

    public OperationResult startPLC() {
        // These are the fixed parameters after the function code; control appends a length byte
        // and P_PROGRAM.
        return control(PlcFunction.StartPLC, new byte[]{0, 0, 0, 0, 0, 0, (byte) 0xFD, 0, 0});
    }

    public OperationResult stopPLC() {
        return control(PlcFunction.StopPLC, new byte[]{0, 0, 0, 0, 0});
    }

    /**
     * Sets the PLC's clock through user data: century, then the 8 bytes of
     * PlcUtils.encodeTimestamp.
     */
    public OperationResult setPLCTime(Calendar time) {
        OperationResult result = new OperationResult();
        try {
            // Data item: return code 0xFF, transport 0x09 and length 10. Byte 5 then takes the
            // century and bytes 6..13 the timestamp.
            byte[] data = new byte[]{(byte) 0xFF, 0x09, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            // Century as BCD: for 2024, 2024 / 100 = 20, and toBcd makes 0x20.
            data[5] = MPI_Device.BcdEncoder.toBcd(String.valueOf(time.get(Calendar.YEAR) / 100));
            System.arraycopy(PlcUtils.encodeTimestamp(time), 0, data, 6, 8);
            // Group 7 with subfunction 2.
            userData(0x7, 0x02, data);
            result.setHasWorked(true);
            result.setMessage(PlcUtils.getErrorMessage(0));
        } catch (Exception e) {
            result.setMessage(failure(e));
            result.setInnerException(e);
        }
        return result;
    }

    /**
     * Reads one record; a record longer than one PDU carries is read in parts. For IsBit, len bits
     * from bit `bit` of the start byte.
     */
    public ReadResult read(ReadRequest request) {
        ReadState state = new ReadState();
        ReadResult result = state.result;
        try {
            if (request == null) {
                // A null request gives code -11028 in the result rather than a thrown exception.
                throw new PlcError(-11028, null);
            }
            // The addressing is copied before anything is sent, so even a failed result shows
            // which record it was.
            result.setRegion(request.getRegion());
            result.setDB(request.getDB());
            result.setStartByte(request.getStartByte());
            result.setLen(request.getLen());
            result.setBit(request.getBit());
            result.setTag(request.getTag());
            result.setIsBit(request.getIsBit());
            // In bit mode the length is the number of bytes the bits span; e.g. bit 6 with 5 bits
            // gives (6 + 5 + 7) / 8 = 2 bytes.
            int length = request.getIsBit() ? spannedBytes(request.getBit(), request.getLen()) : request.getLen();
            // The whole length is checked against the licence limit before the first telegram goes
            // out.
            checkLicence(length);

            byte[] buffer = new byte[length];
            // Each pass reads at most pduSize - 18 bytes; e.g. pduSize 240 and 500 bytes gives
            // parts of 222, 222 and 56 at offsets 0, 222 and 444.
            for (state.offset = 0; state.offset < length; state.offset += state.count) {
                state.count = Math.min(pduSize - 18, length - state.offset);
                // Transport 0x02 asks for bytes, and the address is in bits: start byte 10 plus
                // offset 222 gives 232 * 8 = 1856.
                byte[] param = item(PlcFunction.ReadWrite.getCode(), 0x02, request.getRegion(), request.getDB(), (request.getStartByte() + state.offset) * 8, state.count);
                byte[] answer = exchange(JOB, param, new byte[0]);
                int start = dataOffset(answer);
                // The data item starts with a return code that must be 0xFF. After it come a
                // transport size and a length word in bits, which must equal the bytes asked for
                // times 8.
                checkReturnCode(answer[start]);
                if (PlcUtils.readWord(answer, start + 2) != state.count * 8) {
                    throw new PlcError(-132, null);
                }
                // The value bytes follow the four-byte item header.
                System.arraycopy(answer, start + 4, buffer, state.offset, state.count);
            }
            if (request.getIsBit()) {
                // The bits are cut from the bytes read, starting at the request's bit in the first
                // byte.
                result.setBufferbool(bits(buffer, 0, request.getBit(), request.getLen()));
            } else {
                result.setBuffer(buffer);
            }
            result.setHasWorked(true);
            result.setMessage(PlcUtils.getErrorMessage(0));
        } catch (Exception e) {
            result.setMessage(failure(e));
            result.setInnerException(e);
        }
        return result;
    }

    /**
     * Reads the records that the collection plans (optimized where it is enabled) and fills each
     * item's result from the record at its index; a failed record fails its items.
     */
    public ReadItemResultCollection read(ReadItemRequestCollection requests) {
        ReadItemResultCollection collection = new ReadItemResultCollection();
        try {
            if (requests == null) {
                throw new PlcError(-11028, null);
            }
            // optimize receives pduSize - 18, the same part size read uses, so connect must have
            // set pduSize before this call.
            requests.optimize(requests.isOptimizeEnabled(), pduSize - 18);
            collection = requests.getResultCollection();
            ReadRequest[] records = requests.getReadRequests();
            ReadResult[] results = new ReadResult[records.length];
            // read(ReadRequest) keeps a failure inside its ReadResult, so one bad record does not
            // stop the others.
            for (int i = 0; i < records.length; i++) {
                results[i] = read(records[i]);
            }
            collection.setMessage(PlcUtils.getErrorMessage(0));
            for (ReadItemResult item : collection.getReadItemResult()) {
                // getIndex picks the planned record that holds this item.
                ReadResult record = results[item.getIndex()];
                item.setHasWorked(record.HasWorked());
                item.setMessage(record.Message());
                item.setInnerException(record.InnerException());
                // This is the item's byte position inside its record; e.g. a REAL at byte 2 in a
                // record starting at 0 gives offset 2, and Len bytes are copied from there.
                int offset = item.StartByte() - record.StartByte();
                if (!record.HasWorked()) {
                    // The collection's message ends up as the message of the last failed record.
                    collection.setMessage(record.Message());
                } else if (record.IsBit()) {
                    // A record read in bit mode is handed over whole as the item's bits.
                    item.setBufferBool(record.Bufferbool());
                } else if (item.IsBit()) {
                    // A bit item inside a byte record is cut from its byte offset, starting at the
                    // item's bit.
                    item.setBufferBool(bits(record.Buffer(), offset, item.Bit(), item.Quantity()));
                } else {
                    item.setBuffer(Arrays.copyOfRange(record.Buffer(), offset, offset + item.Len()));
                }
            }
        } catch (Exception e) {
            collection.setMessage(failure(e));
            collection.setInnerException(e);
        }
        return collection;
    }

    /**
     * Writes the request's bytes, split over several PDUs where needed, or in bool mode its bits
     * one at a time from start byte and bit.
     */
    public WriteResult write(WriteRequest request) {
        WriteResult result = new WriteResult();
        try {
            if (request == null) {
                throw new PlcError(-11028, null);
            }
            result.setRegion(request.getRegion());
            result.setDB(request.getDB());
            result.setStartByte(request.getStartByte());
            result.setBit(request.getBit());
            result.setTag(request.getTag());
            boolean[] bits = request.getBits();
            byte[] bytes = request.getBytes();
            if (bits.length + bytes.length == 0) {
                // A request with neither bits nor bytes fails with -11029 before anything is sent.
                throw new PlcError(-11029, null);
            }
            // The licence limit counts bytes: in bool mode the bytes the bits span, otherwise the
            // byte count.
            checkLicence(request.isBoolMode() ? spannedBytes(request.getBit(), bits.length) : bytes.length);

            if (request.isBoolMode()) {
                for (int i = 0; i < bits.length; i++) {
                    // Writes one job per bit, with transport 0x01, data transport 0x03, a length
                    // of 1 bit and the address in bits. E.g. start byte 10, bit 0 and three bits
                    // give addresses 80, 81 and 82.
                    writeItem(request, 0x01, request.getStartByte() * 8 + request.getBit() + i, 0x03, 1, new byte[]{(byte) (bits[i] ? 1 : 0)});
                }
            } else {
                // Sends parts of pduSize - 28 bytes; e.g. pduSize 240 and 300 bytes gives 212
                // bytes at offset 0, then 88 at offset 212.
                for (int offset = 0; offset < bytes.length; offset += pduSize - 28) {
                    byte[] part = Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + pduSize - 28));
                    // Transport 0x02 with data transport 0x04, and the length is given in bits.
                    writeItem(request, 0x02, (request.getStartByte() + offset) * 8, 0x04, part.length * 8, part);
                }
            }
            result.setHasWorked(true);
            result.setMessage(PlcUtils.getErrorMessage(0));
        } catch (Exception e) {
            result.setMessage(failure(e));
            result.setError(e);
        }
        return result;
    }

    public void setLogEnabled(boolean enabled) {
        logger.setEnabled(enabled);
    }

    public String getLog() {
        return logger.getLog();
    }

    public boolean saveLogToFile(String file) {
        try {
            return logger.saveLogToFile(file);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Without a licence (PlcUtils.AccessChecker) one record holds at most 200 bytes.
     */
    private static void checkLicence(int length) throws PlcError {
        // Up to 200 bytes never needs a licence, so AccessChecker is asked only above that.
        if (length > 200 && !PlcUtils.AccessChecker.check()) {
            throw new PlcError(-11030, null);
        }
    }

    private static int spannedBytes(int bit, int count) {
        // Rounds up to whole bytes; e.g. bit 0 with 3 bits gives 1, and bit 7 with 2 bits gives 2.
        return (bit + count + 7) / 8;
    }

    private static boolean[] bits(byte[] buffer, int offset, int bit, int count) {
        boolean[] bits = new boolean[count];
        for (int i = 0; i < count; i++) {
            // Bit bit + i is counted from the byte at offset; e.g. bit 6 with i = 3 reads byte
            // offset + 1, bit 1.
            bits[i] = PlcUtils.isBitSet(buffer[offset + (bit + i) / 8], (byte) ((bit + i) % 8));
        }
        return bits;
    }

    /**
     * The parameters of a read or write job for one item: transport size, count, DB, area code and
     * bit address.
     */
    private byte[] item(int function, int transportSize, eRegion region, int db, int address, int count) {
        // Layout: function, item count 1, 0x12, spec length 10, 0x10, transport, count word, DB
        // word, area code, then the low 24 bits of the bit address.
        return new byte[]{(byte) function, 1, 0x12, 0x0A, 0x10, (byte) transportSize, (byte) (count >> 8), (byte) count,
            (byte) (db >> 8), (byte) db, (byte) PlcUtils.getRegionCode(region, plcType), (byte) (address >> 16), (byte) (address >> 8), (byte) address};
    }

    private void writeItem(WriteRequest request, int transportSize, int address, int dataTransportSize, int bitLength, byte[] value) throws Exception {
        // Data item layout: a reserved byte, the data transport size, the length word in bits,
        // then the value.
        byte[] data = new byte[4 + value.length];
        data[1] = (byte) dataTransportSize;
        PlcUtils.writeWord(data, 2, bitLength);
        System.arraycopy(value, 0, data, 4, value.length);
        byte[] answer = exchange(JOB, item(WRITE_VAR, transportSize, request.getRegion(), request.getDB(), address, value.length), data);
        // Only the return code of the answer's data item is checked.
        checkReturnCode(answer[dataOffset(answer)]);
    }

    private OperationResult control(PlcFunction function, byte[] parameters) {
        OperationResult result = new OperationResult();
        try {
            byte[] program = "P_PROGRAM".getBytes(StandardCharsets.US_ASCII);
            byte[] param = new byte[parameters.length + 2 + program.length];
            param[0] = (byte) function.getCode();
            System.arraycopy(parameters, 0, param, 1, parameters.length);
            // After the fixed parameters come a length byte and the name; e.g. stop's 5 bytes put
            // the length 9 at index 6 and the name at 7..15.
            param[parameters.length + 1] = (byte) program.length;
            System.arraycopy(program, 0, param, parameters.length + 2, program.length);
            // Byte 12 of an ack-data answer is the first parameter byte, which has to echo the
            // function code; otherwise the error is -128.
            if (exchange(JOB, param, new byte[0])[12] != param[0]) {
                throw new PlcError(-128, null);
            }
            result.setHasWorked(true);
            result.setMessage(PlcUtils.getErrorMessage(0));
        } catch (Exception e) {
            result.setMessage(failure(e));
            result.setInnerException(e);
        }
        return result;
    }

    /**
     * Reads a system-state list; its records are the result's blocks.
     */
    private PendingResult readSzl(int id) throws Exception {
        // Data item: return code 0xFF, transport 0x09 and length 4, then the list ID and index 0.
        byte[] answer = userData(0x4, 0x01, new byte[]{(byte) 0xFF, 0x09, 0, 4, (byte) (id >> 8), (byte) id, 0, 0});
        int start = dataOffset(answer);
        // After the 4-byte item header come the list ID and index, then the record length at +8
        // and the record count at +10. E.g. 2 records of 28 bytes lie at start + 12 and start +
        // 40.
        int recordLength = PlcUtils.readWord(answer, start + 8);
        byte[][] records = new byte[PlcUtils.readWord(answer, start + 10)][];
        for (int i = 0; i < records.length; i++) {
            int from = start + 12 + i * recordLength;
            records[i] = Arrays.copyOfRange(answer, from, from + recordLength);
        }
        PendingResult szl = new PendingResult();
        szl.setBlocks(records);
        szl.setSuccess(true);
        return szl;
    }

    /**
     * A user-data request of the group (4 CPU functions, 7 time functions); the PLC's error code
     * in the answer's parameters, or a return code other than 0xFF in its data, fails it.
     */
    private byte[] userData(int group, int subfunction, byte[] data) throws Exception {
        // User-data parameter head; the group sits in the low nibble beside 0x40 and the
        // subfunction follows.
        byte[] param = new byte[]{0, 1, (byte) PlcFunction.PLCTIME.getCode(), 4, 0x11, (byte) (0x40 | group), (byte) subfunction, 0};
        byte[] answer = exchange(USER_DATA, param, data);
        int error = PlcUtils.readWord(answer, 10 + 10); // the error code that ends the answer's parameters
        if (error != 0) {
            throw new PlcError(error, null);
        }
        checkReturnCode(answer[dataOffset(answer)]);
        return answer;
    }

    private static void checkReturnCode(byte code) throws PlcError {
        // 0xFF is the only success value; any other byte is thrown as the error code itself.
        if ((code & 0xFF) != 0xFF) {
            throw new PlcError(code & 0xFF, null);
        }
    }

    /**
     * Sends one S7 PDU in a data telegram with the next sequence number and returns the PLC's
     * answer PDU; an error class and code in an ack-data header fail it.
     */
    private byte[] exchange(int rosctr, byte[] param, byte[] data) throws Exception {
        if (link == null) {
            throw new PlcError(-11026, null);
        }
        // Both counters advance before sending, so the first exchange after construction uses
        // sequence 1 and reference 1.
        sequence = (sequence + 1) & 0xFF;
        pduReference = (pduReference + 1) & 0xFFFF;
        // The adapter body is the sequence byte, then a 10-byte S7 header (0x32, type, reserved
        // word, reference, parameter length, data length), then the parameters and data.
        byte[] body = new byte[11 + param.length + data.length];
        body[0] = (byte) sequence;
        body[1] = 0x32;
        body[2] = (byte) rosctr;
        PlcUtils.writeWord(body, 5, pduReference);
        PlcUtils.writeWord(body, 7, param.length);
        PlcUtils.writeWord(body, 9, data.length);
        System.arraycopy(param, 0, body, 11, param.length);
        System.arraycopy(data, 0, body, 11 + param.length, data.length);

        byte[] answer = adapter(ADAPTER_DATA, body).payload;
        // The answer must repeat the sequence byte, protocol 0x32 and the reference; if any of
        // them differs, the error is -123.
        if (answer.length < 11 || answer[0] != body[0] || answer[1] != 0x32 || PlcUtils.readWord(answer, 5) != pduReference) {
            throw new PlcError(-123, null);
        }
        // Dropping the sequence byte lines the offsets up with the S7 header: type at 1, parameter
        // length at 6 and data length at 8.
        byte[] pdu = Arrays.copyOfRange(answer, 1, answer.length);
        // A PDU shorter than its header's lengths fails with -132.
        if (pdu.length < dataOffset(pdu) + PlcUtils.readWord(pdu, 8)) {
            throw new PlcError(-132, null);
        }
        // Only ack data carries the error word at offset 10; a non-zero value is thrown as the
        // error code.
        if (pdu[1] == ACK_DATA && PlcUtils.readWord(pdu, 10) != 0) {
            throw new PlcError(PlcUtils.readWord(pdu, 10), null);
        }
        return pdu;
    }

    private static int dataOffset(byte[] pdu) {
        // The ack-data header is 12 bytes and other headers are 10, with the parameters after it;
        // e.g. ack data with 2 parameter bytes puts the data at 14.
        return (pdu[1] == ACK_DATA ? 12 : 10) + PlcUtils.readWord(pdu, 6);
    }

    /**
     * An adapter command whose answer is a status byte: anything but 0 means the PLC is not there.
     */
    private void adapterCommand(int type, byte[] body) throws Exception {
        // The status is the first payload byte.
        if (adapter(type, body).payload[0] != 0) {
            throw new PlcError(-11026, null);
        }
    }

    /**
     * Sends one adapter telegram (protocol ID, type, body) and returns the answer, whose payload is
     * what follows its protocol ID and type.
     */
    private FrameHeader adapter(int type, byte[] body) throws Exception {
        FrameHeader frame = new FrameHeader();
        PacketBuffer packet = new PacketBuffer();
        packet.data[0] = (byte) frame.protocolID;
        packet.data[1] = (byte) type;
        System.arraycopy(body, 0, packet.data, 2, body.length);
        // The telegram length is the body plus the protocol ID and type bytes.
        packet.length = body.length + 2;
        link.send(packet.data, packet.length);

        ResponseBuffer response = new ResponseBuffer();
        link.receive(response);
        // The answer must repeat the protocol ID and type and carry at least one payload byte.
        if (response.length < 3 || response.data[0] != packet.data[0] || response.data[1] != packet.data[1]) {
            throw new PlcError(-123, null);
        }
        frame.payload = Arrays.copyOfRange(response.data, 2, response.length);
        return frame;
    }

    private String failure(Exception e) {
        // The exception is logged at error level, and its message goes into the caller's result.
        logger.logWithLevel(e.toString(), LogWriter.LogLevel.Error);
        return e.getMessage();
    }

    private static String text(byte[] record, int offset, int length) {
        // trim removes every character up to a space at both ends, so NUL padding is dropped as
        // well.
        return new String(record, offset, length, StandardCharsets.US_ASCII).trim();
    }

    /**
     * The last three bytes of a module identification record: major, minor and patch.
     */
    private static String version(byte[] record) {
        // E.g. final bytes 3, 2 and 8 give V3.2.8.
        int n = record.length;
        return "V" + (record[n - 3] & 0xFF) + "." + (record[n - 2] & 0xFF) + "." + (record[n - 1] & 0xFF);
    }
}
