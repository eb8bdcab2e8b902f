/*
 * Helpers for building fingerprint component maps: key lists in the native namespace, a normalizer
 * that collapses and bounds values, an insert that drops blank values, and a SHA-256 hash over a
 * map. Callers fill a TreeMap with putNormalized and pass it to computeHash. Since values are
 * normalized and lines are key-sorted, equal component sets always give the same hex digest.
 */
package app.risk

import java.security.MessageDigest
import java.util.TreeMap

/**
 * Component keys for architecture, build properties, kernel, CPU, memory, storage and thermal
 * readings.
 */
val NATIVE_KEYS = listOf(
    "native.arch",
    "native.apiLevel",
    "native.prop.ro.product.cpu.abi",
    "native.prop.ro.product.cpu.abilist",
    "native.prop.ro.hardware",
    "native.prop.ro.boot.hardware",
    "native.kernel.sysname",
    "native.kernel.release",
    "native.kernel.version",
    "native.kernel.machine",
    "native.kernel.procVersion",
    "native.cpu.processorCount",
    "native.cpu.Hardware",
    "native.cpu.Processor",
    "native.cpu.model name",
    "native.cpu.CPU architecture",
    "native.cpu.CPU implementer",
    "native.cpu.CPU part",
    "native.cpu.Features",
    "native.memory.MemTotal",
    "native.memory.SwapTotal",
    "native.memory.CmaTotal",
    "native.storage.data.totalBytes",
    "native.storage.external.totalBytes",
    "native.thermalZoneCount",
)

/**
 * Component keys for boot state, emulator properties, process tracing, SELinux, network, services
 * and preload readings.
 */
val SUSPICIOUS_KEYS = listOf(
    "native.prop.ro.boot.verifiedbootstate",
    "native.prop.vendor.boot.verifiedbootstate",
    "native.prop.ro.boot.vbmeta.device_state",
    "native.prop.vendor.boot.vbmeta.device_state",
    "native.prop.ro.boot.flash.locked",
    "native.prop.ro.kernel.qemu",
    "native.prop.ro.kernel.qemu.avd_name",
    "native.prop.ro.ndk_translation.version",
    "native.prop.ro.dalvik.vm.native.bridge",
    "native.proc.tracerPid",
    "native.proc.noNewPrivs",
    "native.proc.seccomp",
    "native.selinux.current",
    "native.selinux.previous",
    "native.net.interfaces",
    "native.service.keywords",
    "native.env.LD_PRELOAD",
)

/**
 * Trims, turns each whitespace run into one space, then keeps at most 512 chars; e.g. "  a \n\t b
 * " becomes "a b".
 */
fun normalize(value: String): String =
    value.trim().replace(Regex("\\s+"), " ").take(512)

fun TreeMap<String, String>.putNormalized(key: String, value: Any?) {
    // A null value becomes an empty string, so null and blank values leave the map untouched
    // instead of storing an empty entry.
    val normalized = normalize(value?.toString().orEmpty())
    if (normalized.isNotBlank()) this[key] = normalized
}

/** SHA-256 hex digest over the sorted `key=value` lines of [map]. */
fun computeHash(map: TreeMap<String, String>): String {
    // Lines are key=value joined by newlines with no trailing newline; e.g. {a=1, b=2} hashes the
    // text "a=1\nb=2".
    val raw = map.entries.sortedWith(compareBy { it.key }).joinToString("\n") { "${it.key}=${it.value}" }
    val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray())
    // Each byte becomes two lowercase hex digits, giving a 64-char string.
    return digest.joinToString("") { "%02x".format(it) }
}
