package com.cydalin.common.json;

/**
 * Plain JSON payload of a device reply or notification; subclasses add the fields they read.
 */
public class JsonPayload2 extends JsonResult {
}
