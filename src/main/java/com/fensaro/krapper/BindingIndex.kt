package com.fensaro.krapper

import kotlinx.serialization.Serializable

/**
 * The aggregate index of everything the binder produced for one run — bindings,
 * template facades, the emitted kotlin_type map, and drops.
 *
 * The schema is versioned via [schemaVersion].
 */
@Serializable
public data class BindingIndex(
  val schemaVersion: Int = SCHEMA_VERSION,
  val runId: String,
  val rootPackage: String? = null,
  val bindings: List<BindingRef> = emptyList(),
  val templates: List<TemplateFacadeRef>? = null,
  val kotlinTypeMap: Map<String, String> = emptyMap(),
  val drops: List<Diagnostic> = emptyList(),
) {
  public companion object {
    /**
     * canonical always stamps this value, so instances built there carry the current schema
     * regardless of caller input.
     */
    public const val SCHEMA_VERSION: Int = 2
    public const val FILE_NAME: String = "binding-index.json"

    /**
     * Relativizes an absolute [path] against the [base] root by walking back
     * to the common prefix of [path] and [base].
     *
     * If either path is not absolute, or [path] doesn't share a prefix with
     * [base], the path is returned as-is. Returns "." when both are equal.
     */
    public fun relativizePath(path: String, base: String): String {
      // Relative inputs have no common root to walk back from, so they pass through unchanged.
      if (!path.startsWith("/") || !base.startsWith("/")) return path
      // Trimming and dropping empty segments makes "//" runs and trailing slashes compare the same
      // as single separators.
      val baseParts = base.trim('/').split("/").filter { it.isNotEmpty() }
      val pathParts = path.trim('/').split("/").filter { it.isNotEmpty() }
      // Counts leading segments equal in both paths; with none in common the absolute path is kept
      // rather than climbing to the root.
      var shared = 0
      while (shared < baseParts.size &&
        shared < pathParts.size &&
        baseParts[shared] == pathParts[shared]
      ) shared++
      if (shared == 0) return path
      // One ".." per base segment past the shared prefix; for example, path "/a/b/c/d" against
      // base "/a/b/x" shares 2 segments and yields "../c/d".
      val ups = List(baseParts.size - shared) { ".." }
      val tail = pathParts.drop(shared)
      val parts = ups + tail
      // Reached only when both paths have the same segments.
      if (parts.isEmpty()) return "."
      return parts.joinToString("/")
    }

    /**
     * Canonical BindingIndex constructor. Sorts [bindings] by
     * `(spec, classId)`, [templates] by `(base, pkg)`, orders
     * [kotlinTypeMap] entries by key, and sorts [drops] by
     * `(symbol, location, phase, severity, message, hint)`.
     */
    public fun canonical(
      runId: String,
      rootPackage: String? = null,
      bindings: List<BindingRef> = emptyList(),
      templates: List<TemplateFacadeRef>? = null,
      kotlinTypeMap: Map<String, String> = emptyMap(),
      drops: List<Diagnostic> = emptyList(),
    ): BindingIndex = BindingIndex(
      schemaVersion = SCHEMA_VERSION,
      runId = runId,
      rootPackage = rootPackage,
      bindings = bindings.sortedWith(compareBy({ it.spec }, { it.classId })),
      templates = templates?.sortedWith(compareBy({ it.base }, { it.pkg })),
      kotlinTypeMap = kotlinTypeMap.entries.sortedBy { it.key }.associate { it.key to it.value },
      drops = drops.sortedWith(
        compareBy(
          { it.symbol.orEmpty() },
          { it.location?.toString().orEmpty() },
          { it.phase?.name.orEmpty() },
          { it.severity.name },
          { it.message },
          { it.hint.orEmpty() },
        ),
      ),
    )
  }
}
