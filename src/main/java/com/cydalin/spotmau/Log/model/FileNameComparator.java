/*
 * Orders files by their name strings using String.compareTo, either ascending or descending as
 * chosen in the constructor.
 */
package com.cydalin.spotmau.Log.model;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File> {
    boolean isAscend ;
    public FileNameComparator(boolean isAscend){
        this.isAscend = isAscend;
    }


    @Override
    public int compare(File o1, File o2) {
        // Descending swaps the operands, so "b.log" sorts before "a.log".
        if(isAscend){
            return  o1.getName().compareTo(o2.getName());
        }
        return o2.getName().compareTo(o1.getName());
    }
}
