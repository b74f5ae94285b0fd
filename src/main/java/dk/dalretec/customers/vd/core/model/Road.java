package dk.dalretec.customers.vd.core.model;

/**
 * One road class of a WinterArea with its icy and salting texts.
 */
public class Road {

	private final String infoLink;
	private final String roadClassTitle;
	private final String textIcy;
	private final String textSalt;

	public Road(String infoLink, String roadClassTitle, String textIcy, String textSalt) {
		this.infoLink = infoLink;
		this.roadClassTitle = roadClassTitle;
		this.textIcy = textIcy;
		this.textSalt = textSalt;
	}

	public String getRoadClassTitle() {
		return roadClassTitle;
	}

	public String getTextIcy() {
		return textIcy;
	}

	public String getTextSalt() {
		return textSalt;
	}
}
