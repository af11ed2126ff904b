package com.cydalin.business.collection;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last modification: oldest first when ascending, newest first otherwise.
 */
class FileAgeComparator implements Comparator<File> {

    final CollectionService service;
    final boolean ascending;

    FileAgeComparator(CollectionService service, boolean ascending) {
        this.service = service;
        this.ascending = ascending;
    }

    @Override
    public int compare(File a, File b) {
        int order = Long.compare(a.lastModified(), b.lastModified());
        return ascending ? order : -order;
    }
}
