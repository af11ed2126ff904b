/*
 * Response holder with status, msg and a StewardInfo list as result, plus an explicit empty
 * constructor.
 */
package com.cydalin.core.net.bean;

import java.util.List;

public class StewardP {
    public int status;
    public String msg;
    public List<StewardInfo> result;
    public StewardP(){
    	
    }
}
