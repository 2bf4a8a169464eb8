/*
 * Names eleven value kinds as bare constants with no codes, so only name and ordinal distinguish
 * them.
 */
package EvviRel;

public enum eDataType {
     
        BIT, 
        
        BYTE, 
 
        INT, 

        DINT,
        
        WORD,
        
        DWORD, 
        
        REAL, 
        
        RAWDATA, 

        UNICODECHAR, 

        BCD, 

        DATETIME 
    
}
