/*
 * Holds up to ten integer settings indexed by id, with a bitmask recording which ids were
 * assigned, so the accessors return defaults for unset entries; merge copies only another
 * instance's assigned values over this one.
 */
package app.http2

/**
 * Settings describes a HTTP/2 connection's stream capacity, deviating from
 * defaults of HTTP/2.
 */
class Settings2 {
    private var present: Int = 0
    private val values: IntArray = IntArray(SETTINGS_)

    fun merge(other: Settings2) {
        for (i in 0 until SETTINGS_) {
            if (other.isSet(i)) {
                set(i, other.get(i))
            }
        }
    }

    operator fun set(id: Int, value: Int): Settings2 {
        if (id in values.indices) {
            // Ids outside 0..9 are ignored without error. For example, set(4, 100) sets bit 16, so
            // maxConcurrentStreams returns 100.
            present = present or (1 shl id)
            values[id] = value
        }
        return this
    }

    operator fun get(index: Int): Int {
        return values[index]
    }

    fun headerTableSize(): Int {
        return if (present and 2 != 0) values[1] else -1
    }

    fun initialWindowSize(): Int = if (present and 128 != 0) values[7] else 65535
    fun maxConcurrentStreams(): Int = if (present and 16 != 0) values[4] else Int.MAX_VALUE
    fun maxFrameSize(defaultValue: Int) = if (present and 32 != 0) values[5] else defaultValue

    fun isSet(id: Int): Boolean {
        return present and (1 shl id) != 0
    }

    fun size(): Int = Integer.bitCount(present)

    companion object {
        private const val SETTINGS_ = 10
    }
}
