package com.cydalin.business.collection;

/**
 * A zipped log waiting for upload: its path and size in bytes.
 */
class LogFile {

    final CollectionService service;
    final long size;
    final String path;

    LogFile(CollectionService service, long size, String path) {
        this.service = service;
        this.size = size;
        this.path = path;
    }

    @Override
    public String toString() {
        return "LogFile{size=" + size + ", path='" + path + "'}";
    }
}
