/*
 * Holder with public fields for one query history record; devices and scenes are untyped lists.
 */
package com.cydalin.asr.model;

import java.util.ArrayList;

public class QueryResult {

    public String human;

    public String ai;

    public ArrayList<Object> devices;

    public ArrayList<Object> scenes;

    public String ctime;
}
