package com.fensaro.krapper

/**
 * How serious a diagnostic is, rising: reports sort by descending ordinal and count in this order.
 */
enum class Severity {
  /**
   * Keep this order, since summaries count info, warning, error by ordinal.
   */
  INFO,
  WARNING,
  ERROR
}
