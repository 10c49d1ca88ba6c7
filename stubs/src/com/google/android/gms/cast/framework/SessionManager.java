// Stand-in for the Google Cast SDK (not served): keeps the current session and tells the
// registered session listeners of its changes.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    private final CastContext castContext;
    private final List<Registration> registrations = new ArrayList<>();
    private Session currentSession;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        removeSessionManagerListener(listener, sessionClass);
        registrations.add(new Registration(listener, sessionClass));
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.sessionClass == sessionClass) {
                registrations.remove(i);
            }
        }
    }

    public CastSession getCurrentCastSession() {
        return currentSession instanceof CastSession ? (CastSession) currentSession : null;
    }

    /**
     * For tests and runs only (not in the real SDK): connects a cast session as a user picking the
     * device named deviceName in the cast dialog would. Listeners get onSessionStarting and
     * onSessionStarted, cast state listeners CONNECTING then CONNECTED. Returns the new session.
     */
    public CastSession pickDevice(String deviceName) {
        CastSession session = new CastSession(UUID.randomUUID().toString(), deviceName);
        currentSession = session;
        for (Registration r : listenersFor(session)) {
            r.listener.onSessionStarting(session);
        }
        castContext.notifyCastState(CastState.CONNECTING);
        session.setConnected(true);
        for (Registration r : listenersFor(session)) {
            r.listener.onSessionStarted(session, session.getSessionId());
        }
        castContext.notifyCastState(CastState.CONNECTED);
        return session;
    }

    /** Ends the current session: listeners get onSessionEnding and onSessionEnded(session, 0). */
    public void endCurrentSession(boolean stopCasting) {
        Session session = currentSession;
        if (session == null) {
            return;
        }
        for (Registration r : listenersFor(session)) {
            r.listener.onSessionEnding(session);
        }
        session.setConnected(false);
        currentSession = null;
        for (Registration r : listenersFor(session)) {
            r.listener.onSessionEnded(session, 0);
        }
        castContext.notifyCastState(CastState.NOT_CONNECTED);
    }

    private List<Registration> listenersFor(Session session) {
        List<Registration> result = new ArrayList<>();
        for (Registration r : registrations) {
            if (r.sessionClass.isInstance(session)) {
                result.add(r);
            }
        }
        return result;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class Registration {
        final SessionManagerListener listener;
        final Class<?> sessionClass;

        Registration(SessionManagerListener<?> listener, Class<?> sessionClass) {
            this.listener = listener;
            this.sessionClass = sessionClass;
        }
    }
}
