/*
 * Defines exactly two policy values, FAIL and LOG, with no members.
 */
package com.fensaro.krapper

enum class ErrorPolicy {
  FAIL,
  LOG
}
