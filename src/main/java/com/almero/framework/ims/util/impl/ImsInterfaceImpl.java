/*
 * Implements the empty ImsInterface with no behavior beyond a private log tag constant.
 */
package com.almero.framework.ims.util.impl;

import com.almero.framework.ims.util.ImsInterface;

public class ImsInterfaceImpl implements ImsInterface {
	private static final String LOG_TAG = "ImsInterfaceImpl";
}
