/*
 * Two outcomes, OK and TIMEOUT, with no data or behavior attached.
 */
package cn.com.pelrara.publicinspect.egovaface.util;

public enum DetectStatusEnum {
    OK,
    TIMEOUT;
}
