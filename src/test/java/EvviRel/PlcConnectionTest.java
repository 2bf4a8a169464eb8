/*
 * Drives each PlcConnection job over a serial pty against the PlcStandIn process, which StandIn
 * starts once per test JVM, and checks both the decoded answers and the error messages. All tests
 * share that one process, so memory written by one test stays there for the next. Each writing
 * test therefore uses its own range: DB 1 bytes 40 to 45, 60 to 64 and 300 to 499, and flag bytes
 * 20 and 21. A connection kept in the plc field is closed after each test; tests that make their
 * own connections close them or never open them.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Each job through PlcConnection against the PLC stand-in.
 */
class PlcConnectionTest {

    /**
     * Tests that keep their connection open store it here, so that disconnect() closes it even
     * when an assertion fails midway.
     */
    private PlcConnection plc;

    @AfterEach
    void disconnect() {
        if (plc != null) {
            plc.disconnect();
        }
    }

    @Test
    void connectReadsTheIdentity() throws Exception {
        plc = StandIn.connect();
        ConnectResult connected = plc.connect(StandIn.PORT, eBaudrate.b19200, eSpeed.Speed187k, 0, 2, ePLCType.S7_300_400_compatibel);

        // The expected identity strings match the records that PlcStandIn sends for module
        // identification and the component name.
        assertEquals("OK", connected.Message());
        BasicInfoResult info = connected.getBasicInfo();
        assertTrue(info.HasWorked());
        assertEquals("6ES7 999-9SI00-0AB0", info.Ordernummer());
        assertEquals("V1.2.0", info.ModuleVersion());
        assertEquals("V3.3.1", info.FirmwareVersion());
        assertEquals("CPU STAND-IN", info.Name());
    }

    @Test
    void stopAndStartChangeTheModeAndTheLeds() throws Exception {
        plc = StandIn.connect();

        // Stop then start changes the mode that PlcStandIn keeps, so the mode and the LEDs read
        // afterwards must follow. This order leaves the process in RUN for later tests.
        assertTrue(plc.stopPLC().HasWorked());
        assertEquals(CPUModeInfoResult.eCPUModeInfo.STOP, plc.getCPUModeInfo().CPUModeInfo());
        assertLeds(false);

        assertTrue(plc.startPLC().HasWorked());
        assertEquals(CPUModeInfoResult.eCPUModeInfo.RUN, plc.getCPUModeInfo().CPUModeInfo());
        assertLeds(true);
    }

    /**
     * Every LED other than RUN and STOP must be off. The identifier goes into the failure message
     * so that the lit LED can be named, and the count of six matches the list that PlcStandIn
     * returns.
     */
    private void assertLeds(boolean running) {
        LEDInfoResult leds = plc.getLEDInfo();
        assertTrue(leds.HasWorked());
        for (LEDInfoResult.sLEDInfo led : leds.LEDInfo()) {
            if (led.identifier == LEDInfoResult.eLEDIdentifier.RUN) {
                assertEquals(running, led.state);
            } else if (led.identifier == LEDInfoResult.eLEDIdentifier.STOP) {
                assertEquals(!running, led.state);
            } else {
                assertFalse(led.state, led.identifier.toString());
            }
        }
        assertEquals(6, leds.LEDInfo().length);
    }

    @Test
    void setPLCTimeSetsTheClock() throws Exception {
        plc = StandIn.connect();
        Calendar time = new GregorianCalendar(2026, Calendar.MARCH, 17, 8, 9, 10);
        // The 347 ms make the printed line check the millisecond digits as well.
        time.set(Calendar.MILLISECOND, 347);

        assertTrue(plc.setPLCTime(time).HasWorked());
        // The PlcStandIn process prints the confirmation line and StandIn's reader thread picks it
        // up, so it may arrive after setPLCTime returns. The loop polls up to 50 times at 50 ms,
        // about 2.5 seconds.
        for (int i = 0; i < 50 && !StandIn.output.contains("PLC clock set to 2026-03-17 08:09:10.347"); i++) {
            Thread.sleep(50);
        }
        // Passing the collected output as the message shows what the process did print when the
        // line is missing.
        assertTrue(StandIn.output.contains("PLC clock set to 2026-03-17 08:09:10.347"), StandIn.output.toString());
    }

    @Test
    void theLogGrowsOnlyWhileEnabled(@TempDir Path dir) throws Exception {
        plc = StandIn.connect();
        // Logging starts disabled, so a job adds nothing until setLogEnabled(true). Only lengths
        // are compared here.
        int empty = plc.getLog().length();
        plc.getCPUModeInfo();
        assertEquals(empty, plc.getLog().length());

        plc.setLogEnabled(true);
        plc.getCPUModeInfo();
        int logged = plc.getLog().length();
        assertTrue(logged > empty);
        plc.setLogEnabled(false);
        plc.getCPUModeInfo();
        assertEquals(logged, plc.getLog().length());

        // The saved file must hold exactly the text that getLog returns.
        assertTrue(plc.saveLogToFile(dir.resolve("log").toString()));
        assertEquals(plc.getLog(), Files.readString(dir.resolve("log")));
    }

    @Test
    void connectFailures() throws Exception {
        // Connecting and disconnecting once makes sure StandIn has started the pty pairs and
        // PlcStandIn before the failure cases run.
        StandIn.connect().disconnect();
        PlcConnection other = new PlcConnection();

        // A port path that doesn't exist fails on opening, and the result keeps the underlying
        // exception.
        ConnectResult noPort = other.connect("/dev/ttyNoSuchPort", eBaudrate.b19200, eSpeed.Speed187k, 0, 2, ePLCType.S7_300_400_compatibel);
        assertFalse(noPort.HasConnected());
        assertEquals(PlcUtils.getErrorMessage(-11027), noPort.Message());
        assertNotNull(noPort.InnerException());

        // PlcStandIn answers only at MPI address 2, so address 5 is refused. This gives a
        // different code from the silent port.
        ConnectResult nobody = other.connect(StandIn.PORT, eBaudrate.b19200, eSpeed.Speed187k, 0, 5, ePLCType.S7_300_400_compatibel);
        assertFalse(nobody.HasConnected());
        assertEquals(PlcUtils.getErrorMessage(-11026), nobody.Message());

        // SILENT_PORT has a pty pair but nothing on its other end, so the connect waits for an
        // answer that never comes.
        ConnectResult noAnswer = other.connect(StandIn.SILENT_PORT, eBaudrate.b19200, eSpeed.Speed187k, 0, 2, ePLCType.S7_300_400_compatibel);
        assertFalse(noAnswer.HasConnected());
        assertEquals(PlcUtils.getErrorMessage(-1025), noAnswer.Message());
    }

    @Test
    void operationsAfterDisconnectFail() throws Exception {
        StandIn.connect().disconnect();
        PlcConnection closed = StandIn.connect();
        closed.disconnect();

        // After disconnect, jobs report the same code as a connect to an absent MPI address.
        CPUModeInfoResult mode = closed.getCPUModeInfo();
        assertFalse(mode.HasWorked());
        assertEquals(PlcUtils.getErrorMessage(-11026), mode.Message());
        assertFalse(closed.stopPLC().HasWorked());
        assertFalse(closed.read(record(eRegion.DataBlock, 1, 0, 2)).HasWorked());
    }

    @Test
    void writtenBytesReadBack() throws Exception {
        plc = StandIn.connect();
        // An INT takes 2 bytes and a REAL 4, so a 6-byte read from byte 40 covers both. get_INT
        // and get_REAL then take them in order from the buffer.
        WriteRequest values = write(eRegion.DataBlock, 1, 40);
        values.addInt((short) -1234);
        values.addReal(3.75f);
        values.setTag("tag");
        WriteResult written = plc.write(values);
        assertTrue(written.HasWorked(), written.Message());
        // The result echoes the start byte and the tag set on the request.
        assertEquals(40, written.StartByte());
        assertEquals("tag", written.Tag());

        ReadResult read = plc.read(record(eRegion.DataBlock, 1, 40, 6));
        assertTrue(read.HasWorked(), read.Message());
        assertEquals(eRegion.DataBlock, read.Region());
        assertEquals(6, read.Len());
        assertEquals(-1234, read.get_INT());
        assertEquals(3.75f, read.get_REAL());
    }

    @Test
    void writtenBitsReadBack() throws Exception {
        plc = StandIn.connect();
        WriteRequest bits = write(eRegion.Flags_Markers, 0, 20);
        // Starting at bit 6 of byte 20, the three bits land on 20.6, 20.7 and 21.0.
        bits.setBit((byte) 6);
        bits.addBit(new boolean[]{true, false, true});
        assertTrue(plc.write(bits).HasWorked());

        ReadRequest request = record(eRegion.Flags_Markers, 0, 20, 3);
        request.setBit((byte) 6);
        request.setIsBit(true);
        ReadResult read = plc.read(request);
        assertTrue(read.HasWorked(), read.Message());
        assertArrayEquals(new boolean[]{true, false, true}, read.Bufferbool());
        // A plain byte read of the same place shows the packing: 20.6 set gives 0x40 with 20.7
        // clear, and 21.0 set gives 0x01.
        assertArrayEquals(new byte[]{0x40, 0x01}, plc.read(record(eRegion.Flags_Markers, 0, 20, 2)).Buffer());
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void itemCollectionReadsBack(boolean optimize) throws Exception {
        plc = StandIn.connect();
        WriteRequest values = write(eRegion.DataBlock, 1, 60);
        values.addInt(new int[]{7, -8});
        // 0x05 is binary 00000101, so bits 64.0 to 64.2 read true, false, true.
        values.addByte((byte) 0x05);
        assertTrue(plc.write(values).HasWorked());

        ReadItemRequestCollection items = new ReadItemRequestCollection();
        items.setOptmize(optimize);
        items.addReadItemRequest(item("ints", eDataType.INT, 1, 60, 2));
        items.addReadItemRequest(item("bits", eDataType.BIT, 1, 64, 3));
        ReadItemResultCollection results = plc.read(items);

        assertEquals(optimize, items.getIsOptimized());
        assertEquals(optimize ? 1 : 2, items.getReadRequests().length);
        assertEquals("OK", results.Message());
        // This one-element array receives whether the key was found; the test uses only the
        // returned item.
        Boolean[] found = {false};
        assertArrayEquals(new Object[]{7, -8}, (Object[]) results.getReadItemResult("ints", found).getValue());
        assertArrayEquals(new Object[]{true, false, true}, (Object[]) results.getReadItemResult("bits", found).getValue());
    }

    @Test
    void thePlcRefusesMissingBlocksAndAddressesPastTheEnd() throws Exception {
        plc = StandIn.connect();
        // DB 99 has no memory in PlcStandIn, which answers that item with code 10.
        ReadResult missing = plc.read(record(eRegion.DataBlock, 99, 0, 2));
        assertFalse(missing.HasWorked());
        assertEquals(PlcUtils.getErrorMessage(10), missing.Message());

        // DB 2 holds 64 bytes, so each of these gets code 5. Reading 10 bytes from 60 would reach
        // 70, and a word written at 63 would reach 65.
        assertEquals(PlcUtils.getErrorMessage(5), plc.read(record(eRegion.DataBlock, 2, 60, 10)).Message());
        WriteRequest pastEnd = write(eRegion.DataBlock, 2, 63);
        pastEnd.addWord(1);
        assertEquals(PlcUtils.getErrorMessage(5), plc.write(pastEnd).Message());

        ReadItemRequestCollection items = new ReadItemRequestCollection();
        items.addReadItemRequest(item("missing", eDataType.BYTE, 99, 0, 1));
        // Inside a collection, a refused item sets the overall message to its code and marks that
        // item as not worked.
        ReadItemResultCollection results = plc.read(items);
        assertEquals(PlcUtils.getErrorMessage(10), results.Message());
        assertFalse(results.getReadItemResult()[0].HasWorked());
    }

    @Test
    void requestsAreRefusedBeforeAnythingIsSent() throws Exception {
        // A PlcConnection that was never connected still reports these codes rather than a
        // connection error, so these checks run first. They cover a null request, a write with no
        // data, and 201 bytes; the split test shows that 200 are accepted.
        PlcConnection closed = new PlcConnection();
        assertEquals(PlcUtils.getErrorMessage(-11028), closed.read((ReadRequest) null).Message());
        assertEquals(PlcUtils.getErrorMessage(-11028), closed.write(null).Message());
        assertEquals(PlcUtils.getErrorMessage(-11029), closed.write(write(eRegion.DataBlock, 1, 0)).Message());

        assertEquals(PlcUtils.getErrorMessage(-11030), closed.read(record(eRegion.DataBlock, 1, 0, 201)).Message());
        WriteRequest large = write(eRegion.DataBlock, 1, 0);
        large.setBuffer(new byte[201]);
        assertEquals(PlcUtils.getErrorMessage(-11030), closed.write(large).Message());
    }

    @Test
    void aRecordLargerThanOnePduIsSplit() throws Exception {
        plc = StandIn.connect();
        byte[] data = new byte[200];
        // i * 7 wraps within a byte and gives the data a pattern, so a chunk placed at the wrong
        // offset would not match.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        // 200 bytes exceed the PDU of at most 120 bytes that PlcStandIn accepts, so the write and
        // the read succeed only if the record is split.
        WriteRequest large = write(eRegion.DataBlock, 1, 300);
        large.setBuffer(data);
        assertTrue(plc.write(large).HasWorked());

        ReadResult read = plc.read(record(eRegion.DataBlock, 1, 300, 200));
        assertTrue(read.HasWorked(), read.Message());
        assertArrayEquals(data, read.Buffer());
    }

    private static WriteRequest write(eRegion region, int db, int startByte) {
        WriteRequest request = new WriteRequest();
        request.setRegion(region);
        request.setDB(db);
        request.setStartByte(startByte);
        return request;
    }

    private static ReadRequest record(eRegion region, int db, int startByte, int len) {
        ReadRequest request = new ReadRequest();
        request.setRegion(region);
        request.setDB(db);
        request.setStartByte(startByte);
        request.setLen(len);
        return request;
    }

    /**
     * Package-private so that ReadItemRequestCollectionTest can build items too. The region is
     * always DataBlock.
     */
    static ReadItemRequest item(String key, eDataType type, int db, int startByte, int quantity) {
        ReadItemRequest item = new ReadItemRequest();
        item.setItemkey(key);
        item.setRegion(eRegion.DataBlock);
        item.setDB(db);
        item.setStartByte(startByte);
        item.setDataType(type);
        item.setQuantity(quantity);
        return item;
    }
}
