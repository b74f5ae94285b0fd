package dk.dalretec.customers.vd.core.sidemenu;

/**
 * One row of the side menu: its text and icon. The app name stays "" unless a subclass sets it.
 */
public abstract class MenuItem {
	private String text;
	private int image;
	protected String appName = "";

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getAppName() {
		return appName;
	}
}
