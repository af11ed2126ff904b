/*
 * Only status 200 counts as success, so 201, 204 and every other 2xx code return false.
 */
package com.cydalin.spotmau.exception;

public class HttpStatusChecker {
    public static boolean isSuccess(int status) {
        return 200 == status;
    }
}
