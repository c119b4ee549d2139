package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK (outside code no registry serves): the result codes the
 * app compares with.
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No speech was heard. */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
