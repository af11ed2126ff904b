/*
 * Holds a checksum, access path and size for a file.
 */
package com.cydalin.business.feedback.model;

public class FileUploadInfo {

    public String check_sum;
    public String access_path;
    public long file_size;
}
