/*
 * Serializable names for one group of eight zones: a group name, a language flag that defaults to
 * en, and a lookup from a 0-based item index to one of the eight item names.
 */
package com.pelbeto.data;

import java.io.Serializable;

//八防区名称
public class DefenceAreaName implements Serializable
{
    public int id;
    public String defenceAreaName;
    public int group;
    public String defenceAreaItemName1;
    public String defenceAreaItemName2;
    public String defenceAreaItemName3;
    public String defenceAreaItemName4;
    public String defenceAreaItemName5;
    public String defenceAreaItemName6;
    public String defenceAreaItemName7;
    public String defenceAreaItemName8;
    public String countryflag="en";
    
    public String getItemName(int item)
    {
        // Index 0 gives item name 1, up to index 7 giving item name 8. Any other index, e.g. 9,
        // falls out of the switch and returns "9" as text. An index in range whose name was never
        // set returns null.
        switch (item)
        {
            case 0:
                return defenceAreaItemName1;
            case 1:
                return defenceAreaItemName2;
            case 2:
            	return defenceAreaItemName3;
            case 3:
            	return defenceAreaItemName4;
            case 4:
            	return defenceAreaItemName5;
            case 5:
            	return defenceAreaItemName6;
            case 6:
            	return defenceAreaItemName7;
            case 7:
            	return defenceAreaItemName8;
           default:
        }
        return String.valueOf(item);
    }
}
