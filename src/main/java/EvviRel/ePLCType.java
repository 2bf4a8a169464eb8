/*
 * Lists controller families with no attached codes, only names and ordinals.
 */
package EvviRel;

public enum ePLCType {
    
    S7_300_400_compatibel,
    
    S7_200_compatibel,
    

    S7_1200_compatibel,
    
    WinAC_RTX_2010_compatibel,
  
    Other
    
}
