/*
 * Exception type of this package built on CMPPRuntimeException; each of its four constructors
 * passes any message and cause straight to the matching superclass constructor.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.CMPPRuntimeException;

public class CMPPProtocolException extends CMPPRuntimeException {

  private static final long serialVersionUID = 8778280500721353909L;

  public CMPPProtocolException() {
    super();
  }

  /**
   * @param msg
   */
  public CMPPProtocolException(String msg) {
    super(msg);
  }

  /**
   * @param t
   */
  public CMPPProtocolException(Throwable t) {
    super(t);
  }

  /**
   * @param msg
   * @param t
   */
  public CMPPProtocolException(String msg, Throwable t) {
    super(msg, t);
  }
}
