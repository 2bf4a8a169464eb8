/*
 * Collects read item requests under unique item keys and turns them into a plan of ReadRequest
 * blocks plus a ReadItemResultCollection with one result per item. addReadItemRequest validates
 * each request, stores it and clears the prepared and optimized flags. optimize then rebuilds
 * readRequests, either merging items into blocks or making one block per item. It stamps each
 * item's index with the position of its block and copies that index into the item's result. Adding
 * an item after optimize makes the next optimize build the plan again.
 */
package EvviRel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates a collection of individual read orders
 */
public class ReadItemRequestCollection {

    public ReadItemRequestCollection() {
    }

    /**
     * Keys are the user item keys; addReadItemRequest rejects a key that is already present, so
     * each key maps to exactly one request.
     */
    private Map<String, ReadItemRequest> requestsByKey = new HashMap<String, ReadItemRequest>();
    private List<ReadRequest> readRequests = new ArrayList<ReadRequest>();
    private ReadRequest[] readRequestArray = new ReadRequest[0];
    private ReadItemResultCollection resultCollection = new ReadItemResultCollection();

    /**
     * While true, optimize returns without touching the plan; it is set only by optimize with a
     * positive maxReadLen and cleared by every successful add.
     */
    private boolean prepared = false;

    /**
     * returns true, if requests were optimized
     */
    private boolean optimized = false;
    /**
     * True only after optimize ran its merging branch; cleared by a later add or by a non-merging
     * optimize.
     */
    public boolean getIsOptimized() {
        return optimized;
    }

    /**
     * optimize does not read this field; it uses its own startOptimize argument instead.
     */
    private boolean optimizeEnabled = false;

    final boolean isOptimizeEnabled(){
        return optimizeEnabled;
    }
    
    /**
     * Enables Optimize read order.
     */
    public void setOptmize(boolean value) {
        optimizeEnabled = value;
    }

    /**
     * Adds an order
     */
    public boolean addReadItemRequest(ReadItemRequest request) throws Exception {
        // Checks run in this order: null request, blank key, duplicate key, quantity, start byte,
        // region. The first failing check throws, so a request with several faults reports only
        // the earliest one.
        if (request != null) {
            if (!(PlcUtils.isBlank(request.getItemkey()))) {
                if (!(requestsByKey.containsKey(request.getItemkey()))) {
                    if (request.getQuantity() > 0) {
                        if (request.getStartByte() >= 0) {
                            if (request.getRegion() != null) {
                                try {
                                    // Clearing both flags makes the next optimize discard the old
                                    // plan and include this request.
                                    optimized = false;
                                    this.prepared = false;
                                    if (readRequestArray.length > 0) {
                                        readRequestArray = new ReadRequest[0];
                                    }
                                    requestsByKey.put(request.getItemkey(), request);
                                    // Die Anfrage wurde mit vorhandenen Parameter Hinzugefügt
                                    return true;
                                } catch (Exception ex) {
                                    // Die Anfrage wurde mit vorhandenen Parameter NICHT Hinzugefügt
                                    return false;
                                }
                            } else {
                                throw new Exception("region is null! please use a valid region!");
                            }

                        } else {
                            throw new Exception("It is not possible pass a StartByte less than 0!");
                        }

                    } else {
                        throw new Exception("It is not possible pass a Quantity less than 1!");
                    }

                } else {
                    throw new Exception("the itemkey is already in use! please use a unique itemkey!");
                }

            } else {
                throw new Exception("the itemkey is empty! please use a unique itemkey!");
            }

        } else {
            throw new Exception("No request data from parent!");
        }
    }

    final boolean isPrepared() {
        return prepared;
    }

    /**
     * Returns a new array each call, but it holds the same ReadRequest objects as the list, so
     * changes to them show in the plan.
     */
    final ReadRequest[] getReadRequests() {
        return readRequests.toArray(new ReadRequest[readRequests.size()]);
    }

    final ReadItemRequest[] getReadItemRequests() {
        return requestsByKey.values().toArray(new ReadItemRequest[requestsByKey.size()]);
    }

    /**
     * Does nothing while prepared; otherwise clears readRequests and merges blocks only when
     * startOptimize is true and maxReadLen is positive.
     */
    final void optimize(boolean startOptimize, int maxReadLen) throws Exception {
        int lastBlockEnd;
        boolean neededNewReadRequest;

        if (!prepared) {
            readRequests.clear();
            if (startOptimize && (maxReadLen > 0)) {
                // Example: maxReadLen 240 gives a blockLen of 222.
                int blockLen = maxReadLen - 18; // usable length of a read block
                ReadItemRequest[] requests = requestsByKey.values().toArray(new ReadItemRequest[requestsByKey.values().size()]);
                for (int i = 0; i < requests.length; i++) {
                    // The key orders items by region, then DB, then start byte: region value 0, DB
                    // 5 and start 10 give 100000000000 + 5000000 + 10 = 100005000010. The grouping
                    // holds while start bytes stay below 1000000, since DB is limited to 9999.
                    requests[i].sortKey = (  (            //Region                                            //DB
                            ((requests[i].getRegion().getValue() + 1) * 1000000000l * 100l)) + ((requests[i].getDB() * 1000000l) + requests[i].getStartByte() ) );
                }
                Arrays.sort(requests);

                int readRequestsAdded = 0;

                for (int i = 0; i < requestsByKey.values().size(); i++) {
                
                    ReadItemRequest rr = requests[i];

                    neededNewReadRequest = false;
                    ReadRequest rReq = new ReadRequest();
                    rReq.setBit(rr.getBit());
                    rReq.setDB(rr.getDB());
                    if (rr.getDataType() == eDataType.BIT) {
                        // Packed bits rounded up to whole bytes: quantity 10 at bit 3 covers 13
                        // bits, so 13 / 8 = 1 plus 1 for the remainder, 2 bytes.
                        rReq.setLen(((rr.getQuantity() + rr.getBit()) / 8) + (((rr.getQuantity() + rr.getBit()) % 8) > 0 ? 1 : 0));
                    } else {
                        rReq.setLen(getDataTypeSize(rr.getDataType()) * rr.getQuantity());
                    }
                    rReq.setRegion(rr.getRegion());
                    rReq.setStartByte(rr.getStartByte());

                    if (i > 0) {
                        // Uses the last ReadRequest appended; readRequestsAdded always equals
                        // readRequests.size() here because the list only grows here.
                        lastBlockEnd = (readRequests.get((readRequestsAdded - 1)).getStartByte() + readRequests.get((readRequestsAdded - 1)).getLen());
                        // The end is pulled back by the last block's length modulo blockLen.
                        // Example with blockLen 222: a block at 0 with length 30 gives 30 - 30 =
                        // 0, so the next item joins it if it starts at byte 222 or earlier.
                        lastBlockEnd = lastBlockEnd - (readRequests.get((readRequestsAdded - 1)).getLen() % blockLen);

                        // Blocks never span two regions or two DBs.
                        if ((readRequests.get((readRequestsAdded - 1)).getRegion() != rr.getRegion())
                                || (readRequests.get((readRequestsAdded - 1)).getDB() != rr.getDB())) {
                            neededNewReadRequest = true;
                        }

                        if (rr.getStartByte() > (lastBlockEnd + (blockLen))) {
                            neededNewReadRequest = true;
                        }

                    }

                    // Merging widens the last block so it covers this item: its start moves down
                    // if needed, and its length grows to reach this item's end.
                    if ((i > 0) && (!neededNewReadRequest)) {
                        ReadRequest rrSame = readRequests.get((readRequestsAdded - 1));
                        if (rrSame.getStartByte() > rReq.getStartByte()) {
                            rrSame.setStartByte(rReq.getStartByte());
                        }
                        lastBlockEnd = rReq.getStartByte() + rReq.getLen();
                        if (lastBlockEnd > (rrSame.getStartByte() + rrSame.getLen())) {
                            rrSame.setLen(lastBlockEnd - rrSame.getStartByte());
                        }

                        readRequests.set((readRequestsAdded - 1), rrSame);

                    } else {
                        readRequests.add(rReq);
                        readRequestsAdded++;
                    }

                    // In both branches the index points at the block that holds this item; the
                    // result copies it in addResult.
                    rr.index = readRequests.size() - 1;
                    requestsByKey.put(rr.getItemkey(), rr);
                    resultCollection.addResult(rr);

                }
                optimized = true;
            } else {
                // Unlike the merging branch, this one sets the bit flag and the tag on each block.
                // Its length for BIT items is one byte per element instead of packed bits.
                ReadItemRequest[] requests = requestsByKey.values().toArray(new ReadItemRequest[requestsByKey.values().size()]);
                for (int i = 0; i < requestsByKey.values().size(); i++) {
                    ReadItemRequest rr = requests[i];
                    ReadRequest rReq = new ReadRequest();
                    rReq.setBit(rr.getBit());
                    rReq.setDB(rr.getDB());
                    rReq.setIsBit((rr.getDataType() == eDataType.BIT));
                    rReq.setLen((getDataTypeSize(rr.getDataType()) * rr.getQuantity()));
                    rReq.setRegion(rr.getRegion());
                    rReq.setStartByte(rr.getStartByte());
                    rReq.setTag(rr.getTag());
                    readRequests.add(rReq);

                    rr.index = readRequests.size() - 1;
                    requestsByKey.put(rr.getItemkey(), rr);
                    resultCollection.addResult(rr);
                }
                optimized = false;
            }

            // With maxReadLen 0 or less the plan is built but prepared stays false, so a later
            // call builds it anew.
            if (maxReadLen > 0) {
                prepared = true;
            }

        }

    }

    /**
     * The same instance is kept for the life of the collection; optimize adds results to it by
     * item key, so a rebuild replaces entries with the same key.
     */
    final ReadItemResultCollection getResultCollection() {
        return resultCollection;
    }

    /**
     * Byte size of one element; any unlisted type counts as 1 byte, a missing type throws.
     */
    private static int getDataTypeSize(eDataType dataType) {
        try {
            // A null enum in the switch raises NullPointerException, which the catch turns into
            // IllegalArgumentException.
            switch (dataType) {
                case BIT:
                    return 1;
                case BYTE:
                    return 1;
                case RAWDATA:
                    return 1;
                case BCD:
                    return 2;
                case WORD:
                    return 2;
                case INT:
                    return 2;
                case DWORD:
                    return 4;
                case DINT:
                    return 4;
                case REAL:
                    return 4;
                case DATETIME:
                    return 8;
                case UNICODECHAR:
                    return 2;
                default:
                    return 1;
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("dataType is null! please use a valid data type!");
        }
    }
    
    
}
