/*
 * Checks how ReadItemRequestCollection accepts items and plans them into ReadRequest records, with
 * no PLC involved. optimize builds the records that getReadRequests returns. Each ReadItemResult's
 * index names the record that holds that item, and adding an item makes the next optimize plan all
 * records again.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ReadItemRequestCollectionTest {

    /**
     * Reorders the arguments of PlcConnectionTest.item, which always sets the region to DataBlock.
     */
    private static ReadItemRequest item(String key, int db, int startByte, eDataType type, int quantity) {
        return PlcConnectionTest.item(key, type, db, startByte, quantity);
    }

    @Test
    void addReadItemRequestRejectsIncompleteItems() throws Exception {
        ReadItemRequestCollection requests = new ReadItemRequestCollection();
        assertTrue(requests.addReadItemRequest(item("a", 1, 0, eDataType.BYTE, 1)));

        // Each of these throws and is not added: null, a blank key, a key already present,
        // quantity 0, a negative start byte and a missing region. The count therefore stays at 1.
        assertThrows(Exception.class, () -> requests.addReadItemRequest(null));
        assertThrows(Exception.class, () -> requests.addReadItemRequest(item(" ", 1, 0, eDataType.BYTE, 1)));
        assertThrows(Exception.class, () -> requests.addReadItemRequest(item("a", 1, 0, eDataType.BYTE, 1)));
        assertThrows(Exception.class, () -> requests.addReadItemRequest(item("b", 1, 0, eDataType.BYTE, 0)));
        assertThrows(Exception.class, () -> requests.addReadItemRequest(item("c", 1, -1, eDataType.BYTE, 1)));
        ReadItemRequest noRegion = item("d", 1, 0, eDataType.BYTE, 1);
        noRegion.setRegion(null);
        assertThrows(Exception.class, () -> requests.addReadItemRequest(noRegion));
        assertEquals(1, requests.getReadItemRequests().length);
    }

    @Test
    void optimizeMergesNearItemsOfOneBlock() throws Exception {
        ReadItemRequestCollection requests = new ReadItemRequestCollection();
        requests.addReadItemRequest(item("int", 1, 0, eDataType.INT, 1));
        requests.addReadItemRequest(item("real", 1, 96, eDataType.REAL, 1));
        requests.addReadItemRequest(item("bits", 1, 100, eDataType.BIT, 10));
        requests.addReadItemRequest(item("far", 1, 600, eDataType.BYTE, 1));
        requests.addReadItemRequest(item("other", 2, 0, eDataType.BYTE, 1));

        // In DB 1, the INT at 0, the REAL at 96 to 99 and ten bits from byte 100 (100.0 to 101.1)
        // merge into one record of bytes 0 to 101, length 102. The byte at 600 gets its own
        // record, and the DB 2 item a third.
        requests.optimize(true, 240);

        ReadRequest[] records = requests.getReadRequests();
        assertEquals(3, records.length);
        assertEquals(0, records[0].getStartByte());
        assertEquals(102, records[0].getLen());
        assertEquals(600, records[1].getStartByte());
        assertEquals(2, records[2].getDB());
        Boolean[] found = {false};
        // getIndex gives the position in getReadRequests of the record holding the item.
        assertEquals(0, requests.getResultCollection().getReadItemResult("bits", found).getIndex());
        assertEquals(1, requests.getResultCollection().getReadItemResult("far", found).getIndex());

        // an item added later makes the next optimize plan the records anew
        requests.addReadItemRequest(item("late", 3, 0, eDataType.BYTE, 1));
        requests.optimize(true, 240);
        records = requests.getReadRequests();
        assertEquals(4, records.length);
        assertEquals(102, records[0].getLen());
        assertEquals(3, records[requests.getResultCollection().getReadItemResult("late", found).getIndex()].getDB());
    }

    @Test
    void withoutOptimizeEachItemIsOneRecord() throws Exception {
        ReadItemRequestCollection requests = new ReadItemRequestCollection();
        requests.addReadItemRequest(item("int", 1, 0, eDataType.INT, 2));
        requests.addReadItemRequest(item("bits", 1, 2, eDataType.BIT, 10));

        // Without optimize, each item keeps its own start byte and bit flag. The INT pair gives
        // Len 4 and the ten bits give Len 10, so a bit record's Len counts bits.
        requests.optimize(false, 240);

        ReadRequest[] records = requests.getReadRequests();
        assertEquals(2, records.length);
        for (ReadItemResult item : requests.getResultCollection().getReadItemResult()) {
            ReadRequest record = records[item.getIndex()];
            assertEquals(item.StartByte(), record.getStartByte());
            assertEquals(item.IsBit(), record.getIsBit());
            assertEquals(item.IsBit() ? 10 : 4, record.getLen());
        }
        assertFalse(requests.getIsOptimized());
    }
}
