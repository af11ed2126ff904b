/*
 * Serializable record of one offered version, with its version string, path, file size, checksum
 * and description.
 */
package com.cydalin.spotmau.coredev.ota.bean;

import java.io.Serializable;

public class DevNewVerInfo implements Serializable {

    /**
     * A fixed serial version keeps serialized copies readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public String version;
    public String path;
    /**
     * Held as an int here, whereas DevVersionInfo keeps its file size as a long.
     */
    public int file_size;
    public String check_sum;
    public String description;

    @Override
    public String toString() {
        return "DevNewVerInfo [version=" + version + ", path=" + path
                + ", file_size=" + file_size + ", check_sum=" + check_sum
                + ", description=" + description + "]";
    }

}
