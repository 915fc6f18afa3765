package com.lormebex.sdk.rest;

/**
 * Settings of one request. It holds none of its own yet: HttpExecutor's timeouts apply.
 */
public class RequestConfig {
}
