/*
 * Top-level functions each make one platform call: reading a ClassValue for a class, building a
 * FileSystemException or NoSuchFileException from file, other file and reason, or creating an
 * empty CompletableFuture.
 */
@file:JvmName("StreamsKt\$\$ExternalSyntheticApiModelOutline0")

package kotlin.streams.jdk8

import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import java.util.concurrent.CompletableFuture

// Static helpers that wrap single platform API calls.

fun m(obj: ClassValue<*>,
      clazz: Class<*>): Any? {
    return obj.get(clazz)
}

fun m(str: String?,
      other: String?, reason: String?): FileSystemException
{
    return FileSystemException(str, other, reason)
}

/**
 * Cannot share the name m, since an m with the same three String? parameters already exists above.
 */
fun m_3(str: String?,
        other: String?, reason: String?): java.nio.file.NoSuchFileException {
    return NoSuchFileException(str, other, reason)
}

fun m(): CompletableFuture<Any?> {
    // The future starts incomplete, so callers must complete it themselves.
    return CompletableFuture()
}
