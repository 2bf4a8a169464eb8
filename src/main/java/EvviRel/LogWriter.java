/*
 * Keeps a bounded list of timestamped text entries and renders them under one lock as
 * character-shifted log text. Adds are ignored until setEnabled(true) is called. Before
 * getLogText, callers must call setHeader and setMinLevel. If the header is missing, the header
 * step throws, the catch swallows it and an empty builder is returned. If the minimum level is
 * missing and entries exist, output ends after the header line. addEntry and addBytesEntry append
 * to and trim the same list that getLogText reads, so the shared lock keeps writers and the reader
 * apart.
 */
package EvviRel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

class LogWriter {

    enum LogLevel {
        Debug,
        
        Information,
        
        Error,
        
        Critical
    }

    /**
     * Oldest entry first; trimming always removes from index 0.
     */
    private ArrayList<NamedTimestamp> entries;
    private boolean enabled;
    /**
     * Defaults to true, so entry lines carry their date unless switched off.
     */
    private boolean withTimestamps = true;
    /**
     * Cap fixed at 500 by the constructor; no setter changes it.
     */
    private int maxEntries;
    private LogLevel minLevel;
    private LogHeader header;
    /**
     * Guards the entry list across both adders and getLogText.
     */
    private ReentrantLock lock;


    final class LogHeader {

        String text;
        Date created;

        /**
         * The creation time is captured here, so the header date is the moment setHeader was
         * called.
         */
        LogHeader(String text) {
            created = new Date();
            this.text = text;
        }
    }

    public LogWriter() {
        super();
        enabled = false;
        entries = new ArrayList<>();
        maxEntries = 500;
        lock = new ReentrantLock();
    }

    /**
     * Records only while enabled. Once the list passes maxEntries, the oldest entries are removed;
     * with the cap of 500, the 501st add drops the first entry.
     */
    final void addEntry(String text, LogLevel level) {
        try 
        {
            lock.lock();
            
            if (enabled) {
                NamedTimestamp nt = new NamedTimestamp();
                nt.name = text;
                nt.timestamp = new Date();
                entries.add(nt);

                if (entries.size() > maxEntries) {
                    while (entries.size() > maxEntries) {
                        entries.remove(0);
                    }
                }
            }
        } catch (Exception e) {
        } finally {

            lock.unlock();
        }
    }
    
    /**
     * Appends len bytes starting at offset as lowercase hex, each after a '#' and without padding:
     * {0x0A, 0x1F} gives "#a#1f". A negative byte is widened to int first, so -1 gives
     * "#ffffffff". If offset and len reach past dat, the exception is swallowed and no entry is
     * added.
     */
    final void addBytesEntry(String text, byte[] dat, int offset, int len, LogLevel level) 
    {
        try 
        {
            lock.lock();
            
            if (enabled) 
            {
                NamedTimestamp nt = new NamedTimestamp();
                String buffer = "";
                if (dat.length > 0)
                {
                for (int i = offset; i < offset + len ; i++) {
                    buffer = buffer + "#" + Integer.toHexString(dat[i]);
                }
                } 
                
                nt.name = text + " " + buffer;
                
                nt.timestamp = new Date();
                entries.add(nt);

                if (entries.size() > maxEntries) {
                    while (entries.size() > maxEntries) {
                        entries.remove(0);
                    }
                }
            }
        } catch (Exception e) {
        } finally {

            lock.unlock();
        }
    }

    /**
     * The header line always carries its date, while entry lines get one only while timestamps are
     * on. Every line, line separator included, passes through shiftChars, so "A" comes out as "="
     * and a newline (10) becomes character 6.
     */
    final StringBuilder getLogText() {
        StringBuilder sb = new StringBuilder();
        
        try {
            lock.lock();
            
            if (header.created != null) {
                final SimpleDateFormat customFormat = new SimpleDateFormat("MM.dd.yyyy HH:mm:ss.SSS");
                String dateForm = customFormat.format(header.created);
                sb.append(shiftChars(dateForm + " HEADER: " + header.text + System.getProperty("line.separator")));
            } else {
                sb.append(shiftChars("Protokollheader = null" + System.getProperty("line.separator")));
            }
            
            for (NamedTimestamp nt : entries) {
                // entries keep no level of their own, so this only requires a minimum level to be set
                if (minLevel.ordinal() >= minLevel.ordinal()) {
                    String text = nt.name;
                    
                    if (this.withTimestamps) {
                        final SimpleDateFormat customFormat = new SimpleDateFormat("MM.dd.yyyy HH:mm:ss.SSS");
                        String dateForm = customFormat.format(nt.timestamp);
                        text = dateForm + " " + nt.name;
                    }
                    
                    sb.append(shiftChars(text + System.getProperty("line.separator")));
                }
            }
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
        
        return sb;
    }
 
    /**
     * The cast back to char keeps the low 16 bits, so a character below code 4 wraps to the top of
     * the range: code 2 becomes 0xFFFE.
     */
    private static String shiftChars(String input) {
        final StringBuilder sb = new StringBuilder();

                final char[] msg = input.toCharArray();
                // shift every character down by 4 to scramble the text
                for ( int j=0; j<msg.length; ++j )
                {
                    msg[j] = (char)((int)msg[j]-4);
                    sb.append(msg[j]);
                } 

        return sb.toString();
    }
    
    final void setHeader(String text) {
        header = new LogHeader(text);
    }
    
    final void setEnabled(boolean value) {
        this.enabled = value;
    }
    
    final void enableTimestamps(boolean value) {
        this.withTimestamps = value;
    }

    
    final void setMinLevel(LogLevel value) {
        this.minLevel = value;
    }
}
