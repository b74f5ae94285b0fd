package dk.dalretec.customers.vd.core.util;

/**
 * The app's own remote logger, as handed out by VDApplication.getRemoteLogger(). Each app
 * supplies its subclass.
 */
public abstract class RLog {
}
