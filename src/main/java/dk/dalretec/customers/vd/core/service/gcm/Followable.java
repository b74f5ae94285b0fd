/*
 * Exposes an entity's type, id, category and alert title and message.
 */
package dk.dalretec.customers.vd.core.service.gcm;

public interface Followable {
	public String getFollowEntityType();
	public String getFollowEntityId();
	public int getCategory();
	public String getAlertTitle();
	public String getAlertMessage();
}
