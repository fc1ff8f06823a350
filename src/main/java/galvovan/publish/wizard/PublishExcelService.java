/*
 * Registers a publish type under the identifier "2conciliate_excel" with the publish framework and
 * supplies its display name, icon and profile compatibility check. The nested ExcelProfile reports
 * the same type string as getProfileType, but isCompatible matches profiles by class rather than
 * by that string. The service answers false to both isCreatable and isEditable and offers no
 * settings editor component. ExcelProfile's title and description are read from the language
 * bundle on every call rather than stored.
 */
package galvovan.publish.wizard;

import galvovan.language.Babel;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

import se.pelrabex.extensions.publish.MutablePublishProfile;
import se.pelrabex.extensions.publish.PublishException;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileException;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class PublishExcelService implements PublishService {

   

    @Override
    public MutablePublishProfile createProfile(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void editProfile(Window owner, MutablePublishProfile profile, Runnable onDone) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getProfileType() {
        // The same string is returned by ExcelProfile.getType, so the two literals have to be kept
        // identical.
        return "2conciliate_excel";
    }

    public String getDescription() {
        return "";
    }

    @Override
    public String getName() {
        return "Excel Publish";
    }

    @Override
    public Icon getSmallIcon() {
        // A new icon object is built on each call, loaded through the "icon:" URL scheme from the
        // t24 icon set.
        return new HiDpiIcon(URLS.createURL("icon:t24/tables.png"));
    }

    /**
     * The selected state reuses the normal icon, so the item looks the same whether or not it is
     * selected.
     */
    public Icon getSmallIconSelected() {
        return getSmallIcon();
    }

    @Override
    public PublishProfile importProfile(File file) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isCompatible(PublishProfile profile) {
        // The match is by runtime class only, so any ExcelProfile, or subclass of it, passes
        // whatever its getType returns.
        return profile instanceof ExcelProfile;
    }

    @Override
    public boolean isCreatable() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean validateBeforePublish(PublishProfile profile, InvalidMessage message, Map<String, Object> properties) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public JComponent getPublishSettingsEditor(PublishProfile profile, UploadProfile target, Map<String, Object> properties) {
        // Null is returned, so no settings component is supplied for this publish type.
        return null;
    }

    @Override
    public void publish(PublishProfile profile, UploadProfile target, ProgressCallback progress, Map<String, Object> properties, boolean flag, Map<String, Object> extra) throws PublishException, IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isImportCompatible(File file) throws PublishProfileException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void exportProfile(PublishProfile profile, File file) throws IOException, PublishProfileException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isAlwaysOverwrite(PublishProfile profile) {
        return false;
    }

    /**
     * Profile for the Excel publish type; it holds no fields, so every instance answers
     * identically.
     */
    public static class ExcelProfile implements PublishProfile {

        @Override
        public byte[] getProfileData() {
            return null;
        }

        @Override
        public String getDescription() {
            // Looked up anew on each call, so the text comes from whatever bundle Babel returns at
            // that moment.
            return Babel.getInstance().getLanguageBundle().getString("ExcelService.description");
        }

        @Override
        public String getTitle() {
            return Babel.getInstance().getLanguageBundle().getString("ExcelService.title");
        }

        @Override
        public String getType() {
            return "2conciliate_excel";
        }

    }

  
}
