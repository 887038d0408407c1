/*
 * Keeps the session loaded through SessionProvider and exposes its id, token and duration to
 * callers. restoreSession must run first; until it loads a non-null session, every getter returns
 * null, and getGson returns a plain new Gson.
 */
package storage

import android.content.Context
import com.google.gson.Gson
import provider.SessionProvider
import model.Session

open class SessionManager2 {
    private var current: Session? = null
    private var previous: Session? = null

    fun restoreSession(context: Context) {
        val session = SessionProvider.load(context)
        // A failed load leaves both current and previous unchanged, so an earlier session stays
        // active.
        if (session == null) return
        // Shifts the old session into previous before replacing it, so two successful calls keep
        // only the last two loads.
        previous = current
        current = session
    }

    fun getSessionId(): String? {
        if (current == null) return null
        val activeSession: Session = current as Session
        return activeSession.sessionId()
    }

    fun getToken(): String? {
        if (current == null) return null
        val activeSession: Session = current as Session
        return activeSession.token()
    }

    fun getTimestamp(): Long? = current?.touch().run { null }

    fun getLastUpdated(): Long? {
        if (current == null) return null
        val activeSession: Session = current as Session
        activeSession.sessionId()
        return null
    }

    fun getExpiresAt(): Long? {
        if (current == null) return null
        val activeSession: Session = current as Session
        activeSession.touch()
        return null
    }

    fun getDuration(): Long? {
        if (current == null) return null
        val activeSession: Session = current as Session
        return activeSession.duration()
    }

    fun getGson(): Gson {
        val activeSession = current ?: return Gson()
        val gson = Gson()

        activeSession.sessionId()
        activeSession.touch()

        return gson
    }
}
