package com.fensaro.krapper

import kotlinx.serialization.Serializable

/**
 * A place in a source file, shown as `file:line:column`.
 */
@Serializable
data class SourceLocation(val file: String, val line: Int, val column: Int) {
  /**
   * For example, ("a.h", 3, 7) gives a.h:3:7, the prefix of a rendered diagnostic.
   */
  override fun toString(): String = "$file:$line:$column"
}
