/*
 * Tests the krapper data model: diagnostic rendering, the canonical binding index and its JSON,
 * path relativizing, the filter DSL and its JSON, and the resolved-element tree. Expected values
 * are exact, so they fix the formats and orderings those classes must keep.
 */
package com.fensaro.krapper

import com.fensaro.krapper.generator.resolvedmodel.ResolvedElement
import com.fensaro.krapper.generator.resolvedmodel.ResolvedField
import com.fensaro.krapper.generator.resolvedmodel.ResolvedFieldGetter
import com.fensaro.krapper.generator.resolvedmodel.ResolvedFieldSetter
import com.fensaro.krapper.generator.resolvedmodel.recursiveSequence
import com.fensaro.krapper.generator.resolvedmodel.resolvedSerializerModule
import com.fensaro.krapper.generator.resolvedmodel.type.ResolvedCppType
import com.fensaro.krapper.generator.resolvedmodel.type.ResolvedFunctionPointer
import com.fensaro.krapper.generator.resolvedmodel.type.ResolvedKotlinType
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ModelTest {
    @Test
    fun `diagnostics render every part in order, or the message alone`() {
        // The order is location, severity, [phase], symbol, an em dash, the message, then the hint
        // in parentheses. With only severity and message, just "severity: message" is left.
        val full = Diagnostic(Severity.ERROR, "bad", "Foo", SourceLocation("a.h", 3, 7), DiagnosticPhase.RESOLVE, "try")
        assertEquals("a.h:3:7: error: [RESOLVE] Foo — bad (try)", full.render())
        assertEquals("warning: w", Diagnostic(Severity.WARNING, "w").render())
    }

    @Test
    fun `canonical index sorts every list and survives JSON`() {
        val index = BindingIndex.canonical(
            runId = "r",
            bindings = listOf(BindingRef("B", "x", "p", "B"), BindingRef("A", "z", "p", "A"), BindingRef("A", "y", "p", "A")),
            templates = listOf(TemplateFacadeRef("T", "q"), TemplateFacadeRef("S", "z"), TemplateFacadeRef("S", "a")),
            kotlinTypeMap = mapOf("b" to "1", "a" to "2"),
            drops = listOf(Diagnostic(Severity.ERROR, "m", "s"), Diagnostic(Severity.WARNING, "m", "s", SourceLocation("f", 1, 1)),
                Diagnostic(Severity.INFO, "n")),
        )
        // A entries come before B, and the two A entries are ordered by their second property,
        // giving classIds y, z, x.
        assertEquals(listOf("y", "z", "x"), index.bindings.map { it.classId })
        assertEquals(listOf("S/a", "S/z", "T/q"), index.templates!!.map { "${it.base}/${it.pkg}" })
        assertEquals(listOf("a", "b"), index.kotlinTypeMap.keys.toList())
        // Drops are expected as INFO, ERROR, WARNING, which is neither their input order nor
        // severity order.
        assertEquals(listOf(Severity.INFO, Severity.ERROR, Severity.WARNING), index.drops.map { it.severity })
        assertEquals(index, Json.decodeFromString(BindingIndex.serializer(), Json.encodeToString(BindingIndex.serializer(), index)))
    }

    @Test
    fun `relativizePath walks back to the shared prefix`() {
        // A relative path, or one sharing no leading segment with the base, comes back unchanged.
        // Empty segments and a trailing slash are ignored, so equal paths give '.'. Otherwise each
        // base segment past the shared prefix adds '..', so /a/b/x to /a/b/c/d gives ../c/d.
        assertEquals("a/b", BindingIndex.relativizePath("a/b", "/x"))
        assertEquals("/p/q", BindingIndex.relativizePath("/p/q", "/x/y"))
        assertEquals(".", BindingIndex.relativizePath("/a/b", "/a//b/"))
        assertEquals("../c/d", BindingIndex.relativizePath("/a/b/c/d", "/a/b/x"))
    }

    @Test
    fun `filters build through the DSL and round-trip as JSON`() {
        val allow = AllowListFilter(listOf("A"))
        // filter { } is expected to return the built filter itself.
        assertSame(allow, filter { allow })
        val and = AndFilter(HierarchyFilter(HierarchyTarget.BASE, DefaultFilter),
            StringFilter(StringSelector.CLASS_NAME, StringMatcher(StringMatcherType.REGEX, "^Q")))
        val encoded = Json.encodeToString(FilterDefinition.serializer(), and)
        val decoded = Json.decodeFromString(FilterDefinition.serializer(), encoded) as AndFilter
        assertEquals(encoded, Json.encodeToString(FilterDefinition.serializer(), decoded))
        // DefaultFilter must decode back to the same singleton object.
        assertSame(DefaultFilter, (decoded.elements[0] as HierarchyFilter).filter)
        assertEquals("^Q", (decoded.elements[1] as StringFilter).matcher.str)
    }

    private fun field(name: String) = ResolvedField(name, false,
        ResolvedFieldGetter(ResolvedCppType(ResolvedKotlinType("kotlin.Int"))), ResolvedFieldSetter("set_$name", emptyList()))

    @Test
    fun `resolved model walks, maps, clones and round-trips`() {
        val root = field("root")
        val a = field("a").apply { children += field("a1") }
        val b = field("b")
        root.children += listOf(a, b)

        // The walk is expected in pre-order, depth first: a1 follows its parent a and comes before
        // b.
        assertEquals(listOf("root", "a", "a1", "b"), listOf(root).recursiveSequence().map { (it as ResolvedField).name }.toList())
        // Index -1 is expected to name the element itself, and index i its i-th child.
        assertSame(root, MapRequest(root, -1).child)
        assertSame(b, MapRequest(root, 1).child)

        val clone = root.cloneWithoutChildren()
        // The clone equals the original even though it has no children, so children are expected
        // to stay out of equality.
        assertEquals(root, clone)
        assertTrue(clone.children.isEmpty())
        // Getter, setter and kotlinType must be fresh copies, not shared.
        assertNotSame(root.getter, clone.getter)
        assertNotSame(root.setter, clone.setter)
        assertNotSame(root.kotlinType, clone.kotlinType)

        val json = Json { serializersModule = resolvedSerializerModule }
        val serializer = PolymorphicSerializer(ResolvedElement::class)
        val decoded = json.decodeFromString(serializer, json.encodeToString(serializer, root)) as ResolvedField
        assertEquals(root, decoded)
        // Equality ignores children, so this walk checks that decoding kept the tree.
        assertEquals(listOf("root", "a", "a1", "b"), listOf(decoded).recursiveSequence().map { (it as ResolvedField).name }.toList())
    }

    @Test
    fun `function pointers declare their typedef`() {
        // Return type, then (*name), then the argument types joined with ', '.
        assertEquals("typedef int (*cb)(int, char*)", ResolvedFunctionPointer("cb", "int", listOf("int", "char*")).typedefDeclaration)
    }
}
