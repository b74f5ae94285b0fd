/*
 * Builds the about screen's web content by appending fourteen of this app's raw resources, one
 * after another, to the content handed in by the base fragment.
 */
package dk.dalretec.customers.vd.nordjylland;

public class AboutFragment extends dk.dalretec.customers.vd.core.fragments.AboutFragment {

    @Override
    protected String addToWebContent(String content) {
        // Resources are joined in the listed order, so moving a line here moves that section in
        // the resulting content. A topic with no resource listed here gets no text.
        content += readStringFromFile(R.raw.about1);
        content += readStringFromFile(R.raw.autoafspilning);
        content += readStringFromFile(R.raw.pusharea);
        content += readStringFromFile(R.raw.follow);
        content += readStringFromFile(R.raw.rejsetid);
        content += readStringFromFile(R.raw.trim);
        content += readStringFromFile(R.raw.trafikmeldinger);
        content += readStringFromFile(R.raw.areareports);
        content += readStringFromFile(R.raw.bridgetunnel);
        content += readStringFromFile(R.raw.roadworks);
        content += readStringFromFile(R.raw.webcams);
        content += readStringFromFile(R.raw.parkering);
        content += readStringFromFile(R.raw.aboutend);
        content += readStringFromFile(R.raw.credits_imageviewhelper);

        return content;
    }
}
