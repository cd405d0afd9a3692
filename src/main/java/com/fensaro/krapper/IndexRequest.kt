package com.fensaro.krapper

import kotlinx.serialization.Serializable

/**
 * What krapper indexes: the headers, with the directories searched for their includes and the
 * libraries they come with.
 */
@Serializable
data class IndexRequest(
  val headers: List<String>,
  val headerDirectories: List<String> = emptyList(),
  val libraries: List<String> = emptyList()
)
