/*
 * Wraps a response whose result field is a list of BoundDevRes entries, printed through their own
 * toString.
 */
package com.cydalin.core.net.bean;

import java.util.ArrayList;

public class BoundDevListRes {
    public ArrayList<BoundDevRes> result;
    
    @Override
    public String toString() {
    	return "BoundDevListRes [result=" + result + "]";
    }
}
