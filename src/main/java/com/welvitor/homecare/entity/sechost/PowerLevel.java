package com.welvitor.homecare.entity.sechost;

/**
 * Only three named levels: 0, 2 and 5. SecHost defaults to FULL.
 */
public interface PowerLevel {
  int EMPTY = 0; // 电量空
  int LOW = 2; // 电量低
  int FULL = 5; // 电量满
}
