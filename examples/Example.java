/*
 * Runs one PLC session from start to end and prints each step. It connects and reads the identity
 * and state. It stops and then starts the CPU, printing the state after each. It sets the clock to
 * local time, writes values into DB1 and reads them back, then disconnects. Each step prints its
 * result's HasWorked flag and message, and the run goes on after a failed step. Only a failed
 * connect ends the run early.
 */
import EvviRel.*;
import java.util.Calendar;

/**
 * Connects to the PLC on the port given as argument, prints its identity, CPU mode and LEDs, stops
 * and starts the CPU, sets its clock, writes a few values and reads them back, and disconnects.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        PlcConnection plc = new PlcConnection();
        // Takes the serial port name as the first argument, local MPI address 0 and PLC MPI
        // address 2, with adapter baud rate b19200 and bus speed Speed187k.
        ConnectResult connected = plc.connect(args[0], eBaudrate.b19200, eSpeed.Speed187k, 0, 2, ePLCType.S7_300_400_compatibel);
        System.out.println("connect: " + connected.HasConnected() + " " + connected.Message());
        // Every later call needs the open link, so the run stops here.
        if (!connected.HasConnected()) {
            return;
        }

        BasicInfoResult info = plc.getBasicInfo();
        System.out.println("identity: " + info.HasWorked() + " " + info.Message() + ": " + info.Ordernummer() + ", module "
                + info.ModuleVersion() + ", firmware " + info.FirmwareVersion() + ", " + info.Name());
        printState(plc);

        OperationResult stop = plc.stopPLC();
        System.out.println("stop: " + stop.HasWorked() + " " + stop.Message());
        printState(plc);

        OperationResult start = plc.startPLC();
        System.out.println("start: " + start.HasWorked() + " " + start.Message());
        printState(plc);

        Calendar now = Calendar.getInstance();
        OperationResult clock = plc.setPLCTime(now);
        // The format prints the same Calendar as date, time and milliseconds, because %< reuses
        // the previous argument.
        System.out.printf("set clock to %tF %<tT.%<tL: %s %s%n", now, clock.HasWorked(), clock.Message());

        writeAndReadBack(plc);
        plc.disconnect();
    }

    /**
     * Writes an INT and a REAL to DB1.DBB0, and three bits to DB1.DBX10.0, then reads them back
     * with a ReadRequest and with an optimized ReadItemRequestCollection.
     */
    private static void writeAndReadBack(PlcConnection plc) throws Exception {
        WriteRequest values = new WriteRequest();
        values.setRegion(eRegion.DataBlock);
        values.setDB(1);
        values.setStartByte(0);
        // The INT fills bytes 0..1 and the REAL fills bytes 2..5, so the six-byte record read
        // below covers both.
        values.addInt((short) -1234);
        values.addReal(3.75f);
        WriteResult written = plc.write(values);
        System.out.println("write INT -1234, REAL 3.75: " + written.HasWorked() + " " + written.Message());

        WriteRequest bits = new WriteRequest();
        bits.setRegion(eRegion.DataBlock);
        bits.setDB(1);
        bits.setStartByte(10);
        // The three bits go to DB1.DBX10.0, 10.1 and 10.2, one after another from bit 0.
        bits.setBit((byte) 0);
        bits.addBit(new boolean[]{true, false, true});
        written = plc.write(bits);
        System.out.println("write bits true, false, true: " + written.HasWorked() + " " + written.Message());

        ReadRequest record = new ReadRequest();
        record.setRegion(eRegion.DataBlock);
        record.setDB(1);
        record.setStartByte(0);
        // Six bytes cover the INT at offset 0 and the REAL at offset 2 written above.
        record.setLen(6);
        ReadResult read = plc.read(record);
        System.out.println("read record: " + read.HasWorked() + " " + read.Message() + ": INT " + read.get_INT() + ", REAL " + read.get_REAL());

        ReadItemRequestCollection items = new ReadItemRequestCollection();
        // With optimizing on, the collection plans its own records from the items, and
        // getIsOptimized reports what it did.
        items.setOptmize(true);
        items.addReadItemRequest(item("int", eDataType.INT, 0, 1));
        items.addReadItemRequest(item("real", eDataType.REAL, 2, 1));
        items.addReadItemRequest(item("bits", eDataType.BIT, 10, 3));
        ReadItemResultCollection results = plc.read(items);
        System.out.println("read items (optimized: " + items.getIsOptimized() + "): " + results.Message());
        for (ReadItemResult result : results.getReadItemResult()) {
            // Each item is printed with its key and its own HasWorked, so a failed record shows on
            // every item it held.
            System.out.println("  " + result.Itemkey() + ": " + result.HasWorked() + " " + java.util.Arrays.toString((Object[]) result.getValue()));
        }
    }

    private static ReadItemRequest item(String key, eDataType type, int startByte, int quantity) {
        ReadItemRequest item = new ReadItemRequest();
        item.setItemkey(key);
        item.setRegion(eRegion.DataBlock);
        item.setDB(1);
        item.setStartByte(startByte);
        item.setDataType(type);
        item.setQuantity(quantity);
        return item;
    }

    /**
     * Mode and LEDs are two separate queries, each reporting its own HasWorked and message.
     */
    private static void printState(PlcConnection plc) {
        CPUModeInfoResult mode = plc.getCPUModeInfo();
        System.out.println("CPU mode: " + mode.HasWorked() + " " + mode.Message() + ": " + mode.CPUModeInfo());
        LEDInfoResult leds = plc.getLEDInfo();
        StringBuilder text = new StringBuilder();
        for (LEDInfoResult.sLEDInfo led : leds.LEDInfo()) {
            text.append(' ').append(led.identifier).append(led.state ? " on" : " off");
            // The flashing mode is added only when the LED is not steady.
            if (led.flashing != LEDInfoResult.eLEDFlashing.not_flashing) {
                text.append(" ").append(led.flashing);
            }
        }
        System.out.println("LEDs: " + leds.HasWorked() + " " + leds.Message() + ":" + text);
    }
}
