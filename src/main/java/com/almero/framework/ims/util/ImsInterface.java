/*
 * Declares an empty interface with no methods for implementors to provide.
 */
package com.almero.framework.ims.util;

public interface ImsInterface {
}
