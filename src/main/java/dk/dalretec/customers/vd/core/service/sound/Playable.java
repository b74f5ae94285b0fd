package dk.dalretec.customers.vd.core.service.sound;

/**
 * An item with a sound the SoundService can play; the id is the AudioFile uniqueId.
 */
public interface Playable {
	String getUniqueID();
}
