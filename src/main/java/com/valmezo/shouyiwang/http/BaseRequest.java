/*
 * Common supertype for every request object that APIClient posts; it declares no fields.
 */
package com.valmezo.shouyiwang.http;

public class BaseRequest {
}
