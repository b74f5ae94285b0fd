package dk.dalretec.customers.vd.core.content;

/**
 * The type of the sound service delegate a P4 section may hold.
 */
public interface ISoundServiceDelegate {
}
