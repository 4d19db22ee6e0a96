/*
 * Result subtype that marks an init outcome and adds no fields.
 */
package com.nortalio.sdk.callback;

public class InitResult extends Result {
}
