/*
 * Holds a variable, an observation and a position, which starts at 0, plus an optional frame.
 */
package com.fendanex.sfi;

public class StrLConnector {
  int var;
  long obs;
  long pos;
  Frame frame;

  public StrLConnector(int var, long obs) {
    this.var = var;
    this.obs = obs;
    this.pos = 0;
  }

  public StrLConnector(Frame frame, int var, long obs) {
    this(var, obs);
    this.frame = frame;
  }
}
