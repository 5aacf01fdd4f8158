/*
 * A callback contract that receives a boolean error flag together with a result string.
 */
package com.evvevik.gui.streamer.brightsmart.listener;

public interface ResultListener {
  void onResult(boolean error, String result);
}
