/*
 * Checks ManifestParser on plugin manifests and on package metadata given as JSON strings. It
 * covers unknown keys, null values and unquoted scalars, and the inputs that make each parser
 * return null.
 */
package com.welritor.openkiwi.core.plugin

import com.welritor.openkiwi.core.openclaw.ManifestParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ManifestParserTest {
    @Test
    fun pluginManifestSkipsUnknownKeysAndDefaultsNullAndReadsUnquotedValues() {
        val m = ManifestParser.parsePluginManifest("""{"id":"a","future":{"x":1},"name":null,"version":2,"permissions":["net"]}""")!!
        // The null name becomes an empty string and the number 2 becomes the version string "2".
        // The unknown nested "future" object is skipped.
        assertEquals(listOf("a", "", "2", listOf("net")), listOf(m.id, m.name, m.version, m.permissions))
        // A plain string under skills makes the whole manifest come back null, and so does text
        // that is not JSON.
        assertNull(ManifestParser.parsePluginManifest("""{"id":"b","skills":"one"}"""))
        assertNull(ManifestParser.parsePluginManifest("not json"))
    }

    @Test
    fun packageMetaNeedsAnOpenclawObject() {
        // Without an openclaw object, and likewise for a top-level array, the result is null.
        // Inside openclaw the unknown key y is skipped and a null modelPrefixes stays null.
        assertNull(ManifestParser.parsePackageMeta("""{"name":"pkg","version":"1.0.0"}"""))
        assertNull(ManifestParser.parsePackageMeta("""[1,2]"""))
        val meta = ManifestParser.parsePackageMeta("""{"openclaw":{"extensions":["./x.js"],"models":{"modelPrefixes":null},"y":true}}""")!!
        assertEquals(listOf("./x.js"), meta.extensions)
        assertNull(meta.models?.modelPrefixes)
    }
}
